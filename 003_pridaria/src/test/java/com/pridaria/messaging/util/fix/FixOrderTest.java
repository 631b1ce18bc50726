/*
 * Tests order handling in a FIX user session against a TradingServerStub: market and entry orders,
 * OCO and OTO lists, cancel, replace, order status and mass status, with their rejects. Each test
 * opens a fresh user, builds orders with the static order() helper, and waits in FixClient.await
 * for execution reports ("8") or cancel rejects ("9"). It matches them by ClOrdID, OrderID or a
 * status request ID. Desk prices are moved to trigger or hold entry orders. order() is also used
 * by FixAccountTest.
 */
package com.pridaria.messaging.util.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.CxlRejResponseToFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderCancelReject;
import com.pridaria.fix.trade.OrderCancelReplaceRequest;
import com.pridaria.fix.trade.OrderCancelRequest;
import com.pridaria.fix.trade.OrderList;
import com.pridaria.fix.trade.OrderMassStatusRequest;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.fix.trade.OrderStatusRequest;
import com.pridaria.stubs.TradingServerStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The FIX session's order jobs against the trading server stand-in: new order, order lists,
 * cancel, replace, order status and mass status, with their rejects.
 */
public class FixOrderTest {
    /**
     * Shared by every test of the class. Desk prices set by one test stay in place for the next.
     */
    private static TradingServerStub cServer;
    /**
     * Pre-incremented in open(), so logins run ord1, ord2, and so on, with one fresh user per
     * test.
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
        return new FixClient(cServer, "ord" + (++cUsers));
    }

    /**
     * ClOrdID comes from the session's next request ID, so each order is unique in its session.
     * The price goes to StopPx for STOP orders and to Price for the others; callers pass 0 for
     * MARKET. LIMIT and STOP get GOOD_TILL_CANCEL so they can wait on the desk.
     */
    static OrderSingle order(FixClient aClient, String aSymbol, ISide aSide, IOrdType aType, double aQty,
            double aPrice) throws Exception {
        OrderSingle os = new OrderSingle();
        os.setClOrdID(aClient.nextID());
        os.setInstrument(new Instrument(aSymbol));
        os.setSide(aSide);
        os.setOrdType(aType);
        os.setOrderQty(aQty);
        if (aType == OrdTypeFactory.STOP) {
            os.setStopPx(aPrice);
        } else {
            os.setPrice(aPrice);
        }
        if (aType == OrdTypeFactory.LIMIT || aType == OrdTypeFactory.STOP) {
            os.setTimeInForce(TimeInForceFactory.GOOD_TILL_CANCEL);
        }
        return os;
    }

    /** Sends an entry order and waits for it to be accepted; returns its report. */
    private static ExecutionReport entry(FixClient aClient, IOrdType aType, double aPrice) throws Exception {
        // Always a 1000 EUR/USD BUY, which leaves the caller only the order type and rate to
        // choose.
        OrderSingle os = order(aClient, "EUR/USD", SideFactory.BUY, aType, 1000, aPrice);
        aClient.send(os);
        // Status NEW means the entry order was accepted and is waiting. The returned report
        // supplies the OrderID, ClOrdID and account for the cancel, replace and status requests
        // that follow.
        return aClient.await("8", (ExecutionReport t) -> os.getClOrdID().equals(t.getClOrdID()) && t.getOrdStatus() == OrdStatusFactory.NEW);
    }

    @Test
    public void newOrderGivesExecutionReportsThenThePositionReport() throws Exception {
        FixClient c = open();
        cServer.getDesk().move("EUR/USD", 1.08500, 1.08520);
        OrderSingle os = order(c, "EUR/USD", SideFactory.BUY, OrdTypeFactory.MARKET, 2000, 0);
        c.send(os);
        // No ClOrdID check is needed because the user is new and this is its only order. The
        // FILLED and NEW reports can only be this order's.
        ExecutionReport filled = c.await("8", (ExecutionReport t) -> t.getOrdStatus() == OrdStatusFactory.FILLED);
        ExecutionReport accepted = c.await("8", (ExecutionReport t) -> t.getOrdStatus() == OrdStatusFactory.NEW);
        assertEquals(os.getClOrdID(), filled.getClOrdID());
        assertEquals(accepted.getOrderID(), filled.getOrderID());
        // The acceptance report must arrive before the fill, and the position report after it.
        assertTrue(c.mObjects.indexOf(accepted) < c.mObjects.indexOf(filled));
        assertEquals(ExecTypeFactory.TRADE, filled.getExecType());
        assertEquals(2000, filled.getCumQty(), 0);
        // A market BUY fills at the ask set above, 1.08520, and the position's settle price is the
        // same.
        assertEquals(1.0852, filled.getLastPx(), 1e-9);
        PositionReport position = c.await("AP", t -> filled.getOrderID().equals(((PositionReport) t).getOrderID()));
        assertTrue(c.mObjects.indexOf(filled) < c.mObjects.indexOf(position));
        assertEquals(2000, position.getPositionQty().getLongQty(), 0);
        assertEquals(1.0852, position.getSettlPrice(), 1e-9);
        c.close();
    }

