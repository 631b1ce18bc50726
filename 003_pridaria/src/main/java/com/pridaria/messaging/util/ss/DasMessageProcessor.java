/*
 * Delivers the text of a DAS message, held in field "58", to a caller-supplied hook. process
 * splits the text into a header line and body lines and looks each prefixed line's id up in the
 * subscription map. Depending on the entry found, it either rewrites the original message to the
 * header plus that one line, or builds a SecurityStatus or MarketDataSnapshot through the create
 * and fillDasMessage helpers. Within a semicolon-separated body line, the field position decides
 * which setter runs. Dates are parsed with a per-thread UTC calendar unless a calendar is passed
 * in.
 */
package com.pridaria.messaging.util.ss;

import com.pridaria.GenericException;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.SecurityTradingStatusFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.pretrade.MarketDataSnapshot;
import com.pridaria.fix.pretrade.SecurityStatus;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.IUserSession;
import com.pridaria.util.DateTimeFormatterMs;
import com.pridaria.util.Util;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Splits DAS text bodies (field "58") into header plus lines. Prefixed lines of instruments
 * subscribed in another format become converted messages, those of unsubscribed ones are dropped;
 * the rest are re-sent with the header.
 */
public class DasMessageProcessor {
	private static Log cLog = LogFactory.getLog(DasMessageProcessor.class);

	public static enum DasObjectType {INSTRMT,OFFER};
	/**
	 * Receives every message that process emits; a GenericException thrown by hook stops the
	 * remaining lines and propagates out of process.
	 */
	@FunctionalInterface
	public interface MessageHooker {
		public void hook(IMessage msg) throws GenericException;
	}
	
    /**
     * Used only as a prototype that is cloned per thread below, because a Calendar carries mutable
     * state and cannot be shared between threads.
     */
    private static final Calendar _cUTCCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    private static final ThreadLocal<Calendar> cUTCCalendar = ThreadLocal.withInitial(() -> (Calendar)_cUTCCalendar.clone());
    
    /**
	 * Converts DAS object to new format message and resends it to SS client
	 * 58     = field "MessageText"
	 * ;      = fields separator
	 * |      = field block separator
	 * Prefix = INSTRMT, OFFER
	 * 
	 * Messages like INSTRMT:1;1313842794621 could just contain the message
	 * -header, in that case we do not have to process such object, it does not
	 * -contain any data to convert - we should just resend message as is.
	 * @param objType
	 * @param dasMessage
	 * @throws GenericException 
	 */
	public static boolean process(DasObjectType objType, IMessage dasMessage, SubscriptionMap<InstrumentDesc> instrumentSubscr, 
			IUserSession session, MessageHooker hooker) throws GenericException {
		// Returning false means nothing was hooked here; the same result is given when the text
		// lacks the prefix.
		if (instrumentSubscr == null || !instrumentSubscr.isConversionPossible())
			return false;
		// The prefix is, for example, "OFFER;". contains checks the whole text, while each line is
		// tested with startsWith below.
		String prefix = objType + ";";
		String bdy = dasMessage.getValueString("58");
		if (!bdy.contains(prefix))
			return false;
		// processing instrument data
		String[] lines =  Util.splitToArray(bdy, "\n");
		// Text with no newline has only a header, so it is handed to the hooker unchanged.
		if (lines.length > 1) {
			for (int i = 1; i < lines.length; ++i)
				if (lines[i].startsWith(prefix)) {
					int id = 0;
					// Skips the prefix plus two more characters, which assumes a one-character
					// field and separator follow it. For "OFFER;c;42;..." the offset is 5+3=8, r
					// is "42;..." and the id is 42. If no semicolon follows, or it comes first,
					// the id stays 0. A non-numeric id throws NumberFormatException out of
					// process.
					String r = lines[i].substring(objType.toString().length()+3);
					int ind = r.indexOf(";");
					if (ind > 0)
						id = Integer.valueOf(r.substring(0, ind));
					InstrumentDesc desc = instrumentSubscr.get(id);
					// The line is logged and dropped; the remaining lines are still processed.
					if (desc == null)
						cLog.error("Somehow "+objType+" is not subscined but recieved " + id + " "+lines[i]);
					else if (desc.isDasMessage()) {
						// The same message object is overwritten for each such line and passed to
						// the hooker again, so the hooker must use or copy it before returning.
						// Field "58" ends up holding the last header-plus-line pair written.
						dasMessage.setValue("58", lines[0] + "\n" + lines[i]);
						hooker.hook(dasMessage);
					} else {
						IMessage msg  = null;
						// INSTRMT lines become a SecurityStatus and OFFER lines a
						// MarketDataSnapshot. A null calendar selects the per-thread UTC calendar.
						if (objType == DasObjectType.INSTRMT)
							msg = createSsByDas(desc, lines[0], lines[i], session.getSessionID(), 
								session.getMessageFactory(), null);
						else if (objType == DasObjectType.OFFER)
							msg = createMdsByDas(desc, lines[0], lines[i], session.getSessionID(), 
									session.getMessageFactory(), null);
						if (msg == null)
							cLog.error("MessageUtils. Cannot convert " + objType + ":" + id + " " + lines[i]);
						else
							hooker.hook(msg);
					}
				} else { // adding header to message 
					// Lines without the prefix are forwarded one at a time with the header, on the
					// same shared message object.
					dasMessage.setValue("58", lines[0] + "\n" + lines[i]);
					hooker.hook(dasMessage);
				}
		} else
			hooker.hook(dasMessage);
		// Returns true even when some lines were dropped or failed to convert.
		return true;
	}
	
