/*
 * Covers single orders, order lists, cancel, cancel-replace and mass status requests, execution
 * reports and cancel rejects; each is sent through RoundTrip.of and its fields are checked on the
 * copy. The order helper builds a stop buy order with account, instrument, quantity, time in force
 * and an account party. The list test puts two such orders into one list. The execution report
 * test also shows the order in which getRequestID picks among the report's ids.
 */
package com.pridaria.fix.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.CxlRejReasonFactory;
import com.pridaria.fix.CxlRejResponseToFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdRejReasonFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.RoundTrip;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.UTCTimestamp;

import org.junit.Test;

/**
 * Order messages, execution reports and cancel rejects through an IMessage and back.
 */
public class TradeRoundTripTest {

	/**
	 * Builds a new order on each call. aLink may be null, as in the single order test, or a link
	 * id that the list keeps for each order.
	 */
	private static OrderSingle order(String aClOrdID, String aLink) {
		OrderSingle order = new OrderSingle();
		order.setClOrdID(aClOrdID);
		order.setClOrdLinkID(aLink);
		order.setAccount("A1");
		order.setInstrument(new Instrument("EUR/USD", 1, 5));
		order.setSide(SideFactory.BUY);
		order.setOrderQty(10000);
		order.setOrdType(OrdTypeFactory.STOP);
		order.setStopPx(1.25);
		order.setTimeInForce(TimeInForceFactory.GOOD_TILL_CANCEL);
		order.getParties().setFXCMAcctID(7);
		return order;
	}

	@Test
	public void orderSingleWithPegAndContingency() {
		OrderSingle order = order("C1", null);
		order.setExpireTime(new UTCTimestamp("20240102-10:00:00.000"));
		order.setFXCMContingencyID("K1");
		order.setContingencyType(ContingencyTypeFactory.OTO);
		// Peg price type 4 and offset 15 are checked after the trip; the fluctuate points value 3
		// is covered only by the message equality check in RoundTrip.
		PegInstruction peg = new PegInstruction();
		peg.setPegPriceType(4);
		peg.setPegOffsetValue(15);
		peg.setFXCMPegFluctuatePts(3);
		order.setPegInstructions(peg);

		OrderSingle copy = RoundTrip.of(order);
		// A stop order with price, side, quantity and account passes isValid after the trip.
		assertTrue(copy.isValid());
		assertEquals("C1", copy.getRequestID());
		assertSame(OrdTypeFactory.STOP, copy.getOrdType());
		assertEquals(1.25, copy.getStopPx(), 0);
		assertSame(ContingencyTypeFactory.OTO, copy.getContingencyType());
		assertEquals(4, copy.getPegInstructions().getPegPriceType());
		assertEquals(15, copy.getPegInstructions().getPegOffsetValue(), 0);
		assertEquals(7, copy.getParties().getFXCMAcctID());
	}

	@Test
	public void orderListWithItsOrders() {
		OrderList list = new OrderList();
		list.setListID("L1");
		list.setContingencyType(ContingencyTypeFactory.OTO);
		// Orders are added with link ids 1 and 2. getOrders returns them in that order, each with
		// its own account and parties intact.
		list.addOrder(order("C1", "1"));
		list.addOrder(order("C2", "2"));

		OrderList copy = RoundTrip.of(list);
		assertEquals("L1", copy.getRequestID());
		assertSame(ContingencyTypeFactory.OTO, copy.getContingencyType());
		OrderSingle[] orders = copy.getOrders();
		assertEquals(2, orders.length);
		assertEquals("C1", orders[0].getRequestID());
		assertEquals("1", orders[0].getClOrdLinkID());
		assertEquals("C2", orders[1].getRequestID());
		assertEquals("A1", orders[1].getAccount());
		assertEquals(7, orders[1].getParties().getFXCMAcctID());
	}

