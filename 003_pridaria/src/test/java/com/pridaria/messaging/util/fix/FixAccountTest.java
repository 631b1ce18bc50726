/*
 * Tests the account side of a FIX user session against a TradingServerStub: position requests,
 * collateral inquiries, quote requests and their responses, and requoted orders. Each test opens
 * its own user through open(), sends request objects with FixClient.send, and blocks in
 * FixClient.await. That method polls the received objects for a FIX MsgType code and a predicate,
 * tying each reply to its request by an ID. Bid and ask are set on the stub's desk with move()
 * before each order, so fill prices and profit can be asserted exactly. The server is started once
 * for the class and shared by every test.
 */
package com.pridaria.messaging.util.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.CollInquiryResultFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.PosReqStatusFactory;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.QuoteRespTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.other.BusinessMessageReject;
import com.pridaria.fix.posttrade.ClosedPositionReport;
import com.pridaria.fix.posttrade.CollateralInquiry;
import com.pridaria.fix.posttrade.CollateralInquiryAck;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.posttrade.RequestForPositions;
import com.pridaria.fix.posttrade.RequestForPositionsAck;
import com.pridaria.fix.pretrade.Quote;
import com.pridaria.fix.pretrade.QuoteRequest;
import com.pridaria.fix.pretrade.QuoteResponse;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.stubs.TradingServerStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The FIX session's account jobs against the trading server stand-in: open and closed positions,
 * collateral, requests for quote and quote responses, with their rejects.
 */
public class FixAccountTest {
    /**
     * Started in startServer and stopped in stopServer, so all tests of the class share one
     * server, one desk and its prices.
     */
    private static TradingServerStub cServer;
    /**
     * Pre-incremented in open(), so logins run acc1, acc2, and so on. Each test's user is new, and
     * replies from one test cannot match a predicate in another.
     */
    private static int cUsers;

    @BeforeClass
    public static void startServer() {
        cServer = FixClient.start();
    }

    @AfterClass
    public static void stopServer() {
        // FixClient.stop cleans up ConnectionManagerEx and restores its default manager before
        // stopping the server, so other test classes get the usual session type.
        FixClient.stop(cServer);
    }

    private static FixClient open() throws Exception {
        return new FixClient(cServer, "acc" + (++cUsers));
    }

    /**
     * aClosed picks TRADES, which the closed-position part of the test answers with
     * ClosedPositionReport, or POSITIONS for open ones. The request is returned so callers can
     * match the ack and reports on its PosReqID.
     */
    private static RequestForPositions positions(FixClient aClient, boolean aClosed) throws Exception {
        RequestForPositions rfp = new RequestForPositions();
        rfp.setPosReqID(aClient.nextID());
        rfp.setPosReqType(aClosed ? PosReqTypeFactory.TRADES : PosReqTypeFactory.POSITIONS);
        aClient.send(rfp);
        return rfp;
    }

