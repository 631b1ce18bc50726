package com.pridaria.fix;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.admin.Heartbeat;
import com.pridaria.fix.admin.Logout;
import com.pridaria.fix.admin.TestRequest;
import com.pridaria.fix.custom.BatchRequest;
import com.pridaria.fix.custom.BatchResponse;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.fix.custom.FXCMRequestReject;
import com.pridaria.fix.custom.FXCMResponse;
import com.pridaria.fix.custom.news.FXCMNewsRequest;
import com.pridaria.fix.custom.news.FXCMNewsTopicRequest;
import com.pridaria.fix.custom.news.FXCMNewsTopicResponse;
import com.pridaria.fix.custom.session.SessionSupport;
import com.pridaria.fix.custom.zdas.DasMessage;
import com.pridaria.fix.other.BusinessMessageReject;
import com.pridaria.fix.other.UserRequest;
import com.pridaria.fix.other.UserResponse;
import com.pridaria.fix.posttrade.ClosedPositionReport;
import com.pridaria.fix.posttrade.CollateralInquiry;
import com.pridaria.fix.posttrade.CollateralInquiryAck;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.posttrade.RequestForPositions;
import com.pridaria.fix.posttrade.RequestForPositionsAck;
import com.pridaria.fix.pretrade.EMail;
import com.pridaria.fix.pretrade.MarketDataIncremental;
import com.pridaria.fix.pretrade.MarketDataRequest;
import com.pridaria.fix.pretrade.MarketDataRequestReject;
import com.pridaria.fix.pretrade.News;
import com.pridaria.fix.pretrade.Quote;
import com.pridaria.fix.pretrade.QuoteRequest;
import com.pridaria.fix.pretrade.QuoteResponse;
import com.pridaria.fix.pretrade.SecurityList;
import com.pridaria.fix.pretrade.SecurityListRequest;
import com.pridaria.fix.pretrade.SecurityStatus;
import com.pridaria.fix.pretrade.SecurityStatusRequest;
import com.pridaria.fix.pretrade.TradingSessionStatus;
import com.pridaria.fix.pretrade.TradingSessionStatusRequest;
import com.pridaria.fix.pretrade.inner.MarketDataSnapshot;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderCancelReject;
import com.pridaria.fix.trade.OrderCancelReplaceRequest;
import com.pridaria.fix.trade.OrderCancelRequest;
import com.pridaria.fix.trade.OrderList;
import com.pridaria.fix.trade.OrderMassStatusRequest;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.fix.trade.OrderStatusRequest;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Turns messages into their FIX objects by the message type (tag 35), and tells the receive
 * channel of a message type.
 */
public class FixObjectFactory {

	/** Makes the empty object of each message type. */
	private static final Map<String, Supplier<ITransportable>> cCreators = new HashMap<String, Supplier<ITransportable>>();

	/**
	 * Receive channel bit of each message type. Session message flags are suppression bits: a
	 * session does not get a channel whose bit is set (a trading session sets 1, market data, and
	 * the price session everything but 1 and 128). The bits follow the DAS object types in the
	 * order of DasMessage: offers, mail, accounts, orders, RFQ, trades, parameters, instruments,
	 * sessions.
	 */
	private static final Map<String, Long> cChannels = new HashMap<String, Long>();

