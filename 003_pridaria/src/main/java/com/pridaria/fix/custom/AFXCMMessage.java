package com.pridaria.fix.custom;

import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**<p>Base FXCM message class. All FXCM messages extend this base class</p>
 */

public abstract class AFXCMMessage implements ITransportable
{
	//response encoding modes
	public static final String RESPONSEECODING_DAS = "DAS";
	public static final String RESPONSEECODING_RE = "RE";
	public static final String RESPONSEECODING_DS = "DS";

  //Members
  private String msTestReqID          = null;
	private String msTradingSessionID   = null;
	private String msTradingSessionSubID = null;
  private String msFXCMCommandID       = null;
  private Map<String, String> mParams = null;
  private List<Addon> mAddons         = null;
  private String mDBAlias = null;
  private String mEntityCode = null;
  private String mResponseEncoding = null;
  private String mRequestBusID    = null;
  private String mMessageBusID    = null;
  private String mDatabaseBusID   = null;
  private String mCustomBusID     = null;
  private String mRequestorID     = null;
  private String mSessionID = null;
  protected UTCTimestamp mTransactTime;
  /**
   * Set once when the object is built; reset, copy and fill never touch it, so a copied or
   * refilled message keeps its own creation time, not the source's.
   */
  private long mMakingTime = System.currentTimeMillis();

	/**Creates new empty object*/
  public AFXCMMessage()
  {
    // reset sets the trading session to "FXCM" and the sub-ID to "" rather than null, so a fresh
    // message still sends tags 336 and 625.
    reset();
  }

	/**<p>Creates new object as a copy of another one
	 * Copying is implemented shallow copy only, i.e. the new object
	 * shares member objects (params map, addons list) with the source.
	 * @param aMessage another object to be used as source of contents copying
	 */
  public AFXCMMessage(AFXCMMessage aMessage)
  {
    reset();
    copy(aMessage);
  }

	/**<p>Copies from another object as by using of copy-constructor
	 * Copying is implemented shallow copy only, i.e. this object
	 * shares member objects (params map, addons list) with the source.
	 * The transact time is copied only when both messages have the same type.
	 * @param aMessage the message to be used as source of contents copying
	 * @return true in case of successful copying, false in other case
	 */
  public boolean copy(AFXCMMessage aMessage)
  {
    // Resetting first matters for the transact time, which is assigned only conditionally below;
    // without it a copy between different types would keep this object's old time.
    reset();
    msTestReqID = aMessage.msTestReqID;
		msTradingSessionID = aMessage.msTradingSessionID;
		msTradingSessionSubID = aMessage.msTradingSessionSubID;
    msFXCMCommandID = aMessage.msFXCMCommandID;
    // The params map and addons list are shared references, so a later setParam or addAddon on
    // either message shows up in both.
    mParams = aMessage.mParams;
    mAddons = aMessage.mAddons;
    mDBAlias = aMessage.mDBAlias;
    mEntityCode = aMessage.mEntityCode;
    mResponseEncoding = aMessage.mResponseEncoding;
    mRequestBusID   = aMessage.mRequestBusID;
    mMessageBusID   = aMessage.mMessageBusID;
    mDatabaseBusID  = aMessage.mDatabaseBusID;
    mCustomBusID    = aMessage.mCustomBusID;
    mRequestorID    = aMessage.mRequestorID;
		mSessionID = aMessage.mSessionID;
    // When the types differ the transact time stays null, and toMessage then stamps the current
    // time instead.
    if (getType().equals(aMessage.getType()) && aMessage.mTransactTime != null) {
      mTransactTime = new UTCTimestamp(aMessage.mTransactTime);
    }
    return isValid();
  }

