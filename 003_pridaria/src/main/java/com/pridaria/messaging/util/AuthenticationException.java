package com.pridaria.messaging.util;

import com.pridaria.GenericException;

/**
 * Thrown when the server refuses a logon; the message is the server's text.
 */
public class AuthenticationException extends GenericException {

    public AuthenticationException(String aMessage) {
        super(aMessage);
    }
}
