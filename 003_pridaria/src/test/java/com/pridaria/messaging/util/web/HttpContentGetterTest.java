package com.pridaria.messaging.util.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pridaria.messaging.http.HttpConnection;
import com.pridaria.messaging.http.IHttpRequest;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpContentGetterTest {

    private HttpServer mServer;
    private String mBase;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; mBase reads the chosen port back from
        // getAddress.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.US_ASCII));
            // The query and the body are joined with no separator, so a query of "q=1" and a body
            // of "&body=2" read "page q=1&body=2".
            byte[] body = ("page " + exchange.getRequestURI().getQuery()
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII);
            int code = expected.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401;
            // The challenge header goes out on every reply, so a 401 always tells the client that
            // Basic authentication is asked for.
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"page\"");
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        mBase = "127.0.0.1:" + mServer.getAddress().getPort() + "/page";
    }

    @After
    public void stop() {
        mServer.stop(0);
    }

    private static Vector<HttpParameter> params() {
        Vector<HttpParameter> v = new Vector<HttpParameter>();
        v.add(new HttpParameter("user", "sample"));
        return v;
    }

    @Test
    public void fetchesAPageWithBasicAuthWithOrWithoutScheme() throws Exception {
        HttpContentGetter getter = new HttpContentGetter();
        getter.setBasicAuth("user", "secret");
        // The single parameter becomes the query "user=sample", and the GET sends no body, giving
        // "page user=sample".
        assertEquals("page user=sample", getter.getTextContent("http://" + mBase, false, params()));
        assertEquals("page user=sample", getter.getTextContent(mBase, false, params()));
    }

    @Test
    public void apacheRequestPostsItsBodyWithTheConnectionsCredentials() throws Exception {
        HttpConnection connection = HttpConnection.httpConnect("127.0.0.1", mServer.getAddress().getPort(), "user", "secret");
        IHttpRequest request = connection.openRequest("POST", "/page?q=1", "*/*", 0, null, "Apache", 5000);
        // The body starts with "&", so in the echoed text it reads as part of the query.
        byte[] body = "&body=2".getBytes(StandardCharsets.US_ASCII);
        request.send(body, 0, body.length);
        // A 200 shows that the credentials given to httpConnect were sent with this request.
        assertEquals(200, request.getSuccessStatus());
        assertEquals("page q=1&body=2", new String(request.getResponseBody(), StandardCharsets.US_ASCII));
        connection.close();
    }

    @Test
    public void reportsTheServersRefusalAndAnEmptyUrl() {
        HttpContentGetter getter = new HttpContentGetter();
        getter.setBasicAuth("user", "wrong");
        try {
            getter.getTextContent("http://" + mBase, false, params());
            fail();
        } catch (HttpException e) {
            // The server's 401 comes back as the exception's error code.
            assertEquals(401, e.getErrorCode());
        }
        try {
            getter.getTextContent("", false, null);
            fail();
        } catch (HttpException e) {
            // An empty URL fails with code 2, a value outside the range of HTTP status codes.
            assertEquals(2, e.getErrorCode());
        }
    }
}
