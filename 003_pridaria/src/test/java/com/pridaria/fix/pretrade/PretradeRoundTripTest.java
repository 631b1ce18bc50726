/*
 * Covers quotes, quote requests and responses, market data requests and rejects, tick and bar
 * snapshots, incremental market data, security lists and status, trading session status, news and
 * email. Most tests fill a message, pass it through RoundTrip.of and check fields on the copy. A
 * few call FixObjectFactory.toObject or fill directly and so skip the rewrite check. Some read the
 * written IMessage by tag to see how values are formatted or grouped. Two snapshot classes share
 * the MarketDataSnapshot name, one per tick and one per bar, so each is written with its full
 * package.
 */
package com.pridaria.fix.pretrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.MDReqRejReasonFactory;
import com.pridaria.fix.QuoteRespTypeFactory;
import com.pridaria.fix.QuoteTypeFactory;
import com.pridaria.fix.RoundTrip;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.SecurityTradingStatusFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.TradSesModeFactory;
import com.pridaria.fix.TradSesStatusFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.pretrade.inner.MarketDataEntry;
import com.pridaria.fix.pretrade.inner.MarketDataEntryIncremental;
import com.pridaria.messaging.IMessage;

import java.util.Collections;

import org.junit.Test;

/**
 * Pretrade messages through an IMessage and back: quotes, market data, security list, news.
 */
public class PretradeRoundTripTest {

	/**
	 * Returns a new instrument on each call. marketDataRequest compares a copy against a fresh
	 * instance with assertEquals, so Instrument equality must go by value.
	 */
	private static Instrument eurUsd() {
		return new Instrument("EUR/USD", 1, 5);
	}

	@Test
	public void quoteKeepsBidAndOffer() {
		Quote quote = new Quote();
		quote.setInstrument(eurUsd());
		quote.setBidPx(1.1);
		quote.setOfferPx(1.2);
		quote.setQuoteReqID("R1");
		quote.setSide(SideFactory.SELL);
		quote.setQuoteType(QuoteTypeFactory.INDICATIVE);
		quote.getParties().setFXCMAcctID(77);
		quote.setValidUntilTime(new UTCTimestamp("20240102-10:00:00.000"));
		// The bid 1.1 is written as the text 1.10000, so prices for this instrument go out padded
		// to five decimals rather than in Java's shortest form.
		assertEquals("1.10000", quote.toMessage("SID", RoundTrip.FACTORY).getValueString("132"));

		Quote copy = RoundTrip.of(quote);
		assertEquals(1.1, copy.getBidPx(), 0);
		assertEquals(1.2, copy.getOfferPx(), 0);
		assertEquals("R1", copy.getRequestID());
		assertEquals(SideFactory.SELL, copy.getSide());
		assertEquals(QuoteTypeFactory.INDICATIVE, copy.getQuoteType());
		assertEquals(77, copy.getParties().getFXCMAcctID());
	}

	@Test
	public void quoteKeepsAFractionalContractMultiplier() {
		Quote quote = new Quote();
		quote.setInstrument(eurUsd());
		quote.getInstrument().setContractMultiplier(2.5);
		// This goes through FixObjectFactory alone, so only the read side is checked. A multiplier
		// of 2.5 comes back as 2.5, not rounded to a whole number.
		Quote copy = (Quote) FixObjectFactory.toObject(quote.toMessage("SID", RoundTrip.FACTORY));
		assertEquals(2.5, copy.getInstrument().getContractMultiplier(), 0);
	}

	@Test
	public void quoteResponse() {
		QuoteResponse response = new QuoteResponse();
		// Parties are set to null first, yet getParties below returns an object that is then
		// filled. The getter therefore supplies a parties object when none is held.
		response.setParties(null);
		response.setInstrument(eurUsd());
		response.setQuoteRespID("QR1");
		response.setQuoteID("Q1");
		response.setQuoteRespType(QuoteRespTypeFactory.PASS);
		response.setSide(SideFactory.BUY);
		response.setBidPx(1.1);
		response.setOfferPx(1.2);
		response.getParties().setFXCMTraderLoginId("bob");

		// Read back through FixObjectFactory only, so this covers reading but not whether
		// rewriting gives an equal message.
		QuoteResponse copy = (QuoteResponse) FixObjectFactory.toObject(response.toMessage("SID", RoundTrip.FACTORY));
		assertEquals("QR1", copy.getRequestID());
		assertEquals("Q1", copy.getQuoteID());
		assertEquals(QuoteRespTypeFactory.PASS, copy.getQuoteRespType());
		assertEquals(SideFactory.BUY, copy.getSide());
		assertEquals(1.1, copy.getBidPx(), 0);
		assertEquals(1.2, copy.getOfferPx(), 0);
		assertEquals("bob", copy.getParties().getFXCMTraderLoginId());
	}