    @Test
    public void ordersTheClientOrTheServerRefuseComeBackAsRejectedReports() throws Exception {
        FixClient c = open();
        // AAA/BBB is not a known pair. The test expects a REJECTED report with the text below,
        // matched by ClOrdID like any server reply.
        OrderSingle unknown = order(c, "AAA/BBB", SideFactory.BUY, OrdTypeFactory.MARKET, 1000, 0);
        c.send(unknown);
        ExecutionReport local = c.await("8", (ExecutionReport t) -> unknown.getClOrdID().equals(t.getClOrdID()));
        assertEquals(OrdStatusFactory.REJECTED, local.getOrdStatus());
        assertEquals("Invalid currency pair: AAA/BBB", local.getText());

        OrderSingle foreign = order(c, "USD/JPY", SideFactory.SELL, OrdTypeFactory.MARKET, 3000, 0);
        // The pair is valid but account 999 is not this user's. The refused report must still echo
        // the order's symbol, side and quantity.
        foreign.setAccount("999");
        c.send(foreign);
        ExecutionReport refused = c.await("8", (ExecutionReport t) -> foreign.getClOrdID().equals(t.getClOrdID()));
        assertEquals(ExecTypeFactory.REJECTED, refused.getExecType());
        assertEquals("Unknown account 999", refused.getText());
        assertEquals("USD/JPY", refused.getInstrument().getSymbol());
        assertEquals(SideFactory.SELL, refused.getSide());
        assertEquals(3000, refused.getOrderQty(), 0);
        c.close();
    }

    @Test
    public void ocoListCancelsTheOtherOrderWhenOneFills() throws Exception {
        FixClient c = open();
        cServer.getDesk().move("EUR/USD", 1.08500, 1.08520);
        OrderList list = new OrderList();
        list.setListID(c.nextID());
        list.setContingencyType(ContingencyTypeFactory.OCO);
        // With the ask at 1.08520, the BUY stop at 1.0900 waits above the market and the BUY limit
        // at 1.0800 below it. Neither fills until prices move.
        OrderSingle stop = order(c, "EUR/USD", SideFactory.BUY, OrdTypeFactory.STOP, 1000, 1.0900);
        OrderSingle limit = order(c, "EUR/USD", SideFactory.BUY, OrdTypeFactory.LIMIT, 1000, 1.0800);
        list.addOrder(stop);
        list.addOrder(limit);
        c.send(list);
        ExecutionReport a = c.await("8", (ExecutionReport t) -> stop.getClOrdID().equals(t.getClOrdID()));
        ExecutionReport b = c.await("8", (ExecutionReport t) -> limit.getClOrdID().equals(t.getClOrdID()));
        // Both legs of the OCO carry the same contingency ID, and the stop's report carries the
        // list's ListID.
        assertNotNull(a.getFXCMContingencyID());
        assertEquals(a.getFXCMContingencyID(), b.getFXCMContingencyID());
        assertEquals(list.getListID(), a.getListID());

        // An ask of 1.09040 is at or above the stop's 1.0900, so the stop fills. The limit is
        // expected to be cancelled as its OCO partner.
        cServer.getDesk().move("EUR/USD", 1.09020, 1.09040);
        c.await("8", (ExecutionReport t) -> stop.getClOrdID().equals(t.getClOrdID()) && t.getOrdStatus() == OrdStatusFactory.FILLED);
        c.await("8", (ExecutionReport t) -> limit.getClOrdID().equals(t.getClOrdID()) && t.getOrdStatus() == OrdStatusFactory.CANCELLED);
        c.close();
    }

