package com.pridaria.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN state, part of the trading server stand-in (see {@link TradingServerStub}): the
 * instruments the server lists and quotes, each an offer with its prices. It is not the real
 * server's data. The trading host lists the offers in its instrument table; the price hosts quote
 * them under their external symbols, on the offer's price stream. What changes an offer
 * ({@link #move}, {@link #setTradingStatus}, {@link #delist}) is told to the listeners, which push
 * it to the sessions that subscribed to it.
 */
public class Market {

    /** An instrument and its offer. */
    public static class Offer {
        public final int mID;
        public final String mSymbol;
        /** the symbol the price hosts know the offer by */
        public final String mSymbolEx;
        final String mCurrency;
        final int mPrecision;
        final int mStream;
        /** the instrument table's status: T trading, V quotes only, D demo */
        final String mStatus;
        /** the trading status: O open, C closed */
        String mTradingStatus = "O";
        boolean mListed = true;
        double mBid, mAsk, mHigh, mLow;
        long mSequence;

        Offer(int aID, String aSymbol, String aSymbolEx, int aPrecision, int aStream, String aStatus, double aBid, double aAsk) {
            mID = aID;
            mSymbol = aSymbol;
            mSymbolEx = aSymbolEx;
            mCurrency = aSymbol.substring(0, 3);
            mPrecision = aPrecision;
            mStream = aStream;
            mStatus = aStatus;
            mBid = mLow = aBid;
            mAsk = mHigh = aAsk;
        }

        String rate(double aRate) {
            return String.format(Locale.ROOT, "%." + mPrecision + "f", aRate);
        }
    }

    /** Told of each change of an offer: its price (aPrice) or else its status. */
    public interface Listener {
        void changed(Offer aOffer, boolean aPrice);
    }

    /** The lot size of every offer. */
    static final int BASE_UNIT_SIZE = 1000;

    private final Map<String, Offer> mOffers = new LinkedHashMap<String, Offer>();
    private final List<Listener> mListeners = new ArrayList<Listener>();

    public Market() {
        add(new Offer(1, "EUR/USD", "EURUSD", 5, 1, "T", 1.08500, 1.08520));
        add(new Offer(2, "USD/JPY", "USDJPY", 3, 1, "T", 151.200, 151.230));
        add(new Offer(3, "GBP/USD", "GBPUSD", 5, 2, "V", 1.26400, 1.26425));
        add(new Offer(4, "XAU/USD", "XAUUSD", 2, 3, "T", 2350.10, 2350.60));
    }

    private void add(Offer aOffer) {
        mOffers.put(aOffer.mSymbol, aOffer);
    }

    /** Adds a listener told of every change of an offer. */
    public synchronized void addListener(Listener aListener) {
        mListeners.add(aListener);
    }

    /** The offer of a symbol, or null. */
    public synchronized Offer getOffer(String aSymbol) {
        return mOffers.get(aSymbol);
    }

    /** The listed offer with an offer id, or null. */
    public synchronized Offer byID(int aID) {
        for (Offer o : mOffers.values()) {
            if (o.mID == aID && o.mListed) {
                return o;
            }
        }
        return null;
    }

    /** The listed offer with an external symbol, or null. */
    public synchronized Offer bySymbolEx(String aSymbolEx) {
        for (Offer o : mOffers.values()) {
            if (o.mSymbolEx.equals(aSymbolEx) && o.mListed) {
                return o;
            }
        }
        return null;
    }

    /** Moves the price of a symbol. */
    public void move(String aSymbol, double aBid, double aAsk) {
        Offer o;
        synchronized (this) {
            o = mOffers.get(aSymbol);
            o.mBid = aBid;
            o.mAsk = aAsk;
            o.mHigh = Math.max(o.mHigh, aAsk);
            o.mLow = Math.min(o.mLow, aBid);
            o.mSequence++;
        }
        changed(o, true);
    }

    /** Opens (O) or closes (C) an instrument for trading. */
    public void setTradingStatus(String aSymbol, String aStatus) {
        Offer o;
        synchronized (this) {
            o = mOffers.get(aSymbol);
            o.mTradingStatus = aStatus;
        }
        changed(o, false);
    }

    /** Takes an instrument off the market: later tables leave it out and the price hosts no longer know it. */
    public void delist(String aSymbol) {
        Offer o;
        synchronized (this) {
            o = mOffers.get(aSymbol);
            o.mListed = false;
        }
        changed(o, false);
    }

    private void changed(Offer aOffer, boolean aPrice) {
        List<Listener> listeners;
        synchronized (this) {
            listeners = new ArrayList<Listener>(mListeners);
        }
        for (Listener l : listeners) {
            l.changed(aOffer, aPrice);
        }
    }

    /** The instrument table: rows offer id;symbol;sort order;product id;price stream;status;external symbol. */
    public synchronized String instrumentTable() {
        StringBuilder sb = new StringBuilder();
        int sort = 0;
        for (Offer o : mOffers.values()) {
            sort++;
            if (o.mListed) {
                sb.append(o.mID).append(';').append(o.mSymbol).append(';').append(sort).append(";1;").append(o.mStream).append(';')
                        .append(o.mStatus).append(';').append(o.mSymbolEx).append('\n');
            }
        }
        return sb.toString();
    }
}
