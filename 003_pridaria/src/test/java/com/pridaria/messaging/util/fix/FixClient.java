package com.pridaria.messaging.util.fix;

import static org.junit.Assert.assertTrue;

import com.pridaria.fix.pretrade.TradingSessionStatusRequest;
import com.pridaria.messaging.ConnectionManagerEx;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.stubs.TradingServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Test helper: a FIX session, made by ConnectionManagerEx with FIXConnectionManager, opened on the
 * trading server stand-in, and what its listeners receive.
 */
class FixClient {
    private static final String CLASS_NAME = "com.pridaria.messaging.IConnectionManager.ClassName";

    final IUserSession mSession;
    final List<ITransportable> mObjects = new CopyOnWriteArrayList<ITransportable>();
    final List<IMessage> mMessages = new CopyOnWriteArrayList<IMessage>();

    /** Starts a stand-in and makes ConnectionManagerEx create FIX sessions. */
    static TradingServerStub start() {
        TradingServerStub server;
        try {
            server = new TradingServerStub(0, 100);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.start();
        init("com.pridaria.messaging.util.fix.FIXConnectionManager");
        return server;
    }

    /** Stops the stand-in and gives ConnectionManagerEx its default manager back. */
    static void stop(TradingServerStub aServer) {
        ConnectionManagerEx.cleanup();
        init("com.pridaria.messaging.util.DoubleConnectionManager");
        aServer.stop();
    }

    private static void init(String aClassName) {
        Properties p = new Properties();
        p.setProperty(CLASS_NAME, aClassName);
        ConnectionManagerEx.init(p);
    }

    /** A new user's session, open, after the trading session status that releases what came during the logon. */
    FixClient(TradingServerStub aServer, String aLogin) throws Exception {
        aServer.addUser(aLogin, "pw", null);
        mSession = ConnectionManagerEx.createUserSession(aServer.getDescriptorUrl(), "Demo", aLogin, "pw", "TEST");
        assertTrue(mSession.loadStationDescriptor());
        mSession.setTradingSession(mSession.retrieveTradingSessions()[0]);
        mSession.setMessageListener((IUserTransportableListener) (s, t) -> mObjects.add(t));
        mSession.setMessageListener((IUserMessageListener) (s, m) -> mMessages.add(m));
        assertTrue(mSession.open());
        if (!((FIXUserSession) mSession).isNative()) {
            TradingSessionStatusRequest request = new TradingSessionStatusRequest();
            request.setTradSesReqID("open");
            send(request);
            await("h", t -> "open".equals(t.getRequestID()));
        }
    }

    String nextID() throws Exception {
        return mSession.getNextRequestID();
    }

    void send(ITransportable aObject) throws Exception {
        mSession.send(aObject.toMessage(mSession.getSessionID(), mSession.getMessageFactory()));
    }

    /** The objects of a type, and of the condition's class, received so far that meet the condition. */
    @SuppressWarnings("unchecked")
    <T extends ITransportable> List<T> all(String aType, Predicate<T> aCondition) {
        List<T> ret = new ArrayList<T>();
        for (ITransportable t : mObjects) {
            try {
                if (aType.equals(t.getType().getCode()) && aCondition.test((T) t)) {
                    ret.add((T) t);
                }
            } catch (ClassCastException e) {
                // another class of the same type
            }
        }
        return ret;
    }

    /** Waits for the first object of a type that meets the condition. */
    <T extends ITransportable> T await(String aType, Predicate<T> aCondition) throws InterruptedException {
        for (int i = 0; i < 200 && all(aType, aCondition).isEmpty(); i++) {
            Thread.sleep(50);
        }
        List<T> found = all(aType, aCondition);
        assertTrue("no " + aType + " in " + mObjects, !found.isEmpty());
        return found.get(0);
    }

    void close() throws Exception {
        mSession.close();
    }
}
