package com.pridaria.messaging.util;

import com.pridaria.messaging.IUserSession;

import java.util.Properties;

/**
 * <code>UniversalConnectionManager</code> class performs operations of creating
 * user sessions with
 * {@link com.pridaria.messaging.util.UniversalUserSession} implementation.
 */
public class UniversalConnectionManager implements IConnectionManager {
	/**
	 * <code>UniversalUserSession</code> instance associated with the latest
	 * created user sessions with this ConnectionManager.
	 */
	protected UniversalUserSession mLastUserSession;

	/**
	 * Properties of connection manager.
	 */
	protected Properties mProperties;

	public UniversalConnectionManager() {
	}

	/**
	 * Assignes properties to the connection objects.
	 * <p>
	 * Properties are assigned before creating the instance of UserSession
	 * class.
	 * 
	 * @param aProperties
	 *            properties of the connection objects.
	 */
	public void setProperties(Properties aProperties) {
		// The given set becomes the defaults of a new Properties. Its keys are visible through
		// getProperty but not through get, and later changes to it show through. A null argument
		// gives an empty set. Without this call, sessions receive null.
		mProperties = new Properties(aProperties);
	}

	/**
	 * Creates a user session.
	 * 
	 * @param aHostDescriptorURL
	 *            host descriptor url.
	 * @param aHostName
	 *            host name.
	 * @param aServiceName
	 *            service name.
	 * @param aTradingSessionID
	 *            trading session ID.
	 * @param aTradingSessionSubID
	 *            trading session sub ID.
	 * @param aLoginID
	 *            login user name.
	 * @param aPassword
	 *            user password.
	 * @param aStationName
	 *            station name.
	 * @return instance of IUserSession.
	 */
	public synchronized IUserSession createUserSession(String aHostDescriptorURL, String aHostName,
			String aServiceName, String aTradingSessionID, String aTradingSessionSubID, String aLoginID,
			String aPassword, String aStationName) {
		// The password path never passes descriptor XML. The SSO token argument below is null.
		String hostDescriptorXML = null;
		// Each call replaces mLastUserSession, so it holds only the most recent session.
		mLastUserSession = new UniversalUserSession(aHostDescriptorURL, hostDescriptorXML, aHostName, aServiceName,
				aTradingSessionID, aTradingSessionSubID, aLoginID, aPassword, null, aStationName, mProperties);
		return (mLastUserSession);
	}

	/**
	 * Creates a user session by an SSO token.
	 * 
	 * @param aHostDescriptorURL
	 *            host descriptor url.
	 * @param aHostDescriptorXML
	 *            host descriptor xml
	 * @param aHostName
	 *            host name.
	 * @param aServiceName
	 *            service name.
	 * @param aTradingSessionID
	 *            trading session ID.
	 * @param aTradingSessionSubID
	 *            trading session sub ID.
	 * @param aLoginID
	 *            login user name.
	 * @param aSsoToken
	 *            SSO token.
	 * @param aStationName
	 *            station name.
	 * @return instance of IUserSession.
	 */
	public synchronized IUserSession createUserSessionSso(String aHostDescriptorURL, String aHostDescriptorXML, String aHostName,
			String aServiceName, String aTradingSessionID, String aTradingSessionSubID, String aLoginID,
			String aSsoToken, String aStationName) {
		// The password argument is null on this path, and the SSO token takes its place.
		mLastUserSession = new UniversalUserSession(aHostDescriptorURL, aHostDescriptorXML, aHostName, aServiceName,
				aTradingSessionID, aTradingSessionSubID, aLoginID, null, aSsoToken, aStationName, mProperties);
		return (mLastUserSession);
	}

	/**
	 * Does nothing. Sessions created here are not closed by it.
	 */
	public void cleanup() {
	}
}
