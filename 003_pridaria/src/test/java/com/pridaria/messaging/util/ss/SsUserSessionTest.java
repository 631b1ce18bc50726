/*
 * Runs SsUserSession market-data requests end to end against one TradingServerStub started for the
 * whole class, with ConnectionManagerEx set to SsConnectionManager so that every session made by
 * open is an SsUserSession of a fresh user. Each test sends MarketDataRequest or raw e messages
 * and then polls the listener's CopyOnWriteArrayList through find and waitFor until the expected
 * W, Y, f or U60 message shows up. Meanwhile cDesk moves prices or trading status and cServer
 * kicks sessions to force relogins or end price channels. The server, desk and user counter are
 * static and shared by all tests, so each test logs in as its own user and restores any server
 * handler or quoted state it changes.
 */
package com.pridaria.messaging.util.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.pretrade.MarketDataRequest;
import com.pridaria.messaging.ConnectionManagerEx;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.stubs.TradingDesk;
import com.pridaria.stubs.TradingServerStub;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The market-data jobs of an SsUserSession (ConnectionManagerEx with SsConnectionManager) against
 * the trading server stand-in and its price hosts.
 */
public class SsUserSessionTest {
    /**
     * The property key that ConnectionManagerEx.init reads to choose the connection manager class.
     */
    private static final String CLASS_NAME = "com.pridaria.messaging.IConnectionManager.ClassName";
    /**
     * The second argument is the id that the tests expect in field 9000 of this instrument's
     * messages: 1 here, 2 for USD/JPY, 3 for GBP/USD.
     */
    private static final Instrument EURUSD = new Instrument("EUR/USD", 1, 5);
    private static final Instrument USDJPY = new Instrument("USD/JPY", 2, 3);
    private static final Instrument GBPUSD = new Instrument("GBP/USD", 3, 5);
    private static TradingServerStub cServer;
    private static TradingDesk cDesk;
    /**
     * Counter behind the logins md1, md2 and so on, so each open call adds a user the server has
     * not seen before.
     */
    private static int cUsers;

    @BeforeClass
    public static void startServer() throws Exception {
        cServer = new TradingServerStub(0, 200);
        cServer.start();
        cDesk = cServer.getDesk();
        Properties p = new Properties();
        p.setProperty(CLASS_NAME, SsConnectionManager.class.getName());
        // From here on, sessions created through ConnectionManagerEx use SsConnectionManager.
        ConnectionManagerEx.init(p);
    }

    @AfterClass
    public static void stopServer() {
        Properties p = new Properties();
        // Points the static manager setting back to DoubleConnectionManager before cleanup, so it
        // does not stay on SsConnectionManager after this class.
        p.setProperty(CLASS_NAME, "com.pridaria.messaging.util.DoubleConnectionManager");
        ConnectionManagerEx.init(p);
        ConnectionManagerEx.cleanup();
        cServer.stop();
    }

    /** A session of a new user, opened, whose messages go to aMessages. */
    private static SsUserSession open(List<IMessage> aMessages) throws Exception {
        String login = "md" + (++cUsers);
        cServer.addUser(login, "pw", null);
        IUserSession s = ConnectionManagerEx.createUserSession(cServer.getDescriptorUrl(), "Demo", login, "pw", "TEST");
        assertTrue(s.loadStationDescriptor());
        // Takes the first trading session the descriptor lists; it has to be set before open.
        s.setTradingSession(s.retrieveTradingSessions()[0]);
        // The listener is set before open, so messages that arrive right after logon are also
        // collected.
        s.setMessageListener((IUserMessageListener) (us, m) -> aMessages.add(m));
        assertTrue(s.open());
        // The cast holds because startServer made SsConnectionManager the manager class.
        return (SsUserSession) s;
    }

    /**
     * Returns the summary text from IUserSession.send, which tests compare to strings such as
     * "posted 2 MarketDataRequests to 2 MDTs". A null aFormat passes null to setResponseFormat.
     */
    private static String send(IUserSession aSession, ISubscriptionRequestType aType, String aFormat, Instrument... aInstruments)
            throws Exception {
        MarketDataRequest mdr = new MarketDataRequest();
        mdr.setSubscriptionRequestType(aType);
        mdr.setMDReqID(aSession.getNextRequestID());
        mdr.setResponseFormat(aFormat);
        for (Instrument i : aInstruments) {
            mdr.addRelatedSymbol(i);
        }
        return aSession.send(mdr.toMessage(aSession.getSessionID(), aSession.getMessageFactory()));
    }

