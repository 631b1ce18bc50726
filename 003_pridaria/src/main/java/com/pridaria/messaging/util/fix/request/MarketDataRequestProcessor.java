/*
 * Sends a market data request to the server, possibly also as a GET_OFFERS command. An empty
 * symbol list is first filled with every session security, and instruments without an offer id get
 * one looked up from their symbol. A fresh MDReqID is then assigned. Every request goes to the
 * server once as the request itself. Non-historical snapshot or subscribe requests also produce
 * GET_OFFERS, carrying the joined symbols and the caller's original request id.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.pretrade.MarketDataRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.Enumeration;
import java.util.HashMap;

public class MarketDataRequestProcessor extends ARequestProcessor {


    /**
     * Constructor
     *
     * @param aSession
     */
    public MarketDataRequestProcessor(ISessionStrategy aSession) {

        super(aSession);
    }

    /**
     * @param aMdr
     *
     * @return true if any start or end date/time is set
     */
    private boolean isHistoricalRequest(MarketDataRequest aMdr) {

        // Any one of the four fields being set is enough; a start date alone makes the request
        // historical.
        return aMdr.getFXCMEndDate() != null
                || aMdr.getFXCMEndTime() != null
                || aMdr.getFXCMStartDate() != null
                || aMdr.getFXCMStartTime() != null;
    }

    /**
     * @param aObj
     */
    @Override
    public void process(ITransportable aObj) throws GenericException {

        MarketDataRequest mdr = (MarketDataRequest) aObj;

        /*
         * keep the original request id before a new MDReqID is set below
         */
        String reqId = mdr.getRequestID();

        HashMap<String, String> map = null;

        // With no symbols the request covers every security of the session; null entries are
        // skipped.
        if (!mdr.getRelatedSymbols().hasMoreElements()) {

            /*
             * if no symbols, -> subs on all instruments
             */
            Enumeration securities = mSession.getTradingSessionStatus().getSecurities();

            while (securities.hasMoreElements()) {

                TradingSecurity security = (TradingSecurity) securities.nextElement();

                if (security != null) {
                    mdr.addRelatedSymbol(security);
                }
            }
        }

        // The price channel finds instruments by offer ID: one named by symbol only takes the
        // session's.
        Enumeration named = mdr.getRelatedSymbols();

        while (named.hasMoreElements()) {

            Instrument instrument = (Instrument) named.nextElement();

            // Only instruments with symbol id 0 are resolved. If the symbol lookup throws
            // NotDefinedException, the id stays 0.
            if (instrument != null && instrument.getFXCMSymID() == 0) {
                try {
                    instrument.setFXCMSymID(mSession.getParser().getOfferId(instrument.getSymbol()));
                } catch (NotDefinedException e) {
                    // no symbol either: toMessage leaves the instrument out
                }
            }
        }

        // Assigned after the symbol list is final and before any send; reqId still holds the
        // caller's id for GET_OFFERS.
        mdr.setMDReqID(mSession.getNextRequestID());
        // Trace: a non-historical subscribe is sent here and again below as GET_OFFERS. A
        // historical subscribe skips this send and goes out below instead. Any other type,
        // historical or not, is sent here only.
        if (!isHistoricalRequest(mdr)
                || (mdr.getSubscriptionRequestType() != SubscriptionRequestTypeFactory.SNAPSHOT
                && mdr.getSubscriptionRequestType() != SubscriptionRequestTypeFactory.SUBSCRIBE)) {
            mSession.sendToServer(mdr);
        }

        Enumeration enumeration = mdr.getRelatedSymbols();

        if (enumeration.hasMoreElements()) {

            StringBuilder sb = new StringBuilder();

            while (enumeration.hasMoreElements()) {

                Instrument instrument = (Instrument) enumeration.nextElement();

                if (instrument != null) {

                    try {

                        String symbol = instrument.getSymbol();

                        sb.append(symbol);

                        // A comma goes between entries, giving e.g. "EUR/USD,USD/JPY".
                        if (enumeration.hasMoreElements()) {

                            sb.append(",");
                        }

                    } catch (Exception e) {

                        mLogger.error(e.getMessage(), e);
                    }
                }
            }

            // If no symbol was collected the map stays null, and GET_OFFERS carries only the
            // session parameters the base class adds.
            if (sb.length() != 0) {

                map = new HashMap<>();

                map.put("symbols", sb.toString());
            }
        }

        if (mdr.getSubscriptionRequestType() == SubscriptionRequestTypeFactory.SNAPSHOT
                || mdr.getSubscriptionRequestType() == SubscriptionRequestTypeFactory.SUBSCRIBE) {

            // Historical snapshot or subscribe requests go to the server unchanged, since the
            // earlier send skipped them.
            if (isHistoricalRequest(mdr)) {

                /*
                 * if MDR is historical request, sends MDR to server
                 */
                mSession.sendToServer(mdr);

            } else {

                /*
                 * if Snapshot or Subscribe, converts MDR into GET_OFFERS command
                 */
                request(FXCMCommandType.GET_OFFERS, map, reqId);
            }

        }
    }

}
