/*
 * Turns responses to command requests into outgoing FIX messages and updates to the trading
 * session state. The constructor maps each FXCMCommandType to one of several inner handlers, and
 * process looks up the response's command type to pick one. Responses with no known type but a
 * reference message type of "V" are handled as chart data instead. Each handler extends
 * AMsgProcessor, which takes the response body and request ID, lets the subclass parse the body
 * through the session's parser and collect replies, then sends that batch back to the user. Some
 * handlers reply with acknowledgements and reports; others only write parsed values into a status
 * object that later responses read.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.fix.CollInquiryResultFactory;
import com.pridaria.fix.CollInquiryStatusFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.MDReqRejReasonFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.Parties;
import com.pridaria.fix.Party;
import com.pridaria.fix.PosReqResultFactory;
import com.pridaria.fix.PosReqStatusFactory;
import com.pridaria.fix.PriceStream;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.custom.FXCMResponse;
import com.pridaria.fix.other.UserResponse;
import com.pridaria.fix.posttrade.ClosedPositionReport;
import com.pridaria.fix.posttrade.CollateralInquiryAck;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.posttrade.RequestForPositionsAck;
import com.pridaria.fix.pretrade.MarketDataRequestReject;
import com.pridaria.fix.pretrade.MarketDataSnapshot;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.DBParamUtil;
import com.pridaria.messaging.util.fix.ExecutionReportEx;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSecurityAdj;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;

public class ResponseProcessor implements IProcessor {
    /**
     * Logs parse failures and debug traces from the leverage, price stream and trade profile
     * handlers.
     */
    private final Log mLogger = Utils.getLog(this);
    /**
     * Maps command types to handlers and is filled once in the constructor. Several command types
     * share one handler instance, and the handlers keep no per-request fields, so that sharing is
     * harmless.
     */
    private final Map<FXCMCommandType, IProcessor> mProcessors = new HashMap<FXCMCommandType, IProcessor>();
    /**
     * Supplies the parser, the session identifiers, the trading session status and the channel for
     * replies; every inner handler reads it at processing time.
     */
    private final ISessionStrategy mSession;

    /**
     * Template for the table's handlers: subclasses only build messages, while this class gathers
     * the common inputs and does the sending.
     */
    private abstract class AMsgProcessor implements IProcessor {
        @Override
        public void process(ITransportable aObj) throws GenericException {
            // The cast assumes every object routed here is an FXCMResponse; the outer process
            // method casts the same way before dispatching.
            FXCMResponse resp = (FXCMResponse) aObj;
            // The "DAS" parameter carries the raw body that each subclass parses, and the test
            // request ID becomes the request ID echoed on the replies.
            String msg = resp.getParam("DAS");
            String reqID = resp.getTestReqID();
            // Subclasses append replies in the order the user must receive them, for example an
            // acknowledgement before its reports.
            List<ITransportable> msgs = new ArrayList<ITransportable>();
            onProcess(msgs,
                msg,
                reqID,
                mSession.getTradingSessionID(),
                mSession.getTradingSessionSubID(),
                mSession.getUserKind(),
                resp.getParams()
            );
            // Handlers that only update session state add nothing, so no empty batch is sent for
            // them.
            if (!msgs.isEmpty()) {
                // The whole batch goes out in a single call, in list order.
                mSession.sendBackToUser(msgs);
            }
        }

        /**
         * Implementations append to aMsgs. aParams is the response's full parameter map, read for
         * account, login, party and symbol details.
         */
        protected abstract void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        );
    }

    /**
     * fills parties using params
     */
    protected void fillParties(Map<String, String> aParams, Parties aParties) {
        // A null map leaves the parties untouched. The account ID is applied only while the
        // parties still hold 0, and the login only while it is null, so values the parser already
        // set take precedence over the request parameters.
        if (aParams != null) {
            String acctID = aParams.get("AcctID");
            if (acctID != null && aParties.getFXCMAcctID() == 0) {
                try {
                    // A non-numeric AcctID is ignored and the account ID stays 0.
                    aParties.setFXCMAcctID(Long.parseLong(acctID));
                } catch (Exception aE) {
                }
            }
            String loginID = aParams.get("LoginID");
            if (loginID != null && aParties.getFXCMTraderLoginId() == null) {
                aParties.setFXCMTraderLoginId(loginID);
            }

            // PARTIES holds one bracketed entry per party.
            String p = aParams.get("PARTIES");
            if (p != null) {
                try {
                    // Splitting on "[" leaves each piece ending in its closing bracket, which the
                    // substring drops. For example, "123,D,3,4,abc]" becomes "123,D,3,4,abc": a
                    // party with ID 123, ID source D and role 3, plus one sub party of type 4 with
                    // value abc.
                    String[] parties = Util.splitToArray(p, "[");
                    for (String party1 : parties) {
                        String party = party1.substring(0,
                            party1.length() - 1);
                        // 0 - id
                        // 1 - id src
                        // 2 - role
                        // [3.. - sub party value pairs]
                        String[] tokens = Util.splitToArray(party, ",");
                        Party pty = new Party(tokens[0], tokens[1], tokens[2]);
                        // Sub party tokens are read as type-value pairs, so j advances twice per
                        // pass; an odd number of trailing tokens throws an index exception.
                        for (int j = 3; j < tokens.length; j++) {
                            String s = tokens[j];
                            pty.setSubParty(s, tokens[++j]);
                        }
                        aParties.addParty(pty);
                    }
                } catch (Exception e) {
                    // Any exception stops the rest of the PARTIES string. Parties added before it
                    // stay, and the error is logged rather than thrown.
                    mLogger.error(e.getMessage(), e);
                }
            }
        }
    }

    // ====================== RESPONSE PROCESSORS ====================== //
    private class InstrumentProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // Only loads the instrument list into the parser; no reply is sent.
            mSession.getParser().setInstruments(aMsg);
        }
    }

    private class AccountProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // The parser returns one collateral report per account, already stamped with the
            // session IDs.
            CollateralReport[] accts = mSession.getParser()
                    .parseInitialAccountRetrieval(
                            aMsg,
                            aTradingSessionID,
                            aTradingSessionSubID);
            // The acknowledgement goes into the batch ahead of the reports. With three accounts it
            // reports success with TotNumReports 3. With none it reports OTHER with reject reason
            // 2 and no reports follow, so the requester still gets one closing reply.
            CollateralInquiryAck cia = new CollateralInquiryAck();
            cia.setCollInquiryID(aReqID);
            // aParams is dereferenced directly here, so this handler expects a non-null parameter
            // map.
            cia.setAccount(aParams.get("AcctReportID"));
            fillParties(aParams, cia.getParties());
            if (accts.length > 0) {
                cia.setCollInquiryResult(CollInquiryResultFactory.SUCCESSFUL);
                cia.setCollInquiryStatus(CollInquiryStatusFactory.COMPLETED);
                cia.setTotNumReports(accts.length);
            } else {
                cia.setCollInquiryResult(CollInquiryResultFactory.OTHER);
                cia.setCollInquiryStatus(CollInquiryStatusFactory.COMPLETED);
                cia.setFXCMErrorDetails("No account in response");
                cia.setFXCMRequestRejectReason(2);
                cia.setText("No Collateral Report in response");
                cia.setTotNumReports(0);
            }
            cia.setTradingSessionID(aTradingSessionID);
            cia.setTradingSessionSubID(aTradingSessionSubID);
            aMsgs.add(cia);
            // Each report echoes the request ID and the total, and only the final one gets
            // LastRptRequested true; three accounts give false, false, true.
            for (int i = 0; i < accts.length; i++) {
                CollateralReport cr = accts[i];
                cr.setCollInquiryID(aReqID);
                cr.setTotNumReports(accts.length);
                fillParties(aParams, cr.getParties());
                cr.setLastRptRequested(i == accts.length - 1);
                aMsgs.add(cr);
            }
        }
    }

    private class OrderProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // The parser returns ExecutionReportEx objects, which are handled below as plain
            // ExecutionReport.
            ExecutionReportEx[] orders = mSession.getParser().parseOrders(aMsg,
                    aTradingSessionID,
                    aTradingSessionSubID,
                    aUserKind);
            // Each found order becomes an order status report for the mass status request. With
            // two orders, TotNumReports is 2 and only the second is marked last.
            if (orders.length > 0) {
                for (int i = 0; i < orders.length; i++) {
                    ExecutionReport ep = orders[i];
                    ep.setExecType(ExecTypeFactory.ORDER_STATUS);
                    ep.setMassStatusReqID(aReqID);
                    ep.setTotNumReports(orders.length);
                    fillParties(aParams, ep.getParties());
                    ep.setLastRptRequested(i == orders.length - 1);
                    aMsgs.add(ep);
                }
            } else {
                // With no orders, one rejected placeholder report is sent instead: order ID
                // "NONE", zero quantity and price, undisclosed side. It is marked last with
                // TotNumReports 0, so the mass status request is still answered.
                ExecutionReport ep = new ExecutionReport();
                ep.setAccount(aParams.get("AcctReportID"));
                ep.setOrderID("NONE");
                ep.setMassStatusReqID(aReqID);
                ep.setInstrument(new Instrument("[N/A]"));
                fillParties(aParams, ep.getParties());
                ep.setTradingSessionID(aTradingSessionID);
                ep.setTradingSessionSubID(aTradingSessionSubID);
                ep.setTransactTime(new UTCTimestamp());
                ep.setExecID("0");
                ep.setExecType(ExecTypeFactory.ORDER_STATUS);
                ep.setLastRptRequested(true);
                ep.setOrdStatus(OrdStatusFactory.REJECTED);
                ep.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
                ep.setOrderQty(0.0);
                ep.setPrice(0.0);
                ep.setSide(SideFactory.UNDISCLOSED);
                ep.setText("no order(s) found");
                ep.setTotNumReports(0);
                ep.setFXCMErrorDetails("no order(s) found");
                ep.setFXCMRequestRejectReason(2);
                aMsgs.add(ep);
            }
        }
    }

    private class OpenPositionProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // The acknowledgement from createAck is queued first, then the position reports
            // through sendPositions.
            PositionReport[] positions = mSession.getParser()
                    .parseOpenTrades(aMsg,
                            aTradingSessionID,
                            aTradingSessionSubID,
                            aUserKind);
            // Only the two texts differ from the closed position handler's call.
            RequestForPositionsAck rpa = createAck(aParams,
                aReqID,
                positions,
                "No open positions in response",
                "No positions in response",
                    aTradingSessionID,
                    aTradingSessionSubID);
            fillParties(aParams, rpa.getParties());
            aMsgs.add(rpa);

            sendPositions(positions, aReqID, aMsgs, aParams);
        }
    }

    private class ClosedPositionProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // ClosedPositionReport[] is passed where PositionReport[] is expected, so closed
            // positions share the acknowledgement and stamping path used for open positions.
            ClosedPositionReport[] closedPositions = mSession.getParser()
                    .parseClosedTrades(aMsg,
                            aTradingSessionID,
                            aTradingSessionSubID,
                            aUserKind);
            RequestForPositionsAck rpa = createAck(aParams,
                aReqID,
                closedPositions,
                "No close positions in response",
                "No trades in response",
                    aTradingSessionID,
                    aTradingSessionSubID);
            fillParties(aParams, rpa.getParties());
            aMsgs.add(rpa);

            sendPositions(closedPositions, aReqID, aMsgs, aParams);
        }
    }

    private class OrderStatusProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // Sends one report that echoes the request ID as OrdStatusReqID rather than a mass
            // status ID. Unlike the order list handler, no placeholder is built here.
            ExecutionReport ep = mSession.getParser().parseOrder(aMsg,
                    aTradingSessionID,
                    aTradingSessionSubID,
                    aUserKind);
            ep.setOrdStatusReqID(aReqID);
            ep.setExecType(ExecTypeFactory.ORDER_STATUS);
            fillParties(aParams, ep.getParties());
            aMsgs.add(ep);
        }
    }

    private class OfferProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // Every parsed snapshot is a candidate; the optional comma-separated "symbols"
            // parameter narrows the set.
            MarketDataSnapshot[] snapshots = mSession.getParser()
                    .parseOffers(aMsg,
                            aTradingSessionID,
                            aTradingSessionSubID,
                            aUserKind);
            // A null filter means no filtering: if the params or the "symbols" entry are missing,
            // every snapshot is sent.
            Vector vector = null;
            if (aParams != null) {
                String symbols = aParams.get("symbols");
                if (symbols != null) vector = Util.split(symbols, ",");
            }
            List snapshotsToSend = new ArrayList();
            for (int i = 0; i < snapshots.length; i++) {
                MarketDataSnapshot mds = snapshots[i];
                try {
                    // Example: with symbols "EUR/USD,USD/JPY" and snapshots for EUR/USD, GBP/USD
                    // and USD/JPY, the first and third are kept, in parse order.
                    if (vector == null ||
                            vector.contains(mds.getInstrument().getSymbol())) {
                        snapshotsToSend.add(mds);
                    }
                } catch (Exception e) {
					// snapshots whose symbol cannot be read are skipped
                }
            }
            // When nothing matches, or the parser returned no snapshots, a single unknown-symbol
            // reject is sent. Its text shows the requested symbols, or "null" when none were
            // given.
            if (snapshotsToSend.isEmpty()) {
                MarketDataRequestReject rej = new MarketDataRequestReject();
                rej.setMDReqID(aReqID);
                rej.setMDReqRejReason(MDReqRejReasonFactory.UNKNOWNSYMBOL);
                rej.setText("No symbols found matching this request: " +
                        (aParams == null ? null : aParams.get("symbols")));
                rej.setInstrument(new Instrument("[N/A]"));
                aMsgs.add(rej);
            } else {
                // Every kept snapshot carries the request ID and continuous flag 1, except the
                // final one, which gets 2; two kept snapshots get 1, then 2.
                for (int i = 0; i < snapshotsToSend.size(); i++) {
                    MarketDataSnapshot mds = (MarketDataSnapshot) snapshotsToSend.get(i);
                    mds.setMDReqID(aReqID);
                    if (i == snapshotsToSend.size() - 1) {
						// last snapshot of the response
                        mds.setFXCMContinuousFlag(2);
                    } else {
                        mds.setFXCMContinuousFlag(1);
                    }
                    aMsgs.add(mds);
                }
            }
        }
    }

    private class UserResponseProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // The body is not parsed. Session checks and password changes both get this same
            // reply, with user status 1 and a placeholder username.
            UserResponse resp = new UserResponse();
            resp.setUsername("[N/A]");
            resp.setUserRequestID(aReqID);
            resp.setUserStatus(1);
            aMsgs.add(resp);
        }
    }

    private class SysParamsProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // Writes each system parameter straight into the parser's own status object, not a
            // copy, so later handlers that copy or read it see the values. Nothing is sent back.
            TradingSessionStatusAdj tssa =  mSession.getParser().
                getTradingSessionStatus();
            Parameter[] params = mSession.getParser().parseSystemParameters(aMsg);
            // A null parameter array leaves the status unchanged.
            if (params != null) {
                for (Parameter param : params) {
                    DBParamUtil.fill(tssa, param.getName(), param.getValue());
                }
            }
        }
    }

    private class SpreadProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            TradingSessionStatusAdj tssa =  mSession.getParser().
                getTradingSessionStatus();
            // the parsed data goes into a copy; the parser's own status is not sent out
            TradingSessionStatusAdj clone = new TradingSessionStatusAdj(tssa);
            mSession.getParser().
                setInstruments(aMsg, clone);
            // The reply carries the request ID and whatever setInstruments parsed from the body
            // into the copy.
            clone.setTradSesReqID(aReqID);
            aMsgs.add(clone);
        }
    }

    private class LeverageProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // Each line is a semicolon-separated record, and only lines with at least 8 fields are
            // used. Field 1 is the offer ID, and field 7 is stored as that offer's detailed P&L
            // calculation path.
            String[] lines = Util.splitToArray(aMsg, "\n");
            TradingSessionStatusAdj tssa =  mSession.getParser().
                getTradingSessionStatus();
            // the parsed data goes into a copy; the parser's own status is not sent out
            TradingSessionStatusAdj clone = new TradingSessionStatusAdj(tssa);
            for (String line : lines) {
                String[] tokens = Util.splitToArray(line, ";");
                if (tokens.length >= 8) {
                    // A non-numeric offer ID throws NumberFormatException out of the handler, so
                    // nothing is sent for that response.
                    int offerId = Integer.parseInt(tokens[1]);
                    String value = tokens[7];
                    mLogger.debug("parsing:" + offerId + ":" + value);
                    // Offers missing from the copied status are skipped without error; a line
                    // whose field 1 is "12" updates offer 12 only if the status holds it.
                    TradingSecurityAdj tradingSecurityAdj = clone.getTradingSecurityAdj(offerId);
                    mLogger.debug("before:: tradingSecurityAdj = " + tradingSecurityAdj);
                    if (tradingSecurityAdj != null) {
                        tradingSecurityAdj.setDetailedPnlCalculationPath(value);
                    }
                    mLogger.debug("after:: tradingSecurityAdj = " + tradingSecurityAdj);
                }
            }
            // The copy, with all of its updates, goes out as one reply carrying the request ID.
            clone.setTradSesReqID(aReqID);
            aMsgs.add(clone);
        }
    }

    private class PriceStreamProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // Each line "id;name" defines a price stream. Lines without exactly two fields are
            // ignored, and a non-numeric id throws out of the handler.
            String[] lines = Util.splitToArray(aMsg, "\n");
            for (String line : lines) {
                String[] tokens = Util.splitToArray(line, ";");
                if (tokens.length == 2) {
                    int key = Integer.parseInt(tokens[0]);
                    String value = tokens[1];
                    PriceStream priceStream = new PriceStream(key, value);
                    mLogger.debug("parsing pricestream: '" + line + "' " + priceStream);
                    // The stream is stored in both the session's status and the parser's status,
                    // so lookups through either one find it. No reply is sent.
                    mSession.getTradingSessionStatus().setPriceStream(priceStream);
                    mSession.getParser().getTradingSessionStatus().setPriceStream(priceStream);
                }
            }
        }
    }

    private class TProfileProcessor extends AMsgProcessor {
        @Override
        protected void onProcess(
            List<ITransportable> aMsgs,
            String aMsg,
            String aReqID,
            String aTradingSessionID,
            String aTradingSessionSubID,
            int aUserKind,
            Map<String, String> aParams
        ) {
            // Applies trade profile adjustments directly to the session's status, not to a copy,
            // and sends nothing.
            String[] lines = Util.splitToArray(aMsg, "\n");
            // This prefix skips lines for other profiles; with profile ID "7", only lines starting
            // with "7-" are considered.
            String profilePrefix = mSession.getTradingSessionStatus().getTradeProfileID()+"-";
            for (String line : lines) {
                if(line.startsWith(profilePrefix)) {
                mLogger.debug("parsing tpoffer: '" + line);
                String[] tokens = Util.splitToArray(line, ";"); // 1-profile id, 2-offer id, 3-pricestream id, 5-bid adj, 6-ask adj, 8-base unit size, 10-pricestream name
                // Field 10 is read, so at least 11 fields are needed, and field 1 must also equal
                // the profile ID, ignoring case.
                if (tokens.length > 10) {
                    String tpid = tokens[1];
                    if (tpid.equalsIgnoreCase(mSession.getTradingSessionStatus().getTradeProfileID())) {
                        String offerid = tokens[2];
                        TradingSecurityAdj securityAdj = null;
                        try {
                            // A non-numeric offer ID is logged and its line skipped, as is an
                            // offer the status does not hold.
                            securityAdj = mSession.getTradingSessionStatus().getTradingSecurityAdj(Integer.parseInt(offerid));
                        } catch (NumberFormatException aException) {
                            mLogger.error(aException.getMessage(), aException);
                        }
                        if (securityAdj != null) {
                            String psid = tokens[3];
                            String bidAdj = tokens[5];
                            String askAdj = tokens[6];
                            String baseUnitSize = tokens[8];
                            String psname = tokens[10];
                            mLogger.debug("before " + securityAdj);
                            // Each field is parsed and applied in its own try, so one bad value is
                            // logged while the rest of the line still applies. For example, a
                            // non-numeric base unit size leaves the factor unchanged, but the bid
                            // and ask adjustments are still set.
                            try {
                                securityAdj.setFactor(Integer.parseInt(baseUnitSize));
                            } catch (Exception aException) {
                                mLogger.error(aException.getMessage(), aException);
                            }
                            try {
                                securityAdj.setBidAdjustment(Double.parseDouble(bidAdj));
                            } catch (Exception aException) {
                                mLogger.error(aException.getMessage(), aException);
                            }
                            try {
                                securityAdj.setAskAdjustment(Double.parseDouble(askAdj));
                            } catch (Exception aException) {
                                mLogger.error(aException.getMessage(), aException);
                            }
                            try {
                                securityAdj.setPriceStream(new PriceStream(Integer.parseInt(psid), psname));
                            } catch (Exception aException) {
                                mLogger.error(aException.getMessage(), aException);
                            }
                            mLogger.debug("after  " + securityAdj);
                        }
                    }
                }
                }
            }
        }
    }

    /**
     * Constructor
     *
     * @param aSession the session
     */
    public ResponseProcessor(ISessionStrategy aSession) {
        // One instance of each handler serves all the command types mapped to it below. The inner
        // classes read mSession only when processing, so assigning it at the end of the
        // constructor is enough.
        IProcessor acctProcessor = new AccountProcessor();
        IProcessor orderProcessor = new OrderProcessor();
        IProcessor oposProcessor = new OpenPositionProcessor();
        IProcessor cposProcessor = new ClosedPositionProcessor();
        IProcessor orderStatusProcessor = new OrderStatusProcessor();
        IProcessor offerProcessor = new OfferProcessor();
        IProcessor userResponseProcessor = new UserResponseProcessor();
        IProcessor sysParamsProcessor = new SysParamsProcessor();
        IProcessor spreadProcesor = new SpreadProcessor();
        IProcessor leverageProcessor = new LeverageProcessor();
        IProcessor priceStreamProcessor = new PriceStreamProcessor();
        IProcessor tprofileProcessor = new TProfileProcessor();
        IProcessor instrumentProcessor = new InstrumentProcessor();

        // Command types asking for accounts, orders or positions by trader, dealer, login,
        // account, position, order or query share one handler each, so they produce the same reply
        // format.
        mProcessors.put(FXCMCommandType.GET_TRADER_ACCOUNTS, acctProcessor);
        mProcessors.put(FXCMCommandType.GET_TRADER_ORDERS, orderProcessor);
        // Full and selected offer requests both go through the symbol filter in the offer handler.
        mProcessors.put(FXCMCommandType.GET_OFFERS, offerProcessor);
        mProcessors.put(FXCMCommandType.GET_SELECTED_OFFERS, offerProcessor);
        mProcessors.put(FXCMCommandType.GET_TRADER_OPENPOSITIONS,
            oposProcessor);
        mProcessors.put(FXCMCommandType.GET_INSTRUMENTS, instrumentProcessor);
        mProcessors.put(FXCMCommandType.GET_INSTRUMENTS_EX, instrumentProcessor);
        mProcessors.put(FXCMCommandType.GET_INSTRUMENT_DEFINITIONS, 
                		instrumentProcessor);
        mProcessors.put(FXCMCommandType.GET_DEALER_ORDERS, orderProcessor);
        mProcessors.put(FXCMCommandType.GET_DEALER_OPENPOSITIONS,
            oposProcessor);
        mProcessors.put(FXCMCommandType.GET_LOGIN_OPENPOSITIONS, oposProcessor);
        mProcessors.put(FXCMCommandType.GET_ACCT_OPENPOSITIONS, oposProcessor);
        mProcessors.put(FXCMCommandType.GET_LOGIN_ORDERS, orderProcessor);
        mProcessors.put(FXCMCommandType.GET_ACCT_ORDERS, orderProcessor);
        mProcessors.put(FXCMCommandType.GET_ORDER_HISTORY, orderProcessor);
        mProcessors.put(FXCMCommandType.GET_TRADER_CLOSEDPOSITIONS,
            cposProcessor
        );
        mProcessors.put(FXCMCommandType.GET_LOGIN_CLOSEDPOSITIONS,
            cposProcessor);
        mProcessors.put(FXCMCommandType.GET_DEALER_CLOSEDPOSITIONS,
            cposProcessor);
        mProcessors.put(FXCMCommandType.GET_ACCT_CLOSEDPOSITIONS, cposProcessor);
        mProcessors.put(FXCMCommandType.GET_ACCT_ACCOUNTS, acctProcessor);
        mProcessors.put(FXCMCommandType.GET_LOGIN_ACCOUNTS, acctProcessor);
        mProcessors.put(FXCMCommandType.GET_POSID_OPENPOSITIONS, oposProcessor);
        mProcessors.put(FXCMCommandType.GET_ORDERID_OPENPOSITIONS, oposProcessor);
        mProcessors.put(FXCMCommandType.GET_QID_OPENPOSITIONS, oposProcessor);
        mProcessors.put(FXCMCommandType.GET_QTXT_OPENPOSITIONS, oposProcessor);
        mProcessors.put(FXCMCommandType.GET_POSID_CLOSEDPOSITIONS, cposProcessor);
        mProcessors.put(FXCMCommandType.GET_ORDERID_CLOSEDPOSITIONS, cposProcessor);
        mProcessors.put(FXCMCommandType.GET_QID_CLOSEDPOSITIONS, cposProcessor);
        mProcessors.put(FXCMCommandType.GET_QTXT_CLOSEDPOSITIONS, cposProcessor);
        mProcessors.put(FXCMCommandType.GET_DEALER_ACCOUNTS, acctProcessor);
        mProcessors.put(FXCMCommandType.GET_ORDER_STATUS, orderStatusProcessor);
        mProcessors.put(FXCMCommandType.GET_SNAPSHOT_CLOSEDPOSITIONS, cposProcessor);
        // Session checks and password changes both get the fixed user response.
        mProcessors.put(FXCMCommandType.GET_CHECK_SESSION, userResponseProcessor);
        mProcessors.put(FXCMCommandType.CHANGE_PASSWORD, userResponseProcessor);
        mProcessors.put(FXCMCommandType.GET_SYSTEM_PARAMETERS, sysParamsProcessor);
        mProcessors.put(FXCMCommandType.GET_PRICESTREAMS, priceStreamProcessor);
        mProcessors.put(FXCMCommandType.GET_TPROFILES, tprofileProcessor);
        mProcessors.put(FXCMCommandType.GET_SPREAD_BY_ACCTID, spreadProcesor);
        mProcessors.put(FXCMCommandType.GET_LEVERAGE_PROFILE_BY_ACCOUNT, leverageProcessor);
        mSession = aSession;
    }

    /**
     * creates ack message with error or pos maint report field set
     */
    private RequestForPositionsAck createAck(Map<String, String> aParams,
                                             String aReqID, PositionReport[] aPositions,
                                             String aFxcmErrorDetails,
                                             String aText,
                                             String aTradingSessionID,
                                             String aTradingSessionSubID
    ) {
        // With positions, the acknowledgement copies the first report's PosMaintRptID and counts
        // all reports as a valid, completed request. With none, it uses ID "0" and count 0, with
        // reject reason 2, a no-match result, rejected status, and the caller's detail and text
        // messages. aParams is dereferenced directly, so callers must pass a non-null map.
        RequestForPositionsAck rpa = new RequestForPositionsAck();
        rpa.setAccount(aParams.get("AcctReportID"));
        rpa.setPosReqID(aReqID);
        if (aPositions.length > 0) {
            rpa.setPosMaintRptID(aPositions[0].getPosMaintRptID());
            rpa.setTotalNumPosReports(aPositions.length);
            rpa.setPosReqResult(PosReqResultFactory.VALID_REQUEST);
            rpa.setPosReqStatus(PosReqStatusFactory.COMPLETED);
        } else {
            rpa.setPosMaintRptID("0");
            rpa.setTotalNumPosReports(0);
            rpa.setFXCMErrorDetails(aFxcmErrorDetails);
            rpa.setFXCMRequestRejectReason(2);
            rpa.setPosReqResult(PosReqResultFactory.NO_POSITIONS_FOUND_THAT_MATCH_CRITERIA);
            rpa.setPosReqStatus(PosReqStatusFactory.REJECTED);
            rpa.setText(aText);
        }
        rpa.setTradingSessionID(aTradingSessionID);
        rpa.setTradingSessionSubID(aTradingSessionSubID);
        return rpa;
    }

    /**
     * processes input
     *
     * @param aObj input
     * @throws GenericException
     */
    @Override
    public void process(ITransportable aObj) throws GenericException {
        // The handler is chosen by the response's command ID.
        FXCMResponse fxcmResponse = (FXCMResponse) aObj;
        FXCMCommandType key = FXCMCommandType.getCommandType(fxcmResponse.getFXCMCommandID());
        // An unknown command ID is handled only when the response refers to message type "V",
        // which is treated as chart data; any other unknown response is dropped without error.
        if (key == null) {
            // fallback
            if ("V".equals(fxcmResponse.getRefMsgType())) {
                // chart data
                parseChartResponse(fxcmResponse);
            }
        } else {
            // A known command type with no registered handler is dropped silently too.
            IProcessor processor = mProcessors.get(key);
            if (processor != null) processor.process(aObj);
        }
    }

    /**
     * Builds one snapshot per row of the body and sends each one as soon as it is built, rather
     * than collecting a batch.
     */
    private void parseChartResponse(FXCMResponse aFxcmResponse) {
        String dasResponse = aFxcmResponse.getParam("DAS");

        // Parameter "55" is used to look up the security in the parser's status, and "9011" is
        // parsed as an integer interval code; a missing or non-numeric "9011" throws before any
        // row is sent.
        TradingSecurity instrument = mSession.getParser().getTradingSessionStatus().getSecurity(
                aFxcmResponse.getParam("55"));
        IFXCMTimingInterval interval = FXCMTimingIntervalFactory.toCode(Integer.parseInt(
                aFxcmResponse.getParam("9011")));
        String[] rows = Util.splitToArray(dasResponse, "\n");
        for (int i = 0; i < rows.length; i++) {
            String row = rows[i];
            String[] columns = Util.splitToArray(row, ";");
            MarketDataSnapshot mds = new com.pridaria.fix.entity.MarketDataSnapshot();
            mds.setMDReqID(aFxcmResponse.getRequestID());
            mds.setTradingSessionID(mSession.getTradingSessionID());
            mds.setTradingSessionSubID(mSession.getTradingSessionSubID());
            mds.setInstrument(instrument);
            mds.setFXCMTimingInterval(interval);
            // The flag rule matches the offer handler: rows before the last get 1 and the final
            // row gets 2, so a three-row body gives 1, 1, 2.
            if (i == rows.length - 1) {
                mds.setFXCMContinuousFlag(2);
            } else {
                mds.setFXCMContinuousFlag(1);
            }
            // Rows built here are marked not tradeable and complete.
            mds.setTradeable(false);
            mds.setComplete(true);
            // Column 0 is the bar's open time. Columns 1 to 4 are the bid open, close, high and
            // low, and columns 5 to 8 are the ask values in the same order.
            mds.setOpenTimestamp(new UTCTimestamp(columns[0]));
            try {
                // Each price is parsed on its own; a missing or non-numeric column leaves just
                // that field unset, and the snapshot is still sent.
                mds.setBidOpen(Double.parseDouble(columns[1]));
            } catch (Exception e) {
            }
            try {
                mds.setBidClose(Double.parseDouble(columns[2]));
            } catch (Exception e) {
            }
            try {
                mds.setBidHigh(Double.parseDouble(columns[3]));
            } catch (Exception e) {
            }
            try {
                mds.setBidLow(Double.parseDouble(columns[4]));
            } catch (Exception e) {
            }
            try {
                mds.setAskOpen(Double.parseDouble(columns[5]));
            } catch (Exception e) {
            }
            try {
                mds.setAskClose(Double.parseDouble(columns[6]));
            } catch (Exception e) {
            }
            try {
                mds.setAskHigh(Double.parseDouble(columns[7]));
            } catch (Exception e) {
            }
            try {
                mds.setAskLow(Double.parseDouble(columns[8]));
            } catch (Exception e) {
            }
            mSession.sendBackToUser(mds);
        }
    }

    private void sendPositions(PositionReport[] aPositions, String aReqID,
                               List<ITransportable> aMsgs,
                               Map<String, String> aParams) {
        // Stamps each report with the request ID, the total count and the parties, and marks only
        // the final one as last. An empty array adds nothing, so the acknowledgement is the only
        // reply.
        if (aPositions.length > 0) {
            for (int i = 0; i < aPositions.length; i++) {
                PositionReport pr = aPositions[i];
                pr.setPosReqID(aReqID);
                pr.setTotalNumPosReports(aPositions.length);
                fillParties(aParams, pr.getParties());
                pr.setLastRptRequested(i == aPositions.length - 1);
                aMsgs.add(pr);
            }
        }
    }
}
