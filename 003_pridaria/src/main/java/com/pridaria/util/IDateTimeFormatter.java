package com.pridaria.util;

import java.text.ParseException;
import java.util.Date;

/**
 * <code>IDateTimeFormatter.java</code> describes a class that will provide parsing and formatting
 * capabilities to date parsing (String to <code>java.util.Date</code>) and formatting
 * (from <code>java.util.Date</code> to String), treating dates as UTC times.
 */

public interface IDateTimeFormatter 
{

	/** Method to get the currently selected format as a string. */
	public String getFormatAsString();

	/** Method to parse a date using the set format, as a UTC date. */
	public java.util.Date parseUTC(String aDate) throws java.text.ParseException;
	
	/** Method to format a date in UTC format using the set format. */
	public String formatUTC(java.util.Date aDate) throws java.text.ParseException;

	/**
	 * Method to parse a date using a UTC calendar and results in a time in millis
	 * @param aDate A String that represents a valid Date in the selected format.
	 * @return The time in milli-seconds.
	 * @throws ParseException Thrown when the date cannot be parsed
	 * from the provided String.
	 */
	public long parseUTCInMillis(String aDate) throws java.text.ParseException;
	/** Method to format a date in UTC format using the set format, from time in milli-seconds. */
	public String formatUTCInMillis(long aMillis) throws java.text.ParseException;
	
}