	static {
		cCreators.put(Heartbeat.OBJ_TYPE.getCode(), Heartbeat::new);
		cCreators.put(TestRequest.OBJ_TYPE.getCode(), TestRequest::new);
		cCreators.put(Logout.OBJ_TYPE.getCode(), Logout::new);
		cCreators.put(News.OBJ_TYPE.getCode(), News::new);
		cCreators.put(Quote.OBJ_TYPE.getCode(), Quote::new);
		cCreators.put(QuoteResponse.OBJ_TYPE.getCode(), QuoteResponse::new);
		cCreators.put(MarketDataRequest.OBJ_TYPE.getCode(), MarketDataRequest::new);
		cCreators.put(MarketDataSnapshot.OBJ_TYPE.getCode(), MarketDataSnapshot::new);
		cCreators.put(MarketDataRequestReject.OBJ_TYPE.getCode(), MarketDataRequestReject::new);
		cCreators.put(SecurityList.OBJ_TYPE.getCode(), SecurityList::new);
		cCreators.put(OrderStatusRequest.OBJ_TYPE.getCode(), OrderStatusRequest::new);
		cCreators.put(PositionReport.OBJ_TYPE.getCode(), PositionReport::new);
		cCreators.put(CollateralReport.OBJ_TYPE.getCode(), CollateralReport::new);
		cCreators.put(BusinessMessageReject.OBJ_TYPE.getCode(), BusinessMessageReject::new);
		cCreators.put(UserRequest.OBJ_TYPE.getCode(), UserRequest::new);
		cCreators.put(UserResponse.OBJ_TYPE.getCode(), UserResponse::new);
		cCreators.put(FXCMNewsRequest.OBJ_TYPE.getCode(), FXCMNewsRequest::new);
		cCreators.put(FXCMNewsTopicRequest.OBJ_TYPE.getCode(), FXCMNewsTopicRequest::new);
		cCreators.put(FXCMNewsTopicResponse.OBJ_TYPE.getCode(), FXCMNewsTopicResponse::new);
		cCreators.put(FXCMRequest.OBJ_TYPE.getCode(), FXCMRequest::new);
		cCreators.put(FXCMResponse.OBJ_TYPE.getCode(), FXCMResponse::new);
		cCreators.put(FXCMRequestReject.OBJ_TYPE.getCode(), FXCMRequestReject::new);
		cCreators.put(BatchRequest.OBJ_TYPE.getCode(), BatchRequest::new);
		cCreators.put(BatchResponse.OBJ_TYPE.getCode(), BatchResponse::new);
		cCreators.put(SessionSupport.OBJ_TYPE.getCode(), SessionSupport::new);
		cCreators.put(DasMessage.OBJ_TYPE.getCode(), DasMessage::new);
		cCreators.put(ExecutionReport.OBJ_TYPE.getCode(), ExecutionReport::new);
		cCreators.put(OrderSingle.OBJ_TYPE.getCode(), OrderSingle::new);
		cCreators.put(OrderList.OBJ_TYPE.getCode(), OrderList::new);
		cCreators.put(OrderCancelRequest.OBJ_TYPE.getCode(), OrderCancelRequest::new);
		cCreators.put(OrderCancelReplaceRequest.OBJ_TYPE.getCode(), OrderCancelReplaceRequest::new);
		cCreators.put(OrderCancelReject.OBJ_TYPE.getCode(), OrderCancelReject::new);
		cCreators.put(OrderMassStatusRequest.OBJ_TYPE.getCode(), OrderMassStatusRequest::new);
		cCreators.put(CollateralInquiry.OBJ_TYPE.getCode(), CollateralInquiry::new);
		cCreators.put(CollateralInquiryAck.OBJ_TYPE.getCode(), CollateralInquiryAck::new);
		cCreators.put(RequestForPositions.OBJ_TYPE.getCode(), RequestForPositions::new);
		cCreators.put(RequestForPositionsAck.OBJ_TYPE.getCode(), RequestForPositionsAck::new);
		cCreators.put(EMail.OBJ_TYPE.getCode(), EMail::new);
		cCreators.put(MarketDataIncremental.OBJ_TYPE.getCode(), MarketDataIncremental::new);
		cCreators.put(QuoteRequest.OBJ_TYPE.getCode(), QuoteRequest::new);
		cCreators.put(SecurityListRequest.OBJ_TYPE.getCode(), SecurityListRequest::new);
		cCreators.put(SecurityStatus.OBJ_TYPE.getCode(), SecurityStatus::new);
		cCreators.put(SecurityStatusRequest.OBJ_TYPE.getCode(), SecurityStatusRequest::new);
		cCreators.put(TradingSessionStatus.OBJ_TYPE.getCode(), TradingSessionStatus::new);
		cCreators.put(TradingSessionStatusRequest.OBJ_TYPE.getCode(), TradingSessionStatusRequest::new);

		cChannels.put(IFixMsgTypeDefs.MSGTYPE_MARKETDATASNAPSHOTFULLREFRESH, 1L);
		cChannels.put(IFixMsgTypeDefs.MSGTYPE_MARKETDATASNAPSHOTINCREMENTALREFRESH, 1L);
		cChannels.put(IFixMsgTypeDefs.MSGTYPE_EMAIL, 2L);
		cChannels.put(IFixMsgTypeDefs.MSGTYPE_COLLATERALREPORT, 4L);
		cChannels.put(IFixMsgTypeDefs.MSGTYPE_EXECUTION_REPORT, 8L);
		cChannels.put(IFixMsgTypeDefs.MSGTYPE_QUOTE, 16L);
		cChannels.put(IFixMsgTypeDefs.MSGTYPE_POSITIONREPORT, 32L);
		cChannels.put(IFixMsgTypeDefs.MSGTYPE_TRADINGSESSIONSTATUS, 64L);
		cChannels.put(IFixMsgTypeDefs.MSGTYPE_SECURITYSTATUS, 128L);
		cChannels.put(IFixMsgTypeDefs.MSGTYPE_LOGOUT, 256L);
	}

