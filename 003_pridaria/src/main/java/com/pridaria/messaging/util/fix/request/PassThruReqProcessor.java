/*
 * Forwards every incoming message to the server unchanged through the session, with no validation
 * or mapping to a command.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.ISessionStrategy;

public class PassThruReqProcessor extends ARequestProcessor {
    public PassThruReqProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aTransportable) throws GenericException {
        mSession.sendToServer(aTransportable);
    }
}
