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
import java.util.Collections;
import java.util.Properties;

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
        assertTrue(create() instanceof DoubleUserSession);

        File file = File.createTempFile("fxmsg", ".properties");
        file.deleteOnExit();
        try (FileWriter w = new FileWriter(file)) {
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
        assertEquals("TEST-AGENT", cServer.getSession(s.getSessionID()).mAgent);
        s.close();

        Properties p = new Properties();
        p.setProperty(CLASS_NAME, "com.pridaria.messaging.util.DoubleConnectionManager");
        ConnectionManagerEx.init(p);
        assertTrue(create() instanceof DoubleUserSession);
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
        assertNull(ConnectionManagerEx.getUserSession("S0"));

        ConnectionManagerEx.cleanup();
        assertTrue(s.isClosed());
        assertNull(cServer.getSession(sid));
        assertNull(ConnectionManagerEx.getUserSession(sid));
    }
}
