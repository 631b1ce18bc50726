package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.IPosReqType;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.PositionQty;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents a FXCM position report (AP) message.
 */
public class PositionReport extends ATradeTransportable
{
    /**
     * Type code for AP messages. getType always returns the one shared OBJ_TYPE instance.
     */
    private static class PositionReportType
        extends ACode
    {
        private static final long serialVersionUID = 2298853124866269815L;

        PositionReportType()
        {
            super("AP", "PositionReportType", "");
        }
    }

    public static final ICode OBJ_TYPE = new PositionReportType();

    /**
     * Field Currency.
     */
    protected String mCurrency;

    /**
     * Field FXCMPosCommission.
     */
    protected double mFXCMPosCommission;

    /**
     * Field FXCMPosID.
     */
    protected String mFXCMPosID;

    /**
     * Field FXCMPosInterest.
     */
    protected double mFXCMPosInterest;

    /**
     * Field FXCMPosOpenTime.
     */
    protected UTCTimestamp mFXCMPosOpenTime;

    /**
     * Field FXCMUsedMargin.
     */
    protected double mFXCMUsedMargin;

    /**
     * Field LastRptRequested.
     */
    protected boolean mLastRptRequested;

    /**
     * Field ListID.
     */
    protected String mListID;

    /**
     * Field NoPositions. Only the first group is read.
     */
    protected PositionQty mPositionQty;

    /**
     * Field PosMaintRptID.
     */
    protected String mPosMaintRptID;

    /**
     * Field PosReqID.
     */
    protected String mPosReqID;

    /**
     * Field FXCMPosIDRef.
     */
    protected String mFXCMPosIDRef;

    /**
     * Field SettlPrice.
     */
    protected double mSettlPrice;

    /**
     * Field Text.
     */
    protected String mText;

    /**
     * Field TotalNumPosReports.
     */
    protected int mTotalNumPosReports;

    /**
     * Field UnsolicitedIndicator.
     */
    protected boolean mUnsolicitedIndicator;

    protected IPosReqType mPosReqType;

    /**
     * Public default constructor.
     */
    public PositionReport()
    {
        super();
    }

    /**
     * @see com.pridaria.fix.ATradeTransportable#fill(com.pridaria.messaging.IMessage)
     */
    @Override
    public boolean fill(IMessage aMsg)
    {
        // Base-class fields are read first. isValid at the end depends on mInstrument, which is
        // set there, not in this method.
        super.fill(aMsg);
        setListID(aMsg.getValueString("66"));
        setFXCMPosCommission(aMsg.getValueDouble("9053"));
        setFXCMPosID(aMsg.getValueString("9041"));
        setFXCMPosInterest(aMsg.getValueDouble("9040"));
        // A new UTCTimestamp is built whatever tag 9042 holds, so mFXCMPosOpenTime is never null
        // after fill. The null check in toMessage only matters after reset or an explicit null
        // set.
        setFXCMPosOpenTime(new UTCTimestamp(aMsg.getValueString("9042")));
        setFXCMUsedMargin(aMsg.getValueDouble("9038"));
        setLastRptRequested("Y".equals(aMsg.getValueString("912")));
        setPosMaintRptID(aMsg.getValueString("721"));
        IFieldGroupList lst = aMsg.getValueList("702");
        // Only the first NoPositions group is read. Any further groups in the list are ignored.
        if ((lst != null) && (lst.size() != 0))
        {
            IFieldGroup grp = (IFieldGroup) lst.getFields().get(0);
            if (grp != null)
            {
                double d = grp.getValueDouble("704");
                // A zero is treated as not sent, so it leaves the current long quantity in
                // mPositionQty instead of writing 0. mPositionQty must not be null here, which
                // reset and setPositionQty ensure.
                if (d != 0)
                {
                    mPositionQty.setLongQty(d);
                }
                // Same rule for the short side: only a non-zero value replaces the current short
                // quantity.
                d = grp.getValueDouble("705");
                if (d != 0)
                {
                    mPositionQty.setShortQty(d);
                }
            }
        }
        setPosReqID(aMsg.getValueString("710"));
        setSettlPrice(aMsg.getValueDouble("730"));
        setTotalNumPosReports(aMsg.getValueInt("727"));
        setUnsolicitedIndicator("Y".equals(aMsg.getValueString("325")));
        setCurrency(aMsg.getValueString("15"));
        setFXCMPosIDRef(aMsg.getValueString("9078"));
        setText(aMsg.getValueString("58"));
        // Null after reset. toMessage writes tag 724 only when this is set.
        setPosReqType(PosReqTypeFactory.toCode(aMsg.getValueInt("724")));
        return isValid();
    }

