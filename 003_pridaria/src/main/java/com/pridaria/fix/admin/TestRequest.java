package com.pridaria.fix.admin;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * FIX TestRequest message (1).
 *
 * FIELDS<br/>
 *  - Standard Header<br/>
 *    - MsgType = 1<br/>
 *  - Standard Trailer<br/>
 *  - TestReqID(112) required<br/>
 */
public class TestRequest implements ITransportable, IFixDefs {
    private long mMakingTime = System.currentTimeMillis();

    private static class TestRequestType extends ACode {
        TestRequestType() {
            super("1","TestRequestType","");
        }
    }
    public static final ICode OBJ_TYPE = new TestRequestType();

    protected String mTestReqID;

    /** Default constructor */
    public TestRequest() {
        reset();
    }

    /**
     * Default constructor. Need to specify test request ID.
     * @param aTestReqID
     */
    public TestRequest(String aTestReqID) {
        setTestReqID(aTestReqID);
    }

    /** @copydoc ITransportable#getType() */
    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * TestReqID(112).
     * Identifier included in test request, to be returned in resulting heartbeat.
     *
     * @param aTestReqID The test request id to set.
     */
    public void setTestReqID(String aTestReqID) {
        mTestReqID = aTestReqID;
    }

    /**
     * TestReqID(112).
     * Identifier included in test request, to be returned in resulting heartbeat.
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

        IMessage ret = aFactory.createMessage(aSID, "1");
        ret.setValue("112", s);

        return ret;
    }

    /** Reset to default value. */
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
     * converted to message. Valid if TestReqID is not null.
     *
     * @return <code>true</code> if valid.
     */
    public boolean isValid() {
        return getTestReqID() != null;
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
        sb.append("TestRequest");
        sb.append("{mTestReqID='").append(mTestReqID).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /** @copydoc ITransportable#getMakingTime() */
    public long getMakingTime() {
        return mMakingTime;
    }
}
