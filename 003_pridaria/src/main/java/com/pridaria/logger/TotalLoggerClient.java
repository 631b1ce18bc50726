package com.pridaria.logger;

/**
 * This object is a multiple logger client
 */
public interface TotalLoggerClient extends LoggerClientWithLevel,
		LoggerClientWithFormat, LoggerClientWithTimeZone {
}
