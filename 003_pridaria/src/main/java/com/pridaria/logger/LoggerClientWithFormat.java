package com.pridaria.logger;

/**
 * This object is a logger client with date-time format requirements
 */
public interface LoggerClientWithFormat extends LoggerClient {
	public abstract void setFormat(String format);

	/**
	 * A SimpleDateFormat pattern. Null means Logger uses its default date formatting.
	 */
	public abstract String getFormat();
}
