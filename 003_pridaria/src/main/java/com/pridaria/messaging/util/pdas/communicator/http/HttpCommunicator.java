/*
 * Sends request messages to a server servlet by HTTP POST and reads back the reply, compressing
 * the request and decompressing the response as configured. The constructor and trnSetParam
 * collect the servlet path and a list of "Name: value" header strings. trnOpen builds the
 * connection. trnSend opens a fresh request on it and sends the message either as the POST body or
 * base64-encoded in a PDAS_HEADER header. trnReceive checks that same request's status and decodes
 * its body into a reused answer stream. Calls must run in the order trnOpen, trnSend, trnReceive,
 * since each reads the connection or request stored by the step before; trnClose drops both.
 */
package com.pridaria.messaging.util.pdas.communicator.http;

import com.pridaria.messaging.http.HttpConnection;
import com.pridaria.messaging.http.IHttpRequest;
import com.pridaria.messaging.util.CommunicationException;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.pdas.PStream;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class implements http connection.
 */
public class HttpCommunicator {


    /**
     * Shared by all instances; debug output includes full request and response text, so it is only
     * built when debug logging is enabled.
     */
    private static final Log LOG = LogFactory.getLog(HttpCommunicator.class);

    /**
     * Used both as the initial capacity of the answer stream and as the upper bound on the chunk
     * buffer in inflateTo.
     */
    private static final int INIT_BUF_SIZE = 32 * 1024;

    /**
     * Reused by every trnReceive call and cleared first, so a stream returned by one receive is
     * overwritten by the next.
     */
    private PStream mStrmAnswer = new PStream(INIT_BUF_SIZE);

    /**
     * Http connection is stored in this field.
     */
    private HttpConnection mHttpConnection;
    /**
     * Current http request is stored in this field.
     */
    private IHttpRequest mHttpRequest;
    /**
     * Connection parameters.
     */
    private ConParams mParams;
    /**
     * String representation of the server servlet path.
     */
    private String mServletPath;
    /**
     * Http headers represented by java Strings.
     */
    private Vector mHttpHeaders = new Vector();

    /**
     * Turns on placing encoded message body inside regular HTTP body
     */
    private boolean mUseRequestBody;

    /**
     * Turns on deflate compression of the request body
     */
    private boolean mRequestCompression;

    /**
     * Creates HttpCommunicator with specified parameters.
     *
     * @param aParams
     *            connection parameters.
     */
    public HttpCommunicator(ConParams aParams) {
        mParams = aParams;

        // The value is stored as given and only split at send time, so it must already have the
        // form "Name: value" or httpSend skips it.
        String pAcceptEncoding = aParams.getOptionalParameter( "http-header-encoding", null );
        if( pAcceptEncoding != null)
        	mHttpHeaders.add( pAcceptEncoding );

        mServletPath = aParams.getOptionalParameter(
                "http-servlet-path", "servlet/pdas"); //$NON-NLS-1$
        // Both flags accept only the exact string "true"; compression defaults to on, but it only
        // takes effect when the request-body mode is also on.
        mUseRequestBody = "true".equals( aParams.getOptionalParameter("use-req-body", "false") );
        mRequestCompression = "true"
                .equals( aParams.getOptionalParameter("req-compression", "true") );
    }

    /**
     * Sets new http parameter.
     *
     * @param aName
     *            new parameter name.
     * @param aValue
     *            new parameter value.
     */
    public void trnSetParam(String aName, String aValue) {

        // Null names or values are ignored silently rather than rejected.
        if ((aName == null) || (aValue == null)) {
            return;
        }
        // The servlet path is the only parameter that changes the URL; every other non-empty pair
        // becomes a header.
        if (aName.equals("http-servlet-path")) { //$NON-NLS-1$
            mServletPath = aValue;
        } else if (aName.length() > 0 && aValue.length() > 0) {
        	// Headers are only appended, so setting the same name twice sends it twice on every
        	// later request.
        	mHttpHeaders.add(aName + ": " + aValue); //$NON-NLS-1$
        }
    }

