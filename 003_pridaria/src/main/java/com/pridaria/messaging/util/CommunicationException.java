package com.pridaria.messaging.util;

import com.pridaria.GenericException;

/**
 * Thrown when the transport can not reach the server or the exchange with it fails.
 */
public class CommunicationException extends GenericException {

    public CommunicationException(String aMessage) {
        super(aMessage);
    }
}
