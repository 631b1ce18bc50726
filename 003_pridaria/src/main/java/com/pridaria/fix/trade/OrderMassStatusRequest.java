package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents an order mass status request (AF) message: the orders of the parties or
 * account, or the history of one order given by OrderID, ClOrdID, SecondaryClOrdID or ExecID (17).
 * Its request id is the MassStatusReqID (584).
 */
public class OrderMassStatusRequest extends ATradeTransportable {

    private static class OrderMassStatusRequestType extends ACode {
        OrderMassStatusRequestType() {
            super("AF", "OrderMassStatusRequestType", "");
        }
    }

    public static final ICode OBJ_TYPE = new OrderMassStatusRequestType();

    protected String mMassStatusReqID;
    protected String mExecID;

    public OrderMassStatusRequest() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        super.fill(aGrp);
        setMassStatusReqID(aGrp.getValueString("584"));
        setExecID(aGrp.getValueString("17"));
        return isValid();
    }

    public String getMassStatusReqID() {
        return mMassStatusReqID;
    }

    public void setMassStatusReqID(String aMassStatusReqID) {
        mMassStatusReqID = aMassStatusReqID;
    }

    public String getExecID() {
        return mExecID;
    }

    public void setExecID(String aExecID) {
        mExecID = aExecID;
    }

    public String getRequestID() {
        return getMassStatusReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a MassStatusReqID.
     */
    public boolean isValid() {
        return mMassStatusReqID != null;
    }

    @Override
    protected void reset() {
        super.reset();
        mMassStatusReqID = null;
        mExecID = null;
    }

    /**
     * A given request id is written as the MassStatusReqID instead of the own one.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        String req = (aRequestID != null) ? aRequestID : getMassStatusReqID();
        if (req != null) {
            ret.setValue("584", req);
        }
        if (mExecID != null) {
            ret.setValue("17", mExecID);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "OrderMassStatusRequest{" + super.toString() + ",mMassStatusReqID=" + mMassStatusReqID + ",mExecID="
            + mExecID + "}";
    }
}
