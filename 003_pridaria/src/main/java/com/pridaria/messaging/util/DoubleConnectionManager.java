package com.pridaria.messaging.util;

import com.pridaria.messaging.IUserSession;

/**
 * Creates user sessions. The object should be created once and used as a factory
 * for the user sessions. The manager keeps track of the last user session.
 */
public class DoubleConnectionManager
    extends UniversalConnectionManager
{

    /**
     * Creates a default connection manager.
     */
    public DoubleConnectionManager()
    {
	    super();
    }

    /**
     * Creates a new user session for the given host, username, password, etc.
     *
     * @param aHostDescriptorURL XML host descriptor URL
     * @param aHostName host name (same as from XML descriptor)
     * @param aServiceName service name (for XML descriptor)
     * @param aTradingSessionID trading session id
     * @param aTradingSessionSubID trading session sub id
     * @param aLoginID login id
     * @param aPassword password
     * @param aStationName name of the calling station
     * @return session object
     */
    public synchronized IUserSession createUserSession(String aHostDescriptorURL,
                                                       String aHostName,
                                                       String aServiceName,
                                                       String aTradingSessionID,
                                                       String aTradingSessionSubID,
                                                       String aLoginID,
                                                       String aPassword,
                                                       String aStationName)
    {
        // Synchronized so the session returned is the one created in this call; without it, a
        // concurrent call could overwrite mLastUserSession before the return. The previous session
        // is only dropped from tracking, not closed here.
        mLastUserSession = new DoubleUserSession(aHostDescriptorURL,
                                                 null,
	                                             aHostName,
                                                 aServiceName,
		                                         aTradingSessionID,
				                                 aTradingSessionSubID,
                                                 aLoginID,
		                                         aPassword,
                                                 null,
				                                 aStationName,
				                                 mProperties);
        return mLastUserSession;
    }

}
