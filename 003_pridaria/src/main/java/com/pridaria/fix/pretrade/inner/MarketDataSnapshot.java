/*
 * Holds one instrument's market data snapshot as a set of typed price entries and converts it to
 * and from a snapshot message. The entries sit in an insertion-ordered map keyed by entry ID, and
 * a second map caches, for each entry type, the key of the entry that the typed getters and
 * setters treat as the default. Each price, ID, size and expiry accessor goes through
 * getDefaultMarketDataEntry: setters may create the entry, getters never do. fill resets the
 * object and rebuilds it from a message's header and repeating group, while toMessage writes the
 * header and each entry allowed by a type mask. The timing interval decides which entry type holds
 * the bid and ask close prices, so it affects accessors, filtering and message output alike.
 */
package com.pridaria.fix.pretrade.inner;

import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  Describes a market data snapshot.
 */
public class MarketDataSnapshot extends com.pridaria.fix.pretrade.MarketDataSnapshot {

    /*
     * Keys of default entries
     */
    private Map mDefaultEntryPks;

    /*
     * Entries
     */
    private Map mEntries;

    /**
     * Creates a new MarketDataSnapshot object.
     */
    public MarketDataSnapshot() {
        // Both maps are created only here, in reset, so a snapshot starts empty with no cached
        // default keys.
        reset();
    }

    /**
     * Copy constructor.
     */
    public MarketDataSnapshot(MarketDataSnapshot aMarketDataSnapshot) {
        super(aMarketDataSnapshot);
    }

    /**
     * Sets AskLow.
     */
    public void setAskLow(double aAskLow) {
        // Setters ask for the entry with creation allowed; the result is null only when no entry
        // of this type exists and no instrument is set, and then the value is dropped.
        MarketDataEntry mde = getDefaultMarketDataEntry("G", true);
        if (mde != null) {
            mde.setMDEntryPx(aAskLow);
        }
    }

    /**
     * Sets AskHigh.
     */
    public void setAskHigh(double aAskHigh) {
        MarketDataEntry mde = getDefaultMarketDataEntry("F", true);
        if (mde != null) {
            mde.setMDEntryPx(aAskHigh);
        }
    }

    /**
     * Sets AskOpen.
     */
    public void setAskOpen(double aAskOpen) {
        MarketDataEntry mde = getDefaultMarketDataEntry("B", true);
        if (mde != null) {
            mde.setMDEntryPx(aAskOpen);
        }
    }

    /**
     * Sets AskClose.
     */
    public void setAskClose(double aAskClose) {
        // In the TICK interval the ask close lives on entry type "1", the same entry that holds
        // the ask ID, condition and expiry, so setting it there changes the live ask quote's
        // price; other intervals use the separate "C" entry.
        String type = (FXCMTimingIntervalFactory.TICK == getFXCMTimingInterval()) ? "1" : "C";
        MarketDataEntry mde = getDefaultMarketDataEntry(type, true);
        if (mde != null) {
            mde.setMDEntryPx(aAskClose);
        }
    }

    /**
     * Sets Low.
     */
    public void setLow(double aLow) {
        MarketDataEntry mde = getDefaultMarketDataEntry("8", true);
        if (mde != null) {
            mde.setMDEntryPx(aLow);
        }
    }

    /**
     * Sets High.
     */
    public void setHigh(double aHigh) {
        MarketDataEntry mde = getDefaultMarketDataEntry("7", true);
        if (mde != null) {
            mde.setMDEntryPx(aHigh);
        }
    }

    /**
     * Sets BidLow.
     */
    public void setBidLow(double aBidLow) {
        MarketDataEntry mde = getDefaultMarketDataEntry("E", true);
        if (mde != null) {
            mde.setMDEntryPx(aBidLow);
        }
    }

    /**
     * Sets BidHigh.
     */
    public void setBidHigh(double aBidHigh) {
        MarketDataEntry mde = getDefaultMarketDataEntry("D", true);
        if (mde != null) {
            mde.setMDEntryPx(aBidHigh);
        }
    }

    /**
     * Sets BidOpen.
     */
    public void setBidOpen(double aBidOpen) {
        MarketDataEntry mde = getDefaultMarketDataEntry("4", true);
        if (mde != null) {
            mde.setMDEntryPx(aBidOpen);
        }
    }

    /**
     * Sets BidClose.
     */
    public void setBidClose(double aBidClose) {
        // Same choice as for the ask side: under TICK the bid close is the price of entry "0",
        // shared with the bid ID and other bid quote fields, while bar intervals use the "5"
        // entry.
        String type = (FXCMTimingIntervalFactory.TICK == getFXCMTimingInterval()) ? "0" : "5";
        MarketDataEntry mde = getDefaultMarketDataEntry(type, true);
        if (mde != null) {
            mde.setMDEntryPx(aBidClose);
        }
    }

    /**
     * Sets TickVolume.
     */
    public void setTickVolume(int aTickVolume) {
        // Tick volume has no field of its own, so it is kept in the price field of the "H" entry
        // and read back with an int cast in _getTickVolume.
        MarketDataEntry mde = getDefaultMarketDataEntry("H", true);
        if (mde != null) {
            mde.setMDEntryPx(aTickVolume);
        }
    }

