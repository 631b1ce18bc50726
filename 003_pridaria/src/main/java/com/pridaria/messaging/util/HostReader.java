/*
 * Fetches a host descriptor from an HTTP(S) or file URL, parses it into a HostList and wraps it in
 * a HostDesc class chosen by the descriptor's version attribute. read and readSso follow the same
 * path: build request parameters, try a POST, fall back to a GET when the reply is missing or
 * contains an error word, then pass the text to readFromXML. setProxyParameters and setVersion
 * change the shared getter and the MV parameter, so they affect only requests made after them.
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.messaging.util.web.HttpContentGetter;
import com.pridaria.messaging.util.web.HttpParameter;
import com.pridaria.util.logging.Utils;

import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * This class is used for reading host descriptor from the specified repository.
 */
public class HostReader
{
    private final Log mLogger = Utils.getLog(HostReader.class);
    // http content getter
    private HttpContentGetter mGetter;
    // messaging version identificator
    protected String mVersion = "3.0";

    public HostReader()
    {
        mGetter = new HttpContentGetter();
    }

    public void setProxyParameters(String aProxyServerAddress,
                                   int    aProxyServerPort,
                                   String aProxyUserID,
                                   String aProxyPassword,
                                   boolean aProxyOverHTTP11)
    {
        mGetter.setProxyServer(aProxyServerAddress, aProxyServerPort);
        mGetter.setBasicProxyAuth(aProxyUserID, aProxyPassword);
    }

    /**
     * Null is ignored, so the last non-null value, initially "3.0", stays in use as MV.
     */
    public void setVersion(String version)
    {
        if (version != null)
        {
            mVersion = version;
        }
    }
    /**
     * Parses the text, reads the root version attribute (missing means 1.0) and builds the
     * matching descriptor, storing the raw XML on it. The root must be a HostList or the cast
     * throws. A version that is not a number makes Double.parseDouble throw NumberFormatException,
     * which propagates to the caller.
     */
    public HostDesc readFromXML(String xmlString, String aHostName, String aStationName)
            throws GenericException
    {
        if (xmlString != null && mLogger.isDebugEnabled())
        {
            mLogger.debug("HTML Data Received.");
            mLogger.debug("--------");
            mLogger.debug(xmlString);
            mLogger.debug("--------");
        }

        CfxParser p = new CfxParser();
        HostList hosts = (HostList)p.parseContent(xmlString);
        p.clear();
        String version = hosts.getAttribute(IHostXDefs.CFX_VERSION_TAG);

        double dVersion = 1.0;

        if (version != null)
        {
            dVersion = Double.parseDouble(version);
        }
        HostDesc ret = null;
        ret = createHostDesc(hosts, dVersion, aHostName);
        if (ret != null)
        {
            ret.setHostDescriptorXML(xmlString);
        }
        return(ret);
    }

    /**
     * Thresholds are checked from highest down. For example, version 4.5 fails the 6.0 test and
     * passes the 3.0 one, giving HostDescV3; 6.0 or more gives HostDescV6; 2.x gives HostDescV2;
     * anything below 2.0, including the default 1.0, gives a plain HostDesc without the host name.
     */
    private static HostDesc createHostDesc(HostList aHosts, double aVersion, String aHostName)
    {
        HostDesc ret = null;
        if (aVersion >= 6.0)
        {
           ret = new HostDescV6(aHosts, aHostName);
        }
        else if (aVersion >= 3.0)
        {
           ret = new HostDescV3(aHosts, aHostName);
        }
        else if (aVersion >= 2.0)
        {
            ret = new HostDescV2(aHosts, aHostName);
        }
        else
        {
            ret = new HostDesc(aHosts);
        }
        return(ret);
    }

    /**
     * Returns null only for a null URL. Otherwise it returns a descriptor or throws, because fetch
     * exceptions are logged and swallowed and only the final content is checked.
     */
    public HostDesc read(String aHostDescriptorURL,
                         String aHostName,
                         String aStationName,
                         String aLoginID)
            throws GenericException
    {
        if (aHostDescriptorURL == null)
        {
            return(null);
        }

        String xmlString = null;
        try
        {
            xmlString = getHttpContent(aHostDescriptorURL, aHostName, aStationName, true, aLoginID);
        }
        catch (Exception e)
        {
            mLogger.error("", e);
        }
        if (xmlString != null && mLogger.isDebugEnabled())
        {
            mLogger.debug("HTML Data Received.");
            mLogger.debug("--------");
            mLogger.debug(xmlString);
            mLogger.debug("--------");
        }
        // A missing reply, or one containing "Error" or "ERROR" anywhere, is retried once with GET
        // for non-file URLs. When that call returns, its result replaces the first one even if it
        // is null.
        if ((xmlString == null || xmlString.indexOf("Error") >= 0 || xmlString.indexOf("ERROR") >= 0) &&
            !aHostDescriptorURL.startsWith("file://"))
        {
            try
            {
                xmlString = getHttpContent(aHostDescriptorURL, aHostName, aStationName, false, aLoginID);
            }
            catch (Exception e)
            {
                mLogger.error("", e);
            }
        }

        // Only missing or empty text fails here. A non-empty error reply that survived the retry
        // still goes on to the parser.
        if (xmlString == null || xmlString.length() == 0)
        {
            throw new GenericException("Request to \"" + aHostDescriptorURL + "\" returns empty content");
        }
        return(readFromXML(xmlString, aHostName, aStationName));
    }

