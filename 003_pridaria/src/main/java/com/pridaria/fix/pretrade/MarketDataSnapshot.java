package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.text.ParseException;

/**
 * Market data snapshot (W), the base of the two kinds: pretrade.inner.MarketDataSnapshot keeps its
 * prices as market data entries, entity.MarketDataSnapshot as plain fields. This class holds what
 * both share; the prices and the bid and ask details are left to them.
 */
public abstract class MarketDataSnapshot implements ITransportable {

    private static class MarketDataSnapshotType extends ACode {
        MarketDataSnapshotType() {
            super("W", "MarketDataSnapshotType", "");
        }
    }

    public static final ICode OBJ_TYPE = new MarketDataSnapshotType();

    protected Instrument mInstrument;
    protected String mMDReqID;
    protected String mTradingSessionID;
    protected String mTradingSessionSubID;
    protected String mQuoteID;
    protected String mOriginator;
    protected boolean mTradeable;
    protected boolean mComplete;
    protected IFXCMTimingInterval mFXCMTimingInterval;
    protected int mFXCMContinuousFlag;
    protected String mPriceStream;
    protected Long mFXCMMsgID;

    /**
     * The snapshot time: the tick time, or the open time of a bar. getDate, getTime and getTickTime
     * are views of it.
     */
    protected UTCTimestamp mTimestamp;

    /**
     * Creation time. reset, copy and fill never change it.
     */
    private long mMakingTime = System.currentTimeMillis();

    protected MarketDataSnapshot() {
        reset();
    }

    /**
     * Copy constructor: resets, then copies through copy(), which subclasses extend.
     */
    protected MarketDataSnapshot(MarketDataSnapshot aMarketDataSnapshot) {
        reset();
        copy(aMarketDataSnapshot);
    }

    /**
     * Copies the fields this class holds. The instrument is shared, the timestamp copied.
     */
    protected void copy(MarketDataSnapshot aMarketDataSnapshot) {
        mInstrument = aMarketDataSnapshot.mInstrument;
        mMDReqID = aMarketDataSnapshot.mMDReqID;
        mTradingSessionID = aMarketDataSnapshot.mTradingSessionID;
        mTradingSessionSubID = aMarketDataSnapshot.mTradingSessionSubID;
        mQuoteID = aMarketDataSnapshot.mQuoteID;
        mOriginator = aMarketDataSnapshot.mOriginator;
        mTradeable = aMarketDataSnapshot.mTradeable;
        mComplete = aMarketDataSnapshot.mComplete;
        mFXCMTimingInterval = aMarketDataSnapshot.mFXCMTimingInterval;
        mFXCMContinuousFlag = aMarketDataSnapshot.mFXCMContinuousFlag;
        mPriceStream = aMarketDataSnapshot.mPriceStream;
        mFXCMMsgID = aMarketDataSnapshot.mFXCMMsgID;
        UTCTimestamp ts = aMarketDataSnapshot.mTimestamp;
        mTimestamp = (ts == null) ? null : new UTCTimestamp(ts, ts.isTick());
    }

    /**
     * Resets the fields this class holds: session FXCM with an empty sub ID, tick interval, no
     * timestamp.
     */
    public void reset() {
        mInstrument = null;
        mMDReqID = null;
        mTradingSessionID = "FXCM";
        mTradingSessionSubID = "";
        mQuoteID = null;
        mOriginator = null;
        mTradeable = false;
        mComplete = false;
        mFXCMTimingInterval = FXCMTimingIntervalFactory.TICK;
        mFXCMContinuousFlag = 0;
        mPriceStream = null;
        mFXCMMsgID = null;
        mTimestamp = null;
    }

    // ========================================================================
    // PRICES AND BID/ASK DETAILS, kept by the subclasses
    // ========================================================================

    public abstract void setAskLow(double aAskLow);
    public abstract void setAskHigh(double aAskHigh);
    public abstract void setAskOpen(double aAskOpen);
    public abstract void setAskClose(double aAskClose);
    public abstract void setLow(double aLow);
    public abstract void setHigh(double aHigh);
    public abstract void setBidLow(double aBidLow);
    public abstract void setBidHigh(double aBidHigh);
    public abstract void setBidOpen(double aBidOpen);
    public abstract void setBidClose(double aBidClose);
    public abstract void setTickVolume(int aTickVolume);

