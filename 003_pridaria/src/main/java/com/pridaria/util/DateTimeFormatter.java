package com.pridaria.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class converts dates to strings and strings to dates.  It is useful in that
 * it implements only the formatting capabilities that are needed; not the entire format
 * capabilities of the Java Date and SimpleDateFormat libraries.  Currently there are
 * FOUR supported formats:
 * 
 * DASDate - Full format, ie yyyyMMdd-HH:mm:ss   @see DateTimeFormatter#FIX_TIMESTAMP_FORMAT
 * Date    - Date-only format, ie yyyyMMdd  @see DateTimeFormatter#FIX_DATEONLY_FORMAT
 * Time    - Time-only format, ie HH:mm:ss  @see DateTimeFormatter#FIX_TIMEONLY_FORMAT
 * Other   - A catch all.  Uses the pattern to create and implement a SimpleDateFormatter
 * 
 * Use the public int fields in the constructor to indicate the format to use.
 */
public class DateTimeFormatter implements IDateTimeFormatter
{

	/** Constants used to specify the internal date format */
	/** Other format will call the inner SimpleDateFormat's .parse() and .format() methods. */
	public static final int FIX_OTHER_FORMAT = 0;
    /** Parse and format dates according to FIX_TIMEONLY_PATTERN. */
	public static final int FIX_TIMEONLY_FORMAT = 1;
    /** Parse and format dates according to FIX_DATEONLY_PATTERN. */
	public static final int FIX_DATEONLY_FORMAT = 2;
    /** Parse and format dates according to FIX_TIMESTAMP_PATTERN. */
	public static final int FIX_TIMESTAMP_FORMAT = 3;

    /** format as time only (HH:mm:ss) */
    private static final String FIX_TIMEONLY_PATTERN = "HH:mm:ss";
    /** format as date only (yyyyMMdd) */
    private static final String FIX_DATEONLY_PATTERN = "yyyyMMdd";
    /** format as date and time (yyyyMMdd-HH:mm:ss) */
    private static final String FIX_TIMESTAMP_PATTERN = "yyyyMMdd-HH:mm:ss";
    /** A little helper that contains a zero. */
    public static final String ZERO = "0";

	/** An empty (null) date for DB Converter to write to DB */
	private static final String EMPTY_DATE_CH = "00000000000000";
	
	/** An empty (null) tick date for DB Converter to write to DB */
	private static final String EMPTY_DATE_PH = "00000000000000000";
    
    /** Which pattern we are using to parse dates */
    private String mSelectedPattern;
    /** Which format we are using to parse dates */
    private int mSelectedFormat;
    
    /** A reference to the universal time zone */
    private static TimeZone cUTCTimeZone = TimeZone.getTimeZone("UTC");
    
    // Create master instances so that we only incur the overhead once.  The ThreadLocal instances
    // below use the clone() method on these to produce subsequent instances.
    private static Calendar _cUTCCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    /**
     * Captures the default time zone once, at class load. Clones keep that zone, so later changes
     * to the JVM default zone do not reach the non-UTC paths.
     */
    private static Calendar _cDefaultCalendar = Calendar.getInstance();

    
    
	/**
	 * Calendar is mutable, so each thread gets its own copy. Every call on that thread reuses the
	 * same instance, so nothing may hold it across another call here.
	 */
	private static final ThreadLocal<Calendar> cDefaultCalendar =
		new ThreadLocal<Calendar>()
        {
		    protected Calendar initialValue()
		    {
		        // IMPORTANT!!!!! - Use clone of the prototype instance here instead of just newing up
		        // another one with Calendar.getInstance.  getInstance takes a fairly long time, whereas
		        // using clone is much more performant.  This is very important for performance of the
		        // functions below.
		        return (Calendar)_cDefaultCalendar.clone();
		    }
		};
		
	// Default calendars that should be constructed with the timezone set to UTC
	private static final ThreadLocal<Calendar> cUTCCalendar =
		new ThreadLocal<Calendar>()
		{
			protected Calendar initialValue()
			{
				// IMPORTANT!!!!! - Use clone of the prototype instance here instead of just
				// newing up another one with Calendar.getInstance.  getInstance is expensive.
				return (Calendar)_cUTCCalendar.clone();
			}
		};
		
	
		
