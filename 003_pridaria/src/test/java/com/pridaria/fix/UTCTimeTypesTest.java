/*
 * Checks that the UTC timestamp, date and time-of-day types parse their text forms, report epoch
 * milliseconds and format back, both with and without the millisecond part.
 */
package com.pridaria.fix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UTCTimeTypesTest {

    @Test
    public void timestampsParseAndFormatTickAndNonTick() {
        UTCTimestamp tick = new UTCTimestamp("20070109-13:14:17.028");
        assertEquals(1168348457028L, tick.getTime());
        assertEquals("20070109-13:14:17.028", tick.toString());
        assertEquals("13:14:17.028", tick.toStringTimeOnly());
        assertEquals("20070109", tick.toStringDateOnly());

        // The false flag gives the non-tick form. The text drops the millisecond suffix, and
        // parsing a text without it yields 1168348457000, the ticked value less its 28 ms.
        UTCTimestamp plain = new UTCTimestamp(tick, false);
        assertEquals("20070109-13:14:17", plain.toString());
        assertEquals("13:14:17", plain.toStringTimeOnly());
        assertEquals(1168348457000L, new UTCTimestamp("20070109-13:14:17", false).getTime());
    }

    @Test
    public void datesAndTimesOfDayParseAndFormat() {
        assertEquals("20070109", new UTCDate("20070109").toString());
        assertEquals("13:14:17.028", new UTCTimeOnly("13:14:17.028").toString());
        assertEquals("13:14:17", new UTCTimeOnly("13:14:17.028", false).toString());
    }
}
