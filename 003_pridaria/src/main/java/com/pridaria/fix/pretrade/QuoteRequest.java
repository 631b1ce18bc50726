package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents a quote request (R) message: a request for a quote of the instrument for
 * the account, of the quantity OrderQty2 (192). Its request id is the QuoteReqID (131).
 */
public class QuoteRequest extends ATradeTransportable {

    private static class QuoteRequestType extends ACode {
        QuoteRequestType() {
            super("R", "QuoteRequestType", "");
        }
    }

    public static final ICode OBJ_TYPE = new QuoteRequestType();

    protected String mQuoteReqID;
    protected double mOrderQty2;

    public QuoteRequest() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        super.fill(aGrp);
        setQuoteReqID(aGrp.getValueString("131"));
        setOrderQty2(aGrp.getValueDouble("192"));
        return isValid();
    }

    public String getQuoteReqID() {
        return mQuoteReqID;
    }

    public void setQuoteReqID(String aQuoteReqID) {
        mQuoteReqID = aQuoteReqID;
    }

    public double getOrderQty2() {
        return mOrderQty2;
    }

    public void setOrderQty2(double aOrderQty2) {
        mOrderQty2 = aOrderQty2;
    }

    public String getRequestID() {
        return getQuoteReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a QuoteReqID and an instrument.
     */
    public boolean isValid() {
        return mQuoteReqID != null && mInstrument != null;
    }

    @Override
    protected void reset() {
        super.reset();
        mQuoteReqID = null;
        mOrderQty2 = 0.0;
    }

    /**
     * A given request id is written as the QuoteReqID instead of the own one.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        String req = (aRequestID != null) ? aRequestID : getQuoteReqID();
        if (req != null) {
            ret.setValue("131", req);
        }
        ret.setValue("192", mOrderQty2);
        return ret;
    }

    @Override
    public String toString() {
        return "QuoteRequest{" + super.toString() + ",mQuoteReqID=" + mQuoteReqID + ",mOrderQty2=" + mOrderQty2 + "}";
    }
}