    /**
     * Returns currency.
     * 
     * @return private field currency.
     */
    public String getCurrency()
    {
        return mCurrency;
    }

    /**
     * Sets field Currency.
     * 
     * @param aCurrency currency which should be set.
     */
    public void setCurrency(String aCurrency)
    {
        mCurrency = aCurrency;
    }

    /**
     * Returns FXCM posision commission.
     * 
     * @return private field FXCM posision commission.
     */
    public double getFXCMPosCommission()
    {
        return mFXCMPosCommission;
    }

    /**
     * Sets field FXCMPosCommission.
     * 
     * @param aFXCMPosCommission field FXCM posision commission which should be set.
     */
    public void setFXCMPosCommission(double aFXCMPosCommission)
    {
        mFXCMPosCommission = aFXCMPosCommission;
    }

    /**
     * Returns FXCM position identifier.
     * 
     * @return private field FXCM position identifier.
     */
    public String getFXCMPosID()
    {
        return mFXCMPosID;
    }

    /**
     * Sets field FXCMPosID.
     * 
     * @param aFxcmPosID field FXCM position identifier which should be set.
     */
    public void setFXCMPosID(String aFxcmPosID)
    {
        mFXCMPosID = aFxcmPosID;
    }

    /**
     * Returns FXCM position interest.
     * 
     * @return private field FXCM position interest.
     */
    public double getFXCMPosInterest()
    {
        return mFXCMPosInterest;
    }

    /**
     * Sets field FXCMPosInterest.
     * 
     * @param aFxcmPosInterest field FXCM position interest which should be set.
     */
    public void setFXCMPosInterest(double aFxcmPosInterest)
    {
        mFXCMPosInterest = aFxcmPosInterest;
    }

    /**
     * Returns FXCM position open time.
     * 
     * @return private field FXCM position open time.
     */
    public UTCTimestamp getFXCMPosOpenTime()
    {
        return mFXCMPosOpenTime;
    }

    /**
     * Sets field FXCMPosOpenTime.
     * 
     * @param aFxcmPosTime field FXCM position open time which should be set.
     */
    public void setFXCMPosOpenTime(UTCTimestamp aFxcmPosTime)
    {
        mFXCMPosOpenTime = aFxcmPosTime;
    }

    /**
     * Returns FXCM used margin.
     * 
     * @return private field FXCM used margin.
     */
    public double getFXCMUsedMargin()
    {
        return mFXCMUsedMargin;
    }

    /**
     * Sets field FXCMUsedMargin.
     * 
     * @param aFxcmUsedMargin field FXCM used margin which should be set.
     */
    public void setFXCMUsedMargin(double aFxcmUsedMargin)
    {
        mFXCMUsedMargin = aFxcmUsedMargin;
    }

    /**
     * Returns list identifier.
     * 
     * @return private field list identifier.
     */
    public String getListID()
    {
        return mListID;
    }

    /**
     * Sets field ListID.
     * 
     * @param aListID field list identifier which should be set.
     */
    public void setListID(String aListID)
    {
        mListID = aListID;
    }