    static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds in all, then checks once more so that a
        // condition that never held fails the test.
        for (int i = 0; i < 200 && !aCondition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(aCondition.getAsBoolean());
    }

    private static IMessage find(List<IMessage> aMessages, String aType, Predicate<IMessage> aMatch) throws InterruptedException {
        // Waits until a matching message exists, then streams the list again to return the first
        // one. The CopyOnWriteArrayList lets messages be added while these streams read it.
        waitFor(() -> aMessages.stream().anyMatch(m -> aType.equals(m.getMsgType()) && aMatch.test(m)));
        return aMessages.stream().filter(m -> aType.equals(m.getMsgType()) && aMatch.test(m)).findFirst().get();
    }

    /** A W of a symbol whose bid is aBid. */
    private static Predicate<IMessage> snapshot(String aSymbol, double aBid) {
        // Compares with ==, so the bid must come back exactly as cDesk.move set it, for example
        // 152.001.
        return m -> aSymbol.equals(m.getValueString("55")) && bid(m) == aBid;
    }

    /** Kicks the session out of the server and waits until it has logged on again. */
    private static void relogAfterAKick(IUserSession aSession) throws InterruptedException {
        String sid = aSession.getSessionID();
        cServer.kick(sid, "Maintenance");
        // Done only when the session reports a new non-null ID that the server also knows, so a
        // relogon still in progress is not taken as finished.
        waitFor(() -> aSession.getSessionID() != null && !sid.equals(aSession.getSessionID()) && cServer.getSession(aSession.getSessionID()) != null);
    }

    /** The price hosts end the price channels of a session. */
    private static void endPriceChannels(IUserSession aSession) {
        // Price sessions are found by an mParentSID equal to the trading session's ID. Kicking
        // each one ends the price channels while the trading session stays logged on.
        cServer.sessions().stream().filter(p -> aSession.getSessionID().equals(p.mParentSID)).forEach(p -> cServer.kick(p.mSID, "Ended"));
    }

    private static double bid(IMessage aSnapshot) {
        // Returns the 270 value of the first group in list 268 whose 269 is "0", or 0 when no
        // group matches.
        for (IFieldGroup g : aSnapshot.getValueList("268").values()) {
            if ("0".equals(g.getValueString("269"))) {
                return g.getValueDouble("270");
            }
        }
        return 0;
    }

    @Test
    public void openAndSubscribeThroughOnePriceChannelPerPriceHost() throws Exception {
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        SsUserSession s = open(messages);
        // EUR/USD and GBP/USD are served by two different price hosts, so the summary counts one
        // request per MDT.
        assertEquals("posted 2 MarketDataRequests to 2 MDTs", send(s, SubscriptionRequestTypeFactory.SUBSCRIBE, null, EURUSD, GBPUSD));
        IMessage w = find(messages, "W", m -> "EUR/USD".equals(m.getValueString("55")));
        assertEquals(1, w.getValueInt("9000"));
        // The snapshot carries the trading session's ID, not the ID of the price session it came
        // through.
        assertEquals(s.getSessionID(), w.getSessionID());
        assertEquals(3, find(messages, "W", m -> "GBP/USD".equals(m.getValueString("55"))).getValueInt("9000"));
        // one price session per price host, each logged on with a token of this trading session
        assertEquals(2, cServer.sessions().stream().filter(p -> s.getSessionID().equals(p.mParentSID)).count());
        // Both instruments stay in the terminal's subscribed set until close.
        assertEquals(2, s.mMarketDataTerminal.getSubscribedInstruments().size());
        s.close();
    }

