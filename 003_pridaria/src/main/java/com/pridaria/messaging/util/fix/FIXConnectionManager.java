/*
 * Each of the three synchronized factory methods builds a FIXUserSession from the caller's
 * connection and login values plus the inherited mProperties. It stores the session in the
 * inherited mLastUserSession and returns that same field. Because all three lock the manager,
 * another call to these methods cannot replace mLastUserSession between the assignment and the
 * return.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.util.ss.SsConnectionManager;

/**
 * FIXConnectionManager creates FIXUserSession's
 */
public class FIXConnectionManager extends SsConnectionManager {

    /**
     * @return new instance of <tt>FIXUserSession</tt>
     */
    @Override
    public synchronized IUserSession createUserSession(String aHostDescriptorURL, String aHostDescriptorXML,
                                                       String aHostName, String aServiceName, String aTradingSessionID,
                                                       String aTradingSessionSubID, String aLoginID, String aPassword,
                                                       String aOpenToken, String aStationName) {
        // Full variant: every argument is passed through unchanged, including both the descriptor
        // URL and XML and the open token.
        mLastUserSession = new FIXUserSession(aHostDescriptorURL, aHostDescriptorXML, aHostName, aServiceName, aTradingSessionID, aTradingSessionSubID, aLoginID, aPassword, aOpenToken, aStationName, mProperties);
        return mLastUserSession;
    }

    /**
     * @return new instance of <tt>FIXUserSession</tt>
     */
    @Override
    public synchronized IUserSession createUserSession(String aHostDescriptorURL, String aHostName, String aServiceName,
                                                       String aTradingSessionID, String aTradingSessionSubID,
                                                       String aLoginID, String aPassword, String aStationName) {
        // Short password variant: descriptor XML and open token are passed as null, so only the
        // URL describes the host.
        mLastUserSession = new FIXUserSession(aHostDescriptorURL, null, aHostName, aServiceName, aTradingSessionID, aTradingSessionSubID, aLoginID, aPassword, null, aStationName, mProperties);
        return mLastUserSession;
    }

    /**
     * SSO variant: there is no password argument, so null goes in the password slot.
     */
    @Override
    public synchronized IUserSession createUserSessionSso(String aHostDescriptorURL, String aHostDescriptorXML, String aHostName,
                                             String aServiceName, String aTradingSessionID, String aTradingSessionSubID,
                                             String aLoginID, String aSsoToken, String aStationName) {
        // The SSO token is passed in the open-token position.
        mLastUserSession = new FIXUserSession(aHostDescriptorURL, aHostDescriptorXML, aHostName, aServiceName, aTradingSessionID, aTradingSessionSubID, aLoginID, null, aSsoToken, aStationName, mProperties);
        return mLastUserSession;
    }
}
