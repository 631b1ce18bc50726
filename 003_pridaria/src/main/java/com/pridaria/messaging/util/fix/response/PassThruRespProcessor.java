/*
 * Forwards every response to the user through the session strategy unchanged.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;

public class PassThruRespProcessor implements IProcessor {
private ISessionStrategy mStrategy;
	
	public PassThruRespProcessor(ISessionStrategy aStrategy) {
		super();
		mStrategy=aStrategy;
	}

	/**
	 * No null check is made here; aTransportable is passed on exactly as received.
	 */
	public void process(ITransportable aTransportable) throws GenericException {
		mStrategy.sendBackToUser(aTransportable);
	}
}
