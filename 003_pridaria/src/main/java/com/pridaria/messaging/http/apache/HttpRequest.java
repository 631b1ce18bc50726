/*
 * Sends one HTTP GET or POST through the Apache HttpClient library, using a connection pool shared
 * by every instance of the class. The constructor builds the URL from the authenticator's host and
 * port and the resource path. It also configures a client with proxy, timeouts and credentials,
 * and prepares the request with default headers. Callers may add headers, then call send, which
 * stores the response and its status. Only after send do getInputStream, getRespHeader and
 * getResponseBody work, since all three read the stored response. close releases that response and
 * prunes idle connections from the shared pool.
 */
package com.pridaria.messaging.http.apache;

import com.pridaria.messaging.http.HttpOrProxyAuthenticator;
import com.pridaria.messaging.http.IHttpRequest;
import com.pridaria.util.logging.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.SystemDefaultCredentialsProvider;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpRequest implements IHttpRequest
{
    public final static String IMPLEMENTATION = "Apache";

    /**
     * Pool limits come from system properties and are read once, when the class loads. A missing
     * or non-numeric value falls back to 40 connections in total and 4 per route.
     */
    private final static int cMaxTotal = safeInt(System.getProperty("apache.pool.max-total"),40);
    private final static int cDefaultMaxPerRoute = safeInt(System.getProperty("apache.pool.max-per-route"),4);
    private final static PoolingHttpClientConnectionManager cConnectionManager = new PoolingHttpClientConnectionManager();
    
    /**
     * Runs once per class load, so every client built by any instance draws on these same limits.
     */
    static
    {
    	cConnectionManager.setMaxTotal(cMaxTotal);
    	cConnectionManager.setDefaultMaxPerRoute(cDefaultMaxPerRoute);
    }
    
    private CloseableHttpClient mHttpClient = null;
    private HttpRequestBase mHttpMethod = null;
    private CloseableHttpResponse mHttpResponse = null;
    /**
     * Only one of the two status fields is set per send, so the other keeps its value from an
     * earlier send or stays 0.
     */
    private int mErrorStatus;
    private int mSuccessStatus;

    private final Log mLogger = Utils.getLog(this);
    
    /**
    * Constructor for HttpRequest.
    * 
    * @param aMethod    the http request method
    * @param aResource  the http request resource pathand params
    * @param aAcceptTypes the accepted http response types
    * @param aFlags   the configuration flags
    * @param aAuthenticator the server authenticator
    * @param aTimeout internal connection timeout
    */
    public HttpRequest(
        String aMethod, String aResource, String aAcceptTypes,
        int aFlags, HttpOrProxyAuthenticator aAuthenticator,
        int aTimeout)
    {
    	this(aMethod, aResource, aAcceptTypes, aFlags, null, aAuthenticator, aTimeout);
    }
    
    /**
    * Constructor for HttpRequest.
    * 
    * @param aMethod    the http request method
    * @param aResource  the http request resource pathand params
    * @param aAcceptTypes the accepted http response types
    * @param aFlags   the configuration flags
    * @param aSSLTrustVerifier  the name of trust verifier factory to use
    * @param aAuthenticator the server authenticator
    * @param aTimeout internal connection timeout
    */
    public HttpRequest(
        String aMethod, String aResource, String aAcceptTypes,
        int aFlags, String aSSLTrustVerifier, 
        HttpOrProxyAuthenticator aAuthenticator,
        int aTimeout)
    {
        StringBuilder url = new StringBuilder("http");

        // SSL flag
        if((aFlags & INTERNET_FLAG_SECURE) != 0)
            url.append('s');

        url.append("://");
        url.append(aAuthenticator.getHost());

        if(aAuthenticator.getPort() >= 0)
        {
            url.append(':');
            url.append(aAuthenticator.getPort());
        }

        if(!(aResource.startsWith("/")))
            url.append('/');

        url.append(aResource);
        
        HttpClientBuilder hcb = HttpClients.custom();
        
        // Each instance builds its own client, but all of them lease sockets from the one static
        // pool.
        hcb.setConnectionManager(cConnectionManager);
        // the http and proxy credentials come from the default java.net.Authenticator
        hcb.setDefaultCredentialsProvider(new SystemDefaultCredentialsProvider());

        if (aAuthenticator.getProxyHost() != null)
        {
        	HttpHost proxy = new HttpHost(aAuthenticator.getProxyHost(), aAuthenticator.getProxyPort());
        	hcb.setProxy(proxy);
        }
        
        // A parsable defaultReadTimeout system property overrides aTimeout for the socket timeout.
        // A missing or non-numeric property leaves aTimeout in effect.
        int soTimeout = safeInt(System.getProperty("sun.net.client.defaultReadTimeout"), aTimeout);
        hcb.setDefaultSocketConfig(SocketConfig.custom()
           	.setSoKeepAlive(true)
           	.setSoReuseAddress(true)
           	.setTcpNoDelay(true)		
           	.setSoTimeout(soTimeout)
           	.build());

        // The connect timeout follows the same rule, using the defaultConnectTimeout property.
        int connectTimeout = safeInt(System.getProperty("sun.net.client.defaultConnectTimeout"), aTimeout);
        hcb.setDefaultRequestConfig(RequestConfig.custom()
        	.setConnectTimeout(connectTimeout)
        	.build());

        mHttpClient = hcb.build(); 

        // The method name is compared without regard to case, and any method other than POST, such
        // as PUT or "get", becomes a GET.
        if("POST".equals(aMethod.toUpperCase()))
        {
            mHttpMethod = new HttpPost(url.toString());
        }
        else
        {
            mHttpMethod = new HttpGet(url.toString());
        }

        addReqHeader("Cache-Control", "no-cache");
        addReqHeader("Connection","Keep-Alive");

        if(aAcceptTypes != null)
            addReqHeader("Accept", aAcceptTypes);
    }

	@Override
    public void addReqHeader(String aName, String aValue)
    {
        // setHeader replaces any earlier header of the same name, so calling it again overwrites
        // the default headers set by the constructor.
        mHttpMethod.setHeader(aName, aValue);
    }
    
	@Override
	public void close() 
	{
    	mLogger.debug("closing expired and idle apache connections");
		// The response is null if send never ran or if its execute call failed, so there is
		// nothing to release in that case.
		if (mHttpResponse != null)
		{
			try
			{
				mHttpResponse.close();
			}
			catch(IOException e)
			{
				mLogger.debug(e.getMessage(), e);
			}
		}
		// This prunes the static pool, so it also drops idle connections that other instances left
		// to be reused.
		cConnectionManager.closeExpiredConnections();
		cConnectionManager.closeIdleConnections(1, TimeUnit.MILLISECONDS);
	}

	@Override
	public int getErrorStatus() 
	{
		return mErrorStatus;
	}
	
    @Override
    public String getImplementation()
    {
    	return IMPLEMENTATION;
    }
	
	@Override
    public InputStream getInputStream() throws IOException
    {
    	// Requires a successful send first, because mHttpResponse is only set there.
    	return mHttpResponse.getEntity().getContent();
    }
	
	@Override
    public String getRespHeader(String aName)
    {
		Header header = mHttpResponse.getFirstHeader(aName);
        return header == null ? null : header.getValue();
    }

	@Override
    public byte[] getResponseBody() throws IOException 
    {
    	byte[] responseBody = null;

    	try
    	{
            InputStream instream = getInputStream();

            if(instream != null) 
            {
            	long contentLength = 0;

            	try
            	{
            		// A missing header passes null to parseLong, and a malformed header also
            		// throws; both are swallowed and leave the length at 0.
            		contentLength = Long.parseLong(getRespHeader("Content-Length"));
            	}
            	catch(Exception e) { }

            	if (contentLength > Integer.MAX_VALUE)
            	{
            		throw new IOException("Content too large to be buffered: "+contentLength+" bytes");
            	}
            	else
            	{
            		// A known length presizes the buffer exactly; otherwise it starts at 32768
            		// bytes and grows as needed.
            		ByteArrayOutputStream outstream = new ByteArrayOutputStream(contentLength > 0 ? (int) contentLength : 32768);
            		byte[] buffer = new byte[32768];
            		int len;

            		while ((len = instream.read(buffer)) > 0) 
            		{
            			outstream.write(buffer, 0, len);
            		}

            		outstream.close();
            		responseBody = outstream.toByteArray();
            	}
            }
    	}
    	finally
    	{
    		// The response is closed even when reading fails, so the body can be read only once
    		// per send.
    		mHttpResponse.close();
    	}
    	
    	return responseBody;
    }
	
	@Override
    public int getSuccessStatus()
    {
		return mSuccessStatus;
    }
	
    @Override
    public void send() throws IOException
    {
    	send(null,0,0);
    }
	
    @Override
    public void send(byte[] aRequestBody, int aBegin, int aLength) throws IOException
    {
    	// The response is cleared first so that a failed execute leaves no stale response from an
    	// earlier send.
    	mHttpResponse = null;
    	
    	// The body is attached only to a POST and stays on the request for later sends. A GET
    	// ignores it.
    	if (aRequestBody != null && mHttpMethod instanceof HttpPost)
    	{
    		((HttpPost) mHttpMethod).setEntity(new ByteArrayEntity(aRequestBody, aBegin, aLength));
    	}

        try
        {
            mHttpResponse = mHttpClient.execute(mHttpMethod);
        }
        catch(IOException e)
        {
        	mLogger.error(e.getMessage(),e);
        	throw e;
        }
        
        // Codes below 400, including 1xx and 3xx, count as success; 400 and above go to the error
        // status.
        if(mHttpResponse.getStatusLine().getStatusCode() < 400)
        {
        	mSuccessStatus = mHttpResponse.getStatusLine().getStatusCode();
        }
        else
        {
            mErrorStatus = mHttpResponse.getStatusLine().getStatusCode();
        }
    }
	
    /**
     * Returns aDefault for a null or unparsable string, for example "abc" or "" gives aDefault
     * while "25" gives 25.
     */
    private static int safeInt(String aField, int aDefault)
    {
    	if (aField == null) return aDefault;
    	
    	try
    	{
    		return Integer.parseInt(aField);
    	}
    	catch(Exception e)
    	{
    		return aDefault;
    	}
    }
}
