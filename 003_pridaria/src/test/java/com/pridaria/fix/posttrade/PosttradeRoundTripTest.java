/*
 * Covers position reports, closed position reports and collateral reports, together with their
 * requests and acks; all but one test send a message through RoundTrip.of and check fields on the
 * copy. Parties are filled through typed setters on the object returned by getParties. They travel
 * as a list of party entries, produced by toList and read back by fill. The closed position report
 * is also read as a raw message, to see how it marks itself and which field it leaves out.
 */
package com.pridaria.fix.posttrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.CollInquiryResultFactory;
import com.pridaria.fix.CollInquiryStatusFactory;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.Parties;
import com.pridaria.fix.Party;
import com.pridaria.fix.PosReqResultFactory;
import com.pridaria.fix.PosReqStatusFactory;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.PositionQty;
import com.pridaria.fix.RoundTrip;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IMessage;

import org.junit.Test;

/**
 * Posttrade messages through an IMessage and back, with their parties and quantities.
 */
public class PosttradeRoundTripTest {

	@Test
	public void positionReportWithPartiesAndQuantities() {
		PositionReport report = new PositionReport();
		report.setInstrument(new Instrument("EUR/USD", 1, 5));
		report.setFXCMPosID("P1");
		report.setSettlPrice(1.25);
		report.setFXCMPosOpenTime(new UTCTimestamp("20240102-10:00:00.000"));
		report.setPosReqID("PR1");
		report.setPosReqType(PosReqTypeFactory.POSITIONS);
		// PositionQty takes a side and an amount. A sell of 3000 lands in the short quantity and
		// leaves the long quantity at zero, as asserted below.
		report.setPositionQty(new PositionQty(SideFactory.SELL, 3000));
		report.getParties().setFXCMAcctID(123);
		report.getParties().setFXCMTraderLoginId("bob");
		report.getParties().setFXCMAcctName("account");
		report.getParties().setFXCMAcctType(2);
		report.getParties().setFXCMPositionMaintenance("Y");

		PositionReport copy = RoundTrip.of(report);
		// The report answers PosReqID PR1, so that value becomes its request id.
		assertEquals("PR1", copy.getRequestID());
		assertEquals(PosReqTypeFactory.POSITIONS, copy.getPosReqType());
		assertEquals(3000, copy.getPositionQty().getShortQty(), 0);
		assertEquals(0, copy.getPositionQty().getLongQty(), 0);
		assertEquals(123, copy.getParties().getFXCMAcctID());
		assertEquals("bob", copy.getParties().getFXCMTraderLoginId());
	}

	@Test
	public void accountPartyIsFoundAmongOtherParties() {
		Parties parties = new Parties();
		// A party that is not the account, with one sub-party. Setting the trader login then adds
		// a second party, so toList yields two entries on the copy.
		Party firm = new Party("FIRM", "D", "1");
		firm.setSubParty("2", "someone");
		parties.addParty(firm);
		parties.setFXCMTraderLoginId("bob");

		Parties copy = new Parties();
		copy.fill(parties.toList(RoundTrip.FACTORY));
		assertEquals(2, copy.toList(RoundTrip.FACTORY).size());
		assertEquals("bob", copy.getFXCMTraderLoginId());
		// No account id was set, so the getter reads 0 even though other parties are present.
		assertEquals(0, copy.getFXCMAcctID());

		// fill(null) clears earlier contents: afterwards toList returns null rather than an empty
		// list, and the login getter returns null.
		copy.fill(null);
		assertNull(copy.toList(RoundTrip.FACTORY));
		assertNull(copy.getFXCMTraderLoginId());
	}

	@Test
	public void collateralReport() {
		CollateralReport report = new CollateralReport();
		report.setCollRptID("C1");
		report.setCollInquiryID("CI1");
		report.setAccount("A1");
		report.setCashOutstanding(100.5);
		report.setStartCash(90);
		report.setEndCash(110);
		report.setQuantity(1000);
		report.setMarginRatio(0.02);
		report.setTotNumReports(2);
		report.setLastRptRequested(true);
		report.setFXCMUsedMargin(10);
		report.setFXCMMarginCall("N");
		report.getParties().setFXCMAcctID(9);

		CollateralReport copy = RoundTrip.of(report);
		// The report's request id is the CollInquiryID, CI1, not its own CollRptID.
		assertEquals("CI1", copy.getRequestID());
		assertEquals(100.5, copy.getCashOutstanding(), 0);
		assertEquals(110, copy.getEndCash(), 0);
		assertEquals("N", copy.getFXCMMarginCall());
		assertEquals(9, copy.getParties().getFXCMAcctID());
	}