	/**<p>Copies from another object as by using of copy-constructor, but clones
	 * the params map (when it is a HashMap) and each addon, so they are not shared
	 * with the source.
	 * @param aMessage the message to be used as source of contents copying
	 * @return true in case of successful copying, false in other case
	 */
  public boolean deepCopy(AFXCMMessage aMessage)
  {
    reset();
    msTestReqID = aMessage.msTestReqID;
		msTradingSessionID = aMessage.msTradingSessionID;
		msTradingSessionSubID = aMessage.msTradingSessionSubID;
    msFXCMCommandID = aMessage.msFXCMCommandID;
    Map params = aMessage.mParams;
    // Only a HashMap is cloned; any other map type leaves params null after the reset above, so
    // such params are dropped rather than shared.
    if (params != null && params instanceof HashMap)
      mParams = (Map)((HashMap)params).clone();
    List<Addon> adds = aMessage.mAddons;
    if (adds != null) {
      // Each addon is cloned, and an addon keeps its params only when they are held in a
      // Hashtable.
      mAddons = new ArrayList<Addon>(adds.size());
      for (Addon add : adds)
        mAddons.add((Addon)add.clone());
    }
    mDBAlias = aMessage.mDBAlias;
    mEntityCode = aMessage.mEntityCode;
    mResponseEncoding = aMessage.mResponseEncoding;
    mRequestBusID   = aMessage.mRequestBusID;
    mMessageBusID   = aMessage.mMessageBusID;
    mDatabaseBusID  = aMessage.mDatabaseBusID;
    mCustomBusID    = aMessage.mCustomBusID;
    mRequestorID    = aMessage.mRequestorID;
		mSessionID = aMessage.mSessionID;
    if (getType().equals(aMessage.getType()) && aMessage.mTransactTime != null) {
      mTransactTime = new UTCTimestamp(aMessage.mTransactTime);
    }
    return isValid();
  }


  /**Retrieves to FXCMCommandID
   * @return FXCMCommandID as String
   */
  public String getFXCMCommandID()
  {
    return msFXCMCommandID;
  }

  /**Update FXCMCommanID with new value
   * @param aFXCMCommandID new value to set
   */
  public void setFXCMCommandID(String aFXCMCommandID)
  {
    msFXCMCommandID = aFXCMCommandID;
  }

	/**Retrieves TestReqID property of the message
	 * @return TestReqID value
	 */
  public String getTestReqID()
  {
    return msTestReqID;
  }

	/**Retrieves TradingSessionID property of the message
	 * @return TradingSessionID property
	 */
  @Override
  public String getTradingSessionID()
  {
		return msTradingSessionID;
  }

	/**Retrieves TradingSessionSubID property of the message
	 * @return TradingSessionSubID property
	 */
  @Override
  public String getTradingSessionSubID()
  {
		return msTradingSessionSubID;
  }

	/**Updates TestReqID property of the message
	 * @param asTestReqID new value of the property
	 */
  public void setTestReqID(String asTestReqID)
  {
    msTestReqID = asTestReqID;
  }

	/**Updates TradingSessionID property of the message
	 * @param asTradingSessionID new value of the property
	 */
  public void setTradingSessionID(String asTradingSessionID)
  {
		msTradingSessionID = asTradingSessionID;
  }

	/**Updates TradingSessionSubID property of the message
	 * @param asTradingSessionSubID new value of the property
	 */
  public void setTradingSessionSubID(String asTradingSessionSubID)
  {
		msTradingSessionSubID = asTradingSessionSubID;
  }

  /**Retrieves stored params as map
   * @return map name-value pairs of params
   */
  public Map getParams()
  {
    return mParams;
  }

  /**Sets params map, replaces current one
   * @param aParams New params map to set, null will erase all current params
   */
  public void setParams(Map aParams)
  {
    mParams = aParams;
  }

  /**Retrieves stored addons as a list
   * @return list of addons
   */
  public List getAddons()
  {
    return mAddons;
  }

	/**Sets DBAlias param of the request
	 * @param aDBAlias DBAlias value to set
	 */
  public void setDBAlias(String aDBAlias)
  {
		mDBAlias = aDBAlias;
  }

	/**@return DBAlias param of the request
	 */
  public String getDBAlias()
  {
		return mDBAlias;
  }

	/**Sets EntityCode param of the request
	 * @param aEntityCode EntityCode value to set
	 */
  public void setEntityCode(String aEntityCode)
  {
		mEntityCode = aEntityCode;
  }

	/**@return EntityCode param of the request
	 */
  public String getEntityCode()
  {
		return mEntityCode;
  }

