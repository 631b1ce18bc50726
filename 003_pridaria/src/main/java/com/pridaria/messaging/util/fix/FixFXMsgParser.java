/*
 * Turns the server's text messages into trading report objects: collateral reports, open and
 * closed positions, execution reports, market data snapshots, quotes, mail and parameters, and it
 * also loads the security list into the session status. Each record is one line, and its fields
 * are separated by semicolons and picked out by position. A family of "safe" token readers turns
 * missing, empty, unparsable or "unchanged" fields into null or zero, so a short or partial line
 * still produces an object. Security lookups, the unchanged marker and the server calendar all
 * come from the trading session status given to init, which must run before any parse call. Batch
 * methods split on newlines and parse each line with offset -2, dropping lines that yield null.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.GenericException;
import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.IExecType;
import com.pridaria.fix.IFXCMOrdStatus;
import com.pridaria.fix.IFXCMOrdType;
import com.pridaria.fix.IOrdStatus;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.Parties;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.PositionQty;
import com.pridaria.fix.PriceStream;
import com.pridaria.fix.QuoteTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.posttrade.ClosedPositionReport;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.pretrade.EMail;
import com.pridaria.fix.pretrade.MarketDataSnapshot;
import com.pridaria.fix.pretrade.Quote;
import com.pridaria.util.DateTimeFormatterMs;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

/**
 * Parser helper methods for semicolon separated server messages.
 */
public class FixFXMsgParser {

    /**
     * Matches one character outside the ASCII range; cleanText uses it with replaceAll as its
     * final pass over mail text. A compiled Pattern can be shared across threads, so one static
     * copy serves every parser instance.
     */
    private static final Pattern COMPILE = Pattern.compile("[^\\p{ASCII}]");  //ASCII filter

    /**
     * Per-instance logger. Most messages are only built when debug is on, so full message bodies
     * are not concatenated on the normal path.
     */
    private final Log mLogger = Utils.getLog(FixFXMsgParser.class);

    /**
     * FXCM order type to standard order type mapping
     */
    private final static Map<IFXCMOrdType, IOrdType> cOrdTypes = new HashMap<IFXCMOrdType, IOrdType>();
    /**
     * Maps each server order status to a standard status. parseOrder reads it for OrdStatus and
     * toExecType reads it for ExecType, and any status that has no entry gives null from get.
     */
    private final static Map<IFXCMOrdStatus, IOrdStatus> cOrdStatuses = new HashMap<IFXCMOrdStatus, IOrdStatus>();
    /**
     * Static, so every parser instance on one thread shares the calendar that getServerCalendar
     * stores the first time it runs on that thread, even when a later call comes from an instance
     * holding a different session status.
     */
    protected static final ThreadLocal<Calendar> cServerCalendar = new ThreadLocal();

    static {
        // Several server types collapse onto one standard type. The plain open, close, requote and
        // request-for-quote kinds become PREVIOUSLY_QUOTED, the phone, market, margin-call and
        // equity-stop kinds become MARKET, and the range kinds become STOP_LIMIT.
        cOrdTypes.put(FXCMOrdTypeFactory.OPEN, OrdTypeFactory.PREVIOUSLY_QUOTED);
        cOrdTypes.put(FXCMOrdTypeFactory.OPEN_PHONE, OrdTypeFactory.MARKET);
        cOrdTypes.put(FXCMOrdTypeFactory.OPEN_MARKET, OrdTypeFactory.MARKET);
        cOrdTypes.put(FXCMOrdTypeFactory.OPEN_LIMIT, OrdTypeFactory.LIMIT);
        cOrdTypes.put(FXCMOrdTypeFactory.OPEN_REQUOTE, OrdTypeFactory.PREVIOUSLY_QUOTED);
        cOrdTypes.put(FXCMOrdTypeFactory.OPEN_RANGE, OrdTypeFactory.STOP_LIMIT);
        cOrdTypes.put(FXCMOrdTypeFactory.CLOSE, OrdTypeFactory.PREVIOUSLY_QUOTED);
        cOrdTypes.put(FXCMOrdTypeFactory.CLOSE_PHONE, OrdTypeFactory.MARKET);
        cOrdTypes.put(FXCMOrdTypeFactory.CLOSE_MARKET, OrdTypeFactory.MARKET);
        cOrdTypes.put(FXCMOrdTypeFactory.CLOSE_LIMIT, OrdTypeFactory.LIMIT);
        cOrdTypes.put(FXCMOrdTypeFactory.CLOSE_REQUOTE, OrdTypeFactory.PREVIOUSLY_QUOTED);
        cOrdTypes.put(FXCMOrdTypeFactory.CLOSE_RANGE, OrdTypeFactory.STOP_LIMIT);
        cOrdTypes.put(FXCMOrdTypeFactory.ENTRY_LIMIT, OrdTypeFactory.LIMIT);
        cOrdTypes.put(FXCMOrdTypeFactory.ENTRY_STOP, OrdTypeFactory.STOP);
        cOrdTypes.put(FXCMOrdTypeFactory.LIMIT, OrdTypeFactory.LIMIT);
        cOrdTypes.put(FXCMOrdTypeFactory.STOP, OrdTypeFactory.STOP);
        cOrdTypes.put(FXCMOrdTypeFactory.MARGIN_CALL, OrdTypeFactory.MARKET);
        cOrdTypes.put(FXCMOrdTypeFactory.EQUITY_STOP, OrdTypeFactory.MARKET);
        // Both trailing kinds map to PEG; parseOrder turns STOP or LIMIT into these trailing kinds
        // when a trailing step is present. The trailing entry kinds keep LIMIT or STOP.
        cOrdTypes.put(FXCMOrdTypeFactory.TRAILING_STOP, OrdTypeFactory.PEG);
        cOrdTypes.put(FXCMOrdTypeFactory.TRAILING_LIMIT, OrdTypeFactory.PEG);
        cOrdTypes.put(FXCMOrdTypeFactory.LIMIT_TRAILING_ENTRY, OrdTypeFactory.LIMIT);
        cOrdTypes.put(FXCMOrdTypeFactory.STOP_TRAILING_ENTRY, OrdTypeFactory.STOP);
        cOrdTypes.put(FXCMOrdTypeFactory.RFQ, OrdTypeFactory.PREVIOUSLY_QUOTED);
        cOrdTypes.put(FXCMOrdTypeFactory.RANGE_ENTRY, OrdTypeFactory.STOP_LIMIT);
        cOrdTypes.put(FXCMOrdTypeFactory.RANGE_TRAILING_ENTRY, OrdTypeFactory.STOP_LIMIT);

        // Waiting, in-process and dealer-intervention states all report as NEW. A requote reports
        // as REJECTED, so parseOrder treats it as a final state.
        cOrdStatuses.put(FXCMOrdStatusFactory.WAITING, OrdStatusFactory.NEW);
        cOrdStatuses.put(FXCMOrdStatusFactory.INPROCESS, OrdStatusFactory.NEW);
        cOrdStatuses.put(FXCMOrdStatusFactory.DEALER_INTERVENTION, OrdStatusFactory.NEW);
        cOrdStatuses.put(FXCMOrdStatusFactory.REQUOTED, OrdStatusFactory.REJECTED);
        // Both executing states map to STOPPED. parseOrder and toExecType check the raw EXECUTING
        // status next to STOPPED so that an executing order is handled like a fill; the calculated
        // variant is not treated that way.
        cOrdStatuses.put(FXCMOrdStatusFactory.EXECUTING, OrdStatusFactory.STOPPED);
        cOrdStatuses.put(FXCMOrdStatusFactory.PEDNING_CALCULATED, OrdStatusFactory.STOPPED);
        cOrdStatuses.put(FXCMOrdStatusFactory.PENDING_CANCEL, OrdStatusFactory.PENDING_CANCEL);
        cOrdStatuses.put(FXCMOrdStatusFactory.PENDING_CANCEL_CALCULATED, OrdStatusFactory.PENDING_CANCEL);
        cOrdStatuses.put(FXCMOrdStatusFactory.CANCELLED, OrdStatusFactory.CANCELLED);
        cOrdStatuses.put(FXCMOrdStatusFactory.REJECTED, OrdStatusFactory.REJECTED);
        cOrdStatuses.put(FXCMOrdStatusFactory.EXPIRED, OrdStatusFactory.EXPIRED);
        cOrdStatuses.put(FXCMOrdStatusFactory.EXECUTED, OrdStatusFactory.FILLED);
    }

    /**
     * Helper to convert inner order type to no-fxcm specific
     *
     * @param aType fxcm order type
     * @return not fxcm specific order type or <code>null</code> if no match
     */
    public static IOrdType toOrdType(final IFXCMOrdType aType) {
        // Unknown types, and a null argument, give null. parseOrder passes this result straight to
        // setOrdType.
        return cOrdTypes.get(aType);
    }

    /**
     * The marker the server sends for a field whose value has not changed. toStringSafe turns it
     * into null, so every typed reader falls back to its default, and parseInstrument keeps the
     * earlier value for that field.
     */
    protected String mNonChangedTag = "!=";

    /**
     * Set only by init. Nearly every parse method reads securities through it, so calling a parser
     * before init fails on the null reference.
     */
    protected TradingSessionStatusAdj mTradingSessionStatus;
    /**
     * Together with a user kind of 24, this decides whether the origin-rate fields replace the
     * normal rates in orders, trades and closed trades. The setter can switch it off.
     */
    protected boolean mUseOriginRate = true;

    /**
     * initialize the parser
     *
     * @param aTradingSessionStatus trading session status
     */
    public void init(final TradingSessionStatusAdj aTradingSessionStatus) {
        // Stored before the parameter lookup because that lookup goes through the same object.
        mTradingSessionStatus = aTradingSessionStatus;

        final String nonChangedValue = mTradingSessionStatus.getParameterValue("NON_CHANGED_VALUE");

        // A null or empty parameter keeps the default "!=" marker; any other value replaces it for
        // all later parsing.
        if (nonChangedValue != null && nonChangedValue.length() > 0) {
            mNonChangedTag = nonChangedValue;
        }
    }