    /**
     * Same flow as read, but sends the SSO token as ST and, when present, its vendor as SP, in
     * place of the login name LN.
     */
    public HostDesc readSso(String aHostDescriptorURL,
                            String aHostName,
                            String aStationName,
                            String aSsoToken,
                            String aSsoTokenVendor)
            throws GenericException
    {
        if (aHostDescriptorURL == null)
        {
            return(null);
        }

        String xmlString = null;
        try
        {
            xmlString = getHttpContent(aHostDescriptorURL, aHostName, aStationName, true, aSsoToken, aSsoTokenVendor);
        }
        catch (Exception e)
        {
            mLogger.error("", e);
        }
        if (xmlString != null && mLogger.isDebugEnabled())
        {
            mLogger.debug("HTML Data Received.");
            mLogger.debug("--------");
            mLogger.debug(xmlString);
            mLogger.debug("--------");
        }
        if ((xmlString == null || xmlString.indexOf("Error") >= 0 || xmlString.indexOf("ERROR") >= 0) &&
            !aHostDescriptorURL.startsWith("file://"))
        {
            try
            {
                xmlString = getHttpContent(aHostDescriptorURL, aHostName, aStationName, false, aSsoToken, aSsoTokenVendor);
            }
            catch (Exception e)
            {
                mLogger.error("", e);
            }
        }

        if (xmlString == null || xmlString.length() == 0)
        {
            throw new GenericException("Request to \"" + aHostDescriptorURL + "\" returns empty content");
        }
        return(readFromXML(xmlString, aHostName, aStationName));
    }

    /**
     * ID carries the current time in milliseconds. Null host and station names become empty
     * strings, while the token is sent as given. SP is added only when a provider is known.
     */
    private String getHttpContent(String aHostDescriptorURL,
                                  String aHostName,
                                  String aStationName,
                                  boolean aPost,
                                  String aSsoToken,
                                  String aSsoTokenProvider)
                throws Exception
    {
        Vector params = new Vector();
        params.add(new HttpParameter("ID", String.valueOf(System.currentTimeMillis())));
        params.add(new HttpParameter("PN", (aHostName != null)?aHostName:""));
        params.add(new HttpParameter("SN", (aStationName != null)?aStationName:""));
        params.add(new HttpParameter("ST", aSsoToken));
        if (aSsoTokenProvider != null)
        {
            params.add(new HttpParameter("SP", aSsoTokenProvider));
        }
        params.add(new HttpParameter("MV", mVersion));
        params.add(new HttpParameter("AT", "PLAIN"));

        return getHttpContent(aHostDescriptorURL, params, aPost);
    }

    /**
     * Builds the same parameter set as the SSO variant, but with LN in place of ST and SP.
     */
    private String getHttpContent(String aHostDescriptorURL,
                                  String aHostName,
                                  String aStationName,
                                  boolean aPost,
                                  String aLoginID)
                throws Exception
    {
        Vector params = new Vector();
        params.add(new HttpParameter("ID", String.valueOf(System.currentTimeMillis())));
        params.add(new HttpParameter("PN", (aHostName != null)?aHostName:""));
        params.add(new HttpParameter("SN", (aStationName != null)?aStationName:""));
        params.add(new HttpParameter("LN", aLoginID));
        params.add(new HttpParameter("MV", mVersion));
        params.add(new HttpParameter("AT", "PLAIN"));

        return getHttpContent(aHostDescriptorURL, params, aPost);
    }

    /**
     * File URLs get one attempt, other URLs up to three. The loop stops at the first non-null
     * text. Exceptions are logged only at debug level, so a total failure reaches callers as a
     * plain null.
     */
    protected String getHttpContent(String aHostDescriptorURL, Vector params, boolean aPost)
    {
        if (mLogger.isDebugEnabled())
        {
            if (aPost)
            {
                mLogger.debug("Getting HTML Data by method POST from " + aHostDescriptorURL);
            }
            else
            {
                mLogger.debug("Getting HTML Data by method GET from " + aHostDescriptorURL);
            }
        }
        int attempts = 1;
        // try several times when http(s) url
        if (!aHostDescriptorURL.startsWith("file://"))
        {
            attempts = 3;
        }
        String ret = null;
        for (int i=0; i < attempts; i++)
        {
            try
            {
                ret = mGetter.getTextContent(aHostDescriptorURL, aPost, params);
            }
            catch (Exception e)
            {
                mLogger.debug(e.getMessage(), e);
            }
            if (ret != null)
            {
                break;
            }
        }
        return(ret);
    }
}
