package com.pridaria.messaging.util;

import java.net.URI;
import java.util.Map;
import java.util.Properties;

/**
 * Connection parameters of one transport session: the server address taken from a descriptor
 * url, the proxy settings and the optional parameters (the url's "k=v;k=v" params and those the
 * transport provider adds) that the transport reads by name.
 */
public class ConParams {
    public String msName;
    public String msTransportProvider;
    public String msHost;
    public int miPort = -1;
    public boolean mbUseHttp;
    public String msScript;
    public String msApp;
    public String msUid;
    public String msUpwd;
    public boolean mbUseProxy;
    public String msProxyHost;
    public int miProxyPort;
    public String msProxyUid;
    public String msProxyPwd;
    public String mProxyAuthenticationRealm;
    public String mProxyType;
    public boolean mbProxyHTTP11;
    public String msHttpUid;
    public String msHttpPwd;
    public boolean mbUseSecure;
    public long mlMsgFlags;

    /** optional parameters by name */
    protected final Properties mOptionalParams = new Properties();

    public ConParams() {
    }

    public ConParams(ConParams aParams) {
        msName = aParams.msName;
        msTransportProvider = aParams.msTransportProvider;
        msHost = aParams.msHost;
        miPort = aParams.miPort;
        mbUseHttp = aParams.mbUseHttp;
        msScript = aParams.msScript;
        msApp = aParams.msApp;
        msUid = aParams.msUid;
        msUpwd = aParams.msUpwd;
        mbUseProxy = aParams.mbUseProxy;
        msProxyHost = aParams.msProxyHost;
        miProxyPort = aParams.miProxyPort;
        msProxyUid = aParams.msProxyUid;
        msProxyPwd = aParams.msProxyPwd;
        mProxyAuthenticationRealm = aParams.mProxyAuthenticationRealm;
        mProxyType = aParams.mProxyType;
        mbProxyHTTP11 = aParams.mbProxyHTTP11;
        msHttpUid = aParams.msHttpUid;
        msHttpPwd = aParams.msHttpPwd;
        mbUseSecure = aParams.mbUseSecure;
        mlMsgFlags = aParams.mlMsgFlags;
        mOptionalParams.putAll(aParams.mOptionalParams);
    }

    /**
     * Takes host, port and secure flag from the url's urlString ("http[s]://host[:port]"), the
     * "pdas" provider, and the url's params as optional parameters.
     * @param aUrl descriptor url element
     */
    public void setUrl(UrlElement aUrl) {
        String s = aUrl.getUrlString().trim();
        URI uri = URI.create(s.contains("://") ? s : "http://" + s);
        msHost = uri.getHost();
        miPort = uri.getPort();
        mbUseSecure = "true".equalsIgnoreCase(aUrl.getSecure()) || "https".equalsIgnoreCase(uri.getScheme());
        msTransportProvider = "pdas";
        mOptionalParams.clear();
        Map params = aUrl.getParams();
        if (params != null) {
            mOptionalParams.putAll(params);
        }
    }

    /**
     * @return true when no server or no transport provider is set
     */
    public boolean isEmpty() {
        return msHost == null || msHost.length() == 0 || msTransportProvider == null || msTransportProvider.length() == 0;
    }

    public String getOptionalParameter(String aName, String aDefault) {
        return mOptionalParams.getProperty(aName, aDefault);
    }

    public Properties getOptionalParamters() {
        return mOptionalParams;
    }
}
