package com.pridaria;

import com.pridaria.util.logging.Utils;

import org.apache.commons.logging.Log;

/**
 * Wrapper class to eliminate Java1.3 issues
 */
public class GenericException extends Exception {

	/** the class logging object */
	private Log moLog = Utils.getLog(GenericException.class);

	/**
	 * Constructor
	 * 
	 * @param aMessage the exception description message
	 */
	public GenericException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Constructor
	 * 
	 * @param aMessage the exception description message
	 * @param aDetails the exception details
	 */
	public GenericException(String aMessage, Throwable aDetails) {
		super(aMessage);
		// Chains aDetails as the cause only when the running specification version is 1.4 or
		// later; on older runtimes the cause is not attached.
		if (Double.parseDouble(System.getProperty("java.specification.version")) >= 1.4) {
			try {
				initCause(aDetails);
				fillInStackTrace();
			} catch (Exception e) {
				moLog.error("", e);
			}
		}
	}

}
