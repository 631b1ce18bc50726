package com.pridaria.messaging.util;

/**
 * This exception is being thrown to indicate session time out situation.
 * 
 */
public class SessionTimeOutException extends com.pridaria.messaging.util.CommunicationException {
	/**
	 * Constructs an <code>SessionTimeOutException</code> with the specified detail message.
	 * 
	 * @param reason
	 *            the detail message.
	 */
	public SessionTimeOutException(String reason) {
		// Handlers catching CommunicationException also receive session timeouts.
		super(reason);
	}
}