	/**
	 * Builds the object of the message's type and fills it from the message, whatever fill
	 * answers. A position report of trades (724=1) is a ClosedPositionReport. A type without a
	 * class gives an object that only carries the message: its type code is the message type, its
	 * session IDs are tags 336 and 625, it has no request ID, it is not valid, and toMessage gives
	 * the message back.
	 */
	public static ITransportable toObject(IMessage aMessage) {
		Supplier<ITransportable> creator = cCreators.get(aMessage.getMsgType());
		if (PositionReport.OBJ_TYPE.getCode().equals(aMessage.getMsgType())
			&& PosReqTypeFactory.TRADES.getCode().equals(aMessage.getValueString("724"))) {
			creator = ClosedPositionReport::new;
		}
		ITransportable ret = (creator != null) ? creator.get() : new UnknownMessage();
		ret.fill(aMessage);
		return ret;
	}

	/**
	 * Returns the receive channel bit of a message type; 0, for a null or other type, is a channel
	 * every session gets.
	 */
	public static long getMessageChannel(String aMsgType) {
		Long ret = (aMsgType == null) ? null : cChannels.get(aMsgType);
		return (ret == null) ? 0L : ret.longValue();
	}

	/**
	 * Tells whether a session with these message flags gets messages of the channel.
	 */
	public static boolean isMsgReceiveOn(long aMsgFlags, long aMsgChannel) {
		return (aMsgFlags & aMsgChannel) == 0L;
	}

	/**
	 * The object of a message type that has no class.
	 */
	private static class UnknownMessage implements ITransportable {

		private static class UnknownMessageType extends ACode {
			UnknownMessageType(String aMsgType) {
				super(aMsgType, "UnknownMessageType", "");
			}
		}

		private IMessage mMessage;
		private ICode mType;
		private long mMakingTime = System.currentTimeMillis();

		public IMessage toMessage(String aSID, IMessageFactory aFactory) {
			return toMessage(aSID, null, null, null, 0, aFactory);
		}

		/**
		 * Gives a copy of the message; a given session ID and trading session IDs replace its
		 * own, the request ID and options are not used.
		 */
		public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
			int aOptions, IMessageFactory aFactory) {
			IMessage ret = aFactory.createMessage(mMessage);
			if (aSID != null) {
				ret.setSessionID(aSID);
			}
			if (aTradingSessionID != null) {
				ret.setValue("336", aTradingSessionID);
			}
			if (aTradingSessionSubID != null) {
				ret.setValue("625", aTradingSessionSubID);
			}
			return ret;
		}

		public boolean fill(IMessage aMessage) {
			mMessage = aMessage;
			mType = new UnknownMessageType(aMessage.getMsgType());
			return isValid();
		}

		public boolean update(IMessage aMessage) {
			return fill(aMessage);
		}

		public boolean isValid() {
			return false;
		}

		public ICode getType() {
			return mType;
		}

		public String getTradingSessionID() {
			return mMessage.getValueString("336");
		}

		public String getTradingSessionSubID() {
			return mMessage.getValueString("625");
		}

		public String getRequestID() {
			return null;
		}

		public long getMakingTime() {
			return mMakingTime;
		}

		public String toString() {
			return "UnknownMessage{" + mMessage + "}";
		}
	}
}
