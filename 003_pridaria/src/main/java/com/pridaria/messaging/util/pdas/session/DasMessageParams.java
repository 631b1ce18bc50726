package com.pridaria.messaging.util.pdas.session;

import com.pridaria.messaging.util.GenericSessionStatus;

/**
 * Holds the last Broadcast, Message and Mailbooks IDs. Setters store null as given, and getters
 * turn null into "0".
 */
public class DasMessageParams extends GenericSessionStatus {

  protected String m_pBrcastID;
  protected String m_pMsgID;
  protected String m_pMailID;
  
  /**
   * Returns resent Broadcast ID received from Server
   * @return String Broadcast ID received from Server 
   */
  public String getBrcastID() {
    // An unset or null ID reads as "0", so callers always get a non-null string.
    return m_pBrcastID != null ? m_pBrcastID : "0";
  }
  /**
   * Returns resent Message ID received from Server
   * @return String Message ID received from Server
   */
  public String getMsgID() {
    return m_pMsgID != null ? m_pMsgID : "0";
  }
  /**
   * Returns resent Mailbooks ID received from Server
   * @return String Mailbooks ID received from Server
   */
  public String getMailID() {
    return m_pMailID != null ? m_pMailID : "0";
  }

  /**
   * Sets new value of Broadcast ID
   * @param String     aBrcastID            New value of Broadcast ID
   */
  public void setBrcastID(String aBrcastID) {
    m_pBrcastID = aBrcastID;
  }   

  /**
   * Sets new value of Message ID
   * @param String     aMsgID                 New value of Message ID
   */
  public void setMsgID(String aMsgID) {
    m_pMsgID = aMsgID;
  }

  /**
   * Sets new value of Mailbooks ID
   * @param String     aMailID                 New value of Mailbooks ID
   */
  public void setMailID(String aMailID) {
    m_pMailID = aMailID;
  }

    
} // DasMessageParams
