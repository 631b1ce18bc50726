package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * This class represents an e-mail (C) message from the server: thread id (164), subject (147),
 * time of origin (42), sender and text. A new mail (EmailType 94 = 0) is the only kind sent. FIX
 * has no sender field, so the sender goes in OnBehalfOfCompID (115), and the text is the one line
 * of LinesOfText (33).
 */
public class EMail implements ITransportable, IFixDefs {

    private static class EMailType extends ACode {
        EMailType() {
            super("C", "EMailType", "");
        }
    }

    public static final ICode OBJ_TYPE = new EMailType();

    private String mEmailThreadID;
    private String mSubject;
    private UTCTimestamp mOrigTime;
    private String mFrom;
    private String mText;
    private String mTradingSessionID;
    private String mTradingSessionSubID;

    /**
     * Set once at construction; fill does not change it.
     */
    private long mMakingTime = System.currentTimeMillis();

    public void setEmailThreadID(String aEmailThreadID) {
        mEmailThreadID = aEmailThreadID;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String aSubject) {
        mSubject = aSubject;
    }

    public UTCTimestamp getOrigTime() {
        return mOrigTime;
    }

    public void setOrigTime(UTCTimestamp aOrigTime) {
        mOrigTime = aOrigTime;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String aFrom) {
        mFrom = aFrom;
    }

    public String getText() {
        return mText;
    }

    public void setText(String aText) {
        mText = aText;
    }

    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    public void setTradingSessionID(String aTradingSessionID) {
        mTradingSessionID = aTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    public void setTradingSessionSubID(String aTradingSessionSubID) {
        mTradingSessionSubID = aTradingSessionSubID;
    }

    /**
     * A mail answers no request.
     */
    public String getRequestID() {
        return null;
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a thread id and a subject.
     */
    public boolean isValid() {
        return mEmailThreadID != null && mSubject != null;
    }

    public long getMakingTime() {
        return mMakingTime;
    }

    /**
     * Replaces the whole state with the one of the message; the text is the first line of 33.
     */
    public boolean fill(IMessage aMsg) {
        setEmailThreadID(aMsg.getValueString("164"));
        setSubject(aMsg.getValueString("147"));
        setOrigTime(aMsg.getValueString("42") == null ? null : new UTCTimestamp(aMsg.getValueString("42")));
        setFrom(aMsg.getValueString("115"));
        IFieldGroupList lines = aMsg.getValueList("33");
        setText((lines == null || lines.size() == 0) ? null : lines.getFields().get(0).getValueString("58"));
        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        return isValid();
    }

    public boolean update(IMessage aMsg) {
        return fill(aMsg);
    }

    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /**
     * Null session ids fall back to the own ones; a request id is not used. Unset fields are left
     * out.
     */
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        String tsid = (aTradingSessionID != null) ? aTradingSessionID : getTradingSessionID();
        String tssubid = (aTradingSessionSubID != null) ? aTradingSessionSubID : getTradingSessionSubID();
        IMessage ret = aFactory.createMessage(aSID, getType().getCode());
        if (mEmailThreadID != null) {
            ret.setValue("164", mEmailThreadID);
        }
        ret.setValue("94", "0");
        if (mSubject != null) {
            ret.setValue("147", mSubject);
        }
        if (mOrigTime != null) {
            ret.setValue("42", mOrigTime.toString());
        }
        if (mFrom != null) {
            ret.setValue("115", mFrom);
        }
        if (mText != null) {
            IFieldGroupList lines = aFactory.createFieldGroupList();
            IFieldGroup line = aFactory.createFieldGroup();
            line.setValue("58", mText);
            lines.put(line);
            ret.setValue("33", lines);
        }
        if (tsid != null) {
            ret.setValue("336", tsid);
        }
        if (tssubid != null) {
            ret.setValue("625", tssubid);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "EMail{mEmailThreadID=" + mEmailThreadID + ",mSubject=" + mSubject + ",mOrigTime=" + mOrigTime
            + ",mFrom=" + mFrom + ",mText=" + mText + ",mTradingSessionID=" + mTradingSessionID
            + ",mTradingSessionSubID=" + mTradingSessionSubID + "}";
    }
}
