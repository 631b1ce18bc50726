package com.pridaria.fix.pretrade.inner;

import com.pridaria.fix.Instrument;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessageFactory;

import java.text.ParseException;

/**
 * One entry of the NoMDEntries (268) group of a market data snapshot.
 */
public class MarketDataEntry {

    /** MDEntryID (278) */
    private String mMDEntryID;

    /** MDEntryType (269) */
    private String mMDEntryType;

    /** MDEntryPx (270) */
    private double mMDEntryPx;

    /** MDEntrySize (271), 0 when not sent */
    private double mMDEntrySize;

    /** MDEntryDate (272) and MDEntryTime (273) in one timestamp, null when not sent */
    private UTCTimestamp mMDEntryTimestamp;

    /** QuoteCondition (276) */
    private String mQuoteCondition;

    /** MDEntryOriginator (282) */
    private String mMDEntryOriginator;

    /** QuoteEntryID (299) */
    private String mQuoteEntryID;

    /** TradingSessionID (336) and TradingSessionSubID (625) */
    private String mTradingSessionID;
    private String mTradingSessionSubID;

    /** Currency (15) */
    private String mCurrency;

    /** ExpireDate (432) and ExpireTime (126) in one timestamp, null when not sent */
    private UTCTimestamp mExpireTimestamp;

    /** QuoteType (537), -1 when not sent */
    private int mMDQuoteType = -1;

    /**
     * Creates an empty entry.
     */
    public MarketDataEntry() {
    }

    /**
     * Copy constructor. The timestamps are copied, not shared.
     */
    public MarketDataEntry(MarketDataEntry aEntry) {
        mMDEntryID = aEntry.mMDEntryID;
        mMDEntryType = aEntry.mMDEntryType;
        mMDEntryPx = aEntry.mMDEntryPx;
        mMDEntrySize = aEntry.mMDEntrySize;
        mMDEntryTimestamp = copy(aEntry.mMDEntryTimestamp);
        mQuoteCondition = aEntry.mQuoteCondition;
        mMDEntryOriginator = aEntry.mMDEntryOriginator;
        mQuoteEntryID = aEntry.mQuoteEntryID;
        mTradingSessionID = aEntry.mTradingSessionID;
        mTradingSessionSubID = aEntry.mTradingSessionSubID;
        mCurrency = aEntry.mCurrency;
        mExpireTimestamp = copy(aEntry.mExpireTimestamp);
        mMDQuoteType = aEntry.mMDQuoteType;
    }

    private static UTCTimestamp copy(UTCTimestamp aTimestamp) {
        return aTimestamp == null ? null : new UTCTimestamp(aTimestamp, aTimestamp.isTick());
    }

    /**
     * Builds an entry ID from the symbol ID, entry type, size and originator, e.g. "1-0-0.0-ORIG".
     */
    public static String createEntryID(int aSymID, String aMDEntryType, double aSize, String aOriginator) {
        StringBuilder sb = new StringBuilder();
        sb.append(aSymID).append('-').append(aMDEntryType).append('-').append(aSize);
        if (aOriginator != null) {
            sb.append('-').append(aOriginator);
        }
        return sb.toString();
    }

    /**
     * Builds an entry ID as above, led by a count that keeps entries of a snapshot apart, e.g.
     * "3-1-0-0.0".
     */
    public static String createEntryID(int aCount, int aSymID, String aMDEntryType, double aSize,
        String aOriginator) {
        return aCount + "-" + createEntryID(aSymID, aMDEntryType, aSize, aOriginator);
    }

    public String getMDEntryID() {
        return mMDEntryID;
    }

    public void setMDEntryID(String aMDEntryID) {
        mMDEntryID = aMDEntryID;
    }

    public String getMDEntryType() {
        return mMDEntryType;
    }

    public void setMDEntryType(String aMDEntryType) {
        mMDEntryType = aMDEntryType;
    }

    public double getMDEntryPx() {
        return mMDEntryPx;
    }

