/*
 * Implements IConnectionManager with no state and no effects. setProperties discards its argument
 * and cleanup does nothing. Both session factories ignore every argument, including the password
 * and the token, so nothing reaches a host.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.IUserSession;

import java.util.Properties;

/**
 * Does nothing. getMessageFactory, createUserSession and createUserSessionSso always return
 * null, so callers must handle null.
 */
public class ConnectionManagerDummy
    implements IConnectionManager
{
    public ConnectionManagerDummy()
    {
    }

    /**
     * The properties are not kept, so later calls behave the same whatever is passed here.
     */
    public void setProperties(Properties aProperties)
    {
    }

    public IMessageFactory getMessageFactory()
    {
	return null;
    }

    public IUserSession createUserSession(String aHostDescriptorURL,
                                          String aHostName,
                                          String aServiceName,
                                          String aTradingSessionID,
                                          String aTradingSessionSubID,
                                          String aLoginID,
                                          String aPassword,
					  String aStationName)
    {
	return null;
    }

    /**
     * Also takes descriptor XML and an SSO token, which are ignored like the other arguments.
     */
    public IUserSession createUserSessionSso(String aHostDescriptorURL,
                                             String aHostDescriptorXML,
                                             String aHostName,
                                             String aServiceName,
                                             String aTradingSessionID,
                                             String aTradingSessionSubID,
                                             String aLoginID,
                                             String aSsoToken,
                                             String aStationName)
    {
	return null;
    }

    public void cleanup()
    {
    }

}
