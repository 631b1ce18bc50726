/*
 * Turns an order cancel request into a DELETE_ORDER command whose parameters are the order and
 * account IDs plus the optional QTXT and OriginQID entries. Any GenericException raised while
 * building or issuing the command is caught and answered with an OrderCancelReject sent back to
 * the user. That reject matches the one built for cancel/replace requests, except that
 * CxlRejResponseTo names the cancel request.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.CxlRejReasonFactory;
import com.pridaria.fix.CxlRejResponseToFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.trade.OrderCancelReject;
import com.pridaria.fix.trade.OrderCancelRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.util.Util;

import java.util.HashMap;

public class OrderCancelRequestProcessor extends ARequestProcessor {

    public OrderCancelRequestProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aTransportable) throws GenericException {
        // The cast happens before the try, so a wrong message type surfaces as ClassCastException
        // and produces no reject.
        OrderCancelRequest request = (OrderCancelRequest)aTransportable;

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("OrderCancelRequest to send: " + request);
        }

        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OrderID", toStringSafe(request.getOrderID(), "Error: Must Supply OrderID"));
            map.put("AcctReportID", toStringSafe(request.getAccount(), "Error: Must Supply Account"));
            // Null client IDs are simply left out of the command rather than causing a reject.
            if (request.getSecondaryClOrdID() != null) {
                map.put("QTXT", request.getSecondaryClOrdID());
            }
            if (request.getOrigClOrdID() != null) {
                map.put("OriginQID", request.getOrigClOrdID());
            }
            request(FXCMCommandType.DELETE_ORDER, map, request.getRequestID());

        } catch (GenericException e) {
            OrderCancelReject reject = new OrderCancelReject();
            // NONE and [N/A] are passed as the fallback values for the order ID and the original
            // client ID in the reject.
            reject.setOrderID(Util.avoidEmpty(request.getOrderID(), "NONE"));
            reject.setOrigClOrdID(Util.avoidEmpty(request.getOrigClOrdID(), "[N/A]"));
            reject.setAccount(request.getAccount());
            reject.setClOrdID(request.getRequestID());
            reject.setSecondaryClOrdID(request.getSecondaryClOrdID());
            reject.setTradingSessionID(mSession.getTradingSessionID());
            reject.setTradingSessionSubID(mSession.getTradingSessionSubID());
            reject.setTransactTime(new UTCTimestamp());
            reject.setCxlRejReason(CxlRejReasonFactory.OTHER);
            reject.setCxlRejResponseTo(CxlRejResponseToFactory.ORDER_CANCEL_REQUEST);
            reject.setFXCMRequestRejectReason(0);

            reject.setOrdStatus(OrdStatusFactory.REJECTED);
            // The exception message becomes both the error details and the free-text field of the
            // reject.
            reject.setFXCMErrorDetails(e.getMessage());
            reject.setText(e.getMessage());

            mSession.sendBackToUser(reject);
        }
    }
}
