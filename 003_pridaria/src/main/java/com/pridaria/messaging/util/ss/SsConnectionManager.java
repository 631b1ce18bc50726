/*
 * Creates SsUserSession objects. Each overload builds a session with the manager's shared
 * mProperties, stores it in mLastUserSession and returns it. The overloads differ only in which
 * constructor arguments are null. All are synchronized, so concurrent calls cannot interleave
 * their writes to mLastUserSession.
 */
package com.pridaria.messaging.util.ss;

import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.util.UniversalConnectionManager;

public class SsConnectionManager extends UniversalConnectionManager {

  public synchronized IUserSession createUserSession(
      String aHostDescriptorURL,
      String aHostDescriptorXML,
      String aHostName,
      String aServiceName,
      String aTradingSessionID,
      String aTradingSessionSubID,
      String aLoginID,
      String aPassword,
      String aOpenToken,
      String aStationName) {
    // The new session replaces whatever session mLastUserSession referred to before.
    mLastUserSession = new SsUserSession(aHostDescriptorURL,
        aHostDescriptorXML,
        aHostName,
        aServiceName,
        aTradingSessionID,
        aTradingSessionSubID,
        aLoginID,
        aPassword,
        aOpenToken,
        aStationName,
        mProperties);

    return mLastUserSession;
  }

  public synchronized IUserSession createUserSession(
      String aHostDescriptorURL,
      String aHostName,
      String aServiceName,
      String aTradingSessionID,
      String aTradingSessionSubID,
      String aLoginID,
      String aPassword,
      String aStationName) {

    // Both the host descriptor XML and the open token are passed as null, so only the descriptor
    // URL and the login ID with password are available to the session.
    mLastUserSession = new SsUserSession(aHostDescriptorURL,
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

  /**
   * The SSO token is passed in the open-token position; the password is passed as null.
   */
  public synchronized IUserSession createUserSessionSso(
      String aHostDescriptorURL,
      String aHostDescriptorXML,
      String aHostName,
      String aServiceName,
      String aTradingSessionID,
      String aTradingSessionSubID,
      String aLoginID,
      String aSsoToken,
      String aStationName) {

    // The login ID is kept alongside the token, so the session receives both the login ID and the
    // SSO token.
    mLastUserSession = new SsUserSession(aHostDescriptorURL,
        aHostDescriptorXML,
        aHostName,
        aServiceName,
        aTradingSessionID,
        aTradingSessionSubID,
        aLoginID,
        null,
        aSsoToken,
        aStationName,
        mProperties);

    return mLastUserSession;

  }

}
