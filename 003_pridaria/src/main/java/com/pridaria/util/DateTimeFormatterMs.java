package com.pridaria.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Each instance holds a fixed format code and pattern that never change after construction. Every
 * calendar operation works on a clone of a shared static calendar or on a fresh SimpleDateFormat.
 */
public class DateTimeFormatterMs implements IDateTimeFormatter
{
//  This class represents a facade for Date-Time formatting.
//  The instantiation patterns include:<p>
//  <STRONG>
//  TimeOnly: HH:mm:ss[.SSS] <br>DateOnly: yyyyMMdd <br>Timestamp:
//  yyyyMMdd-HH:mm:ss[.SSS]</STRONG><p>
//  Example of usage:<pre>// Instantiate the class with timestamp
//  format<br>DateTimeFormatterMs dateFormatter =
//  <br>&nbsp;&nbsp;&nbsp;&nbsp;new
//  DateTimeFormatterMs(DateTimeFormatterMs.FIX_TIMESTAMP_FORMAT);<p>// Use
//  the formatter object to parse the timestamp in the string format
//  <br>Date dt = dateFormatter.parse
//  <br>&nbsp;&nbsp;&nbsp;&nbsp;("20070109-13:14:17.028");<p>// Use the
//  same formatter object to format the date back into the string format
//  <br>String timestamp =
//  dateFormatter.format(dt);</pre>

	public static final int FIX_OTHER_FORMAT = 0;
	/**
	 * Codes returned by getFormatAsInt. Code 0 marks a custom SimpleDateFormat pattern, which only
	 * the String constructor can select.
	 */
	public static final int FIX_TIMEONLY_FORMAT = 1;
	public static final int FIX_DATEONLY_FORMAT = 2;
	public static final int FIX_TIMESTAMP_FORMAT = 3;
	/** The time-only and timestamp formats without milliseconds ("non-tick"). */
	public static final int FIX_TIMEONLY_NOTICK_FORMAT = 4;
	public static final int FIX_TIMESTAMP_NOTICK_FORMAT = 5;
	/**
	 * The first three patterns are matched by exact string in the String constructor; the two
	 * without milliseconds are not, so "HH:mm:ss" given there is a custom SimpleDateFormat pattern.
	 */
	private final String FIX_TIMEONLY_PATTERN = "HH:mm:ss.SSS";
	private final String FIX_DATEONLY_PATTERN = "yyyyMMdd";
	private final String FIX_TIMESTAMP_PATTERN = "yyyyMMdd-HH:mm:ss.SSS";
	private final String FIX_TIMEONLY_NOTICK_PATTERN = "HH:mm:ss";
	private final String FIX_TIMESTAMP_NOTICK_PATTERN = "yyyyMMdd-HH:mm:ss";
	public static final String ZERO = "0";
	/**
	 * All-zero placeholders: 14 characters for yyyyMMddHHmmss, 17 when milliseconds ("tick") are
	 * appended. The DB conversion methods map these to and from null.
	 */
	private static final String EMPTY_DATE_CH = "00000000000000";
	private static final String EMPTY_DATE_PH = "00000000000000000";

	private String mSelectedPattern;
	private int mSelectedFormat;

    private static TimeZone cUTCTimeZone = TimeZone.getTimeZone("UTC");

	/**
	 * Shared by all calls and threads. Every method clones it before setting fields, so it keeps
	 * its class-load state.
	 */
	private static Calendar cUTCCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

	/**
	 * Takes the JVM default time zone once, at class load.
	 */
	private static Calendar cDefaultCalendar = Calendar.getInstance();

	/**
	* Creates a new instance of DateTimeFormatter in predefined format.
	* 
	* @param aFormat
	*            format (see the format constants).
	*/
	public DateTimeFormatterMs(int aFormat) throws Exception
	{
		// Only these five codes are accepted. FIX_OTHER_FORMAT is reachable only through the
		// String constructor.
		switch (aFormat)
		{
			case FIX_TIMEONLY_FORMAT:
				this.mSelectedFormat = aFormat;
				this.mSelectedPattern = FIX_TIMEONLY_PATTERN;
				break;
			case FIX_DATEONLY_FORMAT:
				this.mSelectedFormat = aFormat;
				this.mSelectedPattern = FIX_DATEONLY_PATTERN;
				break;
			case FIX_TIMESTAMP_FORMAT:
				this.mSelectedFormat = aFormat;
				this.mSelectedPattern = FIX_TIMESTAMP_PATTERN;
				break;
			case FIX_TIMEONLY_NOTICK_FORMAT:
				this.mSelectedFormat = aFormat;
				this.mSelectedPattern = FIX_TIMEONLY_NOTICK_PATTERN;
				break;
			case FIX_TIMESTAMP_NOTICK_FORMAT:
				this.mSelectedFormat = aFormat;
				this.mSelectedPattern = FIX_TIMESTAMP_NOTICK_PATTERN;
				break;
			default:
				throw new Exception(
						"Invalid format.  To specify custom format use init (String pattern)");
		}
	}

