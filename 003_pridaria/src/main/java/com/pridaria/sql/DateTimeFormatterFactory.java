package com.pridaria.sql;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The formats in which database2 turns dates into strings and back: a server one, in the
 * database's time zone, and a client one, in the client's zone when one is set.
 */
public class DateTimeFormatterFactory {

	/**
	 * Used when no client timestamp format is set. The database parses it and it holds no ':',
	 * e.g. 20240102T030405.678.
	 */
	public static final String DEFAULT_TIMESTAMP_FORMAT = "yyyyMMdd'T'HHmmss.SSS";

	private static TimeZone cClientTimeZone = null;
	private static Formatter cServerFormatter;
	private static Formatter cClientFormatter;
	private static Formatter cServerDasFormatter;

	static {
		init(null, null, null);
	}

	/**
	 * Null or empty values take the JVM's time zone for the server, no client zone (the client
	 * formatter then uses the server's) and DEFAULT_TIMESTAMP_FORMAT.
	 */
	public static synchronized void init(String aServerTimeZone, String aClientTimeZone, String aClientTimestampFormat) {
		TimeZone server = isEmpty(aServerTimeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(aServerTimeZone);
		cClientTimeZone = isEmpty(aClientTimeZone) ? null : TimeZone.getTimeZone(aClientTimeZone);
		String format = isEmpty(aClientTimestampFormat) ? DEFAULT_TIMESTAMP_FORMAT : aClientTimestampFormat;
		cServerFormatter = new Formatter(format, server);
		cClientFormatter = new Formatter(format, cClientTimeZone == null ? server : cClientTimeZone);
		cServerDasFormatter = new Formatter("MMddyyyyHHmmssSSS", server);
	}

	private static boolean isEmpty(String aValue) {
		return aValue == null || aValue.trim().length() == 0;
	}

	/**
	 * Null when no client time zone is set.
	 */
	public static TimeZone getClientTimeZone() {
		return cClientTimeZone;
	}

	public static Formatter getClientFormatter() {
		return cClientFormatter;
	}

	public static Formatter getServerFormatter() {
		return cServerFormatter;
	}

	/**
	 * The DAS form MMddyyyyHHmmssSSS in the server's time zone.
	 */
	public static Formatter getServerDasFormatter() {
		return cServerDasFormatter;
	}

	/**
	 * One pattern in one time zone.
	 */
	public static class Formatter {
		private final String msPattern;
		private final TimeZone mTimeZone;

		public Formatter(String aPattern, TimeZone aTimeZone) {
			msPattern = aPattern;
			mTimeZone = aTimeZone;
		}

		private SimpleDateFormat format() {
			SimpleDateFormat ret = new SimpleDateFormat(msPattern);
			ret.setTimeZone(mTimeZone);
			ret.setLenient(false);
			return ret;
		}

		public long parseInMillis(String aValue) throws ParseException {
			return format().parse(aValue).getTime();
		}

		public String formatInMillis(long aMillis) {
			return format().format(new java.util.Date(aMillis));
		}

		/**
		 * A new calendar in this formatter's time zone.
		 */
		public Calendar getCalendar() {
			return Calendar.getInstance(mTimeZone);
		}
	}
}
