/*
 * Contract for a transport provider set up from Properties, which checks and extends connection
 * parameters and creates transport sessions from them.
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;

import java.util.Properties;

public interface ITransportProvider {
	boolean init(Properties aProperties);

	void cleanup();

	boolean isInitiated();

	ConParams addExtra(ConParams conParams);

	boolean isValid(ConParams aConParams);

	/**
	 * Signals failure to build a session by throwing GenericException.
	 */
	ITransportSession createSession(ConParams aConParams) throws GenericException;
}