	@Test
	public void marketDataRequest() {
		MarketDataRequest request = new MarketDataRequest();
		request.setMDReqID("M1");
		request.setMDEntryTypeSet(3);
		request.addRelatedSymbol(eurUsd());
		request.setFXCMTimingInterval(FXCMTimingIntervalFactory.HOUR1);

		MarketDataRequest copy = RoundTrip.of(request);
		assertTrue(copy.isValid());
		// The hourly timing interval comes back as an equal constant, and the entry type set 3
		// comes back as the same int.
		assertEquals(FXCMTimingIntervalFactory.HOUR1, copy.getFXCMTimingInterval());
		assertEquals(3, copy.getMDEntryTypeSet());
		// getRelatedSymbols is an enumeration; its first symbol equals a freshly built EUR/USD
		// instrument.
		assertEquals(eurUsd(), Collections.list(copy.getRelatedSymbols()).get(0));
	}

	@Test
	public void intervalWithACountHasNoStorageCode() {
		MarketDataRequest request = new MarketDataRequest();
		request.addRelatedSymbol(eurUsd());
		// The written message is altered by hand, setting 9075 to 2, and then filled back into the
		// same object. With that value fill leaves no timing interval, so the getter returns null.
		IMessage msg = request.toMessage("SID", RoundTrip.FACTORY);
		msg.setValue("9075", "2");
		request.fill(msg);
		assertNull(request.getFXCMTimingInterval());
	}

	@Test
	public void marketDataRequestReject() {
		MarketDataRequestReject reject = new MarketDataRequestReject();
		reject.setMDReqID("M1");
		// MDReqRejReasonFactory.toCode maps the text 0 to a code; the copy must map back to an
		// equal one.
		reject.setMDReqRejReason(MDReqRejReasonFactory.toCode("0"));
		reject.setText("unknown");
		reject.setInstrument(eurUsd());
		reject.setFXCMTimingInterval(FXCMTimingIntervalFactory.DAY1);
		reject.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
		reject.setPriceStream("3");

		MarketDataRequestReject copy = RoundTrip.of(reject);
		assertEquals(MDReqRejReasonFactory.toCode("0"), copy.getMDReqRejReason());
		assertEquals(FXCMTimingIntervalFactory.DAY1, copy.getFXCMTimingInterval());
		assertEquals("unknown", copy.getText());
		// Writing the copy shows the subscription type as 1 under 263 and the price stream 3 under
		// 9072. Both set values travel, although no getter for them is checked.
		IMessage msg = copy.toMessage("SID", RoundTrip.FACTORY);
		assertEquals("1", msg.getValueString("263"));
		assertEquals("3", msg.getValueString("9072"));
	}

