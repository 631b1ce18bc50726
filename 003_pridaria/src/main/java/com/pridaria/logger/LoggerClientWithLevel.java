package com.pridaria.logger;

/**
 * This object is a client of the Logger with log verbosity level
 */
public abstract interface LoggerClientWithLevel extends LoggerClient {
	/**
	 * Replaces the global level for this client, and 0 silences it.
	 */
	public abstract int getLogLevel();

	public abstract void setLogLevel(int paramInt);
}
