/*
 * Represents a request for an order's current status. fill first lets the superclass read its own
 * fields, then reads the request id from field "790" and the link id from field "583". toMessage
 * mirrors that order: the superclass builds the message and this class adds the same two fields.
 * isValid accepts the request when either a client order id or an order id is present, and the
 * creation time is captured once when the object is built.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

public class OrderStatusRequest extends ATradeTransportable {
    public static final ICode OBJ_TYPE = new OrderStatusRequestType();
    
    private String mClOrdLinkID;
    private String mOrderStatusReqID;
    /**
     * Taken at construction in milliseconds and returned by getMakingTime; reset does not touch
     * it, so a reset object keeps its first time stamp.
     */
    private long mMakingTime = System.currentTimeMillis();
    
    /**
     * The boolean result ignores the superclass fill result and depends only on isValid. A message
     * with neither id still fills every field but returns false.
     */
    public boolean fill(IMessage aMsg) {
        super.fill(aMsg);
        
        setOrderStatusReqID(aMsg.getValueString("790"));
        setClOrdLinkID(aMsg.getValueString("583"));
        
        return isValid();
    }
    
    public String getClOrdID() {
        return super.getClOrdID();
    }    
    
    public String getClOrdLinkID() {
        return mClOrdLinkID;
    }

    public String getOrderID() {
        return super.getOrderID();
    }
    
    public String getOrderStatusReqID() {
        return mOrderStatusReqID;
    }

    /**
     * The generic request id is the value stored from field "790".
     */
    public String getRequestID() {
        return getOrderStatusReqID();
    }    

    public String getSecondaryClOrdID() {
        return super.getSecondaryClOrdID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid if ClOrdID or OrderID is set.
     */
    public boolean isValid() {
        // For example, ClOrdID "A1" with a null OrderID is valid, while both null is invalid; an
        // empty string still counts as set.
        return getClOrdID() != null || getOrderID() != null;
    }    
    
    protected void reset() {
        // The superclass state is cleared first, then the two ids kept here.
        super.reset();
        setOrderStatusReqID(null);
        setClOrdLinkID(null);
    }
    
    public void setClOrdID(String aClOrdID) {
        super.setClOrdID(aClOrdID);
    }
    
    public void setOrderID(String aOrderID) {
        super.setOrderID(aOrderID);
    }    
    
    public void setClOrdLinkID(String aClOrdLinkID) {
        mClOrdLinkID = aClOrdLinkID;
    }

    public void setOrderStatusReqID(String aOrderStatusReqID) {
        mOrderStatusReqID = aOrderStatusReqID;
    }
    
    public void setSecondaryClOrdID(String aSecondaryClOrdID) {
        super.setSecondaryClOrdID(aSecondaryClOrdID);
    }
    
    public IMessage toMessage(String aSID, String aTradingSessionID,
                              String aTradingSessionSubID, String aRequestID,
                              int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID,
                                       aTradingSessionSubID, aRequestID,
                                       aOptions, aFactory);
        
        // An explicit aRequestID wins over the stored id. With aRequestID null and a stored "R7",
        // field "790" gets "R7"; with "R9" it gets "R9" whatever is stored.
        String req = aRequestID;
        if (req == null) {
            req = getOrderStatusReqID();
        }
        ret.setValue("790", req);        
        ret.setValue("583", getClOrdLinkID());
        
        return ret;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("OrderStatusRequest");
        sb.append(" --- begin superclass toString ");
        sb.append(super.toString());
        sb.append(" --- end superclass toString ");
        sb.append("{mClOrdLinkID='").append(mClOrdLinkID).append('\'');
        sb.append(", mOrderStatusReqID='").append(mOrderStatusReqID).append('\'');
        sb.append('}');
        return sb.toString();
    }
    
    
    /**
     * A single static instance is shared through OBJ_TYPE, so getType returns the same object for
     * every request.
     */
    private static class OrderStatusRequestType extends ACode {
        OrderStatusRequestType() {
            super("H", "OrderStatusRequestType", "");
        }        
    }

    @Override
    public long getMakingTime() {
        return mMakingTime;
    }
}
