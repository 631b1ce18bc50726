/*
 * Forwards a market data snapshot to the user as a copy with the session's own security as its
 * instrument. For sessions other than the price server, bid and ask entry prices are shifted by
 * that security's adjustments. A snapshot is dropped when the session has no status, its symbol is
 * unknown to the status, or bit value 1 is set in the message flags.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.fix.pretrade.inner.MarketDataEntry;
import com.pridaria.fix.pretrade.inner.MarketDataSnapshot;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSecurityAdj;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.Iterator;

import org.apache.commons.logging.Log;

public class MarketDataSnapshotProcessor implements IProcessor {

	private final Log mLogger;
	private final ISessionStrategy mSession;
	
	public MarketDataSnapshotProcessor(final ISessionStrategy aSessionStrategy){
		mSession = aSessionStrategy;
		mLogger = Utils.getLog(this);
	}
	
	/**
	 * Entry types treated as bid prices, including bid error entries.
	 */ 
	private boolean isBid(String aType){
		return "0".equals(aType) || "5".equals(aType) || "D".equals(aType) || "E".equals(aType) || "4".equals(aType);
	}

	/**
	 * Entry types treated as ask prices, including ask error entries.
	 */ 
	private boolean isAsk(String aType){
		return "1".equals(aType) || "C".equals(aType) || "F".equals(aType) || "G".equals(aType) || "B".equals(aType);
	}
	
	public void process(ITransportable aTransportable)	throws GenericException {
		try {
			final TradingSessionStatusAdj tss = mSession.getTradingSessionStatus();
			
			// Bit value 1 in the message flags suppresses delivery; for example, flags 3 drop the
			// snapshot and flags 2 let it through.
			if (aTransportable == null || tss == null || ((mSession.getMsgFlags() & 1L)) != 0L){
				return;
			}

			// Works on a copy, so the incoming snapshot keeps its original prices.
			final MarketDataSnapshot mds = new MarketDataSnapshot((MarketDataSnapshot)aTransportable);
			final TradingSecurityAdj ts = (TradingSecurityAdj) tss.getSecurity(mds.getInstrument().getSymbol());
			
			if (ts != null){
				mds.setInstrument(ts);
				
				// Adjustments are skipped, and MDReqID is kept, for snapshots whose sub ID is
				// "PriceServer" in any case and for user kind 24.
				if ("PriceServer".equalsIgnoreCase(mds.getTradingSessionSubID()) == false && mSession.getUserKind() != 24){
					// apply the security's bid/ask adjustments to every entry
					for (Iterator iterator = mds.getMarketDataEntries().iterator(); iterator.hasNext();) {
						MarketDataEntry mde = (MarketDataEntry)iterator.next();
						
						// An adjustment of 0.0 leaves prices as they are; for example, bid 1.2500
						// with a bid adjustment of -0.0002 becomes 1.2498. Entry types in neither
						// set keep their price.
						if (ts.getBidAdjustment() != 0.0 && isBid(mde.getMDEntryType())){
							mde.setMDEntryPx(mde.getMDEntryPx() + ts.getBidAdjustment());
						}
						
						if (ts.getAskAdjustment() != 0.0 && isAsk(mde.getMDEntryType())){
							mde.setMDEntryPx(mde.getMDEntryPx() + ts.getAskAdjustment());
						}
					}
					
					mds.setMDReqID(null);
				}
				
				mds.setTradingSessionID(mSession.getTradingSessionID());
				mds.setTradingSessionSubID(mSession.getTradingSessionSubID());
				mSession.sendBackToUser(mds);
			}
		} catch (Exception e) {
			// Any error is logged and swallowed, so the caller never receives an exception from
			// this method.
			mLogger.error(Util.getStackTraceAsString(e), e);
		}
	}
}