    /**
     * Convert absolute amount to lots
     *
     * @param aAbsolute base amount
     * @param aOfferId  offer id
     * @return amount in lots
     * @throws GenericException if security not found or bad amount
     */
    public int absoluteToLots(final double aAbsolute, final int aOfferId)
            throws GenericException {
        // Unlike lotsToAbsolute, an unknown security is an error here rather than falling back to
        // a contract size of 1.
        final TradingSecurityAdj ts = mTradingSessionStatus.getTradingSecurityAdj(aOfferId);

        if (ts == null) {
            throw new GenericException("Incorrect security: " + aOfferId);
        }

        // The round lot is cast to long, so any fractional part of the lot size is dropped before
        // it is used as the divisor.
        final long contractSize = (long) ts.getRoundLot();

        // The amount is also truncated to long before the remainder test. For example, 25000 with
        // a round lot of 1000 gives 25 lots, while 25500 leaves a remainder of 500 and throws.
        if ((long) aAbsolute % contractSize == 0) {
            final int lots = (int) ((long) aAbsolute / contractSize);

            return lots;
        } else {
            throw new GenericException("Incorrect Amount: " + aAbsolute);
        }
    }

    /**
     * get offer id by currency pair
     *
     * @param aCcy currency pair
     * @return corresponding offer id
     */
    public int getOfferId(final String aCcy) {
        // Stays 0 when the session status has no security for the pair, so 0 means "not found" to
        // callers.
        int offerId = 0;
        final TradingSecurity ts = mTradingSessionStatus.getSecurity(aCcy);

        if (ts != null) {
            offerId = ts.getFXCMSymID();
        }

        return offerId;
    }

    /**
     * Convert lots to amount
     *
     * @param aLots    amount in lots
     * @param aOfferID offer id
     * @return base total units
     */
    public double lotsToAbsolute(final int aLots, final int aOfferID) {
        // Defaults to 1 so that an unknown security, or a round lot that cannot be read, returns
        // the lot count itself as the amount.
        long contractSize = 1;
        final TradingSecurityAdj ts = mTradingSessionStatus.getTradingSecurityAdj(aOfferID);

        if (ts != null) {
            try {
                // An exception from getRoundLot is swallowed, and the default of 1 stays in place.
                contractSize = (long) ts.getRoundLot();
            } catch (Exception e) {
            }
        }

        // The int lots are widened to long by the multiplication. For example, 3 lots with a round
        // lot of 1000 give 3000.0.
        return ((double) (aLots * contractSize));
    }

    /**
     * safely extract string from array
     *
     * @param aTokens array
     * @param aIndex  index in array
     * @return string or null
     */
    protected String toStringSafe(final String[] aTokens, final int aIndex) {
        String ret = null;

        // The length check makes any index past the end of the line return null instead of
        // throwing, which is how short lines and truncated batch rows are tolerated.
        if (aTokens.length > aIndex && aTokens[aIndex] != null && aTokens[aIndex].length() > 0) {
            ret = aTokens[aIndex];

            // The unchanged marker counts as absent, so every typed reader built on this method
            // sees it as null.
            if (this.mNonChangedTag.equals(ret)) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * safely extract long from array
     *
     * @param aTokens array
     * @param aIndex  index in array
     * @return long or 0
     */
    protected long toLongSafe(final String[] aTokens, final int aIndex) {
        long ret = 0;

        final String s = toStringSafe(aTokens, aIndex);

        if (s != null) {
            try {
                // The sign is dropped, so "-5" reads as 5. Unparsable text leaves 0, which cannot
                // be told apart from a real zero.
                ret = Math.abs(Long.parseLong(s));
            } catch (Exception e) {
                //do nothing
            }
        }

        return ret;
    }

    /**
     * safely extract int from array
     *
     * @param aTokens array
     * @param aIndex  index in array
     * @return int or 0
     */
    protected int toIntSafe(final String[] aTokens, final int aIndex) {
        int ret = 0;

        final String s = toStringSafe(aTokens, aIndex);

        if (s != null) {
            try {
                // As with longs, the result is the absolute value, and unparsable text gives 0.
                // Offer ids, account types and lifetimes all come through here.
                ret = Math.abs(Integer.parseInt(s));
            } catch (Exception e) {
                //do nothing
            }
        }

        return ret;
    }

    /**
     * safely extract double from array
     *
     * @param aTokens array
     * @param aIndex  index in array
     * @return double or 0
     */
    protected double toDoubleSafe(final String[] aTokens, final int aIndex) {
        double ret = 0;

        final String s = toStringSafe(aTokens, aIndex);

        if (s != null) {
            try {
                // Doubles keep their sign, since prices, P/L and adjustments can be negative. Bad
                // text gives 0.0.
                ret = Double.parseDouble(s);
            } catch (Exception e) {
                //do nothing
            }
        }

        return ret;
    }

    /**
     * safely extract instrument from array
     *
     * @param aTokens array
     * @param aIndex  index in array
     * @return security
     */
    protected TradingSecurityAdj toSecuritySafe(final String[] aTokens, final int aIndex) {
        // Goes through toIntSafe, so a missing, unchanged or non-numeric field gives offer id 0.
        final int offerId = toIntSafe(aTokens, aIndex);
        TradingSecurityAdj ret = null;

        // Id 0 is never looked up and always ends in the error log with a null result. Callers
        // such as parseTrade check for 0 themselves first.
        if (offerId != 0) {
            ret = mTradingSessionStatus.getTradingSecurityAdj(offerId);
        }

        // Logs every miss, including the id-0 case, and returns null. Callers then carry a null
        // instrument, which their try blocks around getCurrency absorb.
        if (ret == null) {
            mLogger.error("can't find offerId::" + offerId);
        }

        return ret;
    }

    /**
     * lazy per-thread server calendar
     *
     * @return server calendar
     */
    protected Calendar
    getServerCalendar() {
        // The first call on a thread copies the calendar from the session status into the
        // thread-local. Later calls on that thread return the same instance without asking the
        // session status again.
        Calendar ret = cServerCalendar.get();

        if (ret == null) {
            ret = mTradingSessionStatus.getServerCalendar();
            cServerCalendar.set(ret);
        }
        return ret;
    }

    /**
     * safely extract timestamp from array
     *
     * @param aTokens array
     * @param aIndex  index in array
     * @return UTCTimestamp or null
     */
    protected UTCTimestamp toTimeSafe(final String[] aTokens, final int aIndex) {
        UTCTimestamp ret = null;

        final String s = toStringSafe(aTokens, aIndex);

        if (s != null) {
            try {
                // The text is parsed in the server calendar, so server-local times become absolute
                // milliseconds. Any parse failure is logged with the text and yields null rather
                // than aborting the message.
                ret = new UTCTimestamp(
                        DateTimeFormatterMs.parseDasDateInMillis(s, getServerCalendar(), false));
            } catch (Exception e) {
                mLogger.error("problem parsing time: " + s, e);
            }
        }

        return ret;
    }

    /**
     * safely extract side from array
     *
     * @param aTokens array
     * @param aIndex  index in array
     * @return ISide or SideFactory.UNDISCLOSED
     */
    protected ISide toSideSafe(final String[] aTokens, final int aIndex) {
        // Only the exact tokens "B" and "S" are recognised. Missing, unchanged or any other value
        // reports UNDISCLOSED instead of null.
        ISide ret = SideFactory.UNDISCLOSED;

        final String s = toStringSafe(aTokens, aIndex);

        if ("B".equals(s)) {
            ret = SideFactory.BUY;
        } else if ("S".equals(s)) {
            ret = SideFactory.SELL;
        }

        return ret;
    }

    /**
     * extract position qty
     *
     * @param aTokens     array of values
     * @param aSideIndex  side index
     * @param aQtyIndex   qty index
     * @param aSecurity   security
     * @return signed qty
     */
    protected PositionQty toPositionQtySafe(final String[] aTokens, final int aSideIndex, final int aQtyIndex,
                                            final TradingSecurity aSecurity) {
        PositionQty ret = null;

        final ISide side = toSideSafe(aTokens, aSideIndex);
        final long qty = toLongSafe(aTokens, aQtyIndex);

        try {
            // Lots are scaled by the security's round lot, so 4 lots at 1000 become 4000. A null
            // security makes the getRoundLot call throw a NullPointerException, which is caught,
            // and the method returns null.
            ret = new PositionQty(side, qty * aSecurity.getRoundLot());
        } catch (Exception e) {
            //do nothing
        }

        return ret;
    }

    private double toQtySafe(final String[] aTokens, final int aIndex, final TradingSecurity aSecurity) {
        double ret = 0;

        // toLongSafe already returns a non-negative value, so the result stays non-negative.
        // Direction comes from the side field, not from the sign.
        final long qty = Math.abs(toLongSafe(aTokens, aIndex));

        try {
            // With a null security the NullPointerException is caught, and the quantity stays 0.0
            // instead of failing the order parse.
            ret = qty * aSecurity.getRoundLot();
        } catch (Exception e) {
            //do nothing
        }

        return ret;
    }

    /**
     * extract fxcm order type
     *
     * @param aOrderType order type string representation
     * @return fxcm order type or {@link FXCMOrdTypeFactory#OPEN} if no match
     */
    protected IFXCMOrdType toFXCMOrdType(final String aOrderType) {
        IFXCMOrdType ret = null;

        if (aOrderType != null && aOrderType.length() > 0) {
            // Text that the factory does not recognise gives null and falls through to the default
            // below.
            ret = FXCMOrdTypeFactory.toCode(aOrderType);
        }

        // A missing or unknown type becomes OPEN, so parseOrder always has a non-null server type
        // for the later identity comparisons.
        if (ret == null) {
            ret = FXCMOrdTypeFactory.OPEN;
        }

        return ret;
    }

    /**
     * extract fxcm order status
     *
     * @param aOrderStatus status string representation
     * @return fxcm order status or {@link FXCMOrdStatusFactory#WAITING} if no match
     */
    protected IFXCMOrdStatus toFXCMOrdStatus(final String aOrderStatus) {
        IFXCMOrdStatus ret = null;

        if (aOrderStatus != null && aOrderStatus.length() > 0) {
            // As for order types, unknown text falls through, and the WAITING default below keeps
            // the result non-null; toExecText relies on that when it calls isDeleted.
            ret = FXCMOrdStatusFactory.toCode(aOrderStatus);
        }

        if (ret == null) {
            ret = FXCMOrdStatusFactory.WAITING;
        }

        return ret;
    }

    /**
     * create exec message text
     *
     * @param aType   order type
     * @param aStatus order status
     * @return plain text representation or <code>null</code> if no text needed
     */
    protected String toExecText(final IFXCMOrdType aType, final IFXCMOrdStatus aStatus) {
        String ret = null;

        // The margin-call and equity-stop types take priority over the status, so such an order
        // shows that label even when its status is a deleted one.
        if (aType == FXCMOrdTypeFactory.MARGIN_CALL) {
            ret = "Margin Call";
        } else if (aType == FXCMOrdTypeFactory.EQUITY_STOP) {
            ret = "Equity Stop";
        } else if (aStatus.isDeleted()) {
            ret = aStatus.getDesc();
        }

        return ret;
    }

    /**
     * Fallback time-in-force, used only when the order's own time-in-force field does not name a
     * known label. The types in the list, which include market open and close, get
     * GOOD_TILL_CANCEL; every other type, including OPEN from the default, gets
     * IMMEDIATE_OR_CANCEL.
     */
    protected ITimeInForce toTimeInForce(final IFXCMOrdType aType) {
        final ITimeInForce ret;

        if (aType == FXCMOrdTypeFactory.ENTRY_LIMIT
                || aType == FXCMOrdTypeFactory.ENTRY_STOP
                || aType == FXCMOrdTypeFactory.LIMIT
                || aType == FXCMOrdTypeFactory.STOP
                || aType == FXCMOrdTypeFactory.OPEN_MARKET
                || aType == FXCMOrdTypeFactory.CLOSE_MARKET
                || aType == FXCMOrdTypeFactory.TRAILING_STOP) {
            ret = TimeInForceFactory.GOOD_TILL_CANCEL;
        } else {
            ret = TimeInForceFactory.IMMEDIATE_OR_CANCEL;
        }

        return ret;
    }

    /**
     * account message parser
     *
     * @param aMsg                 das message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @return collateral report
     */
    public CollateralReport parseAccount(final String aMsg, final String aTradingSessionID,
                                         final String aTradingSessionSubID) {
        // Single account updates use offset 0. The batch path calls the private overload with -2
        // because batch rows lack the two leading fields.
        return parseAccount(aMsg, 0, aTradingSessionID, aTradingSessionSubID);
    }

    /**
     * The offset shifts every field index. With -2 the account id is read from index 0 instead of
     * 2.
     */
    private CollateralReport parseAccount(final String aMsg, final int aOffset, final String aTradingSessionID,
                                          final String aTradingSessionSubID) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing account message = " + aMsg);
        }

        // Semicolon split; the field indices below assume the server's fixed field order.
        final String[] tokens = Util.splitToArray(aMsg, ";");

        CollateralReport cr = null;

        // A line with no separator yields null, so blank trailing lines in a batch are dropped by
        // the caller.
        if (tokens.length > 1) {
            cr = new CollateralReport();

            // Parties and other nested objects are reached through getters, which assumes the new
            // report creates them itself.
            cr.getParties().setFXCMAcctID(toLongSafe(tokens, 2 + aOffset));
            cr.setCollRptID(toStringSafe(tokens, 3 + aOffset));
            cr.setCashOutstanding(toDoubleSafe(tokens, 6 + aOffset));
            cr.setFXCMUsedMargin(toDoubleSafe(tokens, 7 + aOffset));
            cr.setFXCMMarginCall(toStringSafe(tokens, 8 + aOffset));
            cr.setAccount(toStringSafe(tokens, 9 + aOffset));
            cr.getParties().setFXCMTraderLoginId(toStringSafe(tokens, 10 + aOffset));
            cr.getParties().setFXCMAcctName(toStringSafe(tokens, 11 + aOffset));
            cr.getParties().setFXCMAcctType(toIntSafe(tokens, 15 + aOffset));
            cr.setFXCMUsedMargin3(toDoubleSafe(tokens, 17 + aOffset));
            cr.setStartCash(toDoubleSafe(tokens, 18 + aOffset));
            cr.setFXCMCashDaily(toDoubleSafe(tokens, 19 + aOffset));
            cr.getParties().setFXCMPositionMaintenance(toStringSafe(tokens, 36 + aOffset));
            cr.setMarginRatio(toDoubleSafe(tokens, 38 + aOffset));
            cr.setQuantity(toDoubleSafe(tokens, 41 + aOffset));
            cr.setTradingSessionID(aTradingSessionID);
            cr.setTradingSessionSubID(aTradingSessionSubID);
            cr.setEndCash(toDoubleSafe(tokens, 48 + aOffset));
        }

        return cr;
    }

