/*
 * Fetches a resource as text over HTTP, HTTPS or from a local file, writing HTTP/1.0 requests by
 * hand over raw sockets. getTextContent parses the URL, stores host, port and SSL choice in
 * fields, and builds the request line and headers from the stored credentials and proxy settings.
 * It hands the text to sendRequest, which reads until the connection closes, and then to
 * processResponse, which splits status, headers and body. Failures surface as HttpException with a
 * numeric code. The setters must run before getTextContent, and since per-call state lives in
 * fields, one instance should serve one call at a time.
 */
package com.pridaria.messaging.util.web;

import com.pridaria.util.logging.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;

public class HttpContentGetter {

    private final Log mLogger = Utils.getLog(HttpContentGetter.class);

    /**
     * Stays 0 until setProxyServer runs, which stores -1 when the given port is not positive.
     */
    private int mProxyPort;

    private String mProxyAddr = "";

    private boolean mUseSSL; // Flag indicating the use of SSL
    private String mUserID = "";
    private String mPassword = "";
    private String mProxyUserID = "";
    private String mProxyPasswd = "";
    /**
     * mHost, mPort and mUseSSL are overwritten by every HTTP(S) call to getTextContent and read
     * afterwards by sendRequest.
     */
    private String mHost = "";
    private int mPort = 80;

    public HttpContentGetter() {
    }

    /**
     * @param aUserID String
     * @param aPassword String
     */
    public void setBasicAuth(String aUserID, String aPassword) {
        // Both values are reset first, so a null argument clears an earlier credential instead of
        // keeping it.
        mUserID = "";
        mPassword = "";
        if (aUserID != null) {
            mUserID = aUserID;
        }
        if (aPassword != null) {
            mPassword = aPassword;
        }
    }

    /**
     * @param aAddress String
     * @param aPort int
     */
    public void setProxyServer(String aAddress, int aPort) {
        // A null address clears the proxy and so turns proxy use off; a port of zero or less is
        // stored as -1.
        mProxyAddr = "";
        mProxyPort = -1;
        if (aAddress != null) {
            mProxyAddr = aAddress;
        }
        if (aPort > 0) {
            mProxyPort = aPort;
        }
    }

    /**
     * @param aUserID String
     * @param aPassword String
     */
    public void setBasicProxyAuth(String aUserID, String aPassword) {
        // Reset before assignment, so passing nulls removes the proxy credentials and with them
        // the Proxy-Authorization header.
        mProxyUserID = "";
        mProxyPasswd = "";
        if (aUserID != null) {
            mProxyUserID = aUserID;
        }
        if (aPassword != null) {
            mProxyPasswd = aPassword;
        }
    }

    /**
     * @param aURL String
     * @param aPost boolean
     * @param aParameters Vector
     * @return String
     * @throws HttpException
     */
    public String getTextContent(String aURL, boolean aPost, Vector aParameters) throws HttpException {
        // Null and empty URLs both fail with code 2, the same code used for URLs that java.net.URL
        // rejects.
        if (aURL == null) {
            throw new HttpException(2);
        }
        if ("".equalsIgnoreCase(aURL)) {
            throw new HttpException(2);
        }
        String protocol = "http";
        String output = "";
        int index = 0;
        String request = "";
        boolean isHttps = false;
        boolean isHttp = false;

// check protocol first
        if ((index = aURL.indexOf("://")) != -1) {
            protocol = aURL.substring(0, index);
            isHttps = "https".equalsIgnoreCase(protocol);
            isHttp = "http".equalsIgnoreCase(protocol);
            // The scheme is matched ignoring case; anything but http, https or file fails with
            // code 3.
            if (!isHttp && ! isHttps && ! "file".equalsIgnoreCase(protocol)) {
                throw new HttpException(3,
                                        "Unsuppported protocol:" + protocol);
            }
        } else {
            aURL = protocol + "://" + aURL;
            isHttp = true;
        }
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("URL:" + aURL);
        }

