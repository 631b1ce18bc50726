package com.pridaria.messaging.util.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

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
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.US_ASCII));
            byte[] body = ("page " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.US_ASCII);
            int code = expected.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401;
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
        assertEquals("page user=sample", getter.getTextContent("http://" + mBase, false, params()));
        assertEquals("page user=sample", getter.getTextContent(mBase, false, params()));
    }

    @Test
    public void reportsTheServersRefusalAndAnEmptyUrl() {
        HttpContentGetter getter = new HttpContentGetter();
        getter.setBasicAuth("user", "wrong");
        try {
            getter.getTextContent("http://" + mBase, false, params());
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.getErrorCode());
        }
        try {
            getter.getTextContent("", false, null);
            fail();
        } catch (HttpException e) {
            assertEquals(2, e.getErrorCode());
        }
    }
}