    /**
     * closed trades batch message parser
     *
     * @param aMsg                 das message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @return closed positions or empty array
     */
    public ClosedPositionReport[] parseClosedTrades(final String aMsg, final String aTradingSessionID,
                                                    final String aTradingSessionSubID, final int aUserKind) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing closed positions batch message = " + aMsg);
        }

        // Results are collected in order, and null lines are skipped, so an empty message gives an
        // empty array rather than null.
        final List<ClosedPositionReport> positionList = new ArrayList<ClosedPositionReport>();
        final String[] lines = Util.splitToArray(aMsg, "\n");

        for (final String line : lines) {
            // Offset -2 maps batch row fields onto the same indices a single message uses; for
            // example, the offer id at single index 8 is read from index 6.
            final ClosedPositionReport cpt = parseClosedTrade(line, -2, aTradingSessionID, aTradingSessionSubID, aUserKind);
            if (cpt != null) {
                positionList.add(cpt);
            }
        }

        return positionList.toArray(new ClosedPositionReport[0]);
    }

    /**
     * closed trade message parser
     *
     * @param aMsg                 das message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @return closed position or null
     */
    public ClosedPositionReport parseClosedTrade(final String aMsg, final String aTradingSessionID,
                                                 final String aTradingSessionSubID, final int aUserKind) {
        // A single closed-trade message starts with the two leading fields, so offset 0 is used,
        // and the operation token at index 1 is kept as the text.
        return parseClosedTrade(aMsg, 0, aTradingSessionID, aTradingSessionSubID, aUserKind);
    }

    /**
     * closed trade message parser
     *
     * @param aMsg                 das message
     * @param aTradingSessionID    trading session id
     * @param aOffset              token offset
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @return closed position or null
     */
    public ClosedPositionReport parseClosedTrade(final String aMsg, final int aOffset, final String aTradingSessionID,
                                                 final String aTradingSessionSubID,
                                                 final int aUserKind) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing closed trade message = " + aMsg);
        }

        ClosedPositionReport cp = null;
        final String[] tokens = Util.splitToArray(aMsg, ";");

        if (tokens.length > 1) {
            cp = new ClosedPositionReport();
            //only single messages carry the operation token
            if (aOffset == 0) {
                // tokens[1] is read directly because the length check above guarantees at least
                // two tokens.
                cp.setText(tokens[1]);
            }
            cp.setPosReqType(PosReqTypeFactory.TRADES);
            // Field order for single messages: position id 2, report id 3, account id 6, account
            // 7, offer id 8, then interest, commission and P/L at 9 to 11.
            cp.setFXCMPosID(toStringSafe(tokens, 2 + aOffset));
            cp.setPosMaintRptID(toStringSafe(tokens, 3 + aOffset));
            cp.getParties().setFXCMAcctID(toLongSafe(tokens, 6 + aOffset));
            cp.setAccount(toStringSafe(tokens, 7 + aOffset));
            final TradingSecurityAdj ts = toSecuritySafe(tokens, 8 + aOffset);
            cp.setInstrument(ts);
            cp.setFXCMPosInterest(toDoubleSafe(tokens, 9 + aOffset));
            cp.setFXCMPosCommission(toDoubleSafe(tokens, 10 + aOffset));
            cp.setFXCMPosClosePNL(toDoubleSafe(tokens, 11 + aOffset));
            // Index 13 is read twice: it is both the position close time and the report's
            // transaction time.
            cp.setFXCMPosOpenTime(toTimeSafe(tokens, 12 + aOffset));
            cp.setFXCMPosCloseTime(toTimeSafe(tokens, 13 + aOffset));
            cp.setTransactTime(toTimeSafe(tokens, 13 + aOffset));
            cp.setSettlPrice(toDoubleSafe(tokens, 14 + aOffset));
            cp.setFXCMCloseSettlPrice(toDoubleSafe(tokens, 16 + aOffset));
            // The side is at 18 and the lot count at 19, scaled by the instrument's round lot. A
            // null instrument leaves the position quantity null.
            cp.setPositionQty(toPositionQtySafe(tokens, 18 + aOffset, 19 + aOffset, ts));
            cp.getParties().setFXCMTraderLoginId(toStringSafe(tokens, 20 + aOffset));
            cp.getParties().setFXCMAcctName(toStringSafe(tokens, 21 + aOffset));

            //pass-through users get the original rates
            if (aUserKind == 24 && mUseOriginRate) {
                cp.setSettlPrice(toDoubleSafe(tokens, 23 + aOffset));
            }

            // The second origin-rate override, for the close price, follows the same condition as
            // the open price above and overwrites the value set from index 16.
            if (aUserKind == 24 && mUseOriginRate) {
                cp.setFXCMCloseSettlPrice(toDoubleSafe(tokens, 24 + aOffset));
            }
            cp.getParties().setFXCMAcctType(toIntSafe(tokens, 26 + aOffset));
            cp.setOrderID(toStringSafe(tokens, 27 + aOffset));
            cp.setClOrdID(toStringSafe(tokens, 28 + aOffset));
            cp.setSecondaryClOrdID(toStringSafe(tokens, 29 + aOffset));
            cp.setFXCMCloseOrderID(toStringSafe(tokens, 30 + aOffset));
            cp.setFXCMCloseClOrdID(toStringSafe(tokens, 31 + aOffset));
            cp.setFXCMCloseSecondaryClOrdID(toStringSafe(tokens, 32 + aOffset));
            cp.setTradingSessionID(aTradingSessionID);
            cp.setTradingSessionSubID(aTradingSessionSubID);
            // Closed positions carry no used margin, so it is forced to 0 instead of being read
            // from the message.
            cp.setFXCMUsedMargin(0);
            // Covers both a null instrument and a currency that the security cannot supply; the
            // currency is then simply left unset.
            try {
                cp.setCurrency(ts.getCurrency());
            } catch (Exception e) {
                //do nothing
            }
            cp.setListID(toStringSafe(tokens, 33 + aOffset));
            cp.setFXCMPosIDRef(toStringSafe(tokens, 34 + aOffset));
        }

        return cp;
    }

    /**
     * batch account message parser
     *
     * @param aMsg                 das message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @return account collection
     */
    public CollateralReport[] parseInitialAccountRetrieval(final String aMsg, final String aTradingSessionID,
                                                           final String aTradingSessionSubID) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing account batch message = " + aMsg);
        }

        final List<CollateralReport> accountList = new ArrayList<CollateralReport>();
        final String[] lines = Util.splitToArray(aMsg, "\n");

        for (final String line : lines) {
            // Same -2 offset as the other batch paths. Rows that give null, such as blank lines,
            // are left out of the array.
            final CollateralReport cr = parseAccount(line, -2, aTradingSessionID, aTradingSessionSubID);
            if (cr != null) {
                accountList.add(cr);
            }
        }

        return accountList.toArray(new CollateralReport[0]);
    }

    /**
     * security message parser
     *
     * @param aMsg    message
     * @param aOffset offset
     * @return security or null
     */
    public TradingSecurityAdj parseInstrument(final String aMsg, final int aOffset) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing instrument message = " + aMsg);
        }

        TradingSecurityAdj instAdj = null;
        final String[] tokens = Util.splitToArray(aMsg, ";");

        // Only a line with at least one separator yields a security; otherwise the method returns
        // null, and setInstruments skips that line.
        if (tokens.length > 1) {
            instAdj = new TradingSecurityAdj();
            // FXCMOfferID	=	2
            instAdj.setFXCMSymID(toIntSafe(tokens, 2 + aOffset));

            // Looks up the security already known for this offer id, which needs init to have set
            // the session status.
            final TradingSecurityAdj old = this.mTradingSessionStatus.getTradingSecurityAdj(instAdj.getFXCMSymID());

            // fill(old) runs first, and every field below is set only when its token is present,
            // so a missing or unchanged field leaves whatever fill(old) put there.
            if (old != null) {
                instAdj.fill(old);
            }

            // BuyInterDiff	=	6
            if (toStringSafe(tokens, 6 + aOffset) != null) {
                instAdj.setFXCMSymInterestBuy(toDoubleSafe(tokens, 6 + aOffset));
            }

            // SellInterDiff	=	7
            if (toStringSafe(tokens, 7 + aOffset) != null) {
                instAdj.setFXCMSymInterestSell(toDoubleSafe(tokens, 7 + aOffset));
            }

            // Instrument	=	11
            if (toStringSafe(tokens, 11 + aOffset) != null) {
                instAdj.setSymbol(toStringSafe(tokens, 11 + aOffset));
            }

            // CurrencyName	=	12
            if (toStringSafe(tokens, 12 + aOffset) != null) {
                instAdj.setCurrency(toStringSafe(tokens, 12 + aOffset));
            }

            // BaseUnitSize	=	13
            if (toStringSafe(tokens, 13 + aOffset) != null) {
                instAdj.setRoundLot(toDoubleSafe(tokens, 13 + aOffset));
            }

            //FXCMInstrumentPrecision = 14
            if (toStringSafe(tokens, 14 + aOffset) != null) {
                instAdj.setFXCMSymPrecision(toIntSafe(tokens, 14 + aOffset));
            }

            // PointSize	=	15
            if (toStringSafe(tokens, 15 + aOffset) != null) {
                instAdj.setFXCMSymPointSize(toDoubleSafe(tokens, 15 + aOffset));
            }

            // SortOrder	=	16
            if (toStringSafe(tokens, 16 + aOffset) != null) {
                instAdj.setFXCMSymSortOrder(toIntSafe(tokens, 16 + aOffset));
            }

            // BidAdjustment	=	17
            if (toStringSafe(tokens, 17 + aOffset) != null) {
                instAdj.setBidAdjustment(toDoubleSafe(tokens, 17 + aOffset));
            }

            // AskAdjustment	=	18
            if (toStringSafe(tokens, 18 + aOffset) != null) {
                instAdj.setAskAdjustment(toDoubleSafe(tokens, 18 + aOffset));
            }

            // StatusCode	=	20
            if (toStringSafe(tokens, 20 + aOffset) != null) {
                instAdj.setFXCMSubscriptionStatus(toStringSafe(tokens, 20 + aOffset));
            }

            //Product ID = 23
            if (toStringSafe(tokens, 23 + aOffset) != null) {
                // Product id 0 is still passed on when the token reads as 0 or is unparsable, and
                // fillProduct then applies its default product.
                fillProduct(instAdj, toIntSafe(tokens, 23 + aOffset));
            }

            //PriceStreamID = 24
            //PriceStreamName = 25
            instAdj.setPriceStream(new PriceStream(toIntSafe(tokens, 24 + aOffset), toStringSafe(tokens, 25 + aOffset)));
            //Multiplier = 27
            if (toStringSafe(tokens, 27 + aOffset) != null) {
                // Unlike the guarded fields, the price stream just before this line is always
                // replaced, with id 0 and a null name when its tokens are missing.
                instAdj.setContractMultiplier(toDoubleSafe(tokens, 27 + aOffset));
            }

            // MinDistStop	= 29
            if (toStringSafe(tokens, 29 + aOffset) != null) {
                instAdj.setFXCMCondDistStop(toDoubleSafe(tokens, 29 + aOffset));
            }

            //MinDistLimit = 30
            if (toStringSafe(tokens, 30 + aOffset) != null) {
                instAdj.setFXCMCondDistLimit(toDoubleSafe(tokens, 30 + aOffset));
            }

            //MinDistEntryStop =  31
            if (toStringSafe(tokens, 31 + aOffset) != null) {
                instAdj.setFXCMCondDistEntryStop(toDoubleSafe(tokens, 31 + aOffset));
            }

            //MinDistEntryLimit = 32
            if (toStringSafe(tokens, 32 + aOffset) != null) {
                instAdj.setFXCMCondDistEntryLimit(toDoubleSafe(tokens, 32 + aOffset));
            }

            //MaxQuantity	= 33
            if (toStringSafe(tokens, 33 + aOffset) != null) {
                instAdj.setFXCMMaxQuantity(toDoubleSafe(tokens, 33 + aOffset));
            }

            //MinQuantity = 34
            if (toStringSafe(tokens, 34 + aOffset) != null) {
                instAdj.setFXCMMinQuantity(toDoubleSafe(tokens, 34 + aOffset));
            }

            //TradingStatus = 35
            if (toStringSafe(tokens, 35 + aOffset) != null) {
                instAdj.setFXCMTradingStatus(toStringSafe(tokens, 35 + aOffset));
            }

            //Factor = 38
            if (toStringSafe(tokens, 38 + aOffset) != null) {
                // Read as an int through toIntSafe, so a fractional or negative factor becomes 0
                // or its absolute value.
                instAdj.setFactor(toIntSafe(tokens, 38 + aOffset));
            }
        }

        return instAdj;
    }

    /**
     * mail message parser
     *
     * @param aMsg                 message
     * @param aTradingSessionID    login
     * @param aTradingSessionSubID subSessionID
     * @return email or null
     */
    public EMail parseMail(final String aMsg, final String aTradingSessionID, final String aTradingSessionSubID) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing mail message = " + aMsg);
        }

        final EMail mail = new EMail();

        final String[] tokens = Util.splitToArray(aMsg, ";");

        // Mail fields sit at fixed positions with no offset; the body is at 9.
        final String text = toStringSafe(tokens, 9);

        // A body starting with the base64 marker is not turned into mail at all; the method
        // returns null, and callers must handle that.
        if (text != null && text.startsWith("<BASE64-DATA>")) {
            return null;
        }

        // The sent time is parsed in the server calendar; a bad value leaves the time null rather
        // than dropping the mail.
        mail.setOrigTime(toTimeSafe(tokens, 5));
        mail.setFrom(toStringSafe(tokens, 6));
        mail.setText(cleanText(text));
        mail.setSubject(toStringSafe(tokens, 10));
        mail.setEmailThreadID(toStringSafe(tokens, 11));
        mail.setTradingSessionID(aTradingSessionID);
        mail.setTradingSessionSubID(aTradingSessionSubID);

        return mail;
    }

    /**
     * Strips "0x" escapes followed by two hex digits, then every non-ASCII character. Null gives
     * null, and any exception is logged and gives the literal text "empty".
     */
    private String cleanText(final String aStr) {
        if (aStr == null) {
            return null;
        }

        final StringBuilder text = new StringBuilder(aStr);

        try {
            //drop "0x" followed by two hex digits
            for (int i = text.indexOf("0x"); i != -1; i = text.indexOf("0x", i)) {
                // Requires four characters in bounds and two hex digits, so "0xZ1" or a trailing
                // "0x4" is left as is. For example, "a0x4Fb" becomes "ab".
                if (i + 4 <= text.length() && text.substring(i + 2, i + 4).matches("[0-9A-Fa-f]{2}")) {
                    text.replace(i, i + 4, "");
                    // Steps back one place after a removal, so an escape formed by joining the
                    // text on both sides is found on the next search; max(0, ...) stops the index
                    // going below zero.
                    i = Math.max(0, i - 1);
                } else {
                    // Skips past a "0x" that has no valid hex pair, so the next indexOf does not
                    // find the same place again.
                    i++;
                }
            }

            // Runs after escape removal, so non-ASCII bytes that were inside the removed escapes
            // never reach this pass.
            return COMPILE.matcher(text.toString()).replaceAll("");
        } catch (Exception e) {
            mLogger.error("failed parsing: " + e.getMessage(), e);

            // A failed cleanup still gives mail text, so callers never see an exception from the
            // body.
            return "empty";
        }
    }

    /**
     * RFQ message parser
     *
     * @param aMsg                 das message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @return quote
     */
    public Quote parseRFQ(final String aMsg, final String aTradingSessionID, final String aTradingSessionSubID) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing rfq message = " + aMsg);
        }

        Quote quote = null;
        final String[] tokens = Util.splitToArray(aMsg, ";");

        // A line without separators gives null; otherwise the operation token at index 1 decides
        // whether a quote is built.
        if (tokens.length > 1) {
            final String oper = tokens[1];
            quote = new Quote();

            // A delete operation produces no quote. The method returns null even though a Quote
            // was already created.
            if ("D".equals(oper)) {
                return null;
            }

            // Every quote from this path is marked INDICATIVE, whatever the message contains.
            quote.setQuoteType(QuoteTypeFactory.INDICATIVE);
            //RFQRespID = 2
            quote.setQuoteRespID(toStringSafe(tokens, 2));
            quote.setQuoteReqID(toStringSafe(tokens, 4));
            final Parties parties = new Parties();
            quote.setParties(parties);
            // Parties are created above and set on the quote first, so this getter is not null
            // here.
            quote.getParties().setFXCMAcctID(toLongSafe(tokens, 6));
            quote.setAccount(toStringSafe(tokens, 7));
            final TradingSecurityAdj ts = toSecuritySafe(tokens, 8);
            quote.setInstrument(ts);
            try {
                // An unknown offer id leaves the instrument null. The null check skips the
                // currency, and NotDefinedException covers a security without one.
                if (ts != null) {
                    quote.setCurrency(ts.getCurrency());
                }
            } catch (NotDefinedException nde) {
                this.mLogger.error(nde.getMessage(), nde);
            }

            quote.setOrderQty(toDoubleSafe(tokens, 9));

            // The expiry is measured from local receipt time, not from any server timestamp.
            long time = System.currentTimeMillis();
            //lifetime in seconds
            final int lifetime = toIntSafe(tokens, 12);

            if (lifetime > 0) {
                // The lifetime is in seconds. For example, 30 adds 30000 ms, and 1000L keeps the
                // multiplication in long. A missing or zero lifetime leaves the expiry at the
                // current time.
                time += lifetime * 1000L;
            }

            quote.setValidUntilTime(new UTCTimestamp(time));
            // Offer price is read before bid price: the offer is at 13 and the bid at 14.
            quote.setOfferPx(toDoubleSafe(tokens, 13));
            quote.setBidPx(toDoubleSafe(tokens, 14));
            //OrdID = 15
            quote.setQuoteID(toStringSafe(tokens, 15));
            quote.getParties().setFXCMTraderLoginId(toStringSafe(tokens, 16));
            quote.getParties().setFXCMAcctName(toStringSafe(tokens, 17));
            quote.setTransactTime(new UTCTimestamp());
            quote.setTradingSessionID(aTradingSessionID);
            quote.setTradingSessionSubID(aTradingSessionSubID);
        }

        return quote;
    }

    /**
     * offers message parser
     *
     * @param aMsg                 offers message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @return security snapshots
     */
    public MarketDataSnapshot[] parseOffers(final String aMsg, final String aTradingSessionID,
                                            final String aTradingSessionSubID, final int aUserKind) {
        if (this.mLogger.isTraceEnabled()) {
            this.mLogger.debug("parsing offers message = " + aMsg);
        }
        // The public batch entry uses offset -2, like the other batch parsers. The five-argument
        // overload lets callers choose another offset.
        return parseOffers(aMsg, aTradingSessionID, aTradingSessionSubID, aUserKind, -2);
    }

    /**
     * offers message parser
     *
     * @param aMsg                 message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @param aOffset              offset
     * @return array of market snapshots
     */
    public MarketDataSnapshot[] parseOffers(final String aMsg, final String aTradingSessionID,
                                            final String aTradingSessionSubID, final int aUserKind,
                                            final int aOffset) {
        if (this.mLogger.isTraceEnabled()) {
            this.mLogger.debug("parsing offers message = " + aMsg);
        }
        final List<MarketDataSnapshot> offers = new ArrayList<MarketDataSnapshot>();
        // Each line is parsed on its own, and lines for unknown instruments come back null and are
        // dropped, so the array can be shorter than the line count.
        final String[] lines = Util.splitToArray(aMsg, "\n");

        for (final String line : lines) {
            final MarketDataSnapshot mds = parseOffer(line, aTradingSessionID, aTradingSessionSubID, aUserKind, aOffset);
            if (mds != null) {
                offers.add(mds);
            }
        }

        return offers.toArray(new MarketDataSnapshot[0]);
    }

    /**
     * single offer message parser
     *
     * @param aMsg                 message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @return snapshot
     */
    public MarketDataSnapshot parseOffer(final String aMsg, final String aTradingSessionID,
                                         final String aTradingSessionSubID, final int aUserKind) {
        // A single offer message keeps the two leading fields, so offset 0 is used.
        return parseOffer(aMsg, aTradingSessionID, aTradingSessionSubID, aUserKind, 0);
    }

    /**
     * single offer message parser
     *
     * @param aMsg                 message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @param aOffset              offset
     * @return snapshot
     */
    public MarketDataSnapshot parseOffer(final String aMsg, final String aTradingSessionID,
                                         final String aTradingSessionSubID, final int aUserKind, final int aOffset) {
        MarketDataSnapshot mds = null;
        final String[] tokens = Util.splitToArray(aMsg, ";");

        // The snapshot is the inner MarketDataSnapshot subtype, and all later setters act on it.
        if (tokens.length > 1) {
            mds = new com.pridaria.fix.pretrade.inner.MarketDataSnapshot();

            // Without a session status no instrument can be resolved, so the line gives null.
            if (mTradingSessionStatus == null) {
                return null;
            }

            // OfferID	(2)
            final TradingSecurityAdj ts = toSecuritySafe(tokens, 2 + aOffset);

            // Unknown offers are dropped rather than sent without an instrument; toSecuritySafe
            // has already logged the miss.
            if (ts == null) {
                return null;  // unknown symbol
            }

            mds.setInstrument(ts);
            // RateSequence	(3)
            mds.setQuoteID(toStringSafe(tokens, 3 + aOffset));
            // Originator	(11)
            mds.setOriginator(toStringSafe(tokens, 11 + aOffset));
            // The open timestamp goes through the server calendar, while the bid and ask expiry
            // below use the raw text constructor instead.
            mds.setOpenTimestamp(toTimeSafe(tokens, 6 + aOffset));
            mds.setBidClose(toDoubleSafe(tokens, 7 + aOffset));
            mds.setAskClose(toDoubleSafe(tokens, 8 + aOffset));
            mds.setBidId(toStringSafe(tokens, 9 + aOffset));
            mds.setAskId(toStringSafe(tokens, 10 + aOffset));
            // Index 11 feeds both the general originator above and the bid originator. The ask
            // originator comes from 12.
            mds.setBidOriginator(toStringSafe(tokens, 11 + aOffset));
            mds.setAskOriginator(toStringSafe(tokens, 12 + aOffset));
            final String bidvaluedt = toStringSafe(tokens, 13 + aOffset);

            if (bidvaluedt != null) {
                // Built from the field text as is, not through toTimeSafe.
                mds.setBidExpireTimestamp(new UTCTimestamp(bidvaluedt));
            }

            final String askvaluedt = toStringSafe(tokens, 14 + aOffset);

            if (askvaluedt != null) {
                mds.setAskExpireTimestamp(new UTCTimestamp(askvaluedt));
            }

            //tradability flag: I, T or N
            final String bidtrdbl = toStringSafe(tokens, 15 + aOffset);

            if (bidtrdbl != null) {
                switch ("ITN".indexOf(bidtrdbl)) {
                    case 0:
                        mds.setBidQuoteCondition("A");
                        mds.setBidQuoteType(0);
                        break;

                    case 1:
                        mds.setBidQuoteCondition("A");
                        mds.setBidQuoteType(1);
                        break;

                    case 2:
                        mds.setBidQuoteCondition("B");
                        mds.setBidQuoteType(0);
                        break;

                    default:
                        break;

                }
            }

            final String asktrdbl = toStringSafe(tokens, 16 + aOffset);

            if (asktrdbl != null) {
                // Same flag mapping for the ask side, from index 16.
                switch ("ITN".indexOf(asktrdbl)) {
                    case 0:
                        mds.setAskQuoteCondition("A");
                        mds.setAskQuoteType(0);
                        break;

                    case 1:
                        mds.setAskQuoteCondition("A");
                        mds.setAskQuoteType(1);
                        break;

                    case 2:
                        mds.setAskQuoteCondition("B");
                        mds.setAskQuoteType(0);
                        break;

                    default:
                        break;
                }
            }

            // HighLimitClose	(17)
            mds.setHigh(toDoubleSafe(tokens, 17 + aOffset));
            // LowLimitClose	(18)
            mds.setLow(toDoubleSafe(tokens, 18 + aOffset));

            //apply instrument price adjustments for non pass-through users
            if (aUserKind != 24) {
                // Non-zero adjustments are added to the close price, so a bid of 1.1000 with an
                // adjustment of -0.0002 becomes 1.0998.
                if (ts.getBidAdjustment() != 0.0) {
                    mds.setBidClose(mds.getBidClose() + ts.getBidAdjustment());
                    // A zero low counts as absent and stays 0 instead of being moved by the
                    // adjustment. The bid adjustment moves the low, and the ask adjustment below
                    // moves the high.
                    if (mds.getLow() != 0.0) {
                        mds.setLow(mds.getLow() + ts.getBidAdjustment());
                    }
                }

                if (ts.getAskAdjustment() != 0.0) {
                    mds.setAskClose(mds.getAskClose() + ts.getAskAdjustment());
                    if (mds.getHigh() != 0.0) {
                        mds.setHigh(mds.getHigh() + ts.getAskAdjustment());
                    }
                }
            }

            mds.setTradingSessionID(aTradingSessionID);
            mds.setTradingSessionSubID(aTradingSessionSubID);
            mds.setPriceStream(toStringSafe(tokens, 22 + aOffset));
            // Tradeable only when both sides carry condition A with type 1, which the mapping
            // above gives only for the T flag on both sides. Missing flags leave the snapshot not
            // tradeable.
            mds.setTradeable("A".equals(mds.getAskQuoteCondition()) && mds.getAskQuoteType() == 1 &&
                    "A".equals(mds.getBidQuoteCondition()) && mds.getBidQuoteType() == 1);
        }

        return mds;
    }

    /**
     * batch open trades message parser
     *
     * @param aMsg                 message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @return positions or empty array
     */
    public PositionReport[] parseOpenTrades(final String aMsg, final String aTradingSessionID,
                                            final String aTradingSessionSubID, final int aUserKind) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing open positions batch message = " + aMsg);
        }

        final List<PositionReport> positionList = new ArrayList<PositionReport>();
        final String[] lines = Util.splitToArray(aMsg, "\n");

        for (final String line : lines) {
            // Batch rows use offset -2. Blank rows and rows with offer id 0 come back null and are
            // dropped.
            final PositionReport pr = parseTrade(line, -2, aTradingSessionID, aTradingSessionSubID, aUserKind);
            if (pr != null) {
                positionList.add(pr);
            }
        }

        return positionList.toArray(new PositionReport[0]);
    }

    /**
     * order message parser
     *
     * @param aMsg                 message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @return execution report or null
     */
    public ExecutionReportEx parseOrder(final String aMsg, final String aTradingSessionID,
                                        final String aTradingSessionSubID, final int aUserKind) {
        // Single order messages use offset 0. The batch path calls the private overload with -2.
        return parseOrder(aMsg, 0, aTradingSessionID, aTradingSessionSubID, aUserKind);
    }

    /**
     * order message parser
     *
     * @param aMsg                 message
     * @param aTradingSessionID    trading session id
     * @param aOffset              offset
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @return execution report or null
     */
    private ExecutionReportEx
    parseOrder(final String aMsg, final int aOffset, final String aTradingSessionID,
               final String aTradingSessionSubID, final int aUserKind) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing order message = " + aMsg);
        }

        final String[] tokens = Util.splitToArray(aMsg, ";");
        ExecutionReportEx exe = null;

        if (tokens.length > 1) {
            // The status is read before anything else so that status "G" can drop the whole line.
            final String status = toStringSafe(tokens, 35 + aOffset);

            if ("G".equals(status)) {
                return null;
            }

            exe = new ExecutionReportEx();
            // OrdID	(2)
            exe.setOrderID(toStringSafe(tokens, 2 + aOffset));
            // RelatedOrd	(3)
            exe.setExecID(toStringSafe(tokens, 3 + aOffset));
            // CLOrdID	(4)
            exe.setClOrdID(toStringSafe(tokens, 4 + aOffset));
            // SecondaryClOrdID	(5)
            exe.setSecondaryClOrdID(toStringSafe(tokens, 5 + aOffset));
            // Time	(6)
            exe.setTransactTime(toTimeSafe(tokens, 6 + aOffset));
            // Expires	(8)
            exe.setLifeTime(toStringSafe(tokens, 8 + aOffset));
            // Rate	(9)
            final double rate = toDoubleSafe(tokens, 9 + aOffset);

            // The order rate is the first value for both price and last price. Origin rates,
            // trailing data, execution rates and range fields below may overwrite it, in that
            // order.
            exe.setPrice(rate);
            exe.setLastPx(rate);
            // PositionID	(11)
            exe.setFXCMPosID(toStringSafe(tokens, 11 + aOffset));
            exe.getParties().setFXCMAcctID(toLongSafe(tokens, 12 + aOffset));
            exe.setAccount(toStringSafe(tokens, 13 + aOffset));
            final TradingSecurityAdj ts = toSecuritySafe(tokens, 14 + aOffset);
            exe.setInstrument(ts);
            exe.setSide(toSideSafe(tokens, 15 + aOffset));
            // The lot quantity from 16 is scaled by the round lot. With a null instrument it is 0.
            final double qty = toQtySafe(tokens, 16 + aOffset, ts);
            exe.getParties().setFXCMTraderLoginId(toStringSafe(tokens, 19 + aOffset));
            exe.getParties().setFXCMAcctName(toStringSafe(tokens, 20 + aOffset));
            // Read whether or not it is used, since the stop price step further down needs it
            // again.
            final double originRate = toDoubleSafe(tokens, 21 + aOffset);

            if (aUserKind == 24 && mUseOriginRate) {
                exe.setPrice(originRate);
                exe.setLastPx(originRate);
            }
            exe.getParties().setFXCMAcctType(toIntSafe(tokens, 28 + aOffset));
            // Not final: a trailing step can turn STOP into TRAILING_STOP or LIMIT into
            // TRAILING_LIMIT before the type is stored.
            IFXCMOrdType fxcmType = toFXCMOrdType(toStringSafe(tokens, 34 + aOffset));
            // A non-zero trailing step at 29 marks a trailing order. Otherwise a non-zero pip
            // offset at 48 still creates a peg.
            final int tstep = toIntSafe(tokens, 29 + aOffset);
            final double priceOffsetPips = toDoubleSafe(tokens, 48 + aOffset);

            //trailing orders carry a peg instruction
            if (tstep != 0) {
                // Trailing entry types keep their type, and types other than STOP and LIMIT also
                // keep theirs, but every trailing order gets the peg below.
                if (fxcmType != FXCMOrdTypeFactory.LIMIT_TRAILING_ENTRY && fxcmType != FXCMOrdTypeFactory.STOP_TRAILING_ENTRY) {
                    if (fxcmType == FXCMOrdTypeFactory.STOP) {
                        fxcmType = FXCMOrdTypeFactory.TRAILING_STOP;
                    } else if (fxcmType == FXCMOrdTypeFactory.LIMIT) {
                        fxcmType = FXCMOrdTypeFactory.TRAILING_LIMIT;
                    }
                }

                final PegInstruction pegInstructions = new PegInstruction();
                pegInstructions.setPegMoveType(0);

                // With no rate the peg offset is the pip distance (type 1); otherwise the rate
                // itself is the offset value (type 0).
                if (rate == 0.0) {
                    pegInstructions.setPegOffsetType(1);
                    pegInstructions.setPegOffsetValue(priceOffsetPips);
                } else {
                    pegInstructions.setPegOffsetType(0);
                    pegInstructions.setPegOffsetValue(rate);
                }

                pegInstructions.setFXCMPegFluctuatePts(tstep);
                exe.setPegInstructions(pegInstructions);
                // Trailing orders take their last price from index 30 instead of the order rate.
                exe.setLastPx(toDoubleSafe(tokens, 30 + aOffset));
            } else if (priceOffsetPips != 0) {
                final PegInstruction pegInstructions = new PegInstruction();
                // The peg price type is set only when field 53 is present, so a missing field
                // leaves the peg's own default.
                final String priceType = toStringSafe(tokens, 53 + aOffset);

                if (priceType != null) {
                    pegInstructions.setPegPriceType(toIntSafe(tokens, 53 + aOffset));
                }

                pegInstructions.setPegMoveType(0);
                pegInstructions.setPegOffsetType(1);
                pegInstructions.setPegOffsetValue(priceOffsetPips);
                exe.setPegInstructions(pegInstructions);
            }

            exe.setFXCMOrdType(fxcmType);
            // The status text defaults to WAITING when missing or unknown, so the lookups below
            // always have a non-null key.
            final IFXCMOrdStatus fxcmStatus = toFXCMOrdStatus(status);
            exe.setFXCMOrdStatus(fxcmStatus);
            final String originRequestID = toStringSafe(tokens, 36 + aOffset);
            exe.setOrigClOrdID(originRequestID);
            // The origin request id at 36 decides REPLACED: a waiting or in-process order that
            // carries one is reported as a replacement.
            exe.setExecType(toExecType(fxcmStatus, originRequestID));
            exe.setTradingSessionID(aTradingSessionID);
            exe.setTradingSessionSubID(aTradingSessionSubID);
            // A replacement overrides the mapped status. Otherwise the status table is used, and
            // it may give null for an unmapped status.
            if (exe.getExecType() == ExecTypeFactory.REPLACED) {
                exe.setOrdStatus(OrdStatusFactory.REPLACED);
            } else {
                exe.setOrdStatus(cOrdStatuses.get(fxcmStatus));
            }
            // Original and filled quantities are in lots and scaled like qty. For example, 10 and
            // 4 lots at a round lot of 1000 give 10000 and 4000.
            final double origQty = toQtySafe(tokens, 40 + aOffset, ts);
            final double filledQty = toQtySafe(tokens, 41 + aOffset, ts);
            exe.setOrderQty(origQty);

            // Filled and executing orders count the whole original quantity as done. The last
            // quantity is the filled amount, or the open quantity when nothing is reported filled.
            if (exe.getOrdStatus() == OrdStatusFactory.FILLED ||
                    (fxcmStatus == FXCMOrdStatusFactory.EXECUTING && exe.getOrdStatus() == OrdStatusFactory.STOPPED)) {
                exe.setCumQty(origQty);
                if (filledQty == 0) {
                    exe.setLastQty(qty);
                } else {
                    exe.setLastQty(filledQty);
                }
            } else {
                // For live orders the cumulative quantity is original minus remaining. For
                // example, 10000 original and 4000 remaining give 6000. With no original quantity,
                // both cumulative and last quantity are 0.
                if (origQty != 0.0) {
                    exe.setCumQty(origQty - qty);
                    exe.setLastQty(filledQty);
                } else {
                    exe.setCumQty(0);
                    exe.setLastQty(0);
                }
            }

            // REJECTED, which also covers requotes, FILLED, CANCELLED and the raw EXECUTING status
            // all count as final.
            final boolean finalState = exe.getOrdStatus() == OrdStatusFactory.REJECTED || exe.getOrdStatus() == OrdStatusFactory.FILLED ||
                    exe.getFXCMOrdStatus() == FXCMOrdStatusFactory.EXECUTING || exe.getOrdStatus() == OrdStatusFactory.CANCELLED;

            // A partial fill needs a non-final order whose filled amount is above 0 and below the
            // original, for example 4000 of 10000. It then reports PARTIALLY_FILLED with a TRADE
            // exec type.
            final boolean partialFill = (!finalState) && (filledQty > 0) && (filledQty < origQty);
            if (partialFill) {
                exe.setOrdStatus(OrdStatusFactory.PARTIALLY_FILLED);
                exe.setExecType(ExecTypeFactory.TRADE);
            }

            // Final orders have nothing left. Live ones leave original minus cumulative, which is
            // 4000 in the example above, or the open quantity when there is no original quantity.
            if (finalState) {
                exe.setLeavesQty(0);
            } else {
                if (origQty != 0.0) {
                    exe.setLeavesQty(origQty - exe.getCumQty());
                } else {
                    exe.setLeavesQty(qty);
                }
            }
            // Uses the type as it stands after the trailing conversion, so a trailing stop maps to
            // PEG and gets no stop price here.
            exe.setOrdType(toOrdType(fxcmType));
            // Stop orders use the order rate as the stop price, and the origin rate when the
            // origin-rate condition holds.
            if (exe.getOrdType() == OrdTypeFactory.STOP) {
                exe.setStopPx(rate);
                if (aUserKind == 24 && mUseOriginRate) {
                    exe.setStopPx(originRate);
                }
            }
            exe.setText(toExecText(fxcmType, fxcmStatus));
            // An explicit time-in-force label at 31 wins. Only a missing or unknown label falls
            // back to the type-based default.
            ITimeInForce timeinforce = TimeInForceFactory.toCodeByLabel(toStringSafe(tokens, 31 + aOffset));
            if (timeinforce == null) {
                timeinforce = toTimeInForce(fxcmType);
            }

            // Expired day and good-till-date orders report DONE_FOR_DAY instead of EXPIRED. This
            // runs after the leaves calculation, so it does not change quantities.
            if ((timeinforce == TimeInForceFactory.DAY ||
                    timeinforce == TimeInForceFactory.GOOD_TILL_DATE) &&
                    exe.getFXCMOrdStatus() == FXCMOrdStatusFactory.EXPIRED) {
                exe.setOrdStatus(OrdStatusFactory.DONE_FOR_DAY);
            }

            exe.setTimeInForce(timeinforce);

            // Covers a null instrument as well as a currency that cannot be read; the currency is
            // then left unset.
            try {
                exe.setCurrency(ts.getCurrency());
            } catch (Exception e) {
                //do nothing
            }
            exe.setListID(toStringSafe(tokens, 42 + aOffset));
            // Records whether an execution rate was applied, so range orders know not to overwrite
            // the price with their own fields.
            boolean isExecutionRate = false;
            final double execRate = toDoubleSafe(tokens, 43 + aOffset);
            final boolean executing = fxcmStatus == FXCMOrdStatusFactory.EXECUTED ||
                    fxcmStatus == FXCMOrdStatusFactory.EXECUTING;

            // A non-zero execution rate at 43 always becomes the last price. Price and stop price
            // change only for executed or executing orders.
            if (execRate != 0) {
                exe.setLastPx(execRate);
                if (executing) {
                    exe.setPrice(execRate);
                    if (exe.getOrdType() == OrdTypeFactory.STOP) {
                        exe.setStopPx(execRate);
                    }
                }
                isExecutionRate = true;

            }

            final double execOriginRate = toDoubleSafe(tokens, 44 + aOffset);
            // The origin execution rate at 44 replaces the execution rate under the same
            // origin-rate condition, and it is checked after 43 so it wins.
            if (execOriginRate != 0 && aUserKind == 24 && mUseOriginRate) {
                exe.setLastPx(execOriginRate);
                if (executing) {
                    exe.setPrice(execOriginRate);
                    if (exe.getOrdType() == OrdTypeFactory.STOP) {
                        exe.setStopPx(execOriginRate);
                    }
                }
                isExecutionRate = true;
            }
            //range orders take stop and limit prices from their own fields
            if (fxcmType == FXCMOrdTypeFactory.RANGE_ENTRY ||
                    fxcmType == FXCMOrdTypeFactory.RANGE_TRAILING_ENTRY ||
                    fxcmType == FXCMOrdTypeFactory.OPEN_RANGE ||
                    fxcmType == FXCMOrdTypeFactory.CLOSE_RANGE) {
                // Once an execution rate exists, a range order drops its stop price. Otherwise its
                // stop comes from 49 and its limit price from 51.
                if (isExecutionRate) {
                    exe.setStopPx(0);
                } else {
                    exe.setStopPx(toDoubleSafe(tokens, 49 + aOffset));
                    exe.setPrice(toDoubleSafe(tokens, 51 + aOffset));
                }
            }
            exe.setFXCMContingencyID(toStringSafe(tokens, 47 + aOffset));
            // Only "Y", in any letter case, marks the order quantity as a percent; anything else,
            // including a missing field, gives 0.
            exe.setOrderPercent("Y".equalsIgnoreCase(toStringSafe(tokens, 54 + aOffset)) ? 1 : 0);
            exe.setContingencyType(ContingencyTypeFactory.toCode(toStringSafe(tokens, 55 + aOffset)));
            exe.setSecondaryOrderID(toStringSafe(tokens, 56 + aOffset));
            exe.setExpireTime(toTimeSafe(tokens, 57 + aOffset));
            exe.setEffectiveTime(toTimeSafe(tokens, 58 + aOffset));
        }

        return exe;
    }

    /**
     * Builds the exec type from the server status and the origin request id; parseOrder uses the
     * result to pick REPLACED, TRADE or the mapped status.
     */
    private static IExecType
    toExecType(final IFXCMOrdStatus aFxcmStatus, final String aOriginRequestID) {
        // Starts from the mapped order status, so an unmapped status gives null unless a branch
        // below replaces it.
        IExecType ret = cOrdStatuses.get(aFxcmStatus);
        // A fill is FILLED, or STOPPED from the raw EXECUTING status; the calculated pending state
        // also maps to STOPPED but does not count.
        final boolean myFilled = ret == OrdStatusFactory.FILLED || (ret == OrdStatusFactory.STOPPED && aFxcmStatus == FXCMOrdStatusFactory.EXECUTING);
        if (!myFilled) {
            final boolean resting = aFxcmStatus == FXCMOrdStatusFactory.INPROCESS || aFxcmStatus == FXCMOrdStatusFactory.WAITING;
            final boolean hasOriginID = aOriginRequestID != null && aOriginRequestID.trim().length() != 0;
            // Only waiting or in-process orders become REPLACED, and only when the origin id is
            // not blank after trimming.
            if (resting && hasOriginID) {
                ret = ExecTypeFactory.REPLACED;
            }
        } else {
            ret = ExecTypeFactory.TRADE;
        }
        return ret;
    }

    /**
     * batch order message parser
     *
     * @param aMsg                 message
     * @param aTradingSessionID    trading session id
     * @param aTradingSessionSubID trading session sub id
     * @param aUserKind            user kind
     * @return execution reports or empty array
     */
    public ExecutionReportEx[] parseOrders(final String aMsg, final String aTradingSessionID,
                                           final String aTradingSessionSubID, final int aUserKind) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing orders batch message = " + aMsg);
        }

        final List<ExecutionReportEx> orderList = new ArrayList<ExecutionReportEx>();
        final String[] lines = Util.splitToArray(aMsg, "\n");

        for (final String line : lines) {
            // The private parser is reached directly with offset -2, and "G"-status rows come back
            // null and are skipped.
            final ExecutionReportEx er = parseOrder(line, -2, aTradingSessionID, aTradingSessionSubID, aUserKind);

            if (er != null) {
                orderList.add(er);
            }
        }

        return orderList.toArray(new ExecutionReportEx[0]);
    }

    /**
     * parse system parameter
     *
     * @param aMsg message
     * @return parameter
     */
    public Parameter parseParam(final String aMsg) {
        final String[] tokens = Util.splitToArray(aMsg, ";");

        Parameter ret = null;

        // Needs at least seven tokens; the name is at index 2 and the value at index 6. Shorter
        // lines give null.
        if (tokens.length > 6) {
            ret = new Parameter(tokens[2], tokens[6]);
        }

        return ret;
    }

    /**
     * parse server parameters
     *
     * @param aMsg message
     * @return array of parameters
     */
    public Parameter[] parseSystemParameters(final String aMsg) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing system parameters batch message= " + aMsg);
        }

        final List<Parameter> plist = new ArrayList<Parameter>();
        final String[] lines = Util.splitToArray(aMsg, "\n");

        for (final String line : lines) {
            final String[] tokens = Util.splitToArray(line, ";");

            // A two-token line is a name and value. A single-token line is skipped.
            if (tokens.length == 2) {
                plist.add(new Parameter(tokens[0], tokens[1]));
            } else if (tokens.length > 2) {
                //value itself contains separators, join it back
                final StringBuilder valueBuffer = new StringBuilder();

                // Glues tokens 1 to the end back together with semicolons. For example, "A;b;c"
                // gives name "A" and value "b;c".
                for (int j = 1; j < tokens.length; j++) {
                    final String token = tokens[j];
                    valueBuffer.append(token);
                    if (j != tokens.length - 1) {
                        valueBuffer.append(";");
                    }
                }

                plist.add(new Parameter(tokens[0], valueBuffer.toString()));
            }
        }

        return plist.toArray(new Parameter[0]);
    }

    /**
     * Single trade messages use offset 0, so the operation token at index 1 is checked below.
     */
    public PositionReport parseTrade(final String aMsg, final String aTradingSessionID,
                                     final String aTradingSessionSubID, final int aUserKind) {
        return parseTrade(aMsg, 0, aTradingSessionID, aTradingSessionSubID, aUserKind);
    }

    /**
     * trade message parser
     *
     * @param aMsg                 message
     * @param aOffset              offset
     * @param aTradingSessionID    trade connection login
     * @param aTradingSessionSubID trading sub session
     * @param aUserKind            user kind
     * @return position report
     */
    public PositionReport parseTrade(final String aMsg, final int aOffset, final String aTradingSessionID,
                                     final String aTradingSessionSubID, final int aUserKind) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing trade message = " + aMsg);
        }

        final String[] tokens = Util.splitToArray(aMsg, ";");
        PositionReport pr = null;

        if (tokens.length > 1) {
            pr = new PositionReport();
            //only single messages carry the operation token
            if (aOffset == 0) {
                final String oper = tokens[1];

                pr.setText(oper);
                // Reference position id, also read later as the position id reference.
                final String ref = toStringSafe(tokens, 29 + aOffset);

                // An insert that carries a reference id is reported with text "R" instead of "I".
                if ("I".equals(oper) && ref != null) {
                    pr.setText("R");
                }

                // A delete returns null. This is checked after the text is set, so the text has no
                // effect for deletes.
                if ("D".equals(oper)) {
                    return null;
                }
            }
            //skip dummy trades
            if (toIntSafe(tokens, 8 + aOffset) == 0) {
                // Offer id 0 at index 8 marks a placeholder row. It is dropped before any field is
                // read, but a non-zero id that is unknown still goes on with a null instrument.
                this.mLogger.debug("skipping dummy trade msg");

                return null;
            }

            pr.setPosReqType(PosReqTypeFactory.POSITIONS);
            pr.setFXCMPosID(toStringSafe(tokens, 2 + aOffset));
            // Read directly, not through toStringSafe, so an empty or unchanged value is kept as
            // the raw text.
            pr.setPosMaintRptID(tokens[3 + aOffset]);
            pr.getParties().setFXCMAcctID(toLongSafe(tokens, 6 + aOffset));
            pr.setAccount(toStringSafe(tokens, 7 + aOffset));
            final TradingSecurityAdj ts = toSecuritySafe(tokens, 8 + aOffset);
            pr.setInstrument(ts);
            pr.setFXCMPosInterest(toDoubleSafe(tokens, 9 + aOffset));
            pr.setFXCMPosCommission(toDoubleSafe(tokens, 10 + aOffset));
            pr.setFXCMPosOpenTime(toTimeSafe(tokens, 11 + aOffset));
            // The open time at 11 also serves as the transaction time.
            pr.setTransactTime(toTimeSafe(tokens, 11 + aOffset));
            pr.setSettlPrice(toDoubleSafe(tokens, 12 + aOffset));
            pr.setPositionQty(toPositionQtySafe(tokens, 14 + aOffset, 15 + aOffset, ts));
            pr.getParties().setFXCMTraderLoginId(toStringSafe(tokens, 16 + aOffset));
            pr.getParties().setFXCMAcctName(toStringSafe(tokens, 17 + aOffset));
            // Replaces the settle price from 12 with the origin rate at 19 under the origin-rate
            // condition.
            if (aUserKind == 24 && mUseOriginRate) {
                pr.setSettlPrice(toDoubleSafe(tokens, 19 + aOffset));
            }
            pr.setFXCMUsedMargin(toDoubleSafe(tokens, 22 + aOffset));
            pr.getParties().setFXCMAcctType(toIntSafe(tokens, 23 + aOffset));
            pr.setOrderID(toStringSafe(tokens, 24 + aOffset));
            pr.setClOrdID(toStringSafe(tokens, 25 + aOffset));
            pr.setSecondaryClOrdID(toStringSafe(tokens, 26 + aOffset));
            // A null instrument or missing currency leaves the currency unset without failing the
            // trade.
            try {
                pr.setCurrency(ts.getCurrency());
            } catch (Exception e) {
                //do nothing
            }
            pr.setTradingSessionID(aTradingSessionID);
            pr.setTradingSessionSubID(aTradingSessionSubID);
            pr.setListID(toStringSafe(tokens, 28 + aOffset));
            pr.setFXCMPosIDRef(toStringSafe(tokens, 29 + aOffset));
        }

        return pr;
    }

    /**
     * set securities
     *
     * @param aMsg message
     */
    public void setInstruments(final String aMsg) {
        // Uses the parser's own session status, which must already be set by init.
        setInstruments(aMsg, null);
    }

    /**
     * set securities
     *
     * @param aMsg security message
     */
    public void setSecurities(final String aMsg) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing initial security list message = " + aMsg);
        }

        // Clears every known instrument before loading, so this list replaces the previous set
        // rather than merging with it.
        mTradingSessionStatus.clearInstruments();

        final String[] lines = Util.splitToArray(aMsg, "\n");

        for (final String ln : lines) {
            final String[] tokens = Util.splitToArray(ln, ";");

            // Lines with fewer than two tokens are ignored.
            if (tokens.length > 1) {
                final TradingSecurityAdj instAdj = new TradingSecurityAdj();
                // This list has its own field layout: id 0, symbol 1, sort order 2, product 3,
                // trading status 5. It is not the parseInstrument layout, and no offset is used.
                instAdj.setFXCMSymID(toIntSafe(tokens, 0));
                instAdj.setSymbol(toStringSafe(tokens, 1));
                instAdj.setFXCMSymSortOrder(toIntSafe(tokens, 2));
                fillProduct(instAdj, toIntSafe(tokens, 3));
                instAdj.setFXCMTradingStatus(toStringSafe(tokens, 5));

                this.mTradingSessionStatus.setSecurity(instAdj);
            }
        }

        this.mLogger.debug(mTradingSessionStatus);
    }

    /**
     * Stores the raw product id and sets a product code from it. Ids 1 to 7 each have a code, and
     * several ids share one.
     */
    private static void fillProduct(TradingSecurityAdj instAdj, final int fxcmProductID) {
        instAdj.setFXCMProductID(fxcmProductID);
        // Any id outside 1 to 7, including the 0 that a missing field gives, gets the same code as
        // id 7.
        if (fxcmProductID == 1) {
            instAdj.setProduct(4);
        } else if (fxcmProductID == 2) {
            instAdj.setProduct(7);
        } else if (fxcmProductID == 3) {
            instAdj.setProduct(2);
        } else if (fxcmProductID == 4) {
            instAdj.setProduct(6);
        } else if (fxcmProductID == 5) {
            instAdj.setProduct(2);
        } else if (fxcmProductID == 6) {
            instAdj.setProduct(2);
        } else if (fxcmProductID == 7) {
            instAdj.setProduct(12);
        } else {
            //set default one
            instAdj.setProduct(12);
        }
    }

    /**
     * set securities
     *
     * @param aMsg                  message
     * @param aTradingSessionStatus trading session status or null for default one
     */
    public void setInstruments(final String aMsg, final TradingSessionStatusAdj aTradingSessionStatus) {
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug("parsing initial currency message = " + aMsg);
        }

        // A non-null argument replaces the parser's own status for storing. parseInstrument still
        // looks up earlier values through the parser's own status.
        TradingSessionStatusAdj tradingSessionStatus = this.mTradingSessionStatus;

        if (aTradingSessionStatus != null) {
            tradingSessionStatus = aTradingSessionStatus;
        }

        final String[] lines = Util.splitToArray(aMsg, "\n");

        for (final String line : lines) {
            // Rows use offset -2, and rows without separators give null and are skipped.
            final TradingSecurityAdj instAdj = parseInstrument(line, -2);

            if (instAdj != null) {
                final TradingSecurityAdj adj = tradingSessionStatus.getTradingSecurityAdj(instAdj.getFXCMSymID());

                // For an already known id, the existing entry is filled from the parsed one, and
                // then the parsed object is stored.
                if (adj != null) {
                    adj.fill(instAdj);
                    tradingSessionStatus.setSecurity(instAdj);
                } else if (instAdj.isValid()) {
                    // A new security is stored only when isValid accepts it; otherwise it is
                    // skipped and, with debug on, logged.
                    tradingSessionStatus.setSecurity(instAdj);
                } else if (this.mLogger.isDebugEnabled()) {
                    this.mLogger.debug("-- skip adding invalid security " + instAdj);
                }
            }
        }
    }

    /**
     * whether to use original rate
     *
     * @param aUseOriginRate boolean
     */
    public void setUseOriginRate(final boolean aUseOriginRate) {
        // Read on every parse call, so changing it affects all later orders, trades and closed
        // trades.
        this.mUseOriginRate = aUseOriginRate;
    }

    /**
     * @return trading session status
     */
    public TradingSessionStatusAdj getTradingSessionStatus() {
        // Null until init has run.
        return this.mTradingSessionStatus;
    }
}
