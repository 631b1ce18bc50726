/*
 * Integer codes for session lifecycle states; SessionParams starts each new instance at
 * sessionEmpty.
 */
package com.pridaria.messaging.util.pdas.session;

public class SessionState {

  public static final int sessionEmpty = 0;
  /**
   * The values do not follow declaration order, so test states by equality rather than by range.
   */
  public static final int sessionInitializing = 6;
  public static final int sessionLoggingIn = 1;
  public static final int sessionLoggedIn = 2;
  public static final int sessionLoggingOut = 3;
  public static final int sessionLoggedOut = 4;
  public static final int sessionUnInitializing = 5;

}