    @Test
    public void otoSecondaryWaitsForItsPrimary() throws Exception {
        FixClient c = open();
        cServer.getDesk().move("EUR/USD", 1.08500, 1.08520);
        OrderList list = new OrderList();
        list.setListID(c.nextID());
        list.setContingencyType(ContingencyTypeFactory.OTO);
        OrderSingle primary = order(c, "EUR/USD", SideFactory.BUY, OrdTypeFactory.LIMIT, 1000, 1.0840);
        // Only the primary carries ClOrdLinkID "1", and it is added to the list after the
        // secondary.
        primary.setClOrdLinkID("1");
        OrderSingle secondary = order(c, "EUR/USD", SideFactory.SELL, OrdTypeFactory.LIMIT, 1000, 1.0900);
        list.addOrder(secondary);
        list.addOrder(primary);
        c.send(list);
        // The secondary's first report shows the list was taken.
        c.await("8", (ExecutionReport t) -> secondary.getClOrdID().equals(t.getClOrdID()));
        // the secondary's rate is reached first, but it waits for the primary
        cServer.getDesk().move("EUR/USD", 1.09010, 1.09030);
        cServer.getDesk().move("EUR/USD", 1.08300, 1.08320);
        c.await("8", (ExecutionReport t) -> primary.getClOrdID().equals(t.getClOrdID()) && t.getOrdStatus() == OrdStatusFactory.FILLED);
        // all() checks at once, with no waiting. Once the primary has filled, no FILLED report for
        // the secondary may exist yet.
        assertTrue(c.all("8", (ExecutionReport t) -> secondary.getClOrdID().equals(t.getClOrdID()) && t.getOrdStatus() == OrdStatusFactory.FILLED).isEmpty());
        // The same bid as before now fills the secondary, because its primary has filled.
        cServer.getDesk().move("EUR/USD", 1.09010, 1.09030);
        c.await("8", (ExecutionReport t) -> secondary.getClOrdID().equals(t.getClOrdID()) && t.getOrdStatus() == OrdStatusFactory.FILLED);
        c.close();
    }

    @Test
    public void cancelAndItsRejects() throws Exception {
        FixClient c = open();
        ExecutionReport order = entry(c, OrdTypeFactory.LIMIT, 1.0700);
        OrderCancelRequest cancel = new OrderCancelRequest();
        cancel.setClOrdID(c.nextID());
        cancel.setOrderID(order.getOrderID());
        cancel.setAccount(order.getAccount());
        c.send(cancel);
        // The cancel is answered with an execution report for the same OrderID in status
        // CANCELLED.
        c.await("8", (ExecutionReport t) -> order.getOrderID().equals(t.getOrderID()) && t.getOrdStatus() == OrdStatusFactory.CANCELLED);

        // a second cancel is refused by the server, one without an order ID by the client
        cancel.setClOrdID(c.nextID());
        // The same request object is sent again under a new ClOrdID, so the OrderCancelReject can
        // be matched to this send. The order is no longer active.
        c.send(cancel);
        OrderCancelReject again = c.await("9", t -> cancel.getClOrdID().equals(((OrderCancelReject) t).getClOrdID()));
        assertEquals(CxlRejResponseToFactory.ORDER_CANCEL_REQUEST, again.getCxlRejResponseTo());
        assertEquals("Order " + order.getOrderID() + " is not active", again.getText());
        OrderCancelRequest none = new OrderCancelRequest();
        none.setClOrdID(c.nextID());
        none.setAccount(order.getAccount());
        c.send(none);
        // This request has no OrderID, and the expected reject text says so. The reject is matched
        // through getRequestID instead of a cast to OrderCancelReject.
        assertEquals("Error: Must Supply OrderID", ((OrderCancelReject) c.await("9", t -> none.getClOrdID().equals(t.getRequestID()))).getText());
        c.close();
    }

