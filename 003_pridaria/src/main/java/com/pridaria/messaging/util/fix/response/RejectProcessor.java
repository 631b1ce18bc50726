/*
 * Converts a server reject of a user request into the reply message that request would normally
 * get, and sends that reply back through the session strategy. process reads the reject's command
 * id and referenced message type. When the referenced type is "U54" or absent, it picks a
 * per-command processor from a table built once in the constructor; any other referenced type
 * forwards the reject unchanged. Each table processor extends AProcessor, whose process method
 * reads the session's trading session IDs, calls the subclass's onProcess to build a rejected ack,
 * report or response, and sends the result back, using a BusinessMessageReject if onProcess
 * returns null. Commands with no table entry get a BusinessMessageReject built directly in
 * process.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.fix.BusinessRejectReasonFactory;
import com.pridaria.fix.CollInquiryResultFactory;
import com.pridaria.fix.CollInquiryStatusFactory;
import com.pridaria.fix.CxlRejReasonFactory;
import com.pridaria.fix.CxlRejResponseToFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.IFXCMOrdType;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdRejReasonFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.Parties;
import com.pridaria.fix.PosReqResultFactory;
import com.pridaria.fix.PosReqStatusFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.custom.FXCMRequestReject;
import com.pridaria.fix.other.BusinessMessageReject;
import com.pridaria.fix.other.UserResponse;
import com.pridaria.fix.posttrade.CollateralInquiryAck;
import com.pridaria.fix.posttrade.RequestForPositionsAck;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderCancelReject;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.FixFXMsgParser;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.util.logging.Utils;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * This FIX processor handles FXCMRequestReject from Server.
 */
public class RejectProcessor implements IProcessor {
    /**
     * session strategy {@link ISessionStrategy}.
     */
    private ISessionStrategy mSession;
    /**
     * Shared by every inner processor for debug tracing, for the error-level line DummyProcessor
     * writes, and for number-parse failures that are logged and skipped.
     */
    private Log mLogger;

    /**
     * processor table. it maps from {@link FXCMCommandType} to IProcessor.
     */
    private Hashtable mProcessors;

    /**
     * Builds the command-to-processor table once. One processor instance is shared by many command
     * types, so a processor may hold no per-message state; its only field is the reference message
     * type fixed here at construction.
     */
    public RejectProcessor(ISessionStrategy aSession) {
        mSession = aSession;
        mLogger = Utils.getLog(RejectProcessor.class);
        mProcessors = new Hashtable();

        IProcessor ciaProcessor = new CollateralInquiryAckProcessor();

        // The "AF" instance serves the order-list commands; in ExecutionReportProcessor that value
        // selects the mass-status branch, which fills only placeholder instrument, zero price and
        // zero quantity.
        IProcessor ermProcessor = new ExecutionReportProcessor("AF");
        // The "D" instance serves order creation and acceptance; any value other than "AF" takes
        // the single-order branch, which reads side, type, rate and quantity from the reject's
        // params.
        IProcessor eroProcessor = new ExecutionReportProcessor("D");

        IProcessor rpaProcessor = new RequestForPositionsAckProcessor();

        // "F" and "G" differ only in the CxlRejResponseTo value that OrderCancelRejectProcessor
        // sets: cancel for "F", cancel/replace for "G".
        IProcessor ocrProcessor = new OrderCancelRejectProcessor("F");
        IProcessor ocrrProcessor = new OrderCancelRejectProcessor("G");

        IProcessor osrProcessor = new OrderStatusRequestProcessor();

        IProcessor urProcessor = new UserResponseProcessor();

        mProcessors.put(FXCMCommandType.GET_TRADER_ACCOUNTS, ciaProcessor);

        mProcessors.put(FXCMCommandType.GET_TRADER_ORDERS, ermProcessor);

        // GET_TRADER_OPENPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_TRADER_OPENPOSITIONS, rpaProcessor);

        // Rejects of this command are only logged and nothing is sent back to the user.
        mProcessors.put(FXCMCommandType.REJECT_REQUOTE, new DummyProcessor());

        // DELETE_ORDER=>F
        mProcessors.put(FXCMCommandType.DELETE_ORDER, ocrProcessor);

        // CHANGE_ORDER_RATE=>G
        mProcessors.put(FXCMCommandType.CHANGE_ORDER_RATE, ocrrProcessor);

        mProcessors.put(FXCMCommandType.GET_DEALER_ORDERS, ermProcessor);

        // GET_DEALER_OPENPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_DEALER_OPENPOSITIONS, rpaProcessor);

        mProcessors.put(FXCMCommandType.ACCEPT_ORDER, eroProcessor);

        mProcessors.put(FXCMCommandType.CREATE_ORDER, eroProcessor);

        // GET_LOGIN_OPENPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_LOGIN_OPENPOSITIONS, rpaProcessor);

        // GET_ACCT_OPENPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_ACCT_OPENPOSITIONS, rpaProcessor);

        mProcessors.put(FXCMCommandType.GET_LOGIN_ORDERS, ermProcessor);

        mProcessors.put(FXCMCommandType.GET_ACCT_ORDERS, ermProcessor);

        // GET_TRADER_CLOSEDPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_TRADER_CLOSEDPOSITIONS, rpaProcessor);

        // GET_LOGIN_CLOSEDPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_LOGIN_CLOSEDPOSITIONS, rpaProcessor);

        // GET_DEALER_CLOSEDPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_DEALER_CLOSEDPOSITIONS,
                rpaProcessor);