	private static IMessage createMdsByDas(InstrumentDesc desc, String header, String body, String sid, IMessageFactory factory, Calendar calendar) {
		IMessage ret = null;
		// Header index 1 is the message time and index 2 the message id, so "H;T;N" yields time
		// "T" and id "N". With two or fewer fields no snapshot is built and null is returned.
		String[] fields =  Util.splitToArray(header, ";");
		if (cLog.isDebugEnabled())
			cLog.debug("createMdsByDas header:'"+header+"' body:'"+body+"'");
		if (fields.length > 2) {
			MarketDataSnapshot mds = new com.pridaria.fix.pretrade.inner.MarketDataSnapshot();
			// Stays null when fillDasMessage reports the snapshot invalid.
			if (fillDasMessage(mds, desc, body, fields[1], fields[2], calendar))
				ret = mds.toMessage(sid, factory);
		}

		if (cLog.isTraceEnabled())
			cLog.trace("createMdsByDas mds:"+ret);
		return ret;
	}

	
	
	private static IMessage createSsByDas(InstrumentDesc desc, String header, String body, String sid, IMessageFactory factory, Calendar calendar) {
		IMessage ret = null;

		if (cLog.isDebugEnabled())
			cLog.debug("createMdsByDas header:'"+header+"' body:'"+body+"'");

		SecurityStatus ss = new SecurityStatus();
		// The header is only logged; the conversion uses the body line alone.
		if (fillDasMessage(ss, desc, body))
			ret = ss.toMessage(sid, factory);

		if (cLog.isTraceEnabled())
			cLog.trace("createSsByDas mds:"+ret);
		
		return ret;
	}

	/**
	 * "I" gives condition "A" with type 0 and "T" gives "A" with type 1. Any other flag, including
	 * null, keeps "B" with type 0.
	 */
	private static void fillAskTradableFlag(MarketDataSnapshot mds, String tradableFlag) {
		String quoteCondition = "B"; // default - Binding
		int quoteType = 0;           // default - Indicative 
		if      ("I".equals(tradableFlag)) {
			quoteCondition = "A";
			quoteType = 0; 
		} else if ("T".equals(tradableFlag)) {
			quoteCondition = "A";
			quoteType = 1;
		}
		
		mds.setAskQuoteCondition(quoteCondition);
		mds.setAskQuoteType(quoteType);
	}

