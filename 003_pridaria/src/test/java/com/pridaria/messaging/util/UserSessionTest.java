/*
 * Drives full session lifecycles through ConnectionManagerEx against one TradingServerStub started
 * for the class, with init setting only the relogin timeout. Each test registers a fresh user
 * through newUser, so logins never collide between tests. session builds a session and selects its
 * first trading session, and opened also opens it. Messages and status changes arrive on other
 * threads, so listeners collect them into CopyOnWriteArrayList instances and tests wait with
 * waitFor rather than asserting at once. The tests cover password, PIN, SSO and attach logons, the
 * price session of a DoubleUserSession, commands and batches, forcing a poll, status
 * notifications, relogin after the server kicks a session, and password changes.
 */
package com.pridaria.messaging.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridaria.GenericException;
import com.pridaria.messaging.ConnectionManagerEx;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.messaging.TradingSessionDesc;
import com.pridaria.stubs.TradingServerStub;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user session jobs of ConnectionManagerEx's sessions against the trading server stand-in.
 */
public class UserSessionTest {
    private static TradingServerStub cServer;
    /**
     * Counter behind the logins user1, user2 and so on; it is static, so logins stay unique across
     * all tests of one run.
     */
    private static int cUsers;

    @BeforeClass
    public static void startServer() throws Exception {
        cServer = new TradingServerStub(0, 200);
        cServer.start();
        // relogins wait 200 ms, not the 2 s default
        Properties p = new Properties();
        p.setProperty("com.pridaria.messaging.IConnectionManager.ReloginTimeout", "200");
        ConnectionManagerEx.init(p);
    }

    @AfterClass
    public static void stopServer() {
        ConnectionManagerEx.cleanup();
        cServer.stop();
    }

    private static String newUser(String aPin) {
        String login = "user" + (++cUsers);
        // The password is always "pw-" plus the login, which session and opened rely on; a null
        // aPin registers a user without a PIN.
        cServer.addUser(login, "pw-" + login, aPin);
        return login;
    }

    private static IUserSession session(String aLogin, String aPassword) throws GenericException {
        IUserSession s = ConnectionManagerEx.createUserSession(cServer.getDescriptorUrl(), "Demo", aLogin, aPassword, "TEST");
        assertTrue(s.loadStationDescriptor());
        s.setTradingSession(s.retrieveTradingSessions()[0]);
        return s;
    }

    private static IUserSession opened(String aLogin) throws GenericException {
        IUserSession s = session(aLogin, "pw-" + aLogin);
        assertTrue(s.open());
        return s;
    }

    static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
        // Checks every 50 ms, up to 200 times (about 10 s), then asserts once more, so a condition
        // that never holds fails the test.
        for (int i = 0; i < 200 && !aCondition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(aCondition.getAsBoolean());
    }

    private static String openFails(IUserSession aSession, String aExtra) {
        try {
            aSession.open(aExtra);
            fail("open succeeded");
        } catch (GenericException e) {
            return e.getMessage();
        }
        return null;
    }

    private IMessage command(IUserSession aSession, String aCommand, String aName, String aValue) throws GenericException {
        // Builds a U54 with a fresh request ID in 112, the command in 9028, and one group of name
        // 9017 and value 9018 in the list 9016. Replies are later found by the text "name;value".
        IMessage msg = aSession.getMessageFactory().createMessage(aSession.getSessionID(), "U54");
        msg.setValue("112", aSession.getNextRequestID());
        msg.setValue("9028", aCommand);
        IFieldGroupList list = aSession.getMessageFactory().createFieldGroupList();
        IFieldGroup group = aSession.getMessageFactory().createFieldGroup();
        group.setValue("9017", aName);
        group.setValue("9018", aValue);
        list.put(group);
        msg.setValue("9016", list);
        return msg;
    }