    public void setMDEntryPx(double aMDEntryPx) {
        mMDEntryPx = aMDEntryPx;
    }

    public double getMDEntrySize() {
        return mMDEntrySize;
    }

    public void setMDEntrySize(double aMDEntrySize) {
        mMDEntrySize = aMDEntrySize;
    }

    public UTCTimestamp getMDEntryTimestamp() {
        return mMDEntryTimestamp;
    }

    /**
     * Sets the time of day (273) of the entry timestamp, HH:mm:ss with or without milliseconds,
     * creating the timestamp on today's date if there is none. Text that does not parse is ignored.
     */
    public void setMDEntryTime(String aTime) {
        if (aTime != null) {
            if (mMDEntryTimestamp == null) {
                mMDEntryTimestamp = new UTCTimestamp();
            }
            try {
                mMDEntryTimestamp.setTimeOnly(aTime);
            }
            catch (ParseException e) {
            }
        }
    }

    public String getQuoteCondition() {
        return mQuoteCondition;
    }

    public void setQuoteCondition(String aQuoteCondition) {
        mQuoteCondition = aQuoteCondition;
    }

    public String getMDEntryOriginator() {
        return mMDEntryOriginator;
    }

    public void setMDEntryOriginator(String aMDEntryOriginator) {
        mMDEntryOriginator = aMDEntryOriginator;
    }

    public String getQuoteEntryID() {
        return mQuoteEntryID;
    }