    @Test
    public void replaceChangesTheRateOfAWaitingOrder() throws Exception {
        FixClient c = open();
        ExecutionReport order = entry(c, OrdTypeFactory.LIMIT, 1.0700);
        OrderCancelReplaceRequest replace = new OrderCancelReplaceRequest();
        replace.setClOrdID(c.nextID());
        // The replace names the waiting order by both its original ClOrdID and its OrderID, and
        // moves the limit rate from 1.0700 to 1.0750.
        replace.setOrigClOrdID(order.getClOrdID());
        replace.setOrderID(order.getOrderID());
        replace.setAccount(order.getAccount());
        replace.setOrdType(OrdTypeFactory.LIMIT);
        replace.setPrice(1.0750);
        c.send(replace);
        // The REPLACED report carries the replace's new ClOrdID, and its OrigClOrdID points back
        // to the order's first ClOrdID.
        ExecutionReport replaced = c.await("8", (ExecutionReport t) -> replace.getClOrdID().equals(t.getClOrdID()));
        assertEquals(ExecTypeFactory.REPLACED, replaced.getExecType());
        assertEquals(order.getClOrdID(), replaced.getOrigClOrdID());
        assertEquals(1.0750, replaced.getPrice(), 1e-9);

        OrderCancelReplaceRequest unknown = new OrderCancelReplaceRequest();
        unknown.setClOrdID(c.nextID());
        // OrderID "1" with no OrigClOrdID. The test expects "Order 1 not found" and a reject
        // marked as answering a cancel/replace request.
        unknown.setOrderID("1");
        unknown.setAccount(order.getAccount());
        unknown.setOrdType(OrdTypeFactory.LIMIT);
        unknown.setPrice(1.0750);
        c.send(unknown);
        OrderCancelReject reject = c.await("9", t -> unknown.getClOrdID().equals(((OrderCancelReject) t).getClOrdID()));
        assertEquals(CxlRejResponseToFactory.ORDER_CANCEL_REPLACE_REQUEST, reject.getCxlRejResponseTo());
        assertEquals("Order 1 not found", reject.getText());
        c.close();
    }

    @Test
    public void orderStatusAndMassStatus() throws Exception {
        FixClient c = open();
        // Two waiting orders for this user: a BUY stop at 1.1000 and a BUY limit at 1.0600. The
        // mass status below counts them.
        ExecutionReport order = entry(c, OrdTypeFactory.STOP, 1.1000);
        entry(c, OrdTypeFactory.LIMIT, 1.0600);

        OrderStatusRequest status = new OrderStatusRequest();
        status.setOrderStatusReqID(c.nextID());
        status.setClOrdID(order.getClOrdID());
        status.setAccount(order.getAccount());
        c.send(status);
        // The status reply is matched on OrdStatusReqID, since its ClOrdID would also match the
        // entry's own reports.
        ExecutionReport st = c.await("8", (ExecutionReport t) -> status.getOrderStatusReqID().equals(t.getOrdStatusReqID()));
        assertEquals(ExecTypeFactory.ORDER_STATUS, st.getExecType());
        assertEquals(order.getOrderID(), st.getOrderID());
        assertEquals(1.1, st.getStopPx(), 1e-9);

        status.setOrderStatusReqID(c.nextID());
        // The request is reused with an unknown ClOrdID. The answer is an execution report in
        // status REJECTED, not a cancel reject.
        status.setClOrdID("no-such-order");
        c.send(status);
        ExecutionReport unknown = c.await("8", (ExecutionReport t) -> status.getOrderStatusReqID().equals(t.getOrdStatusReqID()));
        assertEquals(OrdStatusFactory.REJECTED, unknown.getOrdStatus());
        assertEquals("Order not found", unknown.getText());

        OrderMassStatusRequest mass = new OrderMassStatusRequest();
        mass.setMassStatusReqID(c.nextID());
        c.send(mass);
        // Waits for the report flagged as last. Its TotNumReports must be 2, and all() must find
        // exactly 2 reports under this MassStatusReqID, one for each waiting order.
        ExecutionReport last = c.await("8", (ExecutionReport t) -> mass.getMassStatusReqID().equals(t.getMassStatusReqID()) && t.isLastRptRequested());
        assertEquals(2, last.getTotNumReports());
        assertEquals(2, c.all("8", (ExecutionReport t) -> mass.getMassStatusReqID().equals(t.getMassStatusReqID())).size());

        // with an order ID: the order's history; for another account: no order found
        mass.setMassStatusReqID(c.nextID());
        // With an OrderID set, the mass status is expected to return reports for that order only.
        mass.setOrderID(order.getOrderID());
        c.send(mass);
        c.await("8", (ExecutionReport t) -> mass.getMassStatusReqID().equals(t.getMassStatusReqID()) && order.getOrderID().equals(t.getOrderID()));
        OrderMassStatusRequest other = new OrderMassStatusRequest();
        other.setMassStatusReqID(c.nextID());
        // A mass status for account 999 gets one execution report with the text "no order(s)
        // found".
        other.setAccount("999");
        c.send(other);
        ExecutionReport none = c.await("8", (ExecutionReport t) -> other.getMassStatusReqID().equals(t.getMassStatusReqID()));
        assertEquals("no order(s) found", none.getText());
        c.close();
    }
}
