package com.pridaria.messaging.util.pdas.session;

/**
 * Adds session and trading-session IDs and a lock-guarded session state to the message IDs.
 */
public class SessionParams extends DasMessageParams {
  protected String mSessionID;
  protected String mTradingSessionID;
  protected String mTradingSessionSubID;
  /**
   * New instances start at sessionEmpty.
   */
  protected int mState = SessionState.sessionEmpty;

  private final Object mStateLock = new Object();

  /**
   * Sets new value mState (trading session state)
   * @param int        aState               New value of mState member
   * @return int                            Previous value of mState member
   */
  public int setSessionState(int aState) {
    int prevState;
    // The read and the write share one lock, so the returned previous state is exactly the one
    // replaced, even with concurrent setters.
    synchronized (mStateLock) {
      prevState = mState;
      mState = aState;
    }
    return prevState;
  }
  

  /**
   * Returns trading session state
   * @return int trading session state 
   */
  public int getSessionState() {
    int state;
    synchronized (mStateLock) {
      // Reads under the same lock as the setter.
      state = mState;
    }
    return state;
  }


  /**
   * Sets new value of Session ID
   * @param String     aSessionID           New value of Session ID
   */
  public void setSessionID(String aSessionID) {
    // Either way the field ends up equal to the argument, null included.
    mSessionID = null;
    if (aSessionID != null) {
      mSessionID = aSessionID;
    }
  }

  /**
   * Returns Session ID
   * @return String Session ID 
   */
  public String getSessionID() {
    return mSessionID;
  }

  /**
   * Sets new value of Trading Sessions ID
   * @param String     aTradingSessionID    New value of Trading Sessions ID
   */
  public void setTradingSessionID(String aTradingSessionID) {
    mTradingSessionID = aTradingSessionID;
  }

  /**
   * Returns Trading Sessions ID
   * @return String Trading Sessions ID 
   */
  public String getTradingSessionID() {
    return mTradingSessionID;
  }

  /**
   * Sets new value of Trading Sessions Sub ID
   * @param String     aTradingSessionSubID New value of Trading Sessions Sub ID
   */
  public void setTradingSessionSubID(String aTradingSessionSubID) {
    mTradingSessionSubID = aTradingSessionSubID;
  }

  /**
   * Returns Trading Sessions SubID
   * @return String Trading Sessions SubID 
   */
  public String getTradingSessionSubID() {
    return mTradingSessionSubID;
  }

} // SessionParams