	/**
	 * Uses the same mapping as the ask side, applied to the bid fields.
	 */
	private static void fillBidTradableFlag(MarketDataSnapshot mds, String tradableFlag) {
		String quoteCondition = "B"; // default - Binding
		int quoteType = 0;           // default - Indicative 
		if      ("I".equals(tradableFlag)) {
			quoteCondition = "A";
			quoteType = 0; 
		} else if ("T".equals(tradableFlag)) {
			quoteCondition = "A";
			quoteType = 1;
		}
		
		mds.setBidQuoteCondition(quoteCondition);
		mds.setBidQuoteType(quoteType);
	}

	static private boolean fillDasMessage(MarketDataSnapshot mds, InstrumentDesc desc, String msgBody, String msgTime, String msgID, Calendar serverCalendar) {
		if (cLog.isDebugEnabled())
			cLog.debug("MDS.fillDasMessage(1):" + msgBody + " " + msgTime + " " + msgID);
		Calendar calendar = serverCalendar;
		if (calendar == null)
			calendar = cUTCCalendar.get();

		
		// The header time is used only when it is longer than 13 characters. A body time at index
		// 6 is applied later and overrides it.
		if (msgTime != null && msgTime.length() > 13)
			mds.setTimestamp(new UTCTimestamp(DateTimeFormatterMs.parseDasDateInMillis(msgTime, calendar, false)));
		
		// An unparseable id is ignored and leaves the id unset.
		if (msgID != null && msgID.length() > 0)
			try {
				mds.setFXCMMsgID(Long.parseLong(msgID));
			} catch (Exception e) {
				;
			}
		
		
		// Empty entries and the "!=" marker leave their field unset.
		String[] fields =  Util.splitToArray(msgBody, ";");
		for (int i = 0; i < fields.length; ++i) {
			String var = fields[i];
			if (var.length() == 0 || "!=".equals(var))
				continue;
			
			switch (i) {
				// Integer and date parsing at these positions is not guarded, so bad input throws
				// out of process. Doubles at 7, 8, 17 and 18 are caught and skipped instead.
				case  2: /*2*/    mds.setInstrument(new Instrument(desc.getSymbol(), Integer.parseInt(var), 6)); break;
				case  3: /*3*/    mds.setQuoteID(var); break;
				case  6: /*6*/    mds.setTimestamp(new UTCTimestamp(DateTimeFormatterMs.parseDasDateInMillis(var, calendar, false))); break;
				case  7: /*7*/	  try {mds.setBidClose(Double.parseDouble(var));} catch (Exception e) {}; break;
				case  8: /*8*/    try {mds.setAskClose(Double.parseDouble(var));} catch (Exception e) {}; break;
				case  9: /*9*/	  mds.setBidId(var); break;
				case 10: /*10*/	  mds.setAskId(var); break;
				case 11: /*11*/	  mds.setBidOriginator(var); break;
				case 12: /*12*/	  mds.setAskOriginator(var); break;
				
				case 13: /*13*/	  mds.setBidExpireDate(new UTCDate(DateTimeFormatterMs.parseDasDateInMillis(var, calendar, false))); break;
				case 14: /*14*/   mds.setAskExpireDate(new UTCDate(DateTimeFormatterMs.parseDasDateInMillis(var, calendar, false))); break;
				case 15: /*15*/   fillBidTradableFlag(mds, var); break;
				case 16: /*16*/   fillAskTradableFlag(mds, var); break;
				case 17: /*17*/   try {mds.setHigh(Double.parseDouble(var));} catch (Exception e) {} ; break;
				case 18: /*18*/   try {mds.setLow(Double.parseDouble(var));} catch (Exception e) {} ; break;
				case 22:          mds.setPriceStream(var); break;

				
				
			default:
				break;
			}
			
		}
		
		if (cLog.isTraceEnabled())
			cLog.trace("fillDasMessage(2):"+mds);
		// The result depends solely on isValid, whichever fields were set.
		return mds.isValid();
	}
	
		
	static private boolean fillDasMessage(SecurityStatus ss, InstrumentDesc desc, String msgBody) {
		if (cLog.isDebugEnabled())
			cLog.debug("SS.fillDasMessage(1):" + msgBody);
		String[] fields =  Util.splitToArray(msgBody, ";");
		TradingSecurity ts = new TradingSecurity();
		for (int i = 0; i < fields.length; ++i) {
			String var = fields[i];
			if (var.length() == 0 || "!=".equals(var))
				continue;
			
			// Here continue and break both move on to the next field. Indices 0 to 35 are all
			// listed, so default fires only at index 36 or above, and it ends the loop by pushing
			// i past the end.
			switch (i) {
				case  0: /*0*/    continue; // c
				case  1: /*1*/    continue; // ~
				// The symbol from the entry is overwritten by field 11 when that field is present,
				// since it comes later.
				case  2: /*2*/    ts.setFXCMSymID(Integer.parseInt(var)); ts.setSymbol(desc.getSymbol()); break;  
				case  3: /*3*/    continue; // Doubled symbol
				case  4: /*4*/    continue;
				case  5: /*5*/    continue; // P
				case  6: /*6*/    ts.setFXCMSymInterestBuy(Integer.parseInt(var)); break;
				case  7: /*7*/    ts.setFXCMSymInterestSell(Integer.parseInt(var)); break;
				case  8: /*8*/    continue;
				case  9: /*9*/    continue;
				case 10: /*10*/   continue; // Offer ID dupe
				case 11: /*11*/   ts.setSymbol(var); break;
				case 12: /*12*/   ts.setCurrency(var); break;
				// One value sets both the factor and the round lot.
				case 13: /*13*/   ts.setFactor(Integer.parseInt(var)); ts.setRoundLot(Integer.parseInt(var)); break;
				case 14: /*14*/   ts.setFXCMSymPrecision(Integer.parseInt(var)); break;
				case 15: /*15*/   ts.setFXCMSymPointSize(Double.parseDouble(var)); break;
				case 16: /*16*/   ts.setFXCMSymSortOrder(Integer.parseInt(var)); break;
				case 17: /*17*/   continue;
				case 18: /*18*/   continue;
				case 19: /*19*/   continue;
				case 20: /*20*/   continue;
				case 21: /*21*/   continue;
				case 22: /*22*/   continue;
				case 23: /*23*/   ts.setFXCMProductID(Integer.parseInt(var)); break;
				case 24: /*24*/   continue;
				case 25: /*25*/   continue;
				case 26: /*26*/   continue;
				case 27: /*27*/   ts.setContractMultiplier(Double.parseDouble(var)); break;
				case 28: /*28*/   continue;
				case 29: /*29*/   ts.setFXCMCondDistStop(Long.parseLong(var)); break;
				case 30: /*30*/   ts.setFXCMCondDistLimit(Long.parseLong(var)); break;
				case 31: /*31*/   ts.setFXCMCondDistEntryStop(Long.parseLong(var)); break;
				case 32: /*32*/   ts.setFXCMCondDistEntryLimit(Long.parseLong(var)); break;
				case 33: /*33*/   ts.setFXCMMaxQuantity(Long.parseLong(var)); break;
				case 34: /*34*/   ts.setFXCMMinQuantity(Long.parseLong(var)); break;
				case 35: /*35*/   ts.setFXCMTradingStatus(var); break;
				default: i = fields.length;
			}
			
		}

		ss.setTradingSecurity(ts);

		// Any status other than exactly "O", including an absent one, marks the security closed.
		if ("O".equals(ts.getFXCMTradingStatus()))
			ss.setSecurityTradingStatus(SecurityTradingStatusFactory.OPEN);
		else
			ss.setSecurityTradingStatus(SecurityTradingStatusFactory.CLOSED);
			
		
		if (cLog.isTraceEnabled())
			cLog.trace("fillDasMessage(2):"+ss);
		
		// Keeps the raw body line as the message text.
		ss.setText(msgBody);
		// Always true; malformed numeric fields throw rather than produce false.
		return true;
	}

}
