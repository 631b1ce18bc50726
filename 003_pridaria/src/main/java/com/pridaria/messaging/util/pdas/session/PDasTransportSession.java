/*
 * Runs a client session over a communicator, a state machine that drives it, and a set of jobs
 * queued on that state machine. A blocking call builds a request message with type BE and wraps it
 * in a JobDasRequest. It queues the job and waits until the job reaches jobDone or a timeout
 * passes. retrieveTradingSessions stores session descriptors in mTSDs, and logon later reads them
 * to push per-session parameters into the communicator before it opens. Logon repeats refresh
 * requests until the server reports readiness, then sets session state 2. Logout moves the state
 * through 3 to 4. Request IDs come from the session ID and a wrapping counter, and requests can be
 * signed with a digest of that ID and a token key the server sends.
 */
package com.pridaria.messaging.util.pdas.session;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.TradingSessionDesc;
import com.pridaria.messaging.util.AuthenticationException;
import com.pridaria.messaging.util.CommunicationException;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.IConnectionManager;
import com.pridaria.messaging.util.ITransportProvider;
import com.pridaria.messaging.util.ITransportSession;
import com.pridaria.messaging.util.pdas.PDasMessageFactory;
import com.pridaria.messaging.util.pdas.TransportProvider;
import com.pridaria.messaging.util.pdas.communicator.ICommStatusListener;
import com.pridaria.messaging.util.pdas.communicator.IMessageReceiver;
import com.pridaria.messaging.util.pdas.communicator.ISessionStatusReceiver;
import com.pridaria.messaging.util.pdas.communicator.UniComm;
import com.pridaria.messaging.util.pdas.statemachine.IJob;
import com.pridaria.messaging.util.pdas.statemachine.JobAsyncUserRequest;
import com.pridaria.messaging.util.pdas.statemachine.JobDasCommand;
import com.pridaria.messaging.util.pdas.statemachine.JobDasMessage;
import com.pridaria.messaging.util.pdas.statemachine.JobDasPinger;
import com.pridaria.messaging.util.pdas.statemachine.JobDasRequest;
import com.pridaria.messaging.util.pdas.statemachine.JobKeepAlive;
import com.pridaria.messaging.util.pdas.statemachine.JobStateEnum;
import com.pridaria.messaging.util.pdas.statemachine.StateMachine;
import com.pridaria.messaging.util.versioning.FXCMVersion;
import com.pridaria.util.Base64t;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.logging.Log;

/**
 * Abstract session; subclasses supply stop(). The constructor passes this object to UniComm as
 * both its session status receiver and its communicator status listener, so the on* callbacks
 * below receive communicator events.
 */