	@Test
	public void tickSnapshotWithEntries() {
		// Tick snapshot: single bid, ask, high and low values plus ids, quote condition, quote
		// type and expiry are set on it. The copy holds four market data entries built from these
		// values.
		com.pridaria.fix.pretrade.inner.MarketDataSnapshot snapshot = new com.pridaria.fix.pretrade.inner.MarketDataSnapshot();
		snapshot.setInstrument(eurUsd());
		snapshot.setMDReqID("M1");
		snapshot.setOriginator("ORIG");
		snapshot.setOpenTimestamp(new UTCTimestamp("20240102-10:11:12.345"));
		snapshot.setBidClose(1.1);
		snapshot.setAskClose(1.2);
		snapshot.setHigh(1.3);
		snapshot.setLow(1.0);
		snapshot.setBidId("b1");
		snapshot.setAskId("a1");
		snapshot.setBidQuoteCondition("A");
		snapshot.setBidQuoteType(1);
		snapshot.setBidExpireTimestamp(new UTCTimestamp("20240103-01:02:03.004"));

		com.pridaria.fix.pretrade.inner.MarketDataSnapshot copy = RoundTrip.of(snapshot);
		assertEquals(4, copy.getMarketDataEntries().size());
		assertEquals(1.1, copy.getBidClose(), 0);
		assertEquals(1.2, copy.getAskClose(), 0);
		assertEquals(1.3, copy.getHigh(), 0);
		assertEquals(1.0, copy.getLow(), 0);
		assertEquals("b1", copy.getBidId());
		assertEquals(1, copy.getBidQuoteType());
		// Only one originator is set, yet the ask side of the copy reports it.
		assertEquals("ORIG", copy.getAskOriginator());
		// The open timestamp comes back through getTimestamp with its milliseconds kept, and the
		// bid expiry keeps its milliseconds too.
		assertEquals("20240102-10:11:12.345", copy.getTimestamp().toString());
		assertEquals("20240103-01:02:03.004", copy.getBidExpireTimestamp().toString());
	}

	@Test
	public void entryWithoutPriceIsRejected() {
		MarketDataEntry entry = new MarketDataEntry();
		entry.setMDEntryType("0");
		// Filling from the entry's own group fails while no price is set, and succeeds once
		// MDEntryPx is 1.5. A price is therefore required for fill to accept an entry.
		assertFalse(entry.fill(entry.toGroup(RoundTrip.FACTORY, null)));
		entry.setMDEntryPx(1.5);
		assertTrue(entry.fill(entry.toGroup(RoundTrip.FACTORY, null)));
	}

	@Test
	public void barSnapshotWithEntries() {
		// Bar snapshot: open, close, high and low for both bid and ask, tied to an hourly
		// interval.
		com.pridaria.fix.entity.MarketDataSnapshot bar = new com.pridaria.fix.entity.MarketDataSnapshot();
		bar.setInstrument(eurUsd());
		bar.setMDReqID("C1");
		bar.setFXCMTimingInterval(FXCMTimingIntervalFactory.HOUR1);
		bar.setOpenTimestamp(new UTCTimestamp("20240102-10:00:00.000"));
		bar.setBidOpen(1.1);
		bar.setBidClose(1.2);
		bar.setBidHigh(1.3);
		bar.setBidLow(1.0);
		bar.setAskOpen(2.1);
		bar.setAskClose(2.2);
		bar.setAskHigh(2.3);
		bar.setAskLow(2.0);
		IMessage msg = bar.toMessage("SID", RoundTrip.FACTORY);

		com.pridaria.fix.entity.MarketDataSnapshot copy = new com.pridaria.fix.entity.MarketDataSnapshot();
		// The bar is filled by hand rather than through the factory. fill returns true, and
		// rewriting must give the same message.
		assertTrue(copy.fill(msg));
		assertEquals(msg, copy.toMessage("SID", RoundTrip.FACTORY));
		assertEquals(FXCMTimingIntervalFactory.HOUR1, copy.getFXCMTimingInterval());
		// The open timestamp is split into a date and a time of day, with the time written without
		// milliseconds.
		assertEquals("20240102", copy.getDate().toString());
		assertEquals("10:00:00", copy.getTime().toString());
		assertEquals(1.2, copy.getBidClose(), 0);
		assertEquals(2.2, copy.getAskClose(), 0);
		// The primary key string joins its parts without separators and ends with the bar's date
		// and then its time.
		assertEquals("FXCMEUR/USD52024010210:00:00", copy.getPK().getStringID());
	}

	@Test
	public void securityListWithSecurities() throws Exception {
		SecurityList list = new SecurityList();
		list.setSecurityResponseID("SR1");
		// Each setSecurity call adds one security. The two come back in order, and the second has
		// precision 3.
		list.setSecurity(new TradingSecurity("EUR/USD", 1, 5, "EUR", 1000));
		list.setSecurity(new TradingSecurity("USD/JPY", 2, 3, "USD", 1000));

		SecurityList copy = RoundTrip.of(list);
		assertEquals(2, copy.getNoRelatedSym());
		assertEquals("SR1", copy.getRequestID());
		// getSecurities returns a list indexed in insertion order, so index 1 is USD/JPY.
		assertEquals(3, ((TradingSecurity) copy.getSecurities().get(1)).getFXCMSymPrecision());
	}

