/*
 * Adapts SsUserSession for FIX-style use. open() logs on, then fetches the trading session status
 * and other command data through blocking request/response round trips, and only then marks the
 * session ready. Outgoing user messages go straight to the transport in native mode; otherwise
 * they pass through a RequestResponseController, which reaches back into the session through an
 * adapter built in the constructor. Incoming messages pass through updateMessageHook in order: the
 * superclass hook, then a waiting synchronous request, then the controller, and last user delivery
 * or, before readiness, a backlog. One background thread in BackToUserQueue delivers queued items
 * to a snapshot of the client listeners and replays the backlog after each "h" message.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.GenericException;
import com.pridaria.fix.BusinessRejectReasonFactory;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.fix.custom.FXCMResponse;
import com.pridaria.fix.other.BusinessMessageReject;
import com.pridaria.fix.pretrade.TradingSessionStatus;
import com.pridaria.fix.pretrade.TradingSessionStatusRequest;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.messaging.util.DBParamUtil;
import com.pridaria.messaging.util.ITransportSession;
import com.pridaria.messaging.util.ss.SsUserSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Derivative of the generic SsUserSession implementation
 * intended to be used via FIX protocol.
 * The behaviour (native FIX or via request/response controller)
 * depends on the FixSupport TradingSessionStatus parameter value.
 */
