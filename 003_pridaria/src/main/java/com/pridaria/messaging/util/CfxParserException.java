package com.pridaria.messaging.util;

/**
 * Thrown when a host descriptor can not be parsed.
 */
public class CfxParserException extends RuntimeException {

    public CfxParserException(String aMessage) {
        super(aMessage);
    }
}