    /**
     * Opens http connection.
     *
     * @throws CommunicationException
     */
    public boolean trnOpen() throws CommunicationException {

        openHttpConnection();
        return true;
    }

    /**
     * Closes http connection.
     */
    public boolean trnClose() {

        closeHttpConnection();
        return true;
    }

    /**
     * Sends XML message over http connection.
     *
     * @param aXmlMsg
     *            input stream with XML message.
     * @return always 0.
     * @throws CommunicationException
     */
    public int trnSend(PStream aXmlMsg) throws CommunicationException {
        // Requires trnOpen to have run first, because httpSend opens its request on the stored
        // connection.
        return httpSend(mServletPath, aXmlMsg);
    }

    /**
     * Read XML message from http connection via input stream.
     *
     * @return input stream with XML message.
     * @throws CommunicationException
     */
    public PStream trnReceive() throws CommunicationException {
        // Clearing first means the result holds only this response; if no request is pending,
        // httpReceive returns this empty stream unchanged.
        mStrmAnswer.clear();
        if (LOG.isDebugEnabled()) {
            LOG
                    .debug("------------ before -------------------\n" + new String(mStrmAnswer.getBuffer(), 0, mStrmAnswer.getDataLen()) //$NON-NLS-1$
                            + "\n++++++++++++++++++++++++++++++++++++++++\n"); //$NON-NLS-1$
        }
        PStream pResponse = httpReceive(mStrmAnswer);
        if (LOG.isDebugEnabled()) {
            LOG
                    .debug("------------ after -------------------\n" + new String(pResponse.getBuffer(), 0, pResponse.getDataLen()) //$NON-NLS-1$
                            + "\n++++++++++++++++++++++++++++++++++++++++\n"); //$NON-NLS-1$
        }
        return pResponse;
    }

    /**
     * Closes http connection.
     *
     * @return true in case of success, otherwise false.
     */
    private boolean closeHttpConnection() {

        // The request is closed before its connection, and both fields are nulled so a later
        // trnReceive finds no request and returns an empty answer.
        if (mHttpRequest != null) {
            mHttpRequest.close();
            mHttpRequest = null;
        }
        if (mHttpConnection != null) {
            mHttpConnection.close();
            mHttpConnection = null;
        }
        return true;
    }

    /**
     * Opens http connection.
     *
     * @return true in case of success, otherwise false.
     * @throws CommunicationException
     */
    private boolean openHttpConnection() throws CommunicationException {

    	String proxyHost = null;
    	int proxyPort = -1;
    	
        // Parameters come only from the constructor, so this check fails only when it was given
        // null.
        if (mParams == null) {
            throw new CommunicationException(
            		"0001: Communication parameters must be initialized first");
        }
        
        // Proxy host and port stay null and -1 unless the proxy flag is set; they are only passed
        // on when it is.
        if ( mParams.mbUseProxy ) {
        	proxyHost = mParams.msProxyHost;
        	proxyPort = mParams.miProxyPort;
        }
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("opening http connection to = " + mParams); //$NON-NLS-1$
        }

        // Credentials for the target host go to the connection itself, while proxy credentials are
        // applied separately after it is created.
        mHttpConnection = HttpConnection.httpConnect(mParams.msHost,
                mParams.miPort, mParams.msHttpUid, mParams.msHttpPwd);
        
    	 if ( mParams.mbUseProxy )
    		 mHttpConnection.setProxyOptions( 
    				 proxyHost, proxyPort, mParams.msProxyUid, mParams.msProxyPwd );

