package com.pridaria.stubs;

import static com.pridaria.stubs.TradingServerStub.dasDate;
import static com.pridaria.stubs.TradingServerStub.map;
import static com.pridaria.stubs.TradingServerStub.reply;
import static com.pridaria.stubs.TradingServerStub.str;

import com.pridaria.stubs.TradingDesk.Offer;
import com.pridaria.stubs.TradingServerStub.Handler;
import com.pridaria.stubs.TradingServerStub.Session;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * STAND-IN, part of the trading server stand-in (see {@link TradingServerStub}): its price hosts,
 * and the security-status subscriptions of its trading host, over the offers of its
 * {@link TradingDesk} (whose instrument table, parameter EXTRA.166 of a trading logon, gives each
 * offer's price stream and external symbol). It is not the real server; every reply is computed
 * from the request, the offers and the subscriptions it keeps per session:
 * <ul>
 * <li>the version-6 descriptor names, for each trading host, a list of price hosts, each serving
 * some price streams (the price sessions log on with a price token of the trading session);</li>
 * <li>a V request of a price session, alone or in a U54.Batch.Req with 372=V, subscribes (263=1),
 * asks a snapshot (0) or unsubscribes (2); a known external symbol gets a W snapshot under that
 * symbol, an unknown one a Y reject;</li>
 * <li>an e request of a trading session subscribes, asks or unsubscribes the security status of
 * an offer id and gets an f; an unknown offer gets status 20;</li>
 * <li>a batch with ForceReset (9104=Y) replaces the session's subscriptions;</li>
 * <li>a price move is pushed to the price sessions subscribed to it as a U60 OFFER line (the desk
 * pushes trading status changes to the trading sessions as U60 INSTRMT lines);</li>
 * <li>an offer the price hosts stop quoting ({@link #setQuoted}) is rejected with a Y, also to its
 * subscribers;</li>
 * <li>each heartbeat interval every session gets a heartbeat 0 with the count (146) and the
 * checksum (58) of its subscriptions.</li>
 * </ul>
 */
public class PriceHostStub {
    /** the price streams each price host of a trading host serves, one entry per price host */
    private static final String[] STREAMS = {"1", "2-3"};

    private final TradingServerStub mServer;
    private final TradingDesk mDesk;
    /** the offer ids the price hosts do not quote */
    private final Set<Integer> mUnquoted = new TreeSet<Integer>();
    /** the subscribed offer ids by session id: of V requests for price sessions, of e for trading sessions */
    private final Map<String, Set<Integer>> mSubscriptions = new HashMap<String, Set<Integer>>();
    private final Timer mTimer = new Timer("PriceHostStub", true);
    private long mLastMsgID;

    /** Registers the handlers on aServer and starts the heartbeats. */
    @SuppressWarnings("unchecked")
    PriceHostStub(TradingServerStub aServer, TradingDesk aDesk, long aHeartbeatInterval) {
        mServer = aServer;
        mDesk = aDesk;
        aServer.on("V", this::marketData);
        aServer.on("e", this::securityStatus);
        Handler batch = aServer.handler("U54.Batch.Req");
        aServer.on("U54.Batch.Req", (s, req, out) -> {
            String type = str(req, "372");
            if ("V".equals(type) || "e".equals(type)) {
                if ("Y".equals(str(req, "9104"))) {
                    subscriptions(s).clear();
                }
                // the requests take the batch's request id
                for (Map<String, Object> g : (List<Map<String, Object>>) req.getOrDefault("9036", new ArrayList<Object>())) {
                    String idTag = "V".equals(type) ? "262" : "324";
                    if (str(g, idTag) == null && str(req, "262") != null) {
                        g.put(idTag, str(req, "262"));
                    }
                }
            }
            batch.handle(s, req, out);
        });
        aDesk.addMoveListener(this::moved);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                heartbeats();
            }
        }, aHeartbeatInterval, aHeartbeatInterval);
    }

    /** Makes the price hosts quote an offer, or stop quoting it: its subscribers then get a Y. */
    public void setQuoted(String aSymbol, boolean aQuoted) {
        Offer o = mDesk.getOffers().stream().filter(offer -> offer.mSymbol.equals(aSymbol)).findFirst().get();
        List<Session> sessions = mServer.sessions();
        synchronized (this) {
            if (aQuoted) {
                mUnquoted.remove(o.mID);
                return;
            }
            mUnquoted.add(o.mID);
            for (Session s : sessions) {
                Set<Integer> subscribed = mSubscriptions.get(s.mSID);
                if (s.mParentSID != null && subscribed != null && subscribed.remove(o.mID)) {
                    s.push(map("35", "Y", "SID", s.mSID, "281", "0", "58", "Unknown symbol " + o.mSymbolEx, "263", "1", "55", o.mSymbolEx,
                            "9000", String.valueOf(o.mID)));
                }
            }
        }
    }

    /** The quoted offer of an external symbol, or null. */
    private Offer quoted(String aSymbolEx) {
        for (Offer o : mDesk.getOffers()) {
            synchronized (this) {
                if (o.mSymbolEx.equals(aSymbolEx) && !mUnquoted.contains(o.mID)) {
                    return o;
                }
            }
        }
        return null;
    }

    void stop() {
        mTimer.cancel();
    }

    /** The version-6 list of price hosts named aName, whose urls are aUrls. */
    String priceHosts(String aName, String aUrls) {
        StringBuilder sb = new StringBuilder(" <hosts name=\"" + aName + "\">");
        for (int i = 0; i < STREAMS.length; i++) {
            String name = aName + (i + 1);
            sb.append("<host name=\"").append(name).append("\" status=\"active\" type=\"price\" id=\"FXCM\" subid=\"").append(name)
                    .append("\" description=\"").append(name).append(" prices\" stream=\"").append(STREAMS[i]).append("\">").append(aUrls)
                    .append("</host>");
        }
        return sb.append("</hosts>\n").toString();
    }

    /** The subscriptions of a session (made at first use). */
    private synchronized Set<Integer> subscriptions(Session aSession) {
        return mSubscriptions.computeIfAbsent(aSession.mSID, k -> new TreeSet<Integer>());
    }

    // ---------------------------------------------------------------- requests

    /** Subscribes (263=1) or unsubscribes (2) a session to an offer; a snapshot (0) leaves it. */
    private synchronized void subscribe(Session aSession, String aType, Offer aOffer) {
        if ("1".equals(aType)) {
            subscriptions(aSession).add(aOffer.mID);
        } else if ("2".equals(aType)) {
            subscriptions(aSession).remove(aOffer.mID);
        }
    }

    /** A V request: a W snapshot (or nothing when unsubscribing) for each known external symbol of 146, a Y for each unknown one. */
    @SuppressWarnings("unchecked")
    private void marketData(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        String type = str(aRequest, "263");
        for (Map<String, Object> g : (List<Map<String, Object>>) aRequest.getOrDefault("146", new ArrayList<Object>())) {
            Offer o = quoted(str(g, "55"));
            if (o == null) {
                aOut.add(reply(aRequest, aSession, "Y", "262", str(aRequest, "262"), "281", "0", "58", "Unknown symbol " + str(g, "55"),
                        "263", type, "55", str(g, "55"), "9000", str(g, "9000"), "9072", str(aRequest, "9072")));
                continue;
            }
            subscribe(aSession, type, o);
            if (!"2".equals(type)) {
                aOut.add(snapshot(aRequest, aSession, o));
            }
        }
    }

    private Map<String, Object> snapshot(Map<String, Object> aRequest, Session aSession, Offer aOffer) {
        SimpleDateFormat day = utc("yyyyMMdd");
        SimpleDateFormat time = utc("HH:mm:ss");
        Date now = new Date();
        List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
        synchronized (mDesk) {
            String[] types = {"0", "1", "7", "8"};
            double[] rates = {aOffer.mBid, aOffer.mAsk, aOffer.mHigh, aOffer.mLow};
            for (int i = 0; i < types.length; i++) {
                entries.add(map("269", types[i], "270", aOffer.rate(rates[i]), "272", day.format(now), "273", time.format(now),
                        "299", String.valueOf(aOffer.mSequence)));
            }
        }
        return reply(aRequest, aSession, "W", "262", str(aRequest, "262"), "55", aOffer.mSymbolEx, "9072", String.valueOf(aOffer.mStream),
                "268", entries);
    }

    /** An e request: the f security status of the offer 9000; subscribes (263=1) or unsubscribes (2) it. */
    private void securityStatus(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        String type = str(aRequest, "263");
        Offer o = null;
        for (Offer offer : mDesk.getOffers()) {
            o = String.valueOf(offer.mID).equals(str(aRequest, "9000")) ? offer : o;
        }
        if (o == null) {
            aOut.add(reply(aRequest, aSession, "f", "324", str(aRequest, "324"), "325", "N", "263", type, "55", str(aRequest, "55"),
                    "9000", str(aRequest, "9000"), "326", "20", "58", "Unknown instrument " + str(aRequest, "9000")));
            return;
        }
        subscribe(aSession, type, o);
        synchronized (mDesk) {
            boolean open = "O".equals(o.mTradingStatus);
            aOut.add(reply(aRequest, aSession, "f", "324", str(aRequest, "324"), "325", "N", "263", type, "55", o.mSymbol,
                    "9000", String.valueOf(o.mID), "9001", String.valueOf(o.mPrecision), "15", o.mCurrency, "9096", o.mTradingStatus,
                    "326", open ? "17" : "18"));
        }
    }

    // ---------------------------------------------------------------- pushes

    /** Pushes a price move to the price sessions subscribed to the offer, as a U60 with a header line (OFFER:count;time;message id). */
    private void moved(Offer aOffer) {
        String line = offerLine(aOffer);
        List<Session> sessions = mServer.sessions();
        synchronized (this) {
            for (Session s : sessions) {
                Set<Integer> subscribed = mSubscriptions.get(s.mSID);
                if (s.mParentSID != null && subscribed != null && subscribed.contains(aOffer.mID)) {
                    s.push(map("35", "U60", "SID", s.mSID, "58", "OFFER:1;" + dasDate() + ";" + (++mLastMsgID) + "\n" + line));
                }
            }
        }
    }

    /** OFFER;U;offer id;quote id;;;time;bid;ask;;;;;;;bid flag;ask flag;high;low;;;;price stream */
    private String offerLine(Offer aOffer) {
        synchronized (mDesk) {
            return "OFFER;U;" + aOffer.mID + ";" + aOffer.mSequence + ";;;" + dasDate() + ";" + aOffer.rate(aOffer.mBid) + ";"
                    + aOffer.rate(aOffer.mAsk) + ";;;;;;;T;T;" + aOffer.rate(aOffer.mHigh) + ";" + aOffer.rate(aOffer.mLow) + ";;;;" + aOffer.mStream;
        }
    }

    /** Pushes to each session a heartbeat with the count and checksum of its subscriptions. */
    private void heartbeats() {
        List<Session> sessions = mServer.sessions();
        synchronized (this) {
            Map<String, Set<Integer>> open = new HashMap<String, Set<Integer>>();
            for (Session s : sessions) {
                Set<Integer> ids = subscriptions(s);
                open.put(s.mSID, ids);
                s.push(map("35", "0", "SID", s.mSID, "146", String.valueOf(ids.size()), "58", ids.isEmpty() ? null : checksum(ids)));
            }
            mSubscriptions.keySet().retainAll(open.keySet());
        }
    }

    /** Base64 of the MD5 of the ascending ids joined by commas. */
    private static String checksum(Set<Integer> aIDs) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : aIDs) {
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private static SimpleDateFormat utc(String aPattern) {
        SimpleDateFormat f = new SimpleDateFormat(aPattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
