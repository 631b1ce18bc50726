package com.pridaria.messaging.util.fix;

import com.pridaria.GenericException;
import com.pridaria.messaging.ITransportable;

/**
 * Handles one FIX object for the request/response controller: a request processor turns a user's
 * object into server commands, a response processor turns a server message into objects for the
 * user.
 */
public interface IProcessor {

    /**
     * @param aTransportable the object to handle, of the type the processor is registered for
     */
    void process(ITransportable aTransportable) throws GenericException;
}
