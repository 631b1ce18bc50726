/*
 * Sends one HTTP GET or POST through java.net.HttpURLConnection, offering the same operations as
 * the pooled client version. The constructor builds the URL, opens the connection object, and sets
 * default headers and timeouts. For the secure flag it also picks a trust verifier by name. send
 * then sets the method, writes any POST body clamped to the array, and applies the verifier.
 * Reading the response code stores it as success or error status. The response getters and
 * getResponseBody read from the same connection, and close disconnects it.
 */
package com.pridaria.messaging.http.standard;

import com.pridaria.messaging.http.HttpOrProxyAuthenticator;
import com.pridaria.messaging.http.IHttpRequest;
import com.pridaria.messaging.http.ITrustVerifier;
import com.pridaria.messaging.http.TrustVerifierFactory;
import com.pridaria.util.logging.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;

public class HttpRequest implements IHttpRequest
{
    public final static String IMPLEMENTATION = "Standard";

    private final static Log cLogger = Utils.getLog(HttpRequest.class);

    private HttpURLConnection mConnection;
    private String mMethod;
    private ITrustVerifier mVerifier;
    private int mErrorStatus;
    private int mFlags;
    private int mSuccessStatus;
    
    /**
     * Constructor for HttpRequest.
     * 
     * @param aMethod
     *            the http request method
     * @param aResource
     *            the http request resource pathand params
     * @param aAcceptTypes
     *            the accepted http response types
     * @param aFlags
     *            the configuration flags
     * @param aAuthenticator
     *            the server authenticator
     * @param aTimeout
     *            internal connection timeout
     * @throws IOException
     */
    public HttpRequest(
    	String aMethod,
    	String aResource,
    	String aAcceptTypes,
    	int aFlags,
    	HttpOrProxyAuthenticator aAuthenticator,
    	int aTimeout) throws IOException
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
    * @throws IOException
    */
    public HttpRequest(
        String aMethod,
        String aResource,
        String aAcceptTypes,
        int aFlags,
        String aSSLTrustVerifier,
        HttpOrProxyAuthenticator aAuthenticator,
        int aTimeout) throws IOException
    { 
        mFlags = aFlags;
        mMethod = aMethod.toUpperCase();

        StringBuilder sbUrl = new StringBuilder("http");

        // SSL flag
        if ((aFlags & INTERNET_FLAG_SECURE) != 0)
	    {
            sbUrl.append('s');
            // The verifier is looked up by name, and a null factory leaves mVerifier null, so send
            // then skips certificate handling.
            TrustVerifierFactory factory = TrustVerifierFactory.getInstance(aSSLTrustVerifier);
            
            if (factory != null) mVerifier = factory.getVerifier();
        }

        if (aAuthenticator.getProxyHost() != null)
        {
            // At this point the builder holds only "http" or "https", so this sets the JVM-wide
            // http.proxyHost or https.proxyHost property. Every later connection in the process is
            // affected, not just this request.
            System.setProperty(sbUrl + ".proxyHost", aAuthenticator.getProxyHost());
            System.setProperty(sbUrl + ".proxyPort", String.valueOf(aAuthenticator.getProxyPort()));
        }

        sbUrl.append("://");
	    sbUrl.append(aAuthenticator.getHost());

        if (aAuthenticator.getPort() >= 0)
	    {
            sbUrl.append(':');
            sbUrl.append(aAuthenticator.getPort());
        }

        if (!(aResource.startsWith("/"))) sbUrl.append('/');

        sbUrl.append(aResource);

        URL url = new URL(sbUrl.toString());

        // openConnection only creates the connection object, with no network contact; the request
        // goes out later in send.
        mConnection = (HttpURLConnection) url.openConnection();
        mConnection.setRequestProperty("Cache-Control", "no-cache");
        mConnection.setRequestProperty("Connection", "Keep-Alive");
        // Unlike the pooled variant, the timeout system properties play no part here: aTimeout
        // sets both the connect and read timeouts.
        mConnection.setConnectTimeout(aTimeout);
        mConnection.setReadTimeout(aTimeout);

        if (aAcceptTypes != null)
        {
            mConnection.setRequestProperty("Accept", aAcceptTypes);
        }
	}

	@Override
    public void addReqHeader(String aName, String aValue)
    {
        mConnection.setRequestProperty(aName, aValue);
    }
    
