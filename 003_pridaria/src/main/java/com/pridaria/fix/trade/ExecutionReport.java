/*
 * Models an execution report: it adds execution ids, order status, fill quantities, status request
 * ids and reject details to the shared order fields. fill reads the order part through AOrder and
 * then the report tags. toMessage writes the order part and then the report tags. reset clears
 * both levels. getRequestID lets a report be matched to the request it answers, and isValid
 * requires the order id, exec id, exec type and order status, so a report lacking any of them
 * comes back from fill as invalid.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.IExecType;
import com.pridaria.fix.IFXCMOrdStatus;
import com.pridaria.fix.IFXCMOrdType;
import com.pridaria.fix.IOrdRejReason;
import com.pridaria.fix.IOrdStatus;
import com.pridaria.fix.OrdRejReasonFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents an execution report (8) message: the state of an order, as an answer to
 * an order, status or mass status request, or unsolicited.
 */
public class ExecutionReport extends AOrder {

    /**
     * A private code type whose single instance, OBJ_TYPE, identifies this class as message type
     * 8.
     */
    private static class ExecutionReportType extends ACode {
        ExecutionReportType() {
            super("8", "ExecutionReportType", "");
        }
    }

    /**
     * Shared by all reports; getType returns this same instance.
     */
    public static final ICode OBJ_TYPE = new ExecutionReportType();

    protected String mExecID;
    protected IExecType mExecType;
    protected IOrdStatus mOrdStatus;
    protected IOrdRejReason mOrdRejReason;
    protected String mSecondaryOrderID;
    /**
     * These are CumQty (14), LastQty (32), LastPx (31) and LeavesQty (151). All are 0.0 after
     * reset, and toMessage writes them on every report.
     */
    protected double mCumQty;
    protected double mLastQty;
    protected double mLastPx;
    protected double mLeavesQty;
    protected UTCTimestamp mEffectiveTime;
    protected String mListID;
    /**
     * These are set when the report answers a mass status (584) or order status (790) request.
     * getRequestID chooses between them.
     */
    protected String mMassStatusReqID;
    protected String mOrdStatusReqID;
    /**
     * TotNumReports (911) and LastRptRequested (912) are 0 and false after reset, and toMessage
     * writes both on every report.
     */
    protected int mTotNumReports;
    protected boolean mLastRptRequested;
    protected String mText;
    protected int mOrderPercent;
    protected IFXCMOrdType mFXCMOrdType;
    protected IFXCMOrdStatus mFXCMOrdStatus;
    protected int mFXCMRequestRejectReason;
    protected String mFXCMErrorDetails;