    /**
     * Returns position quantity.
     * 
     * @return private field position quantity.
     */
    public PositionQty getPositionQty()
    {
        // Returns the held instance, not a copy. Later quantity changes made by fill on this
        // object are visible through it until reset replaces the instance.
        return mPositionQty;
    }

    /**
     * Returns posision maintenance report identifier.
     * 
     * @return private field posision maintenance report identifier.
     */
    public String getPosMaintRptID()
    {
        return mPosMaintRptID;
    }

    /**
     * Sets field PosMaintRptID.
     * 
     * @param aPosMaintRptID field posision maintenance report identifier which should be set.
     */
    public void setPosMaintRptID(String aPosMaintRptID)
    {
        mPosMaintRptID = aPosMaintRptID;
    }

    /**
     * Returns posision request identifier.
     * 
     * @return private field posision request identifier.
     */
    public String getPosReqID()
    {
        return mPosReqID;
    }

    /**
     * Sets field PosReqID.
     * 
     * @param aPosReqID field posision request identifier which should be set.
     */
    public void setPosReqID(String aPosReqID)
    {
        mPosReqID = aPosReqID;
    }

    /**
     * Returns position request type.
     * 
     * @return private field position request type.
     */
    public IPosReqType getPosReqType()
    {
        return mPosReqType;
    }

    /**
     * Sets field PosReqType.
     * 
     * @param aPosReqType field position request type which should be set.
     */
    public void setPosReqType(IPosReqType aPosReqType)
    {
        mPosReqType = aPosReqType;
    }

    /**
     * Returns FXCM position referent identifier.
     * 
     * @return private field FXCM position referent identifier.
     */
    public String getFXCMPosIDRef()
    {
        return mFXCMPosIDRef;
    }

    /**
     * Sets field FXCMPosIDRef.
     * 
     * @param aFXCMPosIDRef field FXCM position referent identifier which should be set.
     */
    public void setFXCMPosIDRef(String aFXCMPosIDRef)
    {
        mFXCMPosIDRef = aFXCMPosIDRef;
    }

    /**
     * @see com.pridaria.fix.ATradeTransportable#getRequestID()
     */
    @Override
    public String getRequestID()
    {
        // The position request ID takes precedence, even when it is an empty string. The base
        // class's ClOrdID is used only when it is null.
        if (getPosReqID() != null)
        {
            return getPosReqID();
        }

        return getClOrdID();
    }

    /**
     * Returns settl price.
     * 
     * @return private field settl price.
     */
    public double getSettlPrice()
    {
        return mSettlPrice;
    }

    /**
     * Sets field SettlPrice.
     * 
     * @param aSettlPrice field settl price which should be set.
     */
    public void setSettlPrice(double aSettlPrice)
    {
        mSettlPrice = aSettlPrice;
    }

    /**
     * Returns text.
     * 
     * @return private field text.
     */
    public String getText()
    {
        return mText;
    }

    /**
     * Sets field Text.
     * 
     * @param aText field text which should be set.
     */
    public void setText(String aText)
    {
        mText = aText;
    }

    /**
     * Returns total number of position reports.
     * 
     * @return private field total number of position reports.
     */
    public int getTotalNumPosReports()
    {
        return mTotalNumPosReports;
    }

    /**
     * Sets field TotalNumPosReports.
     * 
     * @param aTotalNumPosReports field total number of position reports which should be set.
     */
    public void setTotalNumPosReports(int aTotalNumPosReports)
    {
        mTotalNumPosReports = aTotalNumPosReports;
    }

    /**
     * @see com.pridaria.messaging.ITransportable#getType()
     */
    public ICode getType()
    {
        return OBJ_TYPE;
    }

    /**
     * Returns if last report was requested.
     * 
     * @return true if last report was requested, false otherwise.
     */
    public boolean isLastRptRequested()
    {
        return mLastRptRequested;
    }

    /**
     * Sets field LastRptRequested.
     * 
     * @param aLastRptRequested field last report was requested which should be set.
     */
    public void setLastRptRequested(boolean aLastRptRequested)
    {
        mLastRptRequested = aLastRptRequested;
    }