	/**
	* Creates a new instance of DateTimeFormatterMs in custom format.
	* 
	* @param aPattern
	*            custom format.
	*/
	public DateTimeFormatterMs(String aPattern) throws Exception
	{
		// A null pattern throws NullPointerException here, not the wrapped Exception.
		if (aPattern.equals(FIX_TIMEONLY_PATTERN))
		{
			this.mSelectedFormat = FIX_TIMEONLY_FORMAT;
			this.mSelectedPattern = FIX_TIMEONLY_PATTERN;
		}
		else if (aPattern.equals(FIX_DATEONLY_PATTERN))
		{
			this.mSelectedFormat = FIX_DATEONLY_FORMAT;
			this.mSelectedPattern = FIX_DATEONLY_PATTERN;
		}
		else if (aPattern.equals(FIX_TIMESTAMP_PATTERN))
		{
			this.mSelectedFormat = FIX_TIMESTAMP_FORMAT;
			this.mSelectedPattern = FIX_TIMESTAMP_PATTERN;
		}
		else
		{
			try
			{
				// Built only to validate the pattern: SimpleDateFormat throws
				// IllegalArgumentException on a bad pattern, which becomes the checked Exception
				// below. parseOther and formatOther build their own instances.
				new SimpleDateFormat(aPattern);
				this.mSelectedFormat = FIX_OTHER_FORMAT;
				this.mSelectedPattern = aPattern;
			}
			catch (Exception e)
			{
				throw new Exception("Invalid pattern specified: " + aPattern);
			}
		}
	}

	/**
	* Retrieves the format as Integer.
	* 
	* @return int format as predefined format.
	*/
	public int getFormatAsInt()
	{
		return this.mSelectedFormat;
	}

	/**
	* Retrieves the format as String.
	* 
	* @return String format as Java Date Pattern.
	*/
	public String getFormatAsString()
	{
		return this.mSelectedPattern;
	}

	/**
	* Parses the string on one of the predefined formats (see constructor).
	* Uses the default timezone.
	* 
	* @param aDate
	*            the date.
	* @return java.util.Date or null.
	*/
	public Date parse(String aDate) throws ParseException
	{

		// Dispatch on the selected format
		Date ret = null;
		switch (this.getFormatAsInt())
		{
			case FIX_OTHER_FORMAT:
				ret = parseOther(aDate, false);
				break;
			case FIX_TIMEONLY_FORMAT:
			case FIX_TIMEONLY_NOTICK_FORMAT:
				ret = parseTime(aDate, false);
				break;
			case FIX_DATEONLY_FORMAT:
				ret = parseDate(aDate, false);
				break;
			case FIX_TIMESTAMP_FORMAT:
			case FIX_TIMESTAMP_NOTICK_FORMAT:
				ret = parseDateTime(aDate, false);
				break;
		}
		return ret;
	}

	/**
	 * Same dispatch as parse, but every branch works in the UTC calendar or time zone.
	 */
	public Date parseUTC(String aDate) throws ParseException
	{
		// Dispatch on the selected format
		Date ret = null;
		switch (this.getFormatAsInt())
		{
			case FIX_OTHER_FORMAT:
				ret = parseOther(aDate, true);
				break;
			case FIX_TIMEONLY_FORMAT:
			case FIX_TIMEONLY_NOTICK_FORMAT:
				ret = parseTime(aDate, true);
				break;
			case FIX_DATEONLY_FORMAT:
				ret = parseDate(aDate, true);
				break;
			case FIX_TIMESTAMP_FORMAT:
			case FIX_TIMESTAMP_NOTICK_FORMAT:
				ret = parseDateTime(aDate, true);
				break;
		}
		return ret;
	}