public abstract class PDasTransportSession extends SessionParams implements ISessionStatusReceiver, ICommStatusListener, IMessageReceiver,
        ITransportSession {

    private final Log mLogger = com.pridaria.util.logging.Utils
            .getLog(PDasTransportSession.class);

    /**
     * Set once when the class loads. getTickCount returns the milliseconds elapsed since then, and
     * this file uses it only in request IDs built while no session ID is set.
     */
    private static long ciStartTick = System.currentTimeMillis();

    public static long getTickCount() {
        return System.currentTimeMillis() - ciStartTick;
    }

    protected final UniComm mUniComm;

    protected final StateMachine mStateMachine;

    protected final ConParams mConParams;

    /**
     * logon resets this to 0 and fills it from the second semicolon token of a status 1 response
     * body.
     */
    protected int mUserKind;

    /**
     * logon resets this to 0 and fills it from the third semicolon token of a status 1 response
     * body.
     */
    protected int mUserID;

    /**
     * Guards only the mRequestID counter in getNextID.
     */
    protected final Object mStateLock;

    /**
     * Held for the whole of the private logon, so only one logon runs at a time per session.
     */
    protected final Object mLogonLock;

    /**
     * Guards the check-and-set of the session state in logout, so exactly one caller moves the
     * state from 2 to 3.
     */
    protected final Object mLogoutLock;

    /**
     * Counter behind getNextID; it wraps back to 1 once it passes 134217712.
     */
    protected long mRequestID;

    /**
     * Null until retrieveTradingSessions succeeds. logon looks up the trading session sub ID here.
     */
    protected TradingSessionDescEx[] mTSDs;

    /**
     * Defaults to 3 in the constructor; setCommunicatorReconnect replaces it.
     */
    protected int mNoReconnectAttempts;

    /**
     * Reconnect timeout in milliseconds; defaults to 10000, replaced by setCommunicatorReconnect.
     */
    protected long mReconnectTimeout;

    /**
     * Milliseconds each login-time request waits for jobDone, taken from login-timeout with a
     * default of 180000.
     */
    protected final long mLoginTimeout;

    /**
     * Delay that force() passes on; a negative value turns force() into a no-op. The server can
     * only lower it, through setForceMessagesDelay.
     */
    protected long mForceMessagesDelay;

    protected JobDasMessage mJobDasMessage;

    protected JobDasPinger mJobDasPinger;

    protected JobKeepAlive mJobKeepAlive;

    /**
     * Taken from the "pdas" parameter of a status 1 logon response.
     */
    protected String mServerVersion = null;

    /**
     * The ConParams argument is copied. UniComm is built before StateMachine because the state
     * machine takes it. Every numeric option goes through Long.parseLong, so a non-numeric value
     * throws NumberFormatException and aborts construction.
     */
    protected PDasTransportSession(ConParams aParams) {
        super();
        mNoReconnectAttempts = 3;
        mReconnectTimeout = 10000L;
        mConParams = new ConParams(aParams);
        mStateLock = new Object();
        mLogonLock = new Object();
        mLogoutLock = new Object();
        // mParameters is declared near the end of the class but must exist before getParameter
        // runs during logon.
        mParameters = new Properties();
        mUniComm = new UniComm((ISessionStatusReceiver) this, (ICommStatusListener) this, mConParams);
        mStateMachine = new StateMachine(mUniComm);
        // Falls back from polling-interval to the IConnectionManager.POLL_INTERVAL option and then
        // to "3000". With neither option set, the poll job gets 3000 ms and a sticking time of 0.
        long pullingInterval = Long.parseLong(mConParams.getOptionalParameter("polling-interval",
                mConParams.getOptionalParameter(IConnectionManager.POLL_INTERVAL, "3000")));
        long pullSticking = Long.parseLong(mConParams.getOptionalParameter("sticking-time", "0"));
        mJobDasMessage = new JobDasMessage(this, pullingInterval, pullSticking);
        mStateMachine.addJob(mJobDasMessage);
        long pingTimeout = Long.parseLong(mConParams.getOptionalParameter("session-ping-interval", "120000"));
        mJobDasPinger = new JobDasPinger(this, pingTimeout);
        mStateMachine.addJob(mJobDasPinger);
        // The keep-alive job uses a fixed 20000 ms interval, unlike the configurable pinger.
        mJobKeepAlive = new JobKeepAlive(this, 20000L);
        mStateMachine.addJob(mJobKeepAlive);
        mLoginTimeout = Long.parseLong(mConParams.getOptionalParameter("login-timeout", "180000"));
        mForceMessagesDelay = Long.parseLong(mConParams.getOptionalParameter("force-messages-delay", "500"));
        // Off unless the option says "true", ignoring case. A status 1 logon response can switch
        // it either way.
        mValidateRequestSignature = "true".equalsIgnoreCase(mConParams
                .getOptionalParameter("validate-request-signature", "false"));
    }

    /**
     * Disposes the state machine before closing the communicator, so queued jobs stop before the
     * connection they use goes away.
     */
    public void dispose() {
        if (mStateMachine != null) {
            mStateMachine.dispose();
        }
        closeCommunicator();
    }

    public ConParams getConParams() {
        return mConParams;
    }

    public ITransportProvider getTransportProvider() {
        return TransportProvider.getInstance();
    }

    /**
     * Works over a temporary connection. It opens the communicator, sends one BE request with
     * field 924 set to 5, and waits up to mLoginTimeout. On success it fills mTSDs from the
     * response. The finally block always calls close(), so the returned descriptors outlive the
     * connection. Any exception, including AuthenticationException, is logged and rethrown wrapped
     * in a GenericException.
     */
    public TradingSessionDesc[] retrieveTradingSessions(String aServiceName, String aLoginID, String aSsoToken)
            throws GenericException {
        try {
            mLogger.debug("pdas: retrieveTradingSessions START");
            setTradingSessionID("FXCM");
            setTradingSessionSubID(aServiceName);
            updateStatus(mConParams.msName, "HTTP", (mConParams.mbUseSecure ? "S" : ""), ISessionStatus.STATUSCODE_CONNECTING, ISessionStatus.MSGCODE_CONNECTING, mConParams.mbUseSecure);
            // A service name is required, plus at least one of a login ID or an SSO token.
            if (aServiceName == null || (aLoginID == null && aSsoToken == null)) {
                updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
                throw new AuthenticationException("Login failed.");
            }
            try {
                openCommunicator();
            } catch (GenericException ex) {
                updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
                throw ex;
            }
            IMessage pRequestMsg = getMessageFactory().createMessage(null, "BE");
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("pRequestMsg=" + pRequestMsg);
            }
            // The same request ID goes into fields 923 and 112. With no session ID it has the form
            // NewSession-<ticks>-<random>-<thread name>.
            String pRequestID = getNextRequestID();
            pRequestMsg.setValue("923", pRequestID);
            pRequestMsg.setValue("112", pRequestID);
            pRequestMsg.setValue("924", 5);
            if (aLoginID != null) {
                pRequestMsg.setValue("553", aLoginID);
            }
            String ssoTokenProvider = null;
            // The provider name is read from mParameters only when a token is given. It travels as
            // a name/value group in field 9016.
            if (aSsoToken != null) {
                pRequestMsg.setValue("556", aSsoToken);
                ssoTokenProvider = getParameter("com.pridaria.messaging.IConnectionManager.SsoTokenProvider");
            }
            if (ssoTokenProvider != null) {
                IFieldGroupList grList = getMessageFactory().createFieldGroupList();
                setParam(grList, (Map) null, "SsoTokenProvider", ssoTokenProvider);
                pRequestMsg.setValue("9016", grList);
            }
            JobDasRequest pJobDasRequest = new JobDasRequest(this, pRequestMsg);
            IMessage pResponseMsg;
            mStateMachine.addJob(pJobDasRequest);
            // false means the job did not reach jobDone within mLoginTimeout.
            if (!pJobDasRequest.wait(JobStateEnum.jobDone, mLoginTimeout, true)) {
                updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
                throw new AuthenticationException("Login timeout.");
            }
            pResponseMsg = pJobDasRequest.getResponse();
            // Marked jobDestroy once the response has been taken out, so the state machine can
            // drop the job.
            pJobDasRequest.setState(JobStateEnum.jobDestroy);
            String msgType = null;
            if (pResponseMsg == null) {
                updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
                throw new AuthenticationException("Login failed.");
            }
            msgType = pResponseMsg.getValueString("35");
            // Only a response whose field 35 equals "BF" counts as an answer to this request.
            if (msgType == null || !msgType.equals("BF")) {
                updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
                throw new AuthenticationException("Login failed.");
            }
            int userStatus = pResponseMsg.getValueInt("926");
            String userText = pResponseMsg.getValueString("927");
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(" retrieveTradingSessions userText=" + userText);
            }
            // Field 926 equal to 1 is success. Any other value fails with the field 927 text if
            // present, or "Login failed." otherwise.
            switch (userStatus) {
                case 1: {
                    List tdss = new ArrayList();
                    IFieldGroupList sessions = pResponseMsg.getValueList("386");
                    if (sessions != null) {
                        Collection values = sessions.values();
                        Iterator iter = values.iterator();
                        while (iter.hasNext()) {
                            IFieldGroup fg = (IFieldGroup) iter.next();
                            String id = fg.getValueString("336");
                            String subid = fg.getValueString("625");
                            String params = fg.getValueString("9018");
                            // Each group is packed as "subid;id;params". For example, sub ID "A",
                            // ID "B" and params "x=1" give "A;B;x=1". A missing field concatenates
                            // as the text "null".
                            TradingSessionDescEx tsd = new TradingSessionDescEx(subid + ";" + id + ";" + params);
                            tdss.add((Object) tsd);
                        }
                    }
                    // Copies the list into an array. A response without field 386 yields an empty
                    // array, not null.
                    mTSDs = new TradingSessionDescEx[tdss.size()];
                    for (int i = 0; i < tdss.size(); i++) {
                        mTSDs[i] = (TradingSessionDescEx) tdss.get(i);
                    }
                    IFieldGroupList grList = pResponseMsg.getValueList("9016");
                    if (grList != null) {
                        Collection cc = grList.values();
                        Iterator i = cc.iterator();
                        while (i.hasNext()) {
                            IFieldGroup gr = (IFieldGroup) i.next();
                            gr.getValueString("9017");
                            gr.getValueString("9018");
                        }
                    }
                    break;
                }
                default: {
                    updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
                    if (userText != null) {
                        throw new AuthenticationException(userText);
                    }
                    throw new AuthenticationException("Login failed.");
                }
            }
            if (mTSDs == null) {
                updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
                throw new AuthenticationException("Login failed.");
            }
            return mTSDs;
        } catch (Exception e) {
            mLogger.error(e.getMessage(), e);
            throw new GenericException(e.getMessage(), e);
        } finally {
            close();
        }
    }

    private static String toHex(int a) {
        char[] ac = new char[1];
        if (a < 10) {
            ac[0] = (char) (48 + a);
        } else {
            ac[0] = (char) (97 + a - 10);
        }
        return new String(ac);
    }

    /**
     * The password variant needs a password, service name and login ID. It puts the login ID in
     * field 553 and the password in 554, and it sends no SSO token provider.
     */
    public String logon(String aServiceName, String aTradingSessionID, String aTradingSessionSubID, String aLoginID,
            String aPassword, String aStationName, String aExtraParams) throws GenericException {
        if (aPassword == null || aServiceName == null || aLoginID == null) {
            updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
            throw new AuthenticationException("Login failed.");
        }
        IMessage pRequestMsg = getMessageFactory().createMessage(null, "BE");
        pRequestMsg.setValue("553", aLoginID);
        pRequestMsg.setValue("554", aPassword);
        return logon(pRequestMsg, aServiceName, aTradingSessionID, aTradingSessionSubID, aStationName, aExtraParams,
                (String) null);
    }

    /**
     * Only the SSO token is mandatory here. The login ID goes in field 553 only when given, the
     * token goes in 556, and the provider comes from mParameters.
     */
    public String logonSso(String aServiceName, String aTradingSessionID, String aTradingSessionSubID, String aLoginID,
            String aSsoToken, String aStationName, String aExtraParams) throws GenericException {
        if (aSsoToken == null) {
            updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
            throw new AuthenticationException("Login failed.");
        }
        IMessage pRequestMsg = getMessageFactory().createMessage(null, "BE");
        if (aLoginID != null) {
            pRequestMsg.setValue("553", aLoginID);
        }
        pRequestMsg.setValue("556", aSsoToken);
        return logon(pRequestMsg, aServiceName, aTradingSessionID, aTradingSessionSubID, aStationName, aExtraParams,
                getParameter("com.pridaria.messaging.IConnectionManager.SsoTokenProvider"));
    }

    /**
     * Takes the value from params under the name, falling back to defaultValue. When both are null
     * nothing is added. For example, params {asynch=no} sends "no" and a null map sends the
     * default "yes". Errors while building the group are logged and swallowed, so the parameter is
     * silently left out.
     */
    private void setParam(IFieldGroupList grList, Map params, String name, String defaultValue) {
        String value = params == null ? null : (String) params.get(name);
        if (value == null) {
            value = defaultValue;
        }
        if (value != null) {
            try {
                IFieldGroup group = getMessageFactory().createFieldGroup();
                group.setValue("9017", name);
                group.setValue("9018", value);
                grList.put(group);
            } catch (Exception e) {
                mLogger.error("", e);
            }
        }
    }

    /**
     * Shared by both public logon forms; the caller has already set the credential fields on
     * pRequestMsg. The whole sequence runs under mLogonLock.
     */
    private String logon(IMessage pRequestMsg, String aServiceName, String aTradingSessionID,
            String aTradingSessionSubID, String aStationName, String aExtraParams, String aSsoTokenProvider)
            throws GenericException {
        synchronized (mLogonLock) {
            // Clearing the session ID makes the first request ID use the NewSession form. It also
            // lets the null check after each response tell whether the server assigned an ID.
            setSessionID(null);
            setTradingSessionID(aTradingSessionID);
            setTradingSessionSubID(aTradingSessionSubID);
            // If an earlier retrieveTradingSessions returned this sub ID, its properties are
            // copied into the communicator before it is opened.
            TradingSessionDescEx tsd = TradingSessionDescEx.getTSDBySubID(mTSDs, aTradingSessionSubID);
            if (tsd != null) {
                Map params = tsd.getProperties();
                if (params != null) {
                    Iterator keys = params.keySet().iterator();
                    while (keys.hasNext()) {
                        String sName = (String) keys.next();
                        String sValue = (String) params.get(sName);
                        if (sName != null && sValue != null) {
                            mUniComm.setParam(sName, sValue);
                        }
                    }
                }
            }
            // Cleared so that values from an earlier logon do not survive a response that lacks
            // them.
            mUserKind = 0;
            mUserID = 0;
            updateStatus(mConParams.msName, "HTTP", (mConParams.mbUseSecure ? "S" : ""), ISessionStatus.STATUSCODE_CONNECTING, ISessionStatus.MSGCODE_CONNECTING, mConParams.mbUseSecure);
            try {
                openCommunicator();
            } catch (GenericException ex) {
                updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
                throw ex;
            }
            String pRequestID = getNextRequestID();
            pRequestMsg.setValue("923", pRequestID);
            pRequestMsg.setValue("112", pRequestID);
            // The first request carries 924 = 1. Refresh requests below use 0, logout uses 2 and
            // retrieveTradingSessions uses 5.
            pRequestMsg.setValue("924", 1);
            Map params = null;
            // Util.parseParams turns the extra text into a map. Only the keys passed to setParam
            // below, and PIN, are read from it.
            if (aExtraParams != null) {
                params = Util.parseParams(aExtraParams);
            }
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(" mConParams.getOptionalParamters():\n" + mConParams.getOptionalParamters());
                mLogger.debug(" given aExtraParams:\n" + params);
            }
            IFieldGroupList grList = getMessageFactory().createFieldGroupList();
            setParam(grList, (Map) null, "aClientTransport", (new FXCMVersion()).toString());
            setParam(grList, (Map) null, "MessageFlags", Long.toString(mConParams.mlMsgFlags));
            setParam(grList, (Map) null, "aRemoteAppName",
                    mConParams.getOptionalParameter("com.pridaria.messaging.IConnectionManager.Agent", "JAVA-API"));
            setParam(grList, (Map) null, "aRemoteAppCode", aStationName);
            // TokenKeyRequired defaults to "true" and asynch to "yes". TokenKey, SID,
            // aMessageFlag, EXTRA and mdt are sent only when present in the extra params.
            setParam(grList, params, "TokenKeyRequired", "true");
            setParam(grList, params, "TokenKey", null);
            setParam(grList, params, "SID", null);
            setParam(grList, params, "aMessageFlag", null);
            setParam(grList, params, "asynch", "yes");
            setParam(grList, params, "EXTRA", null);
            setParam(grList, params, "mdt", null);
            setParam(grList, (Map) null, "SsoTokenProvider", aSsoTokenProvider);
            // The PIN is never sent as given: its MD5 digest is Base64t-encoded and sent as aPIN.
            // If hashing fails, aPIN is simply omitted.
            String pin = params == null ? null : (String) params.get("PIN");
            if (pin != null) {
                try {
                    MessageDigest mdAlgorithm = MessageDigest.getInstance("MD5");
                    mdAlgorithm.update(pin.getBytes());
                    byte[] bytes = Base64t.encode(mdAlgorithm.digest());
                    setParam(grList, (Map) null, "aPIN", new String(bytes));
                } catch (Exception e) {
                }
            }
            // The address reported is the client-connection-factory option plus ";" plus the local
            // host name. The fcaddr system property, when set, replaces the whole value.
            String addr = mConParams.getOptionalParameter("client-connection-factory", "INCORRECT Hosts.jsp");
            try {
                InetAddress localhostAddr = InetAddress.getLocalHost();
                addr = addr + ";" + localhostAddr.getHostName();
            } catch (Exception e) {
            }
            if (System.getProperty("fcaddr") != null) {
                addr = System.getProperty("fcaddr");
            }
            setParam(grList, (Map) null, "aRemoteAddress", addr);
            pRequestMsg.setValue("9016", grList);
            JobDasRequest request = new JobDasRequest(this, pRequestMsg);
            boolean ready = false;
            IMessage refreshMsg = null;
            // Each round queues the request, waits, and parses the response. A response that
            // leaves no session ID fails the logon. When processResponse reports not ready, the
            // loop sleeps and builds a refresh request. A new JobDasRequest is needed each round
            // because processResponse marked the previous one jobDestroy. Only a failed wait or
            // response ends the loop early.
            do {
                mStateMachine.addJob(request);
                if (!request.wait(JobStateEnum.jobDone, mLoginTimeout, true)) {
                    updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
                    throw new AuthenticationException("Login timeout.");
                }
                ready = processResponse(request);
                if (getSessionID() == null) {
                    updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
                    throw new AuthenticationException("Login Failed");
                }
                // Read on every round, default 500 ms. A non-numeric value throws
                // NumberFormatException out of logon.
                long logonPollingInterval = Long.parseLong(mConParams.getOptionalParameter("logon-polling-interval",
                        "500"));
                if (!ready) {
                    try {
                        Thread.sleep(logonPollingInterval);
                    } catch (Exception e) {
                    }
                    // The refresh message is built once. It carries the login ID from the original
                    // request, the assigned session ID and 924 = 0, and it gets a fresh request ID
                    // on every round.
                    if (refreshMsg == null) {
                        refreshMsg = getMessageFactory().createMessage(null, "BE");
                        refreshMsg.setValue("553", pRequestMsg.getValueString("553"));
                        refreshMsg.setSessionID(getSessionID());
                        refreshMsg.setValue("924", 0);
                    }
                    pRequestID = getNextRequestID();
                    refreshMsg.setValue("923", pRequestID);
                    refreshMsg.setValue("112", pRequestID);
                    request = new JobDasRequest(this, refreshMsg);
                }
            } while (!ready);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Logon SID=" + getSessionID());
            }
            // State 2 is the value postMessage and logout treat as logged in.
            setLastInActivity(System.currentTimeMillis());
            setLastOutActivity(System.currentTimeMillis());
            setSessionState(2);
            return getSessionID();
        }
    }

    /**
     * Returns true when the server reports the logon complete and false when the caller should
     * keep polling. It copies the response through the message factory, destroys the job, and
     * dispatches on field 926. Any status other than 0 or 1 throws.
     */
    private boolean processResponse(JobDasRequest aJobDasRequest) throws GenericException {
        boolean ret = false;
        IMessage pResponseMsg = getMessageFactory().createMessage(aJobDasRequest.getResponse());
        aJobDasRequest.setState(JobStateEnum.jobDestroy);
        String msgType = null;
        if (pResponseMsg == null) {
            updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
            throw new AuthenticationException("Login failed.");
        }
        msgType = pResponseMsg.getValueString("35");
        if (msgType == null || !msgType.equals("BF")) {
            updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
            throw new AuthenticationException("Login failed.");
        }
        int userStatus = pResponseMsg.getValueInt("926");
        String userText = pResponseMsg.getValueString("927");
        switch (userStatus) {
            // With null text or text of at most 2 characters, status 0 returns true. Otherwise the
            // first semicolon token of the body becomes the session ID. At i = 0 control falls
            // into default and sets ret to false, so the caller polls again; later tokens are
            // skipped.
            case 0: {
                ret = true;
                if (userText == null || userText.length() <= 2) {
                    break;
                }
                // Lines are split on CR and LF, the first line is skipped, and the second is the
                // body. For example, "OK\r\nS123;2;77" gives the body "S123;2;77".
                StringTokenizer st = new StringTokenizer(userText, "\r\n");
                if (!st.hasMoreTokens()) {
                    throw new GenericException("Login failed. Unknown format of server response. It is empty");
                }
                st.nextToken();
                if (!st.hasMoreTokens()) {
                    throw new GenericException("Login failed. Unknown format of server response. No message body.");
                }
                String messageBody = st.nextToken();
                if (messageBody.length() == 0) {
                    throw new GenericException("Login failed. Unknown format of server response. No message body.");
                }
                StringTokenizer semicolonDelemited = new StringTokenizer(messageBody, ";");
                for (int i = 0; semicolonDelemited.hasMoreTokens(); i++) {
                    String sToken = semicolonDelemited.nextToken().trim();
                    switch (i) {
                        case 0:
                            setSessionID(sToken);
                        default: {
                            if (i != 0) {
                                continue;
                            }
                            ret = false;
                            break;
                        }
                    }
                }
                break;
            }
            // Status 1 parses body tokens in order: session ID, user kind, user ID. With the body
            // "S123;2;77" the session ID becomes "S123", mUserKind 2 and mUserID 77. A non-numeric
            // kind or ID throws.
            case 1: {
                ret = true;
                if (userText != null && userText.length() > 2) {
                    StringTokenizer st = new StringTokenizer(userText, "\r\n");
                    if (!st.hasMoreTokens()) {
                        throw new GenericException("Login failed. Unknown format of server response. It is empty");
                    }
                    st.nextToken();
                    if (!st.hasMoreTokens()) {
                        throw new GenericException("Login failed. Unknown format of server response. No message body.");
                    }
                    String messageBody = st.nextToken();
                    if (messageBody.length() == 0) {
                        throw new GenericException("Login failed. Unknown format of server response. No message body.");
                    }
                    StringTokenizer semicolonDelemited = new StringTokenizer(messageBody, ";");
                    for (int i = 0; semicolonDelemited.hasMoreTokens(); i++) {
                        String sToken = semicolonDelemited.nextToken().trim();
                        switch (i) {
                            case 0: {
                                setSessionID(sToken);
                                continue;
                            }
                            case 1: {
                                try {
                                    mUserKind = Integer.parseInt(sToken);
                                    continue;
                                } catch (NumberFormatException e) {
                                    throw new GenericException(
                                            "Login failed. Unknown format of server response. Kind.");
                                }
                            }
                            case 2: {
                                try {
                                    mUserID = Integer.parseInt(sToken);
                                    continue;
                                } catch (NumberFormatException e) {
                                    throw new GenericException("Login failed. Unknown format of server response. Id.");
                                }
                            }
                        }
                    }
                }
                // Scans the 9016 name/value groups for four names, matched ignoring case. It
                // leaves the loop once four have been recognized, so later groups are not
                // examined.
                if (getSessionID() != null) {
                    int noParams = 0;
                    IFieldGroupList grList = pResponseMsg.getValueList("9016");
                    if (grList != null) {
                        Collection cc = grList.values();
                        Iterator i = cc.iterator();
                        while (i.hasNext()) {
                            IFieldGroup gr = (IFieldGroup) i.next();
                            String paramName = gr.getValueString("9017");
                            String paramValue = gr.getValueString("9018");
                            if (paramName != null && paramValue != null) {
                                if ("pdas".equalsIgnoreCase(paramName)) {
                                    setServerVersion(paramValue);
                                    noParams++;
                                } else if ("force-messages-delay".equalsIgnoreCase(paramName)) {
                                    // A non-numeric value throws NumberFormatException out of
                                    // processResponse.
                                    setForceMessagesDelay(paramValue);
                                    noParams++;
                                } else if ("validate-request-signature".equalsIgnoreCase(paramName)) {
                                    mValidateRequestSignature = "true".equalsIgnoreCase(paramValue);
                                    noParams++;
                                } else if ("TokenKey".equalsIgnoreCase(paramName)) {
                                    mTokenKey = paramValue;
                                    noParams++;
                                }
                                if (noParams >= 4) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // The full response is also passed to receiveMessage, as any incoming message is.
                receiveMessage(pResponseMsg);
                break;
            }
            // ret is set, but the throw means nothing is returned. The server text is used when
            // present.
            default: {
                ret = true;
                if (userText == null) {
                    userText = "Login Failed";
                }
                throw new AuthenticationException(userText);
            }
        }
        return ret;
    }

    public String logon(String aServiceName, String aTradingSessionID, String aTradingSessionSubID, String aLoginID,
            String aPassword, String aStationName) throws GenericException {
        return logon(aServiceName, aTradingSessionID, aTradingSessionSubID, aLoginID, aPassword, aStationName,
                (String) null);
    }

    /**
     * Cancels jobs still waiting before taking any lock. A caller that does not find state 2 just
     * sets state 4 and returns. Otherwise the state becomes 3, which makes postMessage refuse new
     * messages. A BE request with 924 = 2 is sent with only a 1000 ms wait, and failures are
     * logged at debug. Then the session ID is cleared, everything is disposed, and the state ends
     * at 4.
     */
    public void logout() {
        mStateMachine.cancelWaitingJobs();
        mLogger.debug("logout start");
        synchronized (mLogoutLock) {
            if (getSessionState() != 2) {
                setSessionState(4);
                mLogger.debug("logout Exit");
                return;
            }
            setSessionState(3);
        }
        if (getSessionID() != null) {
            updateStatus(ISessionStatus.STATUSCODE_DISCONNECTING, ISessionStatus.MSGCODE_DISCONNECTING);
            try {
                IMessage pRequestMsg = getMessageFactory().createMessage(null, "BE");
                String pRequestID = getNextRequestID();
                pRequestMsg.setValue("923", pRequestID);
                pRequestMsg.setValue("112", pRequestID);
                pRequestMsg.setValue("924", 2);
                JobDasRequest pJobDasRequest = new JobDasRequest(this, pRequestMsg);
                mStateMachine.addJob(pJobDasRequest);
                pJobDasRequest.wait(JobStateEnum.jobDone, 1000L, true);
                pJobDasRequest.setState(JobStateEnum.jobDestroy);
            } catch (Exception e) {
                mLogger.debug("logout unhandled exeption", e);
            }
        }
        if (getSessionID() != null) {
            updateStatus(ISessionStatus.STATUSCODE_DISCONNECTING, ISessionStatus.MSGCODE_SESSNCLOSED);
            updateStatus(ISessionStatus.STATUSCODE_DISCONNECTED, ISessionStatus.MSGCODE_SESSNCLOSED);
            setSessionID(null);
        }
        dispose();
        setSessionState(4);
        mLogger.debug("logout end");
    }

    public String getSessionID() {
        return super.getSessionID();
    }

    /**
     * Validity means only that the communicator is open; the session state is not checked.
     */
    public boolean isValid() {
        return !isClosed();
    }

    public boolean isClosed() {
        return mUniComm == null || !mUniComm.isOpened();
    }

    /**
     * A negative mForceMessagesDelay turns this into a no-op.
     */
    public void force() {
        if (mForceMessagesDelay >= 0L) {
            force(mForceMessagesDelay);
        }
    }

    public void force(long aDelay) {
        mJobDasMessage.force(aDelay);
    }

    /**
     * Returns "send error" without queuing when the communicator is closed or the state is 3 or 4.
     * BE messages become JobAsyncUserRequest jobs and all others become JobDasCommand jobs. It
     * returns right after queuing, so "Posted to queue" does not mean the message was delivered.
     * Failures are rethrown as "Send failed" with the cause only logged.
     */
    public String postMessage(IMessage aMessage) throws GenericException {
        String ret = "send error";
        if (mUniComm.isOpened()) {
            if (getSessionState() == 4 || getSessionState() == 3) {
                return ret;
            }
            try {
                aMessage.setSessionID(getSessionID());
                updateStatus(ISessionStatus.STATUSCODE_SENDING, ISessionStatus.MSGCODE_SENDINGREQUEST);
                IJob job = null;
                if (aMessage.getMsgType().equals("BE")) {
                    job = new JobAsyncUserRequest(this, aMessage);
                } else {
                    job = new JobDasCommand(this, aMessage);
                }
                mStateMachine.addJob(job);
                ret = "Posted to queue";
                updateStatus(ISessionStatus.STATUSCODE_READY, ISessionStatus.MSGCODE_REQSENT);
            } catch (Exception e) {
                mLogger.debug("Send Unknown exception", e);
                throw new GenericException("Send failed");
            }
        }
        return ret;
    }

    /**
     * With a session ID the result is "<session ID>-<counter>", for example "S123-5". Without one
     * it combines ticks since class load, a non-negative random number and the thread name.
     */
    public String getNextRequestID() {
        StringBuilder ret = new StringBuilder();
        if (getSessionID() != null) {
            ret.append(getSessionID() + "-" + getNextID());
        } else {
            ret.append("NewSession-");
            ret.append(PDasTransportSession.getTickCount());
            ret.append("-");
            // Math.abs of Integer.MIN_VALUE stays negative, so in that one case a minus sign
            // appears.
            ret.append(Math.abs(ThreadLocalRandom.current().nextInt()));
            ret.append("-");
            ret.append(Thread.currentThread().getName());
        }
        return ret.toString();
    }

    /**
     * Increments under mStateLock and wraps to 1. For example, after 134217712 the next call
     * computes 134217713, exceeds the limit, and returns 1, so results stay in 1..134217712.
     */
    private long getNextID() {
        synchronized (mStateLock) {
            ++mRequestID;
            if (mRequestID > 134217712L) {
                mRequestID = 1L;
            }
            return mRequestID;
        }
    }

    /**
     * Removes message listeners, logs out only while the communicator is open, then removes status
     * listeners. It calls the subclass stop() and disposes. Errors from logout are logged and do
     * not stop the rest.
     */
    public void close() {
        this.removeMessageListener(null);
        try {
            if (!isClosed()) {
                logout();
            }
        } catch (Exception e) {
            mLogger.debug("close logout unknown exception", e);
        }
        this.removeSessionStatusListener(null);
        stop();
        dispose();
    }

    /**
     * Subclass hook, called by close after logout and before dispose.
     */
    protected abstract void stop();

    public int getUserKind() {
        return mUserKind;
    }

    public int getUserID() {
        return mUserID;
    }

    public IMessageFactory getMessageFactory() {
        return PDasMessageFactory.getInstance();
    }

    public boolean openCommunicator() throws CommunicationException {
        return mUniComm.open();
    }

    /**
     * Always returns true. Exceptions from closing are logged at debug and swallowed.
     */
    private boolean closeCommunicator() {
        try {
            if (mUniComm != null) {
                mUniComm.close();
            }
        } catch (Exception e) {
            mLogger.debug("closeCommunicator unhandled exception", e);
        }
        return true;
    }

    /**
     * Replaces the values the constructor set, 3 attempts and 10000 ms.
     */
    public void setCommunicatorReconnect(int aNoReconnectAttempts, long aReconnectTimeout) {
        mNoReconnectAttempts = aNoReconnectAttempts;
        mReconnectTimeout = aReconnectTimeout;
    }

    public void onOpening() {
    }

    /**
     * The on* methods below are communicator callbacks that translate communicator events into
     * session status updates; the empty ones report nothing.
     */
    public void onOpened() {
        updateStatus(ISessionStatus.STATUSCODE_READY, ISessionStatus.MSGCODE_CONNECTED);
    }

    public void onSending() {
        updateStatus(ISessionStatus.STATUSCODE_SENDING, ISessionStatus.MSGCODE_SENDINGREQUEST);
    }

    public void onSent() {
    }

    public void onReceiving() {
        updateStatus(ISessionStatus.STATUSCODE_RECIEVING, ISessionStatus.MSGCODE_NONE);
    }

    /**
     * Reports raw status code 3 with the message code the communicator passes in.
     */
    public void onReceiving(int aiStatus) {
        updateStatus(3, aiStatus);
    }

    public void onReceived() {
        updateStatus(ISessionStatus.STATUSCODE_READY, ISessionStatus.MSGCODE_REQSENT);
    }

    /**
     * Reports raw status code 0 with the message code the communicator passes in.
     */
    public void onReceived(int aiStatus) {
        updateStatus(0, aiStatus);
    }

    public void onClosing() {
    }

    public void onClosed() {
        updateStatus(null, null, null, ISessionStatus.STATUSCODE_DISCONNECTED, ISessionStatus.MSGCODE_SESSNCLOSED, true);
    }

    /**
     * Reports code -2 with the exception text first, then moves the status to WAIT.
     */
    public void onError(GenericException aException) {
        updateStatus(-2, aException.getMessage());
        updateStatus(ISessionStatus.STATUSCODE_WAIT, ISessionStatus.MSGCODE_NONE);
    }

    public String getServerVersion() {
        return mServerVersion;
    }

    /**
     * A null value keeps the previous version.
     */
    protected void setServerVersion(String aValue) {
        if (aValue != null) {
            mServerVersion = aValue;
        }
    }

    /**
     * Accepts a value only if it is lower than the current delay, or if the current delay is
     * negative. For example, with 500 current a server value of 200 is taken and 1000 is ignored.
     * Called from processResponse; a non-numeric value throws NumberFormatException.
     */
    void setForceMessagesDelay(String aValue) {
        if (aValue != null) {
            long forceMessagesDelay = Long.parseLong(aValue);
            if (forceMessagesDelay < mForceMessagesDelay || mForceMessagesDelay < 0L) {
                mForceMessagesDelay = forceMessagesDelay;
            }
        }
    }

    /**
     * Free-form string parameters set through setParameter. This file reads only the
     * SsoTokenProvider key from them.
     */
    protected Properties mParameters;

    /**
     * Set from the TokenKey parameter of a status 1 logon response and used as the salt in
     * getRequestSignature.
     */
    protected String mTokenKey;

    protected boolean mValidateRequestSignature;

    public void setParameter(String aName, String aVal) {
        mParameters.put(aName, aVal);
    }

    public String getParameter(String aName) {
        return mParameters.getProperty(aName);
    }

    /**
     * Returns null unless signing is enabled and both the token key and request ID are set. It
     * takes the SHA-1 digest of the request ID bytes followed by the token key bytes and encodes
     * it with Base64t. For example, ID "S1-3" and key "k" hash the bytes of "S1-3k". Failures are
     * logged and yield null.
     */
    public String getRequestSignature(String aRequestID) {
        String ret = null;
        if (mValidateRequestSignature && mTokenKey != null && aRequestID != null) {
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                byte[] reqDigest = null;
                byte[] request = aRequestID.getBytes();
                byte[] salt = mTokenKey.getBytes();
                byte[] reqSalted = new byte[request.length + salt.length];
                for (int i = 0; i < request.length; i++) {
                    reqSalted[i] = request[i];
                }
                for (int i = 0; i < salt.length; i++) {
                    reqSalted[request.length + i] = salt[i];
                }
                reqDigest = sha.digest(reqSalted);
                ret = new String(Base64t.encode(reqDigest));
            } catch (NoSuchAlgorithmException nsae) {
                mLogger.error("Unable to generate request signature", nsae);
            } catch (Exception ee) {
                mLogger.error("Unable to generate request signature", ee);
            }
        }
        return ret;
    }
}