    /**
     * Returns if unsolicited indicator has been set.
     * 
     * @return true if unsolicited indicator has been set, false otherwise.
     */
    public boolean isUnsolicitedIndicator()
    {
        return mUnsolicitedIndicator;
    }

    /**
     * Sets field UnsolicitedIndicator.
     * 
     * @param aUnsolicitedIndicator field unsolicited indicator which should be set.
     */
    public void setUnsolicitedIndicator(boolean aUnsolicitedIndicator)
    {
        mUnsolicitedIndicator = aUnsolicitedIndicator;
    }

    /**
     * @see com.pridaria.fix.ATradeTransportable#isValid()
     */
    @Override
    public boolean isValid()
    {
        boolean ret = false;
        // All three conditions are required. Example: instrument and position ID set but
        // settlement price 0.0 makes the report invalid, and fill returns false.
        if ((mInstrument != null) && (mSettlPrice != 0) && (mFXCMPosID != null))
        {
            ret = true;
        }

        return ret;
    }

    /**
     * @see com.pridaria.fix.ATradeTransportable#reset()
     */
    @Override
    protected void reset()
    {
        super.reset();

        mFXCMPosCommission = 0.0;
        mFXCMPosID = null;
        mFXCMPosInterest = 0.0;
        mFXCMPosOpenTime = null;
        mFXCMUsedMargin = 0.0;
        mLastRptRequested = false;
        mPosMaintRptID = null;
        // A fresh instance on each reset keeps later fills from changing a PositionQty a caller
        // obtained earlier.
        mPositionQty = new PositionQty();
        mPosReqID = null;
        mSettlPrice = 0.0;
        mTotalNumPosReports = 0;
        mUnsolicitedIndicator = false;
        mCurrency = null;
        mListID = null;
        mFXCMPosIDRef = null;
        mPosReqType = null;
        mText = null;
    }

    /**
     * Sets position quantity.
     * 
     * @param aPositionQty position quantity which should be set.
     */
    public void setPositionQty(PositionQty aPositionQty)
    {
        mPositionQty = aPositionQty;
        // A null argument is replaced by an empty PositionQty, so fill and toMessage can use
        // mPositionQty without null checks.
        if (mPositionQty == null)
        {
            mPositionQty = new PositionQty();
        }
    }

