package com.pridaria.fix.admin;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * FIX Heartbeat message (0).
 *
 * FIELDS<br/>
 *  - Standard Header<br/>
 *    - MsgType = 0<br/>
 *  - Standard Trailer<br/>
 *  - TestReqID(112) optional<br/>
 */
public class Heartbeat implements ITransportable, IFixDefs {
    private long mMakingTime = System.currentTimeMillis();

    private static class HeartbeatType extends ACode {
        HeartbeatType() {
            super("0","HeartbeatType","");
        }
    }
    public static final ICode OBJ_TYPE = new HeartbeatType();

    protected String mTestReqID;

    /** Default constructor */
    public Heartbeat() {
        reset();
    }

    /**
     * Constructor with TestReqID
     * @param aTestReqID
     */
    public Heartbeat(String aTestReqID) {
        setTestReqID(aTestReqID);
    }

    /* (non-Javadoc)
     * @see com.pridaria.messaging.ITransportable#getType()
     */
    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * TestReqID(112).
     *
     * @param aTestReqID The test request id to set.
     */
    public void setTestReqID(String aTestReqID) {
        mTestReqID = aTestReqID;
    }

    /**
     * TestReqID(112)
     *
     * @return The mTestReqID.
     */
    public String getTestReqID() {
        return mTestReqID;
    }

    /** @copydoc ITransportable#toMessage(String,IMessageFactory) */
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /** @copydoc ITransportable#toMessage(String,String,String,String,int,IMessageFactory) */
    public IMessage toMessage(
            String aSID, String aTradingSessionID, String aTradingSessionSubID,
            String aRequestID, int aOptions, IMessageFactory aFactory) {

        String s = aRequestID;
        if(s == null) s = getTestReqID();

        IMessage ret = aFactory.createMessage(aSID, "0");
        if(s != null) ret.setValue("112", s);

        return ret;
    }

    /** Reset to default value */
    public void reset() {
        setTestReqID(null);
    }

    /** @copydoc ITransportable#fill(IMessage) */
    public boolean fill(IMessage aMsg) {
        reset();
        if(aMsg != null) {
            setTestReqID(aMsg.getValueString("112"));
        }
        return isValid();
    }

    /** @copydoc ITransportable#update(IMessage) */
    public boolean update(IMessage aMsg) {
        return fill(aMsg);
    }

    /**
     * Checks validity of this object. Returns <code>true</code> if object is valid and can be
     * converted to message.
     *
     * @return <code>true</code> if valid.
     */
    public boolean isValid() {
        return true;
    }

    /** @copydoc ITransportable#getRequestID() */
    public String getRequestID() {
        return getTestReqID();
    }

    /** @copydoc ITransportable#getTradingSessionID() */
    public String getTradingSessionID() {
        return null;
    }

    /** @copydoc ITransportable#getTradingSessionSubID() */
    public String getTradingSessionSubID() {
        return null;
    }

    /** @copydoc ITransportable#toString() */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Heartbeat");
        sb.append("{mTestReqID='").append(mTestReqID).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /** @copydoc ITransportable#getMakingTime() */
    public long getMakingTime() {
        return mMakingTime;
    }
}
