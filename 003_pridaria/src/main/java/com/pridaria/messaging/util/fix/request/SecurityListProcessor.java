/*
 * Answers a security list request directly from the session's cached trading session status,
 * without contacting the server. The request ID is echoed as both the request and the response ID.
 * The list type picks the reply: type 0 looks up one symbol, type 4 returns every cached security,
 * and any other type gets result code 1 with no securities.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.pretrade.SecurityList;
import com.pridaria.fix.pretrade.SecurityListRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;

import java.util.Enumeration;

public class SecurityListProcessor extends ARequestProcessor {

    public SecurityListProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aTransportable) throws GenericException {
        SecurityListRequest request = (SecurityListRequest) aTransportable;
        SecurityList list = new SecurityList();
        list.setSecurityReqID(request.getRequestID());
        list.setSecurityResponseID(request.getRequestID());
        list.setTradingSessionID(mSession.getTradingSessionID());
        list.setTradingSessionSubID(mSession.getTradingSessionSubID());

        TradingSessionStatusAdj tss = mSession.getTradingSessionStatus();

        if (0 == request.getSecurityListRequestType()) {
            TradingSecurity ts = tss.getSecurity(request.getInstrument().getSymbol());

            // An unknown symbol still gets a reply, with result code 2 and no security set. A
            // found symbol gets code 0.
            if (null == ts) {
                list.setSecurityRequestResult(2);
            }
            else {
                list.setSecurityRequestResult(0);
                list.setSecurity(ts);
            }
            mSession.sendBackToUser(list);
        }
        else if (4 == request.getSecurityListRequestType()) {
            Enumeration enumeration = tss.getSecurities();
            list.setSecurityRequestResult(0);

            // Each cached security is passed to setSecurity in the order the enumeration yields
            // them. An empty cache still replies with code 0.
            while (enumeration.hasMoreElements()) {
                TradingSecurity ts = (TradingSecurity) enumeration.nextElement();

                list.setSecurity(ts);
            }

            mSession.sendBackToUser(list);
        }
        else {
            list.setSecurityRequestResult(1);
            mSession.sendBackToUser(list);
        }
    }
}