	@Test
	public void newsLinesGoUnderLinesOfText() {
		News news = new News();
		news.setTestReqID("N1");
		news.setHeadline("headline");
		news.addTextLine("line1");
		news.addTextLine("line2");
		// Each text line becomes one entry in the list under 33, so two lines give a list of size
		// 2.
		assertEquals(2, news.toMessage("SID", RoundTrip.FACTORY).getValueList("33").size());

		News copy = RoundTrip.of(news);
		assertEquals("headline", copy.getHeadline());
		// The lines keep their order through the trip.
		assertEquals(java.util.Arrays.asList("line1", "line2"), Collections.list(copy.getTextLines()));
	}

	@Test
	public void quoteRequest() {
		QuoteRequest request = new QuoteRequest();
		request.setQuoteReqID("Q1");
		request.setAccount("A1");
		request.setInstrument(eurUsd());
		request.setOrderQty2(10000);

		QuoteRequest copy = RoundTrip.of(request);
		assertEquals("Q1", copy.getRequestID());
		assertEquals("A1", copy.getAccount());
		// The instrument's second constructor value, 1, reads back as its symbol id.
		assertEquals(1, copy.getInstrument().getFXCMSymID());
		assertEquals(10000, copy.getOrderQty2(), 0);
	}

	@Test
	public void securityStatusAndItsRequests() throws Exception {
		SecurityListRequest listRequest = new SecurityListRequest();
		listRequest.setSecurityReqID("SL1");
		listRequest.setSecurityListRequestType(4);
		SecurityListRequest listCopy = RoundTrip.of(listRequest);
		assertEquals("SL1", listCopy.getRequestID());
		assertEquals(4, listCopy.getSecurityListRequestType());

		SecurityStatusRequest request = new SecurityStatusRequest();
		request.setSecurityStatusReqID("SS1");
		request.setInstrument(eurUsd());
		request.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
		SecurityStatusRequest requestCopy = RoundTrip.of(request);
		assertEquals("SS1", requestCopy.getRequestID());
		assertEquals("EUR/USD", requestCopy.getInstrument().getSymbol());
		assertSame(SubscriptionRequestTypeFactory.SUBSCRIBE, requestCopy.getSubscriptionRequestType());

		// SecurityStatus is built around a TradingSecurity; its precision 3 and currency USD come
		// back from the copy's trading security.
		SecurityStatus status = new SecurityStatus(new TradingSecurity("USD/JPY", 2, 3, "USD", 1000));
		status.setSecurityStatusReqID("SS1");
		status.setSecurityTradingStatus(SecurityTradingStatusFactory.OPEN);
		SecurityStatus copy = RoundTrip.of(status);
		assertEquals("SS1", copy.getRequestID());
		assertSame(SecurityTradingStatusFactory.OPEN, copy.getSecurityTradingStatus());
		assertEquals(3, copy.getTradingSecurity().getFXCMSymPrecision());
		assertEquals("USD", copy.getTradingSecurity().getCurrency());
	}