    public void setQuoteEntryID(String aQuoteEntryID) {
        mQuoteEntryID = aQuoteEntryID;
    }

    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String aCurrency) {
        mCurrency = aCurrency;
    }

    public int getMDQuoteType() {
        return mMDQuoteType;
    }

    public void setMDQuoteType(int aMDQuoteType) {
        mMDQuoteType = aMDQuoteType;
    }

    /**
     * Expire date and time share one timestamp. Setting either creates it if needed; null to
     * either clears it.
     */
    public UTCDate getExpireDate() {
        return mExpireTimestamp == null ? null : new UTCDate(mExpireTimestamp);
    }

    public void setExpireDate(UTCDate aExpireDate) {
        if (aExpireDate == null) {
            mExpireTimestamp = null;
        }
        else {
            expireTimestamp().setDateOnly(aExpireDate);
        }
    }

    /**
     * Text that does not parse leaves the date as it was.
     */
    public void setExpireDate(String aExpireDate) {
        if (aExpireDate == null) {
            mExpireTimestamp = null;
        }
        else {
            try {
                expireTimestamp().setDateOnly(aExpireDate);
            }
            catch (ParseException e) {
            }
        }
    }

    public UTCTimeOnly getExpireTime() {
        return mExpireTimestamp == null ? null : new UTCTimeOnly(mExpireTimestamp);
    }

    public void setExpireTime(UTCTimeOnly aExpireTime) {
        if (aExpireTime == null) {
            mExpireTimestamp = null;
        }
        else {
            expireTimestamp().setTimeOnly(aExpireTime);
        }
    }

    /**
     * Text that does not parse leaves the time as it was.
     */
    public void setExpireTime(String aExpireTime) {
        if (aExpireTime == null) {
            mExpireTimestamp = null;
        }
        else {
            try {
                expireTimestamp().setTimeOnly(aExpireTime);
            }
            catch (ParseException e) {
            }
        }
    }

    public UTCTimestamp getExpireTimestamp() {
        return mExpireTimestamp;
    }

    public void setExpireTimestamp(UTCTimestamp aExpireTimestamp) {
        mExpireTimestamp = aExpireTimestamp;
    }

    private UTCTimestamp expireTimestamp() {
        if (mExpireTimestamp == null) {
            mExpireTimestamp = new UTCTimestamp();
        }
        return mExpireTimestamp;
    }

    /**
     * An entry needs a type and a non-zero price.
     */
    public boolean isValid() {
        return (mMDEntryType != null) && (mMDEntryPx != 0.0);
    }

    /**
     * Replaces the state with the one of a 268 group entry and returns isValid; the fields are
     * kept even when it is false.
     */
    public boolean fill(IFieldGroup aGroup) {
        mMDEntryID = aGroup.getValueString("278");
        mMDEntryType = aGroup.getValueString("269");
        mMDEntryPx = aGroup.getValueDouble("270");
        mMDEntrySize = aGroup.getValueDouble("271");
        mMDEntryTimestamp = null;
        String s = aGroup.getValueString("272");
        if (s != null) {
            mMDEntryTimestamp = new UTCTimestamp();
            try {
                mMDEntryTimestamp.setDateOnly(s);
            }
            catch (ParseException e) {
            }
        }
        setMDEntryTime(aGroup.getValueString("273"));
        mQuoteCondition = aGroup.getValueString("276");
        mMDEntryOriginator = aGroup.getValueString("282");
        mQuoteEntryID = aGroup.getValueString("299");
        mTradingSessionID = aGroup.getValueString("336");
        mTradingSessionSubID = aGroup.getValueString("625");
        mCurrency = aGroup.getValueString("15");
        mExpireTimestamp = null;
        if (aGroup.getValueString("126") != null) {
            mExpireTimestamp = new UTCTimestamp(aGroup.getValueString("126"));
        }
        else {
            setExpireDate(aGroup.getValueString("432"));
        }
        mMDQuoteType = (aGroup.getValueString("537") == null) ? -1 : aGroup.getValueInt("537");
        return isValid();
    }

    /**
     * Writes the entry as a 268 group entry. The price is formatted with the instrument's
     * precision when one is given; unset values are left out.
     */
    public IFieldGroup toGroup(IMessageFactory aFactory, Instrument aInstrument) {
        IFieldGroup ret = aFactory.createFieldGroup();
        if (mMDEntryID != null) {
            ret.setValue("278", mMDEntryID);
        }
        ret.setValue("269", mMDEntryType);
        ret.setValue("270", (aInstrument != null) ? aInstrument.priceToString(mMDEntryPx) : Double.toString(mMDEntryPx));
        if (mMDEntrySize != 0.0) {
            ret.setValue("271", mMDEntrySize);
        }
        if (mMDEntryTimestamp != null) {
            ret.setValue("272", mMDEntryTimestamp.toStringDateOnly());
            ret.setValue("273", mMDEntryTimestamp.toStringTimeOnly());
        }
        if (mQuoteCondition != null) {
            ret.setValue("276", mQuoteCondition);
        }
        if (mMDEntryOriginator != null) {
            ret.setValue("282", mMDEntryOriginator);
        }
        if (mQuoteEntryID != null) {
            ret.setValue("299", mQuoteEntryID);
        }
        if (mTradingSessionID != null) {
            ret.setValue("336", mTradingSessionID);
        }
        if (mTradingSessionSubID != null) {
            ret.setValue("625", mTradingSessionSubID);
        }
        if (mCurrency != null) {
            ret.setValue("15", mCurrency);
        }
        if (mExpireTimestamp != null) {
            ret.setValue("432", mExpireTimestamp.toStringDateOnly());
            ret.setValue("126", mExpireTimestamp.toString());
        }
        if (mMDQuoteType >= 0) {
            ret.setValue("537", mMDQuoteType);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "MarketDataEntry{mMDEntryID='" + mMDEntryID + "', mMDEntryType='" + mMDEntryType + "', mMDEntryPx="
            + mMDEntryPx + ", mMDEntrySize=" + mMDEntrySize + ", mMDEntryTimestamp=" + mMDEntryTimestamp
            + ", mQuoteCondition='" + mQuoteCondition + "', mMDEntryOriginator='" + mMDEntryOriginator
            + "', mQuoteEntryID='" + mQuoteEntryID + "', mCurrency='" + mCurrency + "', mExpireTimestamp="
            + mExpireTimestamp + ", mMDQuoteType=" + mMDQuoteType + '}';
    }
}
