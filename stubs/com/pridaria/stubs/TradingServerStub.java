package com.pridaria.stubs;

import com.pridaria.messaging.util.CryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN for the trading server, which can't be had: a small HTTP server on a loopback port. It
 * is not the real server; it keeps a small user table and the open sessions in memory and
 * computes every reply from the request and that state.
 * <ul>
 * <li><code>/hosts</code> (POST form or GET): the host descriptor, version 6.0 (or the version
 * given by the query parameter <code>v</code>), whose urls point at this server.</li>
 * <li><code>/pdas</code> (POST): the pdas endpoint. The request XML comes in the header
 * PDAS_HEADER (base64), PDAS_HEADER_DEFLATE (base64 of zlib) or the body; the reply XML, in the
 * same <code>&lt;fxmsg&gt;&lt;m&gt;...</code> grammar, goes in the body.</li>
 * </ul>
 * Each request message goes to the handler registered under "type/code" (the code is 9028 for
 * U54 and 924 for BE), else under its type, else a rejection; see {@link #on}. A handler adds its
 * replies to the response, and {@link Session#push} queues a message for the session's next poll.
 * What the FIX session layer asks (35=g and the trading U54 commands) is answered by its
 * {@link TradingDesk}; the price hosts, over the desk's offers, by its {@link PriceHostStub}.
 * Start alone: <code>java com.pridaria.stubs.TradingServerStub [port [login:password[:pin]...]]</code>.
 */
public class TradingServerStub {

    /** Handles one request message of a session (null before logon) and adds the replies to aOut. */
    public interface Handler {
        void handle(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) throws Exception;
    }

    /** A user of the user table. */
    public static class User {
        public final String mLogin;
        public final int mUserID;
        public String mPin;
        String mPassword;
        String mSalt;

        User(String aLogin, int aUserID) {
            mLogin = aLogin;
            mUserID = aUserID;
        }

        /** Sets the password with a new salt; returns the salt. */
        synchronized String setPassword(String aPassword) {
            mPassword = aPassword;
            mSalt = Base64.getEncoder().encodeToString(random(8));
            return mSalt;
        }

        synchronized String digest() throws Exception {
            byte[] pwd = mPassword.getBytes();
            byte[] salt = Base64.getDecoder().decode(mSalt);
            byte[] all = new byte[pwd.length + salt.length];
            System.arraycopy(pwd, 0, all, 0, pwd.length);
            System.arraycopy(salt, 0, all, pwd.length, salt.length);
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(all));
        }
    }

    /** An open session; the messages pushed to it wait, keyed by MsgID, until a poll acknowledges them. */
    public class Session {
        public final String mSID;
        public final User mUser;
        public final String mParentSID;
        /** the client's aRemoteAppName */
        public String mAgent;
        final String mTokenKey = hex(random(16));
        final TreeMap<Long, Map<String, Object>> mPushed = new TreeMap<Long, Map<String, Object>>();
        long mLastMsgID;

        Session(User aUser, String aParentSID) {
            mSID = "S" + hex(random(6));
            mUser = aUser;
            mParentSID = aParentSID;
        }

        /** Queues a message for the next poll of this session. */
        public void push(Map<String, Object> aMessage) {
            synchronized (TradingServerStub.this) {
                mPushed.put(++mLastMsgID, aMessage);
            }
        }
    }

    private static final SecureRandom cRandom = new SecureRandom();

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final int mPollInterval;
    private final String[] mTradingHosts = {"Demo", "Real"};
    private final Map<String, User> mUsers = new HashMap<String, User>();
    private final Map<String, Session> mSessions = new HashMap<String, Session>();
    private final Map<String, String> mSsoTokens = new HashMap<String, String>();
    private final Map<String, String> mPriceTokens = new HashMap<String, String>();
    private final Map<String, String> mKicked = new HashMap<String, String>();
    private final Map<String, Handler> mHandlers = new HashMap<String, Handler>();
    /** what the FIX session layer needs of the server: instruments, accounts, orders and positions */
    private final TradingDesk mDesk;
    /** the price hosts and the security-status subscriptions, over the desk's offers */
    private final PriceHostStub mPriceHost;

    /**
     * @param aPort loopback port, 0 for any free one
     * @param aPollInterval polling interval (ms) the descriptor gives the client
     */
    public TradingServerStub(int aPort, int aPollInterval) throws IOException {
        mPollInterval = aPollInterval;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), aPort), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "TradingServerStub");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/hosts", this::serveDescriptor);
        mServer.createContext("/pdas", this::servePdas);
        on("BE/5", this::tradingSessions);
        on("BE/1", this::logon);
        on("BE/2", this::logout);
        on("BE/3", this::changePasswordRequest);
        on("BE/9", this::priceToken);
        on("BE", (s, req, out) -> out.add(reply(req, s, "BF", "924", str(req, "924"), "926", "4", "927", "Request type " + str(req, "924") + " is not supported")));
        on("U54/0", this::poll);
        on("U54/37", (s, req, out) -> out.add(reply(req, s, "U55", "9028", "37", "9016", params("DAS", "0\n"))));
        on("U54/39", this::changePasswordCommand);
        on("U54", this::command);
        on("U54.Batch.Req", this::batch);
        on("1", (s, req, out) -> out.add(reply(req, s, "0")));
        on("0", (s, req, out) -> { });
        mDesk = new TradingDesk(this);
        mPriceHost = new PriceHostStub(this, mDesk, 5L * aPollInterval);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        mPriceHost.stop();
    }

    public PriceHostStub getPriceHost() {
        return mPriceHost;
    }

    public TradingDesk getDesk() {
        return mDesk;
    }

    public String getDescriptorUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/hosts";
    }

    /** Registers a handler under "type/code" or "type", replacing the one there. */
    public void on(String aKey, Handler aHandler) {
        mHandlers.put(aKey, aHandler);
    }

    /** The handler registered under aKey, or null. */
    public Handler handler(String aKey) {
        return mHandlers.get(aKey);
    }

    /** The open sessions. */
    public synchronized List<Session> sessions() {
        return new ArrayList<Session>(mSessions.values());
    }

    public synchronized User addUser(String aLogin, String aPassword, String aPin) {
        User u = new User(aLogin, 1000 + mUsers.size() + 1);
        u.setPassword(aPassword);
        u.mPin = aPin;
        mUsers.put(aLogin, u);
        return u;
    }

    /** Issues an SSO token for a user, as a sign-in service would. */
    public synchronized String issueSsoToken(String aLogin) {
        String token = Base64.getEncoder().encodeToString(random(12));
        mSsoTokens.put(token, aLogin);
        return token;
    }

    public synchronized Session getSession(String aSID) {
        return mSessions.get(aSID);
    }

    /** Ends a session; its next request is answered with a forced reconnect carrying aText. */
    public synchronized void kick(String aSID, String aText) {
        mSessions.remove(aSID);
        mKicked.put(aSID, aText);
    }

    // ---------------------------------------------------------------- descriptor

    private void serveDescriptor(HttpExchange aExchange) throws IOException {
        Map<String, String> q = form(aExchange.getRequestURI().getRawQuery());
        q.putAll(form(new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
        String version = q.getOrDefault("v", "6.0");
        User user;
        synchronized (this) {
            user = mUsers.get(q.get("LN") != null ? q.get("LN") : mSsoTokens.get(q.get("ST")));
        }
        boolean v3 = Double.parseDouble(version) >= 3.0;
        String url = "<urls><url name=\"pdas\" urlString=\"http://127.0.0.1:" + mServer.getAddress().getPort()
                + "\" protocol=\"http\" secure=\"false\" params=\"http-servlet-path=pdas;polling-interval=" + mPollInterval + "\"/></urls>";
        String station = q.get("SN") == null || q.get("SN").isEmpty() ? "" : "<stations><station name=\"" + esc(q.get("SN")) + "\" version=\"1\"/></stations>";
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<hosts version=\"" + esc(version) + "\">\n");
        for (String name : mTradingHosts) {
            sb.append(" <host name=\"").append(name).append("\" status=\"active\" type=\"trading\" id=\"FXCM\" subid=\"").append(name)
                    .append("\" description=\"").append(name).append(" trading\"");
            if (v3) {
                sb.append(" price_terminal=\"").append(name).append("Price\"");
                if (user != null) {
                    sb.append(" S=\"").append(user.mSalt).append('"');
                }
            }
            if (user != null && user.mPin != null) {
                sb.append(" pin=\"Y\"");
            }
            sb.append(">").append(station).append(url).append("</host>\n");
            sb.append(" <host name=\"").append(name).append("Price\" status=\"active\" type=\"price\" subid=\"").append(name)
                    .append("Price\" description=\"").append(name).append(" prices\">").append(url).append("</host>\n");
            if (Double.parseDouble(version) >= 6.0) {
                // version 6 names the price hosts of a trading host by a nested hosts list
                sb.append(mPriceHost.priceHosts(name + "Price", url));
            }
        }
        sb.append("</hosts>\n");
        send(aExchange, sb.toString());
    }

    /** Form or query parameters; the client sends them raw, not url-encoded. */
    private static Map<String, String> form(String aText) {
        Map<String, String> ret = new HashMap<String, String>();
        if (aText != null) {
            for (String pair : aText.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    ret.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return ret;
    }

    // ---------------------------------------------------------------- pdas endpoint

    private void servePdas(HttpExchange aExchange) throws IOException {
        try {
            byte[] xml;
            String header = aExchange.getRequestHeaders().getFirst("PDAS_HEADER");
            String deflated = aExchange.getRequestHeaders().getFirst("PDAS_HEADER_DEFLATE");
            if (header != null) {
                xml = Base64.getDecoder().decode(header.trim());
            } else if (deflated != null) {
                xml = new InflaterInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(deflated.trim()))).readAllBytes();
            } else if ("deflate".equals(aExchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                xml = new InflaterInputStream(aExchange.getRequestBody()).readAllBytes();
            } else {
                xml = aExchange.getRequestBody().readAllBytes();
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if ("m".equals(n.getNodeName())) {
                    dispatch(toMap((Element) n), out);
                }
            }
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<fxmsg v=\"").append(root.getAttribute("v")).append("\">\n");
            for (Map<String, Object> m : out) {
                sb.append("<m>");
                write(sb, m);
                sb.append("</m>\n");
            }
            send(aExchange, sb.append("</fxmsg>\n").toString());
        } catch (Exception e) {
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            aExchange.sendResponseHeaders(400, text.length);
            aExchange.getResponseBody().write(text);
            aExchange.close();
        }
    }

    private void dispatch(Map<String, Object> aRequest, List<Map<String, Object>> aOut) throws Exception {
        String type = str(aRequest, "35");
        String key = type + "/" + str(aRequest, "U54".equals(type) ? "9028" : "924");
        Handler h = mHandlers.containsKey(key) ? mHandlers.get(key) : mHandlers.get(type);
        Session s;
        String kicked;
        synchronized (this) {
            s = mSessions.get(str(aRequest, "SID"));
            kicked = mKicked.get(str(aRequest, "SID"));
        }
        if (s == null && !key.equals("BE/1") && !key.equals("BE/5") && !key.equals("BE/2")) {
            aOut.add(reply(aRequest, null, "BF", "926", "3", "927", kicked != null ? kicked : "Session " + str(aRequest, "SID") + " is not valid"));
        } else if (h == null) {
            aOut.add(reply(aRequest, s, "U52", "9025", "-1", "58", "Unsupported message type " + type));
        } else {
            h.handle(s, aRequest, aOut);
        }
    }

    // ---------------------------------------------------------------- built-in handlers

    private void tradingSessions(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        User u = userOf(aRequest);
        if (u == null) {
            aOut.add(reply(aRequest, null, "BF", "924", "5", "926", "2", "927", "Unknown user"));
            return;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String name : mTradingHosts) {
            list.add(map("336", "FXCM", "625", name, "9018", "NAME=" + name + ";DESC=" + name + " trading;S=" + u.mSalt
                    + (u.mPin != null ? ";PIN_REQUIRED=Y" : "")));
        }
        aOut.add(reply(aRequest, null, "BF", "924", "5", "926", "1", "386", list));
    }

    private void logon(Session aNone, Map<String, Object> aRequest, List<Map<String, Object>> aOut) throws Exception {
        Map<String, String> p = params(aRequest);
        String token = str(aRequest, "556");
        String refusal = null;
        User u;
        String parent;
        Session s = null;
        synchronized (this) {
            parent = token != null ? mPriceTokens.get(token) : null;
            u = parent != null ? (mSessions.containsKey(parent) ? mSessions.get(parent).mUser : null) : userOf(aRequest);
            if (u == null) {
                refusal = token != null ? "Invalid SSO token" : "Invalid login or password";
            } else if (parent != null && !parent.equals(p.get("SID"))) {
                refusal = "The price token belongs to another session";
            } else if (token == null && !u.digest().equals(str(aRequest, "554"))) {
                refusal = "Invalid login or password";
            } else if (token == null && u.mPin != null && !md5(u.mPin).equals(p.get("aPIN"))) {
                refusal = p.get("aPIN") == null ? "PIN required" : "Invalid PIN";
            } else if (parent == null && p.get("SID") != null) {
                s = mSessions.get(p.get("SID"));
                refusal = s == null || s.mUser != u ? "Session " + p.get("SID") + " not found" : null;
            } else {
                s = new Session(u, parent);
                mSessions.put(s.mSID, s);
            }
            if (s != null) {
                s.mAgent = p.get("aRemoteAppName");
            }
        }
        if (refusal != null) {
            aOut.add(reply(aRequest, null, "BF", "924", "1", "926", "2", "927", refusal));
        } else {
            aOut.add(reply(aRequest, s, "BF", "924", "1", "926", "1", "927", "Logged in as " + u.mLogin + "\n" + s.mSID + ";1;" + u.mUserID,
                    "9016", params("pdas", "2.0", "TokenKey", s.mTokenKey)));
        }
    }

    private void logout(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        if (aSession != null) {
            synchronized (this) {
                mSessions.remove(aSession.mSID);
            }
        }
        aOut.add(reply(aRequest, null, "BF", "924", "2", "926", "1", "927", "Logged out"));
    }

    private void priceToken(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) throws Exception {
        String token = hex(random(12));
        synchronized (this) {
            mPriceTokens.put(token, aSession.mSID);
        }
        aOut.add(reply(aRequest, aSession, "BF", "923", str(aRequest, "923"), "924", "9", "926", "1", "927",
                CryptUtils.encrypt(token, aSession.mTokenKey), "9016", aRequest.getOrDefault("9016", new ArrayList<Object>())));
    }

    private void poll(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        Map<String, String> p = params(aRequest);
        List<Map<String, Object>> pushed;
        long last;
        synchronized (this) {
            aSession.mPushed.headMap(Long.parseLong(p.getOrDefault("MsgID", "0")), true).clear();
            pushed = new ArrayList<Map<String, Object>>(aSession.mPushed.values());
            last = aSession.mPushed.isEmpty() ? Long.parseLong(p.getOrDefault("MsgID", "0")) : aSession.mPushed.lastKey();
        }
        aOut.add(reply(aRequest, aSession, "U60", "9028", "0", "58",
                "0;" + dasDate() + ";" + p.getOrDefault("BrcastID", "0") + ";" + last + ";" + p.getOrDefault("MailID", "0")));
        aOut.addAll(pushed);
    }

    /** Password change by a user request: the new password in 925, or encrypted in 1404; the reply carries the new salt. */
    private void changePasswordRequest(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) throws Exception {
        String pwd = str(aRequest, "925") != null && str(aRequest, "925").length() > 0 ? str(aRequest, "925")
                : CryptUtils.decrypt(str(aRequest, "1404"), aSession.mTokenKey);
        aOut.add(reply(aRequest, aSession, "BF", "924", "3", "926", "5", "927", changePassword(aSession, pwd)));
    }

    /** Password change by U54 command 39: the new password in parameter Psw, or encrypted in EncrPsw. */
    private void changePasswordCommand(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) throws Exception {
        Map<String, String> p = params(aRequest);
        String pwd = p.get("EncrPsw") != null ? CryptUtils.decrypt(p.get("EncrPsw"), aSession.mTokenKey) : p.get("Psw");
        aOut.add(reply(aRequest, aSession, "U55", "9028", "39", "9016", params("DAS", "0\n" + changePassword(aSession, pwd))));
    }

    private synchronized String changePassword(Session aSession, String aPassword) {
        return aSession.mUser.setPassword(aPassword);
    }

    /** Any other U54 command: a U55 echoing its parameters as DAS lines, and a U60 pushed for the next poll. */
    private void command(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) {
        StringBuilder das = new StringBuilder("0\n");
        for (Map.Entry<String, String> e : params(aRequest).entrySet()) {
            das.append(e.getKey()).append(';').append(e.getValue()).append('\n');
        }
        aOut.add(reply(aRequest, aSession, "U55", "9028", str(aRequest, "9028"), "9016", params("DAS", das.toString())));
        aSession.push(map("35", "U60", "SID", aSession.mSID, "336", str(aRequest, "336"), "625", str(aRequest, "625"),
                "58", "0;" + dasDate() + "\nCMD;" + str(aRequest, "9028") + ";" + str(aRequest, "112") + ";done"));
    }

    /** A batch: each U54 of its list 9036 is handled as a request, and their replies come back as the list 9036 of a U54.Batch. */
    @SuppressWarnings("unchecked")
    private void batch(Session aSession, Map<String, Object> aRequest, List<Map<String, Object>> aOut) throws Exception {
        List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> g : (List<Map<String, Object>>) aRequest.getOrDefault("9036", new ArrayList<Object>())) {
            g.put("SID", aSession.mSID);
            dispatch(g, replies);
        }
        aOut.add(reply(aRequest, aSession, "U54.Batch", "9073", "0", "9036", replies));
    }

    // ---------------------------------------------------------------- helpers

    private synchronized User userOf(Map<String, Object> aRequest) {
        return mUsers.get(str(aRequest, "553") != null ? str(aRequest, "553") : mSsoTokens.get(str(aRequest, "556")));
    }

    /** A reply to aRequest: its request id in 112 (923 for BE), its 336/625, the session id and the given fields. */
    static Map<String, Object> reply(Map<String, Object> aRequest, Session aSession, String aType, Object... aFields) {
        Map<String, Object> m = map("35", aType, "112", str(aRequest, "BE".equals(str(aRequest, "35")) ? "923" : "112"),
                "336", str(aRequest, "336"), "625", str(aRequest, "625"), "SID", aSession != null ? aSession.mSID : str(aRequest, "SID"));
        m.putAll(map(aFields));
        return m;
    }

    /** A message or group from tag/value pairs; null values are left out. */
    public static Map<String, Object> map(Object... aPairs) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < aPairs.length; i += 2) {
            if (aPairs[i + 1] != null) {
                m.put((String) aPairs[i], aPairs[i + 1]);
            }
        }
        return m;
    }

    /** A 9016 list of {9017 name, 9018 value} groups. */
    static List<Map<String, Object>> params(String... aPairs) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i + 1 < aPairs.length; i += 2) {
            list.add(map("9017", aPairs[i], "9018", aPairs[i + 1]));
        }
        return list;
    }

    /** The 9016 parameters of a message by name. */
    @SuppressWarnings("unchecked")
    static Map<String, String> params(Map<String, Object> aMessage) {
        Map<String, String> ret = new LinkedHashMap<String, String>();
        if (aMessage.get("9016") instanceof List) {
            for (Map<String, Object> g : (List<Map<String, Object>>) aMessage.get("9016")) {
                ret.put(str(g, "9017"), str(g, "9018"));
            }
        }
        return ret;
    }

    static String str(Map<String, Object> aMessage, String aTag) {
        Object v = aMessage.get(aTag);
        return v instanceof String ? (String) v : null;
    }

    private static Map<String, Object> toMap(Element aElement) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Node n = aElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("f".equals(n.getNodeName())) {
                m.put(((Element) n).getAttribute("n"), n.getTextContent());
            } else if ("l".equals(n.getNodeName())) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Node g = n.getFirstChild(); g != null; g = g.getNextSibling()) {
                    if ("g".equals(g.getNodeName())) {
                        list.add(toMap((Element) g));
                    }
                }
                m.put(((Element) n).getAttribute("n"), list);
            }
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder aSb, Map<String, Object> aMessage) {
        for (Map.Entry<String, Object> e : aMessage.entrySet()) {
            if (e.getValue() instanceof List) {
                aSb.append("<l n=\"").append(esc(e.getKey())).append("\">");
                for (Map<String, Object> g : (List<Map<String, Object>>) e.getValue()) {
                    aSb.append("<g>");
                    write(aSb, g);
                    aSb.append("</g>");
                }
                aSb.append("</l>");
            } else {
                aSb.append("<f n=\"").append(esc(e.getKey())).append("\">").append(esc(String.valueOf(e.getValue()))).append("</f>");
            }
        }
    }

    private static void send(HttpExchange aExchange, String aText) throws IOException {
        byte[] body = aText.getBytes(StandardCharsets.UTF_8);
        aExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        aExchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = aExchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static String esc(String aText) {
        return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The server time as DAS text, MMddyyyyHHmmssSSS in UTC. */
    static String dasDate() {
        SimpleDateFormat f = new SimpleDateFormat("MMddyyyyHHmmssSSS");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String md5(String aText) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(aText.getBytes()));
    }

    private static byte[] random(int aLen) {
        byte[] b = new byte[aLen];
        cRandom.nextBytes(b);
        return b;
    }

    private static String hex(byte[] aBytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : aBytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Starts the stand-in alone: <code>[port [login:password[:pin] ...]]</code>; port 8585 and the
     * user demo:demo when not given.
     */
    public static void main(String[] args) throws Exception {
        TradingServerStub stub = new TradingServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8585, 1000);
        for (int i = 1; i < Math.max(args.length, 2); i++) {
            String[] u = (args.length > 1 ? args[i] : "demo:demo").split(":");
            stub.addUser(u[0], u[1], u.length > 2 ? u[2] : null);
        }
        stub.start();
        System.out.println("Trading server stand-in; host descriptor URL: " + stub.getDescriptorUrl());
    }
}