public class FIXUserSession
    extends SsUserSession {
    /**
     * False until open() has finished its startup requests. While false, unmatched incoming
     * messages go to mBacklog, the request/response controller is bypassed, and status code 6 is
     * reported differently.
     */
    protected boolean mAllReady;
    /**
     * messages received before the session is ready; released after an "h" message
     */
    protected List<IMessage> mBacklog = new ArrayList<IMessage>();
    /**
     * Set to true only when a TradingSessionStatus answer has FixSupport equal to FIXONLY or no
     * FixSupport value. When true, send() and incoming handling skip the request/response
     * controller.
     */
    protected boolean mNativeBehavior;
    /**
     * Turns user requests into server commands and server answers back into user messages when the
     * session is not native. It reaches this session only through the strategy adapter built in
     * the constructor.
     */
    protected RequestResponseController mReqRespController;
    /**
     * parser
     */
    protected FixFXMsgParser mParser;
    /**
     * Replaced by each TradingSessionStatus answer in processSynchronousRequest, rejected ones
     * included. It is null until the first answer, so code that reads it needs open() to have
     * retrieved the trading session first.
     */
    protected TradingSessionStatusAdj mTradingSessionStatus;
    /**
     * Serves both as the monitor a synchronous request waits on and as the slot for that request's
     * ID and its matching response, so only one synchronous request can be outstanding at a time.
     */
    protected final TransportMutex mTransportMutexEx;
    /**
     * Built in the constructor, but its delivery thread starts only in open() and stops in
     * close().
     */
    protected final BackToUserQueue mUserQueue;
    /** set while SsUserSession's hook runs on this thread */
    private final ThreadLocal<Boolean> mInSsHook = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /** set when SsUserSession's hook passes the message on; left unset when that hook consumed it */
    private final ThreadLocal<Boolean> mSsPassedOn = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Delegates to the full constructor with a null open token.
     */
    public FIXUserSession(String aHostDescriptorURL,
                          String aHostDescriptorXML,
                          String aHostName,
                          String aServiceName,
                          String aTradingSessionID,
                          String aTradingSessionSubID,
                          String aLoginID,
                          String aPassword,
                          String aStationName,
                          Properties aProperties
    ) {
        this(aHostDescriptorURL,
            aHostDescriptorXML,
            aHostName,
            aServiceName,
            aTradingSessionID,
            aTradingSessionSubID,
            aLoginID,
            aPassword,
            null,
            aStationName,
            aProperties);
    }

    /**
     * Builds the superclass session, then the queue, parser and controller. No thread is started
     * here.
     */
    public FIXUserSession(String aHostDescriptorURL,
                          String aHostDescriptorXML,
                          String aHostName,
                          String aServiceName,
                          String aTradingSessionID,
                          String aTradingSessionSubID,
                          String aLoginID,
                          String aPassword,
                          String aOpenToken,
                          String aStationName,
                          Properties aProperties) {
        super(aHostDescriptorURL,
            aHostDescriptorXML,
            aHostName,
            aServiceName,
            aTradingSessionID,
            aTradingSessionSubID,
            aLoginID,
            aPassword,
            aOpenToken,
            aStationName,
            aProperties);
        mTransportMutexEx = new TransportMutex();
        mUserQueue = new BackToUserQueue(this);
        mParser = new FixFXMsgParser();
        // Origin rates stay on when the property is missing or exactly "true"; any other value
        // turns them off.
        mParser.setUseOriginRate("true".equals(aProperties.getProperty("com.pridaria.messaging.IConnectionManager.UseOriginRate", "true")));
        // Adapter through which the RequestResponseController reads session state, sends to the
        // server and hands results back. Each method forwards to the session at call time, so
        // values such as the trading session IDs are read fresh on every call.
        ISessionStrategy strategy =
            new ISessionStrategy() {
            @Override
            public IMessageFactory getMessageFactory() {
                return FIXUserSession.this.getMessageFactory();
            }

            @Override
            public long getMsgFlags() {
                return FIXUserSession.this.getMsgFlags();
            }

            @Override
            public String getSessionID() {
                return FIXUserSession.this.getSessionID();
            }

            @Override
            public String getTradingSessionID() {
                return FIXUserSession.this.getTradingSession().getID();
            }

            @Override
            public String getTradingSessionSubID() {
                return FIXUserSession.this.getTradingSession().getSubID();
            }

            @Override
            public int getUserKind() {
                return FIXUserSession.this.getUserKind();
            }

            @Override
            public FixFXMsgParser getParser() {
                return FIXUserSession.this.getParser();
            }

            @Override
            public TradingSessionStatusAdj getTradingSessionStatus() {
                return FIXUserSession.this.getTradingSessionStatus();
            }

            @Override
            public void sendBackToUser(List aList) {
                FIXUserSession.this.sendBackToUser(aList);
                }

            @Override
            public void sendBackToUser(IMessage aMessage) {
                FIXUserSession.this.sendBackToUser(aMessage);
            }

            @Override
            public void sendBackToUser(ITransportable aTransportable) {
                FIXUserSession.this.sendBackToUser(aTransportable);
            }

            @Override
            public boolean updateParam(Parameter aParameter) {
                return FIXUserSession.this.updateParam(aParameter);
            }

            // Goes to sendToServer, which skips this class's send(), so commands built by the
            // controller are not fed back into the controller.
            @Override
            public void sendToServer(ITransportable aOutMessage) throws GenericException {
                FIXUserSession.this.sendToServer(aOutMessage);
            }

            @Override
            public int getUserID() {
                return FIXUserSession.this.getUserID();
            }

            @Override
            public String getNextRequestID() throws GenericException {
                return FIXUserSession.this.getNextRequestID();
            }

            @Override
            public boolean isClosed() {
                return FIXUserSession.this.isClosed();
            }

            @Override
            public Object getParameter(String aName) {
                return FIXUserSession.this.getParameter(aName);
            }

            @Override
            public void setParameter(String aName, String aVal) {
                FIXUserSession.this.setParameter(aName, aVal);
            }
        };
        mReqRespController = new RequestResponseController(strategy);
    }

    @Override
    public void close() {
        //release a pending synchronous request
        synchronized (mTransportMutexEx) {
            // The woken waiter finds no stored response and returns false. The queue thread is
            // stopped only after the superclass has closed.
            mTransportMutexEx.notifyAll();
        }
        super.close();
        mUserQueue.stop();
    }

    /**
     * Reads the receive flags from the transport's connection parameters, or returns 0 when there
     * is no transport session.
     */
    public long getMsgFlags() {
        ITransportSession transportSession = getTransportSession();
        if (transportSession == null) {
            return 0L;
        }
        return transportSession.getConParams().mlMsgFlags;
    }

    public FixFXMsgParser getParser() {
        return mParser;
    }

    public synchronized TradingSessionStatusAdj getTradingSessionStatus() {
        return mTradingSessionStatus;
    }

    @Override
    public boolean open() throws
        GenericException {
        return open(null);
    }

    /**
     * Opens the session, retrieves the trading session status and,
     * depending on the mode and user kind, system parameters and instruments.
     *
     * @param aExtraParam aExtraParam
     * @return boolean
     */
    @Override
    public boolean open(String aExtraParam) throws
        GenericException {
        // The superclass logs on. The queue thread must run before any startup answer or status
        // message is queued for users.
        super.open(aExtraParam);
        mUserQueue.start();
        // If logon gave a valid session, this session's listener is attached to the transport for
        // both messages and status changes. Otherwise the superclass open is tried once more and
        // its result is used.
        boolean res = isValid();
        if (res) {
            ITransportSession sess = getValidSession();
            sess.addMessageListener(mListener);
            sess.addSessionStatusListener(mListener);
            res = sess.isValid();
        }
        else {
            res = super.open(aExtraParam);
        }

        if (res) {
            // Blocks until the trading session status arrives or the timeout passes. A rejected or
            // missing answer leaves the session not ready, and open() returns false.
            res = retrieveTradingSession();
            if (res) {
                // Native mode is known only at this point, because retrieveTradingSession sets
                // mNativeBehavior from the FixSupport parameter.
                if (!isNative()) {
                    processSynchronousFXCMRequest(FXCMCommandType.GET_SYSTEM_PARAMETERS);
                }
                // Only user kinds 20, 22 and 24 fetch the extended instrument list. The boolean
                // results of these startup requests are ignored, so a timeout here does not stop
                // the session from becoming ready.
                switch (getUserKind()) {
                    case 20:
                    case 22:
                    case 24:
                        processSynchronousFXCMRequest(FXCMCommandType.GET_INSTRUMENTS_EX);
                        break;
                    default:
                        break;
                }
                // Set before the logged-in status is reported, so the updateStatus overrides pass
                // that status through unchanged.
                mAllReady = true;

                updateStatus(ISessionStatus.STATUSCODE_LOGGEDIN, ISessionStatus.MSGCODE_CONNECTED);
                sendStatusUpdate();
            }
        }
        return res;
    }

     /**
      * Requests instrument definitions for every known offer ID, split over several requests, each
      * carrying a comma-terminated ID list. Returns at once when no IDs are known. With 700 IDs it
      * sends indices 0–300 (301 IDs), then 301–600 (300 IDs), then 601–699 (99 IDs). With a single
      * ID it sends one request.
      */
     private void fragment167Requests() throws GenericException {
        int[] allOfferIDs = getAllOfferIDs();
        if (allOfferIDs.length == 0) {
            return;
        }
        int size = allOfferIDs.length;
        int fragmentSize = 300;
        FXCMRequest req;
        StringBuilder fragmentOfferIDs = new StringBuilder();
        for (int i = 0; i < size; i++) {
            fragmentOfferIDs.append(allOfferIDs[i]).append(",");

            // The last index always closes a request, even when it also falls on a multiple of
            // 300, and ends the loop.
            if (i == size - 1) {
                req = new FXCMRequest();
                String offerReqID = getNextRequestID();
                req.setTradingSessionID(getTradingSession().getID());
                req.setTradingSessionSubID(getTradingSession().getSubID());
                req.setTestReqID(offerReqID);
                req.setFXCMCommandID(FXCMCommandType.GET_INSTRUMENT_DEFINITIONS.getType());
                Map<String, String> params = new HashMap<String, String>();
                params.put("SID", getSessionID());
                params.put("TraderID", String.valueOf(getUserID()));
                params.put("QID", offerReqID);
                params.put("OfferIDs", fragmentOfferIDs.toString());
                req.setParams(params);
                processSynchronousRequest(req, FXCMCommandType.GET_INSTRUMENT_DEFINITIONS.getTypeCode());
                return;
            }
            // Indices below 300, and indices not on a multiple of 300, only add to the list. Index
            // 300 is the first to send a request mid-list.
            if (i < fragmentSize || i % fragmentSize != 0) {
                continue;
            }
            req = new FXCMRequest();
            String offerReqID = getNextRequestID();
            req.setTradingSessionID(getTradingSession().getID());
            req.setTradingSessionSubID(getTradingSession().getSubID());
            req.setTestReqID(offerReqID);
            req.setFXCMCommandID(FXCMCommandType.GET_INSTRUMENT_DEFINITIONS.getType());
            Map<String, String> params = new HashMap<String, String>();
            params.put("SID", getSessionID());
            params.put("TraderID", String.valueOf(getUserID()));
            params.put("QID", offerReqID);
            params.put("OfferIDs", fragmentOfferIDs.toString());
            req.setParams(params);
            processSynchronousRequest(req, FXCMCommandType.GET_INSTRUMENT_DEFINITIONS.getTypeCode());
            // Starts the next list empty so no ID is repeated across requests.
            fragmentOfferIDs.setLength(0);
        }
     }

    /**
     * Sizes the array from the symbol count in the trading session status and fills it with each
     * security's symbol ID in enumeration order. mTradingSessionStatus must already be set, and
     * the count must match the number of securities enumerated.
     */
    private int[] getAllOfferIDs() {
        int[] offerIDs = new int[mTradingSessionStatus.getNoRelatedSym()];
        int size = offerIDs.length;

        Enumeration<TradingSecurity> securities = mTradingSessionStatus.getSecurities();
        int idx = 0;
        TradingSecurity tradingSecurity;
        while (securities.hasMoreElements()) {
            tradingSecurity = securities.nextElement();
            offerIDs[idx++] = tradingSecurity.getFXCMSymID();
        }
        return offerIDs;
    }

    /**
     * Builds a command request with a fresh request ID, used both as the test request ID and as
     * the QID parameter, along with the session and trader IDs. It then blocks for the answer; the
     * command's type code decides how that answer is applied.
     */
    private boolean processSynchronousFXCMRequest(FXCMCommandType aCmd) throws GenericException {
        FXCMRequest req = new FXCMRequest();
        String offerReqID = getNextRequestID();
        req.setTradingSessionID(getTradingSession().getID());
        req.setTradingSessionSubID(getTradingSession().getSubID());
        req.setTestReqID(offerReqID);
        req.setFXCMCommandID(aCmd.getType());
        Map<String, String> params = new HashMap<String, String>();
        params.put("SID", getSessionID());
        params.put("TraderID", String.valueOf(getUserID()));
        params.put("QID", offerReqID);
        req.setParams(params);
        return processSynchronousRequest(req, aCmd.getTypeCode());
    }

    /**
     * Sends one request and blocks until one of three things happens: updateMessageHook stores a
     * response with the same request ID, close() wakes the thread, or the timeout passes. Any
     * received response returns true, except a rejected trading session status. A timeout or a
     * send failure returns false.
     */
    private boolean processSynchronousRequest(ITransportable aRequest, int aCommandID) {
        IMessage msg = aRequest.toMessage(getSessionID(), getMessageFactory());
        ITransportable resp = null;
        // Timeout in milliseconds: 180000 (three minutes) unless the property overrides it.
        long to = getLongProperty("com.pridaria.messaging.IConnectionManager.SyncRequestTimeout", 180000L);
        synchronized (mTransportMutexEx) {
            try {
                // The ID is set under the lock before sending. An answer that arrives before
                // wait() is called still matches the ID, and because storing it needs this lock,
                // it can only be stored and notified once wait() releases the lock.
                mTransportMutexEx.setRequestID(aRequest.getRequestID());
                if (moLogger.isDebugEnabled()) {
                    moLogger.debug("processSynchronousRequest.request = " + msg);
                }
                // Uses the superclass send so the request skips the native/controller routing in
                // this class's send().
                super.send(msg);
                mTransportMutexEx.wait(to);
                resp = mTransportMutexEx.getResponse();
                if (moLogger.isDebugEnabled()) {
                    moLogger.debug("processSynchronousRequest.response = " + resp);
                }
            }
            catch (Exception e) {
                moLogger.error("",e);
            }
            finally {
                // Once the ID is cleared, late answers to this request no longer match in
                // updateMessageHook and flow on as ordinary messages.
                mTransportMutexEx.clear();
            }
        }
        // response processing block
        boolean ret = false;
        if (resp != null) {
            ret = true;
            // A trading session status answer replaces the stored status. Without a reject reason,
            // it initialises the parser and decides native mode: a missing FixSupport counts as
            // FIXONLY, and any other value leaves mNativeBehavior as it was.
            if (TradingSessionStatus.OBJ_TYPE.equals(resp.getType())) {
                mTradingSessionStatus = new TradingSessionStatusAdj((TradingSessionStatus) resp);
                if (mTradingSessionStatus.getTradSesStatusRejReason() == null) {
                    mParser.init(mTradingSessionStatus);
                    String fixSupport =
                        mTradingSessionStatus.getParameterValue("FixSupport");
                    if (fixSupport == null) {
                        fixSupport = "FIXONLY";
                    }
                    if ("FIXONLY".equals(fixSupport)) {
                        mNativeBehavior = true;
                    }
                }
                else {
                    ret = false;
                    if (moLogger.isErrorEnabled()) {
                        moLogger.error("Unable to obtain TradingSessionStatus." +
                            mTradingSessionStatus.getText());
                    }
                }
            }
            else {
                // Command answers carry their payload in the DAS parameter, applied according to
                // the command that was sent. A command type not listed here still returns true,
                // with nothing applied.
                if (resp.getType().equals(FXCMResponse.OBJ_TYPE)) {
                    String fxcmResponseParam = ( (FXCMResponse) resp).getParam(
                        "DAS");
                    // Definition answers are added without clearing, so the answers to fragmented
                    // requests accumulate. The two instrument list commands clear the existing
                    // instruments first.
                    if (FXCMCommandType.GET_INSTRUMENT_DEFINITIONS.is(aCommandID)) {
                        mParser.setInstruments(fxcmResponseParam);
                    }
                    else
                        if (FXCMCommandType.GET_INSTRUMENTS.getTypeCode() == aCommandID) {
                            mParser.getTradingSessionStatus().clearInstruments();
                            mParser.setInstruments(fxcmResponseParam);
                        }
                        else
                            if (FXCMCommandType.GET_INSTRUMENTS_EX.
                                getTypeCode() == aCommandID) {
                                mParser.getTradingSessionStatus().
                                    clearInstruments();
                                mParser.setInstruments(fxcmResponseParam);
                            }
                            else
                                if (FXCMCommandType.GET_SECURITY_LIST.
                                    getTypeCode() == aCommandID) {
                                    mParser.setSecurities(fxcmResponseParam);
                                }
                                else if (FXCMCommandType.GET_SYSTEM_PARAMETERS.getTypeCode() == aCommandID) {
                                    // Each parsed system parameter is written into the trading
                                    // session status through updateParam; a failed fill is
                                    // ignored.
                                    Parameter[] parameters =
                                        mParser.parseSystemParameters(fxcmResponseParam);
                                    for (Parameter parameter : parameters) {
                                        updateParam(parameter);
                                    }
                                }
                }
            }
        }
        return ret;
    }

    /**
     * After removal, refreshes the queue's listener snapshot. Both this method and the copy in
     * fillListeners lock the session, so the copy is not taken while this method changes the list.
     */
    @Override
    public synchronized void removeMessageListener( IUserTransportableListener aListener) {
        super.removeMessageListener(aListener);
        synchronized (mUserQueue) {
            mUserQueue.fillListeners();
            mUserQueue.notifyAll();
        }
    }

    /**
     * Same snapshot refresh as the overload above, for raw message listeners.
     */
    @Override
    public synchronized void removeMessageListener(IUserMessageListener aListener) {
        super.removeMessageListener(aListener);
        synchronized (mUserQueue) {
            mUserQueue.fillListeners();
            mUserQueue.notifyAll();
        }
    }

    /**
     * Requests the trading session status for this session's IDs. The answer is applied by its
     * type, so the command ID 0 plays no part.
     */
    public boolean retrieveTradingSession() throws
        GenericException {
        TradingSessionStatusRequest tr = new TradingSessionStatusRequest();
        tr.setTradSesReqID(getNextRequestID());
        tr.setTradingSessionID(getTradingSession().getID());
        tr.setTradingSessionSubID(getTradingSession().getSubID());
        return processSynchronousRequest(tr, 0);
    }

    /**
     * Returns "sent out" unless native mode passes through the superclass result. In controller
     * mode, a message type the controller cannot handle is not sent; the user gets a queued
     * BusinessMessageReject instead, and the caller still gets "sent out".
     */
    @Override
    public String send(IMessage aMessage) throws
        GenericException {
        String ret = "sent out";
        if (mNativeBehavior) {
            ret = super.send(aMessage);
        }
        else {
            // UNKNOWN means the controller has no handling for this message type; any other
            // outcome leaves the reply to the controller.
            if (mReqRespController.processRequest(aMessage) == RequestResponseController.UNKNOWN) {
                BusinessMessageReject bmr = new BusinessMessageReject();
                bmr.setFXCMErrorDetails("Unsupported message type " +
                    aMessage.getMsgType());
                bmr.setFXCMRequestRejectReason(1);
                bmr.setBusinessRejectReason(BusinessRejectReasonFactory.
                    UNSUPPORTED_MESSAGE_TYPE);
                // The reject carries the request ID of the converted user message so the user can
                // match it to the request.
                bmr.setBusinessRejectRefID(FixObjectFactory.toObject(aMessage).
                    getRequestID());
                bmr.setRefMsgType(aMessage.getMsgType());
                bmr.setText(BusinessRejectReasonFactory.
                    UNSUPPORTED_MESSAGE_TYPE.getDesc());
                // Reads mTradingSessionStatus, which is only set once open() has retrieved the
                // trading session.
                bmr.setTradingSessionID(getTradingSessionStatus().
                    getTradingSessionID());
                bmr.setTradingSessionSubID(getTradingSessionStatus().
                    getTradingSessionSubID());
                sendBackToUser(bmr);
            }
        }
        return ret;
    }

    /**
     * The three sendBackToUser overloads only queue; delivery happens later on the queue thread,
     * in queue order.
     */
    public void sendBackToUser(IMessage aMsg) {
        mUserQueue.put(aMsg);
    }

    public void sendBackToUser(ITransportable aTransportable) {
        mUserQueue.put(aTransportable);
    }

    public void sendBackToUser(List aMsgs) {
        mUserQueue.put(aMsgs);
    }

    /**
     * Sends straight through the superclass, skipping the routing in send(). The controller
     * adapter uses this path.
     */
    public String sendToServer(IMessage aMsg) throws
        GenericException {
        return super.send(aMsg);
    }

    public String sendToServer(ITransportable aTransportable) throws
        GenericException {
        IMessage msg = aTransportable.toMessage(getSessionID(),
            getMessageFactory());
        return sendToServer(msg);
    }

    /**
     * Same snapshot refresh as in removeMessageListener, returning the superclass result.
     */
    @Override
    public synchronized boolean setMessageListener(IUserTransportableListener aListener) {
        boolean ret = super.setMessageListener(aListener);
        synchronized (mUserQueue) {
            mUserQueue.fillListeners();
            mUserQueue.notifyAll();
        }
        return ret;
    }

    @Override
    public synchronized boolean setMessageListener(IUserMessageListener aListener) {
        boolean ret = super.setMessageListener(aListener);
        synchronized (mUserQueue) {
            mUserQueue.fillListeners();
            mUserQueue.notifyAll();
        }
        return ret;
    }

    /**
     * Entry point for each incoming message. The superclass hook runs first with a thread-local
     * flag set, and the sendToUser override records whether it passed the message on. The message
     * then goes, in order, to a waiting synchronous request, to the controller when ready and not
     * native, and finally to user delivery, to nowhere, or before readiness to the backlog.
     */
    @Override
    public void updateMessageHook(IMessage aMessage) throws
        GenericException {
        // Reset on each call so a flag left from an earlier message on this thread cannot mark
        // this one as passed on.
        mInSsHook.set(Boolean.TRUE);
        mSsPassedOn.set(Boolean.FALSE);
        try {
            super.updateMessageHook(aMessage);
        }
        finally {
            // Cleared in finally so that if the superclass throws, later sendToUser calls on this
            // thread are not swallowed.
            mInSsHook.set(Boolean.FALSE);
        }
        // SsUserSession kept it, as the answer to its price token request
        if (!mSsPassedOn.get()) {
            return;
        }

        // Reading the ID without the lock lets messages skip conversion when no synchronous
        // request waits. The match is checked again under the lock, because the waiter may have
        // timed out and cleared the ID in between.
        String req = mTransportMutexEx.getRequestID();
        boolean processed = false;
        ITransportable tr =  null;
        if (req != null) {
            tr = FixObjectFactory.toObject(aMessage);
            if (tr != null && req.equals(tr.getRequestID())) {
                synchronized (mTransportMutexEx) {
                    req = mTransportMutexEx.getRequestID();
                    if (req != null && req.equals(tr.getRequestID())) {
                        mTransportMutexEx.setResponse(tr);
                        processed = true;
                        mTransportMutexEx.notifyAll();
                    }
                }
            }
        }

        //native mode does not need Request Response Controller.
        if(!processed && mAllReady  && !mNativeBehavior) {
            // SUCCESS or FAILURE means the controller consumed the message; any other status lets
            // it continue to user delivery.
            RequestResponseController.Status status = mReqRespController.processResponse(aMessage);
            processed = status == RequestResponseController.SUCCESS || status == RequestResponseController.FAILURE;
        }
        IMessage ret = null;
        if (!processed) {
            if (mAllReady) {
                // A message whose channel has receive enabled in the flags goes to the user.
                // Otherwise only messages that carry a request ID, or that cannot be converted, go
                // through, so unsolicited traffic on disabled channels is dropped.
                long msgFlags = getMsgFlags();
                long msgChannel = FixObjectFactory.getMessageChannel(aMessage.
                    getMsgType());
                if (FixObjectFactory.isMsgReceiveOn(msgFlags, msgChannel)) {
                    ret = aMessage;
                }
                else {
                    if (tr == null) {
                        tr = FixObjectFactory.toObject(aMessage);
                    }
                    if (tr == null || tr.getRequestID() != null) {
                        ret = aMessage;
                    }
                }
            }
        }
        if (ret != null) {
            sendBackToUser(ret);
        }
        // Before readiness, each message not taken by a synchronous request is held until the
        // queue replays it after an "h" message.
        if (ret == null && !processed && !mAllReady) {
            mBacklog.add(aMessage);
        }

    }

    /**
     * SsUserSession's hook ends by passing the raw message to the listeners; here the listeners get
     * what this session's queue delivers instead, so each message reaches them once. Of the price
     * channels' traffic, their DAS messages and logon answers stay out, as their heartbeats do.
     */
    @Override
    protected void sendToUser(IMessage aMsg) {
        // Inside the hook, the message is only marked as passed on; updateMessageHook decides
        // afterwards whether users get it.
        if (mInSsHook.get()) {
            mSsPassedOn.set(Boolean.TRUE);
        }
        else if (!"U60".equals(aMsg.getMsgType()) && !"BF".equals(aMsg.getMsgType())) {
            // Outside the hook, U60 and BF messages stop here, and all others go through the
            // superclass.
            super.sendToUser(aMsg);
        }
    }

    /**
     * Writes one named value into the current trading session status and returns what
     * DBParamUtil.fill reports.
     */
    public boolean updateParam(Parameter aParam) {
        return DBParamUtil.fill(getTradingSessionStatus(),aParam.getName(), aParam.getValue());
    }

    public boolean isNative() {
        return mNativeBehavior;
    }

    /**
     * While not ready, a logged-in state is passed to the superclass and then at once followed by
     * a connecting status. Both steps run under the mStatus lock, so no other update through this
     * method can slip between them.
     */
    @Override
    protected void updateStatus(ISessionStatus aState) {
        synchronized (mStatus) {
            super.updateStatus(aState);
            if (!mAllReady) {
                if (aState.getStatusCode() == ISessionStatus.STATUSCODE_LOGGEDIN) {
                    //client until ready
                    updateStatus(ISessionStatus.STATUSCODE_CONNECTING, ISessionStatus.MSGCODE_CONNECTING);
                }
            }
        }
    }

    /**
     * While not ready, status code 6 with any message ID is reported as code 1 with message ID 9.
     * Every other code passes unchanged, and once ready code 6 passes too.
     */
    @Override
    protected void updateStatus(int aStatusCode, int aStatusMsgID) {
        int newCode = aStatusCode;
        int newMsgID = aStatusMsgID;
        if (!mAllReady) {
            if (newCode == 6) {
                //client until ready
                newCode = 1;
                newMsgID = 9;
            }
        }
        super.updateStatus(newCode, newMsgID);
    }

    /**
     * User queue
     */
    protected class BackToUserQueue
        implements Runnable {
        /**
         * Pending IMessage or ITransportable items from put(); guarded by mMutex.
         */
        private List mMessages;
        /**
         * Lock and wait/notify object for mMessages and mbContinue.
         */
        private final Object mMutex = new Object();
        /**
         * Copy of the session's client listener list used during delivery, so listeners can be
         * added or removed while an item is being delivered.
         */
        private List mSafeListeners;
        private final FIXUserSession mSession;
        /**
         * True between start() and stop(); checked before each wait and each delivery.
         */
        private boolean mbContinue;

        BackToUserQueue(FIXUserSession aSession) {
            mSession = aSession;
            mMessages = new ArrayList();
            mSafeListeners = new ArrayList();
        }

        /**
         * Re-copies the client listener list only when its size differs from the snapshot, taking
         * the session lock that the listener setters hold.
         */
        public void fillListeners() {
            if (mClientMessageListeners.size() != mSafeListeners.size()) {
                synchronized (mSession) {
                    mSafeListeners = (Vector) mClientMessageListeners.clone();
                }
            }
        }

        public void put(IMessage aMsg) {
            synchronized (mMutex) {
                mMessages.add(aMsg);
                mMutex.notifyAll();
            }
        }

        public void put(ITransportable aMsg) {
            synchronized (mMutex) {
                mMessages.add(aMsg);
                mMutex.notifyAll();
            }
        }

        /**
         * Adds all items in list order with one wake-up for the whole batch.
         */
        public void put(List aMsgs) {
            synchronized (mMutex) {
                mMessages.addAll(aMsgs);
                mMutex.notifyAll();
            }
        }

        /**
         * releases backlog after "h" handling
         */
        private void releaseBacklog() {
            // Replays each held message through updateMessageHook on the queue thread, so it is
            // matched, routed or delivered as if newly received. A message that throws is logged
            // and the rest continue, and the backlog is cleared even if replay fails.
            if (!mBacklog.isEmpty()) {
                try {
                    for (IMessage msg : mBacklog) {
                        try {
                            updateMessageHook(msg);
                        }
                        catch (GenericException e) {
                            moLogger.error(e.getMessage(), e);
                        }
                    }
                }
                finally {
                    mBacklog.clear();
                }
            }
        }

        /**
         * Delivery loop. Under the lock it moves all pending items to a local list, or waits up to
         * 3 seconds when nothing is pending. It then delivers outside the lock, so put() callers
         * are not held up by slow listeners.
         */
        @Override
        public void run() {
            List toSend = new ArrayList();
            while (mbContinue) {
                try {
                    synchronized (mMutex) {
                        if (mbContinue) {
                            if (mMessages.isEmpty()) {
                                mMutex.wait(3000L);
                            }
                            else {
                                toSend.addAll(mMessages);
                                mMessages.clear();
                            }
                        }
                    }

                    // Stopping ends delivery between items, and items still in toSend are not
                    // delivered. The snapshot is refreshed before each item, so listener changes
                    // take effect from the next item.
                    while (mbContinue && !toSend.isEmpty()) {
                        fillListeners();
                        Object obj = toSend.remove(0);
                        if (obj instanceof IMessage) {
                            IMessage msg = (IMessage) obj;
                            // Trace output goes to the market data logger for W and offer
                            // messages, to the session logger for h, and to the message logger for
                            // all others.
                            if ("W".equals(msg.getMsgType()) ||
                                isOffer(msg)) {
                                if (mTraceMarketDataLogger.isTraceEnabled()) {
                                    mTraceMarketDataLogger.trace("inc <<< " +
                                        FixObjectFactory.toObject(msg));
                                }
                            } else if ("h".equals(msg.getMsgType())) {
                                //"h" messages are traced to the session logger only
                                if (moLogger.isTraceEnabled()) {
                                    moLogger.trace("inc <<< " +
                                        FixObjectFactory.toObject(msg));
                                }
                            }
                            else {
                                if (mTraceMessageLogger.isTraceEnabled()) {
                                    mTraceMessageLogger.trace("inc <<< " +
                                        FixObjectFactory.toObject(msg));
                                }
                            }

                            // Each listener gets the form it accepts: raw message listeners get
                            // the message, transportable listeners get its converted object.
                            for (Object listener : mSafeListeners) {
                                if (listener instanceof IUserMessageListener) {
                                    ( (IUserMessageListener) listener).update(
                                        mSession, msg);
                                }
                                else if (listener instanceof IUserTransportableListener) {
                                    ( (IUserTransportableListener) listener).
                                        update(mSession,
                                        FixObjectFactory.toObject(msg));
                                }
                            }
                            // Held messages are replayed only after listeners have seen the h
                            // message. This comparison ignores case, while the trace check above
                            // does not.
                            if ("h".equalsIgnoreCase(msg.getMsgType())) {
                                releaseBacklog();
                            }
                            // Raw message items skip the transportable branch below.
                            continue;
                        }
                        if (obj instanceof ITransportable) {
                            ITransportable msg = (ITransportable) obj;
                            if ("W".equals(msg.getType().getCode()) ||
                                isOffer(msg)) {
                                if (mTraceMarketDataLogger.isTraceEnabled()) {
                                    mTraceMarketDataLogger.trace("inc <<< " + msg);
                                }
                            } else if ("h".equals(msg.getType().getCode())) {
                                //"h" messages are traced to the session logger only
                                if (moLogger.isTraceEnabled()) {
                                    moLogger.trace("inc <<< " + msg);
                                }
                            }
                            else {
                                if (mTraceMessageLogger.isTraceEnabled()) {
                                    mTraceMessageLogger.trace("inc <<< " + msg);
                                }
                            }

                            // For raw message listeners, transportable items are turned into
                            // messages using this session's ID and message factory.
                            for (Object listener : mSafeListeners) {
                                if (listener instanceof IUserMessageListener) {
                                    ( (IUserMessageListener) listener).update(
                                        mSession,
                                        msg.toMessage(getSessionID(),
                                        getMessageFactory()));
                                }
                                else if (listener instanceof IUserTransportableListener) {
                                    ( (IUserTransportableListener) listener).
                                        update(mSession, msg);
                                }
                            }
                            if ("h".equalsIgnoreCase(msg.getType().getCode())) {
                                releaseBacklog();
                            }
                        }
                    }
                }
                catch (ThreadDeath td) {
                    // ThreadDeath is rethrown so the thread can be stopped. Any other exception is
                    // logged and the loop continues, with undelivered items kept in toSend.
                    throw td;
                }
                catch (Exception ex) {
                    moLogger.error(ex.getMessage(), ex);
                }
            }
        }

        /**
         * Starts one delivery thread; calls made while it is running do nothing.
         */
        public void start() {
            synchronized (mMutex) {
                if (!mbContinue) {
                    mbContinue = true;
                    new Thread(this, "BackToUserQueue").start();
                }
            }
        }

        /**
         * Clears the run flag and wakes a waiting loop, so the thread exits without sitting out
         * the rest of its 3-second wait.
         */
        public void stop() {
            synchronized (mMutex) {
                mbContinue = false;
                mMutex.notifyAll();
            }
        }
    }

    /**
     * Holds at most one pending request ID and its response. Each instance is also the monitor
     * that processSynchronousRequest waits on and updateMessageHook notifies.
     */
    protected static class TransportMutex {
        protected String mRequestID;
        protected ITransportable mResponse;

        TransportMutex() {
        }

        String getRequestID() {
            return mRequestID;
        }

        ITransportable getResponse() {
            return mResponse;
        }

        void setResponse(ITransportable aResponse) {
            mResponse = aResponse;
        }

        void clear() {
            mRequestID = null;
            mResponse = null;
        }

        /**
         * A new ID also drops any response left over from an earlier request.
         */
        void setRequestID(String aRequestID) {
            mRequestID = aRequestID;
            mResponse = null;
        }
    }
}