	/**
	* Formats the date to string by one of the predefined formats (see
	* constructor). Uses the default timezone.
	* 
	* @param aDate
	*            the date.
	* @return formatted String or null.
	*/
	public String format(Date aDate) throws ParseException
	{
		String ret = null;
		switch (getFormatAsInt())
		{
			case FIX_OTHER_FORMAT:
				ret = formatOther(aDate, false);
				break;
			case FIX_TIMEONLY_FORMAT:
				ret = formatTime(aDate, false);
				break;
			case FIX_DATEONLY_FORMAT:
				ret = formatDate(aDate, false);
				break;
			case FIX_TIMESTAMP_FORMAT:
				ret = formatDateTime(aDate, false);
				break;
			case FIX_TIMEONLY_NOTICK_FORMAT: // HH:mm:ss, milliseconds cut
				ret = formatTime(aDate, false).substring(0, 8);
				break;
			case FIX_TIMESTAMP_NOTICK_FORMAT: // yyyyMMdd-HH:mm:ss, milliseconds cut
				ret = formatDateTime(aDate, false).substring(0, 17);
				break;
		}
		return ret;
	}

	/**
	* Formats the date to string by one of the predefined formats (see
	* constructor). Assumes UTC timezone.
	* 
	* @param aDate
	*            the date.
	* @return formatted String or null.
	*/
	public String formatUTC(Date aDate) throws ParseException
	{
		String ret = null;
		switch (this.getFormatAsInt())
		{
			case FIX_OTHER_FORMAT:
				ret = formatOther(aDate, true);
				break;
			case FIX_TIMEONLY_FORMAT:
				ret = formatTime(aDate, true);
				break;
			case FIX_DATEONLY_FORMAT:
				ret = formatDate(aDate, true);
				break;
			case FIX_TIMESTAMP_FORMAT:
				ret = formatDateTime(aDate, true);
				break;
			case FIX_TIMEONLY_NOTICK_FORMAT: // HH:mm:ss, milliseconds cut
				ret = formatTime(aDate, true).substring(0, 8);
				break;
			case FIX_TIMESTAMP_NOTICK_FORMAT: // yyyyMMdd-HH:mm:ss, milliseconds cut
				ret = formatDateTime(aDate, true).substring(0, 17);
				break;
		}
		return ret;
	}

	/** @see com.pridaria.util.IDateTimeFormatter#parseUTCInMillis(String) */
	public long parseUTCInMillis(String aDate) throws ParseException
	{
		return parseUTC(aDate).getTime();
	}

	/** @see com.pridaria.util.IDateTimeFormatter#formatUTCInMillis(long) */
	public String formatUTCInMillis(long aMillis) throws ParseException
	{
		return formatUTC(new Date(aMillis));
	}

	/**
	* Converts the date as String ( 20050313110020 ) into a java.util.Date.
	* Uses the default timezone.
	* 
	* @param date
	*            the date.
	* @param isTick -
	*            if true accept a 17-character date
	* @return java.util.Date or null for the empty date.
	*/
	public static Date convertDBStringToDate(String date, boolean isTick)
	{
		return convertDBStringToDate(date, isTick, cDefaultCalendar);
	}

	/**
	* Converts the date as String ( 20050313110020 ) into a java.util.Date.
	* Assumes UTC timezone.
	* 
	* @param date
	*            the date.
	* @param isTick
	*            - if true accept a 17-character date
	* @return java.util.Date or null for the empty date.
	*/
	public static Date convertDBStringToDateUTC(String date, boolean isTick)
	{
		return convertDBStringToDate(date, isTick, cUTCCalendar);
	}

	/**
	* Converts java.util.Date into a 14-character String by the pattern
	* yyyyMMddHHmmss. Uses the default timezone.
	* 
	* @param date
	* @param isTick
	*            - if true return a 17-character string
	* @return String representation of the date
	*/
	public static String convertDBDateToString(Date date, boolean isTick)
	{
		return convertDBDateToString(date, isTick, cDefaultCalendar);
	}

	/**
	* Converts java.util.Date into a 14-character String by the pattern
	* yyyyMMddHHmmss. Assumes UTC timezone.
	* 
	* @param date
	* @param isTick
	*            - if true return a 17-character string
	* @return String representation of the UTC date
	*/
	public static String convertDBDateToStringUTC(Date date, boolean isTick)
	{
		return convertDBDateToString(date, isTick, cUTCCalendar);
	}

