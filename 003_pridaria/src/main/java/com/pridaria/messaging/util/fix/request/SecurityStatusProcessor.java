/*
 * Replies to a security status request from the session's cached securities, looked up by the
 * instrument's symbol, and never forwards it to the server. Both branches finish the reply through
 * fill, which copies the session IDs and echoes the request ID.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.pretrade.SecurityStatus;
import com.pridaria.fix.pretrade.SecurityStatusRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.ISessionStrategy;

public class SecurityStatusProcessor extends ARequestProcessor {

    public SecurityStatusProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    private void fill(SecurityStatus aSecurityStatus, SecurityStatusRequest aSecurityStatusRequest) {
        aSecurityStatus.setTradingSessionID(mSession.getTradingSessionID());
        aSecurityStatus.setTradingSessionSubID(mSession.getTradingSessionSubID());
        aSecurityStatus.setSecurityStatusReqID(aSecurityStatusRequest.getRequestID());
    }

    public void process(ITransportable aTransportable) throws GenericException {
        SecurityStatusRequest ssr = (SecurityStatusRequest) aTransportable;
        TradingSecurity ts = mSession.getTradingSessionStatus().getSecurity(ssr.getInstrument().getSymbol());

        if (null == ts) {
            // An unknown symbol gets a status built on a placeholder security named [N/A] rather
            // than an error.
            SecurityStatus ss = new SecurityStatus(new TradingSecurity("[N/A]", 0, 0, 0.0, 0, "999", 1.0));

            fill(ss, ssr);
            mSession.sendBackToUser(ss);
        }
        else {
            SecurityStatus ss = new SecurityStatus(ts);

            fill(ss, ssr);
            mSession.sendBackToUser(ss);
        }
    }
}
