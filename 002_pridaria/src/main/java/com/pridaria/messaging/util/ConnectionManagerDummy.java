/*
 * Implements IConnectionManager with no behavior: setProperties and cleanup do nothing, and every
 * factory method, including both user-session creators and the price-channel creator, returns
 * null. Callers must therefore handle a null factory or session whenever this manager is in use.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.IUserSession;

import java.util.Properties;

public class ConnectionManagerDummy implements IConnectionManager {
  
  public void setProperties(Properties aProperties) {
  }


  public IMessageFactory getMessageFactory() {
    return null;
  }


  public IUserSession createUserSession(
          String aHostDescriptorURL,
          String aHostName,
          String aServiceName,
          String aTradingSessionID,
          String aTradingSessionSubID,
          String aLoginID,
          String aPassword,
          String aStationName ) 
  {
    return null;
  }

  /**
   * Ignores all of its arguments, the open token and inline descriptor included, and returns null.
   */
  public IUserSession createUserSessionOpenToken(
          String aHostDescriptorURL,
          String aHostDescriptorXML,
          String aHostName,
          String aServiceName,
          String aTradingSessionID,
          String aTradingSessionSubID,
          String aOpenToken,
          String aStationName)
  {
    return null;
  }

  public IUserSession createPriceChannelSession(IUserSession aSession) {
    return null;
  }

  public void cleanup() {
  }

}