    @Test
    public void ssoSessionUsesTheDescriptorXmlItIsGiven() throws Exception {
        cServer.addUser("sso", "pw", null);
        String xml;
        // Fetches the descriptor XML that the stub serves, to pass it in directly below.
        try (InputStream in = new URL(cServer.getDescriptorUrl()).openStream()) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The stub does not serve this descriptor URL, so loadStationDescriptor can succeed only
        // from the xml argument. Login uses an SSO token the server issued for user sso.
        IUserSession s = ConnectionManagerEx.createUserSessionSso("http://127.0.0.1:9/none", xml, "Demo", null, null,
                cServer.issueSsoToken("sso"), "TEST");
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        s.setMessageListener((IUserMessageListener) (us, m) -> messages.add(m));
        assertTrue(s.loadStationDescriptor());
        s.setTradingSession(s.retrieveTradingSessions()[0]);
        assertTrue(s.open());
        send(s, SubscriptionRequestTypeFactory.SNAPSHOT, null, EURUSD);
        find(messages, "W", m -> "EUR/USD".equals(m.getValueString("55")));
        s.close();
    }

    @Test
    public void oneOffSnapshotIsNotKept() throws Exception {
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        SsUserSession s = open(messages);
        send(s, SubscriptionRequestTypeFactory.SNAPSHOT, null, USDJPY);
        assertEquals(2, find(messages, "W", m -> "USD/JPY".equals(m.getValueString("55"))).getValueInt("9000"));
        // A SNAPSHOT request still brings a W, but it leaves the terminal's subscribed set empty.
        assertTrue(s.mMarketDataTerminal.getSubscribedInstruments().isEmpty());
        s.close();
    }

    @Test
    public void unsubscribedPricesNoLongerArrive() throws Exception {
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        SsUserSession s = open(messages);
        send(s, SubscriptionRequestTypeFactory.SUBSCRIBE, "W", EURUSD, USDJPY);
        find(messages, "W", m -> "EUR/USD".equals(m.getValueString("55")));
        send(s, SubscriptionRequestTypeFactory.UNSUBSCRIBE, "W", EURUSD);
        // Waits until only USD/JPY is left in the local set.
        waitFor(() -> s.mMarketDataTerminal.getSubscribedInstruments().size() == 1);
        // waitFor only sees the local set, so the pause gives the unsubscribe time to reach the
        // price host before prices move.
        Thread.sleep(300);
        cDesk.move("EUR/USD", 1.2001, 1.2003);
        cDesk.move("USD/JPY", 152.001, 152.031);
        // both go to the same price session, in order
        find(messages, "W", snapshot("USD/JPY", 152.001));
        // Since both moves travel in order through one price session, the USD/JPY snapshot found
        // above means any EUR/USD snapshot would already be in the list; its absence is therefore
        // final.
        assertFalse(messages.stream().anyMatch(snapshot("EUR/USD", 1.2001)));
        s.close();
    }

    @Test
    public void unknownSymbolsAreRejected() throws Exception {
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        SsUserSession s = open(messages);
        // not in the instrument table: the terminal rejects it at once
        assertEquals("posted 0 MarketDataRequests to 0 MDTs, rejected 1",
                send(s, SubscriptionRequestTypeFactory.SUBSCRIBE, null, new Instrument("ABC/DEF", 99, 2)));
        // The reject for the unknown instrument carries its id 99 in 9000 and "0" in 281.
        IMessage y = find(messages, "Y", m -> m.getValueInt("9000") == 99);
        assertEquals("0", y.getValueString("281"));
        // in the table but no longer quoted by the price host: its reject drops the subscription
        send(s, SubscriptionRequestTypeFactory.SUBSCRIBE, null, USDJPY);
        find(messages, "W", m -> "USD/JPY".equals(m.getValueString("55")));
        // The price host stops quoting USD/JPY. The finally block turns quoting back on so that
        // later tests on the shared server get prices again.
        cServer.getPriceHost().setQuoted("USD/JPY", false);
        try {
            // The host's reject text names the symbol without its slash.
            assertEquals("Unknown symbol USDJPY", find(messages, "Y", m -> m.getValueInt("9000") == 2).getValueString("58"));
            waitFor(() -> s.mMarketDataTerminal.getSubscribedInstruments().isEmpty());
            send(s, SubscriptionRequestTypeFactory.SNAPSHOT, null, USDJPY);
            // With the subscription dropped, the new snapshot request is also rejected, and its Y
            // is told apart from the first by a 263 of "0".
            find(messages, "Y", m -> m.getValueInt("9000") == 2 && "0".equals(m.getValueString("263")));
        } finally {
            cServer.getPriceHost().setQuoted("USD/JPY", true);
        }
        s.close();
    }