    @Test
    public void openAndClosedPositions() throws Exception {
        FixClient c = open();
        RequestForPositions none = positions(c, false);
        // The user has no positions yet, and the test expects the ack to carry REJECTED instead of
        // a total of zero reports.
        RequestForPositionsAck empty = c.await("AO", t -> none.getPosReqID().equals(t.getRequestID()));
        assertEquals(PosReqStatusFactory.REJECTED, empty.getPosReqStatus());

        // A market SELL fills at the bid, so the position opens at 1.26400.
        cServer.getDesk().move("GBP/USD", 1.26400, 1.26425);
        OrderSingle open = FixOrderTest.order(c, "GBP/USD", SideFactory.SELL, OrdTypeFactory.MARKET, 5000, 0);
        c.send(open);
        // The cast sits inside the predicate because ClOrdID is read from PositionReport.
        // FixClient.all catches the ClassCastException for any other class received under "AP",
        // which skips it.
        PositionReport opened = c.await("AP", t -> open.getClOrdID().equals(((PositionReport) t).getClOrdID()));
        RequestForPositions rfp = positions(c, false);
        RequestForPositionsAck ack = c.await("AO", t -> rfp.getPosReqID().equals(t.getRequestID()));
        // Exactly one position is open, so the ack counts 1. The single "AP" tagged with this
        // PosReqID is that position, and its ID must match the one reported at the fill.
        assertEquals(1, ack.getTotalNumPosReports());
        PositionReport report = c.await("AP", t -> rfp.getPosReqID().equals(t.getRequestID()));
        assertEquals(opened.getFXCMPosID(), report.getFXCMPosID());
        assertEquals(5000, report.getPositionQty().getShortQty(), 0);

        // a closing order names the position; the closed position is reported with its profit
        cServer.getDesk().move("GBP/USD", 1.26300, 1.26325);
        // The closing order is an opposite BUY of the same 5000. Setting FXCMPosID below names the
        // short it closes, instead of opening a new long.
        OrderSingle close = FixOrderTest.order(c, "GBP/USD", SideFactory.BUY, OrdTypeFactory.MARKET, 5000, 0);
        close.setFXCMPosID(opened.getFXCMPosID());
        c.send(close);
        // Waiting for the unsolicited ClosedPositionReport first makes sure the close is done
        // before closed positions are asked for.
        c.await("AP", t -> t instanceof ClosedPositionReport);
        RequestForPositions closed = positions(c, true);
        c.await("AO", t -> closed.getPosReqID().equals(t.getRequestID()));
        ClosedPositionReport cpr = c.await("AP", t -> closed.getPosReqID().equals(t.getRequestID()));
        // A BUY closes at the ask of the last move, 1.26325.
        assertEquals(1.26325, cpr.getFXCMCloseSettlPrice(), 1e-9);
        // Profit on a short is open minus close times quantity: (1.26400 − 1.26325) × 5000 =
        // 0.00075 × 5000 = 3.75. The 1e-6 tolerance absorbs floating-point error in the
        // subtraction.
        assertEquals((1.26400 - 1.26325) * 5000, cpr.getFXCMPosClosePNL(), 1e-6);
        c.close();
    }

    @Test
    public void collateralInquiryGivesTheAckAndTheReports() throws Exception {
        FixClient c = open();
        CollateralInquiry inquiry = new CollateralInquiry();
        inquiry.setCollInquiryID(c.nextID());
        c.send(inquiry);
        CollateralInquiryAck ack = c.await("BG", t -> inquiry.getCollInquiryID().equals(t.getRequestID()));
        assertEquals(CollInquiryResultFactory.SUCCESSFUL, ack.getCollInquiryResult());
        CollateralReport report = c.await("BA", t -> inquiry.getCollInquiryID().equals(t.getRequestID()));
        assertEquals(50000, report.getCashOutstanding(), 0);
        // mObjects is appended in arrival order, so comparing indexes checks that the ack came
        // before the report.
        assertTrue(c.mObjects.indexOf(ack) < c.mObjects.indexOf(report));

        CollateralInquiry other = new CollateralInquiry();
        other.setCollInquiryID(c.nextID());
        // Account 999 is not this user's, so the ack comes back with result OTHER and error
        // details instead of reports.
        other.getParties().setFXCMAcctID(999);
        c.send(other);
        CollateralInquiryAck none = c.await("BG", t -> other.getCollInquiryID().equals(t.getRequestID()));
        assertEquals(CollInquiryResultFactory.OTHER, none.getCollInquiryResult());
        assertEquals("No account in response", none.getFXCMErrorDetails());
        c.close();
    }