	/**
	 * A constructor that initializes the class.
	 * @param aFormat an integer constant (@see DateTimeFormatter#FIX_TIMEONLY_FORMAT,
	 * @see DateTimeFormatter#FIX_DATEONLY_FORMAT, @see DateTimeFormatter#FIX_TIMESTAMP_FORMAT)
	 * that indicates what format type to use when parsing and formatting dates.
	 * @throws Exception if the format is not one of the supported constants.
	 */
	public DateTimeFormatter(int aFormat) throws Exception
	{
		// FIX_OTHER_FORMAT is rejected here; only the String constructor can select it.
		switch (aFormat)
		{
			case FIX_TIMEONLY_FORMAT :
				this.mSelectedFormat = aFormat;
				this.mSelectedPattern = FIX_TIMEONLY_PATTERN;
				break;
			case FIX_DATEONLY_FORMAT:
			    this.mSelectedFormat = aFormat;
				this.mSelectedPattern = FIX_DATEONLY_PATTERN;
				break;
			case FIX_TIMESTAMP_FORMAT :
				this.mSelectedFormat = aFormat;
				this.mSelectedPattern = FIX_TIMESTAMP_PATTERN;
				break;
			default :
				throw new Exception (
					"Invalid format.  To specify custom format use init (String pattern)");
		}//End switch (aFormat)
		
	}

	/**
	 * Constructor that initializes the class using a specified SimpleDateFormat parse and
	 * format string pattern.
	 * @param aPattern  The parse/format pattern that dates will be parsed and formatted to
	 * and from Strings.
	 * @throws Exception Thrown if the provided pattern is invalid and causes an exception to be
	 * throw by the SimpleDateFormat constructor.
	 */
	public DateTimeFormatter(String aPattern) throws Exception
	{
		// A null pattern throws NullPointerException here, not the wrapped Exception below. An
		// exact match of a fixed pattern selects the hand-written parsers instead of
		// SimpleDateFormat.
		if (aPattern.equals(FIX_TIMEONLY_PATTERN))
		{
			this.mSelectedFormat = FIX_TIMEONLY_FORMAT;
			this.mSelectedPattern = FIX_TIMEONLY_PATTERN;
		}//End if the time only format was specified
		else if (aPattern.equals(FIX_DATEONLY_PATTERN))
		{
			this.mSelectedFormat = FIX_DATEONLY_FORMAT;
			this.mSelectedPattern = FIX_DATEONLY_PATTERN;
		}//End if the date only format was specified
		else if (aPattern.equals(FIX_TIMESTAMP_PATTERN))
		{
			this.mSelectedFormat = FIX_TIMESTAMP_FORMAT;
			this.mSelectedPattern = FIX_TIMESTAMP_PATTERN;
		}//End if the full time stamp was specified
		else //Assume some other format
		{
			// This SimpleDateFormat only checks the pattern. parseOther and formatOther build a
			// new one per call, so no formatter instance is shared between threads.
			try
			{
				// Validates the pattern; throws if it is invalid
				new SimpleDateFormat (aPattern);
				this.mSelectedFormat = FIX_OTHER_FORMAT;
				this.mSelectedPattern = aPattern;
			}
			catch (Exception e)
			{
				throw new Exception (
					"Invalid pattern specified: " + aPattern); 
			}//End try/catch to create SimpleDateFormatter
		}
		
	}

	/** Method to get the currently selected format as an integer. */
	public int getFormatAsInt()
	{
		return this.mSelectedFormat;
	}

	/** @see com.pridaria.util.IDateTimeFormatter#getFormatAsString() */
	public String getFormatAsString()
	{
		return this.mSelectedPattern;
	}

	/** Parses a date using the selected format and the local time zone. */
	public java.util.Date parse(String aDate) throws java.text.ParseException
	{
		Date ret = null;
		switch (getFormatAsInt())
		{
			case FIX_OTHER_FORMAT :
				ret = parseOther(aDate, false);
				break;
			case FIX_TIMEONLY_FORMAT :
				ret = parseTime(aDate, false);
				break;
			case FIX_DATEONLY_FORMAT :
				ret = parseDate(aDate, false);
				break;
			case FIX_TIMESTAMP_FORMAT :
				ret = parseDateTime(aDate, false);
				break;
				
			// Both constructors only store values 0 to 3, so this branch is never taken; it would
			// return null.
			default:
				break;
		}//End switch
		
		return ret;
	}

