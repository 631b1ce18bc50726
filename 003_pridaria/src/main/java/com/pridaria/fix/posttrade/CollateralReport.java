package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.Parties;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.ThreadSafeNumberFormat;

import java.text.DecimalFormat;

/**
 * This class represents a FXCM collateral report (BA) message.
 */
public class CollateralReport
    implements ITransportable, IFixDefs
{
    /**
     * Type code for BA messages. getType always returns the one shared OBJ_TYPE instance.
     */
    private static class CollateralReportType
        extends ACode
    {
        private static final long serialVersionUID = -2318015412074714801L;

        CollateralReportType()
        {
            super("BA", "CollateralReportType", "");
        }
    }

    public static final ICode OBJ_TYPE = new CollateralReportType();

    /**
     * Set once at construction. Reset, fill and update never touch it, so it records when this
     * object was created, not when its data last arrived.
     */
    private long mMakingTime = System.currentTimeMillis();

    protected String mAccount;

    protected double mCashOutstanding;

    protected String mCollInquiryID;

    protected String mCollRptID;

    protected double mFXCMCashDaily;

    protected String mFXCMMarginCall;

    protected double mFXCMUsedMargin;

    protected double mFXCMUsedMargin3;

    protected boolean mLastRptRequested;

    protected double mStartCash;

    protected double mEndCash;

    protected int mTotNumReports;

    protected String mTradingSessionID;

    protected String mTradingSessionSubID;

    /**
     * Repeating group Parties.
     */
    protected Parties mParties;

    protected double mQuantity;

    protected double mMarginRatio;

    /**
     * Used only by toString for the double fields. toMessage passes the raw doubles to the
     * message.
     */
    protected final DecimalFormat NUMBER_FORMATTER = new ThreadSafeNumberFormat().getInstance();
    
    /**
     * Public default constructor
     */
    public CollateralReport()
    {
        // Establishes the defaults before any fill: margin call "N", session "FXCM", empty sub ID
        // and an empty Parties.
        reset();
    }

    /**
     * @see com.pridaria.messaging.ITransportable#fill(com.pridaria.messaging.IMessage)
     */
    public boolean fill(IMessage aMsg)
    {
        // Clearing first makes fill a full replacement. No value from an earlier message survives
        // unless the tag read below sets it again. Reset also creates the Parties that line 103
        // fills.
        reset();
        setCollRptID(aMsg.getValueString("908"));
        setCollInquiryID(aMsg.getValueString("909"));
        setAccount(aMsg.getValueString("1"));
        setTotNumReports(aMsg.getValueInt("911"));
        // Only the exact string "Y" gives true. "N", any other value or an absent tag gives false.
        setLastRptRequested("Y".equals(aMsg.getValueString("912")));
        setCashOutstanding(aMsg.getValueDouble("901"));
        setStartCash(aMsg.getValueDouble("921"));
        setFXCMUsedMargin(aMsg.getValueDouble("9038"));
        setFXCMMarginCall(aMsg.getValueString("9045"));
        setFXCMUsedMargin3(aMsg.getValueDouble("9046"));
        setFXCMCashDaily(aMsg.getValueDouble("9047"));
        // The setters replace a null session ID with "FXCM" and a null sub ID with "", so neither
        // field is left null by fill.
        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        // Groups are filled into the Parties that reset just created, so they are never added to
        // the instance an earlier message used.
        mParties.fill(aMsg.getValueList("453"));
        setQuantity(aMsg.getValueDouble("53"));
        setMarginRatio(aMsg.getValueDouble("898"));
        setEndCash(aMsg.getValueDouble("922"));

        // isValid always returns true here, so fill and update always report success.
        return isValid();
    }

    public double getMarginRatio()
    {
        return mMarginRatio;
    }

    public void setMarginRatio(double aMarginRatio)
    {
        mMarginRatio = aMarginRatio;
    }

    /**
     * Returns repeating group Parties.
     * 
     * @return repeating group Parties.
     */
    public Parties getParties()
    {
        return mParties;
    }

    /**
     * Sets repeating group Parties.
     * 
     * @param aParties Parties which should be set.
     */
    public void setParties(Parties aParties)
    {
        // A null argument is replaced by an empty Parties, so mParties is not left null by this
        // setter.
        mParties = aParties;
        if (mParties == null)
        {
            mParties = new Parties();
        }
    }

    /**
     * Returns account.
     * 
     * @return private field account.
     */
    public String getAccount()
    {
        return mAccount;
    }

    /**
     * Sets field Account.
     * 
     * @param aAccount field account which should be set.
     */
    public void setAccount(String aAccount)
    {
        mAccount = aAccount;
    }

    /**
     * Returns cash outstanding.
     * 
     * @return private field cash outstanding.
     */
    public double getCashOutstanding()
    {
        return mCashOutstanding;
    }

    /**
     * Sets field CashOutstanding.
     * 
     * @param aCashOutstanding field cash outstanding which should be set.
     */
    public void setCashOutstanding(double aCashOutstanding)
    {
        mCashOutstanding = aCashOutstanding;
    }

    /**
     * Returns collateral inquiry identifier.
     * 
     * @return private field collateral inquiry identifier.
     */
    public String getCollInquiryID()
    {
        return mCollInquiryID;
    }

    /**
     * Sets field CollInquiryID.
     * 
     * @param aCollInquiryID field collateral inquiry identifier which should be set.
     */
    public void setCollInquiryID(String aCollInquiryID)
    {
        mCollInquiryID = aCollInquiryID;
    }

    /**
     * Returns collateral report identifier.
     * 
     * @return private field collateral report identifier.
     */
    public String getCollRptID()
    {
        return mCollRptID;
    }

    /**
     * Sets field CollRptID.
     * 
     * @param aCollRptID field collateral report identifier which should be set.
     */
    public void setCollRptID(String aCollRptID)
    {
        mCollRptID = aCollRptID;
    }

    public double getEndCash()
    {
        return mEndCash;
    }

    public void setEndCash(double aEndCash)
    {
        mEndCash = aEndCash;
    }

    /**
     * Returns FXCM daily cash.
     * 
     * @return private field FXCM daily cash.
     */
    public double getFXCMCashDaily()
    {
        return mFXCMCashDaily;
    }

    /**
     * Returns FXCM margin call.
     * 
     * @return private field FXCM margin call.
     */
    public String getFXCMMarginCall()
    {
        return mFXCMMarginCall;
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
     * Returns FXCM used margin 3.
     * 
     * @return private field FXCM used margin 3.
     */
    public double getFXCMUsedMargin3()
    {
        return mFXCMUsedMargin3;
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
     * Returns order quantity.
     * 
     * @return private field order quantity.
     */
    public double getQuantity()
    {
        return mQuantity;
    }

    /**
     * Sets field OrderQty.
     * 
     * @param aQuantity field order quantity which should be set.
     */
    public void setQuantity(double aQuantity)
    {
        mQuantity = aQuantity;
    }

    /**
     * @see com.pridaria.fix.ITradeTransportable#getRequestID()
     */
    public String getRequestID()
    {
        // The request ID of a collateral report is its inquiry ID. Toolmessage writes it to tag
        // 909 unless another request ID is passed in.
        return getCollInquiryID();
    }

    /**
     * Returns start cash.
     * 
     * @return private field start cash.
     */
    public double getStartCash()
    {
        return mStartCash;
    }

    /**
     * Sets field StartCash.
     * 
     * @param aStartCash field start cash which should be set.
     */
    public void setStartCash(double aStartCash)
    {
        mStartCash = aStartCash;
    }

    /**
     * Returns total number of reports.
     * 
     * @return private field total number of reports.
     */
    public int getTotNumReports()
    {
        return mTotNumReports;
    }

    /**
     * Sets field TotNumReports.
     * 
     * @param aTotNumReports field total number of reports which should be set.
     */
    public void setTotNumReports(int aTotNumReports)
    {
        mTotNumReports = aTotNumReports;
    }

    /**
     * @see com.pridaria.fix.ITradeTransportable#getTradingSessionID()
     */
    public String getTradingSessionID()
    {
        return mTradingSessionID;
    }

    /**
     * @see com.pridaria.fix.ITradeTransportable#getTradingSessionSubID()
     */
    public String getTradingSessionSubID()
    {
        return mTradingSessionSubID;
    }

    /**
     * @see com.pridaria.messaging.ITransportable#getType()
     */
    public ICode getType()
    {
        return OBJ_TYPE;
    }

    /**
     * @see com.pridaria.fix.ITradeTransportable#isValid()
     */
    public boolean isValid()
    {
        // No field is checked. A report with a null account and null IDs still counts as valid.
        return true;
    }

    /**
     * Resets the object.
     */
    public void reset()
    {
        mCollRptID = null;
        mCollInquiryID = null;
        mAccount = null;
        mTotNumReports = 0;
        mLastRptRequested = false;
        mCashOutstanding = 0.0;
        mStartCash = 0.0;
        // These defaults match what the session setters substitute for null, so a reset object and
        // one filled from a message without those tags look the same.
        mFXCMMarginCall = "N";
        mFXCMUsedMargin3 = 0.0;
        mFXCMUsedMargin = 0.0;
        mFXCMCashDaily = 0.0;
        mTradingSessionID = "FXCM";
        mTradingSessionSubID = "";
        mParties = new Parties();
        mQuantity = 0;
        mMarginRatio = 0;
    }

    /**
     * Sets field FXCMCashDaily.
     * 
     * @param aFxcmCashDaily field FXCM daily cash which should be set.
     */
    public void setFXCMCashDaily(double aFxcmCashDaily)
    {
        mFXCMCashDaily = aFxcmCashDaily;
    }

    /**
     * Sets field FXCMMarginCall.
     * 
     * @param aFxcmMarginCall field FXCM margin call which should be set.
     */
    public void setFXCMMarginCall(String aFxcmMarginCall)
    {
        mFXCMMarginCall = aFxcmMarginCall;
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
     * Sets field FXCMUsedMargin3.
     * 
     * @param aFxcmUsedMargin3 field FXCM used margin 3 which should be set.
     */
    public void setFXCMUsedMargin3(double aFxcmUsedMargin3)
    {
        mFXCMUsedMargin3 = aFxcmUsedMargin3;
    }

    /**
     * Sets field TradingSessionID.
     * 
     * @param aTradingSessionID field trading session id which should be set.
     */
    public void setTradingSessionID(String aTradingSessionID)
    {
        // A null argument restores the "FXCM" default rather than clearing the field, matching the
        // value reset assigns.
        if (aTradingSessionID != null)
        {
            mTradingSessionID = aTradingSessionID;
        }
        else
        {
            mTradingSessionID = "FXCM";
        }
    }

    /**
     * Sets field TradingSessionSubID.
     * 
     * @param aTradingSessionSubID field trading session sub id which should be set.
     */
    public void setTradingSessionSubID(String aTradingSessionSubID)
    {
        // A null argument is stored as "", the same default reset assigns.
        if (aTradingSessionSubID != null)
        {
            mTradingSessionSubID = aTradingSessionSubID;
        }
        else
        {
            mTradingSessionSubID = "";
        }
    }

    /**
     * @see com.pridaria.messaging.ITransportable#toMessage(java.lang.String,
     *      com.pridaria.messaging.IMessageFactory)
     */
    public IMessage toMessage(String aSID, IMessageFactory aFactory)
    {
        // All overrides are null, so the message carries this object's own request ID, session ID
        // and sub ID.
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /**
     * @see com.pridaria.fix.ITradeTransportable#toMessage(java.lang.String, java.lang.String, java.lang.String,
     *      java.lang.String, int, com.pridaria.messaging.IMessageFactory)
     */
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions,
            IMessageFactory aFactory)
    {
        // Each null argument falls back to the stored value. A non-null argument changes only the
        // outgoing message and leaves the fields as they are. Example: aRequestID "R1" with
        // mCollInquiryID "Q7" writes 909=R1, while getCollInquiryID still returns "Q7".
        String req = aRequestID;
        if (req == null)
        {
            req = getCollInquiryID();
        }
        String tsid = aTradingSessionID;

        if (tsid == null)
        {
            tsid = getTradingSessionID();
        }
        String tssubid = aTradingSessionSubID;
        if (tssubid == null)
        {
            tssubid = getTradingSessionSubID();
        }
        IMessage ret = aFactory.createMessage(aSID, "BA");
        ret.setValue("1", getAccount());
        ret.setValue("901", getCashOutstanding());
        ret.setValue("909", req);
        ret.setValue("908", getCollRptID());
        ret.setValue("9047", getFXCMCashDaily());
        ret.setValue("9045", getFXCMMarginCall());
        ret.setValue("9038", getFXCMUsedMargin());
        ret.setValue("9046", getFXCMUsedMargin3());
        // Written as "Y" or "N", the same strings fill reads, so the flag keeps its value through
        // a send and fill.
        ret.setValue("912", isLastRptRequested() ? "Y" : "N");
        ret.setValue("921", getStartCash());
        ret.setValue("911", getTotNumReports());
        ret.setValue("336", tsid);
        ret.setValue("625", tssubid);
        // Parties repeating group
        if (mParties != null)
        {
            IFieldGroupList list = mParties.toList(aFactory);
            if (list != null)
            {
                ret.setValue("453", list);
            }
        }
        // NoTrades repeating group is sent empty
        ret.setValue("910", 0);
        ret.setValue("53", getQuantity());
        ret.setValue("898", getMarginRatio());
        ret.setValue("922", getEndCash());
        return ret;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CollateralReport");
        sb.append("{mAccount='").append(mAccount).append('\'');
        sb.append(", mCashOutstanding=").append(NUMBER_FORMATTER.format(mCashOutstanding));
        sb.append(", mCollInquiryID='").append(mCollInquiryID).append('\'');
        sb.append(", mCollRptID='").append(mCollRptID).append('\'');
        sb.append(", mFXCMCashDaily=").append(NUMBER_FORMATTER.format(mFXCMCashDaily));
        sb.append(", mFXCMMarginCall='").append(mFXCMMarginCall).append('\'');
        sb.append(", mFXCMUsedMargin=").append(NUMBER_FORMATTER.format(mFXCMUsedMargin));
        sb.append(", mFXCMUsedMargin3=").append(NUMBER_FORMATTER.format(mFXCMUsedMargin3));
        sb.append(", mLastRptRequested=").append(mLastRptRequested);
        sb.append(", mStartCash=").append(NUMBER_FORMATTER.format(mStartCash));
        sb.append(", mTotNumReports=").append(mTotNumReports);
        sb.append(", mTradingSessionID='").append(mTradingSessionID).append('\'');
        sb.append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\'');
        sb.append(", mParties=").append(mParties);
        sb.append(", mMarginRatio=").append(NUMBER_FORMATTER.format(mMarginRatio));
        sb.append(", mQuantity=").append(NUMBER_FORMATTER.format(mQuantity));
        sb.append(", mEndCash=").append(NUMBER_FORMATTER.format(mEndCash));
        sb.append('}');
        return sb.toString();
    }

    /**
     * @see com.pridaria.messaging.ITransportable#update(com.pridaria.messaging.IMessage)
     */
    public boolean update(IMessage aMsg)
    {
        // Same as fill: the object is reset first, so an update replaces every field. It does not
        // merge the new tags into the old values.
        return fill(aMsg);
    }

    public long getMakingTime()
    {
        return mMakingTime;
    }
}
