package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.ISecurityTradingStatus;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.SecurityTradingStatusFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents a security status (f) message: a security with all its fields, as a 146
 * entry of a SecurityList holds them, its SecurityTradingStatus (326) and a text (58). Its request
 * id is the SecurityStatusReqID (324) of the request it answers.
 */
public class SecurityStatus extends ATradeTransportable {

    private static class SecurityStatusType extends ACode {
        SecurityStatusType() {
            super("f", "SecurityStatusType", "");
        }
    }

    public static final ICode OBJ_TYPE = new SecurityStatusType();

    protected String mSecurityStatusReqID;
    protected ISecurityTradingStatus mSecurityTradingStatus;
    protected String mText;

    public SecurityStatus() {
        super();
    }

    public SecurityStatus(TradingSecurity aSecurity) {
        super();
        setTradingSecurity(aSecurity);
    }

    /**
     * Fills the status; the security is read with all its fields.
     */
    @Override
    public boolean fill(IFieldGroup aGrp) {
        super.fill(aGrp);
        if (aGrp.getValueString("55") != null) {
            setTradingSecurity(SecurityList.toSecurity(aGrp));
        }
        setSecurityStatusReqID(aGrp.getValueString("324"));
        if (aGrp.getValueString("326") != null) {
            setSecurityTradingStatus(SecurityTradingStatusFactory.toCode(aGrp.getValueInt("326")));
        }
        setText(aGrp.getValueString("58"));
        return isValid();
    }

    public TradingSecurity getTradingSecurity() {
        return (TradingSecurity) getInstrument();
    }

    public void setTradingSecurity(TradingSecurity aSecurity) {
        setInstrument(aSecurity);
    }

    public String getSecurityStatusReqID() {
        return mSecurityStatusReqID;
    }

    public void setSecurityStatusReqID(String aSecurityStatusReqID) {
        mSecurityStatusReqID = aSecurityStatusReqID;
    }

    public ISecurityTradingStatus getSecurityTradingStatus() {
        return mSecurityTradingStatus;
    }

    public void setSecurityTradingStatus(ISecurityTradingStatus aSecurityTradingStatus) {
        mSecurityTradingStatus = aSecurityTradingStatus;
    }

    public String getText() {
        return mText;
    }

    public void setText(String aText) {
        mText = aText;
    }

    public String getRequestID() {
        return getSecurityStatusReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a security.
     */
    public boolean isValid() {
        return mInstrument != null;
    }

    @Override
    protected void reset() {
        super.reset();
        mSecurityStatusReqID = null;
        mSecurityTradingStatus = null;
        mText = null;
    }

    /**
     * A given request id is written as the SecurityStatusReqID instead of the own one. A security
     * without a symbol or currency is written only up to the missing field.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        if (getTradingSecurity() != null) {
            try {
                SecurityList.toGroup(getTradingSecurity(), ret);
            } catch (NotDefinedException e) {
                // the fields written so far stay
            }
        }
        String req = (aRequestID != null) ? aRequestID : getSecurityStatusReqID();
        if (req != null) {
            ret.setValue("324", req);
        }
        if (mSecurityTradingStatus != null) {
            ret.setValue("326", mSecurityTradingStatus.getCode());
        }
        if (mText != null) {
            ret.setValue("58", mText);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "SecurityStatus{" + super.toString() + ",mSecurityStatusReqID=" + mSecurityStatusReqID
            + ",mSecurityTradingStatus=" + mSecurityTradingStatus + ",mText=" + mText + "}";
    }
}
