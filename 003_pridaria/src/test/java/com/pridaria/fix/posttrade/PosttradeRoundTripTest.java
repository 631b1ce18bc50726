package com.pridaria.fix.posttrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridaria.fix.Instrument;
import com.pridaria.fix.Parties;
import com.pridaria.fix.Party;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.PositionQty;
import com.pridaria.fix.RoundTrip;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCTimestamp;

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
		report.setPosReqType(PosReqTypeFactory.TRADES);
		report.setPositionQty(new PositionQty(SideFactory.SELL, 3000));
		report.getParties().setFXCMAcctID(123);
		report.getParties().setFXCMTraderLoginId("bob");
		report.getParties().setFXCMAcctName("account");
		report.getParties().setFXCMAcctType(2);
		report.getParties().setFXCMPositionMaintenance("Y");

		PositionReport copy = RoundTrip.of(report);
		assertEquals("PR1", copy.getRequestID());
		assertEquals(PosReqTypeFactory.TRADES, copy.getPosReqType());
		assertEquals(3000, copy.getPositionQty().getShortQty(), 0);
		assertEquals(0, copy.getPositionQty().getLongQty(), 0);
		assertEquals(123, copy.getParties().getFXCMAcctID());
		assertEquals("bob", copy.getParties().getFXCMTraderLoginId());
	}

	@Test
	public void accountPartyIsFoundAmongOtherParties() {
		Parties parties = new Parties();
		Party firm = new Party("FIRM", "D", "1");
		firm.setSubParty("2", "someone");
		parties.addParty(firm);
		parties.setFXCMTraderLoginId("bob");

		Parties copy = new Parties();
		copy.fill(parties.toList(RoundTrip.FACTORY));
		assertEquals(2, copy.toList(RoundTrip.FACTORY).size());
		assertEquals("bob", copy.getFXCMTraderLoginId());
		assertEquals(0, copy.getFXCMAcctID());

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
		assertEquals("CI1", copy.getRequestID());
		assertEquals(100.5, copy.getCashOutstanding(), 0);
		assertEquals(110, copy.getEndCash(), 0);
		assertEquals("N", copy.getFXCMMarginCall());
		assertEquals(9, copy.getParties().getFXCMAcctID());
	}
}
