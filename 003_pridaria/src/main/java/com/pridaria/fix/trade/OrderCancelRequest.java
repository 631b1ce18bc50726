package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents an order cancel request (F) message: it cancels the order given by
 * OrderID (37) or OrigClOrdID (41). Its request id is its ClOrdID (11).
 */
public class OrderCancelRequest extends ATradeTransportable {

    private static class OrderCancelRequestType extends ACode {
        OrderCancelRequestType() {
            super("F", "OrderCancelRequestType", "");
        }
    }

    public static final ICode OBJ_TYPE = new OrderCancelRequestType();

    protected String mOrigClOrdID;

    public OrderCancelRequest() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        super.fill(aGrp);
        setOrigClOrdID(aGrp.getValueString("41"));
        return isValid();
    }

    public String getOrigClOrdID() {
        return mOrigClOrdID;
    }

    public void setOrigClOrdID(String aOrigClOrdID) {
        mOrigClOrdID = aOrigClOrdID;
    }

    public String getRequestID() {
        return getClOrdID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a ClOrdID and the order to cancel, by OrderID or OrigClOrdID.
     */
    public boolean isValid() {
        return mClOrdID != null && (mOrderID != null || mOrigClOrdID != null);
    }

    @Override
    protected void reset() {
        super.reset();
        mOrigClOrdID = null;
    }

    /**
     * A given request id is written as the ClOrdID.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        if (aRequestID != null) {
            ret.setValue("11", aRequestID);
        }
        if (mOrigClOrdID != null) {
            ret.setValue("41", mOrigClOrdID);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "OrderCancelRequest{" + super.toString() + ",mOrigClOrdID=" + mOrigClOrdID + "}";
    }
}
