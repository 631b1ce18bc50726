/*
 * Turns an order mass status request into one order query command, chosen by which fields are
 * present. The command starts as the trader query, or as the dealer query when the session's user
 * kind is 24. A non-zero party account ID, or failing that a trader login ID, narrows it to
 * account orders or login orders. Any of ExecID, OrderID, ClOrdID or SecondaryClOrdID switches it
 * to order history, overriding the earlier choice while keeping the parameters already collected.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.trade.OrderMassStatusRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;

public class OrderMassStatusRequestProcessor extends ARequestProcessor {

    public OrderMassStatusRequestProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aObj) throws GenericException {
        OrderMassStatusRequest omsr = (OrderMassStatusRequest)aObj;

        FXCMCommandType cmd = FXCMCommandType.GET_TRADER_ORDERS;
        if (mSession.getUserKind() == 24) {
            cmd = FXCMCommandType.GET_DEALER_ORDERS;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        if (omsr.getParties() != null) {
            if (omsr.getParties().getFXCMAcctID() != 0) {
                cmd = FXCMCommandType.GET_ACCT_ORDERS;
                params.put("AcctID", String.valueOf(omsr.getParties().getFXCMAcctID()));
            } else if (omsr.getParties().getFXCMTraderLoginId() != null) {
                cmd = FXCMCommandType.GET_LOGIN_ORDERS;
                params.put("LoginID", omsr.getParties().getFXCMTraderLoginId());
            }
        }
        // The account is added for every command and never changes which command is chosen.
        if (omsr.getAccount() != null) {
            params.put("AcctReportID", omsr.getAccount());
        }

        // Example: party account ID 7 with OrderID 123 sends GET_ORDER_HISTORY carrying both
        // AcctID=7 and OrderID=123.
        if (omsr.getExecID() != null) {
            params.put("CHANGE_NO", omsr.getExecID());
            cmd = FXCMCommandType.GET_ORDER_HISTORY;
        }

        if (omsr.getOrderID() != null) {
            params.put("OrderID", omsr.getOrderID());
            cmd = FXCMCommandType.GET_ORDER_HISTORY;
        }

        if (omsr.getClOrdID() != null) {
            params.put("OrderQID", omsr.getClOrdID());
            cmd = FXCMCommandType.GET_ORDER_HISTORY;
        }
        
        if (omsr.getSecondaryClOrdID() != null) {
            params.put("OrderQTXT", omsr.getSecondaryClOrdID());
            cmd = FXCMCommandType.GET_ORDER_HISTORY;
        }

        // There is no catch here, so a GenericException from request reaches the caller and no
        // reject is built.
        request(cmd, params, aObj.getRequestID());
    }
}
