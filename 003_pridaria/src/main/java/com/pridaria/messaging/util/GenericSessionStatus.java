/*
 * Keeps session status fields as strings in a Hashtable under the public key constants. Typed
 * getters parse them back, and the string setters ignore null. Static tables turn status and
 * message codes into text. The queue size lives outside the table, so only the copy constructor
 * carries it over.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.ISessionStatus;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * Straightforward implementation of ISessionStatus, backed by a Hashtable.
 * Provides wrappers for individual fields.
 */
public class GenericSessionStatus implements ISessionStatus {

	public static final String CONNECTION_NAME = "ConnectionName";
	public static final String PROTOCOL_NAME = "ProtocolName";
	public static final String SECURE_PROTOCOL_STRING = "SecureProtocolString";
	public static final String STATUS_CODE = "StatusCode";
	public static final String STATUS_NAME = "StatusName";
	public static final String STATUS_MESSAGE = "StatusMessage";
	public static final String STATUS_MESSAGE_ID = "StatusMessageID";

	/**
	 * The string setters skip null because a Hashtable cannot hold null values.
	 */
	private final Hashtable mHashtable = new Hashtable();
	/**
	 * Not stored in the table, so getFields, update and toString do not include it.
	 */
	private int mQueueSize;

	/**
	 * Indexed by status code + 2, so the valid codes are -2 to 14. For example -2 gives "Error", 0
	 * gives "Ready" and 14 gives "Unknown".
	 */
	private static final String[] STATUSNAMES = {
		"Error",
		"Disconnected",
		"Ready",
		"Connecting",
		"Sending",
		"Receiving",
		"Processing",
		"Disconnecting",
		"Logged in",
		"Waiting",
		"Expired",
		"Shutdown",
		"Forced relogin",
		"Connected",
		"Logging in",
		"Attaching",
		"Unknown" };

	/**
	 * Indexed directly by message code, from 0 to 18. Code 0 gives empty text.
	 */
	private static final String[] MSGTEXTS = {
		"",
		"Sending request...",
		"Communication broken.",
		"Session timed out.",
		"Request failed.",
		"Request sent.",
		"Command failed.",
		"Restoring connection...",
		"Connection Restored.",
		"Connecting to the Server...",
		"Failed to connect to the server.",
		"Login failed.",
		"Connected to the Server.",
		"Disconnecting from the Server.",
		"Session closed.",
		"Connection not initiated",
		"Failed to create async receiver.",
		"Session expired.",
		"Gap withing message sequence" };

	public static String getStatusName(int aStatusCode) {
		// status codes start at -2
		return STATUSNAMES[aStatusCode + 2];
	}

	public static String getStatusMessage(int aStatusMessageCode) {
		return MSGTEXTS[aStatusMessageCode];
	}

	/**
	 * Copies the entries, so later changes to the argument's table do not show here, although the
	 * values themselves are shared. A null argument gives an empty status.
	 */
	public GenericSessionStatus(Hashtable aHashtable) {

		if (aHashtable != null) {
			Enumeration e = aHashtable.keys();
			Object key;

			while(e.hasMoreElements()) {
				key = e.nextElement();
				mHashtable.put(key, aHashtable.get(key));
			}
		}

	}

	public GenericSessionStatus() {
	}

	/**
	 * aStatus must not be null. Its table entries and its queue size are both copied.
	 */
	public GenericSessionStatus(GenericSessionStatus aStatus) {
		final Hashtable props = aStatus.mHashtable;
		if (props != null) {
			Enumeration e = props.keys();

			while(e.hasMoreElements()) {
				Object key = e.nextElement();
				mHashtable.put(key, props.get(key));
			}
		}
		setQueueSize(aStatus.getQueueSize());
	}

	public String getConnectionName() {
		return (String)mHashtable.get(CONNECTION_NAME);
	}

	public void setConnectionName(String aName) {

		if (aName != null) {
			mHashtable.put(CONNECTION_NAME, aName);
		}

	}

	public String getProtocolName() {
		return (String)mHashtable.get(PROTOCOL_NAME);
	}

	public void setProtocolName(String aName) {

		if (aName != null) {
			mHashtable.put(PROTOCOL_NAME, aName);
		}

	}

	public String getSecureProtocolString() {
		return (String)mHashtable.get(SECURE_PROTOCOL_STRING);
	}

	public void setSecureProtocolString(String aString) {

		if (aString != null) {
			mHashtable.put(SECURE_PROTOCOL_STRING, aString);
		}

	}

	/**
	 * Returns -1 when no code is stored. A non-numeric value put in through getFields, update or
	 * the constructor throws NumberFormatException.
	 */
	public int getStatusCode() {
		int ret = -1;
		String s = (String)mHashtable.get(STATUS_CODE);

		if (s != null) {
			ret = Integer.parseInt(s);
		}

		return ret;
	}

	public void setStatusCode(int aCode) {
		mHashtable.put(STATUS_CODE, String.valueOf(aCode));
	}

	public String getStatusName() {
		return (String)mHashtable.get(STATUS_NAME);
	}

	public void setStatusName(String aName) {

		if (aName != null) {
			mHashtable.put(STATUS_NAME, aName);
		}

	}

	public String getStatusMessage() {
		return (String)mHashtable.get(STATUS_MESSAGE);
	}

	public void setStatusMessage(String aMessage) {

		if (aMessage != null) {
			mHashtable.put(STATUS_MESSAGE, aMessage);
		}

	}

	/**
	 * One "{key}\t{value}" line per entry, in the Hashtable's enumeration order.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer("");
		Enumeration e = mHashtable.keys();

		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object val = mHashtable.get(key);

			buff.append("{").append(key).append("}\t{").append(val).append("}\n");
		}

		return buff.toString();
	}

	public int getStatusMessageID() {
		int ret = -1;
		String s = (String)mHashtable.get(STATUS_MESSAGE_ID);

		if (s != null) {
			ret = Integer.parseInt(s);
		}

		return ret;
	}

	public void setStatusMessageID(int aMessageID) {
		mHashtable.put(STATUS_MESSAGE_ID, String.valueOf(aMessageID));
	}

	public int getQueueSize() {
		return mQueueSize;
	}

	public void setQueueSize(int aQueueSize) {
		mQueueSize = aQueueSize;
	}

	/**
	 * Returns the live table and not a copy, so writes through it change this status.
	 */
	public Map getFields() {
		return mHashtable;
	}

	/**
	 * Entries from the other status overwrite entries with the same key. Other keys and the queue
	 * size stay unchanged.
	 */
	public void update(ISessionStatus aSessionStatus) {
		mHashtable.putAll(aSessionStatus.getFields());
	}

}