        if (isHttp || isHttps) {
            URL url = null;
            String response = "";
            String parameters = "";
            String path = "";
            String query = "";
            String ref = "";
            String relPath = "";
            String absPath = "";
// Parse URL
            try {
                url = new java.net.URL(aURL);
                mPort = url.getPort();
                mUseSSL = isHttps;
                // With no explicit port the scheme's default is used, 443 for https and 80 for
                // http; with an explicit port, mUseSSL still follows the scheme.
                if (mPort == -1) {
                    if (isHttps) {
                        mUseSSL = true; // for ssl we have to use SSLSocket
                        mPort = 443;
                    } else {
                        mUseSSL = false;
                        mPort = 80;
                    }
                }
                mHost = url.getHost();
            } catch (MalformedURLException eUrl) {
                throw new HttpException(2,
                                        "Invalid URL:" + aURL);
            }
            try {
                if (aParameters != null) {
                    // Parameters are joined as name=value pairs separated by &, with values
                    // inserted exactly as given; user/sample and pass/123 give
                    // user=sample&pass=123. An element that is not an HttpParameter fails with
                    // code 1.
                    for (int i = 0; i < aParameters.size(); i++) {
                        if (i != 0) {
                            parameters += "&";
                        }
                        parameters += ((HttpParameter) aParameters.get(i)).sName;
                        parameters += "=" + ((HttpParameter) aParameters.get(i)).sValue;
                    }
                }
// choose request method
                if (aPost) {
                    request = "POST ";
                } else {
                    request = "GET ";
                }
                // absPath repeats the port only when the URL spelled it out, and it is used only
                // in the request line when a proxy is set.
                absPath = protocol + "://" + url.getHost();
                if (url.getPort() != -1) {
                    absPath += ":" + url.getPort();
                }
                if (url.getPath() == null || url.getPath().isEmpty()) {
                    relPath = "/";
                } else {
                    path = url.getPath();
                    relPath += path;
                }
                if ((url.getQuery() != null) && !url.getQuery().isEmpty()) {
                    query = url.getQuery();
                    if (!aPost && ((parameters != null) && !parameters.isEmpty())) {
                        query += "&" + parameters;
                    }
                } else if (!aPost) {
                    query = parameters;
                }
                if ((query != null) && !query.isEmpty()) {
                    relPath += "?" + query;
                }
                // A fragment is kept and sent as part of the request target.
                if ((url.getRef() != null) && !url.getRef().isEmpty()) {
                    ref = url.getRef();
                    relPath += "#" + ref;
                }
                if ((mProxyAddr != null) && !mProxyAddr.isEmpty()) {
                    request += absPath + relPath + " HTTP/1.0\r\n";
                } else {
                    request += relPath + " HTTP/1.0\r\n";
                }
                request += "Host: " + mHost + "\r\n";
                request += "Pragma: no-cache\r\n";
                // Connection: Close lets sendRequest treat end of stream as the end of the whole
                // response.
                request += "Connection: Close\r\n";
                request += "Accept: */*\r\n";
                request += "User-Agent: JavaAPI\r\n";
                // Sent whenever a user ID is set; an empty password still encodes as user followed
                // by a colon.
                if ( (mUserID != null) && !mUserID.isEmpty()) {
                    String userIDPass = mUserID + ":" + mPassword;
                    String basicCookie = encodeToBase64(userIDPass);
                    request += "Authorization: Basic " + basicCookie + "\r\n";
                }
                // Depends only on the proxy user ID, so the header is sent even when no proxy
                // address is set.
                if ( (mProxyUserID != null) && !mProxyUserID.isEmpty()) {
                    String userIDPass = mProxyUserID + ":" + mProxyPasswd;
                    String basicCookie = encodeToBase64(userIDPass);
                    request += "Proxy-Authorization: Basic " + basicCookie + "\r\n";
                }
                if (aPost) {
                    // Counts bytes in the platform default charset, the same encoding sendRequest
                    // uses to write the request.
                    request += "Content-Length: " + parameters.getBytes().length + "\r\n";
                    request += "Content-Type: application/x-www-form-urlencoded\r\n\r\n";
                    request += parameters;
                } else {
                    request += "Content-Length: 0\r\n\r\n";
                }
                if (mLogger.isDebugEnabled()) {
                    // credentials are masked in the log
                    mLogger.debug("Request:" + request.replaceAll("(Authorization: Basic )[^\r\n]*", "$1***"));
                }
// Network process
                response = sendRequest(request);
// Data process
                output = processResponse(response);
            } catch (HttpException e) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("", e);
                }
                // Rethrown unchanged, so the status code chosen by processResponse or sendRequest
                // reaches the caller.
                throw e;
            } catch (Exception e) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("", e);
                }
                // Any other failure becomes code 1, with the cause visible only in the debug log.
                throw new HttpException(1);
            }
        } else { //file
            String filename = "";
            File file = null;
            filename = aURL.substring(7);
            try {
                file = new File(filename);
            } catch (Exception ex) {
                throw new HttpException(4,
                                        "File:" + filename + " does not exist");
            }
            try (FileInputStream fileInputStream = new FileInputStream(filename)) {
                byte arrBuf[] = null;
                // The buffer is sized from the file length and passed to one read call, then
                // decoded with the platform default charset; any failure, including a missing
                // file, becomes code 5.
                int nlength = (int) file.length();
                arrBuf = new byte[nlength];
                fileInputStream.read(arrBuf);
                fileInputStream.close();
                output = new String(arrBuf);
            } catch (Exception e) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("", e);
                }
                throw new HttpException(5,
                                        "Error during reading file:" + filename);
            }
        }
        return output;
    }

    /**
     * @param aRequest String
     * @return String
     * @throws HttpException
     */
    private String sendRequest(String aRequest) throws HttpException {
        InputStream input = null;
        OutputStream output = null;
        String response = "";
        InputStreamReader reader = null;
        Socket socket = null;
        try {
            // A set proxy address takes precedence over the target host when opening the
            // connection.
            if ((mProxyAddr != null) && !mProxyAddr.isEmpty()) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Using proxy:" + mProxyAddr + " port:" + mProxyPort);
                }
                socket = new Socket(mProxyAddr, mProxyPort);
            } else {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Direct connect:" + mHost + " port:" + mPort);
                }
                if (mUseSSL) {
                    SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(mHost,
                        mPort);
                    SSLParameters sslParams = sslSocket.getSSLParameters();
                    // The HTTPS endpoint identification algorithm makes the handshake check the
                    // server certificate against mHost.
                    sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                    sslSocket.setSSLParameters(sslParams);
                    socket = sslSocket;
                } else {
                    socket = new Socket(mHost, mPort);
                }
            }
            input = socket.getInputStream();
            output = socket.getOutputStream();
            output.write(aRequest.getBytes());
            output.flush();
            StringBuilder buffer = new StringBuilder();
            // Bytes are decoded with the platform default charset.
            reader = new InputStreamReader(input);
            char arrBuf[] = null;
            arrBuf = new char[65536];
            int read = 0;
            // Appends the previous chunk before reading the next, so the first pass appends
            // nothing and the loop ends only at end of stream, when the server closes the
            // connection.
            while (true) {
                buffer.append(arrBuf, 0, read);
                read = reader.read(arrBuf, 0, 65536);
                if (read == -1) {
                    break;
                }
            }
            response = buffer.toString();
        } catch (UnknownHostException eHost) {
            // Uses code 5 and names the target host when no proxy is set, the proxy address
            // otherwise.
            throw new HttpException(
                5,
                "Can not connect to host:" +
                ( (mProxyAddr != null) &&
                mProxyAddr.isEmpty() ? mHost : mProxyAddr));
        } catch (Exception e) {
            // Every other failure is logged at error level and mapped to code 1.
            mLogger.error(e.getMessage(), e);
            throw new HttpException(1);
        } finally {
            // Closing errors are swallowed so they cannot replace the result or an exception
            // already thrown.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {}
        }
        return response;
    }

    /**
     * @param aHttpResponse String
     * @return String
     * @throws HttpException
     */
    private String processResponse(String aHttpResponse) throws HttpException {
// Parse
        String input = aHttpResponse;
        String response = "";
        String crlf = "\r\n";
        int index = 0;
        int statusCode = 0;
        String statusLine = "";
        String reasonPhrase = "";
        Map headers = null;
        try {
            headers = new HashMap();
// Parse status line
            if ( (index = input.indexOf(crlf)) != -1) {
                // The status line ends at the first CRLF.
                statusLine = input.substring(0, index);
                input = input.substring(index + 1);
            }
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Status Line:" + statusLine + "!");
            }
// Parse status code
// skip till after first space
            index = statusLine.indexOf(' ');
            // The text after the first space starts with the code: HTTP/1.0 404 Not Found gives
            // code 404 and reason Not Found, while a line without a reason leaves reasonPhrase
            // empty.
            statusLine = statusLine.substring(index + 1);
            index = statusLine.indexOf(' ');
            String code = "";
            if (index == -1) {
                code = statusLine;
            } else {
                code = statusLine.substring(0, index);
                statusLine = statusLine.substring(index + 1);
                reasonPhrase = statusLine;
            }
            // A non-numeric code throws here and is caught below as code 1.
            statusCode = Integer.parseInt(code);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Code:" + statusCode + " Reason:" + reasonPhrase + "!");
            }
