/*
 * Tests FixObjectFactory on messages made by RoundTrip.FACTORY. Each type code in TYPES must map
 * to its class and keep its code. An unknown code must yield a carrier object that turns back into
 * a message with the same values. getMessageChannel and isMsgReceiveOn together decide which
 * channels a receive setting lets through, with some channels taken from record types that
 * DasMessageAnalyzer.getFixMsgType maps to message types.
 */
package com.pridaria.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.custom.zdas.DasMessageAnalyzer;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ITransportable;

import org.junit.Test;

/**
 * FixObjectFactory: the object of each message type, the carrier of an unknown type, and the
 * receive channels.
 */
public class FixObjectFactoryTest {

	/**
	 * Pairs of a type code and the class that toObject must return. Codes are case sensitive, so y
	 * and Y, or x and X, give different classes, and U54, U54.Batch and U54.Batch.Req each give a
	 * class of their own.
	 */
	private static final Object[][] TYPES = {
		{"0", com.pridaria.fix.admin.Heartbeat.class},
		{"1", com.pridaria.fix.admin.TestRequest.class},
		{"5", com.pridaria.fix.admin.Logout.class},
		{"B", com.pridaria.fix.pretrade.News.class},
		{"S", com.pridaria.fix.pretrade.Quote.class},
		{"AJ", com.pridaria.fix.pretrade.QuoteResponse.class},
		{"V", com.pridaria.fix.pretrade.MarketDataRequest.class},
		{"W", com.pridaria.fix.pretrade.inner.MarketDataSnapshot.class},
		{"Y", com.pridaria.fix.pretrade.MarketDataRequestReject.class},
		{"y", com.pridaria.fix.pretrade.SecurityList.class},
		{"H", com.pridaria.fix.trade.OrderStatusRequest.class},
		{"AP", com.pridaria.fix.posttrade.PositionReport.class},
		{"BA", com.pridaria.fix.posttrade.CollateralReport.class},
		{"j", com.pridaria.fix.other.BusinessMessageReject.class},
		{"BE", com.pridaria.fix.other.UserRequest.class},
		{"BF", com.pridaria.fix.other.UserResponse.class},
		{"U50", com.pridaria.fix.custom.news.FXCMNewsRequest.class},
		{"U51", com.pridaria.fix.custom.news.FXCMNewsTopicRequest.class},
		{"U53", com.pridaria.fix.custom.news.FXCMNewsTopicResponse.class},
		{"U52", com.pridaria.fix.custom.FXCMRequestReject.class},
		{"U54", com.pridaria.fix.custom.FXCMRequest.class},
		{"U55", com.pridaria.fix.custom.FXCMResponse.class},
		{"U54.Batch.Req", com.pridaria.fix.custom.BatchRequest.class},
		{"U54.Batch", com.pridaria.fix.custom.BatchResponse.class},
		{"U56", com.pridaria.fix.custom.session.SessionSupport.class},
		{"U60", com.pridaria.fix.custom.zdas.DasMessage.class},
		{"8", com.pridaria.fix.trade.ExecutionReport.class},
		{"9", com.pridaria.fix.trade.OrderCancelReject.class},
		{"D", com.pridaria.fix.trade.OrderSingle.class},
		{"E", com.pridaria.fix.trade.OrderList.class},
		{"F", com.pridaria.fix.trade.OrderCancelRequest.class},
		{"G", com.pridaria.fix.trade.OrderCancelReplaceRequest.class},
		{"AF", com.pridaria.fix.trade.OrderMassStatusRequest.class},
		{"AN", com.pridaria.fix.posttrade.RequestForPositions.class},
		{"AO", com.pridaria.fix.posttrade.RequestForPositionsAck.class},
		{"BB", com.pridaria.fix.posttrade.CollateralInquiry.class},
		{"BG", com.pridaria.fix.posttrade.CollateralInquiryAck.class},
		{"C", com.pridaria.fix.pretrade.EMail.class},
		{"X", com.pridaria.fix.pretrade.MarketDataIncremental.class},
		{"R", com.pridaria.fix.pretrade.QuoteRequest.class},
		{"x", com.pridaria.fix.pretrade.SecurityListRequest.class},
		{"e", com.pridaria.fix.pretrade.SecurityStatusRequest.class},
		{"f", com.pridaria.fix.pretrade.SecurityStatus.class},
		{"g", com.pridaria.fix.pretrade.TradingSessionStatusRequest.class},
		{"h", com.pridaria.fix.pretrade.TradingSessionStatus.class},
	};

