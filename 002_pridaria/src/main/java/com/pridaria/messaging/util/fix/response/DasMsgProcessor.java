/*
 * Splits a batched text message into newline-separated lines and routes each line, by the text
 * before its first semicolon, to a handler that parses it with the session's parser into outgoing
 * messages. All handlers share the session strategy held by the outer class. They read session
 * IDs, message flags and the trading session status from it, update securities and parameters
 * stored there, and return produced messages to the user through it. Each line is wrapped in a
 * copy of the incoming message before dispatch. Lines whose message channel is switched off in the
 * session flags are skipped.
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;

public class DasMsgProcessor implements IProcessor {
	
	/**
	 * Maps a line's leading key, such as "ORDER", to its handler; it is filled in the constructor
	 * and only read afterwards.
	 */
	private HashMap mProcessors;
	private ISessionStrategy mSession;
	private final Log mLogger;
	
	public DasMsgProcessor(ISessionStrategy aSession){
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
	 * Template for every handler: process hands the line text to onProcess, which appends zero or
	 * more messages to a fresh list. The list goes back through the session only when it is
	 * non-empty, so a parse that yields null sends nothing. A null transportable, which
	 * createDummyDasMessage returns for a closed session, is ignored.
	 */
	private abstract class AProcessor implements IProcessor {
		
		public void process(ITransportable aTransportable) throws GenericException {
			List msgs = new Vector();
			if (aTransportable != null){
				String msg = ((DasMessage)aTransportable).getMessage();
				// Session IDs and user kind are read from the session on each call rather than
				// cached in the handler.
				onProcess(msgs, msg, mSession.getTradingSessionID(), mSession.getTradingSessionSubID(), mSession.getUserKind());
				if (msgs.isEmpty() == false){
					mSession.sendBackToUser(msgs);
				}
			}
		}
		
		protected abstract void onProcess(final List aMsgs, final String aMsg, final String aTradingSessionID, final String aTradingSessionSubID, final int aUserKind) throws GenericException;
	}
	
	private class RFQProcessor extends AProcessor {
		
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			Quote quote = mSession.getParser().parseRFQ(aMsg, aTradingSessionID, aTradingSessionSubID);
			if (quote != null){
				aMsgs.add(quote);
			}
		}
	}

	private class MailProcessor extends AProcessor {
		
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			EMail email = mSession.getParser().parseMail(aMsg, aTradingSessionID, aTradingSessionSubID);
			if (email != null){
				aMsgs.add(email);
			}
		}
	}

	private class InstrmtProcessor extends AProcessor {
		
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			TradingSecurityAdj ts = mSession.getParser().parseInstrument(aMsg, 0);
			if (ts != null){
				TradingSessionStatusAdj tss = mSession.getTradingSessionStatus();
				TradingSecurityAdj security = tss.getTradingSecurityAdj(ts.getFXCMSymID());
				TradingSecurityAdj send = null;
				// The update applies only to a security already held in the session status whose
				// price stream equals the parsed one. A missing security, or a null or different
				// stream on either side, sends nothing and only logs at debug level.
				if (security != null && security.getPriceStream() != null && ts.getPriceStream() != null && security.getPriceStream().equals(ts.getPriceStream())){
					// Merges the parsed values into the stored security, so the status is changed
					// in place and that same instance is sent.
					security.fill(ts);
					send = security;
				}
				if (send != null){
					SecurityStatus ss = new SecurityStatus();
					ss.setTradingSecurity(send);
					ss.setTradingSessionID(aTradingSessionID);
					ss.setTradingSessionSubID(aTradingSessionSubID);
					aMsgs.add(ss);
				}else{
					mLogger.debug(new StringBuffer().append("ignoring,incorrect stream: ").append(ts).toString());
				}
			}
		}
	}

	private class ParamProcessor extends AProcessor {
		
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			Parameter param = mSession.getParser().parseParam(aMsg);
			// A status message is produced only when a parameter was parsed and the session
			// reports the update with true.
			if (param != null && mSession.updateParam(param) == true){
				TradingSessionStatusAdj tss = mSession.getTradingSessionStatus();
				// The session's shared status object itself is re-stamped as unsolicited, with no
				// request ID and the current time, and then sent.
				tss.setTradingSessionID(mSession.getTradingSessionID());
				tss.setTradingSessionSubID(mSession.getTradingSessionSubID());
				tss.setTradSesReqID(null);
				tss.setTransactTime(new UTCTimestamp());
				tss.setUnsolicitedIndicator("Y");
				aMsgs.add(tss);
			}
		}
	}

	private class AccountProcessor extends AProcessor {
		
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			CollateralReport cr = mSession.getParser().parseAccount(aMsg, aTradingSessionID, aTradingSessionSubID);
			if (cr != null){
				cr.setLastRptRequested(true);
				aMsgs.add(cr);
			}
		}
	}

	private class OfferProcessor extends AProcessor {
		
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserKind) throws GenericException {
			MarketDataSnapshot mds = mSession.getParser().parseOffer(aMsg, aTradingSessionID, aTradingSessionSubID, aUserKind);
			if (mds != null){
				String symbol = mds.getInstrument().getSymbol();
				// Replaces the parsed instrument with whatever the session status returns for the
				// same symbol.
				mds.setInstrument(mSession.getTradingSessionStatus().getSecurity(symbol));
				// Tradeable only when both sides have quote condition "A" and quote type 1; for
				// example, ask "A"/1 with bid "B"/1 gives false.
				mds.setTradeable(
						"A".equals(mds.getAskQuoteCondition()) &&  
						mds.getAskQuoteType() == 1 &&
						"A".equals(mds.getBidQuoteCondition()) &&
						mds.getBidQuoteType() == 1
				);
				aMsgs.add(mds);
			}
		}
	}

	private class OrderProcessor extends AProcessor {
		
		/**
		 * The last parameter is named aUserId here but receives the user kind passed by
		 * AProcessor.process.
		 */
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserId) throws GenericException {
			ExecutionReportEx er = mSession.getParser().parseOrder(aMsg, aTradingSessionID, aTradingSessionSubID, aUserId);
			if (er != null){
				er.setLastRptRequested(true);
				aMsgs.add(er);
				// For a requoted order, an indicative Quote is sent after the execution report. It
				// is built from the report's account, instrument, parties, side, quantity and
				// currency.
				if (er.getFXCMOrdStatus() == FXCMOrdStatusFactory.REQUOTED){
					Quote quote = new Quote();
					quote.setAccount(er.getAccount());
					quote.setInstrument(er.getInstrument());
					quote.setParties(er.getParties());
					quote.setTradingSessionID(aTradingSessionID);
					quote.setTradingSessionSubID(aTradingSessionSubID);
					quote.setTransactTime(new UTCTimestamp());
					// A sell order's price becomes the bid price; any other side sets the offer
					// price.
					if (SideFactory.SELL == er.getSide()){
						quote.setBidPx(er.getPrice());
					}else{
						quote.setOfferPx(er.getPrice());
					}
					// For example, order ID 123 gives quote ID "Requote-123".
					quote.setQuoteID(new StringBuffer().append("Requote-").append(er.getOrderID()).toString());
					quote.setQuoteReqID(null);
					quote.setQuoteType(QuoteTypeFactory.INDICATIVE);
					quote.setSide(er.getSide());
					quote.setOrderQty(er.getOrderQty());
					Calendar cal = Calendar.getInstance();
					// Valid-until is now plus the lifetime in seconds, so a lifetime of 30 gives
					// now + 30 s. A lifetime of zero or less leaves it at the current time.
					if (er.getLifeTime() > 0){
						cal.add(Calendar.SECOND, er.getLifeTime());
					}
					quote.setValidUntilTime(new UTCTimestamp(cal.getTime()));
					quote.setCurrency(er.getCurrency());
					aMsgs.add(quote);
				}
			}
		}
	}

	private class TradeProcessor extends AProcessor {
		
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserId) throws GenericException {
			PositionReport pr = mSession.getParser().parseTrade(aMsg, aTradingSessionID, aTradingSessionSubID, aUserId);
			if (pr != null) {
				pr.setLastRptRequested(true);
				pr.setUnsolicitedIndicator(true);
				aMsgs.add(pr);
			}
		}
	}

	private class ClosedTradeProcessor extends AProcessor {
		
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserId) throws GenericException {
			ClosedPositionReport cpr = mSession.getParser().parseClosedTrade(aMsg, 0, aTradingSessionID, aTradingSessionSubID, aUserId);
			if (cpr != null) {
				cpr.setLastRptRequested(true);
				cpr.setUnsolicitedIndicator(true);
				aMsgs.add(cpr);
			}
		}
	}

	private class SessionProcessor extends AProcessor {
		
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserId) throws GenericException {
			mLogger.debug(new StringBuffer().append("processing = ").append(aMsg).toString());
			String[] tokens = Util.splitToArray(aMsg, ";");
			// A logout is produced only when the line has at least three semicolon-separated
			// fields, the second is "D" in any case, and the third equals this session's ID.
			if (tokens.length >= 3 && "D".equalsIgnoreCase(tokens[1]) && mSession.getSessionID().equals(tokens[2])){
				Logout logout = new Logout();
				logout.setText("Trading session lost, please reconnect.");
				aMsgs.add(logout);
			}
		}
	}

	private class TPOfferProcessor extends AProcessor {
		
		protected void onProcess(List aMsgs, String aMsg, String aTradingSessionID, String aTradingSessionSubID, int aUserId) throws GenericException {
			// Fields are positional: 2 trade profile ID, 3 offer ID, 7 price stream ID, 9 bid
			// adjustment, 10 ask adjustment, 12 base unit size, 14 price stream name. A line with
			// fewer fields throws on the missing index; the outer dispatch loop logs that and
			// carries on.
			String tokens[] = Util.splitToArray(aMsg, ";");
			String tpid = tokens[2];
			// Only offers for the session's own trade profile are applied; other lines are dropped
			// without logging.
			if (tpid.equalsIgnoreCase(mSession.getTradingSessionStatus().getTradeProfileID())){
				mLogger.debug(new StringBuffer().append("processing = ").append(aMsg).toString());
				String offerid = tokens[3];
				TradingSecurityAdj securityAdj = mSession.getTradingSessionStatus().getTradingSecurityAdj(Integer.parseInt(offerid));
				// Nothing is sent back. This handler only updates the stored security, whose bid
				// and ask adjustments MarketDataSnapshotProcessor later adds to snapshot prices.
				if (securityAdj != null){
					String psid = tokens[7];
					String bidAdj = tokens[9];
					String askAdj = tokens[10];
					String baseUnitSize = tokens[12];
					String psname = tokens[14];
					mLogger.debug(new StringBuffer().append("before ").append(securityAdj).toString());
					// Each setter is wrapped on its own, so one bad field, such as a non-numeric
					// base unit size, is logged and the remaining fields are still applied.
					try {
						securityAdj.setPriceStream(new PriceStream(Integer.parseInt(psid), psname));
					} catch (Exception aException){
						mLogger.error(aException.getMessage(), aException);
					}
					try {
						securityAdj.setFactor(Integer.parseInt(baseUnitSize));
					} catch (Exception aException){
						mLogger.error(aException.getMessage(), aException);
					}
					try {
						securityAdj.setBidAdjustment(Double.parseDouble(bidAdj));
					} catch (Exception aException){
						mLogger.error(aException.getMessage(), aException);
					}
					try {
						securityAdj.setAskAdjustment(Double.parseDouble(askAdj));
					} catch (Exception aException){
						mLogger.error(aException.getMessage(), aException);
					}
					mLogger.debug(new StringBuffer().append("after  ").append(securityAdj).toString());
				}
			}
		}
	}

	/**
	 * Copies the batch's message and replaces its text with one line, so each handler sees a
	 * single line. Returns null when the session, line or message is missing or the session is
	 * closed.
	 */
	private DasMessage createDummyDasMessage(DasMessage aDasMessage, String aSubMsg){
		if (mSession == null || aSubMsg == null || aDasMessage == null || mSession.isClosed() == true){
			return null;
		}
		DasMessage dm = new DasMessage();
		dm.fill(aDasMessage);
		dm.setMessage(aSubMsg);
		return dm;
	}
	
	public void process(ITransportable aTransportable) throws GenericException {
		try {
			if (aTransportable != null){
				DasMessage dasMessage = (DasMessage) aTransportable;
				String[] messages = Util.splitToArray(dasMessage.getMessage(), "\n");
				for (int i = 0; i < messages.length; i++) {
					String subMsg = messages[i];
					
					// Flags are read per line, so a change made while handling one line applies to
					// the later lines.
					final long msgFlags = mSession.getMsgFlags();
					// The channel comes from the message type derived from the line text; the line
					// is handled only if that channel is on in the flags.
					final long msgChannel = FixObjectFactory.getMessageChannel(DasMessageAnalyzer.getFixMsgType(subMsg)); 
					
					if (FixObjectFactory.isMsgReceiveOn(msgFlags, msgChannel) == true){
						int pos = subMsg.indexOf(";"); 
						// A line with no semicolon, or starting with one, is skipped. For example,
						// "ORDER;..." gives key "ORDER", and keys without a handler are ignored.
						if (pos > 0){
							String key = subMsg.substring(0, pos);
							IProcessor processor = (IProcessor) mProcessors.get(key);
							if (processor != null){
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
		} catch (Exception e) {
			// Errors outside the per-line handler, such as a failed cast, end the rest of the
			// batch and are logged, not rethrown.
			mLogger.error(Util.getStackTraceAsString(e));
		}
	}	
}