	@Override
    public void close()
	{
    	mConnection.disconnect();
	}
	
	@Override
    public int getErrorStatus()
    {
		return mErrorStatus;
    }
	
	@Override
    public InputStream getInputStream() throws IOException
	{
		return mConnection.getInputStream();
	}

	@Override
    public String getRespHeader(String aName)
    {
        return mConnection.getHeaderField(aName);
    }

	@Override
    public byte[] getResponseBody() throws IOException 
	{
    	byte[] responseBody = null;
		
		// With HttpURLConnection, getInputStream throws IOException for error statuses, so the
		// catch below also handles 4xx and 5xx responses.
		try (InputStream instream = getInputStream())
        {
            if (instream != null) 
		    {
		        long contentLength = 0;

            	try
            	{
            		// Long.parseLong throws NumberFormatException for both a null header and a
            		// malformed one, leaving the length at 0.
            		contentLength = Long.parseLong(getRespHeader("Content-Length"));
            	}
            	catch(NumberFormatException e) { }
                
                if (contentLength > Integer.MAX_VALUE)
				{
            		throw new IOException("Content too large to be buffered: "+contentLength+" bytes");
				}
				else
				{
                    ByteArrayOutputStream outstream = new ByteArrayOutputStream( contentLength>0 ? (int) contentLength : 32768 );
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
		catch (IOException aException)
		{
    		try
    		{
    			// The error stream is closed before the original exception is rethrown, so the
    			// caller still sees the first failure.
    			InputStream errorStream = mConnection.getErrorStream();
    			if (errorStream != null) errorStream.close();
    		}
    		catch (IOException e) { }

    		throw aException;
		}
		
    	return responseBody;
	}
	
	@Override
    public int getSuccessStatus()
    {
		return mSuccessStatus;
    }
    
    @Override
    public String getImplementation()
    {
    	return IMPLEMENTATION;
    }
    
	@Override
    public void send() throws IOException
    {
    	send(null,0,0);
    }

	@Override
    public void send(
    	byte[] aRequestBody,
    	int aBegin,
    	int aLength) throws IOException
    {
	    // The stored method is already upper case, and any value HttpURLConnection rejects throws
	    // here before anything is sent.
	    mConnection.setRequestMethod(mMethod);
		boolean bPost = "POST".equals(mMethod);
		// The length is clamped to the bytes available after aBegin, and non-POST requests or
		// empty input give 0. For example, a 10-byte array with aBegin 4 and aLength 8 gives 6,
		// while aLength 3 gives 3.
		int iLength = bPost && aRequestBody != null &&
			aRequestBody.length - aBegin > 0 && aLength > 0 ?
			aRequestBody.length - aBegin >= aLength ?
				aLength :
				aRequestBody.length - aBegin :
			0;

	    if (bPost)
		{
            // A POST always announces its length, even 0, but only a positive length turns on
            // output.
            mConnection.setRequestProperty("Content-Length", String.valueOf(iLength));
            if (iLength > 0) mConnection.setDoOutput(true);
	    }
	    
	    // Verifier failures are logged and not rethrown, so the request proceeds with whatever the
	    // binding had set before the failure.
	    if (mVerifier != null)
	    {
	    	// the verifier is only created for HTTPS connections
	    	try
	    	{
		    	mVerifier.bindToConnection(mConnection);

	    		if ((mFlags & INTERNET_FLAG_IGNORE_CERT_CN_INVALID) != 0)
		    	{
		            mVerifier.disableHostnameVerification(mConnection);
		    	}
	    	}
			catch(Exception e)
			{
            	cLogger.error(e.getMessage(), e);
			}
	    }
	    
        if(iLength > 0)
		{
        	// Writing the body opens the connection, so the verifier must be bound before this
        	// point.
        	try (OutputStream out = mConnection.getOutputStream())
        	{
        		out.write(aRequestBody, aBegin, iLength);
        	}
		}

    	// getResponseCode sends the request if no body write has done so already, and waits for
    	// the reply.
    	int iStatus = mConnection.getResponseCode();

    	if (iStatus < 400)
    	{
    	  mSuccessStatus = iStatus;
    	}
    	else
    	{
            mErrorStatus = iStatus;
    	}
    }
}
