/*
 * Translates a quote request into an RFQ command. Its parameters are the account, the instrument's
 * symbol ID and the OrderQty2 quantity as strings, with QTXT always empty.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.pretrade.QuoteRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

public class QuoteRequestProcessor extends ARequestProcessor {

    public QuoteRequestProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aObj) throws GenericException {
        QuoteRequest rfq = (QuoteRequest) aObj;
        Map params = new HashMap();
        params.put("AcctID", rfq.getAccount());
        // getInstrument is dereferenced directly, so the request must carry an instrument.
        params.put("OfferID", String.valueOf(rfq.getInstrument().getFXCMSymID()));
        params.put("Quantity", String.valueOf(rfq.getOrderQty2()));
        params.put("QTXT", "");
        request(FXCMCommandType.RFQ, params, aObj.getRequestID());
    }
}
