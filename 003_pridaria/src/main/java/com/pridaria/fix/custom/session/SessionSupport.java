/*
 * Holds the data of a session-support request (trading session ID and sub ID, user request type,
 * session manager ID and a table of string parameters) and converts it to and from a message of
 * type "U56". toMessage writes each field to the message under a numeric tag and turns the
 * parameters into a list of groups. fill reads the same tags back, so a message produced by
 * toMessage restores an equal object. Both fill and update rebuild the object from scratch through
 * reset.
 */
package com.pridaria.fix.custom.session;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.Enumeration;
import java.util.Hashtable;

public class SessionSupport implements ITransportable, IFixDefs{
  /**
   * Type code returned by getType for every instance; its first argument is the same "U56" that
   * toMessage uses as the message type.
   */
  private static class SessionSupportType extends ACode {
    SessionSupportType() {
      super ("U56", "SessionSupportType", "");
    }
  }

  public static final ICode OBJ_TYPE = new SessionSupportType();

  public ICode getType() {
    return OBJ_TYPE;
  }

  protected int mUserRequestType = 0;
  protected String mTradingSessionID = null;
  protected String mTradingSessionSubID = null;
  protected String mSessionManagerID = null;

  /**
   * Maps parameter names to String values; it stays null until setParam or setParams runs, and
   * getParam casts each value to String.
   */
  protected Hashtable mParams = null;

  /**
   * Set once at construction; neither reset nor fill changes it.
   */
  private long mMakingTime = System.currentTimeMillis();

  public SessionSupport() {
    reset();
  }

  public void setTradingSessionID(String aTradingSessionID) {
    mTradingSessionID = aTradingSessionID;
  }

  public String getTradingSessionID() {
    return mTradingSessionID;
  }

  public void setTradingSessionSubID(String aTradingSessionSubID) {
    mTradingSessionSubID = aTradingSessionSubID;
  }

  public String getTradingSessionSubID() {
    return mTradingSessionSubID;
  }

  public void setSessionManagerID(String aSessionManagerID) {
    mSessionManagerID = aSessionManagerID;
  }

  public String getSessionManagerID() {
    return mSessionManagerID;
  }

  public void setUserRequestType(int aUserRequestType) {
    mUserRequestType = aUserRequestType;
  }

  public int getUserRequestType() {
    return mUserRequestType;
  }

  public Hashtable getParams() {
    return mParams;
  }

  public void setParams(Hashtable aParams) {
    mParams = aParams;
  }

  /**
   * A null name is ignored, and a null value removes the entry, so setParam("a", null) after
   * setParam("a", "x") leaves no "a".
   */
  public void setParam(String aName, String aValue) {
    if (aName != null) {
      if (mParams == null) {
        mParams = new Hashtable();
      }
      if (aValue == null) {
        mParams.remove(aName);
      } else {
        mParams.put(aName, aValue);
      }
    }
  }

  public String getParam(String aName) {
    String ret = null;
    if ((mParams != null) && (aName != null)) {
      ret = (String) mParams.get(aName);
    }
    return ret;
  }
  
  public IMessage toMessage(String aSID, IMessageFactory aFactory) {
    // Null session IDs make the longer overload fall back to the stored mTradingSessionID and
    // mTradingSessionSubID.
    return toMessage(aSID, null, null, null, 0, aFactory);
  }

  public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions, IMessageFactory aFactory) {
    IMessage ret = null;

    String tsid = aTradingSessionID;
    if (tsid == null) {
      tsid = mTradingSessionID;
    }
    String tssubid = aTradingSessionSubID;
    if (tssubid == null) {
      tssubid = mTradingSessionSubID;
    }

    ret = aFactory.createMessage(aSID, "U56");
    ret.setValue("336", tsid);
    ret.setValue("625", tssubid);
    ret.setValue("924", getUserRequestType());
    ret.setValue("9031", getSessionManagerID());

    // A null or empty table writes no "9016" field, so filling from that message leaves mParams
    // null. Groups follow Hashtable key order, which is unspecified.
    if ((mParams != null) && (mParams.size() > 0)) {
      IFieldGroupList list = aFactory.createFieldGroupList();
      Enumeration e = mParams.keys();
      while (e.hasMoreElements()) {
        IFieldGroup group = aFactory.createFieldGroup();
        String key = (String) e.nextElement();
        String value = (String) mParams.get(key);
        group.setValue("9017", key);
        group.setValue("9018", value);
        list.put(group);
      }
      ret.setValue("9016", list);
    }

    return ret;
  }

  public void reset() {
    setUserRequestType(0);
    setTradingSessionID(null);
    setTradingSessionSubID(null);
    setSessionManagerID(null);
    // Sets the reference to null instead of emptying the table, so a table passed to setParams is
    // left as it was.
    mParams = null;
  }

  public boolean fill(IMessage aMsg) {
    // Resetting first means any tag missing from aMsg ends at its default; a null message gives a
    // reset object.
    reset();
    if (aMsg != null) {
      setTradingSessionID(aMsg.getValueString("336"));
      setTradingSessionSubID(aMsg.getValueString("625"));
      setUserRequestType(aMsg.getValueInt("924"));
      setSessionManagerID(aMsg.getValueString("9031"));

      IFieldGroupList list = aMsg.getValueList("9016");
      if (list != null) {
        IFieldGroup group = list.getFirst();
        while (group != null) {
          String key = group.getValueString("9017");
          String value = group.getValueString("9018");
          // A group without a key is skipped, and one without a value adds nothing.
          setParam(key, value);
          group = list.getNext();
        }
      }
    }
    return isValid();
  }

  public boolean update(IMessage aMsg) {
    return fill(aMsg);
  }

  public String getRequestID() {
    return null;
  }

  public boolean isValid() {
    return true;
  }

  public long getMakingTime() {
    return mMakingTime;
  }

}
