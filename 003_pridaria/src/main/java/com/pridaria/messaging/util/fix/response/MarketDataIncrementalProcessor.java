/*
 * Adjusts the prices of an incoming MarketDataIncremental with per-security offsets from the
 * session's trading status, removes entries for unknown symbols, and sends the message back to the
 * user if any entries are left. Nothing is sent when the session status is missing or bit 1 of the
 * message flags is set. Errors are logged, not thrown.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.fix.pretrade.MarketDataIncremental;
import com.pridaria.fix.pretrade.inner.MarketDataEntryIncremental;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSecurityAdj;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import org.apache.commons.logging.Log;

public class MarketDataIncrementalProcessor implements IProcessor {
	private final  Log mLogger;
	private ISessionStrategy mSession;

	public MarketDataIncrementalProcessor(ISessionStrategy aSession) {
		super();
		mSession = aSession;
		mLogger = Utils.getLog(this);
	}

	public void process(ITransportable aTransportable) throws GenericException {
		try{
		TradingSessionStatusAdj tss = mSession.getTradingSessionStatus();
		if(aTransportable!=null&&tss!=null&&(mSession.getMsgFlags()&1L)==0L){
			MarketDataIncremental mdi=(MarketDataIncremental)aTransportable;
			MarketDataEntryIncremental[] incrementals=mdi.getMDEntries();
			// The loop walks the array fetched before any removal, so removing an entry from mdi
			// does not skip the entry after it.
			for(int i=0;i<incrementals.length;i++){
				MarketDataEntryIncremental entry=incrementals[i];
				TradingSecurityAdj ts = (TradingSecurityAdj) tss.getSecurity(entry.getInstrument().getSymbol());
				if (ts == null) {
					mdi.removeMDEntry(entry);
				}
				else {
					entry.setInstrument(ts);
					// user kind 24 receives prices without adjustments
					if (mSession.getUserKind() != 24) {
						// Type "0" always gets the bid offset, while type "8" gets it only when
						// its price is non-zero. For example, 1.1000 + 0.0002 = 1.1002.
						if (ts.getBidAdjustment() != 0.) {
							if ("0".equals(entry.getMDEntryType())) {
								entry.setMDEntryPx(entry.getMDEntryPx() + ts.getBidAdjustment());
							}
							if ("8".equals(entry.getMDEntryType()) && entry.getMDEntryPx() != 0.) {
								entry.setMDEntryPx(entry.getMDEntryPx() + ts.getBidAdjustment());
							}
						}
						// The ask offset follows the same rule for types "1" and "7", with "7"
						// adjusted only when its price is non-zero.
						if (ts.getAskAdjustment() != 0.) {
							if ("1".equals(entry.getMDEntryType())) {
								entry.setMDEntryPx(entry.getMDEntryPx() + ts.getAskAdjustment());
							}
							if ("7".equals(entry.getMDEntryType()) && entry.getMDEntryPx() != 0.) {
								entry.setMDEntryPx(entry.getMDEntryPx() + ts.getAskAdjustment());
							}
						}
					}
				}
			}
			// Checked after the removals, so a message whose symbols are all unknown is dropped.
			if(mdi.getMDEntries().length>0){
				mSession.sendBackToUser(mdi);
			}
		}
		}catch(Exception e){
			mLogger.error(Util.getStackTraceAsString(e), e);
		}
	}
}
