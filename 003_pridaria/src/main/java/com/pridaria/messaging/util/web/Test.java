/*
 * Command-line check of HttpContentGetter: fetches the URL in the first argument by GET with two
 * form parameters, basic auth and proxy auth. It logs the body, or the error code and response.
 */
package com.pridaria.messaging.util.web;

import com.pridaria.util.Util;

import java.util.Vector;

import org.apache.commons.logging.Log;

public class Test {

    private static final Log moLogger = Util.getLog(Test.class);

    public static void main(String[] args) {
        // A missing or empty first argument logs a message and exits with status 0.
        if (args.length == 0 || args[0].equals("")) {
            moLogger.info("Empty URL");
            System.exit(0);
        }
        HttpContentGetter oGetter = new HttpContentGetter();
        HttpParameter oParameter = new HttpParameter();
        Vector oParameters = new Vector();
        oParameter.sName = "user";
        oParameter.sValue = "sample";
        oParameters.add(oParameter);
        oParameter = new HttpParameter();
        oParameter.sName = "pass";
        oParameter.sValue = "123";
        oParameters.add(oParameter);
        oGetter.setBasicAuth("user", "user");
        oGetter.setBasicProxyAuth("sample", "sample");
        try {
            // With aPost false the parameters are appended to the query string; the proxy
            // credentials still add a Proxy-Authorization header although no proxy is set.
            String sResult = oGetter.getTextContent(args[0], false, oParameters);
            if (moLogger.isInfoEnabled()) {
                moLogger.info("Result:" + sResult + "EOF");
            }
        } catch (HttpException e) {
            if (moLogger.isErrorEnabled()) {
                moLogger.error("HttpException: " + e.getErrorCode() + " message: " + e.getResponse());
            }
        }
    }

}