	/**Sets ResponseEncoding param of the request
	 * @param aResponseEncoding ResponseEncoding value to set
	 */
  public void setResponseEncoding(String aResponseEncoding)
  {
		mResponseEncoding = aResponseEncoding;
  }

	/**@return ResponseEcoding param of the request
	 */
  public String getResponseEncoding()
  {
		return mResponseEncoding;
  }

  /**Sets RequestBusID param of the request
   * @param aRequestBusID RequestBusID value to set
   */
  public void setRequestBusID(String aRequestBusID)
  {
    mRequestBusID = aRequestBusID;
  }

  /**@return RequestBusID param of the request
   */
  public String getRequestBusID()
  {
    return mRequestBusID;
  }

  /**Sets MessageBusID param of the request
   * @param aMessageBusID MessageBusID value to set
   */
  public void setMessageBusID(String aMessageBusID)
  {
    mMessageBusID = aMessageBusID;
  }

  /**@return MessageBusID param of the request
   */
  public String getMessageBusID()
  {
    return mMessageBusID;
  }

  /**Sets DatabaseBusID param of the request
   * @param aDatabaseBusID DatabaseBusID value to set
   */
  public void setDatabaseBusID(String aDatabaseBusID)
  {
    mDatabaseBusID = aDatabaseBusID;
  }

  /**@return DatabaseBusID param of the request
   */
  public String getDatabaseBusID()
  {
    return mDatabaseBusID;
  }

  /**Sets CustomBusID param of the request
   * @param aCustomBusID CustomBusID value to set
   */
  public void setCustomBusID(String aCustomBusID)
  {
    mCustomBusID = aCustomBusID;
  }

  /**@return CustomBusID param of the request
   */
  public String getCustomBusID()
  {
    return mCustomBusID;
  }

	/**Sets SID param of the request
	 * @param aSessionID SID value to set
	 */
	public void setSessionID(String aSessionID)
	{
		mSessionID = aSessionID;
	}

	/**@return SID param of the request
	 */
	public String getSessionID()
	{
		return mSessionID;
	}

  /**Sets RequestorID param of the request
   * @param aRequestorID RequestorID value to set
   */
  public void setRequestorID(String aRequestorID)
  {
    mRequestorID = aRequestorID;
  }

  /**@return RequestorID param of the request
   */
  public String getRequestorID()
  {
    return mRequestorID;
  }



  /**Sets addons list, replaces current one
   * @param aAddons New addons list to set, null will erase all current addons
   */
  public void setAddons(List aAddons)
  {
    mAddons = aAddons;
  }

  /**Adds an addon to the message
   * @param aAddon addon to be appended to list
   */
  public void addAddon(Addon aAddon)
  {
    if (mAddons == null)
      mAddons = new ArrayList<Addon>();
    mAddons.add(aAddon);
  }

  /**Stores or updates a param
   * @param aName param name (key) to store it under
   * @param aValue param value to store. Regardless null allowed, stores internally as empty String
   */
  public void setParam(String aName, String aValue)
  {
    // A null name is silently ignored; a null value is stored as "", so getParam never returns
    // null for a stored key.
    if (aName != null) {
      if (mParams == null)
        mParams = new HashMap<String, String>();
      mParams.put(aName, aValue == null ? "" : aValue);
    }
  }

  /**Returns param by it's key
   * @param aName param key
   * @return param value which was stored under specified key or null if not found or aName is null
   */
  public String getParam(String aName)
  {
    String ret = null;

    // Returns null both for an unknown key and when no params were ever set.
    if (mParams != null && aName != null)
      ret = mParams.get(aName);
    return ret;
  }

  /**Set object to empty state*/
  public void reset()
  {
    msTestReqID = null;
		msTradingSessionID = "FXCM";
		msTradingSessionSubID = "";
    mParams = null;
    msFXCMCommandID = null;
    mAddons = null;
    mDBAlias = null;
    mEntityCode = null;
    mResponseEncoding = null;
    mRequestBusID   = null;
    mMessageBusID   = null;
    mDatabaseBusID  = null;
    mCustomBusID    = null;
    mRequestorID    = null;
		mSessionID = null;
    mTransactTime = null;
  }