    /**
     * getAskLow.
     */
    protected double _getAskLow() {
        // Getters pass false so reading never creates an entry; with no entry of the type the
        // result stays 0.0, which cannot be told apart from a stored zero.
        double ret = 0.0;
        MarketDataEntry mde = getDefaultMarketDataEntry("G", false);
        if (mde != null) {
            ret = mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getAskHigh.
     */
    protected double _getAskHigh() {
        double ret = 0.0;
        MarketDataEntry mde = getDefaultMarketDataEntry("F", false);
        if (mde != null) {
            ret = mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getAskOpen.
     */
    protected double _getAskOpen() {
        double ret = 0.0;
        MarketDataEntry mde = getDefaultMarketDataEntry("B", false);
        if (mde != null) {
            ret = mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getAskClose.
     */
    protected double _getAskClose() {
        double ret = 0.0;
        // The type is chosen the same way as in setAskClose, so the getter and setter always reach
        // the same entry for a given interval.
        String type = (FXCMTimingIntervalFactory.TICK == getFXCMTimingInterval()) ? "1" : "C";
        MarketDataEntry mde = getDefaultMarketDataEntry(type, false);
        if (mde != null) {
            ret = mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getLow.
     */
    protected double _getLow() {
        double ret = 0.0;
        MarketDataEntry mde = getDefaultMarketDataEntry("8", false);
        if (mde != null) {
            ret = mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getHigh.
     */
    protected double _getHigh() {
        double ret = 0.0;
        MarketDataEntry mde = getDefaultMarketDataEntry("7", false);
        if (mde != null) {
            ret = mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getBidLow.
     */
    protected double _getBidLow() {
        double ret = 0.0;
        MarketDataEntry mde = getDefaultMarketDataEntry("E", false);
        if (mde != null) {
            ret = mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getBidHigh.
     */
    protected double _getBidHigh() {
        double ret = 0.0;
        MarketDataEntry mde = getDefaultMarketDataEntry("D", false);
        if (mde != null) {
            ret = mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getBidOpen.
     */
    protected double _getBidOpen() {
        double ret = 0.0;
        MarketDataEntry mde = getDefaultMarketDataEntry("4", false);
        if (mde != null) {
            ret = mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getBidClose.
     */
    protected double _getBidClose() {
        double ret = 0.0;
        String type = (FXCMTimingIntervalFactory.TICK == getFXCMTimingInterval()) ? "0" : "5";
        MarketDataEntry mde = getDefaultMarketDataEntry(type, false);
        if (mde != null) {
            ret = mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getTickVolume.
     */
    protected int _getTickVolume() {
        int ret = 0;
        MarketDataEntry mde = getDefaultMarketDataEntry("H", false);
        if (mde != null) {
            // The price was stored from an int, so the cast gives back the same whole number that
            // setTickVolume wrote.
            ret = (int) mde.getMDEntryPx();
        }
        return ret;
    }

    /**
     * getBidId.
     */
    public String getBidId() {
        String ret = null;
        // Bid quote attributes always use entry type "0", whatever the interval, and return null
        // when no bid entry exists yet.
        MarketDataEntry mde = getDefaultMarketDataEntry("0", false);
        if (mde != null) {
            ret = mde.getQuoteEntryID();
        }
        return ret;
    }

    /**
     * Sets BidId.
     */
    public void setBidId(String aBidId) {
        // Creating the bid entry here means setting the ID alone is enough to add a bid entry with
        // a 0.0 size and the snapshot's originator in its key.
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setQuoteEntryID(aBidId);
        }
    }

    /**
     * getAskId.
     */
    public String getAskId() {
        String ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("1", false);
        if (mde != null) {
            ret = mde.getQuoteEntryID();
        }
        return ret;
    }

    /**
     * Sets AskId.
     */
    public void setAskId(String aAskId) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setQuoteEntryID(aAskId);
        }
    }

    /**
     * getBidQuoteCondition.
     */
    public String getBidQuoteCondition() {
        String ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("0", false);
        if (mde != null) {
            ret = mde.getQuoteCondition();
        }
        return ret;
    }

    /**
     * Sets BidQuoteCondition.
     */
    public void setBidQuoteCondition(String aBidQuoteCondition) {
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setQuoteCondition(aBidQuoteCondition);
        }
    }

    /**
     * getBidQuoteType.
     */
    public int getBidQuoteType() {
        // Zero is returned both when the bid entry is missing and when its quote type is zero.
        int ret = 0;
        MarketDataEntry mde = getDefaultMarketDataEntry("0", false);
        if (mde != null) {
            ret = mde.getMDQuoteType();
        }
        return ret;
    }

    /**
     * Sets BidQuoteType.
     */
    public void setBidQuoteType(int aBidQuoteType) {
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setMDQuoteType(aBidQuoteType);
        }
    }

    /**
     * getBidExpireDate.
     */
    public UTCDate getBidExpireDate() {
        UTCDate ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("0", false);
        if (mde != null) {
            ret = mde.getExpireDate();
        }
        return ret;
    }

    /**
     * Sets BidExpireDate.
     */
    public void setBidExpireDate(UTCDate aBidExpireDate) {
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setExpireDate(aBidExpireDate);
        }
    }

    /**
     * Sets BidExpireDate
     */
    public void setBidExpireDate(String aBidExpireDate) {
        // The text form is handed to the entry unchanged; any parsing of the date string happens
        // inside MarketDataEntry.
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setExpireDate(aBidExpireDate);
        }
    }

    /**
     * getBidExpireTime.
     */
    public UTCTimeOnly getBidExpireTime() {
        UTCTimeOnly ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("0", false);
        if (mde != null) {
            ret = mde.getExpireTime();
        }
        return ret;
    }

    /**
     * Sets BidExpireTime.
     */
    public void setBidExpireTime(UTCTimeOnly aBidExpireTime) {
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setExpireTime(aBidExpireTime);
        }
    }

    /**
     * Sets BidExpireTime
     */
    public void setBidExpireTime(String aBidExpireTime) {
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setExpireTime(aBidExpireTime);
        }
    }

    /**
     * Sets BidExpireTimestamp
     */
    public void setBidExpireTimestamp(UTCTimestamp aBidExpireTimestamp) {
        // The timestamp form goes to the entry's own expiry timestamp, separate from the date and
        // time setters above.
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setExpireTimestamp(aBidExpireTimestamp);
        }
    }

    /**
     * getBidExpireTimestamp
     */
    public UTCTimestamp getBidExpireTimestamp() {
        UTCTimestamp ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("0", false);
        if (mde != null) {
            ret = mde.getExpireTimestamp();
        }
        return ret;
    }

    /**
     * getBidOriginator.
     */
    public String getBidOriginator() {
        String ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("0", false);
        if (mde != null) {
            ret = mde.getMDEntryOriginator();
        }
        return ret;
    }

    /**
     * Sets BidOriginator.
     */
    public void setBidOriginator(String aBidOriginator) {
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setMDEntryOriginator(aBidOriginator);
        }
    }

    /**
     * getBidCurrency.
     */
    public String getBidCurrency() {
        String ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("0", false);
        if (mde != null) {
            ret = mde.getCurrency();
        }
        return ret;
    }

    /**
     * Sets BidCurrency.
     */
    public void setBidCurrency(String aBidCurrency) {
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setCurrency(aBidCurrency);
        }
    }

    /**
     * getBidEntrySize.
     */
    public double getBidEntrySize() {
        // Size comes from the default bid entry, which is the bid entry with the smallest size
        // when several exist.
        double ret = 0.0;
        MarketDataEntry mde = getDefaultMarketDataEntry("0", false);
        if (mde != null) {
            ret = mde.getMDEntrySize();
        }
        return ret;
    }

    /**
     * Sets MDEntrySize
     */
    public void setBidEntrySize(double aBidEntrySize) {
        // Changing the size does not move the cached default key, so this entry stays the default
        // even if another bid entry is now smaller.
        MarketDataEntry mde = getDefaultMarketDataEntry("0", true);
        if (mde != null) {
            mde.setMDEntrySize(aBidEntrySize);
        }
    }

    /**
     * getAskQuoteCondition.
     */
    public String getAskQuoteCondition() {
        String ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("1", false);
        if (mde != null) {
            ret = mde.getQuoteCondition();
        }
        return ret;
    }

    /**
     * Sets AskQuoteCondition.
     */
    public void setAskQuoteCondition(String aAskQuoteCondition) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setQuoteCondition(aAskQuoteCondition);
        }
    }

    /**
     * getAskQuoteType.
     */
    public int getAskQuoteType() {
        int ret = 0;
        MarketDataEntry mde = getDefaultMarketDataEntry("1", false);
        if (mde != null) {
            ret = mde.getMDQuoteType();
        }
        return ret;
    }

    /**
     * Sets AskQuoteType.
     */
    public void setAskQuoteType(int aAskQuoteType) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setMDQuoteType(aAskQuoteType);
        }
    }

    /**
     * getAskExpireDate.
     */
    public UTCDate getAskExpireDate() {
        UTCDate ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("1", false);
        if (mde != null) {
            ret = mde.getExpireDate();
        }
        return ret;
    }

    /**
     * Sets AskExpireDate.
     */
    public void setAskExpireDate(UTCDate aAskExpireDate) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setExpireDate(aAskExpireDate);
        }
    }

    /**
     * Sets AskExpireDate
     */
    public void setAskExpireDate(String aAskExpireDate) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setExpireDate(aAskExpireDate);
        }
    }

