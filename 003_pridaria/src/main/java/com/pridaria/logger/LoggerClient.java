package com.pridaria.logger;

import java.io.PrintWriter;

/**
 * This object is a client of the Logger
 */
public abstract interface LoggerClient {
	/**
	 * May return null, in which case Logger uses its shared writer.
	 */
	public abstract PrintWriter getPrintWriter();

	public abstract String getClientName();
}