	/**
	* Parses date string of format yyyyMMdd.
	* 
	* @param aDate
	*            the date.
	* @param aUtc
	*            the UTC flag.
	* @return date parsed from the date string.
	* @exception java.text.ParseException
	*                if parsing exception occurs.
	*/
	private Date parseDate(String aDate, boolean aUtc) throws ParseException
	{
		int year = 0;
		int month = 0;
		int day = 0;
		try
		{
			// Fixed positions: year 0-4, month 4-6, day 6-8. Anything after position 8 is ignored.
			// Month and day may have a leading space instead of a zero, e.g. "2007 1 9" reads as 9
			// January 2007.
			year = Integer.parseInt(aDate.substring(0, 4));
			String s = aDate.substring(4, 6);
			if (s.charAt(0) == ' ')
			{
				s = String.valueOf(s.charAt(1));
			}
			// Calendar.MONTH is zero-based.
			month = Integer.parseInt(s) - 1;
			s = aDate.substring(6, 8);
			if (s.charAt(0) == ' ')
			{
				s = String.valueOf(s.charAt(1));
			}
			day = Integer.parseInt(s);
		}
		catch (Exception e)
		{
			// Null, too short or non-numeric input all surface as ParseException with offset 0.
			throw new ParseException("Unable to parse Date: " + aDate, 0);
		}
		Calendar cal = cDefaultCalendar;
		if (aUtc)
		{
			cal = cUTCCalendar;
		}
		// Cloning keeps the shared calendar untouched. clear() zeroes the time fields, so
		// "20070109" gives midnight of that day in the chosen zone.
		cal = (Calendar) cal.clone();
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);

