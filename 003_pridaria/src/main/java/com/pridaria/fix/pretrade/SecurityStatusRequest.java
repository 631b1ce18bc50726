/*
 * Carries a request for the status of one instrument, once or as a subscription. fill reads the
 * request id and subscription type from a field group on top of what the base class reads.
 * toMessage adds the same two fields to the message the base class builds. reset clears both
 * fields after the base class reset. isValid depends only on the inherited instrument, so a
 * request lacking 324 or 263 still counts as valid.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents a security status request (e) message: the status of the instrument, once
 * or as a subscription by SubscriptionRequestType (263). Its request id is the SecurityStatusReqID
 * (324).
 */
public class SecurityStatusRequest extends ATradeTransportable {

    private static class SecurityStatusRequestType extends ACode {
        SecurityStatusRequestType() {
            super("e", "SecurityStatusRequestType", "");
        }
    }

    public static final ICode OBJ_TYPE = new SecurityStatusRequestType();

    protected String mSecurityStatusReqID;
    protected ISubscriptionRequestType mSubscriptionRequestType;

    public SecurityStatusRequest() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        // The base class result is ignored; the return value comes from isValid once the own
        // fields are read.
        super.fill(aGrp);
        setSecurityStatusReqID(aGrp.getValueString("324"));
        // The 263 value is passed to the factory as read, null included, so the factory alone
        // decides what an absent field becomes.
        setSubscriptionRequestType(SubscriptionRequestTypeFactory.toCode(aGrp.getValueString("263")));
        return isValid();
    }

    public String getSecurityStatusReqID() {
        return mSecurityStatusReqID;
    }

    public void setSecurityStatusReqID(String aSecurityStatusReqID) {
        mSecurityStatusReqID = aSecurityStatusReqID;
    }

    public ISubscriptionRequestType getSubscriptionRequestType() {
        return mSubscriptionRequestType;
    }

    public void setSubscriptionRequestType(ISubscriptionRequestType aSubscriptionRequestType) {
        mSubscriptionRequestType = aSubscriptionRequestType;
    }

    public String getRequestID() {
        return getSecurityStatusReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with an instrument.
     */
    public boolean isValid() {
        // mInstrument is inherited and is not set by any code in this class.
        return mInstrument != null;
    }

    @Override
    protected void reset() {
        // The base state is cleared first, then the two fields this class adds.
        super.reset();
        mSecurityStatusReqID = null;
        mSubscriptionRequestType = null;
    }

    /**
     * A given request id is written as the SecurityStatusReqID instead of the own one.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        // When both the argument and the own id are null, 324 is left out of the message.
        String req = (aRequestID != null) ? aRequestID : getSecurityStatusReqID();
        if (req != null) {
            ret.setValue("324", req);
        }
        // The subscription type goes out as its code; an unset type writes no 263.
        if (mSubscriptionRequestType != null) {
            ret.setValue("263", mSubscriptionRequestType.getCode());
        }
        return ret;
    }

    @Override
    public String toString() {
        // The base class string is nested inside this one, so both levels of state show.
        return "SecurityStatusRequest{" + super.toString() + ",mSecurityStatusReqID=" + mSecurityStatusReqID
            + ",mSubscriptionRequestType=" + mSubscriptionRequestType + "}";
    }
}
