package com.pridaria.stubs;

import static com.pridaria.stubs.TradingServerStub.dasDate;
import static com.pridaria.stubs.TradingServerStub.map;
import static com.pridaria.stubs.TradingServerStub.params;
import static com.pridaria.stubs.TradingServerStub.reply;
import static com.pridaria.stubs.TradingServerStub.str;

import com.pridaria.fix.UTCTimestamp;
import com.pridaria.stubs.TradingServerStub.Handler;
import com.pridaria.stubs.TradingServerStub.Session;
import com.pridaria.stubs.TradingServerStub.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * STAND-IN, part of the trading server stand-in (see {@link TradingServerStub}): its trading desk,
 * which answers what the FIX session layer sends. It is not the real server. It keeps a small
 * state in memory (system parameters, instruments with their offers, one account per user,
 * orders, open and closed positions, quotes) and computes each reply from the request and that
 * state:
 * <ul>
 * <li>35=g gets the trading session status 35=h with the parameters and the securities;</li>
 * <li>U54 commands get U55 replies whose parameter DAS holds semicolon separated lines (system
 * parameters, instruments, offers, accounts, orders, open and closed positions, order status),
 * or U52 rejects that echo the request's parameters;</li>
 * <li>what changes is pushed as U60 lines (ORDER, TRADE, CLSDTRADE, ACCT, OFFER, RFQ, MAIL, PARAM,
 * INSTRMT, SESSN) for the next poll of the user's sessions.</li>
 * </ul>
 * Market orders fill at once at the current price; entry, stop and limit orders wait until
 * {@link #move} moves the price across their rate. Batches carry order lists: OCO orders share a
 * contingency id and cancel each other when one fills; OTO secondaries wait for their primary.
 */
public class TradingDesk {

    /** Custom order status codes (tag 9051) of the ORDER lines. */
    static final String WAITING = "W", EXECUTED = "F", CANCELLED = "C", REQUOTED = "Q";
    /** Custom order type codes (tag 9050) of the parameter OrderType and of the ORDER lines. */
    static final String OPEN = "O", OPEN_MARKET = "OM", CLOSE = "C", CLOSE_MARKET = "CM", ENTRY_LIMIT = "LE", ENTRY_STOP = "SE",
            LIMIT = "L", STOP = "S";
    /** margin an open lot uses, in the account currency */
    static final double LOT_MARGIN = 20;

    /** An instrument and its offer. */
    public static class Offer {
        public final int mID;
        public final String mSymbol;
        /** the symbol the price hosts quote the offer under */
        public final String mSymbolEx;
        final String mCurrency;
        final int mPrecision;
        final double mPointSize;
        final int mStream;
        double mBid, mAsk, mHigh, mLow;
        /** O open or C closed, as INSTRMT lines and 9096 carry it; the instrument table says T (subscribed) */
        String mTradingStatus = "O";
        long mSequence;

        Offer(int aID, String aSymbol, int aPrecision, int aStream, double aBid, double aAsk) {
            mID = aID;
            mSymbol = aSymbol;
            mSymbolEx = aSymbol.replace("/", "");
            mStream = aStream;
            mCurrency = aSymbol.substring(0, 3);
            mPrecision = aPrecision;
            mPointSize = Math.pow(10, 1 - aPrecision);
            mBid = mLow = aBid;
            mAsk = mHigh = aAsk;
        }

        String rate(double aRate) {
            return String.format(Locale.ROOT, "%." + mPrecision + "f", aRate);
        }
    }

    /** A user's account. */
    public static class Account {
        public final long mID;
        public final String mName;
        final User mUser;
        double mBalance = 50000;
        double mDayStart = 50000;

        Account(long aID, User aUser) {
            mID = aID;
            mName = String.valueOf(aID);
            mUser = aUser;
        }
    }

    /** An order and the lines it was reported with. */
    public static class Order {
        public final String mID;
        final Account mAccount;
        final Offer mOffer;
        final String mSide;
        final String mType;
        final String mTradeID;
        final List<String[]> mHistory = new ArrayList<String[]>();
        String mQID, mQTXT, mOriginQID, mTIF, mListID, mContingencyID, mContingencyType, mPrimaryQID, mExecID;
        public String mStatus = WAITING;
        int mLots, mFilledLots;
        double mRate, mExecRate;
        /** an OTO secondary is not active until its primary fills */
        boolean mActive = true;
        String mTime;

        Order(String aID, Account aAccount, Offer aOffer, String aSide, String aType, String aTradeID) {
            mID = aID;
            mAccount = aAccount;
            mOffer = aOffer;
            mSide = aSide;
            mType = aType;
            mTradeID = aTradeID;
        }

        boolean isEntry() {
            return !mType.equals(OPEN) && !mType.equals(OPEN_MARKET) && !mType.equals(CLOSE) && !mType.equals(CLOSE_MARKET);
        }

        boolean isLive() {
            return WAITING.equals(mStatus) || REQUOTED.equals(mStatus);
        }
    }

    /** An open or closed position. */
    public static class Trade {
        public final String mID;
        final Account mAccount;
        final Offer mOffer;
        final String mSide;
        final int mLots;
        final double mOpenRate;
        final String mOpenTime;
        final Order mOpenOrder;
        Order mCloseOrder;
        double mCloseRate, mPnl;
        String mCloseTime;

        Trade(String aID, Order aOrder, double aRate, String aTime) {
            mID = aID;
            mAccount = aOrder.mAccount;
            mOffer = aOrder.mOffer;
            mSide = aOrder.mSide;
            mLots = aOrder.mLots;
            mOpenRate = aRate;
            mOpenTime = aTime;
            mOpenOrder = aOrder;
        }
    }

    /** A quote given to a request for quote. */
    static class Quote {
        final String mID;
        final String mRequestID;
        final Account mAccount;
        final Offer mOffer;
        final String mQuantity;

        Quote(String aID, String aRequestID, Account aAccount, Offer aOffer, String aQuantity) {
            mID = aID;
            mRequestID = aRequestID;
            mAccount = aAccount;
            mOffer = aOffer;
            mQuantity = aQuantity;
        }
    }

    private final TradingServerStub mServer;
    private final Map<String, String> mParameters = new LinkedHashMap<String, String>();
    private final Map<String, Offer> mOffers = new LinkedHashMap<String, Offer>();
    private final List<Consumer<Offer>> mMoveListeners = new ArrayList<Consumer<Offer>>();
    private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
    private final Map<String, Order> mOrders = new LinkedHashMap<String, Order>();
    private final Map<String, Trade> mTrades = new LinkedHashMap<String, Trade>();
    private final Map<String, Trade> mClosedTrades = new LinkedHashMap<String, Trade>();
    private final Map<String, Quote> mQuotes = new LinkedHashMap<String, Quote>();
    private long mLastID = 100;
    /** the list id, contingency type and group of the batch being handled */
    private String mBatchListID, mBatchContingency, mBatchGroup;

    /** Fills the desk and registers its handlers on aServer. */
    @SuppressWarnings("unchecked")
    TradingDesk(TradingServerStub aServer) {
        mServer = aServer;
        mParameters.put("FixSupport", "FIXDAS");
        mParameters.put("SYSTEM_TYPE", "DEMO");
        mParameters.put("MARKET_OPEN", "Y");
        mParameters.put("BASE_CRNCY", "USD");
        mParameters.put("BASE_UNIT_SIZE", "1000");
        mParameters.put("SERVER_TIME_UTC", "UTC");
        mParameters.put("BASE_TIME_ZONE", "UTC");
        addOffer(new Offer(1, "EUR/USD", 5, 1, 1.08500, 1.08520));
        addOffer(new Offer(2, "USD/JPY", 3, 1, 151.200, 151.230));
        addOffer(new Offer(3, "GBP/USD", 5, 2, 1.26400, 1.26425));

        aServer.on("g", this::tradingSessionStatus);
        aServer.on("U54/3", (s, req, out) -> out.add(answer(req, s, systemParameters())));
        aServer.on("U54/25", this::instruments);
        aServer.on("U54/139", this::instruments);
        aServer.on("U54/167", this::instruments);
        aServer.on("U54/166", (s, req, out) -> out.add(answer(req, s, securityList())));
        aServer.on("U54/9", this::offers);
        for (String cmd : new String[] {"5", "79", "80", "89"}) {
            aServer.on("U54/" + cmd, this::accounts);
        }
        for (String cmd : new String[] {"8", "27", "45", "46", "132"}) {
            aServer.on("U54/" + cmd, this::orders);
        }
        for (String cmd : new String[] {"10", "28", "43", "44", "81", "82", "83", "84"}) {
            aServer.on("U54/" + cmd, (s, req, out) -> positions(s, req, out, mTrades));
        }
        for (String cmd : new String[] {"67", "68", "69", "70", "85", "86", "87", "88", "118"}) {
            aServer.on("U54/" + cmd, (s, req, out) -> positions(s, req, out, mClosedTrades));
        }
        aServer.on("U54/117", this::orderStatus);
        aServer.on("U54/34", this::createOrder);
        aServer.on("U54/31", this::acceptRequote);
        aServer.on("U54/15", this::rejectRequote);
        aServer.on("U54/19", this::deleteOrder);
        aServer.on("U54/20", this::changeOrder);
        aServer.on("U54/131", this::contingency);
        aServer.on("U54/16", this::requestForQuote);
        aServer.on("U54/18", this::deleteQuote);
        aServer.on("U54/71", (s, req, out) -> out.add(answer(req, s, s.mSID)));
        // a trading logon also gives the security list (parameter EXTRA.166); a batch's header
        // tells how the orders in it are linked
        Handler logon = aServer.handler("BE/1");
        aServer.on("BE/1", (s, req, out) -> {
            logon.handle(s, req, out);
            Map<String, Object> bf = out.get(out.size() - 1);
            if ("1".equals(bf.get("926")) && bf.get("9016") instanceof List) {
                ((List<Map<String, Object>>) bf.get("9016")).add(map("9017", "EXTRA.166", "9018", securityList()));
            }
        });
        Handler batch = aServer.handler("U54.Batch.Req");
        aServer.on("U54.Batch.Req", (s, req, out) -> {
            synchronized (this) {
                mBatchContingency = str(req, "1385") != null ? str(req, "1385") : "131".equals(str(req, "9028")) ? "1" : null;
                mBatchListID = str(req, "262");
                try {
                    batch.handle(s, req, out);
                } finally {
                    mBatchListID = mBatchContingency = mBatchGroup = null;
                }
            }
        });
    }

    private void addOffer(Offer aOffer) {
        mOffers.put(aOffer.mSymbol, aOffer);
    }

    // ---------------------------------------------------------------- what tests and the operator do

    public synchronized List<Offer> getOffers() {
        return new ArrayList<Offer>(mOffers.values());
    }

    /** Adds a listener told of each price move. */
    public synchronized void addMoveListener(Consumer<Offer> aListener) {
        mMoveListeners.add(aListener);
    }

    /** The account of a user (made at first use). */
    public synchronized Account getAccount(User aUser) {
        return mAccounts.computeIfAbsent(aUser.mLogin, k -> new Account(10000 + aUser.mUserID, aUser));
    }

    public synchronized boolean hasQuote(String aQuoteID) {
        return mQuotes.containsKey(aQuoteID);
    }

    /** Moves the price of a symbol: pushes the offer and fills the waiting orders the move reaches. */
    public synchronized void move(String aSymbol, double aBid, double aAsk) {
        Offer o = mOffers.get(aSymbol);
        o.mBid = aBid;
        o.mAsk = aAsk;
        o.mHigh = Math.max(o.mHigh, aAsk);
        o.mLow = Math.min(o.mLow, aBid);
        o.mSequence++;
        pushAll(line(offerFields(o, "U"), 0));
        mMoveListeners.forEach(l -> l.accept(o));
        for (Order order : new ArrayList<Order>(mOrders.values())) {
            if (order.mOffer == o && order.mActive && WAITING.equals(order.mStatus) && reached(order)) {
                fill(order);
            }
        }
    }

    /** Changes a system parameter and pushes it to every trading session. */
    public synchronized void setParameter(String aName, String aValue) {
        mParameters.put(aName, aValue);
        pushAll("PARAM;U;" + aName + ";;;;" + aValue);
    }

    /** Changes the trading status of an instrument and pushes it. */
    public synchronized void setTradingStatus(String aSymbol, String aStatus) {
        Offer o = mOffers.get(aSymbol);
        o.mTradingStatus = aStatus;
        pushAll(line(instrumentFields(o, "U"), 0));
    }

    /** Sends a mail to the sessions of a user. */
    public synchronized void mail(User aUser, String aFrom, String aSubject, String aText) {
        push(getAccount(aUser), "MAIL;I;" + nextID() + ";;;" + dasDate() + ";" + aFrom + ";;;" + aText + ";" + aSubject + ";" + nextID());
    }

    /** Tells a session that the server has ended it. */
    public void endSession(Session aSession) {
        aSession.push(u60("SESSN;D;" + aSession.mSID));
    }

    // ---------------------------------------------------------------- session status, parameters, instruments

    private synchronized void tradingSessionStatus(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        List<Map<String, Object>> securities = new ArrayList<Map<String, Object>>();
        int sort = 0;
        for (Offer o : mOffers.values()) {
            securities.add(map("55", o.mSymbol, "9000", String.valueOf(o.mID), "9001", String.valueOf(o.mPrecision), "9002", String.valueOf(o.mPointSize),
                    "9005", String.valueOf(++sort), "15", o.mCurrency, "561", mParameters.get("BASE_UNIT_SIZE"), "460", "4", "9080", "1",
                    "9096", o.mTradingStatus));
        }
        List<Map<String, Object>> parameters = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, String> e : mParameters.entrySet()) {
            parameters.add(map("9017", e.getKey(), "9018", e.getValue()));
        }
        aOut.add(reply(aRequest, aSession, "h", "335", str(aRequest, "335"), "339", "DEMO".equals(mParameters.get("SYSTEM_TYPE")) ? "2" : "3",
                "340", "Y".equals(mParameters.get("MARKET_OPEN")) ? "2" : "3", "60", new UTCTimestamp().toString(), "9030", mParameters.get("BASE_TIME_ZONE"),
                "9016", parameters, "146", securities));
    }

    private synchronized String systemParameters() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mParameters.entrySet()) {
            sb.append(e.getKey()).append(';').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    /** Rows offer id;symbol;sort order;product id;price stream;subscription status;external symbol. */
    private synchronized String securityList() {
        StringBuilder sb = new StringBuilder();
        int sort = 0;
        for (Offer o : mOffers.values()) {
            sb.append(o.mID).append(';').append(o.mSymbol).append(';').append(++sort).append(";1;").append(o.mStream).append(";T;")
                    .append(o.mSymbolEx).append('\n');
        }
        return sb.toString();
    }

    private synchronized void instruments(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        StringBuilder sb = new StringBuilder();
        for (Offer o : mOffers.values()) {
            sb.append(line(instrumentFields(o, "I"), 2)).append('\n');
        }
        aOut.add(answer(aRequest, aSession, sb.toString()));
    }

    private String[] instrumentFields(Offer aOffer, String aOp) {
        String[] f = fields(39, "INSTRMT", aOp);
        f[2] = String.valueOf(aOffer.mID);
        f[6] = "0";
        f[7] = "0";
        f[11] = aOffer.mSymbol;
        f[12] = aOffer.mCurrency;
        f[13] = mParameters.get("BASE_UNIT_SIZE");
        f[14] = String.valueOf(aOffer.mPrecision);
        f[15] = String.valueOf(aOffer.mPointSize);
        f[16] = String.valueOf(aOffer.mID);
        f[20] = "T";
        f[23] = "1";
        f[24] = "1";
        f[25] = "Standard";
        f[35] = aOffer.mTradingStatus;
        return f;
    }

    private synchronized void offers(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        String symbols = params(aRequest).get("symbols");
        List<String> wanted = symbols == null ? null : Arrays.asList(symbols.split(","));
        StringBuilder sb = new StringBuilder();
        for (Offer o : mOffers.values()) {
            if (wanted == null || wanted.contains(o.mSymbol)) {
                sb.append(line(offerFields(o, "I"), 2)).append('\n');
            }
        }
        aOut.add(answer(aRequest, aSession, sb.toString()));
    }

    private String[] offerFields(Offer aOffer, String aOp) {
        String[] f = fields(23, "OFFER", aOp);
        f[2] = String.valueOf(aOffer.mID);
        f[3] = String.valueOf(aOffer.mSequence);
        f[6] = dasDate();
        f[7] = aOffer.rate(aOffer.mBid);
        f[8] = aOffer.rate(aOffer.mAsk);
        f[15] = "T";
        f[16] = "T";
        f[17] = aOffer.rate(aOffer.mHigh);
        f[18] = aOffer.rate(aOffer.mLow);
        f[22] = String.valueOf(aOffer.mStream);
        return f;
    }

    // ---------------------------------------------------------------- accounts, orders, positions

    /** The session user's accounts that the request's AcctID, LoginID and AcctReportID select. */
    private List<Account> accountsOf(Session aSession, Map<String, String> aParams) {
        Account a = getAccount(aSession.mUser);
        boolean match = (aParams.get("AcctID") == null || aParams.get("AcctID").equals(String.valueOf(a.mID)))
                && (aParams.get("LoginID") == null || aParams.get("LoginID").equals(a.mUser.mLogin))
                && (aParams.get("AcctReportID") == null || aParams.get("AcctReportID").equals(a.mName));
        return match ? Arrays.asList(a) : new ArrayList<Account>();
    }

    private synchronized void accounts(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        StringBuilder sb = new StringBuilder();
        for (Account a : accountsOf(aSession, params(aRequest))) {
            sb.append(line(accountFields(a, "I"), 2)).append('\n');
        }
        aOut.add(answer(aRequest, aSession, sb.toString()));
    }

    private String[] accountFields(Account aAccount, String aOp) {
        double used = 0, pnl = 0;
        int lots = 0;
        for (Trade t : mTrades.values()) {
            if (t.mAccount == aAccount) {
                used += t.mLots * LOT_MARGIN;
                pnl += pnl(t, closeRate(t));
                lots += t.mLots;
            }
        }
        String[] f = fields(49, "ACCT", aOp);
        f[2] = String.valueOf(aAccount.mID);
        f[3] = aAccount.mName;
        f[6] = money(aAccount.mBalance);
        f[7] = money(used);
        f[8] = "N";
        f[9] = aAccount.mName;
        f[10] = aAccount.mUser.mLogin;
        f[11] = aAccount.mUser.mLogin;
        f[15] = "32";
        f[17] = money(used);
        f[18] = money(aAccount.mDayStart);
        f[19] = money(aAccount.mBalance - aAccount.mDayStart);
        f[36] = "Y";
        f[38] = "0.5";
        f[41] = String.valueOf(lots);
        f[48] = money(aAccount.mBalance + pnl);
        return f;
    }

    private synchronized void orders(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Map<String, String> p = params(aRequest);
        List<Account> accounts = accountsOf(aSession, p);
        boolean history = "132".equals(str(aRequest, "9028"));
        StringBuilder sb = new StringBuilder();
        for (Order o : mOrders.values()) {
            if (!accounts.contains(o.mAccount)) {
                continue;
            }
            if (history && matches(o, p)) {
                for (String[] f : o.mHistory) {
                    sb.append(line(f, 2)).append('\n');
                }
            } else if (!history && o.isLive()) {
                sb.append(line(orderFields(o, "I"), 2)).append('\n');
            }
        }
        aOut.add(answer(aRequest, aSession, sb.toString()));
    }

    /** Whether an order is the one the request's OrderID, OrderQID or OrderQTXT names. */
    private static boolean matches(Order aOrder, Map<String, String> aParams) {
        return aParams.get("OrderID") != null ? aParams.get("OrderID").equals(aOrder.mID)
                : aParams.get("OrderQID") != null ? aParams.get("OrderQID").equals(aOrder.mQID)
                : aOrder.mQTXT != null && aOrder.mQTXT.equals(aParams.get("OrderQTXT"));
    }

    private synchronized void orderStatus(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Map<String, String> p = params(aRequest);
        List<Account> accounts = accountsOf(aSession, p);
        for (Order o : mOrders.values()) {
            if (accounts.contains(o.mAccount) && matches(o, p)) {
                aOut.add(answer(aRequest, aSession, line(orderFields(o, "S"), 0)));
                return;
            }
        }
        aOut.add(refuse(aRequest, aSession, "Order not found"));
    }

    private synchronized void positions(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut, Map<String, Trade> aTrades) {
        Map<String, String> p = params(aRequest);
        List<Account> accounts = accountsOf(aSession, p);
        long from = dasTime(p.get("DtFrom")), to = p.get("DtTo") == null || p.get("DtTo").isEmpty() ? Long.MAX_VALUE : dasTime(p.get("DtTo")) + 86399999;
        Predicate<Trade> filter = t -> accounts.contains(t.mAccount)
                && (p.get("TradeID") == null || p.get("TradeID").equals(t.mID))
                && (p.get("OrderID") == null || p.get("OrderID").equals(t.mOpenOrder.mID))
                && (p.get("OriginQID") == null || p.get("OriginQID").equals(t.mOpenOrder.mQID))
                && (p.get("OriginQTXT") == null || p.get("OriginQTXT").equals(t.mOpenOrder.mQTXT))
                && (t.mCloseTime == null || dasTime(t.mCloseTime) >= from && dasTime(t.mCloseTime) <= to);
        StringBuilder sb = new StringBuilder();
        for (Trade t : aTrades.values()) {
            if (filter.test(t)) {
                sb.append(line(t.mCloseTime == null ? tradeFields(t, "I") : closedTradeFields(t, "I"), 2)).append('\n');
            }
        }
        aOut.add(answer(aRequest, aSession, sb.toString()));
    }

    private String[] orderFields(Order aOrder, String aOp) {
        String[] f = fields(59, "ORDER", aOp);
        f[2] = aOrder.mID;
        f[3] = aOrder.mExecID;
        f[4] = aOrder.mQID;
        f[5] = aOrder.mQTXT;
        f[6] = aOrder.mTime;
        f[9] = aOrder.mOffer.rate(aOrder.mRate);
        f[11] = aOrder.mTradeID;
        f[12] = String.valueOf(aOrder.mAccount.mID);
        f[13] = aOrder.mAccount.mName;
        f[14] = String.valueOf(aOrder.mOffer.mID);
        f[15] = aOrder.mSide;
        f[16] = String.valueOf(aOrder.mLots - aOrder.mFilledLots);
        f[19] = aOrder.mAccount.mUser.mLogin;
        f[20] = aOrder.mAccount.mUser.mLogin;
        f[21] = f[9];
        f[28] = "32";
        f[31] = aOrder.mTIF;
        f[34] = aOrder.mType;
        f[35] = aOrder.mStatus;
        f[36] = aOrder.mOriginQID;
        f[40] = String.valueOf(aOrder.mLots);
        f[41] = String.valueOf(aOrder.mFilledLots);
        f[42] = aOrder.mListID;
        f[43] = aOrder.mExecRate == 0 ? null : aOrder.mOffer.rate(aOrder.mExecRate);
        f[47] = aOrder.mContingencyID;
        f[55] = aOrder.mContingencyType;
        return f;
    }

    private String[] tradeFields(Trade aTrade, String aOp) {
        String[] f = fields(30, "TRADE", aOp);
        f[2] = aTrade.mID;
        f[3] = aTrade.mID;
        f[6] = String.valueOf(aTrade.mAccount.mID);
        f[7] = aTrade.mAccount.mName;
        f[8] = String.valueOf(aTrade.mOffer.mID);
        f[9] = "0";
        f[10] = "0";
        f[11] = aTrade.mOpenTime;
        f[12] = aTrade.mOffer.rate(aTrade.mOpenRate);
        f[14] = aTrade.mSide;
        f[15] = String.valueOf(aTrade.mLots);
        f[16] = aTrade.mAccount.mUser.mLogin;
        f[17] = aTrade.mAccount.mUser.mLogin;
        f[19] = f[12];
        f[22] = money(aTrade.mLots * LOT_MARGIN);
        f[23] = "32";
        f[24] = aTrade.mOpenOrder.mID;
        f[25] = aTrade.mOpenOrder.mQID;
        f[26] = aTrade.mOpenOrder.mQTXT;
        f[28] = aTrade.mOpenOrder.mListID;
        return f;
    }

    private String[] closedTradeFields(Trade aTrade, String aOp) {
        String[] f = fields(35, "CLSDTRADE", aOp);
        f[2] = aTrade.mID;
        f[3] = aTrade.mID;
        f[6] = String.valueOf(aTrade.mAccount.mID);
        f[7] = aTrade.mAccount.mName;
        f[8] = String.valueOf(aTrade.mOffer.mID);
        f[9] = "0";
        f[10] = "0";
        f[11] = money(aTrade.mPnl);
        f[12] = aTrade.mOpenTime;
        f[13] = aTrade.mCloseTime;
        f[14] = aTrade.mOffer.rate(aTrade.mOpenRate);
        f[16] = aTrade.mOffer.rate(aTrade.mCloseRate);
        f[18] = aTrade.mSide;
        f[19] = String.valueOf(aTrade.mLots);
        f[20] = aTrade.mAccount.mUser.mLogin;
        f[21] = aTrade.mAccount.mUser.mLogin;
        f[23] = f[14];
        f[24] = f[16];
        f[26] = "32";
        f[27] = aTrade.mOpenOrder.mID;
        f[28] = aTrade.mOpenOrder.mQID;
        f[29] = aTrade.mOpenOrder.mQTXT;
        f[30] = aTrade.mCloseOrder.mID;
        f[31] = aTrade.mCloseOrder.mQID;
        f[32] = aTrade.mCloseOrder.mQTXT;
        f[33] = aTrade.mOpenOrder.mListID;
        return f;
    }

    // ---------------------------------------------------------------- order commands

    /**
     * Creates an order from the parameters the FIX layer sends: AcctReportID, AcctID, SIDE (FIX side
     * code), CCY1CCY2, OrderType, Rate, Quantity (lots), GTC (time in force), QTXT, TradeID (the
     * position a closing order closes), LIST_ID, PRIMARY_QID, CONTINGENCY_TYPE and CONTINGENCY_ID.
     */
    private synchronized void createOrder(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Map<String, String> p = params(aRequest);
        List<Account> accounts = accountsOf(aSession, p);
        Offer offer = mOffers.get(p.get("CCY1CCY2"));
        Trade trade = p.get("TradeID") == null ? null : mTrades.get(p.get("TradeID"));
        String type = p.get("OrderType") != null ? p.get("OrderType") : OPEN_MARKET;
        int lots = p.get("Quantity") == null ? 0 : (int) Double.parseDouble(p.get("Quantity"));
        String refusal = accounts.isEmpty() ? "Unknown account " + p.get("AcctReportID")
                : offer == null ? "Unknown instrument " + p.get("CCY1CCY2")
                : p.get("TradeID") != null && (trade == null || trade.mAccount != accounts.get(0)) ? "Unknown position " + p.get("TradeID")
                : lots <= 0 ? "Incorrect quantity " + p.get("Quantity")
                : !Arrays.asList(OPEN, OPEN_MARKET, CLOSE, CLOSE_MARKET, ENTRY_LIMIT, ENTRY_STOP, LIMIT, STOP).contains(type) ? "Unsupported order type " + type
                : !"O".equals(offer.mTradingStatus) ? "Instrument " + offer.mSymbol + " is not traded"
                : null;
        if (refusal != null) {
            aOut.add(refuse(aRequest, aSession, refusal));
            return;
        }
        Order o = new Order(nextID(), accounts.get(0), offer, "2".equals(p.get("SIDE")) ? "S" : "B", type, p.get("TradeID"));
        o.mQID = str(aRequest, "112");
        o.mQTXT = p.get("QTXT");
        o.mTIF = p.get("GTC");
        o.mListID = p.get("LIST_ID") != null ? p.get("LIST_ID") : mBatchListID;
        o.mLots = lots;
        o.mRate = p.get("Rate") == null ? 0 : Double.parseDouble(p.get("Rate"));
        o.mTime = dasDate();
        link(o, p);
        mOrders.put(o.mID, o);
        report(o, "I");
        aOut.add(answer(aRequest, aSession, o.mID));
        if (!o.isEntry() && o.mActive) {
            execute(o);
        }
    }

    /** Links an order of a batch to its list: OCO orders share a contingency id, OTO secondaries wait for their primary. */
    private void link(Order aOrder, Map<String, String> aParams) {
        String type = aParams.get("CONTINGENCY_TYPE") != null ? aParams.get("CONTINGENCY_TYPE") : mBatchContingency;
        if (type == null) {
            return;
        }
        if (mBatchGroup == null) {
            mBatchGroup = aParams.get("CONTINGENCY_ID") != null ? aParams.get("CONTINGENCY_ID") : nextID();
        }
        aOrder.mContingencyType = type;
        aOrder.mContingencyID = aParams.get("CONTINGENCY_ID") != null ? aParams.get("CONTINGENCY_ID") : mBatchGroup;
        aOrder.mPrimaryQID = aParams.get("PRIMARY_QID");
        aOrder.mActive = aOrder.mPrimaryQID == null;
    }

    /** A market order: filled at once, or requoted when it asks for a rate the market no longer gives. */
    private void execute(Order aOrder) {
        double market = "B".equals(aOrder.mSide) ? aOrder.mOffer.mAsk : aOrder.mOffer.mBid;
        if ((OPEN.equals(aOrder.mType) || CLOSE.equals(aOrder.mType)) && aOrder.mRate != 0
                && Math.abs(aOrder.mRate - market) >= aOrder.mOffer.mPointSize / 2) {
            aOrder.mStatus = REQUOTED;
            aOrder.mRate = market;
            report(aOrder, "U");
        } else {
            fill(aOrder);
        }
    }

    private boolean reached(Order aOrder) {
        boolean buy = "B".equals(aOrder.mSide);
        double market = buy ? aOrder.mOffer.mAsk : aOrder.mOffer.mBid;
        boolean limit = ENTRY_LIMIT.equals(aOrder.mType) || LIMIT.equals(aOrder.mType);
        return limit == buy ? market <= aOrder.mRate : market >= aOrder.mRate;
    }

    /** Fills an order: opens a position, or closes the one it names; then its list follows. */
    private void fill(Order aOrder) {
        Offer offer = aOrder.mOffer;
        double rate = "B".equals(aOrder.mSide) ? offer.mAsk : offer.mBid;
        String now = dasDate();
        aOrder.mStatus = EXECUTED;
        aOrder.mFilledLots = aOrder.mLots;
        aOrder.mExecRate = rate;
        report(aOrder, "U");
        if (aOrder.mTradeID != null) {
            Trade t = mTrades.remove(aOrder.mTradeID);
            if (t != null) {
                t.mCloseOrder = aOrder;
                t.mCloseRate = rate;
                t.mCloseTime = now;
                t.mPnl = pnl(t, rate);
                t.mAccount.mBalance += t.mPnl;
                mClosedTrades.put(t.mID, t);
                push(t.mAccount, line(tradeFields(t, "D"), 0), line(closedTradeFields(t, "I"), 0), line(accountFields(t.mAccount, "U"), 0));
            }
        } else {
            Trade t = new Trade(nextID(), aOrder, rate, now);
            mTrades.put(t.mID, t);
            push(t.mAccount, line(tradeFields(t, "I"), 0), line(accountFields(t.mAccount, "U"), 0));
        }
        for (Order other : new ArrayList<Order>(mOrders.values())) {
            if (other == aOrder || !other.isLive()) {
                continue;
            }
            if (aOrder.mQID != null && aOrder.mQID.equals(other.mPrimaryQID)) {
                other.mActive = true;
                if (!other.isEntry()) {
                    execute(other);
                } else if (reached(other)) {
                    fill(other);
                }
            } else if (aOrder.mContingencyID != null && aOrder.mContingencyID.equals(other.mContingencyID) && other.mActive
                    && ("1".equals(aOrder.mContingencyType) || "4".equals(aOrder.mContingencyType) && aOrder.mPrimaryQID != null)
                    || aOrder.mTradeID != null && aOrder.mTradeID.equals(other.mTradeID)) {
                // the other orders of an OCO group (or of OTOCO's secondaries), and those on a closed position
                cancel(other);
            }
        }
    }

    private void cancel(Order aOrder) {
        aOrder.mStatus = CANCELLED;
        report(aOrder, "U");
        for (Order other : mOrders.values()) {
            if (aOrder.mQID != null && aOrder.mQID.equals(other.mPrimaryQID) && other.isLive()) {
                cancel(other);
            }
        }
    }

    /** Finds the live order the request's OrderID names in the session user's accounts; null after adding a refusal. */
    private Order liveOrder(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Map<String, String> p = params(aRequest);
        Order o = mOrders.get(p.get("OrderID"));
        String refusal = o == null || !accountsOf(aSession, p).contains(o.mAccount) ? "Order " + p.get("OrderID") + " not found"
                : !o.isLive() ? "Order " + o.mID + " is not active" : null;
        if (refusal != null) {
            aOut.add(refuse(aRequest, aSession, refusal));
            return null;
        }
        return o;
    }

    private synchronized void deleteOrder(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Order o = liveOrder(aSession, aRequest, aOut);
        if (o != null) {
            aOut.add(answer(aRequest, aSession, o.mID));
            cancel(o);
        }
    }

    /** Changes the rate (Rate) or amount (ORDR_QTY or Quantity, in lots) of a waiting order. */
    private synchronized void changeOrder(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Order o = liveOrder(aSession, aRequest, aOut);
        if (o == null) {
            return;
        }
        Map<String, String> p = params(aRequest);
        String qty = p.get("Quantity") != null ? p.get("Quantity") : p.get("ORDR_QTY");
        if (qty != null && (int) Double.parseDouble(qty) <= 0 || !o.isEntry() && p.get("Rate") != null) {
            aOut.add(refuse(aRequest, aSession, qty != null ? "Incorrect quantity " + qty : "The rate of a market order can't change"));
            return;
        }
        o.mOriginQID = p.get("OriginQID") != null ? p.get("OriginQID") : o.mQID;
        o.mQID = str(aRequest, "112");
        o.mRate = p.get("Rate") != null ? Double.parseDouble(p.get("Rate")) : o.mRate;
        o.mLots = qty != null ? (int) Double.parseDouble(qty) : o.mLots;
        aOut.add(answer(aRequest, aSession, o.mID));
        report(o, "U");
        if (o.mActive && reached(o)) {
            fill(o);
        }
    }

    /** Puts a waiting order into a contingency group (CONTINGENCY_ID), or takes it out of its group. */
    private synchronized void contingency(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Order o = liveOrder(aSession, aRequest, aOut);
        if (o != null) {
            Map<String, String> p = params(aRequest);
            o.mContingencyID = p.get("CONTINGENCY_ID");
            o.mContingencyType = o.mContingencyID == null ? null : p.get("CONTINGENCY_TYPE") != null ? p.get("CONTINGENCY_TYPE") : mBatchContingency;
            o.mQID = str(aRequest, "112");
            aOut.add(answer(aRequest, aSession, o.mID));
            report(o, "U");
        }
    }

    /** A requoted order (OrderID) is filled at the rate it was requoted at, if the market still gives it. */
    private synchronized void acceptRequote(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Order o = liveOrder(aSession, aRequest, aOut);
        if (o != null) {
            if (!REQUOTED.equals(o.mStatus)) {
                aOut.add(refuse(aRequest, aSession, "Order " + o.mID + " is not requoted"));
                return;
            }
            aOut.add(answer(aRequest, aSession, o.mID));
            execute(o);
        }
    }

    private synchronized void rejectRequote(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Order o = liveOrder(aSession, aRequest, aOut);
        if (o != null) {
            aOut.add(answer(aRequest, aSession, o.mID));
            cancel(o);
        }
    }

    // ---------------------------------------------------------------- quotes

    /** A request for quote (AcctID is the account, OfferID the instrument, Quantity the amount): a quote is pushed. */
    private synchronized void requestForQuote(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Map<String, String> p = params(aRequest);
        Account a = getAccount(aSession.mUser);
        Offer offer = null;
        for (Offer o : mOffers.values()) {
            offer = String.valueOf(o.mID).equals(p.get("OfferID")) ? o : offer;
        }
        if (offer == null || p.get("AcctID") != null && !p.get("AcctID").equals(a.mName)) {
            aOut.add(refuse(aRequest, aSession, offer == null ? "Unknown offer " + p.get("OfferID") : "Unknown account " + p.get("AcctID")));
            return;
        }
        Quote q = new Quote(nextID(), str(aRequest, "112"), a, offer, p.get("Quantity"));
        mQuotes.put(q.mID, q);
        aOut.add(answer(aRequest, aSession, q.mID));
        push(a, "RFQ;I;" + nextID() + ";;" + q.mRequestID + ";;" + a.mID + ";" + a.mName + ";" + offer.mID + ";" + q.mQuantity + ";;;30;"
                + offer.rate(offer.mAsk) + ";" + offer.rate(offer.mBid) + ";" + q.mID + ";" + a.mUser.mLogin + ";" + a.mUser.mLogin);
    }

    private synchronized void deleteQuote(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Quote q = mQuotes.get(params(aRequest).get("RQID"));
        if (q == null || q.mAccount != getAccount(aSession.mUser)) {
            aOut.add(refuse(aRequest, aSession, "Quote " + params(aRequest).get("RQID") + " not found"));
            return;
        }
        mQuotes.remove(q.mID);
        aOut.add(answer(aRequest, aSession, q.mID));
        push(q.mAccount, "RFQ;D;;;" + q.mRequestID + ";;" + q.mAccount.mID + ";" + q.mAccount.mName + ";" + q.mOffer.mID + ";;;;;;;" + q.mID);
    }

    // ---------------------------------------------------------------- helpers

    private synchronized String nextID() {
        return String.valueOf(++mLastID);
    }

    /** Keeps an order's line in its history and pushes it to its user's sessions. */
    private void report(Order aOrder, String aOp) {
        aOrder.mExecID = nextID();
        String[] f = orderFields(aOrder, aOp);
        aOrder.mHistory.add(f);
        push(aOrder.mAccount, line(f, 0));
    }

    /** Pushes lines to the trading sessions of an account's user. */
    private void push(Account aAccount, String... aLines) {
        for (Session s : mServer.sessions()) {
            if (s.mUser == aAccount.mUser && s.mParentSID == null) {
                s.push(u60(aLines));
            }
        }
    }

    private void pushAll(String... aLines) {
        for (Session s : mServer.sessions()) {
            if (s.mParentSID == null) {
                s.push(u60(aLines));
            }
        }
    }

    private static Map<String, Object> u60(String... aLines) {
        return map("35", "U60", "58", "0;" + dasDate() + "\n" + String.join("\n", aLines));
    }

    /** A U55 reply carrying the request's parameters and the payload DAS. */
    private static Map<String, Object> answer(Map<String, Object> aRequest, Session aSession, String aDas) {
        List<Map<String, Object>> list = echo(aRequest);
        list.add(map("9017", "DAS", "9018", aDas));
        return reply(aRequest, aSession, "U55", "9028", str(aRequest, "9028"), "9016", list);
    }

    /** A U52 reject carrying the request's parameters and the reason. */
    private static Map<String, Object> refuse(Map<String, Object> aRequest, Session aSession, String aText) {
        return reply(aRequest, aSession, "U52", "9028", str(aRequest, "9028"), "372", "U54", "9025", "1", "58", aText, "9029", aText,
                "9016", echo(aRequest));
    }

    private static List<Map<String, Object>> echo(Map<String, Object> aRequest) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, String> e : params(aRequest).entrySet()) {
            if (!"SID".equals(e.getKey())) {
                list.add(map("9017", e.getKey(), "9018", e.getValue()));
            }
        }
        return list;
    }

    private static String[] fields(int aSize, String aType, String aOp) {
        String[] f = new String[aSize];
        f[0] = aType;
        f[1] = aOp;
        return f;
    }

    /** The fields from aFrom on, joined by semicolons: 0 for a pushed line, 2 for a row of a reply. */
    private static String line(String[] aFields, int aFrom) {
        StringBuilder sb = new StringBuilder();
        for (int i = aFrom; i < aFields.length; i++) {
            sb.append(i > aFrom ? ";" : "").append(aFields[i] == null ? "" : aFields[i]);
        }
        return sb.toString();
    }

    private double closeRate(Trade aTrade) {
        return "B".equals(aTrade.mSide) ? aTrade.mOffer.mBid : aTrade.mOffer.mAsk;
    }

    /** Profit of a position closed at aRate, in the account currency (USD). */
    private double pnl(Trade aTrade, double aRate) {
        double units = aTrade.mLots * Double.parseDouble(mParameters.get("BASE_UNIT_SIZE"));
        double pnl = ("B".equals(aTrade.mSide) ? aRate - aTrade.mOpenRate : aTrade.mOpenRate - aRate) * units;
        return aTrade.mOffer.mSymbol.startsWith("USD/") ? pnl / aRate : pnl;
    }

    private static String money(double aValue) {
        return String.format(Locale.ROOT, "%.2f", aValue);
    }

    /** A DAS time (MMddyyyy[HHmmss[SSS]], UTC) in milliseconds; 0 when absent. */
    private static long dasTime(String aText) {
        if (aText == null || aText.length() < 8) {
            return 0;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("MMddyyyyHHmmssSSS".substring(0, Math.min(aText.length(), 17)));
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(aText).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
