package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents an order cancel/replace request (G) message: the new order fields of the
 * order given by OrderID (37) or OrigClOrdID (41), with the quantity left to fill, LeavesQty (151).
 */
public class OrderCancelReplaceRequest extends AOrder {

    private static class OrderCancelReplaceRequestType extends ACode {
        OrderCancelReplaceRequestType() {
            super("G", "OrderCancelReplaceRequestType", "");
        }
    }

    public static final ICode OBJ_TYPE = new OrderCancelReplaceRequestType();

    protected double mLeavesQty;

    public OrderCancelReplaceRequest() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        super.fill(aGrp);
        setLeavesQty(aGrp.getValueDouble("151"));
        return isValid();
    }

    public double getLeavesQty() {
        return mLeavesQty;
    }

    public void setLeavesQty(double aLeavesQty) {
        mLeavesQty = aLeavesQty;
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a ClOrdID and the order to replace, by OrderID or OrigClOrdID.
     */
    public boolean isValid() {
        return mClOrdID != null && (mOrderID != null || mOrigClOrdID != null);
    }

    @Override
    protected void reset() {
        super.reset();
        mLeavesQty = 0.0;
    }

    /**
     * LeavesQty is written when it is not 0.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        if (mLeavesQty != 0.0) {
            ret.setValue("151", mLeavesQty);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "OrderCancelReplaceRequest{" + super.toString() + ",mLeavesQty=" + mLeavesQty + "}";
    }
}
