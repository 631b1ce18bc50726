/*
 * Holds the fields of a 'BE' user request: request ID and type, user name, password, new password
 * in plain and encrypted form, open token, a name/value parameter map and the trading session IDs
 * used for routing. fill clears everything through reset, then reads the tags from an IMessage,
 * turning repeating group 9016 into the parameter map and adding the message's session ID as a
 * "SID" parameter. toMessage does the reverse and falls back to the stored request and session IDs
 * when its arguments are null. toString masks every credential field.
 */
package com.pridaria.fix.other;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class UserRequest implements ITransportable, IFixDefs {

	/**
	 * Type code "BE" shared by all instances through OBJ_TYPE and returned by getType.
	 */
	private static class UserRequestType extends ACode {
		private static final long serialVersionUID = 2846939840617202543L;

		UserRequestType() {
			super("BE", "UserRequestType", "");
		}
	}

	public static final ICode OBJ_TYPE = new UserRequestType();
	
	protected String mUserRequestID;

	protected int mUserRequestType;

	protected String mUsername;

	protected String mPassword;

	protected String mOpenToken;

	protected String mNewPassword;

	protected String mEncryptedNewPassword;

	protected Map<String, String> mParams;
	
	/**
	 * tag 336
	 */
	protected String mTradingSessionID;

	/**
	 * tag 625
	 */
	protected String mTradingSessionSubID;
	
	/**
	 * Set once at construction; reset and fill leave it unchanged, so it keeps the object's
	 * creation time even when the object is reused.
	 */
	private long mMakingTime = System.currentTimeMillis();
	
	public UserRequest() {
		reset();
	}

	@Override
	public ICode getType() {
		return OBJ_TYPE;
	}

	/**
	 * tag 336
	 *
	 * TradingSessionID for transaction routing
	 */
	public void setTradingSessionID(String aTradingSessionID) {
		mTradingSessionID = aTradingSessionID;
	}
	@Override
	public String getTradingSessionID() {
		return mTradingSessionID;
	}

	/**
	 * tag 625
	 *
	 * TradingSessionSubID for transaction routing
	 */
	public void setTradingSessionSubID(String aTradingSessionSubID) {
		mTradingSessionSubID = aTradingSessionSubID;
	}
	@Override
	public String getTradingSessionSubID() {
		return mTradingSessionSubID;
	}
	
	
	public void setUserRequestID(String aUserRequestID) {
		mUserRequestID = aUserRequestID;
	}

	public String getUserRequestID() {
		return mUserRequestID;
	}

	/**
	 *
	 * @param aUserRequestType int type of the user request (tag 924)
	 */
	public void setUserRequestType(int aUserRequestType) {
		mUserRequestType = aUserRequestType;
	}

	public int getUserRequestType() {
		return mUserRequestType;
	}

	public void setUsername(String aUsername) {
		mUsername = aUsername;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setPassword(String aPassword) {
		mPassword = aPassword;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setOpenToken(String aOpenToken) {
		mOpenToken = aOpenToken;
	}

	public String getOpenToken() {
		return mOpenToken;
	}

	/**
	 * when set password
	 *
	 * @param aNewPassword String
	 */
	public void setNewPassword(String aNewPassword) {
		mNewPassword = aNewPassword;
	}

	public String getNewPassword() {
		return mNewPassword;
	}

	/**
	 * when set password
	 *
	 * @param aEncryptedNewPassword String
	 */
	public void setEncryptedNewPassword(String aEncryptedNewPassword) {
		mEncryptedNewPassword = aEncryptedNewPassword;
	}

	public String getEncryptedNewPassword() {
		return mEncryptedNewPassword;
	}

	/**
	 * Returns a fresh Hashtable copy, so changes to it do not reach this object; returns an empty
	 * table when no parameters exist.
	 */
	public Hashtable getParams() {
		if(mParams == null)
			return new Hashtable<String, String>();
		return new Hashtable<String, String>(mParams);
	}
	
	/**
	 * Unlike getParams, returns the live map and creates it if needed, so callers can write
	 * parameters through it.
	 */
	public Map<String, String> getParamMap() {
		if(mParams == null)
			mParams = new HashMap<String, String>();
		return mParams;
	}
	/**
	 * Copies the given table. Null yields an empty map rather than null, and toMessage then writes
	 * no 9016 group because the map size is 0.
	 */
	public void setParams(Hashtable aParams) {
		if(aParams == null)
			mParams = new HashMap<String, String>();
		else
			mParams = new HashMap<String, String>(aParams);
	}

	/**
	 * Null names are ignored and null values are stored as "". For example, setParam("A", null)
	 * keeps "A" -> "", which toMessage sends as an empty 9018 value.
	 */
	public void setParam(String aName, String aValue) {
		if(aName != null) {
			if(mParams == null)
				mParams = new HashMap<String, String>();
			mParams.put(aName, aValue == null ? "" : aValue);
		}
	}
	/**
	 * Returns null both for an unknown name and when no map exists yet.
	 */
	public String getParam(String aName) {
		String ret = null;
		if(mParams != null && aName != null)
			ret = mParams.get(aName);
		return ret;
	}
	
	@Override
	public IMessage toMessage(String aSID, IMessageFactory aFactory) {
		return toMessage(aSID, null, null, null, 0, aFactory);
	}

	@Override
	public IMessage toMessage(
		String aSID,
		String aTradingSessionID,
		String aTradingSessionSubID,
		String aRequestID,
		int aOptions,
		IMessageFactory aFactory) {

		// {do not clear the current value}
		if (aRequestID == null)
			aRequestID = getUserRequestID();

		// {do not clear the current value}
		if (aTradingSessionID == null)
			aTradingSessionID = getTradingSessionID();

		// {do not clear the current value}
		if (aTradingSessionSubID == null)
			aTradingSessionSubID = getTradingSessionSubID();

		// Explicit arguments take priority over the stored fields; the two-argument overload
		// passes nulls, so the message carries the stored request and session IDs. Tags 336 and
		// 625 are set even when their values are null.
		IMessage ret = aFactory.createMessage(aSID, "BE");
		ret.setValue("336", aTradingSessionID);
		ret.setValue("625", aTradingSessionSubID);
		
		ret.setValue("923", aRequestID);
		ret.setValue("924", getUserRequestType());
		ret.setValue("553", getUsername());
		ret.setValue("554", getPassword());
		// Optional credential tags are written only when present.
		if(getNewPassword() != null) {
			ret.setValue("925", getNewPassword());
		}
		if(getEncryptedNewPassword() != null) {
			ret.setValue("1404", getEncryptedNewPassword());
		}
		if(getOpenToken() != null)
			ret.setValue("556", getOpenToken());
		// Each map entry becomes one group in list 9016, with the name in 9017 and the value in
		// 9018. Entries with null values, which can only enter through getParamMap, are skipped.
		// HashMap iteration order is unspecified, so group order can vary between calls.
		if(mParams != null && mParams.size() > 0) {
			String key = null;
			String value = null;
			IFieldGroupList list = aFactory.createFieldGroupList();
			for(Map.Entry<String, String> en : mParams.entrySet()) {
				key = en.getKey();
				value = en.getValue();
				if(value != null) {
					IFieldGroup group = aFactory.createFieldGroup();
					group.setValue("9017", key);
					group.setValue("9018", value);
					list.put(group);
				}
			}
			ret.setValue("9016", list);
		}
		return ret;
	}
	
	/**
	 * Request type returns to 0 and the map is dropped entirely, not just emptied.
	 */
	public void reset() {
		setTradingSessionID(null);
		setTradingSessionSubID(null);
		setUserRequestID(null);
		setUserRequestType(0);
		setUsername(null);
		setPassword(null);
		setNewPassword(null);
		setEncryptedNewPassword(null);
		setOpenToken(null);
		mParams = null;
	}

	@Override
	public boolean fill(IMessage aMsg) {
		// Starting from reset means any tag missing from aMsg ends up null or 0. A null aMsg
		// leaves the object reset and still returns true.
		reset();
		if(aMsg != null) {
			setTradingSessionID(aMsg.getValueString("336"));
			setTradingSessionSubID(aMsg.getValueString("625"));
			setUserRequestID(aMsg.getValueString("923"));
			setUserRequestType(aMsg.getValueInt("924"));
			setUsername(aMsg.getValueString("553"));
			setPassword(aMsg.getValueString("554"));
			setNewPassword(aMsg.getValueString("925"));
			setEncryptedNewPassword(aMsg.getValueString("1404"));
			setOpenToken(aMsg.getValueString("556"));
			// Pairs go through setParam, so a duplicate name keeps its last value, a null name is
			// dropped and a null value becomes "".
			IFieldGroupList list = aMsg.getValueList("9016");
			if(list != null) {
				String key = null;
				String value = null;
				for(IFieldGroup group : list.values()) {
					key = group.getValueString("9017");
					value = group.getValueString("9018");
					setParam(key, value);
				}
			}
			// Runs after the group is read, so it replaces any "SID" parameter that came in the
			// message, except for request type 1.
			if(aMsg.getSessionID() != null) {
				// session id is not added for request type 1
				if(getUserRequestType() != 1)
					setParam("SID", aMsg.getSessionID() );
			}
		}
		return isValid();
	}

	@Override
	public boolean update(IMessage aMsg) {
		return fill(aMsg);
	}

	@Override
	public boolean isValid() {
		// Always true, so fill and update always report success regardless of content.
		return true;
	}

	@Override
	public String getRequestID() {
		return getUserRequestID();
	}
	
	/**
	 * Detailed description of request.
	 *
	 * @return description of request.
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(UserRequest.class.getSimpleName());
		// The password fields are masked even when null, while the open token shows "null" when
		// absent.
		buf.append("{mNewPassword=").append ("*******");
		buf.append(",mEncryptedNewPassword=").append ("*******");
		buf.append(",mUserRequestID=").append(mUserRequestID);
		buf.append(",mUserRequestType=").append(mUserRequestType);
		buf.append(",mUsername=").append(mUsername);
		buf.append(",mPassword=").append ("*******");
		buf.append(",mOpenToken=").append(mOpenToken != null ? "*******" : "null");
		buf.append(",mParams=").append(mParams);
		buf.append(",mTradingSessionID=").append(mTradingSessionID);
		buf.append(",mTradingSessionSubID=").append(mTradingSessionSubID);
		buf.append('}');
		return buf.toString();
	}
    
	@Override
	public long getMakingTime() {
		return mMakingTime;
	}

}
