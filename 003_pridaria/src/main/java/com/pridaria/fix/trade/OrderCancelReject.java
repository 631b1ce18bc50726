/*
 * Models an order cancel reject directly on top of the base transport class rather than on AOrder,
 * so it holds only OrigClOrdID, order status, what was rejected, the reject reason and error text.
 * fill reads these tags after the base fields, toMessage writes them after the base message, and
 * reset clears them after the base part. isValid needs the OrderID, ClOrdID, OrigClOrdID, order
 * status and CxlRejResponseTo, so a reject lacking any of them comes back from fill as invalid.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.CxlRejReasonFactory;
import com.pridaria.fix.CxlRejResponseToFactory;
import com.pridaria.fix.ICxlRejReason;
import com.pridaria.fix.ICxlRejResponseTo;
import com.pridaria.fix.IOrdStatus;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents an order cancel reject (9) message, the answer to a cancel (F) or
 * cancel/replace (G) request that failed. Its ClOrdID (11), the request id, echoes the request's.
 */
public class OrderCancelReject extends ATradeTransportable {

    /**
     * A private code type whose instance, OBJ_TYPE, marks this class as message type 9.
     */
    private static class OrderCancelRejectType extends ACode {
        OrderCancelRejectType() {
            super("9", "OrderCancelRejectType", "");
        }
    }

    public static final ICode OBJ_TYPE = new OrderCancelRejectType();

    protected String mOrigClOrdID;
    protected IOrdStatus mOrdStatus;
    protected ICxlRejResponseTo mCxlRejResponseTo;
    protected ICxlRejReason mCxlRejReason;
    protected String mText;
    protected int mFXCMRequestRejectReason;
    protected String mFXCMErrorDetails;

    public OrderCancelReject() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        // The base fields are read first, so mOrderID and mClOrdID are set before isValid checks
        // them at the end.
        super.fill(aGrp);
        setOrigClOrdID(aGrp.getValueString("41"));
        setOrdStatus(OrdStatusFactory.toCode(aGrp.getValueString("39")));
        setCxlRejResponseTo(CxlRejResponseToFactory.toCode(aGrp.getValueString("434")));
        // CxlRejReason is parsed as an int only when tag 102 is present. Otherwise the field is
        // left as it was.
        if (aGrp.getValueString("102") != null) {
            setCxlRejReason(CxlRejReasonFactory.toCode(aGrp.getValueInt("102")));
        }
        setText(aGrp.getValueString("58"));
        setFXCMRequestRejectReason(aGrp.getValueInt("9025"));
        setFXCMErrorDetails(aGrp.getValueString("9029"));
        return isValid();
    }

    public String getOrigClOrdID() {
        return mOrigClOrdID;
    }

    public void setOrigClOrdID(String aOrigClOrdID) {
        mOrigClOrdID = aOrigClOrdID;
    }

    public IOrdStatus getOrdStatus() {
        return mOrdStatus;
    }

    public void setOrdStatus(IOrdStatus aOrdStatus) {
        mOrdStatus = aOrdStatus;
    }

    public ICxlRejResponseTo getCxlRejResponseTo() {
        return mCxlRejResponseTo;
    }

    public void setCxlRejResponseTo(ICxlRejResponseTo aCxlRejResponseTo) {
        mCxlRejResponseTo = aCxlRejResponseTo;
    }

    public ICxlRejReason getCxlRejReason() {
        return mCxlRejReason;
    }

    public void setCxlRejReason(ICxlRejReason aCxlRejReason) {
        mCxlRejReason = aCxlRejReason;
    }

    public String getText() {
        return mText;
    }

    public void setText(String aText) {
        mText = aText;
    }

    public int getFXCMRequestRejectReason() {
        return mFXCMRequestRejectReason;
    }

    public void setFXCMRequestRejectReason(int aFXCMRequestRejectReason) {
        mFXCMRequestRejectReason = aFXCMRequestRejectReason;
    }

    public String getFXCMErrorDetails() {
        return mFXCMErrorDetails;
    }

    public void setFXCMErrorDetails(String aFXCMErrorDetails) {
        mFXCMErrorDetails = aFXCMErrorDetails;
    }

    /**
     * There is no status request id here, unlike in ExecutionReport, so the ClOrdID is always the
     * request id. toMessage writes a given request id into that same tag 11.
     */
    public String getRequestID() {
        return getClOrdID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with the OrderID, ClOrdID and OrigClOrdID, the order status and what it answers.
     */
    public boolean isValid() {
        return mOrderID != null && mClOrdID != null && mOrigClOrdID != null && mOrdStatus != null
            && mCxlRejResponseTo != null;
    }

    @Override
    protected void reset() {
        // super.reset clears the base fields, including the OrderID and ClOrdID that isValid
        // checks.
        super.reset();
        mOrigClOrdID = null;
        mOrdStatus = null;
        mCxlRejResponseTo = null;
        mCxlRejReason = null;
        mText = null;
        mFXCMRequestRejectReason = 0;
        mFXCMErrorDetails = null;
    }

    /**
     * A given request id is written as the ClOrdID. 9025 is always written, the rest when set.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        // aRequestID also goes to the base class. Writing tag 11 here makes the given id the
        // ClOrdID of the reject, as in AOrder.
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        if (aRequestID != null) {
            ret.setValue("11", aRequestID);
        }
        if (mOrigClOrdID != null) {
            ret.setValue("41", mOrigClOrdID);
        }
        if (mOrdStatus != null) {
            ret.setValue("39", mOrdStatus.getCode());
        }
        if (mCxlRejResponseTo != null) {
            ret.setValue("434", mCxlRejResponseTo.getCode());
        }
        if (mCxlRejReason != null) {
            ret.setValue("102", mCxlRejReason.getCode());
        }
        if (mText != null) {
            ret.setValue("58", mText);
        }
        // Tag 9025 is written as an int even when it is 0, so every reject carries it.
        ret.setValue("9025", mFXCMRequestRejectReason);
        if (mFXCMErrorDetails != null) {
            ret.setValue("9029", mFXCMErrorDetails);
        }
        return ret;
    }

    @Override
    public String toString() {
        // Wraps the base class text in OrderCancelReject{...}, followed by each field of this
        // class.
        return "OrderCancelReject{" + super.toString() + ",mOrigClOrdID=" + mOrigClOrdID + ",mOrdStatus=" + mOrdStatus
            + ",mCxlRejResponseTo=" + mCxlRejResponseTo + ",mCxlRejReason=" + mCxlRejReason + ",mText=" + mText
            + ",mFXCMRequestRejectReason=" + mFXCMRequestRejectReason + ",mFXCMErrorDetails=" + mFXCMErrorDetails
            + "}";
    }
}
