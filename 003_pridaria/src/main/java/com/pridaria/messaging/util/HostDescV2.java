/*
 * Adds error reporting to the host list view: list-level error attributes are read once at
 * construction. A host that carries error attributes turns a lookup into an exception. Valid hosts
 * are turned into session descriptions.
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.messaging.TradingSessionDesc;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Host list description that also carries error codes and messages.
 */
public class HostDescV2 extends HostDesc {

	/**
	 * Used as the list error code when err_code is "AUTH_ERR".
	 */
	protected static final int AUTH_ERROR = 3000;
    
	private int mErrorCode;
	private String mErrorMessage;
	private String mMainHost;

	/**
	 * Reads the error attributes right away, so aHostList must be non-null.
	 */
	public HostDescV2(HostList aHostList, String aMainHost) {
		super(aHostList);
		mMainHost = aMainHost;
		initErrorFromHostList();
	}
	
	/**
	 * After the active check, any host with err_code or err_message throws, for example "Error
	 * Code: 5: text". A missing code prints -1 and a missing message prints "null". A non-numeric
	 * code throws NumberFormatException.
	 */
	public HostElement get(String aHost) throws GenericException {
		HostElement ret = super.get(aHost);

		if (ret != null) {
			String errorCode = ret.getAttribute("err_code");
			String errorMessage = ret.getAttribute("err_message");
			if (errorCode != null || errorMessage != null) {

				int iErrorCode = -1;
				if (errorCode != null) {
					iErrorCode = Integer.parseInt(errorCode);
				}
	
				throw new GenericException("Error Code: " + iErrorCode + ": " + errorMessage);
			}

		}

		return ret;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public String getMainHost() {
		return mMainHost;
	}

	/**
	 * With neither attribute, the code stays 0 and the message null. With only a message, the code
	 * is -1. For example "AUTH_ERR" gives 3000 and "42" gives 42.
	 */
	private void initErrorFromHostList() {
		String errorCode = mHostList.getAttribute("err_code");
		String errorMsg = mHostList.getAttribute("err_message");
		
		if (errorCode != null || errorMsg != null) {
			mErrorCode = -1;
			
			if (errorCode != null && "AUTH_ERR".equals(errorCode)) {
				mErrorCode = AUTH_ERROR;
			} else if (errorCode != null) {
				mErrorCode = Integer.parseInt(errorCode);
			}
			
			mErrorMessage = errorMsg != null ? errorMsg : null;
		}
	}

	/**
	 * Hosts missing a name, subid or id are skipped. A pin of "Y" in any case sets PIN_REQUIRED.
	 * An empty or absent host list gives an empty array.
	 */
	public TradingSessionDesc[] retrieveSessionDescriptions() {
		List ret = new ArrayList();
		Vector hosts = mHostList.getHosts();

		if (hosts != null && hosts.size() > 0) {

			for (int i = 0; i < hosts.size(); i++) {
				HostElement hostElement = (HostElement)hosts.get(i);
				String name = hostElement.getName();
				String subID = hostElement.getAttribute("subid");
				String id = hostElement.getAttribute("id");
				String desc = hostElement.getAttribute("description");
				String pinRequired = hostElement.getAttribute("pin");
				String errorCode = hostElement.getAttribute("err_code");
				String errorMessage = hostElement.getAttribute("err_message");

				if (name != null && subID != null && id != null) {
					TradingSessionDesc tsd = new TradingSessionDesc(subID, id, name, desc);
					ret.add(tsd);

					if (pinRequired != null && "Y".equalsIgnoreCase(pinRequired)) {
						tsd.setProperty("PIN_REQUIRED", pinRequired);
					}

					if (errorCode != null || errorMessage != null) {
						int iErrorCode = -1;
						if (errorCode != null) {
							iErrorCode = Integer.parseInt(errorCode);
						}
	
						tsd.setErrorCode(iErrorCode);
						tsd.setErrorMessage(errorMessage);
					}

				}
				
			}
		}

		return (TradingSessionDesc[])ret.toArray(new TradingSessionDesc[ret.size()]);
	}
}
