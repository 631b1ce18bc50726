/*
 * Holds the order fields shared by the order messages and the execution report, and moves them
 * between a message or group and this object. fill lets the base class read its part, turns each
 * order tag into a field through the factories and setters, and then reports isValid, which the
 * concrete subclass defines. toMessage lets the base class build the message first and then adds
 * the order tags, so subclasses call super first and append their own tags after. reset returns
 * every field to null or 0.0, which toMessage treats as unset for the optional tags.
 */
package com.pridaria.fix.trade;

import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.IContingencyType;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * The order fields that the order messages (D, G) and the execution report (8) share: OrigClOrdID
 * (41), Side (54), OrderQty (38), OrdType (40), Price (44), StopPx (99), TimeInForce (59),
 * ExpireTime (126), Currency (15), ContingencyType (1385), the peg instructions and the custom
 * position (9041) and contingency (9079) ids. The request id of an order message is its ClOrdID.
 */
public abstract class AOrder extends ATradeTransportable {

    protected String mOrigClOrdID;
    protected ISide mSide;
    /**
     * Quantities and prices are plain doubles with 0.0 as the reset value; toMessage writes
     * OrderQty and Price even when they are 0.0.
     */
    protected double mOrderQty;
    protected IOrdType mOrdType;
    protected double mPrice;
    protected double mStopPx;
    protected ITimeInForce mTimeInForce;
    protected UTCTimestamp mExpireTime;
    protected String mCurrency;
    protected IContingencyType mContingencyType;
    protected String mFXCMContingencyID;
    protected String mFXCMPosID;
    protected PegInstruction mPegInstructions;

    /**
     * Fills the order from a message or from an entry of a group, e.g. an order of an OrderList.
     */
    @Override
    public boolean fill(IFieldGroup aGrp) {
        // The base class reads its fields first. Its result is not kept because validity is judged
        // once, on the whole object, at the end of this method.
        super.fill(aGrp);
        setOrigClOrdID(aGrp.getValueString("41"));
        // The factories turn tag strings into code objects, so the fields hold those objects
        // rather than raw strings, and toMessage writes them back with getCode.
        setSide(SideFactory.toCode(aGrp.getValueString("54")));
        setOrderQty(aGrp.getValueDouble("38"));
        setOrdType(OrdTypeFactory.toCode(aGrp.getValueString("40")));
        setPrice(aGrp.getValueDouble("44"));
        setStopPx(aGrp.getValueDouble("99"));
        setTimeInForce(TimeInForceFactory.toCode(aGrp.getValueString("59")));
        // ExpireTime is parsed only when tag 126 is present, so no UTCTimestamp is built from
        // null. Without the tag the field keeps whatever value it had before this call.
        if (aGrp.getValueString("126") != null) {
            setExpireTime(new UTCTimestamp(aGrp.getValueString("126")));
        }
        setCurrency(aGrp.getValueString("15"));
        setContingencyType(ContingencyTypeFactory.toCode(aGrp.getValueString("1385")));
        setFXCMContingencyID(aGrp.getValueString("9079"));
        setFXCMPosID(aGrp.getValueString("9041"));
        // PegInstruction.fill reads the peg tags from the same group. toMessage writes them back
        // with toGroup on the message.
        setPegInstructions(PegInstruction.fill(aGrp));
        // isValid is resolved on the runtime class, so an ExecutionReport is checked by its own
        // rule and an OrderList entry by whatever its class defines.
        return isValid();
    }

    public String getOrigClOrdID() {
        return mOrigClOrdID;
    }

    public void setOrigClOrdID(String aOrigClOrdID) {
        mOrigClOrdID = aOrigClOrdID;
    }

    public ISide getSide() {
        return mSide;
    }

    public void setSide(ISide aSide) {
        mSide = aSide;
    }

    public double getOrderQty() {
        return mOrderQty;
    }

    public void setOrderQty(double aOrderQty) {
        mOrderQty = aOrderQty;
    }

    public IOrdType getOrdType() {
        return mOrdType;
    }

    public void setOrdType(IOrdType aOrdType) {
        mOrdType = aOrdType;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double aPrice) {
        mPrice = aPrice;
    }

    public double getStopPx() {
        return mStopPx;
    }

    public void setStopPx(double aStopPx) {
        mStopPx = aStopPx;
    }

    public ITimeInForce getTimeInForce() {
        return mTimeInForce;
    }

    public void setTimeInForce(ITimeInForce aTimeInForce) {
        mTimeInForce = aTimeInForce;
    }

    public UTCTimestamp getExpireTime() {
        return mExpireTime;
    }