	/** @see com.pridaria.util.IDateTimeFormatter#parseUTC(String) */
	public Date parseUTC(String aDate) throws ParseException
	{
		Date ret = null;
		switch (getFormatAsInt())
		{
			case FIX_OTHER_FORMAT :
				ret = parseOther(aDate, true);
				break;
			case FIX_TIMEONLY_FORMAT :
				ret = parseTime(aDate, true);
				break;
			case FIX_DATEONLY_FORMAT :
				ret = parseDate(aDate, true);
				break;
			case FIX_TIMESTAMP_FORMAT :
				ret = parseDateTime(aDate, true);
				break;
				
			default:
				break;
		}//End switch
		
		return ret;
	}

	/** Formats a date using the selected format and the local time zone. */
	public String format(Date aDate) throws java.text.ParseException
	{
		// For the fixed formats a null date throws NullPointerException from Calendar.setTime. The
		// other-format path wraps any failure as a ParseException.
		String ret = null;
		
		switch (getFormatAsInt())
		{
			case FIX_OTHER_FORMAT :			
				ret = formatOther(aDate, false);
				break;
			case FIX_TIMEONLY_FORMAT :
				ret = formatTime(aDate, false);
				break;
			case FIX_DATEONLY_FORMAT :
				ret = formatDate(aDate, false);
				break;
			case FIX_TIMESTAMP_FORMAT :
				ret = formatDateTime(aDate, false);
				break;
			default:
				break;
		}//End switch
		
		return ret;
	}

	/**
	 * @see IDateTimeFormatter#formatUTC(java.util.Date)
	 */
	public String formatUTC(Date aDate) throws ParseException
	{
		String ret = null;
		
		switch (getFormatAsInt())
		{
			case FIX_OTHER_FORMAT :			
				ret = formatOther(aDate, true);
				break;
			case FIX_TIMEONLY_FORMAT :
				ret = formatTime(aDate, true);
				break;
			case FIX_DATEONLY_FORMAT :
				ret = formatDate(aDate, true);
				break;
			case FIX_TIMESTAMP_FORMAT :
				ret = formatDateTime(aDate, true);
				break;
			default:
				break;
		}//End switch
		
		return ret;
	}
	
	/**
	 * Helper method to get default calendar instance.  Basically just grab from a ThreadLocal.
	 * @return The default calendar instance for the current thread.
	 */
	private static Calendar getDefaultCalendar()
	{
		return cDefaultCalendar.get();
	}
	
	/**
	 * Get the calendar for the current thread with the timezone set to UTC
	 */
	private static Calendar getUTCCalendar()
	{
		return cUTCCalendar.get();
	}
	
	/**
	 * Convert a date in the form used by the DB system and create a new instance of it.
	 * 
	 * @param date The value to convert.
	 * @param isTick A flag that indicates if the date is Tick style data with milli-second parts.
	 * @return A new Date object.
	 */
	public static Date convertDBStringToDate(String date, boolean isTick)
	{
		// Call the internal version, specify getDefaultCalendar and do not make a clone
		return convertDBStringToDate(date, isTick, getDefaultCalendar(), false);
	}
	
	/**
	 * Same as convertDBStringToDate, but the fields are read as UTC.
	 */
	public static Date convertDBStringToDateUTC(String date, boolean isTick)
	{
		// Call the internal version, specify getUTCCalendar and do not make a clone
		return convertDBStringToDate(date, isTick, getUTCCalendar(), false);
	}
	
	public static String convertDBDateToString(Date date, boolean isTick)
	{
		// Call the internal version, specify getDefaultCalendar and do not make a clone
		return convertDBDateToString(date, isTick, getDefaultCalendar(), false);
	}
	
	public static String convertDBDateToStringUTC(Date date, boolean isTick)
	{
		// Call the internal version, specify getUTCCalendar and do not make a clone
		return convertDBDateToString(date, isTick, getUTCCalendar(), false);
	}
	