    @Test
    public void dasOfferPushesBecomeSnapshots() throws Exception {
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        SsUserSession s = open(messages);
        send(s, SubscriptionRequestTypeFactory.SUBSCRIBE, "W", GBPUSD);
        find(messages, "W", m -> "GBP/USD".equals(m.getValueString("55")));
        // The desk move reaches the session as a DAS offer push and comes out as a W snapshot.
        cDesk.move("GBP/USD", 1.2655, 1.2657);
        IMessage w = find(messages, "W", snapshot("GBP/USD", 1.2655));
        assertEquals(3, w.getValueInt("9000"));
        // The snapshot built from the push carries id 3 in 9000 and "2" in 9072.
        assertEquals("2", w.getValueString("9072"));
        s.close();
    }

    @Test
    public void subscriptionsAreReplayedAfterARelogin() throws Exception {
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        List<String> requests = new CopyOnWriteArrayList<String>();
        // Wraps the server's own V handler so that each request's 9074 and 267 are recorded and
        // the request is then handled as before. The finally block puts the original handler back.
        TradingServerStub.Handler v = cServer.handler("V");
        cServer.on("V", (p, req, out) -> {
            requests.add(req.get("9074") + " " + req.get("267"));
            v.handle(p, req, out);
        });
        try {
            SsUserSession s = open(messages);
            MarketDataRequest mdr = new MarketDataRequest();
            // Uses the all-entry-types set and no subscription type, unlike the send helper, so
            // the replay must reproduce these exact values.
            mdr.setMDEntryTypeSet(MarketDataRequest.MDENTRYTYPESET_ALL);
            mdr.setResponseFormat("W");
            mdr.addRelatedSymbol(EURUSD);
            s.send(mdr.toMessage(s.getSessionID(), s.getMessageFactory()));
            find(messages, "W", m -> "EUR/USD".equals(m.getValueString("55")));
            relogAfterAKick(s);
            // the new trading session gets its price session again, subscribed as before
            waitFor(() -> requests.size() >= 2);
            // The V request made after the relogin has the same 9074 and 267 as the first one, so
            // the subscription is replayed unchanged.
            assertEquals(requests.get(0), requests.get(1));
            Thread.sleep(300);
            cDesk.move("EUR/USD", 1.3001, 1.3003);
            // Prices after the relogin arrive stamped with the new trading session ID.
            assertEquals(s.getSessionID(), find(messages, "W", snapshot("EUR/USD", 1.3001)).getSessionID());
            s.close();
        } finally {
            cServer.on("V", v);
        }
    }

    @Test
    public void marketDataReachesEveryListenerOfTheSession() throws Exception {
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        List<IMessage> second = new CopyOnWriteArrayList<IMessage>();
        SsUserSession s = open(messages);
        IUserMessageListener listener = (us, m) -> second.add(m);
        s.setMessageListener(listener);
        send(s, SubscriptionRequestTypeFactory.SUBSCRIBE, "W", EURUSD);
        // The second listener receives the W, and the first list checked next receives it too, so
        // setMessageListener adds a listener instead of replacing one.
        assertEquals(s.getSessionID(), find(second, "W", m -> "EUR/USD".equals(m.getValueString("55"))).getSessionID());
        find(messages, "W", m -> "EUR/USD".equals(m.getValueString("55")));
        s.removeMessageListener(listener);
        cDesk.move("EUR/USD", 1.1501, 1.1503);
        // After removeMessageListener, the first listener still gets new snapshots.
        find(messages, "W", snapshot("EUR/USD", 1.1501));
        s.close();
    }

    @Test
    public void theTerminalsStatusListenerHearsAnEndedPriceChannel() throws Exception {
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        List<Integer> codes = new CopyOnWriteArrayList<Integer>();
        SsUserSession s = open(messages);
        // The status listener is set on the market-data terminal, not on the trading session.
        s.mMarketDataTerminal.setSessionStatusListener((us, status) -> codes.add(status.getStatusCode()));
        send(s, SubscriptionRequestTypeFactory.SUBSCRIBE, "W", EURUSD);
        find(messages, "W", m -> "EUR/USD".equals(m.getValueString("55")));
        endPriceChannels(s);
        waitFor(() -> codes.contains(ISessionStatus.STATUSCODE_DISCONNECTED));
        s.close();
    }

