/*
 * Specializes the timestamp for time-only text: getFormater returns the time-only formatter, whose
 * choice still follows the tick flag. now returns a per-thread instance refreshed to the current
 * time on each call, so a caller that keeps it sees it change on the next now() in that thread.
 */
package com.pridaria.fix;

import com.pridaria.util.IDateTimeFormatter;

import java.text.ParseException;
import java.util.Date;

public class UTCTimeOnly extends UTCTimestamp {
    private static final long serialVersionUID = -7674593658628720546L;

    private static final ThreadLocal<UTCTimeOnly>
            cNow = new ThreadLocal<UTCTimeOnly>() {

        protected UTCTimeOnly initialValue() {
            return new UTCTimeOnly();
        }

        public UTCTimeOnly get() {
            UTCTimeOnly now = super.get();
            now.setTime(0);
            return now;
        }
    };

    public static UTCTimeOnly now() {
        return cNow.get();
    }

    public UTCTimeOnly() {
        super();
    }

    public UTCTimeOnly(final long aMlTimestamp) {
        super(aMlTimestamp);
    }

    public UTCTimeOnly(final long aMlTimestamp, final boolean aIsTick) {
        super(aMlTimestamp);
        mIsTick = aIsTick;
    }

    /**
     * mIsTick keeps its default true here, so the tick time formatter parses aTime. Unparsable or
     * null text gives the current time.
     */
    public UTCTimeOnly(final String aTime) {
        long dt = 0L;

        if (aTime != null) {
            try {
                dt = getFormater().parseUTCInMillis(aTime);
            } catch (final ParseException e) {
            }
        }
        setTime(dt);
    }

    public UTCTimeOnly(final Date aTime) {
        super(aTime);
    }

    public UTCTimeOnly(final UTCTimestamp aTime) {
        super(aTime);
    }

    public UTCTimeOnly(final UTCTimestamp aTime, final boolean aIsTick) {
        super(aTime, aIsTick);
    }

    /**
     * super sets the tick flag first and then calls the overridden getFormater, so aTime is parsed
     * as time-only text.
     */
    public UTCTimeOnly(final String aTime, final boolean aIsTick) {
        super(aTime, aIsTick);
    }

    protected IDateTimeFormatter getFormater() {
        return getTimeOnlyFormater();
    }
}