        return true;
    }

    /**
     * Writes XML request to http connection.
     *
     * @param asPdas
     *            URL's path string with servlet's name.
     * @param aStrmRequest
     *            bytes of XML to send.
     * @return always 0.
     * @throws CommunicationException
     */
    private int httpSend(String asPdas, PStream aStrmRequest)
            throws CommunicationException {

        String sSevletName = asPdas;
        // The tick count in hex is appended as an "rnd" query parameter, so successive requests
        // get distinct URLs.
        String sRnd = Long.toHexString( PDasTransportSession.getTickCount() );

        int iQustPos = sSevletName.indexOf("?");
        int iAmpPos = sSevletName.lastIndexOf("&");

        // Picks the separator before "rnd". For example "servlet/pdas" becomes
        // "servlet/pdas?rnd=…", "servlet/pdas?x=1" becomes "servlet/pdas?x=1&rnd=…", and a path
        // already ending in "?" or "&" gets no extra separator.
        if( iQustPos < 0 ) {
        	sSevletName += "?";
        } else if ( iQustPos != sSevletName.length()-1 && iAmpPos != sSevletName.length()-1 ) {
        	sSevletName += "&";
        }
        
        sSevletName += "rnd=" + sRnd;
        
        int fIgnoreCertCnInvalid = IHttpRequest.INTERNET_FLAG_IGNORE_CERT_CN_INVALID;
        // The certificate common-name check is skipped by default and enforced only when
        // ssl.ignore.cn.invalid is exactly "n"; the certificate-date check below is always
        // skipped.
        if( "n".equals( mParams.getOptionalParameter( "ssl.ignore.cn.invalid", null ) ) )
        	fIgnoreCertCnInvalid = 0;

        // open request
        try {
		    String trustVerifier = 
			mParams.getOptionalParameter( "ssl.trust", null );

		    String httpImplementation = 
			mParams.getOptionalParameter( 
			"com.pridaria.messaging.IConnectionManager.HttpImplementation", null );
		    
		    // The timeout defaults to 180000; a non-numeric value throws here and is turned into a
		    // CommunicationException by the catch below.
		    int timeout = Integer.parseInt(  mParams.getOptionalParameter( 
			"com.pridaria.messaging.IConnectionManager.HttpTimeout", "180000" ) );
            String acceptTypes = "Accept: */*";

            // Any request left from an earlier send is closed so only one request is open per
            // communicator.
            if (mHttpRequest != null) {
                mHttpRequest.close();
                mHttpRequest = null;
            }

            // Every send is a POST accepting any content type; the secure flag is added only when
            // the parameters ask for it.
            mHttpRequest = mHttpConnection.openRequest("POST", 
                    sSevletName, acceptTypes,
                    0xf
							| fIgnoreCertCnInvalid 
							| IHttpRequest.INTERNET_FLAG_IGNORE_CERT_DATE_INVALID
							| (mParams.mbUseSecure ? IHttpRequest.INTERNET_FLAG_SECURE
                                    : 0), trustVerifier, httpImplementation, timeout);
        }
        catch (Exception e) {
            // Only the message is kept, so the original exception type and stack trace are lost to
            // callers.
            throw new CommunicationException(e.getMessage());
        }
        // add HTTP headers
        Enumeration enHdrs = mHttpHeaders.elements();

        // Each stored string is split at its first colon and both sides trimmed. For example
        // "Accept-Encoding: gzip" yields name "Accept-Encoding" and value "gzip", while a string
        // with no colon, or one starting with a colon, is skipped.
        while (enHdrs.hasMoreElements()) {

            String sHdr = (String) enHdrs.nextElement();

            if (sHdr != null) {

                int iPos = sHdr.indexOf(':');

                if (iPos > 0) {

                    String name = sHdr.substring(0, iPos).trim();
                    String value = sHdr.substring(iPos + 1).trim();

                    mHttpRequest.addReqHeader(name, value);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("HTTP HEADER " + name + " : " + value);
                    }
                }
            }
        }

        // Added after the configured headers on every request, in both sending modes.
        mHttpRequest.addReqHeader("User-Agent", "PDas");
        // send request
        if( mUseRequestBody ) {
            // In body mode the message travels as raw request content, optionally deflated,
            // instead of in a header.
            mHttpRequest.addReqHeader("Content-Type", "text/xml");

            byte[] requestBytes = aStrmRequest.getBuffer();
            int requestLen = aStrmRequest.getDataLen();

            if ( mRequestCompression ) {
                // The output buffer is the input length plus 256 bytes, and compress fills it with
                // a single deflate call and returns the number of bytes written.
                int nBufferLength = aStrmRequest.getDataLen() + 256;
                byte[] comprRequestBytes = new byte[nBufferLength];

                if (LOG.isDebugEnabled()) {
                    String outStr = new String(requestBytes, 0, aStrmRequest
                            .getDataLen());
                    LOG.debug(outStr);
                }

                int deflateResultLen;
                if ((deflateResultLen = compress(comprRequestBytes,
                        requestBytes, aStrmRequest.getDataLen())) < 0) {
                    deflateResultLen = aStrmRequest.getDataLen();
                    System
                            .arraycopy(comprRequestBytes, 0, requestBytes, 0,
                                    deflateResultLen);
                }

                // Tells the server the body is deflated; sent only when compression ran.
                mHttpRequest.addReqHeader("Content-Encoding", "deflate");

                requestBytes = comprRequestBytes;
                requestLen = deflateResultLen;
            }

            try {
                // Sends only the first requestLen bytes, which is the compressed length when
                // compression is on.
                mHttpRequest.send(requestBytes, 0, requestLen);
            }
            catch (Exception e) {
                LOG.debug("Communication Exception", e);
                throw new CommunicationException(e.getMessage());
            }

            return 0;
        }

        // send XML as header
        String sHeaderName = "PDAS_HEADER";
        // In header mode the message is base64-encoded into a header, and the header name tells
        // the server whether it was deflated first.
        PStream strmDasHeader;
        
        // --- do not use compression for small messages --- //
        
        if ( aStrmRequest.getDataLen() >= 256 ) {
            // Messages of 256 bytes or more are deflated before encoding; shorter ones go out
            // plain under PDAS_HEADER.
            int nBufferLength = aStrmRequest.getDataLen() + 256;
            byte[] requestBytes = aStrmRequest.getBuffer();
            byte[] comprRequestBytes = new byte[nBufferLength];
            
            if (LOG.isDebugEnabled()) {
                String outStr = new String(requestBytes, 0, aStrmRequest.getDataLen());
                LOG.debug(outStr);
            }
            
            int deflateResultLen;
            if ((deflateResultLen = compress(comprRequestBytes, 
                    requestBytes, aStrmRequest.getDataLen())) < 0) {
                deflateResultLen = aStrmRequest.getDataLen();
                System.arraycopy(comprRequestBytes, 0, requestBytes, 0, deflateResultLen);
            }
            
            // Base64 grows data by about four thirds, and 32 bytes are added for rounding. For
            // example 300 compressed bytes get a capacity of 432 for 400 encoded characters.
            strmDasHeader = new PStream(deflateResultLen * 4 / 3 + 32);
            sHeaderName = "PDAS_HEADER_DEFLATE";
            // Only the first deflateResultLen bytes of the compressed buffer are encoded, not the
            // whole array.
            strmDasHeader.appendBase64( comprRequestBytes, deflateResultLen );
        }
        else {
            // Uncompressed path: the whole message stream is encoded and PDAS_HEADER keeps its
            // plain name.
            strmDasHeader = new PStream( aStrmRequest.getDataLen() * 4 / 3 + 32 );
            strmDasHeader.appendBase64( aStrmRequest );
        }
        
        String sRepresentation 
                = new String(strmDasHeader.getBuffer(), 0, strmDasHeader.getDataLen());

        if (LOG.isDebugEnabled()) {
            LOG.debug(sHeaderName + "=\n" + sRepresentation + "\nlength="
                    + sRepresentation.length());

        }

        // The entire encoded message is carried in this one header value; the send below has no
        // body.
        mHttpRequest.addReqHeader( sHeaderName, sRepresentation);

        // send by HTTP
        try {
            mHttpRequest.send();
        }

        catch (Exception e) {
            LOG.debug("Communication Exception", e);
            throw new CommunicationException(e.getMessage());
        }
        return 0;
    }

    /**
     * Receives XML response from http connection.
     *
     * @param aStrmAnswer
     *            to read response to.
     * @return stream with the received response.
     * @throws CommunicationException
     */
    private PStream httpReceive(PStream aStrmAnswer)
            throws CommunicationException {

        // Without a request there is nothing to read, so the caller's stream is returned
        // unchanged.
        if (mHttpRequest == null) {
            return aStrmAnswer;
        }

        PStream strmReponseBody = new PStream();
        // A non-zero error status or any success status other than 200 stops decoding before the
        // body is read.
        int nErrorCode = mHttpRequest.getErrorStatus();

        if (nErrorCode != 0) {
            throw new CommunicationException( //$NON-NLS-1$
                    "Error status is returned:" + nErrorCode);
        }

        int nSuccessCode = mHttpRequest.getSuccessStatus();

        if (nSuccessCode != 200) {
            throw new CommunicationException( //$NON-NLS-1$
                    "No status 200 has been returned: " + nSuccessCode);
        }

        // retrieve original content length, used to size the inflate buffer
        String sContentLengthOriginal = mHttpRequest.getRespHeader("Content-Length-Original");
        // Zero means no length was declared; a value that is non-numeric or negative is rejected
        // below.
        int iContentLengthOriginal = 0;

        if (sContentLengthOriginal != null) {
            try {
                iContentLengthOriginal = Integer.parseInt(sContentLengthOriginal);
            }
            catch (NumberFormatException e) {
                String msg = "Content-Length-Original field"
                        + " has invalid format: " + sContentLengthOriginal;
                throw new CommunicationException(msg);
            }
            if (iContentLengthOriginal < 0) {
                String msg = "Content-Length-Original field"
                        + " has invalid format: " + sContentLengthOriginal;
                throw new CommunicationException(msg);
            }
        }
        
        // retrieve HTTP compression information
        String sContentEncoding = mHttpRequest.getRespHeader("Content-Encoding");
        // Only the exact values "gzip" and "deflate" trigger decoding; any other or absent
        // encoding is copied as is.
        boolean bGzipEncoding = "gzip".equals(sContentEncoding);
        boolean bInflateEncoding = "deflate".equals(sContentEncoding);

        try {
            // The full body is collected into a temporary stream before any decoding.
            strmReponseBody.write( mHttpRequest.getResponseBody() );
        }
        catch (Exception e) {
            throw new CommunicationException(e.getMessage());
        }
        
        if (bInflateEncoding) {
        	// With no declared length, the inflate limit is lifted to Integer.MAX_VALUE so
        	// inflateTo stops only at the end of the compressed data.
        	if( iContentLengthOriginal == 0 )
        		iContentLengthOriginal = Integer.MAX_VALUE;
            int inflateResultLen = inflateTo(aStrmAnswer,
                    strmReponseBody.getBuffer(), strmReponseBody.getDataLen(),
                    iContentLengthOriginal);

            // When -1 is returned, aStrmAnswer may already hold partially inflated bytes; the
            // exception stops callers from using them, and trnReceive clears the stream on the
            // next call.
            if (inflateResultLen < 0) {
                throw new CommunicationException( //$NON-NLS-1$
                    "Cannnot uncompress received data");
            }
        }

        else if (bGzipEncoding) {
            // The gzip path ignores Content-Length-Original and returns a newly allocated array
            // that is appended in full.
            byte[] outBuff = gzipUncompress( strmReponseBody.getBuffer());
            if( outBuff == null ) { // failed
                throw new CommunicationException( //$NON-NLS-1$
                "Cannnot uncompress received gziped data");
            }
            aStrmAnswer.append( outBuff, outBuff.length );
        }

        else {
            // Uncompressed bodies are copied straight into the answer stream.
            aStrmAnswer.append( strmReponseBody );
        }
        
        return aStrmAnswer;
    }

    /**
     * Compresses with default settings in one deflate call into the caller's buffer and returns
     * the byte count written; output is limited to that buffer's size.
     */
    private static int compress(byte[] aComprBytes, byte[] aSourceBytes, int aiSourceLength) {
        Deflater deflater = new Deflater();

        deflater.setInput(aSourceBytes, 0, aiSourceLength);
        deflater.finish();

        int ret = deflater.deflate(aComprBytes);

        deflater.end();

        return ret;
    }

    /**
     * Inflates into aOut in chunks, stopping at aiMaxLength bytes. It returns the total written,
     * or -1 if the data is corrupt or holds more than aiMaxLength bytes.
     */
    private static int inflateTo(PStream aOut, byte[] aComprBytes, int aiComprLength, int aiMaxLength) {
        Inflater inflater = new Inflater();
        inflater.setInput(aComprBytes, 0, aiComprLength);
        // The chunk is the declared length capped at 32 KB, so a small declared size allocates a
        // small buffer.
        byte[] chunk = new byte[Math.min(Math.max(aiMaxLength, 0), INIT_BUF_SIZE)];
        int total = 0;
        try {
            // The loop ends when the limit is reached, the stream finishes, or inflate produces
            // nothing. A zero result means it needs more input or a dictionary, so looping again
            // would spin.
            while (total < aiMaxLength && !inflater.finished()) {
                int n = inflater.inflate(chunk, 0, Math.min(chunk.length, aiMaxLength - total));
                if (n == 0) {
                    break;
                }
                aOut.append(chunk, n);
                total += n;
            }
            // A stream that is not finished but can still yield one more byte was longer than
            // declared. For example, with a limit of 1000 and 1200 real bytes, the loop stops at
            // 1000 and this probe returns 1, giving -1.
            if (!inflater.finished() && inflater.inflate(new byte[1]) > 0) {
                return -1;
            }
            return total;
        }
        catch (Exception e) {
            LOG.debug("!!!! uncompress ", e);
            return -1;
        }
        finally {
            // Releases the inflater's native memory on every exit path, including the -1 returns.
            inflater.end();
        }
    }

    /**
     * Inflates in one call into the caller's array, so output beyond that array's length is not
     * produced; returns the byte count or -1 on an exception.
     */
    private static int uncompress(byte[] aSourceBytes, byte[] aComprBytes, int aiComprLength) {
        Inflater inflater = new Inflater();

        inflater.setInput(aComprBytes, 0, aiComprLength);
        try {
            int ret = inflater.inflate(aSourceBytes);
            inflater.end();
            return ret;
        }
        catch (Exception e) {
            LOG.debug("!!!! uncompress ", e);
            return -1;
        }
    }
    
    /**
     * Reads the gzip stream to its end through a 1 KB buffer and returns all decoded bytes, or
     * null on any I/O or format error; the caller turns null into a CommunicationException.
     */
    private static byte[] gzipUncompress(byte[] compressedData) {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(compressedData);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPInputStream gzipIS = new GZIPInputStream(bis)) {

               byte[] buffer = new byte[1024];
               int len;
               while ((len = gzipIS.read(buffer)) != -1) {
                   bos.write(buffer, 0, len);
               }

               return bos.toByteArray();

           } catch (IOException e) {
               e.printStackTrace();
       		LOG.debug("!!!! gzip uncompress failed", e);
		    return null;
           }
    }
}