	@Test
	public void requestForPositionsAndAck() {
		RequestForPositions request = new RequestForPositions();
		request.setPosReqID("R1");
		request.setPosReqType(PosReqTypeFactory.TRADES);
		request.setFXCMStartDate(new UTCDate("20240102"));
		request.setFXCMStartTime(new UTCTimeOnly("10:11:12"));
		request.setFXCMEndDate(new UTCDate("20240105"));
		request.setFXCMMaxNoResults(50);
		request.getParties().setFXCMTraderLoginId("bob");

		RequestForPositions copy = RoundTrip.of(request);
		assertEquals("R1", copy.getRequestID());
		// Enumerated values come back as the same constant instances, so identity checks hold.
		assertSame(PosReqTypeFactory.TRADES, copy.getPosReqType());
		// The start date is compared as epoch milliseconds through toDate, against a freshly
		// parsed date.
		assertEquals(new UTCDate("20240102").getTime(), copy.getFXCMStartDate().toDate().getTime());
		assertEquals(new UTCTimeOnly("10:11:12").getTime(), copy.getFXCMStartTime().getTime());
		// An end time never set comes back null, while the end date set alone still travels.
		assertNull(copy.getFXCMEndTime());
		assertEquals(50, copy.getFXCMMaxNoResults());
		assertEquals("bob", copy.getParties().getFXCMTraderLoginId());

		RequestForPositionsAck ack = new RequestForPositionsAck();
		ack.setPosReqID("R1");
		ack.setPosMaintRptID("0");
		ack.setPosReqResult(PosReqResultFactory.NO_POSITIONS_FOUND_THAT_MATCH_CRITERIA);
		ack.setPosReqStatus(PosReqStatusFactory.REJECTED);
		ack.setFXCMRequestRejectReason(2);
		RequestForPositionsAck ackCopy = RoundTrip.of(ack);
		// The ack with request id, maintenance id, result and status set passes isValid after the
		// trip.
		assertTrue(ackCopy.isValid());
		assertEquals("R1", ackCopy.getRequestID());
		assertSame(PosReqResultFactory.NO_POSITIONS_FOUND_THAT_MATCH_CRITERIA, ackCopy.getPosReqResult());
		assertSame(PosReqStatusFactory.REJECTED, ackCopy.getPosReqStatus());
		assertEquals(2, ackCopy.getFXCMRequestRejectReason());
	}

	@Test
	public void closedPositionReportIsToldByItsRequestType() {
		ClosedPositionReport report = new ClosedPositionReport();
		report.setInstrument(new Instrument("EUR/USD", 1, 5));
		report.setFXCMPosID("P1");
		report.setSettlPrice(1.25);
		report.setFXCMUsedMargin(10);
		report.setFXCMPosOpenTime(new UTCTimestamp("20240102-10:00:00.000"));
		report.setFXCMCloseSettlPrice(1.3);
		report.setFXCMPosClosePNL(50);
		report.setFXCMPosCloseTime(new UTCTimestamp("20240102-11:00:00.000"));
		report.setFXCMCloseOrderID("O2");
		// Writing the closed report directly shows that it carries 1 under 724, the value this
		// test reads as its request type, and that 9038 is absent.
		IMessage msg = report.toMessage("SID", RoundTrip.FACTORY);
		assertEquals("1", msg.getValueString("724"));
		assertNull(msg.getField("9038"));

		ClosedPositionReport copy = RoundTrip.of(report);
		assertEquals(1.3, copy.getFXCMCloseSettlPrice(), 0);
		assertEquals(50, copy.getFXCMPosClosePNL(), 0);
		assertEquals("O2", copy.getFXCMCloseOrderID());
		assertEquals(new UTCTimestamp("20240102-11:00:00.000"), copy.getFXCMPosCloseTime());
		// The used margin of 10 set above is not carried over; the copy reads 0.
		assertEquals(0, copy.getFXCMUsedMargin(), 0);
	}

	@Test
	public void collateralInquiryAndAck() {
		CollateralInquiry inquiry = new CollateralInquiry();
		inquiry.setCollInquiryID("CI1");
		inquiry.setAccount("A1");
		inquiry.getParties().setFXCMAcctID(9);
		CollateralInquiry copy = RoundTrip.of(inquiry);
		assertEquals("CI1", copy.getRequestID());
		assertEquals("A1", copy.getAccount());
		assertEquals(9, copy.getParties().getFXCMAcctID());

		CollateralInquiryAck ack = new CollateralInquiryAck();
		ack.setCollInquiryID("CI1");
		ack.setCollInquiryStatus(CollInquiryStatusFactory.COMPLETED);
		ack.setCollInquiryResult(CollInquiryResultFactory.SUCCESSFUL);
		ack.setTotNumReports(3);
		CollateralInquiryAck ackCopy = RoundTrip.of(ack);
		assertEquals("CI1", ackCopy.getRequestID());
		assertSame(CollInquiryStatusFactory.COMPLETED, ackCopy.getCollInquiryStatus());
		assertSame(CollInquiryResultFactory.SUCCESSFUL, ackCopy.getCollInquiryResult());
		assertEquals(3, ackCopy.getTotNumReports());
		// A fresh ack with nothing set fails isValid.
		assertFalse(new CollateralInquiryAck().isValid());
	}
}
