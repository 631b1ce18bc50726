/*
 * Wraps a parsed host list and hands out hosts by name, refusing any host whose status is not
 * "active". It also carries an optional descriptor XML string.
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.messaging.TradingSessionDesc;

/**
 * Gives access to the hosts of a parsed host list.
 */
public class HostDesc {

	protected HostList mHostList;
	protected String mHostDescriptorXML = null;

	public HostDesc(HostList aHostList) {
		mHostList = aHostList;
	}
	
	public String getHostDescriptorXML() {
		return mHostDescriptorXML;
	}

	public void setHostDescriptorXML(String xml) {
		mHostDescriptorXML = xml;
	}

	/**
	 * Returns null when there is no list or no such host. An inactive host throws with its
	 * inactive text.
	 */
	public HostElement get(String aHost) throws GenericException {
		HostElement ret = null;

		if (mHostList != null) {
			ret = mHostList.getHost(aHost);
			if (ret != null && !"active".equals(ret.getStatus())) {
				throw new GenericException(ret.getInactiveText());
			}
		}

		return ret;
	}

	/**
	 * The base class yields no descriptions; the subclasses build them from the host list.
	 */
	public TradingSessionDesc[] retrieveSessionDescriptions() {
		return null;
	}

	/**
	 * Reads the list directly, so it needs a non-null host list.
	 */
	public OpentokenElement getOpentoken() {
		return mHostList.getOpentoken();

	}

}