    @Test
    public void quoteRequestGivesAQuoteThatAQuoteResponseDeletes() throws Exception {
        FixClient c = open();
        // The account name is looked up on the stub through the session ID, the stub session's
        // user, and then the desk's account for that user. It is set on the QuoteRequest below.
        String account = cServer.getDesk().getAccount(cServer.getSession(c.mSession.getSessionID()).mUser).mName;
        QuoteRequest rfq = new QuoteRequest();
        rfq.setQuoteReqID(c.nextID());
        rfq.setAccount(account);
        rfq.setInstrument(new Instrument("USD/JPY", 2, 3));
        // The request's quantity goes in OrderQty2, and the assert below reads it back from the
        // Quote's OrderQty.
        rfq.setOrderQty2(10000);
        c.send(rfq);
        Quote quote = c.await("S", t -> rfq.getQuoteReqID().equals(t.getRequestID()));
        assertEquals(10000, quote.getOrderQty(), 0);
        // A live quote is kept on the desk, so hasQuote shows whether the later QuoteResponse
        // removed it.
        assertTrue(cServer.getDesk().hasQuote(quote.getQuoteID()));

        QuoteResponse response = new QuoteResponse();
        response.setQuoteRespID(c.nextID());
        response.setQuoteID(quote.getQuoteID());
        c.send(response);
        // A successful QuoteResponse gets no reply message to await, so the desk is polled
        // directly, up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && cServer.getDesk().hasQuote(quote.getQuoteID()); i++) {
            Thread.sleep(50);
        }
        assertFalse(cServer.getDesk().hasQuote(quote.getQuoteID()));
        // deleting it again, and asking for an unknown offer, are refused
        response.setQuoteRespID(c.nextID());
        // The response is sent again under a fresh QuoteRespID, so the reject's
        // BusinessRejectRefID points to this second send only.
        c.send(response);
        BusinessMessageReject again = c.await("j", t -> response.getQuoteRespID().equals(((BusinessMessageReject) t).getBusinessRejectRefID()));
        assertEquals("Quote " + quote.getQuoteID() + " not found", again.getText());
        rfq.setQuoteReqID(c.nextID());
        rfq.setInstrument(new Instrument("AAA/BBB", 99, 3));
        // The same rfq object is reused with a new ID and an unknown pair, and a
        // BusinessMessageReject tagged with that ID is expected.
        c.send(rfq);
        c.await("j", t -> rfq.getQuoteReqID().equals(((BusinessMessageReject) t).getBusinessRejectRefID()));
        c.close();
    }

    @Test
    public void requotedOrderIsRejectedByAQuoteResponseOrAcceptedByAnOrder() throws Exception {
        FixClient c = open();
        cServer.getDesk().move("EUR/USD", 1.08500, 1.08520);
        // PREVIOUSLY_QUOTED BUY at 1.08000 while the ask is 1.08520. The test expects the server
        // to answer with a REQUOTED execution report, not a fill.
        OrderSingle stale = FixOrderTest.order(c, "EUR/USD", SideFactory.BUY, OrdTypeFactory.PREVIOUSLY_QUOTED, 1000, 1.08000);
        c.send(stale);
        ExecutionReport requoted = c.await("8", (ExecutionReport t) -> stale.getClOrdID().equals(t.getClOrdID())
                && t.getFXCMOrdStatus() == FXCMOrdStatusFactory.REQUOTED);
        // The requote is found by its QuoteID, built as "Requote-" plus the requoted order's
        // OrderID. Its offer is the current ask, 1.0852.
        Quote requote = c.await("S", t -> ("Requote-" + requoted.getOrderID()).equals(((Quote) t).getQuoteID()));
        assertEquals(1.0852, requote.getOfferPx(), 1e-9);
        QuoteResponse pass = new QuoteResponse();
        pass.setQuoteRespID(c.nextID());
        pass.setQuoteID(requote.getQuoteID());
        // PASS declines the requote, and the requoted order is then expected back as CANCELLED
        // under the same OrderID.
        pass.setQuoteRespType(QuoteRespTypeFactory.PASS);
        c.send(pass);
        c.await("8", (ExecutionReport t) -> requoted.getOrderID().equals(t.getOrderID()) && t.getOrdStatus() == OrdStatusFactory.CANCELLED);

        OrderSingle second = FixOrderTest.order(c, "EUR/USD", SideFactory.BUY, OrdTypeFactory.PREVIOUSLY_QUOTED, 1000, 1.08000);
        c.send(second);
        ExecutionReport requoted2 = c.await("8", (ExecutionReport t) -> second.getClOrdID().equals(t.getClOrdID())
                && t.getFXCMOrdStatus() == FXCMOrdStatusFactory.REQUOTED);
        // Acceptance is a new order at the offered 1.08520 that names the requote by its QuoteID.
        // The fill is reported under the requoted order's OrderID, not the new ClOrdID.
        OrderSingle accept = FixOrderTest.order(c, "EUR/USD", SideFactory.BUY, OrdTypeFactory.PREVIOUSLY_QUOTED, 1000, 1.08520);
        accept.setQuoteID("Requote-" + requoted2.getOrderID());
        c.send(accept);
        c.await("8", (ExecutionReport t) -> requoted2.getOrderID().equals(t.getOrderID()) && t.getOrdStatus() == OrdStatusFactory.FILLED);
        c.close();
    }
}
