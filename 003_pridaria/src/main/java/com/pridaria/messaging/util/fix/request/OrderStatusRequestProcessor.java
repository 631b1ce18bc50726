/*
 * Turns an order status request into a GET_ORDER_STATUS command. If the request lacks an order
 * identifier or an account, it is answered locally with a rejected execution report instead. The
 * ret flag and the error text carry the outcome of both checks to the final branch. A rejected
 * request goes back to the user through the session and never reaches the server.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdRejReasonFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderStatusRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;

public class OrderStatusRequestProcessor extends ARequestProcessor {

    public OrderStatusRequestProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aObj) throws GenericException {
        OrderStatusRequest request = (OrderStatusRequest) aObj;

        HashMap map = new HashMap();
        boolean ret = true;
        String error = null;

        // Identifiers are tried in a fixed order: ClOrdID, then SecondaryClOrdID, then OrderID.
        // Only the first non-null one goes into the map, so a request carrying all three is looked
        // up by ClOrdID alone.
        if (request.getClOrdID() != null) {
            map.put("OrderQID", request.getClOrdID());
        }
        else if (request.getSecondaryClOrdID() != null) {
            map.put("OrderQTXT", request.getSecondaryClOrdID());
        }
        else if (request.getOrderID() != null) {
            map.put("OrderID", request.getOrderID());
        }
        else {
            error = "Error: Must supply OrderID, ClOrdID(RequestID) or SecondaryClOrdID.";
            ret = false;
        }

        // The account check runs only when an identifier was found, so a request missing both
        // reports only the identifier error.
        if (ret) {
            if (request.getAccount() == null) {
                error = "Error: Must Supply Account";
                ret = false;
            }
            else {
                map.put("AcctReportID", request.getAccount());

                if (request.getParties() != null) {
                    long acctID = request.getParties().getFXCMAcctID();
                    // An account ID of zero is treated as absent and left out of the map.
                    if (acctID != 0)
                        map.put("AcctID", String.valueOf(acctID));
                }
            }
        }

        if (ret) {
            request(FXCMCommandType.GET_ORDER_STATUS, map, aObj.getRequestID());
        }
        else {
            // The reject is built from the request's own fields. For example, a request with
            // OrderID 77 but no account yields OrderID 77, status REJECTED and the text Error:
            // Must Supply Account.
            ExecutionReport reject = new ExecutionReport();

            String s = request.getOrderID();
            // A null or empty OrderID becomes NONE, so the report never carries a blank order ID.
            if (s == null || s.length() == 0) s = "NONE";
            reject.setOrderID(s);
            reject.setOrdStatusReqID(request.getOrderStatusReqID());
            reject.setAccount(request.getAccount());
            reject.setClOrdID(request.getClOrdID());
            reject.setSecondaryClOrdID(request.getSecondaryClOrdID());

            Instrument instrument = request.getInstrument();
            // A missing instrument, or one with a null or empty symbol, is replaced by a
            // placeholder instrument with symbol [N/A].
            if (instrument == null || instrument.getSymbol() == null || instrument.getSymbol().length() == 0) {
                instrument = new Instrument("[N/A]");
            }
            reject.setInstrument(instrument);

            reject.setSide(SideFactory.UNDISCLOSED);

            reject.setParties(request.getParties());

            reject.setTradingSessionID(mSession.getTradingSessionID());
            reject.setTradingSessionSubID(mSession.getTradingSessionSubID());
            UTCTimestamp now = new UTCTimestamp();
            reject.setTransactTime(now);

            reject.setExecID("0");
            reject.setExecType(ExecTypeFactory.ORDER_STATUS);
            reject.setOrdRejReason(OrdRejReasonFactory.UNSUPPORTED_ORDER_CHARACTERISTIC);
            reject.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
            // The same error text goes into both the error details and the Text field.
            reject.setFXCMErrorDetails(error);
            reject.setFXCMRequestRejectReason(0);

            reject.setLastRptRequested(true);
            reject.setMassStatusReqID(null);
            reject.setOrdStatus(OrdStatusFactory.REJECTED);
            reject.setText(error);
            reject.setTotNumReports(0);

            mSession.sendBackToUser(reject);
        }
    }
}
