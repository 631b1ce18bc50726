/*
 * Splits the text of one DasMessage into newline-separated lines and routes each line to a handler
 * chosen by the text before its first ';'. The handlers turn lines into FIX objects that go back
 * to the user through the session strategy. A line is dropped when the session's message flags do
 * not enable its channel, when it has no key, or when no handler is registered for its key. Each
 * line the filter lets through is wrapped in a fresh DasMessage copy. All handlers share the
 * session strategy: they parse with its parser, read and update its trading session status, and
 * send their results through sendBackToUser.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.PriceStream;
import com.pridaria.fix.QuoteTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.admin.Logout;
import com.pridaria.fix.custom.zdas.DasMessage;
import com.pridaria.fix.custom.zdas.DasMessageAnalyzer;
import com.pridaria.fix.posttrade.ClosedPositionReport;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.pretrade.EMail;
import com.pridaria.fix.pretrade.MarketDataSnapshot;
import com.pridaria.fix.pretrade.Quote;
import com.pridaria.fix.pretrade.SecurityStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.ExecutionReportEx;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSecurityAdj;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;

public class DasMsgProcessor implements IProcessor {
	/**
	 * Maps a line key such as "TRADE" to its handler; it is filled once in the constructor and
	 * only read afterwards.
	 */
	private Map mProcessors;
	private ISessionStrategy mSession;
	private final  Log mLogger;

	/**
	 * The handlers are inner classes that read mSession, so the session must be set before any
	 * line is processed.
	 */
	public DasMsgProcessor(ISessionStrategy aSession) {
		super();
		mSession = aSession;
		mLogger = Utils.getLog(DasMsgProcessor.class);
		mProcessors = new HashMap();
		mProcessors.put("OFFER", new OfferProcessor());
		mProcessors.put("TRADE", new TradeProcessor());
		mProcessors.put("ORDER", new OrderProcessor());
		mProcessors.put("CLSDTRADE", new ClosedTradeProcessor());
		mProcessors.put("ACCT", new AccountProcessor());
		mProcessors.put("PARAM", new ParamProcessor());
		mProcessors.put("INSTRMT", new InstrmtProcessor());
		mProcessors.put("MAIL", new MailProcessor());
		mProcessors.put("RFQ", new RFQProcessor());
		mProcessors.put("SESSN", new SessionProcessor());
		mProcessors.put("TPOFFER", new TPOfferProcessor());
	}

	/**
	 * Returns null when the session is absent or closed, or when either argument is null.
	 * AProcessor.process then skips parsing and sends nothing, so lines that arrive after the
	 * session closes are dropped without error.
	 */
	private DasMessage createDummyDasMessage(DasMessage aDasMessage, String aSubMsg) {
		if (mSession != null && aSubMsg != null && aDasMessage != null && !mSession.isClosed()) {
			DasMessage dm = new DasMessage();
			dm.fill(aDasMessage);
			dm.setMessage(aSubMsg);
			return dm;
		}
		return null;
	}

	public void process(ITransportable aTransportable) throws GenericException {
		try{
		if (aTransportable != null) {
			DasMessage dasMessage = (DasMessage) aTransportable;
			// One transport message can carry several lines; each is filtered and dispatched on
			// its own, in order.
			String[] messages = Util.splitToArray(dasMessage.getMessage(), "\n");
			for (String subMsg : messages) {
				// The flags are read again for every line, so a change made by an earlier line in
				// the batch applies to the lines after it.
				long msgFlags = mSession.getMsgFlags();
				long msgChannel = FixObjectFactory.getMessageChannel(DasMessageAnalyzer.getFixMsgType(subMsg));
				if (FixObjectFactory.isMsgReceiveOn(msgFlags, msgChannel)) {
					int pos = subMsg.indexOf(";");
					// pos > 0 rejects lines with no ';' and lines that begin with ';'. For
					// example, "TRADE;123;..." gives the key "TRADE", while ";x" is skipped.
					if (pos > 0) {
						String key = subMsg.substring(0, pos);
						IProcessor processor = (IProcessor) mProcessors.get(key);
						if (processor != null) {
							try {
								processor.process(createDummyDasMessage(dasMessage, subMsg));
							} catch (Exception e) {
								// A failing line is logged and the remaining lines of the batch
								// are still processed.
								mLogger.error(Util.getStackTraceAsString(e));
							}
						}
					}
				}
			}
		}
		}catch(Exception e){
			// An exception raised outside a line handler ends the whole batch: the lines after it
			// are not processed. It is only logged and never reaches the caller.
			mLogger.error(Util.getStackTraceAsString(e));
		}
	}

	/**
	 * Template shared by all handlers: onProcess appends zero or more result objects to a list,
	 * and the list is sent back in one call only if it is not empty.
	 */
	private abstract class AProcessor implements IProcessor {
		protected abstract void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException;

		/**
		 * The trading session IDs and the user kind come from the session at call time, so each
		 * parsed object is stamped with the session's current values.
		 */
		public void process(ITransportable aTransportable) throws GenericException {
			List msgs = new Vector();
			if (aTransportable != null) {
				String msg = ((DasMessage) aTransportable).getMessage();
				onProcess(msgs, msg, mSession.getTradingSessionID(), mSession.getTradingSessionSubID(), mSession.getUserKind());
			}
			if (!msgs.isEmpty()) {
				mSession.sendBackToUser(msgs);
			}
		}
	}

	private class OfferProcessor extends AProcessor {
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			MarketDataSnapshot mds = mSession.getParser().parseOffer(aMsg, aTradingSessionID, aTradingSessionSubID, aUserKind);
			if (mds != null) {
				String symbol = mds.getInstrument().getSymbol();
				mds.setInstrument(mSession.getTradingSessionStatus().getSecurity(symbol));
				// A snapshot counts as tradeable only when both the ask and the bid have quote
				// condition "A" and quote type 1; if either side fails, it is false.
				mds.setTradeable("A".equals(mds.getAskQuoteCondition()) && mds.getAskQuoteType() == 1 && "A".equals(mds.getBidQuoteCondition()) && mds.getBidQuoteType() == 1);
				aMsgs.add(mds);
			}
		}
	}

	private class TradeProcessor extends AProcessor {
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			PositionReport pr = mSession.getParser().parseTrade(aMsg, aTradingSessionID, aTradingSessionSubID, aUserKind);
			if (pr != null) {
				// Trade lines arrive without a request, so the report is marked unsolicited and as
				// the last report.
				pr.setLastRptRequested(true);
				pr.setUnsolicitedIndicator(true);
				aMsgs.add(pr);
			}
		}
	}

	private class OrderProcessor extends AProcessor {
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			ExecutionReportEx er = mSession.getParser().parseOrder(aMsg, aTradingSessionID, aTradingSessionSubID, aUserKind);
			if (er != null) {
				er.setLastRptRequested(true);
				aMsgs.add(er);
				// A requoted order produces two results in order: the execution report first, then
				// an indicative Quote built from it.
				if (er.getFXCMOrdStatus() == FXCMOrdStatusFactory.REQUOTED) {
					Quote quote = new Quote();
					quote.setAccount(er.getAccount());
					quote.setInstrument(er.getInstrument());
					quote.setParties(er.getParties());
					quote.setTradingSessionID(aTradingSessionID);
					quote.setTradingSessionSubID(aTradingSessionSubID);
					quote.setTransactTime(new UTCTimestamp());
					// A sell order's price goes into the bid, and any other side goes into the
					// offer.
					if (SideFactory.SELL == er.getSide()) {
						quote.setBidPx(er.getPrice());
					}
					else {
						quote.setOfferPx(er.getPrice());
					}
					// The quote ID is derived from the order, so order "42" gives "Requote-42". No
					// request ID is set because no quote request exists.
					quote.setQuoteID("Requote-" + er.getOrderID());
					quote.setQuoteReqID(null);
					quote.setQuoteType(QuoteTypeFactory.INDICATIVE);
					quote.setSide(er.getSide());
					quote.setOrderQty(er.getOrderQty());
					// The lifetime is taken as seconds. For a lifetime of 30, the quote is valid
					// until now plus 30000 ms.
					long expiration = System.currentTimeMillis() + (er.getLifeTime() * 1000);
					quote.setValidUntilTime(new UTCTimestamp(expiration));
					quote.setCurrency(er.getCurrency());
					aMsgs.add(quote);
				}
			}
		}
	}

	private class ClosedTradeProcessor extends AProcessor {
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			ClosedPositionReport cpr = mSession.getParser().parseClosedTrade(aMsg, 0, aTradingSessionID, aTradingSessionSubID, aUserKind);
			if (cpr != null) {
				cpr.setLastRptRequested(true);
				cpr.setUnsolicitedIndicator(true);
				aMsgs.add(cpr);
			}
		}
	}

	private class AccountProcessor extends AProcessor {
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			CollateralReport cr = mSession.getParser().parseAccount(aMsg, aTradingSessionID, aTradingSessionSubID);
			if (cr != null) {
				cr.setLastRptRequested(true);
				aMsgs.add(cr);
			}
		}
	}

	/**
	 * A session status message is sent only when the parsed parameter actually changes session
	 * state.
	 */
	private class ParamProcessor extends AProcessor {
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			Parameter param = mSession.getParser().parseParam(aMsg);
			// A copy of the session status is sent, only when updateParam reports a change.
			if (param != null && mSession.updateParam(param)) {
				// A new status object is built from the session's status and stamped with the
				// current IDs and time. It has no request ID and is flagged unsolicited.
				TradingSessionStatusAdj tss = new TradingSessionStatusAdj(mSession.getTradingSessionStatus());
				tss.setTradingSessionID(mSession.getTradingSessionID());
				tss.setTradingSessionSubID(mSession.getTradingSessionSubID());
				tss.setTradSesReqID(null);
				tss.setTransactTime(new UTCTimestamp());
				tss.setUnsolicitedIndicator("Y");
				aMsgs.add(tss);
			}
		}
	}

	/**
	 * Updates a known security from an instrument line, but only when the line belongs to the same
	 * price stream as the stored security.
	 */
	private class InstrmtProcessor extends AProcessor {
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			TradingSecurityAdj ts = mSession.getParser().parseInstrument(aMsg, 0);
			if (ts != null) {
				TradingSessionStatusAdj tss = mSession.getTradingSessionStatus();
				TradingSecurityAdj security = tss.getTradingSecurityAdj(ts.getFXCMSymID());
				TradingSecurityAdj send = null;
				// Both price streams must be non-null and equal. A line for an unknown security or
				// for another stream changes nothing and is only trace-logged.
				if (security != null && security.getPriceStream() != null && ts.getPriceStream() != null && security.getPriceStream().equals(ts.getPriceStream())) {
					// The stored security is updated in place, so the session status reflects the
					// new values, and that same object is sent inside the SecurityStatus.
					security.fill(ts);
					send = security;
				}
				if (send != null) {
					SecurityStatus ss = new SecurityStatus();
					ss.setTradingSecurity(send);
					ss.setTradingSessionID(aTradingSessionID);
					ss.setTradingSessionSubID(aTradingSessionSubID);
					aMsgs.add(ss);
				} else {
					mLogger.trace("ignoring,incorrect stream: " + ts);
				}
			}
		}
	}

	private class MailProcessor extends AProcessor {
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			EMail email = mSession.getParser().parseMail(aMsg, aTradingSessionID, aTradingSessionSubID);
			if (email != null) {
				aMsgs.add(email);
			}
		}
	}

	private class RFQProcessor extends AProcessor {
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			Quote quote = mSession.getParser().parseRFQ(aMsg, aTradingSessionID, aTradingSessionSubID);
			if (quote != null) {
				aMsgs.add(quote);
			}
		}
	}

	/**
	 * Turns a disconnect notice for this session into a Logout for the user.
	 */
	private class SessionProcessor extends AProcessor {

		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			mLogger.debug("processing = " + aMsg);
			String[] tokens = Util.splitToArray(aMsg, ";");
			// For example, "SESSN;D;<id>" yields a Logout only when <id> equals this session's ID;
			// disconnects for other sessions are ignored.
			if (tokens.length >= 3 && "D".equalsIgnoreCase(tokens[1])) {
				if (mSession.getSessionID().equals(tokens[2])) {
					Logout logout = new Logout();
					logout.setText("Trading session lost, please reconnect.");
					aMsgs.add(logout);
				}
			}
		}
	}

	/**
	 * Changes the price stream, factor and bid/ask adjustments of a security in the session
	 * status. It adds nothing to the list, so nothing is sent to the user.
	 */
	private class TPOfferProcessor extends AProcessor {

		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			String[] tokens = Util.splitToArray(aMsg, ";");
			// A line with too few fields, or a non-numeric offer ID, throws here. The exception is
			// logged by the per-line catch in process, and the batch goes on.
			String tpid = tokens[2];
			// Only lines whose trade profile ID matches the session's, ignoring case, are applied.
			if (tpid.equalsIgnoreCase(mSession.getTradingSessionStatus().getTradeProfileID())) {
				mLogger.debug("processing = " + aMsg);
				String offerid = tokens[3];
				TradingSecurityAdj securityAdj = mSession.getTradingSessionStatus().getTradingSecurityAdj(Integer.parseInt(offerid));
				if (securityAdj != null) {
					String psid 	= tokens[7];
					String bidAdj 	= tokens[9];
					String askAdj 	= tokens[10];
					String baseUnitSize	= tokens[12];
					String psname 	= tokens[14];

					mLogger.debug("before " + securityAdj);
					// Each field is parsed and set in its own try, so one bad value is logged and
					// the other fields are still applied.
					try {securityAdj.setPriceStream(new PriceStream(Integer.parseInt(psid), psname));}catch(Exception aException) {mLogger.error(aException.getMessage(), aException);}
					try {securityAdj.setFactor(Integer.parseInt(baseUnitSize));}catch(Exception aException) {mLogger.error(aException.getMessage(), aException);}
					try {securityAdj.setBidAdjustment(Double.parseDouble(bidAdj));}catch(Exception aException) {mLogger.error(aException.getMessage(), aException);}
					try {securityAdj.setAskAdjustment(Double.parseDouble(askAdj));}catch(Exception aException) {mLogger.error(aException.getMessage(), aException);}
					mLogger.debug("after  " + securityAdj);
				}
			}
		}
	}
}