	private Date parseDate(String aDate, boolean aUtc) throws ParseException
	{
		int year = 0;
		int month = 0;
		int day = 0;
		String s;

		// Any failure, including null or input shorter than eight characters, is reported as a
		// ParseException at offset 0. "20020521" gives year 2002, month index 4, day 21.
		try
		{
			// 20020521
			year = Integer.parseInt(aDate.substring(0, 4));
						
			// strip off a leading space
			s = aDate.substring (4, 6);
			// A space-padded field such as " 5" becomes "5", which Integer.parseInt would
			// otherwise reject.
			if( s.charAt(0) == ' ') {
				s = String.valueOf(s.charAt(1));
			}
			month = Integer.parseInt(s) - 1;
			
			// strip off a leading space
			s = aDate.substring (6, 8);
			if( s.charAt(0) == ' ') {
				s = String.valueOf(s.charAt(1));
			}
			day = Integer.parseInt(s);

		}
		catch (Exception e)
		{
			throw new ParseException("Unable to parse Date: " + aDate, 0); 
		}//End try/catch to parse out the pieces
		
		Calendar cal;
		
		if( aUtc)
			cal = getUTCCalendar();
		else
			cal = getDefaultCalendar();
		
		// Clearing drops fields left over from earlier use on this thread. The result is midnight
		// of that day in the calendar's zone, with zero milliseconds.
		cal.clear();		
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
	
		Date dt = cal.getTime();
		cal = null;
		return dt;
	}
	