    public void setExpireTime(UTCTimestamp aExpireTime) {
        mExpireTime = aExpireTime;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String aCurrency) {
        mCurrency = aCurrency;
    }

    public IContingencyType getContingencyType() {
        return mContingencyType;
    }

    public void setContingencyType(IContingencyType aContingencyType) {
        mContingencyType = aContingencyType;
    }

    public String getFXCMContingencyID() {
        return mFXCMContingencyID;
    }

    public void setFXCMContingencyID(String aFXCMContingencyID) {
        mFXCMContingencyID = aFXCMContingencyID;
    }

    public String getFXCMPosID() {
        return mFXCMPosID;
    }

    public void setFXCMPosID(String aFXCMPosID) {
        mFXCMPosID = aFXCMPosID;
    }

    public PegInstruction getPegInstructions() {
        return mPegInstructions;
    }

    public void setPegInstructions(PegInstruction aPegInstructions) {
        mPegInstructions = aPegInstructions;
    }

    /**
     * The request id of an order message is its ClOrdID.
     */
    public String getRequestID() {
        // Subclasses can replace this. For example, ExecutionReport tries its status request ids
        // before falling back to the ClOrdID.
        return getClOrdID();
    }

    @Override
    protected void reset() {
        // The base class is cleared first. Each field here then goes back to null or 0.0, which
        // toMessage reads as not set wherever a tag is optional.
        super.reset();
        mOrigClOrdID = null;
        mSide = null;
        mOrderQty = 0.0;
        mOrdType = null;
        mPrice = 0.0;
        mStopPx = 0.0;
        mTimeInForce = null;
        mExpireTime = null;
        mCurrency = null;
        mContingencyType = null;
        mFXCMContingencyID = null;
        mFXCMPosID = null;
        mPegInstructions = null;
    }

    /**
     * Writes the common fields, then the order fields: OrderQty and Price always, StopPx when it
     * is not 0, the others when they are set. A given request id is written as the ClOrdID.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        // The base class builds the message with the common fields, and the order tags below are
        // added to that same message.
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        // Tag 11 is set from the request id only when one is given. ExecutionReport passes null,
        // so this step is skipped for a report.
        if (aRequestID != null) {
            ret.setValue("11", aRequestID);
        }
        if (mOrigClOrdID != null) {
            ret.setValue("41", mOrigClOrdID);
        }
        if (mSide != null) {
            ret.setValue("54", mSide.getCode());
        }
        // OrderQty is written unconditionally, so a reset order still sends tag 38 with 0.0.
        ret.setValue("38", mOrderQty);
        if (mOrdType != null) {
            ret.setValue("40", mOrdType.getCode());
        }
        ret.setValue("44", mPrice);
        // A stop price of exactly 0.0 counts as unset and tag 99 is left out. For example, a
        // StopPx of 1.2 is written and a StopPx of 0.0 is not.
        if (mStopPx != 0.0) {
            ret.setValue("99", mStopPx);
        }
        if (mTimeInForce != null) {
            ret.setValue("59", mTimeInForce.getCode());
        }
        if (mExpireTime != null) {
            ret.setValue("126", mExpireTime.toString());
        }
        if (mCurrency != null) {
            ret.setValue("15", mCurrency);
        }
        if (mContingencyType != null) {
            ret.setValue("1385", mContingencyType.getCode());
        }
        if (mFXCMContingencyID != null) {
            ret.setValue("9079", mFXCMContingencyID);
        }
        if (mFXCMPosID != null) {
            ret.setValue("9041", mFXCMPosID);
        }
        // The peg instruction writes its own tags onto the message through toGroup.
        if (mPegInstructions != null) {
            mPegInstructions.toGroup(ret);
        }
        return ret;
    }

    @Override
    public String toString() {
        // Starts from the base class text and appends each order field, so a subclass that calls
        // super.toString gets this text inside its own.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(",mOrigClOrdID=").append(mOrigClOrdID);
        sb.append(",mSide=").append(mSide);
        sb.append(",mOrderQty=").append(mOrderQty);
        sb.append(",mOrdType=").append(mOrdType);
        sb.append(",mPrice=").append(mPrice);
        sb.append(",mStopPx=").append(mStopPx);
        sb.append(",mTimeInForce=").append(mTimeInForce);
        sb.append(",mExpireTime=").append(mExpireTime);
        sb.append(",mCurrency=").append(mCurrency);
        sb.append(",mContingencyType=").append(mContingencyType);
        sb.append(",mFXCMContingencyID=").append(mFXCMContingencyID);
        sb.append(",mFXCMPosID=").append(mFXCMPosID);
        sb.append(",mPegInstructions=").append(mPegInstructions);
        return sb.toString();
    }
}
