package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.pretrade.TradingSessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;

/**
 * This class is responsible for processing trading session status requests.
 */
public class TradingSessionStatusProcessor implements IProcessor {
    private ISessionStrategy mSession;

    public TradingSessionStatusProcessor(ISessionStrategy aSession) {
        mSession = aSession;
    }

    /**
     * Answers with a copy of the session's status object, setting its session IDs, echoing the
     * request ID and stamping the current time before sending it back.
     */
    public void process(ITransportable aTransportable) throws GenericException {
        TradingSessionStatus tradingSessionStatus = new TradingSessionStatusAdj(mSession.getTradingSessionStatus());

        tradingSessionStatus.setTradingSessionID(mSession.getTradingSessionID());
        tradingSessionStatus.setTradingSessionSubID(mSession.getTradingSessionSubID());
        tradingSessionStatus.setTradSesReqID(aTransportable.getRequestID());
        tradingSessionStatus.setTransactTime(new UTCTimestamp());
        mSession.sendBackToUser(tradingSessionStatus);
    }
}