// Headers
            String sHeaders = "";
            index = input.indexOf(crlf + crlf, index + 1);
            if (index != -1) {
                sHeaders = input.substring(0, index);
                input = input.substring(index + 4);
            }
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Headers:" + sHeaders + "!");
                mLogger.debug(aHttpResponse);
            }
            // StringTokenizer splits on each of CR and LF separately, so no empty header lines
            // come out.
            StringTokenizer eHeaders = new StringTokenizer(sHeaders, crlf);
            while (eHeaders.hasMoreElements()) {
                String nameValue = (String) eHeaders.nextElement();
                int pos = nameValue.indexOf(":");
                // A header line without a colon makes substring throw, which turns the whole
                // response into code 1. Names are lower-cased for lookup, and values keep any
                // leading space.
                String sName = nameValue.substring(0, pos);
                String sValue = nameValue.substring(pos + 1);
                headers.put(sName.toLowerCase(), sValue);
            }
        } catch (Exception e) {
            throw new HttpException(1);
        }
// Check response
        switch (statusCode) {
            // A 200 returns the body only when a Content-Type header was present; otherwise the
            // result is an empty string.
            case 200:
                if (headers.get("content-type") != null) {
                    response = input;
                }
                return response;
            // Every other status, redirects included, becomes an HttpException with that status
            // code, plus the reason phrase when one was sent.
            default:
                if ( (reasonPhrase != null) && reasonPhrase.isEmpty()) {
                    throw new HttpException(statusCode);
                }
                throw new HttpException(statusCode, reasonPhrase);
        }
    }

    /**
     * @param aSource String
     * @return String
     */
    private static String encodeToBase64(String aSource) {
// standard Base64 alphabet
        byte[] map = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
        };
        // Returns null for null; input bytes come from the platform default charset.
        if (aSource == null) {
            return null;
        }
        byte[] arrSrc = null;
        arrSrc = aSource.getBytes();
        // Each started group of three bytes yields four characters, so 9 bytes give 12 and 10
        // bytes give 16.
        byte[] arrDst = new byte[ (arrSrc.length + 2) / 3 * 4];
        int iSrc = 0;
        int iDst = 0;
        while (arrSrc.length - iSrc > 2) {
            // Masking with 0xff before the unsigned shift keeps bytes 128 to 255 from
            // sign-extending into an index outside the 64-entry table.
            arrDst[iDst++] = map[ ((arrSrc[iSrc] & 0xff) >>> 2)];
            arrDst[iDst++] = map[ (arrSrc[iSrc] << 4 & 0x30) | ((arrSrc[iSrc + 1] & 0xff) >>>
                4)];
            arrDst[iDst++] = map[ (arrSrc[iSrc + 1] << 2 & 0x3f) | ((arrSrc[iSrc + 2] & 0xff) >>>
                6)];
            arrDst[iDst++] = map[arrSrc[iSrc + 2] & 0x3f];
            iSrc += 3;
        }
        // A trailing pair yields three characters and a single byte two; the loop below pads with
        // = up to the precomputed length, so a 1-byte input ends in ==.
        if (iSrc < arrSrc.length) {
            if (arrSrc.length - iSrc == 2) {
                arrDst[iDst++] = map[(arrSrc[iSrc] & 0xff) >>> 2];
                arrDst[iDst++] = map[ (arrSrc[iSrc] << 4 & 0x30) |
                    ((arrSrc[iSrc + 1] & 0xff) >>> 4)];
                arrDst[iDst++] = map[arrSrc[iSrc + 1] << 2 & 0x3f];
            } else {
                arrDst[iDst++] = map[(arrSrc[iSrc] & 0xff) >>> 2];
                arrDst[iDst++] = map[arrSrc[iSrc] << 4 & 0x30];
            }
        }
        for (; iDst < arrDst.length; iDst++) {
            arrDst[iDst] = (byte) '=';
        }
        return new String(arrDst);
    }
}
