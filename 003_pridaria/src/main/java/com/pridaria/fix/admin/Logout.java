package com.pridaria.fix.admin;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * FIX Logout message (5).
 *
 * FIELDS<br/>
 * - Standard Header<br/>
 *   - MsgType = 5<br/>
 * - Standard Trailer<br/>
 * - Text(58) optional<br/>
 */
public class Logout implements ITransportable, IFixDefs {
    private long mMakingTime = System.currentTimeMillis();

    private static class LogoutType extends ACode {
        LogoutType() {
            super("5","LogoutType","");
        }
    }
    public static final ICode OBJ_TYPE = new LogoutType();

    private String mText;

    /** Default constructor. */
    public Logout() {
        reset();
    }

    /**
     * Default constructor with text value
     * @param aText
     */
    public Logout(String aText) {
        this();
        mText = aText;
    }

    /** @copydoc ITransportable#fill(IMessage) */
    public boolean fill(IMessage aMsg) {
        reset();
        setText(aMsg.getValueString("58"));
        return isValid();
    }

    /** @copydoc ITransportable#getRequestID() */
    public String getRequestID() {
        return null;
    }

    /**
     * Text(58).
     *
     * @return The text string.
     */
    public String getText() {
        return mText;
    }

    /**
     * Sets Text(58). Text to send in Logout message.
     *
     * @param aText The text string to set.
     */
    public void setText(String aText) {
        mText = aText;
    }

    /** @copydoc ITransportable#getTradingSessionID() */
    public String getTradingSessionID() {
        return null;
    }

    /** @copydoc ITransportable#getTradingSessionSubID() */
    public String getTradingSessionSubID() {
        return null;
    }

    /** @copydoc ITransportable#getType() */
    public ICode getType() {
        return OBJ_TYPE;
    }

    /** @copydoc ITransportable#isValid() */
    public boolean isValid() {
        return true;
    }

    /** Reset to default value */
    private void reset() {
        mText = null;
    }

    /** @copydoc ITransportable#toMessage(String,IMessageFactory) */
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /** @copydoc ITransportable#toMessage(String,String,String,String,int,IMessageFactory) */
    public IMessage toMessage(
            String aSID, String aTradingSessionID, String aTradingSessionSubID,
            String aRequestID, int aOptions, IMessageFactory aFactory) {

        IMessage ret = aFactory.createMessage(aSID, "5");
        ret.setValue("58", getText());
        return ret;
    }

    /** @copydoc ITransportable#toString() */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Logout");
        sb.append("{mText='").append(mText).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /** @copydoc ITransportable#update(IMessage) */
    public boolean update(IMessage aMsg) {
        return fill(aMsg);
    }

    /** @copydoc ITransportable#getMakingTime() */
    public long getMakingTime() {
        return mMakingTime;
    }
}
