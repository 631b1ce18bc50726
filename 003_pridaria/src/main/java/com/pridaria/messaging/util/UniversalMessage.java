package com.pridaria.messaging.util;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;

import java.io.PrintStream;
import java.util.Iterator;

/**
 * UniversalMessage class is the universal implementation of IMessage interface.
 * It is not meant to be instantiated directly as IMessage should be obtained
 * by the means of a factory, e.g. IMessageFactory. This implementation's
 * internal data structure holds all data fields as is (in one level).
 * 
 */
public class UniversalMessage extends UniversalFieldGroup implements IMessage {
    /**
     * constant that defines the tag code for the message type
     */
    protected static final String TAG_MSGTYPE = "35";

    /**
     * default constructor of UniversalMessage class
     * 
     */
    public UniversalMessage() {
    }

    /**
     * "size" constructor of UniversalMessage class
     * 
     */
    public UniversalMessage(int aSize) {
	super(aSize);
    }

    /**
     * "message ID" constructor of UniversalMessage class
     * 
     * @param aSessionID - correlation session ID
     * @param aMsgType - message type
     */
    public UniversalMessage(String aSessionID, String aMsgType) {
	// Both values go through setValue, so a null session ID or type still stores a field of type
	// NONE under its key.
	setSessionID(aSessionID);
	setMsgType(aMsgType);
    }

    /**
     * "message ID" & "size" constructor of UniversalMessage class
     * 
     * @param aSessionID - correlation session ID
     * @param aMsgType - message type
     */
    public UniversalMessage(String aSessionID, String aMsgType, int aSize) {
	super(aSize);

	setSessionID(aSessionID);
	setMsgType(aMsgType);
    }

    /**
     * "group" constructor of UniversalMessage class
     * 
     * @param aGroup - group to init the message
     * 
     */
    public UniversalMessage(IFieldGroup aGroup) {
	super(aGroup);
    }

    /*
     * (non-Javadoc)
     * 
     * @see IMessage#getSessionID()
     */
    public String getSessionID() {
	// The session ID is an ordinary field under the key "SID", so it is serialized and printed
	// with the other fields.
	return getValueString("SID");
    }

    /*
     * (non-Javadoc)
     * 
     * @see IMessage#getMsgType()
     */
    public String getMsgType() {
	return getValueString(TAG_MSGTYPE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see IMessage#setSessionID(String)
     */
    public boolean setSessionID(String aSID) {
	setValue("SID", aSID);

	// Always true.
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see IMessage#setMsgType(String)
     */
    public boolean setMsgType(String aType) {
	setValue(TAG_MSGTYPE, aType);

	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see IMessage#printState(java.io.PrintStream)
     */
    public void printState(PrintStream aOut) {
	String ret = toString();

	// A null stream falls back to System.out.
	if (aOut == null) {
	    System.out.println(ret);
	} else {
	    aOut.println(ret);
	}
    }

    public String toString() {
	// The type is printed once as a header and skipped in the loop. Other fields follow in HashMap
	// order, one per line, with the session ID among them.
	String ret = "Message type=" + getMsgType() + "\n";

	Iterator it = keySet().iterator();

	while (it.hasNext()) {
	    String key = (String) it.next();

	    // ignore message type
	    if (TAG_MSGTYPE.equals(key)) {
		continue;
	    }

	    Object value = get(key);

	    ret += value + "\n";
	}

	return ret;
    }
}