	/**@see ITransportable#toMessage */
  @Override
  public IMessage toMessage(String aSID, IMessageFactory aFactory)
  {
    // Null arguments make the full overload fall back to this message's own fields.
    return toMessage(aSID, null, null, null, 0, aFactory);
  }

	/**@see ITransportable#toMessage */
  @Override
  public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,int aOptions, IMessageFactory aFactory)
  {
    IMessage msg;
    // Explicit arguments win over stored fields: passing "R1" sends "R1" in tag 112 whatever
    // msTestReqID holds, and a null aSID falls back to getSessionID().
    String req = aRequestID != null ? aRequestID : msTestReqID;
		String tsid = aTradingSessionID != null ? aTradingSessionID : msTradingSessionID;
		String tssubid = aTradingSessionSubID != null ? aTradingSessionSubID : msTradingSessionSubID;
		String sid = aSID!= null ? aSID : getSessionID();

		// The message type code comes from the subclass, e.g. "U54" for FXCMRequest.
		msg = aFactory.createMessage(sid, getType().getCode());
    if (req != null)
      msg.setValue("112", req);
		if (tsid != null)
			msg.setValue("336", tsid);
		if (tssubid != null)
			msg.setValue("625", tssubid);
    if (msFXCMCommandID != null)
      msg.setValue("9028", msFXCMCommandID);
    // Each param becomes one group in list 9016, with the key in 9017 and the value in 9018; an
    // empty map sends no list at all. Addon uses the same layout.
    if (mParams != null && mParams.size() > 0) {
      IFieldGroupList list = aFactory.createFieldGroupList();
      for (Map.Entry<String, String> entry : mParams.entrySet()) {
        IFieldGroup group = aFactory.createFieldGroup();
        group.setValue("9017", entry.getKey());
        group.setValue("9018", entry.getValue());
        list.put(group);
      }
      msg.setValue("9016", list);
    }
    // Each addon becomes one group in list 9055, built by Addon.toGroup.
    if (mAddons != null && mAddons.size() > 0) {
      IFieldGroupList list = aFactory.createFieldGroupList();
      for (Addon add : mAddons)
        list.put(add.toGroup(aFactory));
      msg.setValue("9055", list);
    }
    if (mDBAlias != null)
      msg.setValue("9057", mDBAlias);
    if (mEntityCode != null)
      msg.setValue("9058", mEntityCode);
    if (mResponseEncoding != null)
      msg.setValue("9059", mResponseEncoding);
    if (mRequestBusID != null)
      msg.setValue("9032", mRequestBusID);
    if (mMessageBusID != null)
      msg.setValue("9033", mMessageBusID);
    if (mDatabaseBusID != null)
      msg.setValue("9034", mDatabaseBusID);
    if (mCustomBusID != null)
      msg.setValue("9035", mCustomBusID);
    if (mRequestorID != null)
      msg.setValue("9037", mRequestorID);

//		a set transact time is sent only when non-zero; without one the current time is sent
    if (mTransactTime != null) {
			if (getTransactTime().getTime() != 0)
				msg.setValue("60", getTransactTime().toStringMs());
		}   else
      msg.setValue("60", UTCTimestamp.now().toStringMs());
    return msg;
  }

	/**@see ITransportable#fill */
  @Override
  public boolean fill(IMessage aMsg)
  {
    // A null message returns false and leaves the current state untouched.
    if (aMsg == null)
      return false;
    // Reset first so fields absent from aMsg end up null instead of keeping values from an earlier
    // fill.
    reset();
		setSessionID(aMsg.getSessionID());
		setTradingSessionID(aMsg.getValueString("336"));
		setTradingSessionSubID(aMsg.getValueString("625"));
      setTestReqID(aMsg.getValueString("112"));
    setFXCMCommandID(aMsg.getValueString("9028"));
		String s = aMsg.getValueString("60");
		if (s != null)
      setTransactTime(new UTCTimestamp(s));
    IFieldGroupList list = aMsg.getValueList("9016");
		boolean sessionSet = false;
    if (list != null) {
      for (IFieldGroup group : list.values()) {
        String key = group.getValueString("9017");
        String value = group.getValueString("9018");
				// A SID param is matched in any case; when the message carries a non-empty session
				// ID, that ID replaces the param's value.
				if (key.equalsIgnoreCase("SID")) {
					sessionSet = true;
					if (getSessionID() != null && !getSessionID().isEmpty())
						value = getSessionID();
				}
        setParam(key, value);
      }
    }
		if (!sessionSet)
			//no SID param came with the message, so take it from the session ID
			setParam("SID", getSessionID());
    list = aMsg.getValueList("9055");
    if (list != null) {
      // The addons list is rebuilt from list 9055, so addons present before the fill are
      // discarded.
      mAddons = new ArrayList<Addon>(list.size());
		for (IFieldGroup group : list.values()) {
        Addon add = new Addon();
        add.fill(group);
        mAddons.add(add);
      }
    }
    setDBAlias(aMsg.getValueString("9057"));
    setEntityCode(aMsg.getValueString("9058"));
    setResponseEncoding(aMsg.getValueString("9059"));
    setRequestBusID(aMsg.getValueString("9032"));
    setMessageBusID(aMsg.getValueString("9033"));
    setDatabaseBusID(aMsg.getValueString("9034"));
    setCustomBusID(aMsg.getValueString("9035"));
    setRequestorID(aMsg.getValueString("9037"));
    return true;
  }

	/**@see ITransportable#update */
  @Override
  public boolean update(IMessage aMsg)
  {
    // Update is a full refill, so every field missing from aMsg is cleared.
    return fill(aMsg);
  }

	/**@see ITransportable#isValid*/
  @Override
  public boolean isValid()
  {
    // Always true here, so copy and deepCopy report success unless a subclass overrides this.
    return true;
  }

  /**Returns RequestID (TestReqID) field value
   * @return RequestID (TestReqID) field value
   */
  @Override
  public String getRequestID()
  {
    return getTestReqID();
  }

	@Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();

    buf.append(getType().getLabel());
    buf.append(" msTestReqID=").append(msTestReqID);
		buf.append(",msTradingSessionID=").append(msTradingSessionID);
		buf.append(",msTradingSessionSubID=").append(msTradingSessionSubID);
    buf.append(",msFXCMCommandID=").append(msFXCMCommandID);
    if (mParams != null && mParams.size() > 0) {
      buf.append(",mParams={");
      // The first entry is preceded by a space and the rest by ';', e.g. "{ a=1;b=2}".
      char s = ' ';
      for (Map.Entry<String, String> entry : mParams.entrySet()) {
        buf.append(s).append(entry.getKey()).append('=').append(entry.getValue());
        s = ';';
      }
      buf.append("}");
    }
    if (mAddons != null && mAddons.size() > 0) {
      buf.append(",mAddons={");
      for (Addon add : mAddons)
        buf.append('[').append(add).append(']');
      buf.append("}");
    }
    buf.append(",mDBAlias=").append(mDBAlias);
    buf.append(",mEntityCode=").append(mEntityCode);
    buf.append(",mResponseEncoding=").append(mResponseEncoding);
    buf.append(",mRequestBusID=").append(mRequestBusID);
    buf.append(",mMessageBusID=").append(mMessageBusID);
    buf.append(",mDatabaseBusID=").append(mDatabaseBusID);
    buf.append(",mCustomBusID=").append(mCustomBusID);
    buf.append(",mRequestorID=").append(mRequestorID);
    buf.append(",mSessionID=").append(mSessionID);
    buf.append(",mTransactTime=").append(mTransactTime == null ? "null" : mTransactTime.toStringMs());
    return buf.toString();
  }

  /**
   * @see com.pridaria.messaging.ITransportable#getMakingTime()
   */
  @Override
  public long getMakingTime() {
    return mMakingTime;
  }

  public void setTransactTime(UTCTimestamp aTransactTime) {
    mTransactTime = aTransactTime;
  }

  public UTCTimestamp getTransactTime() {
    return mTransactTime;
  }
}
