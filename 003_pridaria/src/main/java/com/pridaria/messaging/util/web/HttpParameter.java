package com.pridaria.messaging.util.web;

/**
 * A name and value pair sent with an HTTP request.
 */
public class HttpParameter {

    public String sName;

    public String sValue;

    public HttpParameter() {
    }

    public HttpParameter(String aName, String aValue) {
        sName = aName;
        sValue = aValue;
    }
}