	@Test
	public void tradingSessionStatusWithParametersAndSecurities() throws Exception {
		TradingSessionStatusRequest request = new TradingSessionStatusRequest();
		request.setTradSesReqID("T1");
		request.setTradingSessionID("FXCM");
		request.setTradingSessionSubID("sub");
		TradingSessionStatusRequest requestCopy = RoundTrip.of(request);
		assertEquals("T1", requestCopy.getRequestID());
		assertEquals("sub", requestCopy.getTradingSessionSubID());

		TradingSessionStatus status = new TradingSessionStatus();
		status.setTradSesReqID("T1");
		status.setTradSesMode(TradSesModeFactory.SIMULATED);
		status.setTradSesStatus(TradSesStatusFactory.OPEN);
		status.setTradSesOpenTime(new UTCTimestamp("20240102-10:00:00.000"));
		status.setUnsolicitedIndicator("Y");
		// A negative offset of -5 must survive the trip as a signed int.
		status.setFXCMServerTimeZone(-5);
		status.setFXCMServerTimeZoneName("America/New_York");
		// Two parameters share the name BASE_CRNCY. The later value, EUR, replaces USD, so only
		// one parameter remains after the trip.
		status.setParameter(new Parameter("BASE_CRNCY", "USD"));
		status.setParameter(new Parameter("BASE_CRNCY", "EUR"));
		status.setSecurity(new TradingSecurity("EUR/USD", 1, 5, "EUR", 1000));
		status.setSecurity(new TradingSecurity("USD/JPY", 2, 3, "USD", 1000));

		TradingSessionStatus copy = RoundTrip.of(status);
		assertEquals("T1", copy.getRequestID());
		assertSame(TradSesModeFactory.SIMULATED, copy.getTradSesMode());
		assertSame(TradSesStatusFactory.OPEN, copy.getTradSesStatus());
		assertEquals("Y", copy.getUnsolicitedIndicator());
		assertEquals(-5, copy.getFXCMServerTimeZone());
		assertEquals("America/New_York", copy.getFXCMServerTimeZoneName());
		assertEquals("EUR", copy.getParameterValue("BASE_CRNCY"));
		assertEquals(1, Collections.list(copy.getParameters()).size());
		assertEquals(2, copy.getNoRelatedSym());
		// getSecurity looks a security up by symbol, while the enumeration from getSecurities
		// keeps insertion order.
		assertEquals(3, copy.getSecurity("USD/JPY").getFXCMSymPrecision());
		assertEquals("EUR/USD", Collections.list(copy.getSecurities()).get(0).getSymbol());
	}

	@Test
	public void marketDataIncrementalWithItsEntries() throws Exception {
		MarketDataIncremental incremental = new MarketDataIncremental();
		incremental.setMDReqID("M1");
		MarketDataEntryIncremental bid = new MarketDataEntryIncremental();
		bid.setInstrument(eurUsd());
		bid.setMDEntryType("0");
		bid.setMDEntryPx(1.1);
		incremental.addMDEntry(bid);
		MarketDataEntryIncremental offer = new MarketDataEntryIncremental();
		offer.setInstrument(new Instrument("USD/JPY", 2, 3));
		offer.setMDEntryType("1");
		offer.setMDEntryPx(150.5);
		incremental.addMDEntry(offer);
		// Entries are written into the repeating group under 268. The first group's 270 holds the
		// bid 1.1 as 1.10000, the same padded form used for quote prices.
		assertEquals("1.10000", ((com.pridaria.messaging.IFieldGroup) incremental.toMessage("SID", RoundTrip.FACTORY)
			.getValueList("268").getFields().get(0)).getValueString("270"));

		MarketDataIncremental copy = RoundTrip.of(incremental);
		assertEquals("M1", copy.getRequestID());
		MarketDataEntryIncremental[] entries = copy.getMDEntries();
		assertEquals(2, entries.length);
		// Each incremental entry carries its own instrument, so entries for different symbols
		// share one message.
		assertEquals("USD/JPY", entries[1].getInstrument().getSymbol());
		assertEquals(150.5, entries[1].getMDEntryPx(), 0);
		// removeMDEntry takes an entry from the array just returned, and the count drops from 2 to
		// 1.
		copy.removeMDEntry(entries[0]);
		assertEquals(1, copy.getMDEntries().length);
	}

	@Test
	public void eMail() {
		EMail mail = new EMail();
		mail.setEmailThreadID("7");
		mail.setSubject("margin");
		mail.setFrom("dealer");
		mail.setText("call us");
		mail.setOrigTime(new UTCTimestamp("20240102-10:00:00.000"));

		EMail copy = RoundTrip.of(mail);
		assertTrue(copy.isValid());
		assertEquals("margin", copy.getSubject());
		assertEquals("dealer", copy.getFrom());
		assertEquals("call us", copy.getText());
		// The original time compares equal as a UTCTimestamp after the trip.
		assertEquals(new UTCTimestamp("20240102-10:00:00.000"), copy.getOrigTime());
	}
}