	@Test
	public void everyTypeGivesItsClass() {
		for (Object[] type : TYPES) {
			// A message is built for each code in turn, all with the session id SID.
			IMessage msg = RoundTrip.FACTORY.createMessage("SID", (String) type[0]);
			// the batches and the DAS push cannot be read without their payload
			msg.setValue("9036", RoundTrip.FACTORY.createFieldGroupList());
			msg.setValue("58", "0;20240101-00:00:00\nOFFER;U;7");
			// toObject picks the class by the message type; the two values set above go on every
			// message, even for types that do not read them.
			ITransportable object = FixObjectFactory.toObject(msg);
			assertSame(type[0].toString(), type[1], object.getClass());
			// The object's type must give back the code the message was built with.
			assertEquals(type[0], object.getType().getCode());
		}
	}

	@Test
	public void unknownTypeGivesACarrierOfTheMessage() {
		// ZZ is not in the table, so toObject returns a carrier that keeps the message's values.
		IMessage msg = RoundTrip.FACTORY.createMessage("SID", "ZZ");
		msg.setValue("336", "FXCM");
		msg.setValue("625", "sub");
		msg.setValue("1", "account");

		ITransportable object = FixObjectFactory.toObject(msg);
		assertEquals("ZZ", object.getType().getCode());
		// The carrier has no request id, but it returns the value set under 625 as its trading
		// session sub id.
		assertNull(object.getRequestID());
		assertEquals("sub", object.getTradingSessionSubID());
		// This carrier reports itself as not valid.
		assertFalse(object.isValid());
		// toMessage uses the new session id and keeps type ZZ and the value under 1.
		IMessage back = object.toMessage("SID2", RoundTrip.FACTORY);
		assertEquals("SID2", back.getSessionID());
		assertEquals("account", back.getValueString("1"));
		assertEquals("ZZ", back.getMsgType());
	}

	@Test
	public void messageFlagsSuppressChannels() {
		long trading = 1;
		// The receive settings here are given as plain numbers; the test shows only which channels
		// each one admits.
		long price = 894;
		long marketData = FixObjectFactory.getMessageChannel("W");
		// Each of these channels is taken from the type that getFixMsgType returns for a sample
		// record.
		long execution = FixObjectFactory.getMessageChannel(DasMessageAnalyzer.getFixMsgType("ARDER;U;1"));
		long securityStatus = FixObjectFactory.getMessageChannel(DasMessageAnalyzer.getFixMsgType("INSTRMT;U;1"));
		long other = FixObjectFactory.getMessageChannel(DasMessageAnalyzer.getFixMsgType("LOGON;U"));

		// Setting 1 admits the execution channel but not market data; setting 894 admits market
		// data and security status but not execution.
		assertFalse(FixObjectFactory.isMsgReceiveOn(trading, marketData));
		assertTrue(FixObjectFactory.isMsgReceiveOn(trading, execution));
		assertTrue(FixObjectFactory.isMsgReceiveOn(price, marketData));
		assertTrue(FixObjectFactory.isMsgReceiveOn(price, securityStatus));
		assertFalse(FixObjectFactory.isMsgReceiveOn(price, execution));
		// A record type with no channel gives 0, and setting 2046 still admits it.
		assertEquals(0, other);
		assertTrue(FixObjectFactory.isMsgReceiveOn(2046, other));
	}
}
