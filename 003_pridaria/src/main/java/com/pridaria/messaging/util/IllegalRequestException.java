package com.pridaria.messaging.util;

import com.pridaria.GenericException;

/**
 * This exception is being thrown to indicate message that cannot be processed.
 * 
 */
public class IllegalRequestException extends GenericException {
	/**
	 * Constructs an <code>IllegalRequestException</code> with the specified detail message.
	 * 
	 * @param reason
	 *            the detail message.
	 */
	public IllegalRequestException(String reason) {
		// Only the reason text is passed on; this class adds no state of its own.
		super(reason);
	}
}