    /**
     * @see com.pridaria.fix.ATradeTransportable#toMessage(java.lang.String, java.lang.String, java.lang.String,
     *      java.lang.String, int, com.pridaria.messaging.IMessageFactory)
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions,
            IMessageFactory aFactory)
    {
        // The base class builds the message and its common fields. This method then adds the
        // position-specific tags.
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        String req = aRequestID;
        if (req == null)
        {
            req = getPosReqID();
        }
        // Tag 710 is left out entirely when neither the argument nor the stored position request
        // ID is set.
        if (req != null)
        {
            ret.setValue("710", req);
        }
        ret.setValue("66", getListID());
        // Stamped with the current date when the message is built. It is not stored in the object,
        // so building the message on different days gives different values.
        ret.setValue("715", UTCDate.now().toString());
        ret.setValue("9053", getFXCMPosCommission());
        ret.setValue("9041", getFXCMPosID());
        ret.setValue("9040", getFXCMPosInterest());
        if (mFXCMPosOpenTime != null)
        {
            ret.setValue("9042", getFXCMPosOpenTime().toString());
        }
        // A separate overridable step, so a subclass can change how tag 9038 is written without
        // repeating the rest of toMessage.
        toMessageUsedMargin(ret);
        // Tag 912 is written only for solicited reports. Unsolicited ones leave it out, even
        // though fill would read it as false.
        if (!isUnsolicitedIndicator())
        {
            ret.setValue("912", isLastRptRequested() ? "Y" : "N");
        }
        ret.setValue("721", getPosMaintRptID());
        
        // NoPositions repeating group
        IFieldGroupList lst = aFactory.createFieldGroupList();
        // Always exactly one group with type "TQ". Only non-zero quantities are added. Example:
        // long 10000 and short 0 gives 703=TQ and 704=10000 with no 705. This mirrors fill, which
        // ignores zeros.
        IFieldGroup gr = aFactory.createFieldGroup();
        gr.setValue("703", "TQ");
        if (mPositionQty.getLongQty() != 0d)
        {
            gr.setValue("704", mPositionQty.getLongQty());
        }
        if (mPositionQty.getShortQty() != 0d)
        {
            gr.setValue("705", mPositionQty.getShortQty());
        }
        lst.put(gr);
        ret.setValue("702", lst);
        
        // NoPosAmt repeating group with a single zero cash amount
        lst = aFactory.createFieldGroupList();
        // Always a single "CASH" entry with amount 0, whatever the object holds.
        gr = aFactory.createFieldGroup();
        gr.setValue("707", "CASH");
        gr.setValue("708", 0);
        lst.put(gr);
        ret.setValue("753", lst);
 
        ret.setValue("730", getSettlPrice());
        ret.setValue("727", getTotalNumPosReports());
        ret.setValue("325", isUnsolicitedIndicator() ? "Y" : "N");
        // Fixed values written on every message regardless of object state. Fill reads none of
        // them, so they are not kept through a send and fill.
        ret.setValue("728", 0);
        ret.setValue("581", 6);
        ret.setValue("734", 0);
        ret.setValue("731", 1);
        // Written unconditionally, unlike currency, text and request type below, which are left
        // out when null.
        ret.setValue("9078", getFXCMPosIDRef());
        if (getCurrency() != null)
        {
            ret.setValue("15", getCurrency());
        }
        if(mText != null)
        {
            ret.setValue("58", getText());
        }
        if (mPosReqType != null)
        {
            // Sent as the code of the request type. Fill turns tag 724 back into an IPosReqType
            // through PosReqTypeFactory.
            ret.setValue("724", getPosReqType().getCode());
        }
        return ret;
    }

    protected void toMessageUsedMargin(IMessage aMsg)
    {
        aMsg.setValue("9038", getFXCMUsedMargin());
    }

    @Override
    public String toString()
    {
        // The doubles are appended as raw values, unlike the formatted numbers in
        // CollateralReport.toString.
        final StringBuilder sb = new StringBuilder();
        sb.append("PositionReport");
        sb.append(" --- begin superclass toString ");
        sb.append(super.toString());
        sb.append(" --- end superclass toString ");
        sb.append("{mCurrency='").append(mCurrency).append('\'');
        sb.append(", mFXCMPosCommission=").append(mFXCMPosCommission);
        sb.append(", mFXCMPosID='").append(mFXCMPosID).append('\'');
        sb.append(", mFXCMPosIDRef='").append(mFXCMPosIDRef).append('\'');
        sb.append(", mFXCMPosInterest=").append(mFXCMPosInterest);
        sb.append(", mFXCMPosOpenTime=").append(mFXCMPosOpenTime);
        sb.append(", mFXCMUsedMargin=").append(mFXCMUsedMargin);
        sb.append(", mLastRptRequested=").append(mLastRptRequested);
        sb.append(", mListID='").append(mListID).append('\'');
        sb.append(", mPositionQty=").append(mPositionQty);
        sb.append(", mPosMaintRptID='").append(mPosMaintRptID).append('\'');
        sb.append(", mPosReqID='").append(mPosReqID).append('\'');
        sb.append(", mPosReqType=").append(mPosReqType);
        sb.append(", mSettlPrice=").append(mSettlPrice);
        sb.append(", mText='").append(mText).append('\'');
        sb.append(", mTotalNumPosReports=").append(mTotalNumPosReports);
        sb.append(", mUnsolicitedIndicator=").append(mUnsolicitedIndicator);
        sb.append('}');
        return sb.toString();
    }

}