    /**
     * getAskExpireTime.
     */
    public UTCTimeOnly getAskExpireTime() {
        UTCTimeOnly ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("1", false);
        if (mde != null) {
            ret = mde.getExpireTime();
        }
        return ret;
    }

    /**
     * Sets AskExpireTime.
     */
    public void setAskExpireTime(UTCTimeOnly aAskExpireTime) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setExpireTime(aAskExpireTime);
        }
    }

    /**
     * Sets AskExpireTime
     */
    public void setAskExpireTime(String aAskExpireTime) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setExpireTime(aAskExpireTime);
        }
    }

    /**
     * getAskExpireTimestamp
     */
    public UTCTimestamp getAskExpireTimestamp() {
        UTCTimestamp ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("1", false);
        if (mde != null) {
            ret = mde.getExpireTimestamp();
        }
        return ret;
    }

    /**
     * Sets AskExpireTimestamp
     */
    public void setAskExpireTimestamp(UTCTimestamp aAskExpireTimeStamp) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setExpireTimestamp(aAskExpireTimeStamp);
        }
    }

    /**
     * getAskOriginator.
     */
    public String getAskOriginator() {
        String ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("1", false);
        if (mde != null) {
            ret = mde.getMDEntryOriginator();
        }
        return ret;
    }

    /**
     * Sets AskOriginator.
     */
    public void setAskOriginator(String aAskOriginator) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setMDEntryOriginator(aAskOriginator);
        }
    }

    /**
     * getAskCurrency.
     */
    public String getAskCurrency() {
        String ret = null;
        MarketDataEntry mde = getDefaultMarketDataEntry("1", false);
        if (mde != null) {
            ret = mde.getCurrency();
        }
        return ret;
    }

    /**
     * Sets AskCurrency.
     */
    public void setAskCurrency(String aAskCurrency) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setCurrency(aAskCurrency);
        }
    }

    /**
     * getAskEntrySize.
     */
    public double getAskEntrySize() {
        double ret = 0.0;
        MarketDataEntry mde = getDefaultMarketDataEntry("1", false);
        if (mde != null) {
            ret = mde.getMDEntrySize();
        }
        return ret;
    }

    /**
     * Sets MDEntrySize
     */
    public void setAskEntrySize(double aAskEntrySize) {
        MarketDataEntry mde = getDefaultMarketDataEntry("1", true);
        if (mde != null) {
            mde.setMDEntrySize(aAskEntrySize);
        }
    }

    /*
     * Maps MDEntryType to the integer flag used to filter entries:
     * 1 for bid side, 2 for ask side, 0 otherwise
     */
    public int typeToFlagSet(IFXCMTimingInterval aInterval, String aMDEntryType) {
        // Any type not listed yields 0, and a null type throws from equals, so callers must pass a
        // non-null type.
        int ret = 0;

        // Under TICK only the live quote entries "0" and "1" carry a side; open, high and low
        // types all map to 0 here.
        if (FXCMTimingIntervalFactory.TICK == aInterval) {
            if (aMDEntryType.equals("0")) {
                ret = 1;
            }
            else if (aMDEntryType.equals("1")) {
                ret = 2;
            }
            else if (aMDEntryType.equals("4")) {
                // These explicit zeros give the same result as the default; they list the bar
                // types that have no side in tick mode.
                ret = 0;
            }
            else if (aMDEntryType.equals("B")) {
                ret = 0;
            }
            else if (aMDEntryType.equals("D")) {
                ret = 0;
            }
            else if (aMDEntryType.equals("E")) {
                ret = 0;
            }
            else if (aMDEntryType.equals("F")) {
                ret = 0;
            }
            else if (aMDEntryType.equals("G")) {
                ret = 0;
            }
            else if (aMDEntryType.equals("7")) {
                ret = 0;
            }
            else if (aMDEntryType.equals("8")) {
                ret = 0;
            }
        }
        else {
            // For bar intervals the open, close, high and low entries carry the side: "4", "5",
            // "D", "E" are bid and "B", "C", "F", "G" are ask, while "7", "8" and "H" fall through
            // to 0.
            if (aMDEntryType.equals("4")) {
                ret = 1;
            }
            else if (aMDEntryType.equals("B")) {
                ret = 2;
            }
            else if (aMDEntryType.equals("5")) {
                ret = 1;
            }
            else if (aMDEntryType.equals("C")) {
                ret = 2;
            }
            else if (aMDEntryType.equals("D")) {
                ret = 1;
            }
            else if (aMDEntryType.equals("E")) {
                ret = 1;
            }
            else if (aMDEntryType.equals("F")) {
                ret = 2;
            }
            else if (aMDEntryType.equals("G")) {
                ret = 2;
            }
        }

        return ret;
    }

    /*
     * Adds fields to <K>aGroup</K> group
     */
    protected void fillEntryTime(IFieldGroup aGroup, MarketDataEntry aMarketDataEntry, String aTradingSessionID,
        String aTradingSessionSubID) {

        // Date and time defaults go only on the quote and close types "0", "1", "5", "C", and only
        // when the entry has no timestamp of its own, so an entry's own values are never
        // overwritten.
        if ((getTimestamp() != null) && (("1".equals(aMarketDataEntry.getMDEntryType())) ||
            ("0".equals(aMarketDataEntry.getMDEntryType())) ||
            ("5".equals(aMarketDataEntry.getMDEntryType())) ||
            ("C".equals(aMarketDataEntry.getMDEntryType()))) &&
            (aMarketDataEntry.getMDEntryTimestamp() == null)) {
            // The snapshot timestamp is split into its date part and time part and written as tags
            // 272 and 273.
            aGroup.setValue("272", getTimestamp().toStringDateOnly());
            aGroup.setValue("273", getTimestamp().toStringTimeOnly());
        }

        // The session ID default follows the same type rule and is skipped when the entry already
        // carries a session ID.
        if ((aTradingSessionID != null) && (("1".equals(aMarketDataEntry.getMDEntryType())) ||
            ("0".equals(aMarketDataEntry.getMDEntryType())) ||
            ("5".equals(aMarketDataEntry.getMDEntryType())) ||
            ("C".equals(aMarketDataEntry.getMDEntryType()))) &&
            (aMarketDataEntry.getTradingSessionID() == null)) {
            aGroup.setValue("336", aTradingSessionID);
        }
        if ((aTradingSessionSubID != null) &&
            (("1".equals(aMarketDataEntry.getMDEntryType())) ||
            ("0".equals(aMarketDataEntry.getMDEntryType())) ||
            ("5".equals(aMarketDataEntry.getMDEntryType())) ||
            ("C".equals(aMarketDataEntry.getMDEntryType()))) &&
            (aMarketDataEntry.getTradingSessionSubID() == null)) {
            aGroup.setValue("625", aTradingSessionSubID);
        }

        // Quote ID and originator defaults apply only to the bid "0" and ask "1" entries, taken
        // from the snapshot-level values that addMarketDataEntry copies from those entries.
        if ((getQuoteID() != null) && (("1".equals(aMarketDataEntry.getMDEntryType())) ||
            ("0".equals(aMarketDataEntry.getMDEntryType()))) &&
            (aMarketDataEntry.getQuoteEntryID() == null)) {
            aGroup.setValue("299", getQuoteID());
        }

        if ((getOriginator() != null) && (("1".equals(aMarketDataEntry.getMDEntryType())) ||
            ("0".equals(aMarketDataEntry.getMDEntryType()))) &&
            (aMarketDataEntry.getMDEntryOriginator() == null)) {
            aGroup.setValue("282", getOriginator());
        }

        if ((("1".equals(aMarketDataEntry.getMDEntryType())) ||
            ("0".equals(aMarketDataEntry.getMDEntryType()))) &&
            (aMarketDataEntry.getQuoteCondition() == null)) {
            // With no condition on the entry, the condition and the numeric flag are both derived
            // from isTradeable: "A" with 1 when tradeable, "B" with 0 otherwise.
            aGroup.setValue("276", isTradeable() ? "A" : "B");
            aGroup.setValue("537", isTradeable() ? 1 : 0);
        }
    }

    /**
     * Converts snapshot to message with <K>aSID</K> identifier by <K>aRequestID</K> id, and <K>aTradingSessionID</K> trading session id
     * with specific <K>aMDEntryTypeSet</K> mask.
     *
     * @param aSID IMessageFactory specific identifier
     * @param aRequestID request id. If want to use itself, pass <K>null</K> for this parameter.
     * @param aMDEntryTypeSet bit mask of the covered entry types
     * @param aFactory IMessageFactory for constructing message
     *
     * @return Message object with correct message type
     */
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aMDEntryTypeSet, IMessageFactory aFactory) {
        // Each null argument falls back to the snapshot's own value, so toMessage(sid, null, null,
        // null, mask, f) echoes the stored request and session IDs.
        String req = (aRequestID == null) ? getMDReqID() : aRequestID;
        String tsid = (aTradingSessionID == null) ? getTradingSessionID() : aTradingSessionID;
        String tssubid = (aTradingSessionSubID == null) ? getTradingSessionSubID() : aTradingSessionSubID;
        IMessage ret = null;
        try {
            // The message is created with type "W" through the caller's factory; the ID from aSID
            // is passed on unchanged.
            ret = aFactory.createMessage(aSID, "W");
            if (getFXCMMsgID() != null) {
                // The message ID tag is written only when one is set; copy clears it, so a copied
                // snapshot is sent without it.
                ret.setValue("9039", getFXCMMsgID().longValue());
            }
            ret.setValue("55", getInstrument().getSymbol());
            ret.setValue("9000", getInstrument().getFXCMSymID());
            // Optional instrument fields are written only when positive or non-null, so a zero or
            // null means "absent" and fill reads such a missing tag back as zero or null.
            if (getInstrument().getFXCMSymPrecision() > 0) {
                ret.setValue("9001", getInstrument().getFXCMSymPrecision());
            }
            if (getInstrument().getFXCMSymPointSize() > 0.0) {
                ret.setValue("9002", getInstrument().getFXCMSymPointSize());
            }
            if (getInstrument().getFXCMSymSortOrder() > 0) {
                ret.setValue("9005", getInstrument().getFXCMSymSortOrder());
            }
            int product = getInstrument().getProduct();
            // Product is sent only for codes 1 to 13; fill applies the same range when reading it.
            if ((product >= 1) && (product <= 13)) {
                ret.setValue("460", product);
            }
            if (getInstrument().getContractMultiplier() > 0.0) {
                ret.setValue("231", getInstrument().getContractMultiplier());
            }
            if (getInstrument().getFactor() > 0) {
                ret.setValue("228", getInstrument().getFactor());
            }
            if (getInstrument().getCFICode() != null) {
                ret.setValue("461", getInstrument().getCFICode());
            }
            if (getInstrument().getSecurityType() != null) {
                ret.setValue("167", getInstrument().getSecurityType());
            }
            if (getInstrument().getFXCMProductID() > 0) {
                ret.setValue("9080", getInstrument().getFXCMProductID());
            }
            if (getInstrument().getFXCMCondDistStop() > 0.0) {
                ret.setValue("9090", getInstrument().getFXCMCondDistStop());
            }
            if (getInstrument().getFXCMCondDistLimit() > 0.0) {
                ret.setValue("9091", getInstrument().getFXCMCondDistLimit());
            }
            if (getInstrument().getFXCMCondDistEntryStop() > 0.0) {
                ret.setValue("9092", getInstrument().getFXCMCondDistEntryStop());
            }
            if (getInstrument().getFXCMCondDistEntryLimit() > 0.0) {
                ret.setValue("9093", getInstrument().getFXCMCondDistEntryLimit());
            }
            if (getInstrument().getFXCMMaxQuantity() > 0.0) {
                ret.setValue("9094", getInstrument().getFXCMMaxQuantity());
            }
            if (getInstrument().getFXCMMinQuantity() > 0.0) {
                ret.setValue("9095", getInstrument().getFXCMMinQuantity());
            }
            if (getInstrument().getFXCMTradingStatus() != null) {
                ret.setValue("9096", getInstrument().getFXCMTradingStatus());
            }
            if (req != null) {
                ret.setValue("262", req);
            }
            if (getPriceStream() != null) {
                ret.setValue("9072", getPriceStream());
            }

            IFieldGroupList grl = aFactory.createFieldGroupList();
            // Entries are visited in insertion order, so groups appear in the message in the order
            // they were added.
            Iterator it = getMarketDataEntries().iterator();
            while (it.hasNext()) {
                IFieldGroup gr = null;
                MarketDataEntry mde = (MarketDataEntry) it.next();

                // Filter example with mask 1 under TICK: "0" has flag 1 and 1&1 equals 1, so it is
                // kept; "1" has flag 2 and 1&2 is 0, so it is skipped; "H" has flag 0 and any mask
                // ANDed with 0 equals 0, so side-less entries are always kept.
                int set = typeToFlagSet(getFXCMTimingInterval(), mde.getMDEntryType());
                if ((aMDEntryTypeSet & set) == set) {
                    // An entry with its own timestamp has that timestamp's time set to the
                    // snapshot's, changing the stored entry; this needs getTimestamp() to be
                    // non-null whenever any entry has a timestamp.
                    if (mde.getMDEntryTimestamp() != null) {
                        mde.getMDEntryTimestamp().setTime(getTimestamp().getTime());
                    }
                    gr = mde.toGroup(aFactory, getInstrument());
                    // Defaults are filled after the entry writes its group, and fillEntryTime
                    // checks the entry's own fields, so only values the entry lacks are supplied
                    // from the snapshot.
                    fillEntryTime(gr, mde, tsid, tssubid);
                }
                // The group is null only for entries rejected by the mask, so those are left out
                // of the list.
                if (gr != null) {
                    grl.put(gr);
                }
            }

            ret.setValue("268", grl);
            // Bar intervals are converted from the stored code into two message codes written as
            // 9011 and 9075; fill reads the same two tags and converts them back, while TICK or a
            // null interval writes neither.
            if ((getFXCMTimingInterval() != null) && (getFXCMTimingInterval() != FXCMTimingIntervalFactory.TICK)) {
                String[] messageCodes = FXCMTimingIntervalFactory.storageToMessageIntervalCodes(getFXCMTimingInterval()
                        .getCode());
                ret.setValue("9011", messageCodes[0]);
                ret.setValue("9075", messageCodes[1]);
            }
            // A zero continuous flag is not written, matching fill, which reads a missing tag as
            // zero.
            if (getFXCMContinuousFlag() > 0) {
                ret.setValue("9020", getFXCMContinuousFlag());
            }
        }
        catch (Exception e) {
            // Any exception stops filling and is passed on to the caller.
            throw new IllegalStateException("Unable to build market data snapshot message", e);
        }

        return ret;
    }

    /**
     * Fills the market snapshot object by data from <K>aMsg</K> message.
     */
    public boolean fill(IMessage aMsg) {
        boolean ret = false;
        // Reset first so the entries and cached default keys of any earlier fill or setter calls
        // are dropped before the message's content is added.
        reset();
        // A zero ID is taken to mean the tag is absent and leaves the message ID unset.
        long id = aMsg.getValueLong("9039");
        if (id != 0) {
            setFXCMMsgID(id);
        }
        setMDReqID(aMsg.getValueString("262"));

        int mainTICode = aMsg.getValueInt("9011");
        String auxTICode = aMsg.getValueString("9075");
        // A missing auxiliary code becomes an empty string before conversion; with both tags
        // absent the main code reads as zero and the factory decides which interval that yields.
        if (auxTICode == null) {
            auxTICode = "";
        }

        int interval = FXCMTimingIntervalFactory.messageToStorageIntervalCode(mainTICode, auxTICode);
        setFXCMTimingInterval(FXCMTimingIntervalFactory.toCode(interval));
        // A new Instrument is built from symbol, symbol ID and precision, then every other
        // instrument field is set from its tag, missing ones reading as zero or null.
        setInstrument(new Instrument(aMsg.getValueString("55"), aMsg.getValueInt("9000"),
                aMsg.getValueInt("9001")));
        getInstrument().setFXCMSymPointSize(aMsg.getValueDouble("9002"));
        getInstrument().setFXCMSymSortOrder(aMsg.getValueInt("9005"));

        int product = aMsg.getValueInt("460");
        if ((product >= 1) && (product <= 13)) {
            getInstrument().setProduct(product);
        }
        getInstrument().setContractMultiplier(aMsg.getValueDouble("231"));
        getInstrument().setFactor(aMsg.getValueInt("228"));
        getInstrument().setCFICode(aMsg.getValueString("461"));
        getInstrument().setSecurityType(aMsg.getValueString("167"));
        getInstrument().setFXCMProductID(aMsg.getValueInt("9080"));
        getInstrument().setFXCMCondDistStop(aMsg.getValueDouble("9090"));
        getInstrument().setFXCMCondDistLimit(aMsg.getValueDouble("9091"));
        getInstrument().setFXCMCondDistEntryStop(aMsg.getValueDouble("9092"));
        getInstrument().setFXCMCondDistEntryLimit(aMsg.getValueDouble("9093"));
        getInstrument().setFXCMMaxQuantity(aMsg.getValueDouble("9094"));
        getInstrument().setFXCMMinQuantity(aMsg.getValueDouble("9095"));
        getInstrument().setFXCMTradingStatus(aMsg.getValueString("9096"));

        setFXCMContinuousFlag(aMsg.getValueInt("9020"));
        setPriceStream(aMsg.getValueString("9072"));
        IFieldGroupList grl = aMsg.getValueList("268");
        if (grl != null) {
            // Groups are read in message order, and each accepted one goes through
            // addMarketDataEntry, so bid and ask entries also set quote ID, session, originator
            // and timestamp on the snapshot.
            for (IFieldGroup gr : grl.values()) {
                MarketDataEntry mde = new MarketDataEntry();
                String mdeType = gr.getValueString("269");
                // A group is kept if the entry accepts it, or if its type is "H", so tick-volume
                // groups are stored even when MarketDataEntry.fill rejects them.
                if (mde.fill(gr) || "H".equals(mdeType)) {
                    addMarketDataEntry(mde);

                    String aDate = gr.getValueString("272");
                    // Every accepted group with a date overwrites the snapshot date, so the last
                    // such group in the list decides it.
                    if (aDate != null) {
                        setDate(aDate);
                    }
                    String aTime = gr.getValueString("273");
                    if (aTime != null) {
                        // The time is set on the entry and on the snapshot, and the snapshot call
                        // is told whether the interval is TICK; as with the date, the last group
                        // with a time wins.
                        boolean isTick = FXCMTimingIntervalFactory.TICK.equals(getFXCMTimingInterval());
                        mde.setMDEntryTime(aTime);
                        setTime(aTime, isTick);
                    }

                    // The result is true once at least one group is accepted, so a message with no
                    // entry list or only rejected groups returns false.
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Resets message object
     */
    public void reset() {
        // New maps replace the old ones so that cached default keys never point into a discarded
        // entry map; the superclass state is then reset too.
        mDefaultEntryPks = new HashMap();
        mEntries = new LinkedHashMap();
        super.reset();
    }

    /*
     * Copies itself
     */
    protected void copy(com.pridaria.fix.pretrade.MarketDataSnapshot aMarketDataSnapshot) {
        // Only a source of this same class has entries to bring over; any other snapshot type is
        // handled by the superclass.
        if (aMarketDataSnapshot instanceof MarketDataSnapshot) {
            setInstrument(aMarketDataSnapshot.getInstrument());
            setTimestamp(aMarketDataSnapshot.getTimestamp());
            setFXCMTimingInterval(aMarketDataSnapshot.getFXCMTimingInterval());
            setComplete(aMarketDataSnapshot.isComplete());
            setMDReqID(aMarketDataSnapshot.getMDReqID());
            setTradingSessionID(aMarketDataSnapshot.getTradingSessionID());
            setTradingSessionSubID(aMarketDataSnapshot.getTradingSessionSubID());
            setFXCMContinuousFlag(aMarketDataSnapshot.getFXCMContinuousFlag());
            setPriceStream(aMarketDataSnapshot.getPriceStream());

            // The message ID is cleared rather than copied, so the copy is not tied to the source
            // message.
            setFXCMMsgID(null);
            MarketDataSnapshot mds = (MarketDataSnapshot) aMarketDataSnapshot;
            Iterator it = mds.getMarketDataEntries().iterator();
            while (it.hasNext()) {
                // Each entry is wrapped in a new MarketDataEntry and added through
                // addMarketDataEntry, which also sets quote ID, originator and timestamp from the
                // copied bid and ask entries.
                addMarketDataEntry(new MarketDataEntry((MarketDataEntry) it.next()));
            }
        }
        else {
            super.copy(aMarketDataSnapshot);

        }
    }

    /**
     * toString.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MarketDataSnapshot");
        sb.append("{QuoteID='").append(getQuoteID()).append('\'');
        sb.append(", FXCMMsgID ='").append(getFXCMMsgID()).append('\'');
        if (getInstrument() != null) {
            sb.append(",Instrument={").append(getInstrument().getFXCMSymID());
            // Any exception from reading the symbol is turned into the text ",null", so toString
            // can still be called on a partly built snapshot.
            try {
                sb.append(",").append(getInstrument().getSymbol());
            }
            catch (Exception e) {
               sb.append(",null");
            }
            sb.append("}");
        }
        else {
            sb.append(",Instrument=null");
        }
        
        sb.append(", Time=").append(getTime());
        sb.append(", Date=").append(getDate());
        sb.append(", Interval=").append(getFXCMTimingInterval());
        sb.append(", Complete=").append(isComplete());
        sb.append(", MDReqID='").append(getMDReqID()).append('\'');
        sb.append(", TradingSessionID='").append(getTradingSessionID()).append('\'');
        sb.append(", TradingSessionSubID='").append(getTradingSessionSubID()).append('\'');
        sb.append(", Originator='").append(getOriginator()).append('\'');
        sb.append(", IsTradeable=").append(isTradeable());
        sb.append(", ContinuousFlag=").append(getFXCMContinuousFlag());
        sb.append(", PriceStream=").append(getPriceStream());
        // Entries are printed through the map's own toString, keyed by entry ID in insertion
        // order.
        sb.append(", Entries=").append(mEntries);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns the entry of the given type with the smallest size, optionally creating one.
     */
    public MarketDataEntry getDefaultMarketDataEntry(String aMDEntryType, boolean aCreateNew) {
        MarketDataEntry ret = null;

        // A cached key is used without rescanning, so once a type's default is chosen it stays
        // until reset, even if smaller entries of that type are added later.
        String pk = (String) mDefaultEntryPks.get(aMDEntryType);
        if (pk == null) {
            double sz = -1.0;
            Iterator it = mEntries.values().iterator();
            while (it.hasNext()) {
                MarketDataEntry mde = (MarketDataEntry) it.next();
                if (aMDEntryType.equals(mde.getMDEntryType())) {
                    // The smallest size wins and ties keep the earlier entry: sizes 5.0, 2.0, 2.0
                    // in insertion order select the first 2.0 entry, since only a strictly smaller
                    // size replaces the choice.
                    if ((sz < 0.0) || (sz > mde.getMDEntrySize())) {
                        sz = mde.getMDEntrySize();
                        pk = mde.getMDEntryID();
                    }
                }
            }
            // The key is cached only when an entry was found, so a missed lookup is retried by the
            // next call.
            if (pk != null) {
                mDefaultEntryPks.put(aMDEntryType, pk);
            }
        }

        if (pk != null) {
            ret = (MarketDataEntry) mEntries.get(pk);
        }
        else if ((pk == null) && aCreateNew && (getInstrument() != null)) {
            // The key uses the current entry count, the type, a 0.0 size and the snapshot
            // originator, so entries created one after another get different count values in their
            // keys.
            pk = MarketDataEntry.createEntryID(mEntries.size(), getInstrument().getFXCMSymID(), aMDEntryType, 0.0,
                    getOriginator());
            ret = new MarketDataEntry();
            ret.setMDEntryID(pk);
            ret.setMDEntryType(aMDEntryType);

            // The new entry is stored and cached at once, so later calls for this type find it
            // through the cache.
            mEntries.put(pk, ret);
            mDefaultEntryPks.put(aMDEntryType, pk);
        }
        return ret;
    }

    /**
     * getMarketDataEntries.
     */
    public Collection getMarketDataEntries() {
        // The map's value view is returned, so it reflects later additions and keeps insertion
        // order.
        return mEntries.values();
    }

    /**
     * adds new market data entry.
     */
    public void addMarketDataEntry(MarketDataEntry aMarketDataEntry) {
        // A missing ID is generated from the entry count and the entry's own type, size and
        // originator; this requires the instrument to be set.
        if (aMarketDataEntry.getMDEntryID() == null) {
            aMarketDataEntry.setMDEntryID(MarketDataEntry.createEntryID(mEntries.size(), getInstrument().getFXCMSymID(),
                    aMarketDataEntry.getMDEntryType(), aMarketDataEntry.getMDEntrySize(),
                    aMarketDataEntry.getMDEntryOriginator()));
        }

        // A "PriceServer" session sub ID, in any letter case, is copied to the snapshot whatever
        // the entry type.
        if ("PriceServer".equalsIgnoreCase(aMarketDataEntry.getTradingSessionSubID())) {
            setTradingSessionSubID(aMarketDataEntry.getTradingSessionSubID());
        }
        // An entry whose ID is already present replaces the earlier one, and the map keeps the
        // original insertion position for that key.
        mEntries.put(aMarketDataEntry.getMDEntryID(), aMarketDataEntry);
        // Only bid and ask quote entries push their fields up to the snapshot, and each non-null
        // value overwrites the previous one, so the last quote entry added sets them.
        if ("1".equals(aMarketDataEntry.getMDEntryType()) ||
            ("0".equals(aMarketDataEntry.getMDEntryType()))) {
            if (aMarketDataEntry.getQuoteEntryID() != null) {
                setQuoteID(aMarketDataEntry.getQuoteEntryID());
            }
            if (aMarketDataEntry.getTradingSessionID() != null) {
                setTradingSessionID(aMarketDataEntry.getTradingSessionID());
            }
            if (aMarketDataEntry.getTradingSessionSubID() != null) {
                setTradingSessionSubID(aMarketDataEntry.getTradingSessionSubID());
            }
            if (aMarketDataEntry.getMDEntryOriginator() != null) {
                setOriginator(aMarketDataEntry.getMDEntryOriginator());
            }
            if (aMarketDataEntry.getMDEntryOriginator() != null) {
                setOriginator(aMarketDataEntry.getMDEntryOriginator());
            }
            // Tradeable can only be switched on here, under TICK with quote condition "A"; nothing
            // in this method switches it off.
            if (!isTradeable() && (FXCMTimingIntervalFactory.TICK == getFXCMTimingInterval()) &&
                "A".equals(aMarketDataEntry.getQuoteCondition())) {
                setTradeable(true);
            }
            // A quote entry's timestamp becomes the snapshot timestamp, which toMessage later uses
            // to fill entry date and time defaults.
            if (aMarketDataEntry.getMDEntryTimestamp() != null) {
                setTimestamp(aMarketDataEntry.getMDEntryTimestamp());
            }
        }
    }

    /**
     * getMarketDataEntry.
     */
    public MarketDataEntry getMarketDataEntry(String aMDEntryID) {
        // Returns null when no entry has this ID.
        return (MarketDataEntry) mEntries.get(aMDEntryID);
    }

    /**
     * Returns keys of default entries
     */
    protected Collection getDefaultKeys() {
        // Only types already looked up through getDefaultMarketDataEntry have a key here; the view
        // shows later cache changes until reset replaces the map.
        return mDefaultEntryPks.values();
    }
}
