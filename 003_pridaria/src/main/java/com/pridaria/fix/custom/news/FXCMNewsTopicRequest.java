/*
 * Builds and parses a news topic request that carries only a request ID and the two trading
 * session IDs, with no body. reset sets the default session IDs, and both the constructor and fill
 * start from it. toMessage fills in any missing arguments from the stored values, and fill reads
 * the same three tags back; update does the same as fill.
 */
package com.pridaria.fix.custom.news;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

public class FXCMNewsTopicRequest implements ITransportable, IFixDefs {

    /**
     * Creation time in milliseconds, set once at construction and returned by getMakingTime.
     */
    private long mMakingTime = System.currentTimeMillis();
    private static class FXCMNewsTopicRequestType extends ACode {

        FXCMNewsTopicRequestType() {
            super("U51", "FXCMNewsTopicRequest", "");
        }
    }

    public static final ICode OBJ_TYPE = new FXCMNewsTopicRequestType();


    private String               msTestReqID;
    private String               msTradingSessionID;
    private String               msTradingSessionSubID;

    public FXCMNewsTopicRequest() {
        reset();
    }


    public String getTestReqID() {
        return msTestReqID;
    }

    public String getTradingSessionID() {
        return msTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return msTradingSessionSubID;
    }

    public void setTestReqID(String asTestReqID) {
        msTestReqID = asTestReqID;
    }

    public void setTradingSessionID(String asTradingSessionID) {
        msTradingSessionID = asTradingSessionID;
    }

    public void setTradingSessionSubID(String asTradingSessionSubID) {
        msTradingSessionSubID = asTradingSessionSubID;
    }


    public void reset() {
        msTestReqID = null;
        msTradingSessionID = "FXCM";
        msTradingSessionSubID = "NewsServer";
    }

    /**
     * Every optional argument is null, so the stored request ID and session IDs are used; the full
     * form does not read aOptions.
     */
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return (toMessage(aSID, null, null, null, 0, aFactory));
    }

    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions, IMessageFactory aFactory) {
        // Explicit arguments take precedence over the stored values
        String req = aRequestID;
        if (req == null) req = msTestReqID;

        String tsid = aTradingSessionID;
        if (tsid == null) tsid = msTradingSessionID;

        String tssubid = aTradingSessionSubID;
        if (tssubid == null) tssubid = msTradingSessionSubID;

        IMessage msg = aFactory.createMessage(aSID, OBJ_TYPE.getCode());
        if (req != null) msg.setValue("112", req);
        if (tsid != null) msg.setValue("336", tsid);
        if (tssubid != null) msg.setValue("625", tssubid);

        return (msg);
    }

    public boolean update(IMessage aMsg) {
        return fill(aMsg);
    }

    /**
     * No field is required, so every instance reports itself valid.
     */
    public boolean isValid() {
        return true;
    }

    public ICode getType() {
        return (OBJ_TYPE);
    }


    /**
     * Returns false only for a null message. Any other message is accepted, and the defaults set
     * by reset are overwritten with whatever the message holds for the three tags.
     */
    public boolean fill(IMessage aMsg) {

        if (aMsg == null) return false;

        reset();

        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        setTestReqID(aMsg.getValueString("112"));

        return true;
    }

    @Override
    public String getRequestID() {
        return getTestReqID();
    }
 
    @Override
    public long getMakingTime() {
        return mMakingTime;
    }
}