    /**
     * The raw stored prices, where zero means no value.
     */
    protected abstract double _getAskLow();
    protected abstract double _getAskHigh();
    protected abstract double _getAskOpen();
    protected abstract double _getAskClose();
    protected abstract double _getLow();
    protected abstract double _getHigh();
    protected abstract double _getBidLow();
    protected abstract double _getBidHigh();
    protected abstract double _getBidOpen();
    protected abstract double _getBidClose();
    protected abstract int _getTickVolume();

    public double getAskClose() {
        return _getAskClose();
    }

    public double getBidClose() {
        return _getBidClose();
    }

    public double getHigh() {
        return _getHigh();
    }

    public double getLow() {
        return _getLow();
    }

    public int getTickVolume() {
        return _getTickVolume();
    }

    public abstract String getBidId();
    public abstract void setBidId(String aBidId);
    public abstract String getAskId();
    public abstract void setAskId(String aAskId);
    public abstract String getBidQuoteCondition();
    public abstract void setBidQuoteCondition(String aBidQuoteCondition);
    public abstract String getAskQuoteCondition();
    public abstract void setAskQuoteCondition(String aAskQuoteCondition);
    public abstract int getBidQuoteType();
    public abstract void setBidQuoteType(int aBidQuoteType);
    public abstract int getAskQuoteType();
    public abstract void setAskQuoteType(int aAskQuoteType);
    public abstract UTCDate getBidExpireDate();
    public abstract void setBidExpireDate(UTCDate aBidExpireDate);
    public abstract void setBidExpireDate(String aBidExpireDate);
    public abstract UTCDate getAskExpireDate();
    public abstract void setAskExpireDate(UTCDate aAskExpireDate);
    public abstract void setAskExpireDate(String aAskExpireDate);
    public abstract UTCTimeOnly getBidExpireTime();
    public abstract void setBidExpireTime(UTCTimeOnly aBidExpireTime);
    public abstract void setBidExpireTime(String aBidExpireTime);
    public abstract UTCTimeOnly getAskExpireTime();
    public abstract void setAskExpireTime(UTCTimeOnly aAskExpireTime);
    public abstract void setAskExpireTime(String aAskExpireTime);
    public abstract UTCTimestamp getBidExpireTimestamp();
    public abstract void setBidExpireTimestamp(UTCTimestamp aBidExpireTimestamp);
    public abstract UTCTimestamp getAskExpireTimestamp();
    public abstract void setAskExpireTimestamp(UTCTimestamp aAskExpireTimestamp);
    public abstract String getBidOriginator();
    public abstract void setBidOriginator(String aBidOriginator);
    public abstract String getAskOriginator();
    public abstract void setAskOriginator(String aAskOriginator);
    public abstract String getBidCurrency();
    public abstract void setBidCurrency(String aBidCurrency);
    public abstract String getAskCurrency();
    public abstract void setAskCurrency(String aAskCurrency);
    public abstract double getBidEntrySize();
    public abstract void setBidEntrySize(double aBidEntrySize);
    public abstract double getAskEntrySize();
    public abstract void setAskEntrySize(double aAskEntrySize);

    // ========================================================================
    // TIME
    // ========================================================================

    public UTCTimestamp getTimestamp() {
        return mTimestamp;
    }

    /**
     * Keeps the given object, not a copy.
     */
    public void setTimestamp(UTCTimestamp aTimestamp) {
        mTimestamp = aTimestamp;
    }

    /**
     * Returns the timestamp itself, not a copy.
     */
    public UTCTimestamp getOpenTimestampRef() {
        return mTimestamp;
    }

    /**
     * Same as setTimestamp: the open time of a bar is its snapshot time.
     */
    public void setOpenTimestamp(UTCTimestamp aTimestamp) {
        setTimestamp(aTimestamp);
    }

    /**
     * The date of the timestamp, or null without one.
     */
    public UTCDate getDate() {
        return (mTimestamp == null) ? null : new UTCDate(mTimestamp);
    }

    /**
     * The time of day of the timestamp in seconds, or null without one.
     */
    public UTCTimeOnly getTime() {
        return (mTimestamp == null) ? null : new UTCTimeOnly(mTimestamp, false);
    }

    /**
     * The time of day of the timestamp in milliseconds, or null without one.
     */
    public UTCTimeOnly getTickTime() {
        return (mTimestamp == null) ? null : new UTCTimeOnly(mTimestamp, true);
    }

    /**
     * Sets the date part, creating the timestamp if there is none. Null is ignored.
     */
    public void setDate(UTCDate aDate) {
        if (aDate != null) {
            timestamp().setDateOnly(aDate);
        }
    }

