package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.IFXCMOrdType;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a new order single into a CREATE_ORDER command, or into ACCEPT_ORDER when it is a
 * previously quoted order whose QuoteID names a requoted order ("Requote-" and the order ID). A
 * GenericException is answered with a rejected ExecutionReport instead of being rethrown.
 */
public class OrderSingleProcessor extends ARequestProcessor {

    public OrderSingleProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aTransportable) throws GenericException {
        OrderSingle order = (OrderSingle) aTransportable;

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("OrderSingle to send: " + order);
        }

        try {
            mSession.sendToServer(buildFXCMRequest(order));
        } catch (GenericException e) {
            mSession.sendBackToUser(buildReject(order, e));
        }
    }

    /**
     * Builds the command with the parameters RejectProcessor reads back from a reject: AcctReportID
     * (Account), AcctID and LoginID (parties), SIDE (FIX side code), CCY1CCY2 (symbol), Quantity
     * (lots), OrderType (custom order type, tag 9050), Rate (the stop price of stop orders, else
     * the price), Rate2 and Rate3 (price and stop price of stop limit orders), GTC (time in force
     * label), QTXT (SecondaryClOrdID) and TradeID (the position a closing order closes).
     */
    protected FXCMRequest buildFXCMRequest(OrderSingle aOrder) throws GenericException {
        Map<String, String> map = new HashMap<String, String>();
        FXCMCommandType cmd = FXCMCommandType.CREATE_ORDER;
        String quoteID = aOrder.getQuoteID();
        if (aOrder.getOrdType() == OrdTypeFactory.PREVIOUSLY_QUOTED && quoteID != null
                && quoteID.startsWith(FXCMCommandType.REQUOTE_PREFIX)) {
            cmd = FXCMCommandType.ACCEPT_ORDER;
            map.put(FXCMCommandType.PARAMTAG_ORDERID, quoteID.substring(FXCMCommandType.REQUOTE_PREFIX.length()));
        }
        if (aOrder.getAccount() != null) {
            map.put(FXCMCommandType.PARAMTAG_REPORTID, aOrder.getAccount());
        }
        if (aOrder.getParties() != null && aOrder.getParties().getFXCMAcctID() != 0) {
            map.put(FXCMCommandType.PARAMTAG_ACCTID, String.valueOf(aOrder.getParties().getFXCMAcctID()));
        }
        if (aOrder.getParties() != null && aOrder.getParties().getFXCMTraderLoginId() != null) {
            map.put(FXCMCommandType.PARAMTAG_LOGINID, aOrder.getParties().getFXCMTraderLoginId());
        }
        if (aOrder.getSide() == null) {
            throw new GenericException("Error: Must Supply Side");
        }
        map.put(FXCMCommandType.PARAMTAG_SIDE, aOrder.getSide().getCode());
        // the offer ID of the symbol; 0 means the session does not know the symbol
        String symbol = aOrder.getInstrument() == null ? null : aOrder.getInstrument().getSymbol();
        int offerID = mSession.getParser().getOfferId(symbol);
        if (offerID == 0) {
            throw new GenericException("Invalid currency pair: " + symbol);
        }
        map.put(FXCMCommandType.PARAMTAG_SYMBOL, symbol);
        map.put(FXCMCommandType.PARAMTAG_QUANTITY, toQuantityStringSafe(aOrder.getOrderQty(), offerID, "No Quantity specified"));
        map.put(FXCMCommandType.PARAMTAG_ORDERTYPE, toFXCMOrdType(aOrder).getCode());
        if (aOrder.getOrdType() == OrdTypeFactory.STOP_LIMIT) {
            map.put(FXCMCommandType.PARAMTAG_RATE2, toStringSafe(aOrder.getPrice(), "Error: No Price specified"));
            map.put(FXCMCommandType.PARAMTAG_RATE3, toStringSafe(aOrder.getStopPx(), "Error: No StopPx specified"));
        } else if (aOrder.getOrdType() == OrdTypeFactory.STOP) {
            map.put(FXCMCommandType.PARAMTAG_RATE, toStringSafe(aOrder.getStopPx() != 0 ? aOrder.getStopPx() : aOrder.getPrice(),
                "Error: No StopPx specified"));
        } else if (aOrder.getOrdType() == OrdTypeFactory.LIMIT) {
            map.put(FXCMCommandType.PARAMTAG_RATE, toStringSafe(aOrder.getPrice(), "Error: No Price specified"));
        } else if (aOrder.getPrice() != 0) {
            map.put(FXCMCommandType.PARAMTAG_RATE, String.valueOf(aOrder.getPrice()));
        }
        if (aOrder.getTimeInForce() != null) {
            map.put(FXCMCommandType.PARAMTAG_GTC, aOrder.getTimeInForce().getLabel());
        }
        if (aOrder.getSecondaryClOrdID() != null) {
            map.put(FXCMCommandType.PARAMTAG_REQUESTTEXT, aOrder.getSecondaryClOrdID());
        }
        if (aOrder.getFXCMPosID() != null) {
            map.put(FXCMCommandType.PARAMTAG_TRADEID, aOrder.getFXCMPosID());
        }
        return buildFXCMRequest(cmd, map, aOrder.getRequestID());
    }

    /**
     * The custom order type (tag 9050) of the order's type, time in force and position: with an
     * FXCMPosID the order closes that position. This is the inverse of FixFXMsgParser's type table.
     */
    private static IFXCMOrdType toFXCMOrdType(OrderSingle aOrder) throws GenericException {
        IOrdType type = aOrder.getOrdType();
        boolean close = aOrder.getFXCMPosID() != null;
        boolean immediate = aOrder.getTimeInForce() == TimeInForceFactory.IMMEDIATE_OR_CANCEL
            || aOrder.getTimeInForce() == TimeInForceFactory.FILL_OR_KILL;
        if (type == OrdTypeFactory.MARKET) {
            return close ? FXCMOrdTypeFactory.CLOSE_MARKET : FXCMOrdTypeFactory.OPEN_MARKET;
        } else if (type == OrdTypeFactory.PREVIOUSLY_QUOTED) {
            return close ? FXCMOrdTypeFactory.CLOSE : FXCMOrdTypeFactory.OPEN;
        } else if (type == OrdTypeFactory.LIMIT) {
            return immediate ? (close ? FXCMOrdTypeFactory.CLOSE_LIMIT : FXCMOrdTypeFactory.OPEN_LIMIT)
                : (close ? FXCMOrdTypeFactory.LIMIT : FXCMOrdTypeFactory.ENTRY_LIMIT);
        } else if (type == OrdTypeFactory.STOP) {
            return close ? FXCMOrdTypeFactory.STOP : FXCMOrdTypeFactory.ENTRY_STOP;
        } else if (type == OrdTypeFactory.STOP_LIMIT) {
            return close ? FXCMOrdTypeFactory.CLOSE_RANGE : immediate ? FXCMOrdTypeFactory.OPEN_RANGE : FXCMOrdTypeFactory.RANGE_ENTRY;
        }
        throw new GenericException("Unsupported order type: " + type);
    }

    /**
     * A reject of one order, built as OrderListProcessor builds a list's, with the order's own
     * ClOrdID, SecondaryClOrdID, account, parties, instrument, side, quantity, type and price.
     */
    protected ExecutionReport buildReject(OrderSingle aOrder, Exception aException) {
        ExecutionReport report = new ExecutionReport();

        report.setOrderID("NONE");
        report.setClOrdID(aOrder.getRequestID());
        report.setSecondaryClOrdID(aOrder.getSecondaryClOrdID());
        report.setAccount(aOrder.getAccount());
        report.setParties(aOrder.getParties());
        report.setInstrument(aOrder.getInstrument() != null ? aOrder.getInstrument() : new Instrument("[N/A]"));
        report.setSide(aOrder.getSide() != null ? aOrder.getSide() : SideFactory.UNDISCLOSED);
        report.setOrderQty(aOrder.getOrderQty());
        report.setOrdType(aOrder.getOrdType());
        report.setPrice(aOrder.getPrice());

        report.setTradingSessionID(mSession.getTradingSessionID());
        report.setTradingSessionSubID(mSession.getTradingSessionSubID());

        report.setTransactTime(new UTCTimestamp());
        report.setExecID("0");
        report.setExecType(ExecTypeFactory.REJECTED);
        report.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
        report.setFXCMErrorDetails(aException.getMessage());
        report.setFXCMRequestRejectReason(0);
        report.setLastRptRequested(true); //always send last report for rejects
        report.setOrdStatus(OrdStatusFactory.REJECTED);
        report.setText(aException.getMessage());
        report.setTotNumReports(0);

        return report;
    }
}
