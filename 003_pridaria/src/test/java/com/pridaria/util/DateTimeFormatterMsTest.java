/*
 * Checks that DAS date strings, laid out as month, day, year, hour, minute, second and optional
 * milliseconds, parse to the same instant as a UTC calendar built field by field, and checks what
 * short and null input give.
 */
package com.pridaria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateTimeFormatterMsTest {

    private static Calendar utc() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The month argument is one-based, and Calendar counts from 0, hence mo - 1; clear() first
     * sets every field not given here to zero instead of the current time.
     */
    private static long utcMillis(int y, int mo, int d, int h, int mi, int s, int ms) {
        Calendar c = utc();
        c.clear();
        c.set(y, mo - 1, d, h, mi, s);
        c.set(Calendar.MILLISECOND, ms);
        return c.getTimeInMillis();
    }

    @Test
    public void dasDatesParseWithAndWithoutMilliseconds() {
        // "01092007131417028" splits as 01 09 2007 13 14 17 028, that is January 9 2007,
        // 13:14:17.028 in UTC.
        long expected = utcMillis(2007, 1, 9, 13, 14, 17, 28);
        assertEquals(expected, DateTimeFormatterMs.parseDasDateInMillis("01092007131417028", utc(), false));
        assertEquals(expected, DateTimeFormatterMs.parseDasDate("01092007131417028", utc()).getTime());
        // 16 characters: no complete millisecond part, so 0 ms
        assertEquals(utcMillis(2007, 1, 9, 13, 14, 17, 0),
                DateTimeFormatterMs.parseDasDateInMillis("0109200713141702", utc(), false));
        // A four-character string, far short of a full date, gives 0 and not an exception.
        assertEquals(0, DateTimeFormatterMs.parseDasDateInMillis("0109", utc(), false));
        // The one-argument parseDasDate gives null for null input.
        assertNull(DateTimeFormatterMs.parseDasDate(null));
    }
}
