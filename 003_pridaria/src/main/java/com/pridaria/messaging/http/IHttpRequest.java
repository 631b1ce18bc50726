package com.pridaria.messaging.http;

import java.io.IOException;
import java.io.InputStream;

/**
 *  Represents HTTP request.<br>
 *  In order to request resource a target URL, HTTP method and access type to resource must
 *  be specified.
 *
 */
public interface IHttpRequest
{
	/**  string representation of GET Method */
	final String METHOD_GET  = "GET";

	/**  string representation of POST Method */
	final String METHOD_POST = "POST";

    /**  Default size of internal buffer for cached downloading Method */
    final int DEFAULT_INITIAL_BUFFER_SIZE = 32768;

	/**  Do not cache the file specified by the URL. */
	final int INTERNET_FLAG_DONT_CACHE               = 0x00000001;

	/**  Support Keep-Alive semantics. */
	final int INTERNET_FLAG_KEEP_CONNECTION          = 0x00000002;

	/**  Do not add the returned entity to the cache. */
	final int INTERNET_FLAG_NO_CACHE_WRITE           = 0x00000004;

	/**  Treat the data as binary data. */
	final int INTERNET_FLAG_TRANSFER_BINARY          = 0x00000008;

	/** Ignore invalid common name (CN) of received certificate. */
	final int INTERNET_FLAG_IGNORE_CERT_CN_INVALID   = 0x00000010;

	/** Ignore invalid date of received certificate. */
	final int INTERNET_FLAG_IGNORE_CERT_DATE_INVALID = 0x00000020;

	/**  Use secure transaction semantics, e.g. use SSL/PCT. */
	final int INTERNET_FLAG_SECURE                   = 0x00000040;	

	/**
	 *  Adds given value for specified header name. 
     *
     *  @param aName  name of header to set/add value to.
     *  @param aValue value of header to set/add to header.
     */
	public void addReqHeader(String aName, String aValue);
	
	/**
	 * Closes request and releases any system resources associated with them.
	 */
	public void close();

	/**
	 *  Retrieves success status for last sent request.
	 *
	 *  @return success status for last sent request.		
	 */
	public int getSuccessStatus();
	
	/**
	 *  Retrieves error status for last sent request.
	 *
	 *  @return error status for last sent request.
	 */
	public int getErrorStatus();
	
	/**
	 * Returns an input stream that reads from this open connection.
	 * @throws IOException
	 *  returns InputStream.
	 */
	public InputStream getInputStream() throws IOException;

	/**
	 *  Returns implementation that is used for accessing through HTTP(S).
	 *
	 *  @return implementation that is used for accessing through HTTP(S).
	 */
	public String getImplementation();

	/**
	 *  Gets value of HTTP header with given name.
	 *
     *  @param  aName     name of header to get value of.
     *  @return value of HTTP header.
	 */
	public String getRespHeader(String aName);
	
	/**
	 *  Receives URL body as byte array. 
     *
     *  @return response body as byte array.
     *  @throws IOException if read fails. 
     */
	public byte[] getResponseBody() throws IOException;
	
	/**
	 *  Sends internal accumulated HTTP(S) data (headers + body) to target URL.  
     *
     * @throws IOException if request fails
	 */
	public void send() throws IOException;

    /**
     *  Sends data from buffer to target URL.
     *
     * @param  aBuffer buffer with data to send.
     * @param  aOffset offset of data in buffer to start from.
     * @param  aLength length of data to send.
     * @throws IOException if request fails
     */
	public void send(byte[] aBuffer, int aOffset, int aLength) throws IOException;
}
