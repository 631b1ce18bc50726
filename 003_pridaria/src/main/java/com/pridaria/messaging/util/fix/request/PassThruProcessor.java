package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.ISessionStrategy;

/**
 * Request processor sending directly request to server. 
 * 
 */
public class PassThruProcessor extends ARequestProcessor {
  /**
   * Creates new PassThru processor.
   * @param aSession parent session strategy for this processor.
   */
  public PassThruProcessor(ISessionStrategy aSession) {
    super(aSession);
  }
  
  /**
   * Processes request immedeately (directly) sends it to the server.
   * @param aTransportable request to be send to server.
   * @throws GenericException if any errors occurred on sending or processing request. 
   */
  public void process(ITransportable aTransportable)
      throws GenericException {
    // Nothing is queued or batched. The request is sent on the caller's thread, and a send failure
    // reaches the caller as GenericException.
    mSession.sendToServer(aTransportable);
  }
}
