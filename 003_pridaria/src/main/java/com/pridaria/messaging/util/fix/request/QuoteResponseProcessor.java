/*
 * Maps a quote response to one of two commands by the form of its quote ID. An ID beginning with
 * Requote- rejects a requote, and any other ID deletes that quote. A missing ID or an unsupported
 * response type is refused with a GenericException instead of a reply.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.QuoteRespTypeFactory;
import com.pridaria.fix.pretrade.QuoteResponse;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

public class QuoteResponseProcessor extends ARequestProcessor {

    public QuoteResponseProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aObj) throws GenericException {
        QuoteResponse rfp = (QuoteResponse) aObj;

        Map params = new HashMap();
        String qid = rfp.getQuoteID();
        if (qid == null) {
            throw new GenericException("No Quote ID specifed");
        }
        // Requote IDs accept only the PASS response type. Stripping the prefix gives the order ID,
        // so Requote-123 sends OrderID 123.
        if (qid.startsWith("Requote-")) {
            if (rfp.getQuoteRespType() != QuoteRespTypeFactory.PASS) {
                throw new GenericException("Unsupported Quote Response Type");
            }
            params.put("OrderID", qid.substring("Requote-".length()));
            qid = rfp.getSecondaryClOrdID();
            // A missing SecondaryClOrdID is sent as an empty QTXT rather than left out.
            if (qid == null) {
                qid = "";
            }
            params.put("QTXT", qid);
            request(FXCMCommandType.REJECT_REQUOTE, params, aObj.getRequestID());
        } else {
            params.put("RQID", qid);
            request(FXCMCommandType.DELETE_QUOTE, params, aObj.getRequestID());
        }

    }

}
