/*
 * Tests the session-level behaviour of a FIX user session against a TradingServerStub: how open
 * picks native or translated mode from the FixSupport parameter, plus trading session status,
 * security list and status, market data, user requests, server pushes, pass-through commands and
 * unsupported types. Most checks go through FixClient.await on received objects. Some read
 * mClient.mMessages, the raw IMessage list, to show which server traffic reaches listeners. Desk
 * parameters changed by a test are restored in finally blocks, because the server and its desk are
 * shared by every test in the class.
 */
package com.pridaria.messaging.util.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.Instrument;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.TradSesStatusFactory;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.fix.other.BusinessMessageReject;
import com.pridaria.fix.other.UserRequest;
import com.pridaria.fix.other.UserResponse;
import com.pridaria.fix.pretrade.EMail;
import com.pridaria.fix.pretrade.MarketDataRequest;
import com.pridaria.fix.pretrade.MarketDataRequestReject;
import com.pridaria.fix.pretrade.MarketDataSnapshot;
import com.pridaria.fix.pretrade.SecurityList;
import com.pridaria.fix.pretrade.SecurityListRequest;
import com.pridaria.fix.pretrade.SecurityStatus;
import com.pridaria.fix.pretrade.SecurityStatusRequest;
import com.pridaria.fix.pretrade.TradingSessionStatus;
import com.pridaria.fix.pretrade.TradingSessionStatusRequest;
import com.pridaria.messaging.ConnectionManagerEx;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IUserSession;
import com.pridaria.stubs.TradingServerStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The FIX session's own jobs against the trading server stand-in: open and its mode, trading
 * session status, securities, market data, user requests, pass-through and unsupported types.
 */
public class FixSessionTest {
    /**
     * One server for the whole class. FixSupport and MARKET_OPEN changes must be undone before a
     * test ends.
     */
    private static TradingServerStub cServer;
    /**
     * Pre-incremented in open(), so logins run fix1, fix2, and so on.
     */
    private static int cUsers;

    @BeforeClass
    public static void startServer() {
        cServer = FixClient.start();
    }

    @AfterClass
    public static void stopServer() {
        FixClient.stop(cServer);
    }

    private static FixClient open() throws Exception {
        return new FixClient(cServer, "fix" + (++cUsers));
    }

    @Test
    public void openExchangesTheTradingSessionStatusAndTakesTheModeFromFixSupport() throws Exception {
        FixClient c = open();
        // Under the desk's default FixSupport, which the finally block below restores to FIXDAS,
        // the session is not native.
        assertFalse(((FIXUserSession) c.mSession).isNative());
        TradingSessionStatusAdj tss = ((FIXUserSession) c.mSession).getTradingSessionStatus();
        // The status kept by the session lists 3 securities. The system parameters requested after
        // it have been merged in.
        assertEquals(3, tss.getNoRelatedSym());
        // the system parameters asked for after the status were applied
        assertEquals("USD", tss.getParameterValue("BASE_CRNCY"));
        c.close();

        // Only sessions opened after this change are native. The finally block restores FIXDAS
        // even if an assertion fails, so later tests open translated sessions.
        cServer.getDesk().setParameter("FixSupport", "FIXONLY");
        try {
            FixClient n = open();
            assertTrue(((FIXUserSession) n.mSession).isNative());
            // native: the U54 goes out and its U55 comes back as they are
            IMessage cmd = n.mSession.getMessageFactory().createMessage(n.mSession.getSessionID(), "U54");
            cmd.setValue("112", n.nextID());
            cmd.setValue("9028", "3");
            n.mSession.send(cmd);
            n.await("U55", t -> cmd.getValueString("112").equals(t.getRequestID()));
            n.close();
        } finally {
            cServer.getDesk().setParameter("FixSupport", "FIXDAS");
        }
    }

    @Test
    public void tradingSessionStatusAnswersFromTheSession() throws Exception {
        FixClient c = open();
        TradingSessionStatusRequest request = new TradingSessionStatusRequest();
        request.setTradSesReqID("tss-1");
        c.send(request);
        TradingSessionStatus tss = c.await("h", t -> "tss-1".equals(t.getRequestID()));
        assertEquals("FIXDAS", tss.getParameterValue("FixSupport"));
        assertNotNull(tss.getSecurity("USD/JPY"));
        c.close();
    }