	@Test
	public void cancelReplaceAndMassStatus() {
		OrderCancelRequest cancel = new OrderCancelRequest();
		cancel.setClOrdID("C2");
		cancel.setOrigClOrdID("C1");
		cancel.setOrderID("O1");
		OrderCancelRequest cancelCopy = RoundTrip.of(cancel);
		// The cancel's ClOrdID, C2, is its request id; OrigClOrdID C1 is kept separately.
		assertEquals("C2", cancelCopy.getRequestID());
		assertEquals("C1", cancelCopy.getOrigClOrdID());

		OrderCancelReplaceRequest replace = new OrderCancelReplaceRequest();
		replace.setClOrdID("C3");
		replace.setOrderID("O1");
		replace.setOrdType(OrdTypeFactory.LIMIT);
		replace.setPrice(1.3);
		replace.setLeavesQty(5000);
		OrderCancelReplaceRequest replaceCopy = RoundTrip.of(replace);
		assertEquals("C3", replaceCopy.getRequestID());
		assertEquals(5000, replaceCopy.getLeavesQty(), 0);
		assertEquals(1.3, replaceCopy.getPrice(), 0);
		// No peg was set, so the copy's peg instructions are null rather than an empty object.
		assertNull(replaceCopy.getPegInstructions());

		OrderMassStatusRequest mass = new OrderMassStatusRequest();
		mass.setMassStatusReqID("M1");
		mass.setExecID("E1");
		OrderMassStatusRequest massCopy = RoundTrip.of(mass);
		// The mass status request id M1 is the request id, and the ExecID travels alongside it.
		assertEquals("M1", massCopy.getRequestID());
		assertEquals("E1", massCopy.getExecID());
	}

	@Test
	public void executionReportAnswersItsRequest() {
		ExecutionReport report = new ExecutionReport();
		report.setOrderID("O1");
		report.setClOrdID("C1");
		report.setExecID("E1");
		report.setExecType(ExecTypeFactory.TRADE);
		report.setOrdStatus(OrdStatusFactory.PARTIALLY_FILLED);
		report.setOrdRejReason(OrdRejReasonFactory.UNKNOWN_ORDER);
		report.setFXCMOrdStatus(FXCMOrdStatusFactory.EXECUTING);
		report.setFXCMOrdType(FXCMOrdTypeFactory.ENTRY_LIMIT);
		report.setSide(SideFactory.SELL);
		report.setOrderQty(10000);
		report.setCumQty(6000);
		report.setLeavesQty(4000);
		report.setLastPx(1.2);
		report.setLastRptRequested(true);
		report.setMassStatusReqID("M1");

		ExecutionReport copy = RoundTrip.of(report);
		assertTrue(copy.isValid());
		// With both ClOrdID and MassStatusReqID set, the mass status id M1 is returned as the
		// request id.
		assertEquals("M1", copy.getRequestID());
		assertSame(ExecTypeFactory.TRADE, copy.getExecType());
		assertSame(OrdStatusFactory.PARTIALLY_FILLED, copy.getOrdStatus());
		assertSame(FXCMOrdStatusFactory.EXECUTING, copy.getFXCMOrdStatus());
		assertSame(FXCMOrdTypeFactory.ENTRY_LIMIT, copy.getFXCMOrdType());
		assertEquals(4000, copy.getLeavesQty(), 0);
		assertTrue(copy.isLastRptRequested());

		// an order status request id goes before the mass status one, the ClOrdID comes last
		copy.setOrdStatusReqID("S1");
		assertEquals("S1", copy.getRequestID());
		// Clearing both status ids makes getRequestID fall back to ClOrdID C1.
		copy.setOrdStatusReqID(null);
		copy.setMassStatusReqID(null);
		assertEquals("C1", copy.getRequestID());
	}

	@Test
	public void cancelReject() {
		OrderCancelReject reject = new OrderCancelReject();
		reject.setOrderID("NONE");
		reject.setClOrdID("C2");
		reject.setOrigClOrdID("[N/A]");
		reject.setOrdStatus(OrdStatusFactory.REJECTED);
		reject.setCxlRejReason(CxlRejReasonFactory.OTHER);
		reject.setCxlRejResponseTo(CxlRejResponseToFactory.ORDER_CANCEL_REPLACE_REQUEST);
		reject.setText("no such order");
		reject.setFXCMErrorDetails("no such order");

		OrderCancelReject copy = RoundTrip.of(reject);
		assertTrue(copy.isValid());
		// ClOrdID C2, not OrigClOrdID, is the reject's request id.
		assertEquals("C2", copy.getRequestID());
		assertSame(CxlRejReasonFactory.OTHER, copy.getCxlRejReason());
		assertSame(CxlRejResponseToFactory.ORDER_CANCEL_REPLACE_REQUEST, copy.getCxlRejResponseTo());
		assertEquals("no such order", copy.getText());
		// An empty cancel reject fails isValid.
		assertFalse(new OrderCancelReject().isValid());
	}
}
