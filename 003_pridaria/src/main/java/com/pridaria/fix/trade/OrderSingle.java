package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents a new order single (D) message, also an order of an OrderList. Besides
 * the order fields it carries the ClOrdLinkID (583), which marks the primary order of a contingent
 * list with "1", and the QuoteID (117) of the quote a previously quoted order accepts.
 */
public class OrderSingle extends AOrder {

    private static class OrderSingleType extends ACode {
        OrderSingleType() {
            super("D", "OrderSingleType", "");
        }
    }

    public static final ICode OBJ_TYPE = new OrderSingleType();

    protected String mClOrdLinkID;
    protected String mQuoteID;

    public OrderSingle() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        super.fill(aGrp);
        setClOrdLinkID(aGrp.getValueString("583"));
        setQuoteID(aGrp.getValueString("117"));
        return isValid();
    }

    public String getClOrdLinkID() {
        return mClOrdLinkID;
    }

    public void setClOrdLinkID(String aClOrdLinkID) {
        mClOrdLinkID = aClOrdLinkID;
    }

    public String getQuoteID() {
        return mQuoteID;
    }

    public void setQuoteID(String aQuoteID) {
        mQuoteID = aQuoteID;
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a ClOrdID, an instrument, a side and an order type.
     */
    public boolean isValid() {
        return mClOrdID != null && mInstrument != null && mSide != null && mOrdType != null;
    }

    @Override
    protected void reset() {
        super.reset();
        mClOrdLinkID = null;
        mQuoteID = null;
    }

    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        if (mClOrdLinkID != null) {
            ret.setValue("583", mClOrdLinkID);
        }
        if (mQuoteID != null) {
            ret.setValue("117", mQuoteID);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "OrderSingle{" + super.toString() + ",mClOrdLinkID=" + mClOrdLinkID + ",mQuoteID=" + mQuoteID + "}";
    }
}
