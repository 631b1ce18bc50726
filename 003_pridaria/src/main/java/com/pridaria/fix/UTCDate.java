/*
 * Specializes the timestamp for date-only text by returning the date formatter from getFormater,
 * which the inherited toString and setTime(String) use. now hands out one reused instance per
 * thread, reset to the current time on every call.
 */
package com.pridaria.fix;

import com.pridaria.util.IDateTimeFormatter;

import java.text.ParseException;
import java.util.Date;

public class UTCDate extends UTCTimestamp {
    private static final ThreadLocal<UTCDate>
            cNow = new ThreadLocal<UTCDate>() {
        protected UTCDate initialValue() {
            return new UTCDate();
        }

        public UTCDate get() {
            UTCDate now = super.get();
            now.setTime(0);
            return now;
        }
    };

    public static UTCDate now() {
        return cNow.get();
    }

    private static final long serialVersionUID = -5790657343646064071L;

    public UTCDate() {
        super();
    }

    /**
     * A parse failure or null input leaves dt at 0, which setTime turns into the current time.
     */
    public UTCDate(final String aDate) {
        long dt = 0L;

        if (aDate != null) {
            try {
                dt = getFormater().parseUTCInMillis(aDate);
            } catch (final ParseException e) {
            }
        }
        setTime(dt);
    }

    public UTCDate(final Date aDate) {
        super(aDate);
    }

    public UTCDate(final UTCTimestamp aTime) {
        super(aTime);
    }

    public UTCDate(final long aMlTimestamp) {
        super(aMlTimestamp);
    }

    protected IDateTimeFormatter getFormater() {
        return getDateOnlyFormater();
    }
}
