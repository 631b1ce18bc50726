/*
 * Wraps a millisecond UTC instant with a tick flag that selects which shared formatter turns it
 * into text and back. Five static formatters are built once, and subclasses override getFormater
 * to change the format used by toString and string parsing. A 0 or null input to the setters and
 * to every constructor except the long one means the current time. setTimeOnly and setDateOnly
 * replace one half of the instant through mergeDateTime, and equality, hashing and ordering use
 * only the millisecond value.
 */
package com.pridaria.fix;

import com.pridaria.util.DateTimeFormatterMs;
import com.pridaria.util.IDateTimeFormatter;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UTCTimestamp
        implements Comparable, Serializable {
    private static final long serialVersionUID = 3520302584051153632L;

    private static final ThreadLocal<UTCTimestamp>
            cNow = new ThreadLocal<UTCTimestamp>() {
        protected UTCTimestamp initialValue() {
            return new UTCTimestamp();
        }

        // Each get reuses the thread's single instance and resets it to the current time, so a
        // result kept from an earlier now() changes on the next call in that thread.
        public UTCTimestamp get() {
            UTCTimestamp now = super.get();
            now.setTime(0);
            return now;
        }
    };

    public static UTCTimestamp now() {
        return cNow.get();
    }

    protected long mlTimestamp = 0L;
    protected boolean mIsTick = true;

    protected static IDateTimeFormatter cFormater = null;
    protected static IDateTimeFormatter cFormaterMs = null;
    protected static IDateTimeFormatter cDateFormater = null;
    protected static IDateTimeFormatter cTimeFormatter = null;
    protected static IDateTimeFormatter cTickTimeFormatter = null;

    static {
        // If one constructor throws, the exception is printed and that formatter and all those
        // after it stay null.
        try {
            cFormater = new DateTimeFormatterMs(5);
            cFormaterMs = new DateTimeFormatterMs(3);
            cDateFormater = new DateTimeFormatterMs(2);
            cTimeFormatter = new DateTimeFormatterMs(4);
            cTickTimeFormatter = new DateTimeFormatterMs(1);
        } catch (Exception w) {
            w.printStackTrace();
        }
    }

    protected IDateTimeFormatter getFormater() {
        return mIsTick ? cFormaterMs : cFormater;
    }

    protected IDateTimeFormatter getTimeOnlyFormater() {
        return mIsTick ? cTickTimeFormatter : cTimeFormatter;
    }

    protected IDateTimeFormatter getDateOnlyFormater() {
        return cDateFormater;
    }

    public UTCTimestamp() {
        setTime(0);
    }

    /**
     * Copies only the milliseconds; the tick flag of aTimestamp is not carried over and stays at
     * its default.
     */
    public UTCTimestamp(final UTCTimestamp aTimestamp) {
        if (aTimestamp == null)
            setTime(0);
        else
            mlTimestamp = aTimestamp.mlTimestamp;
    }

    public UTCTimestamp(final long aMlTimestamp) {
        mlTimestamp = aMlTimestamp;
    }

    /**
     * Takes the calendar day of aDate and the time of day of aTime, or of the current clock when
     * aTime is null. A null aDate gives the current time.
     */
    public UTCTimestamp(final UTCTimestamp aDate, final UTCTimestamp aTime) {
        if (aDate != null) {
            final long date = aDate.mlTimestamp;
            final long time = (aTime == null)
                    ? System.currentTimeMillis()
                    : aTime.mlTimestamp;
            mlTimestamp = mergeDateTime(date, time);
        } else
            setTime(0);
    }

    public UTCTimestamp(final String aTime) {
        long dt = 0L;

        if (aTime != null) {
            try {
                // Always parses with the millisecond formatter, whatever getFormater would return,
                // unlike the (String, boolean) constructor.
                dt = cFormaterMs.parseUTCInMillis(aTime);
            } catch (final ParseException e) {
            }
        }
        setTime(dt);
    }

    public UTCTimestamp(final Date aID) {
        setDate(aID);
    }

    public UTCTimestamp(final String aTime, final boolean aIsTick) {
        mIsTick = aIsTick;

        long dt = 0L;
        if (aTime != null) {
            try {
                dt = getFormater().parseUTCInMillis(aTime);
            } catch (final ParseException e) {
            }
        }
        setTime(dt);
    }

    public UTCTimestamp(final UTCTimestamp aTime, final boolean aIsTick) {
        this(aTime);
        mIsTick = aIsTick;
    }

    public boolean isTick() {
        return mIsTick;
    }

    public void setTick(final boolean aTick) {
        mIsTick = aTick;
    }

    /**
     * Returns null if the formatter reports a ParseException.
     */
    public String toString() {
        String ret = null;

        try {
            ret = getFormater().formatUTCInMillis(getTime());
        } catch (final ParseException e) {
        }

        return ret;
    }

    public String toStringTimeOnly() {
        String ret = null;

        try {
            ret = getTimeOnlyFormater().formatUTCInMillis(getTime());
        } catch (final ParseException e) {
        }

        return ret;
    }

    public String toStringDateOnly() {
        String ret = null;

        try {
            ret = getDateOnlyFormater().formatUTCInMillis(getTime());
        } catch (final ParseException e) {
        }

        return ret;
    }

    public String toStringMs() {
        String ret = null;

        try {
            ret = cFormaterMs.formatUTCInMillis(getTime());
        } catch (final ParseException e) {
        }

        return ret;
    }

	public Date toDate(){
		return new Date(mlTimestamp);
	}

	public long getTime(){
		return mlTimestamp;
	}

	/**
	 * 0 is reserved to mean now, so the epoch itself cannot be stored through this setter, only
	 * through the long constructor.
	 */
	public void setTime(final long aTime){
        if (aTime == 0)
            mlTimestamp = System.currentTimeMillis();
        else
            mlTimestamp = aTime;
	}

    /**
     * Unlike the string constructors, a parse failure here propagates to the caller.
     */
    public void setTime(final String aTime) throws ParseException {
        if (aTime == null)
            mlTimestamp = System.currentTimeMillis();
        else
            mlTimestamp = getFormater().parseUTCInMillis(aTime);
    }

    public void setTimeOnly(final UTCTimeOnly aTimeOnly) {
        if (aTimeOnly != null)
            setTimeOnly(aTimeOnly.getTime());
    }

    /**
     * Keeps the day of the current value and takes the time of day from aTimeOnly, or from the
     * clock when it is 0.
     */
    public void setTimeOnly(final long aTimeOnly) {
        if (aTimeOnly == 0)
            mlTimestamp = mergeDateTime(mlTimestamp, System.currentTimeMillis());
        else
            mlTimestamp = mergeDateTime(mlTimestamp, aTimeOnly);
    }

    /**
     * Joins the current date text and aTimeOnly with a hyphen and parses the result with
     * getFormater, so the joined string has to match that formatter's full pattern.
     */
    public void setTimeOnly(final String aTimeOnly) throws ParseException {
        if (aTimeOnly != null)
            mlTimestamp = getFormater().parseUTCInMillis(toStringDateOnly() + "-" + aTimeOnly);
    }

    public void setDateOnly(final UTCDate aDateOnly) {
        if (aDateOnly != null)
            setDateOnly(aDateOnly.getTime());
    }

    /**
     * Mirrors setTimeOnly: the day comes from aDateOnly, or from the clock when it is 0, and the
     * time of day comes from the current value.
     */
    public void setDateOnly(final long aDateOnly) {
        if (aDateOnly == 0)
            mlTimestamp = mergeDateTime(System.currentTimeMillis(), mlTimestamp);
        else
            mlTimestamp = mergeDateTime(aDateOnly, mlTimestamp);
    }

    public void setDateOnly(final String aDateOnly) throws ParseException {
        if (aDateOnly != null)
            mlTimestamp = getFormater().parseUTCInMillis(aDateOnly + "-" + toStringTimeOnly());
    }

    /**
     * Mutates this instance and returns it for chaining; a negative aMsec moves the time back.
     */
    public UTCTimestamp addDuration(final long aMsec) {
        mlTimestamp += aMsec;
        return this;
    }

    /**
     * Any two UTCTimestamp instances, including a UTCDate and a UTCTimeOnly, are equal when their
     * milliseconds match; the tick flag is ignored.
     */
    public boolean equals(Object aObj) {
        boolean ret = false;

        if (aObj != null)
            if (aObj instanceof UTCTimestamp)
                ret = getTime() == ((UTCTimestamp) aObj).getTime();

        return ret;
    }

    public int hashCode() {
        final long time = getTime();
        // Folds the high and low 32 bits as Long.hashCode does, which keeps it consistent with
        // equals.
        return (int) (time ^ (time >>> 32));
    }

    /**
     * Returns -1 for null or for a non-UTCTimestamp argument, so such values sort as greater than
     * this one.
     */
    public int compareTo(Object aObj) {
        int ret = -1;

        if (aObj != null)
            if (aObj instanceof UTCTimestamp)
                if (getTime() == ((UTCTimestamp) aObj).getTime())
                    ret = 0;
                else if (getTime() > ((UTCTimestamp) aObj).getTime())
                    ret = 1;

        return ret;
    }

    public void setDate(final Date aTime) {
        if (aTime == null)
            mlTimestamp = System.currentTimeMillis();
        else
            mlTimestamp = aTime.getTime();
    }

    /**
     * An offset of 5 builds "GMT+5:00", and -3 builds "GMT-3:00" because the minus comes from the
     * number. An offset of 0 builds "GMT0:00", which TimeZone.getTimeZone does not recognize and
     * replaces with GMT; only whole hours are possible.
     */
    public String toString(final int aTimeZone) {
        // GMT[+-]HH:MM  | GMT[+-]H:MM  | GMT[+-]HH:00  | GMT[+-]H:00
        String tz = "GMT";
        if (aTimeZone > 0) tz += "+";
        tz += aTimeZone + ":00";

        final SimpleDateFormat sdf = new SimpleDateFormat(getFormater().getFormatAsString());
        sdf.setTimeZone(TimeZone.getTimeZone(tz));

        return sdf.format(this.toDate());
    }

    public Date toDateRef() {
        return this.toDate();
    }

    public Date toDate(final int aTimeZone) {
        return this.toDate();
    }

    public static int getLocalTimeZone(){
        final Calendar cal = Calendar.getInstance();
        // Sums the zone and daylight offsets and divides by one hour with truncation, so a +5:30
        // zone (19800000 ms) yields 5.
        return (cal.get(Calendar.DST_OFFSET)+cal.get(Calendar.ZONE_OFFSET))/(60*60*1000);
    }

    public Date getLocalDate() {
        return this.toDate();
    }

    public void setLocalDate(final Date aLocalTime) {
        setDate(aLocalTime);
    }

    /**
     * Works in whole UTC days of 86400000 ms. With aDate 100000000 the day start is 86400000, and
     * with aTime 50000000 the time of day is 50000000, giving 136400000; because integer division
     * truncates toward zero, this holds for non-negative milliseconds.
     */
    private static long mergeDateTime(final long aDate, final long aTime) {
        final int mask = (24 * 60 * 60 * 1000);

        // remove time from aDate
        long dt = (aDate / mask);
        dt *= mask;

        // remove value except time from aTime
        final long ti = (aTime % mask);

        // merge
        return dt + ti;
    }
}