    @Test
    public void aRequestAfterAnEndedPriceChannelOpensANewOne() throws Exception {
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        SsUserSession s = open(messages);
        send(s, SubscriptionRequestTypeFactory.SUBSCRIBE, "W", EURUSD);
        find(messages, "W", m -> "EUR/USD".equals(m.getValueString("55")));
        endPriceChannels(s);
        // Waits until every MdtChannel reports closed, so the next request cannot go through an
        // old channel.
        waitFor(() -> s.mMarketDataTerminal.mMdtChannels.values().stream().allMatch(MdtChannel::isClosed));
        // Clears the list so the W found below can only come from the new request.
        messages.clear();
        assertEquals("posted 1 MarketDataRequests to 1 MDTs", send(s, SubscriptionRequestTypeFactory.SNAPSHOT, "W", EURUSD));
        find(messages, "W", m -> "EUR/USD".equals(m.getValueString("55")));
        s.close();
    }

    @Test
    public void securityStatusSubscriptionsAreTrackedWithFlag0x80() throws Exception {
        List<IMessage> messages = new CopyOnWriteArrayList<IMessage>();
        // The session is opened with flags 0x80, and the static value goes back to 0 at once so
        // that sessions in other tests open without it.
        ConnectionManagerEx.setMsgFlags(0x80);
        SsUserSession s;
        try {
            s = open(messages);
        } finally {
            ConnectionManagerEx.setMsgFlags(0);
        }
        s.send(statusRequest(s, 1, "EUR/USD", "f"));
        // Subscribed without a format, so its status changes come as raw U60 lines (see the end of
        // this test).
        s.send(statusRequest(s, 2, "USD/JPY", null));
        s.send(statusRequest(s, 99, "ABC/DEF", "f"));
        assertEquals("17", find(messages, "f", m -> m.getValueInt("9000") == 1).getValueString("326"));
        // the server does not know 99: the local subscription is dropped
        find(messages, "f", m -> m.getValueInt("9000") == 99 && "20".equals(m.getValueString("326")));
        // After the reject for 99, mInstrumentSubscr holds only ids 1 and 2.
        waitFor(() -> s.mInstrumentSubscr.size() == 2 && !s.mInstrumentSubscr.containsKey(99));

        // a relogged session is told by the heartbeat that the server lost the subscription, and renews it
        relogAfterAKick(s);
        // Exactly two f messages for id 2, one from the first subscription and one from the
        // renewal after the relogin.
        waitFor(() -> messages.stream().filter(m -> "f".equals(m.getMsgType()) && m.getValueInt("9000") == 2).count() == 2);
        // status changes arrive as DAS INSTRMT lines, turned into f with all their fields
        cDesk.setTradingStatus("EUR/USD", "C");
        // A 326 of "18" marks the status-change f for the closed state "C".
        IMessage f = find(messages, "f", m -> "18".equals(m.getValueString("326")));
        assertEquals("EUR/USD", f.getValueString("55"));
        assertEquals(1000, f.getValueDouble("561"), 0);
        assertEquals("C", f.getValueString("9096"));
        cDesk.setTradingStatus("EUR/USD", "O");
        // Requiring 561 picks the f built from the INSTRMT line with all its fields, not the reply
        // to the first request.
        assertEquals("17", find(messages, "f", m -> "O".equals(m.getValueString("9096")) && m.getField("561") != null).getValueString("326"));
        // the instrument subscribed without a format gets the DAS line itself
        cDesk.setTradingStatus("USD/JPY", "C");
        find(messages, "U60", m -> m.getValueString("58").contains("INSTRMT;U;2;"));
        // Puts USD/JPY back to "O" so the shared desk is left as it was found.
        cDesk.setTradingStatus("USD/JPY", "O");
        s.close();
    }

    private static IMessage statusRequest(IUserSession aSession, int aID, String aSymbol, String aFormat) throws Exception {
        // Builds an e request: 324 takes the session's next request ID, 263 is "1", 9000 the
        // instrument id, 55 the symbol, and 9074 the format only when one is given.
        IMessage e = aSession.getMessageFactory().createMessage(aSession.getSessionID(), "e");
        e.setValue("324", aSession.getNextRequestID());
        e.setValue("263", "1");
        e.setValue("9000", aID);
        e.setValue("55", aSymbol);
        if (aFormat != null) {
            e.setValue("9074", aFormat);
        }
        return e;
    }
}
