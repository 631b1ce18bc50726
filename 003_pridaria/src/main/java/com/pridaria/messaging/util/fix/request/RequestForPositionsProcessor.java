/*
 * Chooses one of several position-query commands for a request for positions and fills a parameter
 * map for it. It then hands both, with the request ID, to the inherited request method. The
 * position request type splits the work: TRADES asks for closed positions, and every other type
 * asks for open positions. Within each half the command starts as the trader variant, or the
 * dealer variant when the session's user kind is 24. It is then replaced by the first filter that
 * the request matches.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.posttrade.RequestForPositions;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.Calendar;
import java.util.HashMap;

public class RequestForPositionsProcessor extends ARequestProcessor {

    public RequestForPositionsProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aObj) throws GenericException {
        FXCMCommandType cmd;
        RequestForPositions rfp = (RequestForPositions) aObj;

        HashMap params = new HashMap();
        // The account is optional and, when given, is added as AcctReportID whichever command is
        // chosen.
        if (rfp.getAccount() != null) {
            params.put("AcctReportID", rfp.getAccount());
        }
        if (rfp.getPosReqType() == PosReqTypeFactory.TRADES) {
            cmd = FXCMCommandType.GET_TRADER_CLOSEDPOSITIONS;
            // Any user kind other than the byte 24 keeps the trader command.
            if (mSession.getUserKind() == (byte)24) {
                cmd = FXCMCommandType.GET_DEALER_CLOSEDPOSITIONS;
            }
            // A start date takes priority over every identifier filter. It selects the snapshot
            // command with a date range and a BatchSize taken from the request's maximum result
            // count.
            if (rfp.getFXCMStartDate() != null) {
                params.put("BatchSize", String.valueOf(rfp.getFXCMMaxNoResults()));

                int cal_val;
                StringBuffer dateFrom = new StringBuffer();
                StringBuffer dateTo = new StringBuffer();
                if (rfp.getFXCMStartDate() != null) {
                    // Dates are read through the session's server calendar, so the fields come out
                    // in that calendar's time zone. The start becomes MMDDYYYY: month 3, day 5
                    // gives 0305 followed by the four-digit year.
                    Calendar cal = mSession.getTradingSessionStatus().getServerCalendar();
                    cal.setTime(rfp.getFXCMStartDate().toDate());

                    // Calendar months count from zero, hence the plus one. Values under 10 get a
                    // leading zero to keep two digits.
                    cal_val = cal.get(Calendar.MONTH)+1;
                    if (cal_val < 10) dateFrom.append("0");
                    dateFrom.append(cal_val);

                    cal_val = cal.get(Calendar.DAY_OF_MONTH);
                    if (cal_val < 10) dateFrom.append("0");
                    dateFrom.append(cal_val);

                    dateFrom.append(cal.get(Calendar.YEAR));

                    // A start time appends HHMMSS on the 24-hour clock, so 9:07:30 adds 090730.
                    // Without a start time the string holds the date only.
                    if (rfp.getFXCMStartTime() != null) {
                        cal.clear();
                        cal.setTime(rfp.getFXCMStartTime().toDate());

                        cal_val = cal.get(Calendar.HOUR_OF_DAY);
                        if (cal_val < 10) dateFrom.append("0");
                        dateFrom.append(cal_val);

                        cal_val = cal.get(Calendar.MINUTE);
                        if (cal_val < 10) dateFrom.append("0");
                        dateFrom.append(cal_val);

                        cal_val = cal.get(Calendar.SECOND);
                        if (cal_val < 10) dateFrom.append("0");
                        dateFrom.append(cal_val);
                    }
                }

                // The end bound uses the same format. With no end date, DtTo is sent as an empty
                // string.
                if (rfp.getFXCMEndDate() != null) {
                    Calendar cal = mSession.getTradingSessionStatus().getServerCalendar();
                    cal.setTime(rfp.getFXCMEndDate().toDate());

                    cal_val = cal.get(Calendar.MONTH)+1;
                    if (cal_val < 10) dateTo.append("0");
                    dateTo.append(cal_val);

                    cal_val = cal.get(Calendar.DAY_OF_MONTH);
                    if (cal_val < 10) dateTo.append("0");
                    dateTo.append(cal_val);

                    dateTo.append(cal.get(Calendar.YEAR));

                    if (rfp.getFXCMEndTime() != null) {
                        cal.clear();
                        cal.setTime(rfp.getFXCMEndTime().toDate());

                        cal_val = cal.get(Calendar.HOUR_OF_DAY);
                        if (cal_val < 10) dateTo.append("0");
                        dateTo.append(cal_val);

                        cal_val = cal.get(Calendar.MINUTE);
                        if (cal_val < 10) dateTo.append("0");
                        dateTo.append(cal_val);

                        cal_val = cal.get(Calendar.SECOND);
                        if (cal_val < 10) dateTo.append("0");
                        dateTo.append(cal_val);

                    }
                }

                // Parties must be present here, and a nonzero account ID narrows the snapshot to
                // that account.
                if (rfp.getParties().getFXCMAcctID() != 0) {
                    params.put("AcctID", String.valueOf(rfp.getParties().getFXCMAcctID()));
                }

                params.put("DtFrom", dateFrom.toString());
                params.put("DtTo", dateTo.toString());

                cmd = FXCMCommandType.GET_SNAPSHOT_CLOSEDPOSITIONS;
            }
            else if (rfp.getFXCMPosID() != null) {
                cmd = FXCMCommandType.GET_POSID_CLOSEDPOSITIONS;
                params.put("TradeID", rfp.getFXCMPosID());
            }
            else if (rfp.getOrderID() != null) {
                cmd = FXCMCommandType.GET_ORDERID_CLOSEDPOSITIONS;
                params.put("OrderID", rfp.getOrderID());
            }
            else if (rfp.getClOrdID() != null) {
                cmd = FXCMCommandType.GET_QID_CLOSEDPOSITIONS;
                params.put("OriginQID", rfp.getClOrdID());
            }
            else if (rfp.getSecondaryClOrdID() != null) {
                cmd = FXCMCommandType.GET_QTXT_CLOSEDPOSITIONS;
                params.put("OriginQTXT", rfp.getSecondaryClOrdID());
            }
            else if (rfp.getParties().getFXCMAcctID() != 0) {
                cmd = FXCMCommandType.GET_ACCT_CLOSEDPOSITIONS;
                params.put("AcctID", String.valueOf(rfp.getParties().getFXCMAcctID()));
            }
            else if (rfp.getParties().getFXCMTraderLoginId() != null) {
                cmd = FXCMCommandType.GET_LOGIN_CLOSEDPOSITIONS;
                params.put("LoginID", rfp.getParties().getFXCMTraderLoginId());
            }
        }
        else {
            // Open positions use the same filter order and fallback as closed ones, but they have
            // no date range or batch size.
            cmd = FXCMCommandType.GET_TRADER_OPENPOSITIONS;
            if (mSession.getUserKind() == (byte)24) {
                cmd = FXCMCommandType.GET_DEALER_OPENPOSITIONS;
            }
            if (rfp.getFXCMPosID() != null) {
                cmd = FXCMCommandType.GET_POSID_OPENPOSITIONS;
                params.put("TradeID", rfp.getFXCMPosID());
            }
            else if (rfp.getOrderID() != null) {
                cmd = FXCMCommandType.GET_ORDERID_OPENPOSITIONS;
                params.put("OrderID", rfp.getOrderID());
            }
            else if (rfp.getClOrdID() != null) {
                cmd = FXCMCommandType.GET_QID_OPENPOSITIONS;
                params.put("OriginQID", rfp.getClOrdID());
            }
            else if (rfp.getSecondaryClOrdID() != null) {
                cmd = FXCMCommandType.GET_QTXT_OPENPOSITIONS;
                params.put("OriginQTXT", rfp.getSecondaryClOrdID());
            }
            else if (rfp.getParties().getFXCMAcctID() != 0) {
                cmd = FXCMCommandType.GET_ACCT_OPENPOSITIONS;
                params.put("AcctID", String.valueOf(rfp.getParties().getFXCMAcctID()));
            }
            else if (rfp.getParties().getFXCMTraderLoginId() != null) {
                params.put("LoginID", rfp.getParties().getFXCMTraderLoginId());
                cmd = FXCMCommandType.GET_LOGIN_OPENPOSITIONS;
            }
        }
        request(cmd, params, aObj.getRequestID());
    }
}
