package com.pridaria.logger;

import java.util.TimeZone;

/**
 * This object is a logger client with time zone requirements
 */
public interface LoggerClientWithTimeZone extends LoggerClient {
	public abstract void setTimeZone(TimeZone timezone);

	/**
	 * Used for timestamps instead of GMT. It must not be null, or timestamp formatting fails.
	 */
	public abstract TimeZone getTimeZone();
}
