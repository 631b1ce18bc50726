package com.pridaria.fix;

import com.pridaria.GenericException;

/**
 * Thrown when a value that is asked for has not been defined, e.g. the symbol of an instrument.
 */
public class NotDefinedException extends GenericException {

	/**
	 * Constructs a <code>NotDefinedException</code> with the specified detail message.
	 *
	 * @param aMessage the detail message
	 */
	public NotDefinedException(String aMessage) {
		super(aMessage);
	}
}