		Date dt = cal.getTime();
		cal = null;
		return dt;
	}

	/**
	* Parses time string of format HH:mm:ss OR HH:mm:ss.SSS.
	* 
	* @param aDate
	*            the date.
	* @param aUtc
	*            the UTC flag.
	* @return date parsed from the time string.
	* @exception java.text.ParseException
	*                if parsing exception occurs.
	*/
	private Date parseTime(String aDate, boolean aUtc) throws ParseException
	{
		int hour = 0;
		int minute = 0;
		int second = 0;
		int msecond = 0;
		try
		{
			// Only the digit pairs at 0, 3 and 6 are read. The separators at positions 2 and 5 are
			// not checked.
			String s = aDate.substring(0, 2);
			if (s.charAt(0) == ' ')
			{
				s = String.valueOf(s.charAt(1));
			}
			hour = Integer.parseInt(s);
			s = aDate.substring(3, 5);
			if (s.charAt(0) == ' ')
			{
				s = String.valueOf(s.charAt(1));
			}
			minute = Integer.parseInt(s);
			s = aDate.substring(6, 8);
			if (s.charAt(0) == ' ')
			{
				s = String.valueOf(s.charAt(1));
			}
			second = Integer.parseInt(s);
			// Milliseconds are read from positions 9-12 only when the string is at least 12
			// characters long. "13:14:17" gives 0 ms.
			if (aDate.length() >= 12) // milliseconds present
			{
				s = aDate.substring(9, 12);
				msecond = Integer.parseInt(s);
			}
		}
		catch (Exception e)
		{
			throw new ParseException("Undable to parse Time: " + aDate, 0);
		}
		Calendar cal = cDefaultCalendar;
		if (aUtc)
		{
			cal = cUTCCalendar;
		}
		cal = (Calendar) cal.clone();
		// The date part is the current day in the chosen zone, so the same input gives different
		// Dates on different days.
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, msecond);
		Date dt = cal.getTime();
		cal = null;
		return dt;
	}

	/**
	* Parses the date string of format yyyyMMdd-HH:mm:ss OR
	* yyyyMMdd-HH:mm:ss.SSS.
	* 
	* @param aDate
	*            the date.
	* @param aUtc
	*            the UTC flag.
	* @return date parsed from the date string.
	* @exception java.text.ParseException
	*                if parsing exception occurs.
	*/
	private Date parseDateTime(String aDate, boolean aUtc)
			throws ParseException
	{
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int msecond = 0;
		try
		{
			// Layout yyyyMMdd-HH:mm:ss[.SSS]. The separators at positions 8, 11, 14 and 17 are
			// skipped, not checked.
			year = Integer.parseInt(aDate.substring(0, 4));
			String s = aDate.substring(4, 6);
			if (s.charAt(0) == ' ')
			{
				s = String.valueOf(s.charAt(1));
			}
			// Kept 1-based here. The minus one is applied in cal.set below.
			month = Integer.parseInt(s);
			s = aDate.substring(6, 8);
			if (s.charAt(0) == ' ')
			{
				s = String.valueOf(s.charAt(1));
			}
			day = Integer.parseInt(s);
			s = aDate.substring(9, 11);
			if (s.charAt(0) == ' ')
			{
				s = String.valueOf(s.charAt(1));
			}
			hour = Integer.parseInt(s);
			s = aDate.substring(12, 14);
			if (s.charAt(0) == ' ')
			{
				s = String.valueOf(s.charAt(1));
			}
			minute = Integer.parseInt(s);
			s = aDate.substring(15, 17);
			if (s.charAt(0) == ' ')
			{
				s = String.valueOf(s.charAt(1));
			}
			second = Integer.parseInt(s);
			if (aDate.length() >= 21)
			{
				s = aDate.substring(18, 21);
				msecond = Integer.parseInt(s);
			}
		}
		catch (Exception e)
		{
			throw new ParseException("Unable to parse Date: " + aDate, 0);
		}
		Calendar cal = cDefaultCalendar;
		if (aUtc)
		{
			cal = cUTCCalendar;
		}
		cal = (Calendar) cal.clone();
		cal.clear();
		// e.g. "20070109-13:14:17.028" sets 2007, month index 0, day 9, 13:14:17, then 28 ms.
		cal.set(year, month - 1, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, msecond);
		Date dt = cal.getTime();
		// release all objects
		cal = null;
		return dt;
	}

	/**
	* Parses the string on custom format.
	* 
	* @param aDate
	*            the date.
	* @param aUtc
	*            the UTC flag.
	* @return date parsed from the date string.
	* @exception java.text.ParseException
	*                if parsing exception occurs.
	*/
	private Date parseOther(String aDate, boolean aUtc) throws ParseException
	{
		// A new SimpleDateFormat on each call, because that class is not thread-safe and one
		// formatter instance may serve several callers.
		SimpleDateFormat sdf = new SimpleDateFormat(mSelectedPattern);
		if (aUtc)
		{
			sdf.setTimeZone(cUTCTimeZone);
		}
		Date ret = null;
		try
		{
			// parse(String) starts at the beginning and may stop before the end, so trailing text
			// after a match is accepted.
			ret = sdf.parse(aDate);
		}
		catch (Exception e)
		{
			throw new ParseException("Unable to format date: " + aDate, 0);
		}
		sdf = null;
		return ret;
	}

	/**
	* Formats java.util.Date to date String of format yyyyMMdd.
	* 
	* @param aDate
	*            the date.
	* @param aUtc
	*            the UTC flag.
	* @return formatted date string.
	*/
	private String formatDate(Date aDate, boolean aUtc)
	{
		String year = null;
		String month = null;
		String day = null;
		Calendar cal = cDefaultCalendar;
		if (aUtc)
		{
			cal = cUTCCalendar;
		}
		cal = (Calendar) cal.clone();
		cal.setTime(aDate);
		// Only month and day get a leading zero, not the year. e.g. 9 January 2007 gives
		// "20070109".
		year = Integer.toString(cal.get(Calendar.YEAR));
		month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		cal = null;
		if (month.length() == 1)
		{
			month = ZERO + month;
		}
		if (day.length() == 1)
		{
			day = ZERO + day;
		}
		String ret = year + month + day;
		year = null;
		month = null;
		day = null;
		return ret;
	}

	/**
	* Formats java.util.Date to time String of format HH:mm:ss OR
	* HH:mm:ss.SSS.
	* 
	* @param aDate
	*            the date.
	* @param aUtc
	*            the UTC flag.
	* @return formatted time string.
	*/
	private String formatTime(Date aDate, boolean aUtc)
	{
		String hour = null;
		String minute = null;
		String second = null;
		String msecond = null;
		int imsecond = 0;
		Calendar cal = cDefaultCalendar;
		if (aUtc)
		{
			cal = cUTCCalendar;
		}
		cal = (Calendar) cal.clone();
		cal.setTime(aDate);
		hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		minute = Integer.toString(cal.get(Calendar.MINUTE));
		second = Integer.toString(cal.get(Calendar.SECOND));
		imsecond = cal.get(Calendar.MILLISECOND);
		cal = null;

		if (hour.length() == 1)
		{
			hour = ZERO + hour;
		}
		if (minute.length() == 1)
		{
			minute = ZERO + minute;
		}
		if (second.length() == 1)
		{
			second = ZERO + second;
		}
		// Milliseconds are appended only when nonzero. So 13:14:17.000 formats as "13:14:17" and 5
		// ms as "13:14:17.005". parseTime accepts both forms.
		if (imsecond > 0)
		{
			if (imsecond < 10)
			{
				msecond = ZERO + ZERO + imsecond;
			}
			else if (imsecond < 100)
			{
				msecond = ZERO + imsecond;
			}
			else
			{
				msecond = String.valueOf(imsecond);
			}
		}
		String ret = hour + ":" + minute + ":" + second;
		if (msecond != null)
		{
			ret += "." + msecond;
		}
		hour = null;
		minute = null;
		second = null;
		return ret;
	}

	/**
	* Formats java.util.Date to date-time String of format yyyyMMdd-HH:mm:ss
	* OR yyyyMMdd-HH:mm:ss.SSS.
	* 
	* @param aDate
	*            the date.
	* @param aUtc
	*            the UTC flag.
	* @return formatted date-time string.
	*/
	private String formatDateTime(Date aDate, boolean aUtc)
	{
		String year = null;
		String month = null;
		String day = null;
		String hour = null;
		String minute = null;
		String second = null;
		String msecond = null;
		int imsecond = 0;
		Calendar cal = cDefaultCalendar;
		if (aUtc)
		{
			cal = cUTCCalendar;
		}
		cal = (Calendar) cal.clone();
		cal.setTime(aDate);

		year = Integer.toString(cal.get(Calendar.YEAR));
		month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		minute = Integer.toString(cal.get(Calendar.MINUTE));
		second = Integer.toString(cal.get(Calendar.SECOND));
		imsecond = cal.get(Calendar.MILLISECOND);
		cal = null;

		if (month.length() == 1)
		{
			month = ZERO + month;
		}
		if (day.length() == 1)
		{
			day = ZERO + day;
		}
		if (hour.length() == 1)
		{
			hour = ZERO + hour;
		}
		if (minute.length() == 1)
		{
			minute = ZERO + minute;
		}
		if (second.length() == 1)
		{
			second = ZERO + second;
		}
		String datePart = year + month + day;
		String timePart = hour + ":" + minute + ":" + second;
		// Same rule as formatTime: zero milliseconds drop the ".SSS" suffix. For a four-digit year
		// the output is 17 or 21 characters.
		if (imsecond > 0)
		{
			if (imsecond < 10)
			{
				msecond = ZERO + ZERO + imsecond;
			}
			else if (imsecond < 100)
			{
				msecond = ZERO + imsecond;
			}
			else
			{
				msecond = String.valueOf(imsecond);
			}
		}
		String ret = datePart + "-" + timePart;
		if (msecond != null)
		{
			ret += "." + msecond;
		}
		year = null;
		month = null;
		day = null;
		hour = null;
		minute = null;
		second = null;
		msecond = null;
		return ret;
	}

	/**
	* Formats the Java util Date using any other format.
	* 
	* @param aDate
	*            the date.
	* @param aUtc
	*            the UTC flag.
	* @return date formatted using the custom pattern.
	* @exception ParseException
	*                if unable to format the date.
	*/
	private String formatOther(Date aDate, boolean aUtc) throws ParseException
	{
		// A fresh instance per call, for the same thread-safety reason as parseOther. Any
		// formatting failure is reported as ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat(mSelectedPattern);
		if (aUtc)
		{
			sdf.setTimeZone(cUTCTimeZone);
		}
		String ret = null;
		try
		{
			ret = sdf.format(aDate);
		}
		catch (Exception e)
		{
			throw new ParseException("Unable to format date: " + aDate, 0);
		}
		sdf = null;
		return ret;
	}

	/**
	* Converts the date as String into a java.util.Date using the
	* <code>aCal</code> Calendar.
	* 
	* @param aDate
	*            the date.
	* @param aIsTick -
	*            if true accept a 17-character date
	* @return java.util.Date or null for the empty date.
	*/
	public static Date convertDBStringToDate(String aDate, boolean aIsTick,
			Calendar aCal)
	{
		Date ret = null;

		// A null aDate throws NullPointerException here. The zero placeholder of the chosen length
		// maps to null.
		if (aDate.equals(aIsTick ? EMPTY_DATE_PH : EMPTY_DATE_CH))
		{
			return ret;
		}

		// These fields are parsed without a catch. Bad input throws NumberFormatException or
		// StringIndexOutOfBoundsException to the caller.
		int year = Integer.parseInt(aDate.substring(0, 4));
		int month = Integer.parseInt(aDate.substring(4, 6));
		int day = Integer.parseInt(aDate.substring(6, 8));
		int hour = Integer.parseInt(aDate.substring(8, 10));
		int minute = Integer.parseInt(aDate.substring(10, 12));
		int second = Integer.parseInt(aDate.substring(12, 14));
		int msecond = 0;
		if (aIsTick)
		{
			try
			{
				// Only the millisecond part falls back. A missing or non-numeric tail gives 0 ms
				// instead of failing.
				msecond = Integer.parseInt(aDate.substring(14, 17));
			}
			catch (Exception pe)
			{
				// failsafe - just return ms=0
			}
		}

		Calendar cal = (Calendar) aCal.clone();
		// e.g. "20050313110020123" with aIsTick true gives 13 March 2005 11:00:20.123 in aCal's
		// zone.
		cal.set(year, (month - 1), day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, msecond);

		ret = cal.getTime();
		return ret;
	}

	/**
	* Converts java.util.Date into a 14-character String by the pattern
	* yyyyMMddHHmmss. Uses the <code>aCal</code> Calendar.
	* 
	* @param aDate_
	* @param aIsTick_ -
	*            if true return a 17-character string
	* @return String representation of the date
	*/
	public static String convertDBDateToString(Date aDate_, boolean aIsTick_, Calendar aCal_)
	{
		// A null date becomes the zero placeholder, the inverse of convertDBStringToDate.
		String dateAsString = aIsTick_ ? EMPTY_DATE_PH : EMPTY_DATE_CH;
		if (aDate_ == null)
		{
			return dateAsString;
		}

		Calendar cal = (Calendar) aCal_.clone();

		cal.setTime(aDate_);
		String year = Integer.toString(cal.get(Calendar.YEAR));
		String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		String minute = Integer.toString(cal.get(Calendar.MINUTE));
		String second = Integer.toString(cal.get(Calendar.SECOND));
		int imsecond = cal.get(Calendar.MILLISECOND);
		cal = null;

		if (month.length() == 1)
		{
			month = ZERO + month;
		}
		if (day.length() == 1)
		{
			day = ZERO + day;
		}
		if (hour.length() == 1)
		{
			hour = ZERO + hour;
		}
		if (minute.length() == 1)
		{
			minute = ZERO + minute;
		}
		if (second.length() == 1)
		{
			second = ZERO + second;
		}

		dateAsString = year + month + day + hour + minute + second;

		if (aIsTick_)
		{
			// In tick form milliseconds always have three digits, "000" included. With a
			// four-digit year the result is 17 characters.
			String ms = ZERO + ZERO + ZERO;
			if (imsecond < 10)
			{
				ms = ZERO + ZERO + imsecond;
			}
			else if (imsecond < 100)
			{
				ms = ZERO + imsecond;
			}
			else
			{
				ms = String.valueOf(imsecond);
			}
			dateAsString += ms;
		}

		year = null;
		month = null;
		day = null;
		hour = null;
		minute = null;
		second = null;
		return dateAsString;
	}

	/**
	* Formats a Date into DAS format: MMDDYYYYHHMMSSmmm = 17 numeric chars in
	* the order month-day-year-hour-minute-second-millisecond
	*/
	public static String formatDASDate(Date aDate_)
	{
		return formatDASDate(aDate_, null);
	}

	/**
	* Formats a Date into DAS format: MMDDYYYYHHMMSSmmm = 17 numeric chars in
	* the order month-day-year-hour-minute-second-millisecond
	*/
	public static String formatDASDate(Date aDate_, Calendar aCalendar_)
	{
		// A null date yields the 14-character zero placeholder.
		if (aDate_ == null)
		{
			return EMPTY_DATE_CH;
		}

		// A null aCalendar_ falls back to the default-zone calendar. Either one is cloned before
		// use, so the caller's calendar is not modified.
		Calendar cal = cDefaultCalendar;
		if (aCalendar_ != null)
		{
			cal = aCalendar_;
		}
		cal = (Calendar) cal.clone();

		cal.setTime(aDate_);
		String year = Integer.toString(cal.get(Calendar.YEAR));

		String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		String minute = Integer.toString(cal.get(Calendar.MINUTE));
		String second = Integer.toString(cal.get(Calendar.SECOND));
		String millisecond = Integer.toString(cal.get(Calendar.MILLISECOND));
		cal = null;

		if (month.length() == 1)
		{
			month = ZERO + month;
		}
		if (day.length() == 1)
		{
			day = ZERO + day;
		}
		if (hour.length() == 1)
		{
			hour = ZERO + hour;
		}
		if (minute.length() == 1)
		{
			minute = ZERO + minute;
		}
		if (second.length() == 1)
		{
			second = ZERO + second;
		}
		if (millisecond.length() == 1)
		{
			millisecond = ZERO + ZERO + millisecond;
		}
		else if (millisecond.length() == 2)
		{
			millisecond = ZERO + millisecond;
		}

		// Month comes first: 9 January 2007 13:14:17.028 gives "01092007131417028".
		String dateAsString = month + day + year + hour + minute + second
				+ millisecond;

		year = null;
		month = null;
		day = null;
		hour = null;
		minute = null;
		second = null;
		return dateAsString;
	}

	/**
	* Parses a Date from DAS format: MMDDYYYYHHMMSSmmm = 17 numeric chars in
	* the order month-day-year-hour-minute-second-millisecond
	*/
	public static Date parseDasDate(String aDate_)
	{
		return parseDasDate(aDate_, null);
	}

	/**
	* Parses a Date from DAS format: MMDDYYYYHHMMSSmmm = 17 numeric chars in
	* the order month-day-year-hour-minute-second-millisecond
	*/
	public static Date parseDasDate(String aDate_, Calendar aCalendar_)
	{
		Date ret = null;
		long ms = parseDasDateInMillis(aDate_, aCalendar_, true);
		if (ms != 0)
		{
			ret = new Date(ms);
		}
		return ret;
	}

	/**
	* Parses a DAS date (MMDDYYYYHHMMSSmmm) into epoch milliseconds, 0 for a
	* missing or short date. A given calendar is used as it is unless
	* aMakeClone_ is true; the shared default calendar is always cloned.
	*/
	public static long parseDasDateInMillis(String aDate_, Calendar aCalendar_, boolean aMakeClone_)
	{
		long ret = 0;

		// Null input, or fewer than 14 characters after trimming, gives 0.
		if (aDate_ != null && aDate_.trim().length() > 13)
		{
			String month = aDate_.substring(0, 2);
			String day = aDate_.substring(2, 4);
			String year = aDate_.substring(4, 8);
			String hour = aDate_.substring(8, 10);
			String minute = aDate_.substring(10, 12);
			String second = aDate_.substring(12, 14);
			String millisecond = ZERO;
			// Shorter strings leave milliseconds at 0.
			if (aDate_.length() >= 17) // milliseconds present
			{
				millisecond = aDate_.substring(14, 17);
			}

			Calendar cal = aCalendar_;
			if (cal == null)
			{
				cal = (Calendar) cDefaultCalendar.clone();
			}
			else if (aMakeClone_)
			{
				cal = (Calendar) cal.clone();
			}
			// clear() keeps no time field from the template calendar. Number parsing is not
			// caught, so non-digits throw NumberFormatException.
			cal.clear();
			cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(day));
			cal.set(Calendar.YEAR, Integer.parseInt(year));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			cal.set(Calendar.MINUTE, Integer.parseInt(minute));
			cal.set(Calendar.SECOND, Integer.parseInt(second));
			cal.set(Calendar.MILLISECOND, Integer.parseInt(millisecond));

			ret = cal.getTimeInMillis();
		}
		return ret;
	}

	/**
	* Format in MM/dd/yyyy HH:mm:ss.SSS format
	*/
	public static String formatDefault(Date aDate_, String aTimeZone_)
	{
		String year = null;
		String month = null;
		String day = null;
		String hour = null;
		String minute = null;
		String second = null;
		String millisecond = null;

		// A fresh calendar per call in the named zone. TimeZone.getTimeZone falls back to GMT for
		// an unknown ID.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(aTimeZone_));

		cal.setTime(aDate_);
		year = Integer.toString(cal.get(Calendar.YEAR));
		month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		minute = Integer.toString(cal.get(Calendar.MINUTE));
		second = Integer.toString(cal.get(Calendar.SECOND));
		millisecond = Integer.toString(cal.get(Calendar.MILLISECOND));
		cal = null;

		if (month.length() == 1)
		{
			month = ZERO + month;
		}
		if (day.length() == 1)
		{
			day = ZERO + day;
		}
		if (hour.length() == 1)
		{
			hour = ZERO + hour;
		}
		if (minute.length() == 1)
		{
			minute = ZERO + minute;
		}
		if (second.length() == 1)
		{
			second = ZERO + second;
		}
		// Milliseconds always have three digits here. e.g. 7 ms becomes "007", giving "01/09/2007
		// 13:14:17.007".
		if (millisecond.length() == 1)
		{
			millisecond = ZERO + ZERO + millisecond;
		}
		else if (millisecond.length() == 2)
		{
			millisecond = ZERO + millisecond;
		}
		String datePart = month + "/" + day + "/" + year;
		String timePart = hour + ":" + minute + ":" + second + "."
				+ millisecond;
		String ret = datePart + " " + timePart;
		year = null;
		month = null;
		day = null;
		hour = null;
		minute = null;
		second = null;
		return ret;
	}

}