    /**
     * Sets the date part from yyyyMMdd text. Null or text that does not parse is ignored.
     */
    public void setDate(String aDate) {
        if (aDate != null) {
            UTCTimestamp old = mTimestamp;
            try {
                timestamp().setDateOnly(aDate);
            }
            catch (ParseException e) {
                mTimestamp = old;
            }
        }
    }

    /**
     * Sets the time of day, creating the timestamp if there is none. Null is ignored.
     */
    public void setTime(UTCTimeOnly aTime) {
        if (aTime != null) {
            timestamp().setTimeOnly(aTime);
        }
    }

    /**
     * Sets the time of day from text, as a tick time for tick data and a bar time otherwise.
     */
    public void setTime(String aTime) {
        setTime(aTime, FXCMTimingIntervalFactory.TICK == getFXCMTimingInterval());
    }

    /**
     * Sets the time of day from HH:mm:ss[.SSS] text, creating the timestamp if there is none. A
     * tick timestamp prints its time with milliseconds, a bar one in seconds. Null or text that
     * does not parse is ignored.
     */
    public void setTime(String aTime, boolean aIsTick) {
        if (aTime != null) {
            UTCTimestamp old = mTimestamp;
            UTCTimestamp ts = timestamp();
            boolean wasTick = ts.isTick();
            ts.setTick(aIsTick);
            try {
                ts.setTimeOnly(aTime);
            }
            catch (ParseException e) {
                ts.setTick(wasTick);
                mTimestamp = old;
            }
        }
    }

    private UTCTimestamp timestamp() {
        if (mTimestamp == null) {
            mTimestamp = new UTCTimestamp();
        }
        return mTimestamp;
    }

    // ========================================================================
    // ACCESSORS AND MUTATORS
    // ========================================================================

    public Instrument getInstrument() {
        return mInstrument;
    }

    public void setInstrument(Instrument aInstrument) {
        mInstrument = aInstrument;
    }

    public String getMDReqID() {
        return mMDReqID;
    }

    public void setMDReqID(String aMDReqID) {
        mMDReqID = aMDReqID;
    }

    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    public void setTradingSessionID(String aTradingSessionID) {
        mTradingSessionID = aTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    public void setTradingSessionSubID(String aTradingSessionSubID) {
        mTradingSessionSubID = aTradingSessionSubID;
    }

    public String getQuoteID() {
        return mQuoteID;
    }

    public void setQuoteID(String aQuoteID) {
        mQuoteID = aQuoteID;
    }

    public String getOriginator() {
        return mOriginator;
    }

    public void setOriginator(String aOriginator) {
        mOriginator = aOriginator;
    }

    public boolean isTradeable() {
        return mTradeable;
    }

    public void setTradeable(boolean aTradeable) {
        mTradeable = aTradeable;
    }

    public boolean isComplete() {
        return mComplete;
    }

    public void setComplete(boolean aComplete) {
        mComplete = aComplete;
    }

    public IFXCMTimingInterval getFXCMTimingInterval() {
        return mFXCMTimingInterval;
    }

    public void setFXCMTimingInterval(IFXCMTimingInterval aFXCMTimingInterval) {
        mFXCMTimingInterval = aFXCMTimingInterval;
    }

    public int getFXCMContinuousFlag() {
        return mFXCMContinuousFlag;
    }

    public void setFXCMContinuousFlag(int aFXCMContinuousFlag) {
        mFXCMContinuousFlag = aFXCMContinuousFlag;
    }

    public String getPriceStream() {
        return mPriceStream;
    }

    public void setPriceStream(String aPriceStream) {
        mPriceStream = aPriceStream;
    }

    public Long getFXCMMsgID() {
        return mFXCMMsgID;
    }

    /**
     * Null clears the message ID.
     */
    public void setFXCMMsgID(Long aFXCMMsgID) {
        mFXCMMsgID = aFXCMMsgID;
    }

    // ========================================================================
    // ITransportable
    // ========================================================================

    /**
     * Writes the bid and ask entries (entry type set 1 | 2) with the snapshot's own IDs.
     */
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return toMessage(aSID, null, null, null, 3, aFactory);
    }

    /**
     * Same as fill: the message replaces the snapshot's state.
     */
    public boolean update(IMessage aMsg) {
        return fill(aMsg);
    }

    /**
     * A snapshot needs an instrument and a bid or an ask close.
     */
    public boolean isValid() {
        return (mInstrument != null) && ((getBidClose() != 0.0) || (getAskClose() != 0.0));
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public String getRequestID() {
        return getMDReqID();
    }

    public long getMakingTime() {
        return mMakingTime;
    }
}
