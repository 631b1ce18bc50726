package com.pridaria.messaging.util.web;

/**
 * A failed HTTP fetch: an error code (an HTTP status, or HttpContentGetter's own 1 to 5) and the
 * response text, if any.
 */
public class HttpException extends Exception {

    private final int mErrorCode;

    private final String msResponse;

    public HttpException(int aErrorCode) {
        this(aErrorCode, null);
    }

    public HttpException(int aErrorCode, String aResponse) {
        super("HTTP error " + aErrorCode + (aResponse != null ? ": " + aResponse : ""));
        mErrorCode = aErrorCode;
        msResponse = aResponse;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getResponse() {
        return msResponse;
    }
}
