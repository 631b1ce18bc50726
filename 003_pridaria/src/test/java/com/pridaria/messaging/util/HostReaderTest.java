/*
 * Checks that HostReader builds a version-6 host description from a hosts XML document, read both
 * from a string and over HTTP. DESCRIPTOR holds one active trading host with a station and a URL,
 * one inactive host, a nested price host group named by the active host's price_terminal, and an
 * opentoken. checkV6 asserts what must be extracted from it and is shared by the string and HTTP
 * tests. Further tests cover text outside Latin-1, the error for an inactive host and the parse
 * error for an unknown element.
 */
package com.pridaria.messaging.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.pridaria.GenericException;
import com.pridaria.messaging.TradingSessionDesc;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class HostReaderTest {

    /**
     * Demo's price_terminal names the nested hosts group DemoPrices, which is how checkV6 finds
     * Price1 as Demo's price host.
     */
    static final String DESCRIPTOR =
        "<?xml version=\"1.0\"?>\n"
        + "<hosts version=\"6.0\">\n"
        + " <host name=\"Demo\" status=\"active\" type=\"trading\" id=\"FXCM\" subid=\"D1\" description=\"Demo account\""
        + "  S=\"c2FsdA==\" price_terminal=\"DemoPrices\">\n"
        + "  <stations><station name=\"Main\"/></stations>\n"
        + "  <urls><url name=\"u1\" urlString=\"http://127.0.0.1:1/\" protocol=\"http\" secure=\"false\" params=\"polling-interval=100\"/></urls>\n"
        + " </host>\n"
        + " <host name=\"Old\" status=\"inactive\" inactive_text=\"Closed for good\" type=\"trading\" id=\"FXCM\" subid=\"O1\"/>\n"
        + " <hosts name=\"DemoPrices\">\n"
        + "  <host name=\"Price1\" status=\"active\" type=\"price\"/>\n"
        + " </hosts>\n"
        + " <opentoken>t</opentoken>\n"
        + "</hosts>\n";

    private static void checkV6(HostDesc desc) throws Exception {
        assertTrue(desc instanceof HostDescV6);
        HostDescV6 v6 = (HostDescV6) desc;
        TradingSessionDesc[] sessions = v6.retrieveSessionDescriptions();
        // Two descriptions, with Demo first; the document has two top-level trading hosts, Demo
        // and Old.
        assertEquals(2, sessions.length);
        assertEquals("FXCM", sessions[0].getID());
        assertEquals("D1", sessions[0].getSubID());
        assertEquals("Demo account", sessions[0].getDesc());
        // Host attributes become properties; price_terminal is fetched as PRICE_TERMINAL, so
        // lookups use upper-case keys.
        assertEquals("c2FsdA==", sessions[0].getProperty("S"));
        assertEquals("DemoPrices", sessions[0].getProperty("PRICE_TERMINAL"));
        HostElement host = v6.get("Demo");
        assertNotNull(host.getStations().getStation("Main"));
        // The params attribute "polling-interval=100" is split into a map. If the first URL is not
        // a UrlElement, the expression gives null and the assertion fails.
        assertEquals("100", host.getUrls().getUrls().get(0) instanceof UrlElement
            ? ((UrlElement) host.getUrls().getUrls().get(0)).getParams().get("polling-interval") : null);
        assertEquals("Price1", v6.getPriceChannelHostElements("Demo").iterator().next().getName());
        assertNotNull(v6.getOpentoken());
    }

    @Test
    public void readsAVersionSixDescriptorFromXml() throws Exception {
        checkV6(new HostReader().readFromXML(DESCRIPTOR, "Demo", "Main"));
    }

    @Test
    public void keepsCharactersBeyondLatin1() throws Exception {
        // ü lies inside Latin-1 and € does not, so the reader must keep both.
        HostDesc desc = new HostReader().readFromXML(DESCRIPTOR.replace("Demo account", "Z\u00fcrich desk \u20ac"), "Demo", "Main");
        assertEquals("Z\u00fcrich desk \u20ac", ((HostDescV6) desc).retrieveSessionDescriptions()[0].getDesc());
    }

    @Test
    public void readsTheDescriptorOverHttpWithTheLoginForm() throws Exception {
        // Port 0 lets the system pick a free port. The handler keeps the posted request body in
        // form and answers with DESCRIPTOR.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuilder form = new StringBuilder();
        server.createContext("/hosts", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                form.append(new String(in.readAllBytes(), StandardCharsets.US_ASCII));
            }
            // US-ASCII is enough here because DESCRIPTOR contains only ASCII characters.
            byte[] body = DESCRIPTOR.getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hosts";
            checkV6(new HostReader().read(url, "Demo", "Main", "john"));
            // The posted form must hold PN, SN and LN in this order, carrying the host, station
            // and login passed to read, followed by MV=3.0.
            assertTrue(form.toString(), form.toString().contains("PN=Demo&SN=Main&LN=john&MV=3.0"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void refusesAnInactiveHostAndAnUnknownElement() throws Exception {
        HostDesc desc = new HostReader().readFromXML(DESCRIPTOR, "Demo", "Main");
        try {
            // Looking up the inactive host throws a GenericException whose message is its
            // inactive_text.
            desc.get("Old");
            fail();
        } catch (GenericException e) {
            assertEquals("Closed for good", e.getMessage());
        }
        try {
            // An element the reader does not know fails the whole parse with a CfxParserException.
            new HostReader().readFromXML("<hosts version=\"6.0\"><bogus/></hosts>", "Demo", "Main");
            fail();
        } catch (CfxParserException e) {
            assertTrue(e.getMessage().startsWith("P: Generic"));
        }
    }
}
