/*
 * Describes one trading session: an ID and sub-ID, optional text properties such as NAME and DESC,
 * and an error code and message. parse fills it from a semicolon-separated line, and getParamLine
 * turns the properties back into "key=value;" text. The property map is created lazily, so it
 * stays null until a property is set.
 */
package com.pridaria.messaging;

import com.pridaria.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradingSessionDesc {

	private int mErrorCode;

	private String mErrorMessage;

	private final Log mLogger = LogFactory.getLog(TradingSessionDesc.class);

	private String mID;

	private Map mProperties;

	private String mSubID;

	/**
	 * Without input the ID defaults to "FXCM" and the sub-ID to "n/a"; no property map is made.
	 */
	public TradingSessionDesc() {
		mID = "FXCM";
		mSubID = "n/a";
	}

	public TradingSessionDesc(String aFields) {
		parse(aFields);
	}

	/**
	 * The map is made only when a name or a description is given. The missing one falls back to ID
	 * plus sub-ID, so ID "A", sub-ID "1" and a null name give NAME "A1".
	 */
	public TradingSessionDesc(String aSubID, String aID, String aName, String aDesc) {
		mID = aID;
		mSubID = aSubID;
		if (aName != null || aDesc != null) {
			mProperties = new HashMap();
			setName(aName == null ? mID + mSubID : aName);
			setDesc(aDesc == null ? mID + mSubID : aDesc);
		}
	}

	public TradingSessionDesc(String aSubID, String aID) {
		mID = aID;
		mSubID = aSubID;

	}

	public String getDesc() {
		return getProperty("DESC");
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int aErrorCode) {
		this.mErrorCode = aErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String aErrorMessage) {
		this.mErrorMessage = aErrorMessage;
	}

	public String getID() {
		return mID;
	}

	public void setID(String aID) {
		this.mID = aID;
	}

	public String getName() {
		return getProperty("NAME");
	}

	public Map getProperties() {
		return mProperties;
	}

	/**
	 * Returns null both when no map exists and when the key is absent.
	 */
	public String getProperty(String aKey) {
		String ret = null;
		if (mProperties != null) {
			ret = (String) mProperties.get(aKey);
		}
		return ret;
	}

	public String getSubID() {
		return mSubID;
	}

	public void setSubID(String aSubID) {
		this.mSubID = aSubID;
	}

	/**
	 * Keyed fields set SUBID, ID or a property whose value is everything after the first '=', so
	 * "NOTE=a=b" stores "a=b". A field with no key is positional by its index (sub-ID, ID, name,
	 * desc), so "S1;X;Nm" gives sub-ID S1, ID X and NAME Nm. Positions past the fourth are
	 * ignored.
	 */
	public void parse(String aFields) {
		String[] fields = Util.splitToArray(aFields, ";");
		if (mProperties != null)
			mProperties.clear();
		String[] keyvalues;
		// Both IDs are reset so values from an earlier parse do not survive. Afterwards only the
		// ID gets a default; the sub-ID can stay null.
		mSubID = null;
		mID = null;
		for (int i = 0; i < fields.length; i++) {
			keyvalues = Util.splitToArray(fields[i], "=");
			if (keyvalues.length > 1) {
				if ("SUBID".equals(keyvalues[0])) {
					mSubID = keyvalues[1];
				} else if ("ID".equals(keyvalues[0])) {
					mID = keyvalues[1];
				} else {
					setProperty(keyvalues[0], fields[i].substring(fields[i].indexOf('=') + 1));
				}
			} else if (keyvalues.length == 1) {
				switch (i) {
				case 0:
					setSubID(keyvalues[0]);
					break;
				case 1:
					setID(keyvalues[0]);
					break;
				case 2:
					setName(keyvalues[0]);
					break;
				case 3:
					setDesc(keyvalues[0]);
					break;
				}
			}
		}
		if (mID == null) {
			mID = "FXCM";
		}
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("parsing aFields = " + aFields + " => " + toString());
		}
	}

	/**
	 * Each entry adds "key=value;", trailing semicolon included, in HashMap iteration order. The
	 * result is the empty string when there are no properties.
	 */
	public String getParamLine() {
		String ret = "";
		if (mProperties != null) {
			Iterator it = mProperties.keySet().iterator();
			String key;
			for (; it.hasNext(); ret += key + "=" + mProperties.get(key) + ";")
				key = (String) it.next();
		}
		return ret;
	}

	/**
	 * A null description is ignored, so any stored DESC is kept; setName does the same for NAME.
	 */
	public void setDesc(String aDesc) {
		if (aDesc != null) {
			setProperty("DESC", aDesc);
		}
	}

	public void setName(String aName) {
		if (aName != null) {
			setProperty("NAME", aName);
		}
	}

	public void setProperty(String aKey, String aValue) {
		if (mProperties == null) {
			mProperties = new HashMap();
		}
		mProperties.put(aKey, aValue);
	}

	/**
	 * Gives "subID;ID;" followed by the map's own text, for example "n/a;FXCM;" for a default
	 * instance with no properties.
	 */
	public String toString() {
		return getSubID() + ";" + getID() + ";" + (mProperties == null ? "" : mProperties.toString());
	}
}