    @Test
    public void eachTradingSessionStatusRequestGetsItsOwnAnswer() throws Exception {
        FixClient c = open();
        // Both requests go out before any answer is read.
        for (String id : new String[] {"g-1", "g-2"}) {
            TradingSessionStatusRequest request = new TradingSessionStatusRequest();
            request.setTradSesReqID(id);
            c.send(request);
        }
        // await scans everything received so far, so the order of the two waits does not matter.
        // The test checks that the first answer still carries "g-1" and was not relabelled with
        // the later ID.
        c.await("h", t -> "g-2".equals(t.getRequestID()));
        // the first answer still carries its own request ID
        c.await("h", t -> "g-1".equals(t.getRequestID()));
        c.close();
    }

    @Test
    public void marketDataBySymbolReachesThePriceChannel() throws Exception {
        FixClient c = open();
        MarketDataRequest request = new MarketDataRequest();
        request.setMDReqID("md-3");
        request.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SNAPSHOT);
        request.addRelatedSymbol(new Instrument("EUR/USD"));
        c.send(request);
        // The first snapshot answers md-3. The second, under another MDReqID, comes from the price
        // channel. No "Y" reject may arrive for either.
        c.await("W", t -> "md-3".equals(t.getRequestID()));
        // the price channel's snapshot comes under the request's new MDReqID, and nothing is rejected
        c.await("W", t -> !"md-3".equals(t.getRequestID()));
        assertTrue(c.all("Y", t -> true).isEmpty());
        c.close();
    }

    @Test
    public void priceChannelTrafficStaysOutOfTheListeners() throws Exception {
        FixClient c = open();
        // the trading logon answer, held back until the first 35=h has gone out
        for (int i = 0; i < 100 && c.mMessages.stream().noneMatch(m -> "BF".equals(m.getMsgType())); i++) {
            Thread.sleep(50);
        }
        int before = c.mMessages.size();
        MarketDataRequest request = new MarketDataRequest();
        request.setMDReqID("md-4");
        request.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
        request.addRelatedSymbol(new Instrument("USD/JPY"));
        c.send(request);
        c.await("W", t -> !"md-4".equals(t.getRequestID()));
        // After the price move, 500 ms of sleep gives any price-channel traffic time to arrive.
        // Only messages after the baseline are checked for BF or U60.
        cServer.getDesk().move("USD/JPY", 151.1, 151.2);
        Thread.sleep(500);
        // no price token, channel logon, poll answer or DAS push
        assertTrue(c.mMessages.subList(before, c.mMessages.size()).stream()
            .noneMatch(m -> "BF".equals(m.getMsgType()) || "U60".equals(m.getMsgType())));
        c.close();
    }

    @Test
    public void securityListAndSecurityStatus() throws Exception {
        FixClient c = open();
        SecurityListRequest all = new SecurityListRequest();
        all.setSecurityReqID("all");
        // In FIX, SecurityListRequestType 4 asks for all securities and 0 asks by symbol.
        // SecurityRequestResult 0 means a valid request and 2 means no instruments were found.
        all.setSecurityListRequestType(4);
        c.send(all);
        SecurityList list = c.await("y", t -> "all".equals(t.getRequestID()));
        assertEquals(0, list.getSecurityRequestResult());
        assertEquals(3, list.getSecurities().size());

        SecurityListRequest unknown = new SecurityListRequest();
        unknown.setSecurityReqID("one");
        unknown.setSecurityListRequestType(0);
        unknown.setInstrument(new Instrument("AAA/BBB"));
        c.send(unknown);
        assertEquals(2, ((SecurityList) c.await("y", t -> "one".equals(t.getRequestID()))).getSecurityRequestResult());

        SecurityStatusRequest status = new SecurityStatusRequest();
        status.setSecurityStatusReqID("st");
        status.setInstrument(new Instrument("GBP/USD"));
        c.send(status);
        SecurityStatus ss = c.await("f", t -> "st".equals(t.getRequestID()));
        assertEquals(3, ss.getTradingSecurity().getFXCMSymID());
        c.close();
    }

    @Test
    public void marketDataSnapshotComesFromTheOffers() throws Exception {
        FixClient c = open();
        // The snapshot's BidClose and AskClose must equal the bid and ask just set on the desk.
        cServer.getDesk().move("EUR/USD", 1.08611, 1.08633);
        MarketDataRequest request = new MarketDataRequest();
        request.setMDReqID("md-1");
        request.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SNAPSHOT);
        request.addRelatedSymbol(new Instrument("EUR/USD"));
        c.send(request);
        MarketDataSnapshot mds = c.await("W", t -> "md-1".equals(t.getRequestID()));
        assertEquals("EUR/USD", mds.getInstrument().getSymbol());
        assertEquals(1.08611, mds.getBidClose(), 1e-9);
        assertEquals(1.08633, mds.getAskClose(), 1e-9);
        assertEquals(2, mds.getFXCMContinuousFlag());

        MarketDataRequest unknown = new MarketDataRequest();
        unknown.setMDReqID("md-2");
        unknown.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SNAPSHOT);
        unknown.addRelatedSymbol(new Instrument("AAA/BBB"));
        c.send(unknown);
        MarketDataRequestReject reject = c.await("Y", t -> "md-2".equals(t.getRequestID()));
        // An unknown symbol gets a MarketDataRequestReject, matched by MDReqID, whose text names
        // the symbol.
        assertTrue(reject.getText().contains("AAA/BBB"));
        c.close();
    }

    @Test
    public void userRequestsChangeThePasswordAndCheckTheSession() throws Exception {
        FixClient c = open();
        UserRequest check = new UserRequest();
        check.setUserRequestID("check");
        // In FIX, UserRequestType 4 requests the user's status, and UserStatus 1 means logged in.
        // Type 3, used next, changes the password.
        check.setUserRequestType(4);
        c.send(check);
        assertEquals(1, ((UserResponse) c.await("BF", t -> "check".equals(t.getRequestID()))).getUserStatus());

        UserRequest change = new UserRequest();
        change.setUserRequestID("pwd");
        change.setUserRequestType(3);
        change.setNewPassword("new-pw");
        c.send(change);
        c.await("BF", t -> "pwd".equals(t.getRequestID()));
        // The login is read from the stub before close, because the session ID is no longer looked
        // up afterwards.
        String login = cServer.getSession(c.mSession.getSessionID()).mUser.mLogin;
        c.close();
        // the next logon takes the new password
        IUserSession s = ConnectionManagerEx.createUserSession(cServer.getDescriptorUrl(), "Demo", login, "new-pw", "TEST");
        assertTrue(s.loadStationDescriptor());
        s.setTradingSession(s.retrieveTradingSessions()[0]);
        assertTrue(s.open());
        s.close();
    }

    @Test
    public void serverPushesBecomeMailSessionStatusAndLogout() throws Exception {
        FixClient c = open();
        TradingServerStub.Session session = cServer.getSession(c.mSession.getSessionID());
        cServer.getDesk().mail(session.mUser, "Desk", "Rollover", "Rollover at 17:00");
        EMail mail = c.await("C", t -> true);
        assertEquals("Rollover", mail.getSubject());
        assertEquals("Rollover at 17:00", mail.getText());
        cServer.getDesk().mail(session.mUser, "Desk", "Leverage", "Up to 10x leverage");
        // The first mail is still in mObjects, so the second is matched by its subject.
        EMail leverage = c.await("C", t -> "Leverage".equals(((EMail) t).getSubject()));
        assertEquals("Up to 10x leverage", leverage.getText());
        // Closing the market is expected to push an unsolicited trading session status in state
        // CLOSED. The finally block reopens it for the tests that follow.
        cServer.getDesk().setParameter("MARKET_OPEN", "N");
        try {
            TradingSessionStatus closed = c.await("h", t -> "Y".equals(((TradingSessionStatus) t).getUnsolicitedIndicator()));
            assertEquals(TradSesStatusFactory.CLOSED, closed.getTradSesStatus());
        } finally {
            cServer.getDesk().setParameter("MARKET_OPEN", "Y");
        }
        // Ending the session on the server side must reach the client as a Logout, MsgType "5".
        cServer.getDesk().endSession(session);
        c.await("5", t -> true);
        c.close();
    }

    @Test
    public void passThroughCommandAndUnsupportedType() throws Exception {
        FixClient c = open();
        FXCMRequest offers = new FXCMRequest();
        offers.setTestReqID("pass");
        offers.setFXCMCommandID("9");
        c.send(offers);
        // The pass-through command's snapshots come back under its TestReqID. The test expects
        // exactly three of them.
        c.await("W", t -> "pass".equals(t.getRequestID()) && ((MarketDataSnapshot) t).getFXCMContinuousFlag() == 2);
        assertEquals(3, c.all("W", t -> "pass".equals(t.getRequestID())).size());

        // MsgType AD, a trade capture report request in FIX, is not handled by the session. It is
        // answered with a BusinessMessageReject whose RefMsgType is AD.
        IMessage other = c.mSession.getMessageFactory().createMessage(c.mSession.getSessionID(), "AD");
        c.mSession.send(other);
        BusinessMessageReject bmr = c.await("j", t -> "AD".equals(((BusinessMessageReject) t).getRefMsgType()));
        assertEquals("Unsupported message type AD", bmr.getFXCMErrorDetails());
        // each server message reaches the listeners once, translated: no raw U55 or U60
        assertTrue(c.mMessages.stream().noneMatch(m -> "U55".equals(m.getMsgType()) || "U60".equals(m.getMsgType())));
        c.close();
    }
}