    private static IMessage find(List<IMessage> aMessages, String aType, String aText) {
        for (IMessage m : aMessages) {
            // Returns the first match in arrival order; the text is matched against the whole
            // toString output.
            if (aType.equals(m.getMsgType()) && m.toString().contains(aText)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void passwordLogonWithDescriptorSessionsAndPriceSession() throws Exception {
        String login = newUser(null);
        IUserSession s = session(login, "pw-" + login);
        assertEquals("Demo", s.getTradingSession().getSubID());
        assertTrue(s.open());
        // Only the relogin timeout was set, and the manager still yields a DoubleUserSession.
        assertTrue(s instanceof DoubleUserSession);
        assertEquals(login, cServer.getSession(s.getSessionID()).mUser.mLogin);
        assertEquals(cServer.getSession(s.getSessionID()).mUser.mUserID, s.getUserID());
        // The server records the trading session as the parent of the price session.
        IUserSession price = ((DoubleUserSession) s).mPriceSession;
        assertEquals(s.getSessionID(), cServer.getSession(price.getSessionID()).mParentSID);
        s.close();
        assertTrue(s.isClosed());
        // Closing s also ends the price session on the server.
        assertNull(cServer.getSession(price.getSessionID()));
    }

    @Test
    public void ownConnectionManagerWithoutTimeoutSettingsLogsOn() throws Exception {
        String login = newUser(null);
        IConnectionManager manager = new DoubleConnectionManager();
        manager.setProperties(new Properties());
        // A manager given empty properties, with no timeouts set, must still log on.
        IUserSession s = manager.createUserSession(cServer.getDescriptorUrl(), "Demo", "Demo", "FXCM", "Demo", login, "pw-" + login, "TEST");
        assertTrue(s.loadStationDescriptor());
        s.setTradingSession(s.retrieveTradingSessions()[0]);
        assertTrue(s.open());
        s.close();
    }

    @Test
    public void wrongPasswordFailsWithTheServersText() throws Exception {
        assertEquals("Invalid login or password", openFails(session(newUser(null), "wrong"), null));
    }

    @Test
    public void sessionListFromTheServerKeepsTheSaltPadding() throws Exception {
        String login = newUser(null);
        // With "?v=2.0", the session list comes from the server. The S property must keep its
        // trailing "=" padding.
        IUserSession s = ConnectionManagerEx.createUserSession(cServer.getDescriptorUrl() + "?v=2.0", "Demo", login, "pw-" + login, "TEST");
        assertTrue(s.loadStationDescriptor());
        TradingSessionDesc[] tsds = s.retrieveTradingSessions();
        assertEquals(2, tsds.length);
        assertTrue(tsds[0].getProperty("S").endsWith("="));
        s.setTradingSession(tsds[0]);
        assertTrue(s.open());
        s.close();

        IUserSession unknown = ConnectionManagerEx.createUserSession(cServer.getDescriptorUrl() + "?v=2.0", "Demo", "nobody", "x", "TEST");
        assertTrue(unknown.loadStationDescriptor());
        try {
            // The unknown user fails only when sessions are retrieved, not when the descriptor is
            // loaded.
            unknown.retrieveTradingSessions();
            fail();
        } catch (GenericException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown user"));
        }
    }

    @Test
    public void pinLogon() throws Exception {
        String login = newUser("1234");
        // Each attempt uses a new session: no PIN, a wrong PIN, then the right PIN passed as a
        // "PIN=" extra.
        assertEquals("PIN required", openFails(session(login, "pw-" + login), null));
        assertEquals("Invalid PIN", openFails(session(login, "pw-" + login), "PIN=4321"));
        IUserSession s = session(login, "pw-" + login);
        assertTrue(s.open("PIN=1234"));
        s.close();
    }

    @Test
    public void ssoLogon() throws Exception {
        String login = newUser(null);
        // Logs on with a token the server issued for login, with null login and password and no
        // trading session selected before open.
        IUserSession s = ConnectionManagerEx.createUserSessionSso(cServer.getDescriptorUrl(), "Demo", null, null, cServer.issueSsoToken(login), "TEST");
        assertTrue(s.loadStationDescriptor());
        assertTrue(s.open());
        assertEquals(login, cServer.getSession(s.getSessionID()).mUser.mLogin);
        s.close();

        IUserSession bad = ConnectionManagerEx.createUserSessionSso(cServer.getDescriptorUrl(), "Demo", null, null, "no-such-token", "TEST");
        assertTrue(bad.loadStationDescriptor());
        assertEquals("Invalid SSO token", openFails(bad, null));
    }

    @Test
    public void attachToAnExistingSession() throws Exception {
        String login = newUser(null);
        IUserSession first = opened(login);
        IUserSession second = session(login, "pw-" + login);
        // The "SID=" extra attaches to the first session, so both share one session ID; S0 is
        // unknown to the server.
        assertTrue(second.open("SID=" + first.getSessionID()));
        assertEquals(first.getSessionID(), second.getSessionID());
        assertEquals("Session S0 not found", openFails(session(login, "pw-" + login), "SID=S0"));
        first.close();
        second.close();
    }

    @Test
    public void sendAndReceiveRepliesAndPushes() throws Exception {
        IUserSession s = opened(newUser(null));
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        List<ITransportable> objects = new CopyOnWriteArrayList<ITransportable>();
        s.setMessageListener((IUserMessageListener) (us, m) -> messages.add(m));
        s.setMessageListener((IUserTransportableListener) (us, t) -> objects.add(t));
        IMessage cmd = command(s, "77", "Color", "blue");
        // send returns once the message is posted; the U55 reply arrives later, carrying the same
        // 112.
        assertEquals("Posted to queue", s.send(cmd));
        String rid = cmd.getValueString("112");
        waitFor(() -> find(messages, "U55", "Color;blue") != null);
        assertEquals(rid, find(messages, "U55", "Color;blue").getValueString("112"));
        // The same reply also reaches the transportable listener, with the request ID of the
        // command.
        waitFor(() -> objects.stream().anyMatch(t -> rid.equals(t.getRequestID())));
        // what the command pushed, and what the server pushes by itself, arrive through the poll
        waitFor(() -> find(messages, "U60", "CMD;77;" + rid) != null);
        // A push the server starts by itself also arrives through the poll.
        cServer.getSession(s.getSessionID()).push(TradingServerStub.map("35", "U60", "58", "0;\nNEWS;1"));
        waitFor(() -> find(messages, "U60", "NEWS;1") != null);
        s.close();
    }

    @Test
    public void heartbeatsReachTheListenerWhenAdminMessagesAreListenedTo() throws Exception {
        // The flag only needs to be on while the session is created and opened; clearing it
        // afterwards does not stop this session from getting admin messages.
        ConnectionManagerEx.setListenAdminMessages(true);
        IUserSession s = opened(newUser(null));
        ConnectionManagerEx.setListenAdminMessages(false);
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        s.setMessageListener((IUserMessageListener) (us, m) -> messages.add(m));
        // A type "1" message with 112 set to TR-1 must be answered by a type "0" message with the
        // same 112.
        IMessage testRequest = s.getMessageFactory().createMessage(s.getSessionID(), "1");
        testRequest.setValue("112", "TR-1");
        s.send(testRequest);
        waitFor(() -> messages.stream().anyMatch(m -> "0".equals(m.getMsgType()) && "TR-1".equals(m.getValueString("112"))));
        s.close();
    }

    @Test
    public void batchRepliesArriveOneByOne() throws Exception {
        IUserSession s = opened(newUser(null));
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        s.setMessageListener((IUserMessageListener) (us, m) -> messages.add(m));
        IMessage batch = s.getMessageFactory().createMessage(s.getSessionID(), "U54.Batch.Req");
        batch.setValue("112", s.getNextRequestID());
        IFieldGroupList list = s.getMessageFactory().createFieldGroupList();
        // Both commands use 77, so each gets its own U55 reply.
        list.put(command(s, "77", "Size", "1"));
        list.put(command(s, "77", "Size", "2"));
        batch.setValue("9036", list);
        s.send(batch);
        waitFor(() -> find(messages, "U55", "Size;1") != null && find(messages, "U55", "Size;2") != null);

        // Adding a 78 command makes the command IDs differ, and send throws instead of posting.
        list.put(command(s, "78", "Size", "3"));
        try {
            s.send(batch);
            fail();
        } catch (GenericException e) {
            assertEquals("Different FXCMCommandIDs in a single BatchRequest is unsupported", e.getMessage());
        }
        s.close();
    }

    @Test
    public void forceBringsThePollForward() throws Exception {
        // A server built with 60000 instead of 200, so without force the pushed message would not
        // arrive within waitFor's 10 s.
        TradingServerStub slow = new TradingServerStub(0, 60000);
        slow.start();
        try {
            slow.addUser("slow", "pw", null);
            IUserSession s = ConnectionManagerEx.createUserSession(slow.getDescriptorUrl(), "Demo", "slow", "pw", "TEST");
            assertTrue(s.loadStationDescriptor());
            s.setTradingSession(s.retrieveTradingSessions()[0]);
            assertTrue(s.open());
            List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
            s.setMessageListener((IUserMessageListener) (us, m) -> messages.add(m));
            slow.getSession(s.getSessionID()).push(TradingServerStub.map("35", "U60", "58", "0;\nNEWS;2"));
            s.force();
            waitFor(() -> find(messages, "U60", "NEWS;2") != null);
            s.close();
        } finally {
            // Stopped in finally so this second server never outlives the test.
            slow.stop();
        }
    }

    @Test
    public void statusNotifications() throws Exception {
        String login = newUser(null);
        IUserSession s = session(login, "pw-" + login);
        List<ISessionStatus> statuses = new CopyOnWriteArrayList<ISessionStatus>();
        s.setSessionStatusListener((us, st) -> statuses.add(st));
        assertTrue(s.open());
        waitFor(() -> statuses.stream().anyMatch(st -> st.getStatusCode() == ISessionStatus.STATUSCODE_LOGGEDIN));
        // CONNECTING must already have been reported by the time LOGGEDIN has arrived.
        assertTrue(statuses.stream().anyMatch(st -> st.getStatusCode() == ISessionStatus.STATUSCODE_CONNECTING));
        s.close();
        // DISCONNECTED is reported asynchronously after close.
        waitFor(() -> statuses.stream().anyMatch(st -> st.getStatusCode() == ISessionStatus.STATUSCODE_DISCONNECTED));
    }

    @Test
    public void reloginAfterTheServerForcesAReconnect() throws Exception {
        IUserSession s = opened(newUser(null));
        String sid = s.getSessionID();
        List<ISessionStatus> statuses = new CopyOnWriteArrayList<ISessionStatus>();
        s.setSessionStatusListener((us, st) -> statuses.add(st));
        cServer.kick(sid, "Maintenance");
        // The server's text reaches the status listener first; the relogin then gives a new
        // session ID the server knows.
        waitFor(() -> statuses.stream().anyMatch(st -> String.valueOf(st.getStatusMessage()).contains("Maintenance")));
        // A null ID is allowed while the relogin is still in progress.
        waitFor(() -> s.getSessionID() != null && !sid.equals(s.getSessionID()) && cServer.getSession(s.getSessionID()) != null);
        // the price session is opened again for the new session
        waitFor(() -> ((DoubleUserSession) s).mPriceSession != null && cServer.getSession(((DoubleUserSession) s).mPriceSession.getSessionID()) != null
                && s.getSessionID().equals(cServer.getSession(((DoubleUserSession) s).mPriceSession.getSessionID()).mParentSID));
        // The relogin keeps the same session object open.
        assertFalse(s.isClosed());
        s.close();
    }

    @Test
    public void changePasswordByCommandAndByUserRequest() throws Exception {
        String login = newUser(null);
        IUserSession s = opened(login);
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        s.setMessageListener((IUserMessageListener) (us, m) -> messages.add(m));
        // Command 39 with Psw set to "second" changes the password; its U55 reply contains OK.
        s.send(command(s, "39", "Psw", "second"));
        waitFor(() -> find(messages, "U55", "OK") != null);
        // the relogin after a forced reconnect logs in with the new password
        String sid = s.getSessionID();
        // The relogin after this kick succeeds only with the new password "second".
        cServer.kick(sid, "again");
        waitFor(() -> s.getSessionID() != null && !sid.equals(s.getSessionID()) && cServer.getSession(s.getSessionID()) != null);

        // A BE message with 923, 924 and 925 changes the password to "third", and a BF reply
        // containing OK confirms it.
        IMessage be = s.getMessageFactory().createMessage(s.getSessionID(), "BE");
        be.setValue("923", s.getNextRequestID());
        be.setValue("924", 3);
        be.setValue("925", "third");
        s.send(be);
        waitFor(() -> find(messages, "BF", "OK") != null);
        s.close();
        // After both changes, "second" is refused and "third" logs on with a session ID different
        // from the one kicked earlier.
        assertEquals("Invalid login or password", openFails(session(login, "second"), null));
        IUserSession next = session(login, "third");
        assertTrue(next.open());
        assertNotEquals(sid, next.getSessionID());
        assertNotNull(next.getSessionID());
        next.close();
    }
}