    public ExecutionReport() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        // The order part is read first. Its result is not kept because, at that point, isValid
        // would check exec fields that have not been read yet; validity is evaluated again after
        // the report tags.
        super.fill(aGrp);
        setExecID(aGrp.getValueString("17"));
        setExecType(ExecTypeFactory.toCode(aGrp.getValueString("150")));
        setOrdStatus(OrdStatusFactory.toCode(aGrp.getValueString("39")));
        // OrdRejReason is read as an int only when tag 103 is present. Otherwise the field keeps
        // the value it had before.
        if (aGrp.getValueString("103") != null) {
            setOrdRejReason(OrdRejReasonFactory.toCode(aGrp.getValueInt("103")));
        }
        setSecondaryOrderID(aGrp.getValueString("198"));
        setCumQty(aGrp.getValueDouble("14"));
        setLastQty(aGrp.getValueDouble("32"));
        setLastPx(aGrp.getValueDouble("31"));
        setLeavesQty(aGrp.getValueDouble("151"));
        // EffectiveTime gets a UTCTimestamp only when tag 168 is present. Otherwise the field is
        // left as it was.
        if (aGrp.getValueString("168") != null) {
            setEffectiveTime(new UTCTimestamp(aGrp.getValueString("168")));
        }
        setListID(aGrp.getValueString("66"));
        setMassStatusReqID(aGrp.getValueString("584"));
        setOrdStatusReqID(aGrp.getValueString("790"));
        setTotNumReports(aGrp.getValueInt("911"));
        // Only the exact string Y gives true. N, any other value, or a missing tag gives false.
        // toMessage writes the flag back as Y or N.
        setLastRptRequested("Y".equals(aGrp.getValueString("912")));
        setText(aGrp.getValueString("58"));
        setOrderPercent(aGrp.getValueInt("516"));
        setFXCMOrdType(FXCMOrdTypeFactory.toCode(aGrp.getValueString("9050")));
        setFXCMOrdStatus(FXCMOrdStatusFactory.toCode(aGrp.getValueString("9051")));
        setFXCMRequestRejectReason(aGrp.getValueInt("9025"));
        setFXCMErrorDetails(aGrp.getValueString("9029"));
        // The result follows isValid below. For example, a report with an OrderID and ExecID but
        // no tag 150 returns false.
        return isValid();
    }

    public String getExecID() {
        return mExecID;
    }

    public void setExecID(String aExecID) {
        mExecID = aExecID;
    }

    public IExecType getExecType() {
        return mExecType;
    }

    public void setExecType(IExecType aExecType) {
        mExecType = aExecType;
    }

    public IOrdStatus getOrdStatus() {
        return mOrdStatus;
    }

    public void setOrdStatus(IOrdStatus aOrdStatus) {
        mOrdStatus = aOrdStatus;
    }

    public void setOrdRejReason(IOrdRejReason aOrdRejReason) {
        mOrdRejReason = aOrdRejReason;
    }

    public void setSecondaryOrderID(String aSecondaryOrderID) {
        mSecondaryOrderID = aSecondaryOrderID;
    }

    public double getCumQty() {
        return mCumQty;
    }

    public void setCumQty(double aCumQty) {
        mCumQty = aCumQty;
    }

    public void setLastQty(double aLastQty) {
        mLastQty = aLastQty;
    }

    public double getLastPx() {
        return mLastPx;
    }

    public void setLastPx(double aLastPx) {
        mLastPx = aLastPx;
    }

    public double getLeavesQty() {
        return mLeavesQty;
    }

    public void setLeavesQty(double aLeavesQty) {
        mLeavesQty = aLeavesQty;
    }

    public void setEffectiveTime(UTCTimestamp aEffectiveTime) {
        mEffectiveTime = aEffectiveTime;
    }

    public String getListID() {
        return mListID;
    }

    public void setListID(String aListID) {
        mListID = aListID;
    }

    public String getMassStatusReqID() {
        return mMassStatusReqID;
    }

    public void setMassStatusReqID(String aMassStatusReqID) {
        mMassStatusReqID = aMassStatusReqID;
    }

    public String getOrdStatusReqID() {
        return mOrdStatusReqID;
    }

    public void setOrdStatusReqID(String aOrdStatusReqID) {
        mOrdStatusReqID = aOrdStatusReqID;
    }

    public int getTotNumReports() {
        return mTotNumReports;
    }

    public void setTotNumReports(int aTotNumReports) {
        mTotNumReports = aTotNumReports;
    }

    public boolean isLastRptRequested() {
        return mLastRptRequested;
    }

    public void setLastRptRequested(boolean aLastRptRequested) {
        mLastRptRequested = aLastRptRequested;
    }

    public String getText() {
        return mText;
    }

    public void setText(String aText) {
        mText = aText;
    }

    public void setOrderPercent(int aOrderPercent) {
        mOrderPercent = aOrderPercent;
    }

    public IFXCMOrdType getFXCMOrdType() {
        return mFXCMOrdType;
    }

    public void setFXCMOrdType(IFXCMOrdType aFXCMOrdType) {
        mFXCMOrdType = aFXCMOrdType;
    }

    public IFXCMOrdStatus getFXCMOrdStatus() {
        return mFXCMOrdStatus;
    }

    public void setFXCMOrdStatus(IFXCMOrdStatus aFXCMOrdStatus) {
        mFXCMOrdStatus = aFXCMOrdStatus;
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
     * The id of the request this report answers: the order status request id (790), else the mass
     * status request id (584), else the ClOrdID of the order.
     */
    @Override
    public String getRequestID() {
        // Example: a report with 790 set to R1 and 584 set to M1 returns R1. With only 584 set to
        // M1 it returns M1. With neither, it returns the ClOrdID, as AOrder does.
        if (getOrdStatusReqID() != null) {
            return getOrdStatusReqID();
        }
        if (getMassStatusReqID() != null) {
            return getMassStatusReqID();
        }
        return getClOrdID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with an order id, an exec id, an exec type and an order status.
     */
    public boolean isValid() {
        // mOrderID belongs to the base class. Unlike OrderCancelReject, this check does not
        // require the ClOrdID.
        return mOrderID != null && mExecID != null && mExecType != null && mOrdStatus != null;
    }

    @Override
    protected void reset() {
        // super.reset clears the order and base fields, and the lines below clear each report
        // field to null, 0, 0.0 or false.
        super.reset();
        mExecID = null;
        mExecType = null;
        mOrdStatus = null;
        mOrdRejReason = null;
        mSecondaryOrderID = null;
        mCumQty = 0.0;
        mLastQty = 0.0;
        mLastPx = 0.0;
        mLeavesQty = 0.0;
        mEffectiveTime = null;
        mListID = null;
        mMassStatusReqID = null;
        mOrdStatusReqID = null;
        mTotNumReports = 0;
        mLastRptRequested = false;
        mText = null;
        mOrderPercent = 0;
        mFXCMOrdType = null;
        mFXCMOrdStatus = null;
        mFXCMRequestRejectReason = 0;
        mFXCMErrorDetails = null;
    }

    /**
     * Writes the report; the quantities, 911, 912, 516 and 9025 always, the other fields when
     * they are set. A report has no single request id tag, so a given request id is not used.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        // Null is passed instead of aRequestID so that AOrder does not write tag 11 from it. A
        // report's request ids go out in 584 and 790 from its own fields.
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, null, aOptions, aFactory);
        if (mExecID != null) {
            ret.setValue("17", mExecID);
        }
        if (mExecType != null) {
            ret.setValue("150", mExecType.getCode());
        }
        if (mOrdStatus != null) {
            ret.setValue("39", mOrdStatus.getCode());
        }
        if (mOrdRejReason != null) {
            ret.setValue("103", mOrdRejReason.getCode());
        }
        if (mSecondaryOrderID != null) {
            ret.setValue("198", mSecondaryOrderID);
        }
        // The quantities are written even when they are 0.0, so a report with no fill still
        // carries 14, 32, 31 and 151.
        ret.setValue("14", mCumQty);
        ret.setValue("32", mLastQty);
        ret.setValue("31", mLastPx);
        ret.setValue("151", mLeavesQty);
        if (mEffectiveTime != null) {
            ret.setValue("168", mEffectiveTime.toString());
        }
        if (mListID != null) {
            ret.setValue("66", mListID);
        }
        if (mMassStatusReqID != null) {
            ret.setValue("584", mMassStatusReqID);
        }
        if (mOrdStatusReqID != null) {
            ret.setValue("790", mOrdStatusReqID);
        }
        // Tag 911 is written as an int even when it is 0, and tag 912 as Y or N, so both appear on
        // every report.
        ret.setValue("911", mTotNumReports);
        ret.setValue("912", mLastRptRequested ? "Y" : "N");
        if (mText != null) {
            ret.setValue("58", mText);
        }
        // OrderPercent (516) is written even when it is 0.
        ret.setValue("516", mOrderPercent);
        if (mFXCMOrdType != null) {
            ret.setValue("9050", mFXCMOrdType.getCode());
        }
        if (mFXCMOrdStatus != null) {
            ret.setValue("9051", mFXCMOrdStatus.getCode());
        }
        // Tag 9025 is always written, with 0 after reset when no reject reason was set.
        ret.setValue("9025", mFXCMRequestRejectReason);
        if (mFXCMErrorDetails != null) {
            ret.setValue("9029", mFXCMErrorDetails);
        }
        return ret;
    }

    @Override
    public String toString() {
        // Wraps AOrder's text in ExecutionReport{...} and appends the report fields after it.
        StringBuilder sb = new StringBuilder("ExecutionReport{");
        sb.append(super.toString());
        sb.append(",mExecID=").append(mExecID);
        sb.append(",mExecType=").append(mExecType);
        sb.append(",mOrdStatus=").append(mOrdStatus);
        sb.append(",mOrdRejReason=").append(mOrdRejReason);
        sb.append(",mSecondaryOrderID=").append(mSecondaryOrderID);
        sb.append(",mCumQty=").append(mCumQty);
        sb.append(",mLastQty=").append(mLastQty);
        sb.append(",mLastPx=").append(mLastPx);
        sb.append(",mLeavesQty=").append(mLeavesQty);
        sb.append(",mEffectiveTime=").append(mEffectiveTime);
        sb.append(",mListID=").append(mListID);
        sb.append(",mMassStatusReqID=").append(mMassStatusReqID);
        sb.append(",mOrdStatusReqID=").append(mOrdStatusReqID);
        sb.append(",mTotNumReports=").append(mTotNumReports);
        sb.append(",mLastRptRequested=").append(mLastRptRequested);
        sb.append(",mText=").append(mText);
        sb.append(",mOrderPercent=").append(mOrderPercent);
        sb.append(",mFXCMOrdType=").append(mFXCMOrdType);
        sb.append(",mFXCMOrdStatus=").append(mFXCMOrdStatus);
        sb.append(",mFXCMRequestRejectReason=").append(mFXCMRequestRejectReason);
        sb.append(",mFXCMErrorDetails=").append(mFXCMErrorDetails);
        sb.append('}');
        return sb.toString();
    }
}
