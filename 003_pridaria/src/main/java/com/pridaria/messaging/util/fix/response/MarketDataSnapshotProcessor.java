/*
 * Rebuilds an incoming MarketDataSnapshot for the user: it attaches the session's security for the
 * symbol, applies that security's bid and ask offsets, and stamps the session's trading IDs before
 * sending. Snapshots for unknown symbols, and every snapshot when the status is missing or bit 1
 * of the flags is set, are dropped. Errors are logged, not thrown.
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
	private final  Log mLogger;
	private final ISessionStrategy mSession;

	public MarketDataSnapshotProcessor(ISessionStrategy aSession) {
		super();
		mSession=aSession;
		mLogger=Utils.getLog(this);
	}

	/**
	 * Entry types that take the ask offset. Any type in neither set is left unchanged.
	 */
	private boolean isAsk(String aType) {
		return  "1".equals(aType)||
				"C".equals(aType)||
				"F".equals(aType)||
				"G".equals(aType)||
				"B".equals(aType);
	}

	private boolean isBid(String aType) {
		return  "0".equals(aType)||
				"5".equals(aType)||
				"D".equals(aType)||
				"E".equals(aType)||
				"4".equals(aType);
	}

	public void process(ITransportable aTransportable) throws GenericException {
		try{
		TradingSessionStatusAdj tss = mSession.getTradingSessionStatus();
		if(aTransportable!=null&&tss!=null&&(mSession.getMsgFlags()&1L)==0L){
			// The changes are made to a new snapshot built from the incoming one, not to the
			// incoming object.
			MarketDataSnapshot mds=new MarketDataSnapshot((MarketDataSnapshot)aTransportable);
			TradingSecurityAdj ts = (TradingSecurityAdj) tss.getSecurity(mds.getInstrument().getSymbol());
			if (ts != null) {
				mds.setInstrument(ts);
				// Snapshots whose sub ID is "PriceServer" (any case) keep their prices and
				// MDReqID, but they are still restamped with the session IDs below.
				if (!"PriceServer".equalsIgnoreCase(mds.getTradingSessionSubID())) {
					// user kind 24 receives prices without adjustments
					if (mSession.getUserKind() != 24) {
						MarketDataEntry mde;
						for (Iterator iterator = mds.getMarketDataEntries().iterator(); iterator.hasNext();) {
							mde = (MarketDataEntry) iterator.next();
							// For example, an entry of type "5" with price 1.2500 and a bid offset
							// of -0.0001 becomes 1.2499.
							if (ts.getBidAdjustment() != 0. && isBid(mde.getMDEntryType())) {
								mde.setMDEntryPx(mde.getMDEntryPx() + ts.getBidAdjustment());
							}
							if (ts.getAskAdjustment() != 0. && isAsk(mde.getMDEntryType())) {
								mde.setMDEntryPx(mde.getMDEntryPx() + ts.getAskAdjustment());
							}
						}
					}
					mds.setMDReqID(null);
				}
				mds.setTradingSessionID(mSession.getTradingSessionID());
				mds.setTradingSessionSubID(mSession.getTradingSessionSubID());
				mSession.sendBackToUser(mds);
			}
		}
		}catch(Exception e){
			mLogger.error(Util.getStackTraceAsString(e), e);
		}
	}
}
