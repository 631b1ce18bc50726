package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents a collateral inquiry (BB) message: it asks for the accounts of the
 * parties or the account. Its request id is the CollInquiryID (909).
 */
public class CollateralInquiry extends ATradeTransportable {

    private static class CollateralInquiryType extends ACode {
        CollateralInquiryType() {
            super("BB", "CollateralInquiryType", "");
        }
    }

    public static final ICode OBJ_TYPE = new CollateralInquiryType();

    protected String mCollInquiryID;

    public CollateralInquiry() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        super.fill(aGrp);
        setCollInquiryID(aGrp.getValueString("909"));
        return isValid();
    }

    public String getCollInquiryID() {
        return mCollInquiryID;
    }

    public void setCollInquiryID(String aCollInquiryID) {
        mCollInquiryID = aCollInquiryID;
    }

    public String getRequestID() {
        return getCollInquiryID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a CollInquiryID.
     */
    public boolean isValid() {
        return mCollInquiryID != null;
    }

    @Override
    protected void reset() {
        super.reset();
        mCollInquiryID = null;
    }

    /**
     * A given request id is written as the CollInquiryID instead of the own one.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        String req = (aRequestID != null) ? aRequestID : getCollInquiryID();
        if (req != null) {
            ret.setValue("909", req);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "CollateralInquiry{" + super.toString() + ",mCollInquiryID=" + mCollInquiryID + "}";
    }
}
