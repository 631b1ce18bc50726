/*
 * Exercises ConnectionManagerEx against one TradingServerStub shared by all tests of the class,
 * which is started once with the single user "cm". Each test reaches the server by creating a
 * session from the server's descriptor URL through create. ConnectionManagerEx keeps its settings
 * statically, so tests that change the manager class or the polling interval set them back.
 * stopServer also selects DoubleConnectionManager and calls cleanup before stopping the server, so
 * no registered session outlives it. The tests cover choosing the manager class from properties,
 * passing a property through to the server, the interval used when a descriptor gives none, and
 * the session registry.
 */
package com.pridaria.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridaria.messaging.util.DoubleUserSession;
import com.pridaria.messaging.util.UniversalUserSession;
import com.pridaria.stubs.TradingServerStub;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ConnectionManagerEx's own jobs: configuration, the session registry and cleanup.
 */
public class ConnectionManagerExTest {
    private static final String CLASS_NAME = "com.pridaria.messaging.IConnectionManager.ClassName";
    private static TradingServerStub cServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // The 200 matches the polling-interval=200 that the setInterval test strips from the
        // served descriptor.
        cServer = new TradingServerStub(0, 200);
        cServer.addUser("cm", "secret", null);
        cServer.start();
    }

    @AfterClass
    public static void stopServer() {
        Properties p = new Properties();
        p.setProperty(CLASS_NAME, "com.pridaria.messaging.util.DoubleConnectionManager");
        ConnectionManagerEx.init(p);
        ConnectionManagerEx.cleanup();
        cServer.stop();
    }

    private static IUserSession create() {
        return ConnectionManagerEx.createUserSession(cServer.getDescriptorUrl(), "Demo", "cm", "secret", "TEST");
    }

    @Test
    public void initPicksTheConnectionManagerAndPassesPropertiesToTheTransport() throws Exception {
        // The manager in effect before this test's init produces DoubleUserSession sessions.
        assertTrue(create() instanceof DoubleUserSession);

        File file = File.createTempFile("fxmsg", ".properties");
        file.deleteOnExit();
        try (FileWriter w = new FileWriter(file)) {
            // The file names UniversalConnectionManager as the class and adds an Agent property;
            // init reads it by path.
            w.write(CLASS_NAME + "=com.pridaria.messaging.util.UniversalConnectionManager\n"
                    + "com.pridaria.messaging.IConnectionManager.Agent=TEST-AGENT\n");
        }
        ConnectionManagerEx.init(file.getAbsolutePath());
        IUserSession s = create();
        assertFalse(s instanceof DoubleUserSession);
        assertTrue(s instanceof UniversalUserSession);
        assertTrue(s.loadStationDescriptor());
        s.setTradingSession(s.retrieveTradingSessions()[0]);
        assertTrue(s.open());
        // The Agent value from the file shows up in the server's record of the session, so
        // properties reach the transport.
        assertEquals("TEST-AGENT", cServer.getSession(s.getSessionID()).mAgent);
        s.close();

        Properties p = new Properties();
        p.setProperty(CLASS_NAME, "com.pridaria.messaging.util.DoubleConnectionManager");
        // Restores the Double manager so later tests get the sessions they expect.
        ConnectionManagerEx.init(p);
        assertTrue(create() instanceof DoubleUserSession);
    }

    @Test
    public void setIntervalSetsThePollingOfAUrlThatGivesNone() throws Exception {
        File file = File.createTempFile("hosts", ".xml");
        file.deleteOnExit();
        try (InputStream in = new URL(cServer.getDescriptorUrl() + "?LN=cm").openStream()) {
            // Fetches the descriptor as served for login cm and removes its polling-interval
            // parameter, so a session built from the file has no interval of its own.
            Files.writeString(file.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(";polling-interval=200", ""));
        }
        // With a 300 ms interval, the 2 s sleep below allows about 6 polls, so the test requires
        // at least 5. An interval of 2000 would allow about one.
        ConnectionManagerEx.setInterval(300);
        IUserSession s = ConnectionManagerEx.createUserSession("file://" + file.getAbsolutePath(), "Demo", "cm", "secret", "TEST");
        assertTrue(s.loadStationDescriptor());
        s.setTradingSession(s.retrieveTradingSessions()[0]);
        List<IMessage> polls = new CopyOnWriteArrayList<IMessage>();
        s.setMessageListener((IUserMessageListener) (us, m) -> {
            // Only U60 messages whose field 9028 is "0" are counted.
            if ("U60".equals(m.getMsgType()) && "0".equals(m.getValueString("9028"))) {
                polls.add(m);
            }
        });
        assertTrue(s.open());
        Thread.sleep(2000);
        s.close();
        // Set to 2000 so sessions created later do not poll every 300 ms.
        ConnectionManagerEx.setInterval(2000);
        assertTrue(polls.size() + " polls in 2 s", polls.size() >= 5);
    }

    @Test
    public void sessionsAreFoundBySessionIdUntilCleanup() throws Exception {
        IUserSession s = create();
        assertTrue(s.loadStationDescriptor());
        s.setTradingSession(s.retrieveTradingSessions()[0]);
        assertTrue(s.open());
        String sid = s.getSessionID();
        assertSame(s, ConnectionManagerEx.getUserSession(sid));
        assertEquals(Collections.singletonList(s), Collections.list(ConnectionManagerEx.getUserSessions(sid)));
        // An unregistered session ID gives null rather than an exception.
        assertNull(ConnectionManagerEx.getUserSession("S0"));

        // Cleanup closes the open session, the server forgets its ID, and the registry no longer
        // returns it.
        ConnectionManagerEx.cleanup();
        assertTrue(s.isClosed());
        assertNull(cServer.getSession(sid));
        assertNull(ConnectionManagerEx.getUserSession(sid));
    }
}
