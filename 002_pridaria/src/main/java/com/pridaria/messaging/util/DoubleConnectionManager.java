/*
 * Specialises UniversalConnectionManager so that both user-session creation overloads build a
 * DoubleUserSession from the given host and login data plus the inherited mProperties. Each new
 * session is stored in the inherited mLastUserSession field before it is returned, replacing the
 * session created before it.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.IUserSession;

public class DoubleConnectionManager extends UniversalConnectionManager {

  /**
   * Synchronized on the manager so that the assignment to mLastUserSession and the value returned
   * belong to the same call; without it, a concurrent call could overwrite the field and both
   * callers would receive the same session.
   */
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
          String aStationName)
  {
    mLastUserSession = new DoubleUserSession(
            aHostDescriptorURL,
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


  /**
   * Variant without an inline descriptor or an open token: passes null for both, so the session
   * receives only the descriptor URL and the login ID and password.
   */
  public synchronized IUserSession createUserSession(
          String aHostDescriptorURL,
          String aHostName,
          String aServiceName,
          String aTradingSessionID,
          String aTradingSessionSubID,
          String aLoginID,
          String aPassword,
          String aStationName)
  {
    mLastUserSession = new DoubleUserSession(
            aHostDescriptorURL,
            null,//No inline host descriptor
            aHostName,
            aServiceName,
            aTradingSessionID,
            aTradingSessionSubID,
            aLoginID,
            aPassword,
            null,//No open-token
            aStationName,
            mProperties);
    return mLastUserSession;
  }

}