        // GET_ACCT_CLOSEDPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_ACCT_CLOSEDPOSITIONS, rpaProcessor);

        // A rejected session check becomes a UserResponse rather than a report or ack.
        mProcessors.put(FXCMCommandType.GET_CHECK_SESSION, urProcessor);

        mProcessors.put(FXCMCommandType.GET_ACCT_ACCOUNTS, ciaProcessor);

        mProcessors.put(FXCMCommandType.GET_LOGIN_ACCOUNTS, ciaProcessor);

        // GET_POSID_OPENPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_POSID_OPENPOSITIONS, rpaProcessor);

        // GET_ORDERID_OPENPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_ORDERID_OPENPOSITIONS,
            rpaProcessor);

        // GET_QID_OPENPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_QID_OPENPOSITIONS, rpaProcessor);

        // GET_QTXT_OPENPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_QTXT_OPENPOSITIONS, rpaProcessor);

        // GET_POSID_CLOSEDPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_POSID_CLOSEDPOSITIONS, rpaProcessor);

        // GET_ORDERID_CLOSEDPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_ORDERID_CLOSEDPOSITIONS,
            rpaProcessor);

        // GET_QID_CLOSEDPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_QID_CLOSEDPOSITIONS, rpaProcessor);

        // GET_QTXT_CLOSEDPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_QTXT_CLOSEDPOSITIONS, rpaProcessor);

        // GET_DEALER_ACCOUNTS=>BB
        mProcessors.put(FXCMCommandType.GET_DEALER_ACCOUNTS, ciaProcessor);

        // GET_ORDER_STATUS=>H
        mProcessors.put(FXCMCommandType.GET_ORDER_STATUS, osrProcessor);

        // GET_ORDER_HISTORY=>H
        mProcessors.put(FXCMCommandType.GET_ORDER_HISTORY, osrProcessor);

        // GET_SNAPSHOT_CLOSEDPOSITIONS=>AN
        mProcessors.put(FXCMCommandType.GET_SNAPSHOT_CLOSEDPOSITIONS,
            rpaProcessor);

    }

    /**
     * The cast assumes every message routed here is a request reject; any other type throws
     * ClassCastException before anything is sent.
     */
    public void process(ITransportable aTransportable) throws GenericException {
        FXCMRequestReject rsp = (FXCMRequestReject) aTransportable;
        FXCMCommandType key =
            FXCMCommandType.getCommandType(rsp.getFXCMCommandID());
        String refMsgType = rsp.getRefMsgType();
        // A reject with no referenced type is treated like "U54", so it still goes through the
        // command table.
        if (refMsgType == null) {
            refMsgType = "U54";
        }

        if ("U54".equals(refMsgType)) {// if it is 'U54'
            IProcessor processor = null;
            // An unknown command id yields a null key; it then skips the table and falls to the
            // BusinessMessageReject branch below.
            if (key != null) {
                processor = (IProcessor) mProcessors.get(key);
            }
            if (processor != null) {
                processor.process(aTransportable);
            } else {
                // Reply for commands with no processor. Unlike the AProcessor fallback, it sets no
                // trading session IDs and always uses "j" as the referenced type.
                BusinessMessageReject bmr = new BusinessMessageReject();
                bmr
                    .setBusinessRejectReason(BusinessRejectReasonFactory.OTHER);
                bmr.setBusinessRejectRefID(rsp.getTestReqID());
                bmr.setText(rsp.getErrorDetails());
                // The details combine the reject's text with the whole message's toString, for
                // example error text "bad" becomes "bad:" followed by the message dump, so the
                // user sees the raw reject.
                bmr.setFXCMErrorDetails(new StringBuffer().append(
                    rsp.getErrorDetails()).append(":").append(aTransportable)
                    .toString());
                bmr.setFXCMRequestRejectReason(rsp.getRequestReject());
                bmr.setRefMsgType("j");
                mSession.sendBackToUser(bmr);
            }
        } else {
            // Rejects that reference any other message type are passed to the user unchanged.
            mSession.sendBackToUser(aTransportable);
        }
    }

    /**
     * Uses the no-argument AProcessor constructor, so its reference type is "j"; that value only
     * matters for the null fallback, which this onProcess never triggers because it always returns
     * a response.
     */
    private class UserResponseProcessor extends AProcessor {

        protected ITransportable onProcess(FXCMRequestReject aMsg,
            String aTradingSessionID, String aTradingSessionSubID) {
            UserResponse rsp = new UserResponse();
            rsp.setUsername("[N/A]");
            rsp.setUserRequestID(aMsg.getRequestID());
            rsp.setUserStatusText("Trading session lost, please reconnect.");
            // Status and reject reason are fixed numbers here and are not copied from the reject,
            // unlike every other processor, which copies getRequestReject.
            rsp.setUserStatus(6);
            rsp.setFXCMRequestRejectReason(3);
            rsp.setFXCMErrorDetails(aMsg.getErrorDetails());

            return rsp;
        }

    }

    /**
     * Answers a rejected order status or history request with an ExecutionReport of exec type
     * ORDER_STATUS, linking it to the request through OrdStatusReqID.
     */
    private class OrderStatusRequestProcessor extends AProcessor {
        OrderStatusRequestProcessor() {
            super("H");
        }

        protected ITransportable onProcess(FXCMRequestReject aMsg,
            String aTradingSessionID, String aTradingSessionSubID) {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(new StringBuffer().append("processing: ").append(
                    aTradingSessionID).append("=").append(
                    aTradingSessionSubID).append(" ").append(aMsg).toString());
            }

            ExecutionReport exe = new ExecutionReport();
            exe.setAccount(aMsg.getParam("AcctReportID"));
            fillParties(aMsg.getParams(), exe.getParties());

            exe.setOrdRejReason(OrdRejReasonFactory.UNKNOWN_ORDER);
            exe.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
            exe.setFXCMErrorDetails(aMsg.getErrorDetails());
            exe.setFXCMRequestRejectReason(aMsg.getRequestReject());
            exe.setText(aMsg.getErrorDetails());

            exe.setTradingSessionID(aTradingSessionID);
            exe.setTradingSessionSubID(aTradingSessionSubID);

            exe.setOrdStatusReqID(aMsg.getRequestID());
            String text = aMsg.getParam("OrderID");
            // A missing OrderID becomes "NONE"; an empty one is kept as is, unlike
            // OrderCancelRejectProcessor, which replaces both.
            exe.setOrderID(text == null ? "NONE" : text);
            exe.setClOrdID(aMsg.getParam("OrderQID"));
            exe.setSecondaryClOrdID(aMsg.getParam("OrderQTXT"));

            // Placeholder instrument, undisclosed side, exec id "0" and the current time fill the
            // report's remaining fields, since the reject carries no order details.
            exe.setInstrument(new Instrument("[N/A]"));
            exe.setSide(SideFactory.UNDISCLOSED);
            exe.setTransactTime(new UTCTimestamp());
            exe.setExecID("0");
            exe.setExecType(ExecTypeFactory.ORDER_STATUS);
            exe.setOrdStatus(OrdStatusFactory.REJECTED);

            return exe;
        }

    }

    /**
     * Rejected account queries become a CollateralInquiryAck whose inquiry id echoes the reject's
     * TestReqID, so the user can match it to the request.
     */
    private class CollateralInquiryAckProcessor extends AProcessor {
        CollateralInquiryAckProcessor() {
            super("BB");
        }

        protected ITransportable onProcess(FXCMRequestReject aMsg,
            String aTradingSessionID, String aTradingSessionSubID) {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(new StringBuffer().append("processing: ").append(
                    aTradingSessionID).append("=").append(
                    aTradingSessionSubID).append(" ").append(aMsg).toString());
            }

            CollateralInquiryAck cia = new CollateralInquiryAck();
            cia.setAccount(aMsg.getParam("AcctReportID"));
            fillParties(aMsg.getParams(), cia.getParties());
            cia.setCollInquiryID(aMsg.getTestReqID());
            cia.setCollInquiryResult(CollInquiryResultFactory.OTHER);
            cia
                .setCollInquiryStatus(CollInquiryStatusFactory.REJECTED);
            cia.setFXCMErrorDetails(aMsg.getErrorDetails());
            cia.setFXCMRequestRejectReason(aMsg.getRequestReject());
            cia.setText(aMsg.getErrorDetails());
            // Zero reports tells the receiver that no account reports will follow this ack.
            cia.setTotNumReports(0);
            cia.setTradingSessionID(aTradingSessionID);
            cia.setTradingSessionSubID(aTradingSessionSubID);

            return cia;
        }
    }

    /**
     * Rejected open- and closed-position queries become a rejected RequestForPositionsAck carrying
     * the request's id from TestReqID.
     */
    private class RequestForPositionsAckProcessor extends AProcessor {
        RequestForPositionsAckProcessor() {
            super("AN");
        }

        protected ITransportable onProcess(FXCMRequestReject aMsg,
            String aTradingSessionID, String aTradingSessionSubID) {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(new StringBuffer().append("processing: ").append(
                    aTradingSessionID).append("=").append(
                    aTradingSessionSubID).append(" ").append(aMsg).toString());
            }

            RequestForPositionsAck rpa = new RequestForPositionsAck();
            rpa.setAccount(aMsg.getParam("AcctReportID"));
            rpa.setFXCMErrorDetails(aMsg.getErrorDetails());
            rpa.setFXCMRequestRejectReason(aMsg.getRequestReject());
            fillParties(aMsg.getParams(), rpa.getParties());
            rpa.setPosMaintRptID("0");
            rpa.setPosReqID(aMsg.getTestReqID());
            rpa
                .setPosReqResult(PosReqResultFactory.OTHER);
            rpa
                .setPosReqStatus(PosReqStatusFactory.REJECTED);
            rpa.setText(aMsg.getErrorDetails());
            // Zero position reports, with the fixed report id "0", marks that no position data
            // follows.
            rpa.setTotalNumPosReports(0);
            rpa.setTradingSessionID(aTradingSessionID);
            rpa.setTradingSessionSubID(aTradingSessionSubID);

            return rpa;
        }
    }

    /**
     * Builds a rejected ExecutionReport in one of two shapes chosen by the reference type given at
     * construction: "AF" for order lists, anything else for a single order.
     */
    private class ExecutionReportProcessor extends AProcessor {
        ExecutionReportProcessor(String aRefMsgType) {
            super(aRefMsgType);
        }

        protected ITransportable onProcess(FXCMRequestReject aMsg,
            String aTradingSessionID, String aTradingSessionSubID) {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(new StringBuffer().append("processing: ").append(
                    aTradingSessionID).append("=").append(
                    aTradingSessionSubID).append(" ").append(aMsg).toString());
            }

            ExecutionReport ep = new ExecutionReport();
            ep.setAccount(aMsg.getParam("AcctReportID"));
            ep.setOrderID("NONE");
            fillParties(aMsg.getParams(), ep.getParties());
            ep.setTradingSessionID(aTradingSessionID);
            ep.setTradingSessionSubID(aTradingSessionSubID);
            ep.setTransactTime(new UTCTimestamp());
            ep.setExecID("0");
            ep.setExecType(ExecTypeFactory.REJECTED);
            ep.setLastRptRequested(true);
            ep.setOrdStatus(OrdStatusFactory.REJECTED);
            ep.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
            ep.setText(aMsg.getErrorDetails());
            ep.setTotNumReports(0);
            ep.setFXCMErrorDetails(aMsg.getErrorDetails());
            ep.setFXCMRequestRejectReason(aMsg.getRequestReject());

            // An unknown or absent SIDE param maps to UNDISCLOSED, so a side is always set.
            ISide side = SideFactory.toCode(aMsg.getParam("SIDE"));//$NON-NLS-1$ 
            if (side == null) {
                side = SideFactory.UNDISCLOSED;
            }
            ep.setSide(side);

            // Order-list rejects carry no order details; the request id goes into MassStatusReqID
            // and price and quantity are zeroed.
            if ("AF".equals(mRefMsgType)) {
                ep.setMassStatusReqID(aMsg.getTestReqID());
                ep.setInstrument(new Instrument("[N/A]"));
                ep.setPrice(0);
                ep.setOrderQty(0);
            } else {
                // Single-order branch: the request id becomes ClOrdID, and each optional param
                // below is applied only when present and non-empty.
                ep.setListID(aMsg.getParam("LIST_ID"));
                ep.setClOrdID(aMsg.getTestReqID());
                String text = aMsg.getParam("QTXT");
                if (text != null && text.length() > 0) {
                    ep.setSecondaryClOrdID(text);
                }
                // findInstrument never returns null, so the getSymbol and symbol-id calls further
                // down get a placeholder at worst.
                ep.setInstrument(findInstrument(aMsg.getParams()));
                text = aMsg.getParam("TradeID");
                if (text != null && text.length() > 0) {
                    ep.setFXCMPosID(text);
                }
                // The order type text maps first to the custom type, then to a standard type; a
                // missing, empty or unrecognised value leaves type null and it becomes MARKET,
                // which also decides below that Rate fills only Price.
                text = aMsg.getParam("OrderType");
                IOrdType type = null;
                if (text != null && text.length() > 0) {
                    IFXCMOrdType ft = FXCMOrdTypeFactory.toCode(text);
                    if (ft != null) {
                        type = FixFXMsgParser.toOrdType(ft);
                    }
                }
                type = type == null ? OrdTypeFactory.MARKET : type;
                ep.setOrdType(type);

                // "Y" means good-till-cancel; otherwise the text is looked up as a time-in-force
                // label, and when that lookup gives null the report gets IMMEDIATE_OR_CANCEL.
                text = aMsg.getParam("GTC");
                if ("Y".equals(text)) {//$NON-NLS-1$
                    ep.setTimeInForce(TimeInForceFactory.GOOD_TILL_CANCEL);
                } else {
                    ITimeInForce timeInForce =
                        TimeInForceFactory.toCodeByLabel(text);
                    if (timeInForce == null) {
                        ep
                            .setTimeInForce(TimeInForceFactory.IMMEDIATE_OR_CANCEL);
                    } else {
                        ep.setTimeInForce(timeInForce);
                    }
                }

                // A non-forex trading security supplies its own currency; every other instrument
                // uses the first three characters of its symbol, for example "EUR/USD" gives
                // "EUR". A symbol shorter than three characters throws, the error is logged and no
                // currency is set.
                try {
                    boolean set = false;
                    if (ep.getInstrument() instanceof TradingSecurity) {
                        TradingSecurity ts =
                            (TradingSecurity) ep.getInstrument();
                        if (!ts.isForex()) {
                            ep.setCurrency(ts.getCurrency());
                            set = true;
                        }
                    }
                    if (!set) {
                        // fall back to the first three characters of the symbol
                        ep.setCurrency(ep.getInstrument().getSymbol()
                            .substring(0, 3));
                    }
                } catch (Exception e) {
                    mLogger.error(e.getMessage(), e);
                }
                // The rate is the price; for STOP and STOP_LIMIT it is also written to StopPx.
                // Order types are compared by reference against the factory constants. Unparseable
                // text is logged and the price stays unset.
                text = aMsg.getParam("Rate");
                double d;
                if (text != null && text.length() > 0) {
                    try {
                        d = Double.parseDouble(text);
                        if (ep.getOrdType() == OrdTypeFactory.STOP
                            || ep.getOrdType() == OrdTypeFactory.STOP_LIMIT) {
                            ep.setStopPx(d);
                            ep.setPrice(d);
                        } else {
                            ep.setPrice(d);
                        }
                    } catch (Exception e) {
                        mLogger.error(e.getMessage(), e);
                    }
                }
                // Quantity arrives in lots and is converted to an absolute amount by the session
                // parser using the instrument's symbol id; a parse or conversion failure is logged
                // and OrderQty stays unset.
                text = aMsg.getParam("Quantity");
                int lots;
                if (text != null && text.length() > 0) {
                    try {
                        lots = Integer.parseInt(text);
                        d =
                            mSession.getParser().lotsToAbsolute(lots,
                                ep.getInstrument().getFXCMSymID());
                        ep.setOrderQty(d);
                    } catch (Exception e) {
                        mLogger.error(e.getMessage(), e);
                    }
                }
            }

            return ep;
        }
    }

    /**
     * Rejected delete and rate-change requests become an OrderCancelReject; the reference type "G"
     * or "F" chooses which request type it answers.
     */
    private class OrderCancelRejectProcessor extends AProcessor {

        OrderCancelRejectProcessor(String aRefMsgType) {
            super(aRefMsgType);
        }

        protected ITransportable onProcess(FXCMRequestReject aMsg,
            String aTradingSessionID, String aTradingSessionSubID) {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(new StringBuffer().append("processing: ").append(
                    aTradingSessionID).append("=").append(
                    aTradingSessionSubID).append(" ").append(aMsg).toString());
            }

            OrderCancelReject ocr = new OrderCancelReject();
            ocr.setAccount(aMsg.getParam("AcctReportID"));
            String text = aMsg.getParam("OrderID");
            // Both a null and an empty OrderID become "NONE"; the next statement likewise turns a
            // null or empty OriginQID into "[N/A]".
            text = (text == null || text.length() == 0) ? "NONE" : text;
            ocr.setOrderID(text);
            ocr.setOrigClOrdID(
                (text = aMsg.getParam("OriginQID")) == null
                    || text.length() == 0 ? "[N/A]" : text);
            // The reject's TestReqID becomes ClOrdID, so the user can match this reply to the
            // cancel or replace request it answers.
            ocr.setClOrdID(aMsg.getTestReqID());
            ocr.setSecondaryClOrdID(aMsg.getParam("QTXT"));
            ocr.setTradingSessionID(aTradingSessionID);
            ocr.setTradingSessionSubID(aTradingSessionSubID);
            ocr.setTransactTime(new UTCTimestamp());
            ocr.setCxlRejReason(CxlRejReasonFactory.OTHER);
            // Only "G" means cancel/replace; any other reference type, including "F", is reported
            // as a plain cancel.
            if (mRefMsgType.equals("G")) {
                ocr
                    .setCxlRejResponseTo(CxlRejResponseToFactory.ORDER_CANCEL_REPLACE_REQUEST);
            } else {
                ocr
                    .setCxlRejResponseTo(CxlRejResponseToFactory.ORDER_CANCEL_REQUEST);
            }

            ocr.setFXCMErrorDetails(aMsg.getErrorDetails());
            ocr.setFXCMRequestRejectReason(aMsg.getRequestReject());
            ocr.setOrdStatus(OrdStatusFactory.REJECTED);
            ocr.setText(aMsg.getErrorDetails());

            return ocr;
        }

    }

    /**
     * Logs the message at error level and sends nothing, so the user gets no reply for commands
     * routed here.
     */
    private class DummyProcessor implements IProcessor {

        public void process(ITransportable aTransportable) {
            mLogger.error(new StringBuffer().append("do nothing ").append(
                aTransportable).toString());
        }

    }

    /**
     * Common base for the table's processors: process calls onProcess and sends the result, and
     * the helpers turn the reject's param map into parties and an instrument.
     */
    private abstract class AProcessor implements IProcessor {
        /** the original messagetype, ref= 35 */
        protected String mRefMsgType;

        /**
         * Default reference type "j", used by UserResponseProcessor.
         */
        protected AProcessor() {
            super();
            mRefMsgType = "j";
        }

        protected AProcessor(String aRefMsgType) {
            mRefMsgType = aRefMsgType;
        }

        /**
         * The trading session IDs are read from the session on each call, not cached, so each
         * reply carries the session's current values.
         */
        public void process(ITransportable aTransportable) {
            FXCMRequestReject rsp = (FXCMRequestReject) aTransportable;
            String id = mSession.getTradingSessionID();
            String subID = mSession.getTradingSessionSubID();

            ITransportable ret = onProcess(rsp, id, subID);
            // A null from onProcess is answered with a BusinessMessageReject that names this
            // processor's reference type and carries the session IDs.
            if (ret == null) {
                BusinessMessageReject bmr = new BusinessMessageReject();
                bmr.setFXCMErrorDetails(rsp.getErrorDetails());
                bmr.setFXCMRequestRejectReason(rsp.getRequestReject());
                bmr.setBusinessRejectReason(BusinessRejectReasonFactory.OTHER);
                bmr.setBusinessRejectRefID(rsp.getTestReqID());
                bmr.setRefMsgType(mRefMsgType);
                bmr.setText(rsp.getErrorDetails());
                bmr.setTradingSessionID(id);
                bmr.setTradingSessionSubID(subID);
                ret = bmr;
            }

            // Exactly one message is sent per call, whether it was built by onProcess or by the
            // fallback above.
            mSession.sendBackToUser(ret);
        }

        protected abstract ITransportable onProcess(FXCMRequestReject aMsg,
            String aTradingSessionID, String aTradingSessionSubID);

        /**
         * A null map leaves the parties untouched. A non-numeric AcctID is logged and skipped,
         * while LoginID is still copied, even when absent.
         */
        protected void fillParties(Map aParams, Parties aParties) {
            if (aParams != null) {
                String text = (String) aParams.get("AcctID");// $NON-NLS-1$
                if (text != null) {
                    try {
                        aParties.setFXCMAcctID(Long.parseLong(text));
                    } catch (Exception e) {
                        mLogger.error(e.getMessage(), e);
                    }
                }
                aParties.setFXCMTraderLoginId((String) aParams.get("LoginID"));//$NON-NLS-1$
            }
        }

        /**
         * Looks up the CCY1CCY2 symbol in the session's trading session status; a missing or empty
         * symbol, or one the lookup does not find, yields a new placeholder Instrument("[N/A]", 0,
         * 0), so callers always get an instrument.
         */
        protected Instrument findInstrument(Map aParams) {
            Instrument ret = null;
            if (aParams != null) {
                String symbol = (String) aParams.get("CCY1CCY2");//$NON-NLS-1$
                if (symbol != null && symbol.length() > 0) {
                    ret =
                        mSession.getTradingSessionStatus().getSecurity(symbol);
                }
            }
            if (ret == null) {
                ret = new Instrument("[N/A]", 0, 0);
            }
            return ret;
        }

    }
}