	private Date parseTime(String aDate, boolean aUtc) throws ParseException
	{
		int hour = 0;
		int minute = 0;
		int second = 0;
		String s;
		
		try
		{
			// 15:12:32
			// strip off a leading space
			s = aDate.substring (0, 2);
			
			if( s.charAt(0) == ' ') {
				s = String.valueOf(s.charAt(1));
			}
			hour = Integer.parseInt(s);
			
			// The separator characters at positions 2 and 5 are never checked; any character there
			// is accepted.
			s = aDate.substring (3, 5);
			
			if( s.charAt(0) == ' ') {
				s = String.valueOf(s.charAt(1));
			}
			minute = Integer.parseInt(s);
			
			s = aDate.substring(6, 8);
			
			if( s.charAt(0) == ' ') {
				s = String.valueOf(s.charAt(1));
			}
			second = Integer.parseInt(s);
		}
		catch (Exception e)
		{
			throw new ParseException("Unable to parse Time: " + aDate, 0); 
		}//End try/catch to parse out the pieces
		Calendar cal;
		
		if( aUtc)
			cal = getUTCCalendar();
		else
			cal = getDefaultCalendar();		
		
		// Time only: use today's date
		cal.setTime (new Date());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, 0);
		Date dt = cal.getTime();
		cal = null;
		return dt;
	}
	
	private Date parseDateTime(String aDate, boolean aUtc) throws ParseException
	{
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		// 20020521-15:12:32
		String s;
		
		try
		{
			year = Integer.parseInt(aDate.substring(0, 4));
			s = aDate.substring (4, 6);
			
			if( s.charAt(0) == ' ') {
				s = String.valueOf(s.charAt(1));
			}
			// Kept one-based here; the shift to zero-based happens in the set call below.
			month = Integer.parseInt(s);
			
			s = aDate.substring (6, 8);
			
			if( s.charAt(0) == ' ') {
				s = String.valueOf(s.charAt(1));
			}
			day = Integer.parseInt(s);
			
			// Position 8, between date and time, is never checked.
			s = aDate.substring (9, 11);
			
			if( s.charAt(0) == ' ') {
				s = String.valueOf(s.charAt(1));
			}
			hour = Integer.parseInt(s);
			
			s = aDate.substring (12, 14);
			
			if( s.charAt(0) == ' ') {
				s = String.valueOf(s.charAt(1));
			}
			minute = Integer.parseInt(s);
			
			s = aDate.substring (15, 17);
			
			if( s.charAt(0) == ' ') {
				s = String.valueOf(s.charAt(1));
			}
			second = Integer.parseInt(s);
		}
		catch (Exception e)
		{
			throw new ParseException("Unable to parse Date: " + aDate, 0);
		}//End try/catch to parse out the pieces

		Calendar cal = null;
		
		if( aUtc)
			cal = getUTCCalendar();
		else
			cal = getDefaultCalendar();
		
		// Needed because set(year, month, ...) leaves MILLISECOND alone, so milliseconds from this
		// thread's last use would leak in. "20020521-15:12:32" gives set(2002, 4, 21, 15, 12, 32).
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		Date dt = cal.getTime();		
		cal = null;
		return dt;
	}
    
    private Date parseOther(String aDate, boolean aUtc) throws ParseException
    {
		// The UTC zone is applied only when asked. Otherwise SimpleDateFormat uses the JVM default
		// zone at call time, not the zone the cached calendars captured at class load.
		SimpleDateFormat sdf = new SimpleDateFormat (mSelectedPattern);
				
		if( aUtc )
			sdf.setTimeZone(cUTCTimeZone);
		
		Date ret = null;
		try
		{
			// parse(String) may stop before the end of the input, so trailing text after a match
			// is not reported as an error.
			ret = sdf.parse(aDate);
		}
		catch (Exception e)
		{
			throw new ParseException("Unable to format date: " + aDate, 0);
		}
		sdf = null;
        return ret;
    }
    
    private String formatDate(Date aDate, boolean aUtc)
    {
        String year = null;
		String month = null;
		String day = null;

		Calendar cal;
	
		if( aUtc )
			cal = getUTCCalendar();
		else
			cal = getDefaultCalendar();
		
		cal.setTime(aDate);
		year = Integer.toString(cal.get(Calendar.YEAR));
		month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		cal = null;

		// Only single digits are padded and the year is never padded, so years below 1000 yield
		// fewer than eight characters. 2002-05-07 gives "20020507".
		if (month.length() == 1) {
			month = ZERO + month;
		}
		if (day.length() == 1) {
			day = ZERO + day;
		}

		String ret = year + month + day;
		year = null;
		month = null;
		day = null;
        
        return ret;
    }
    
    private String formatTime(Date aDate, boolean aUtc)
    {
        String hour = null;
		String minute = null;
		String second = null;
		Calendar cal = null;
		
		if( aUtc )
			cal = getUTCCalendar();
		else
			cal = getDefaultCalendar();
				
		cal.setTime(aDate);
		hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		minute = Integer.toString(cal.get(Calendar.MINUTE));
		second = Integer.toString(cal.get(Calendar.SECOND));
		cal = null;

		// the hour and minute values are not always two digits -- they
		// need to be for our purposes-- so add a zero to the beginning
		if (hour.length() == 1) {
			hour = ZERO + hour;
		}
		if (minute.length() == 1) {
			minute = ZERO + minute;
		}
		// same with second
		if (second.length() == 1) {
			second = ZERO + second;
		}

		String ret = hour + ":"
			+ minute + ":"
			+ second;
		hour = null;
		minute = null;
		second =null;
        return ret;
    }
    
    private String formatDateTime(Date aDate, boolean aUtc)
    {
        String year = null;
		String month = null;
		String day = null;
		String hour = null;
		String minute = null;
		String second = null;
		Calendar cal = null;
		
		if( aUtc)
			cal = getUTCCalendar();
		else
			cal = getDefaultCalendar();		
		
		cal.setTime(aDate);
		year = Integer.toString(cal.get(Calendar.YEAR));
		month = Integer.toString(cal.get(Calendar.MONTH) +1 );
		day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		minute = Integer.toString(cal.get(Calendar.MINUTE));
		second = Integer.toString(cal.get(Calendar.SECOND));
		cal = null;
		
		// the month and day values are not always two digits -- they
		// need to be for our purposes-- so add a zero to the beginning
		if (month.length() == 1) {
			month = ZERO + month;
		}
		if (day.length() == 1) {
			day = ZERO + day;
		}
		if (hour.length() == 1) {
			hour = ZERO + hour;
		}
		if (minute.length() == 1) {
			minute = ZERO + minute;
		}
		if (second.length() == 1) {
			second = ZERO + second;
		}

		String datePart = year + month + day;
		String timePart = hour + ":"
			+ minute + ":"
			+ second;

		// 2002-05-21 15:12:32 gives "20020521-15:12:32".
		String ret = datePart + "-" + timePart;
		year = null;
		month = null;
		day = null;
		hour = null;
		minute = null;
		second = null;
		
        return ret;
    }
    
    private String formatOther(Date aDate, boolean aUtc) throws ParseException
    {
		SimpleDateFormat sdf = new SimpleDateFormat (mSelectedPattern);
		
		if( aUtc )
			sdf.setTimeZone(cUTCTimeZone);
        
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
	 * Convert a date from the DB Converter internal form to a date that we can use. It is left
	 * to the consumer to use an instance of this class to format String dates.
	 * 
	 * @param aDate The date as a String to convert to Date.
	 * @param aIsTick An indication that this is tick data with milli-second precision.  Tick
	 * dates are formatted and parsed with milli-second precision.
	 * @param aCal The Calendar instance to use to convert the date; a clone of it is used.
	 * @return The date as a java.util.Date object.
	 */
	public static Date convertDBStringToDate(String aDate, boolean aIsTick, Calendar aCal)
	{
		// Clones so the caller's calendar keeps its time; the per-thread wrappers skip this.
		return convertDBStringToDate(aDate, aIsTick, aCal, true);
	}
	
	/**
	 * With aMakeClone false the given calendar is overwritten, which is why the two-argument
	 * wrappers pass only the per-thread calendar. Input is yyyyMMddHHmmss: "20020521151232" gives
	 * 2002-05-21 15:12:32.000. The three extra tick digits are never read, so milliseconds are
	 * always zero. A null string throws NullPointerException and a bad digit throws
	 * NumberFormatException, neither wrapped.
	 */
	public static Date convertDBStringToDate(String aDate, boolean aIsTick, Calendar aCal, boolean aMakeClone)
	{
		Date ret = null;
		// Are we looking at the empty date?  If so return null now
		if (aDate.equals(aIsTick ? EMPTY_DATE_PH : EMPTY_DATE_CH))
		{
			return ret;
		}
		int year = Integer.parseInt(aDate.substring(0, 4));
		int month = Integer.parseInt(aDate.substring(4, 6));
		int day = Integer.parseInt(aDate.substring(6, 8));
		int hour = Integer.parseInt(aDate.substring(8, 10));
		int minute = Integer.parseInt(aDate.substring(10, 12));
		int second = Integer.parseInt(aDate.substring(12, 14));
		
		// Set the Calendar so that it accurately reflects this date.
		Calendar cal = aCal;
		if (aMakeClone)
		{
			// Make a clone
			cal = (Calendar)cal.clone();
		}
		// Calendar months are zero-based, hence month - 1. The calendar is lenient by default, so
		// an out-of-range field rolls into the next unit instead of failing.
		cal.set (year, month - 1, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, 0);
		ret = cal.getTime();
		cal =null;
		return ret;
	}

	/**
	 * Convert a date from Java format to DB format.
	 * 
	 * @param aDate The date to convert.
	 * @param aIsTick Indicates whether we are dealing with Tick data with milli-second precision.
	 * @param aCal The Calendar to use to convert the data; a clone of it is used.
	 * @return The converted date.
	 */
	public static String convertDBDateToString(Date aDate, boolean aIsTick, Calendar aCal)
	{
		// Clones so the caller's calendar keeps its time, as in convertDBStringToDate.
		return convertDBDateToString(aDate, aIsTick, aCal, true);
	}
	
	public static String convertDBDateToString(Date aDate, boolean aIsTick, Calendar aCal, boolean aMakeClone)
	{
		String dateAsString = aIsTick ? EMPTY_DATE_PH : EMPTY_DATE_CH;
		// A null date maps to the all-zero sentinel, which convertDBStringToDate turns back into
		// null.
		if (aDate == null)
		{
			return dateAsString;
		}//End if we were given a null date
    	
		// Set the Calendar so that it accurately reflects this date.
		Calendar cal = aCal;
		if (aMakeClone)
		{
			// Make a clone
			cal = (Calendar)cal.clone();
		}
		cal.setTime (aDate);
		String year = Integer.toString (cal.get (Calendar.YEAR));
		String month = Integer.toString (cal.get (Calendar.MONTH)+1);
		String day = Integer.toString (cal.get (Calendar.DAY_OF_MONTH));
		String hour = Integer.toString (cal.get (Calendar.HOUR_OF_DAY));
		String minute = Integer.toString (cal.get (Calendar.MINUTE));
		String second = Integer.toString (cal.get (Calendar.SECOND));
		cal = null;
		
		// the month and day values are not always two digits -- they
		// need to be for our purposes-- so add a 0 to the beginning
		if (month.length() == 1) {
			month = ZERO + month;
		}
		if (day.length() == 1) {
			day = ZERO + day;
		}
		if (hour.length() == 1) {
			hour = ZERO + hour;
		}
		if (minute.length() == 1) {
			minute = ZERO + minute;
		}
		if (second.length() == 1) {
			second = ZERO + second;
		}
		
		// Construct the date
		dateAsString = year + month  + day + hour + minute + second;
		
		if (aIsTick)
		{
			// Milliseconds are not kept; the tick suffix is always "000", so 15:12:32.789 is
			// written as "20020521151232000".
			dateAsString += "000";
		}
		
		year = null;
		month = null;
		day = null;
		hour = null;
		minute = null;
		second = null;
		return dateAsString;
	}
	
    public static String formatDASDate(Date aDate)
    {
    	return formatDASDate(aDate, null, false);
    }

    public static String formatDASDate(Date aDate, Calendar aCalendar)
    {
        return formatDASDate(aDate, aCalendar, true);
    }

    /**
     * Writes MMddyyyyHHmmss, not the yyyyMMddHHmmss of the DB form: 2002-05-21 15:12:32 gives
     * "05212002151232". A null date yields fourteen zeros, whichever calendar is passed.
     */
    public static String formatDASDate(Date aDate, Calendar aCalendar, boolean aMakeClone)
    {
    	if (aDate == null)
    	{
    		return "00000000000000";
    	}
    	
        String year = null;
	    String month = null;
	    String day = null;
	    String hour = null;
	    String minute = null;
	    String second = null;
	    
	    Calendar cal = aCalendar;
	    
	    // With no calendar, the per-thread default calendar is used and aMakeClone has no effect.
	    // A given calendar is overwritten unless it is cloned.
	    if (cal != null) {
	        if (aMakeClone) {
	            cal = (Calendar)cal.clone();
	        }
	    } else {
	        cal = getDefaultCalendar();
	    }
	    
	    cal.setTime(aDate);
	    
	    year = Integer.toString(cal.get(Calendar.YEAR));
	    month = Integer.toString(cal.get(Calendar.MONTH)+1);
	    day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
	    hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
	    minute = Integer.toString(cal.get(Calendar.MINUTE));
	    second = Integer.toString(cal.get(Calendar.SECOND));
	    cal = null;
	
	    // the month and day values are not always two digits -- they
	    // need to be for our purposes-- so add a 0 to the beginning
	    if (month.length() == 1) {
	        month = ZERO + month;
	    }
	    
	    if (day.length() == 1) {
	        day = ZERO + day;
	    }
	    
	    if (hour.length() == 1) {
	        hour = ZERO + hour;
	    }
	    
	    if (minute.length() == 1) {
	        minute = ZERO + minute;
	    }
	    
	    if (second.length() == 1) {
	        second = ZERO + second;
	    }
	    
	    String dateAsString = month + day + year + hour + minute + second;
	    year = null;
	    month = null;
	    day = null;
	    hour = null;
	    minute = null;
	    second = null;
	    return dateAsString;
    }
    
    /**
	 * Convert a date from Java format with a local time zone setting.
	 * 
	 * @param aDate The date to convert.
	 * @param aTimeZone Time zone setting.
	 * @return The converted date.
	 */
	public static String formatDefault(Date aDate, String aTimeZone)
	{
		String year = null;
		String month = null;
		String day = null;
		String hour = null;
		String minute = null;
		String second = null;

		// Builds a fresh Calendar per call instead of using the cached ones. An unknown zone ID
		// makes TimeZone.getTimeZone fall back to GMT.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(aTimeZone) ); 
		cal.setTime(aDate);
		year = Integer.toString(cal.get(Calendar.YEAR));
		month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		minute = Integer.toString(cal.get(Calendar.MINUTE));
		second = Integer.toString(cal.get(Calendar.SECOND));
		cal = null;

		// the month and day values are not always two digits -- they
		// need to be for our purposes-- so add a 0 to the beginning
		if (month.length() == 1) {
			month = ZERO + month;
		}
		if (day.length() == 1) {
			day = ZERO + day;
		}
		if (hour.length() == 1) {
			hour = ZERO + hour;
		}
		if (minute.length() == 1) {
			minute = ZERO + minute;
		}
		if (second.length() == 1) {
			second = ZERO + second;
		}

		// 2002-05-21 15:12:32 gives "05/21/2002 15:12:32".
		String datePart = month + "/" + day + "/" + year;
		String timePart = hour + ":" + minute + ":" + second;

		String ret = datePart + " " + timePart;
		year = null;
		month = null;
		day = null;
		hour = null;
		minute = null;
		second = null;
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
		return formatUTC (new Date(aMillis));
	}
	
}//End public class DateTimeFormatter
