package com.pridaria.fix;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.ThreadSafeNumberFormat;

import java.text.DecimalFormat;

/**
 * @see com.pridaria.fix.IFixDefs
 */
public abstract class ATradeTransportable implements ITransportable, IFixDefs {
	//========================================================================
	// INSTANCE MEMEBERS
	//========================================================================

	/** the account field value */
	protected String mAccount;

	/** the order id */
	protected String mOrderID;

	/** the client order id */
	protected String mClOrdID;

	/** the secondary client order id */
	protected String mSecondaryClOrdID;

	/** the instrument */
	protected Instrument mInstrument;

	/** the parties group */
	protected Parties mParties;

	/** the trading session id */
	protected String mTradingSessionID;

	/** the trading session sub id */
	protected String mTradingSessionSubID;

	/** the transact timestamp */
	protected UTCTimestamp mTransactTime;

	/**
	 * Set once at construction and returned by getMakingTime; fill and reset do not change it.
	 */
	private long mMakingTime = System.currentTimeMillis();
	
	private final DecimalFormat NUMBER_FORMATTER = new ThreadSafeNumberFormat().getInstance();
	
	//========================================================================
	// HIDDEN CONSTRUCTION / INITIALIZATION
	//========================================================================

	/**
	 * Constructor
	 */
	protected ATradeTransportable() {
		super();
		// reset sets the defaults, so a new object has session id FXCM, an empty sub id, an empty
		// parties group and a transact timestamp.
		reset();
	}

	//========================================================================
	// FILLING METHODS
	//========================================================================

	protected void fillTradingSessionIDs(IFieldGroup aGroup) {
		setTradingSessionID(aGroup.getValueString("336"));
		setTradingSessionSubID(aGroup.getValueString("625"));
	}

	/**
	 * @see com.pridaria.messaging.ITransportable#fill(IMessage)
	 */
	public boolean fill(IMessage aMsg) {
		// Treats the message as its field group and refills everything from it.
		return fill((IFieldGroup) aMsg);
	}

	/**
	 * Fills the transportable state.
	 * 
	 * @param aGrp the field group
	 * @return boolean <code>true</code> if the transportable is valid.
	 */
	public boolean fill(IFieldGroup aGrp) {
		// Clears earlier values first, so fields missing from aGrp end up null or at their
		// defaults instead of keeping old data.
		reset();

		if (aGrp.getValueString("55") != null) {
			// The instrument is built only when a symbol is present; tag 9000 supplies the id that
			// toMessage writes from getFXCMSymID.
			setInstrument(new Instrument(aGrp.getValueString("55"), aGrp.getValueInt("9000"), -1));
		}
		if (aGrp.getValueString("60") != null) {
			// Without tag 60 the timestamp keeps the date that reset cleared.
			setTransactTime(new UTCTimestamp(aGrp.getValueString("60")));
		}

		// Missing session tags fall back to FXCM and an empty sub id through the setters.
		fillTradingSessionIDs(aGrp);
		setOrderID(aGrp.getValueString("37"));
		setClOrdID(aGrp.getValueString("11"));
		setSecondaryClOrdID(aGrp.getValueString("526"));
		setAccount(aGrp.getValueString("1"));

		// Fills the fresh group created by reset, so parties from an earlier fill never carry
		// over.
		mParties.fill(aGrp.getValueList("453"));

		// The fields stay filled even when the result is false.
		return isValid();
	}

	public String format(double number){
	    try{ 
	        // If the formatter throws, this falls back to String.valueOf output, e.g. 0.00001
	        // gives "1.0E-5".
	        return NUMBER_FORMATTER.format(number);
	    }
	    catch(Exception aE){
	        return String.valueOf(number);
	    }
	}

	//========================================================================
	// ACCESSORS AND MUTATORS
	//========================================================================

	/**
	 * Returns the account field value.
	 * 
	 * @return String the value of mAccount.
	 */
	public String getAccount() {
		return mAccount;
	}

	/**
	 * Sets the account field value.
	 * 
	 * @param account the value of mAccount.
	 */
	public void setAccount(String account) {
		mAccount = account;
	}

	/**
	 * Sets the order ID.
	 * 
	 * @param aOrderID the order id
	 */
	public void setOrderID(String aOrderID) {
		mOrderID = aOrderID;
	}

	/**
	 * Returns the order ID.
	 * 
	 * @return String the order id
	 */
	public String getOrderID() {
		return mOrderID;
	}

	/**
	 * Returns the client order ID.
	 * 
	 * @return String the cl order id
	 */
	public String getClOrdID() {
		return mClOrdID;
	}

	/**
	 * Sets the client order ID.
	 * 
	 * @param aClOrdID the cl ordrer id
	 */
	public void setClOrdID(String aClOrdID) {
		mClOrdID = aClOrdID;
	}

	/**
	 * Returns the instrument.
	 * 
	 * @return Instrument the instrument field value
	 */
	public Instrument getInstrument() {
		return mInstrument;
	}

	/**
	 * Sets the instrument.
	 * 
	 * @param aInstrument the instrument
	 */
	public void setInstrument(Instrument aInstrument) {
		mInstrument = aInstrument;
	}

	/**
	 * Returns the parties group.
	 */
	public Parties getParties() {
		return mParties;
	}

	/**
	 * Sets the parties group; <code>null</code> is replaced by an empty group.
	 */
	public void setParties(Parties aParties) {
		mParties = aParties;
		if (mParties == null) {
			mParties = new Parties();
		}
	}

	/**
	 * Returns the secondary client order ID.
	 * 
	 * @return String the cl order id
	 */
	public String getSecondaryClOrdID() {
		return mSecondaryClOrdID;
	}

	/**
	 * Sets the secondary client order ID.
	 * 
	 * @param aSecondaryClOrdID the secondary cl ordrer id
	 */
	public void setSecondaryClOrdID(String aSecondaryClOrdID) {
		mSecondaryClOrdID = aSecondaryClOrdID;
	}

	/**
	 * Sets the session id.
	 * 
	 * @param aTradingSessionID the session id
	 */
	public void setTradingSessionID(String aTradingSessionID) {
		// Null selects the default session id FXCM, the same value reset uses.
		if (aTradingSessionID != null) {
			mTradingSessionID = aTradingSessionID;
		} else {
			mTradingSessionID = "FXCM";
		}
	}

	/**
	 * Sets the session sub id.
	 * 
	 * @param aTradingSessionSubID the session sub id
	 */
	public void setTradingSessionSubID(String aTradingSessionSubID) {
		// Null becomes an empty string, so the sub id is never null.
		if (aTradingSessionSubID != null) {
			mTradingSessionSubID = aTradingSessionSubID;
		} else {
			mTradingSessionSubID = "";
		}
	}

	/**
	 * @see com.pridaria.messaging.ITransportable#getTradingSessionID()
	 */
	public String getTradingSessionID() {
		return mTradingSessionID;
	}

	/**
	 * @see com.pridaria.messaging.ITransportable#getTradingSessionSubID()
	 */
	public String getTradingSessionSubID() {
		return mTradingSessionSubID;
	}

	/**
	 * Returns the DT timestamp
	 * 
	 * @return DT timestamp
	 */
	public UTCTimestamp getTransactTime() {
		return mTransactTime;
	}

	//========================================================================
	// PROCESSING
	//========================================================================

	/**
	 * Resets state.
	 */
	protected void reset() {

		mAccount = null;
		mOrderID = null;
		mClOrdID = null;
		mSecondaryClOrdID = null;
		mInstrument = null;
		mParties = new Parties();

		mTradingSessionID = "FXCM";
		mTradingSessionSubID = "";

		// Reuses the existing timestamp object and clears its date instead of replacing it.
		if (mTransactTime == null) {
			mTransactTime = new UTCTimestamp();
		} else { //get transact time as early as possible in trade lifecycle
			mTransactTime.setDate(null);
		}
	}

	/**
	 * Sets the DT timestamp.
	 * 
	 * @param aTransactTime the timestamp 
	 */
	public void setTransactTime(UTCTimestamp aTransactTime) {
		if (aTransactTime != null) {
			mTransactTime = aTransactTime;
		} else {
			// This checks the session id, which reset always sets. After construction, a null
			// argument therefore clears the date of the current timestamp instead of creating a
			// new one.
			if (mTradingSessionID == null) {
				mTransactTime = new UTCTimestamp();
			} else { //get transact time as early as possible in trade lifecycle
				mTransactTime.setDate(null);
			}
		}
	}

	protected void toMessageTradingSessionIDs(IMessage aMessage, String aTradingSessionID, String aTradingSessionSubID,
		IMessageFactory aFactory) {
		// Both tags are written only when a session id is given; the sub id is then written as
		// passed.
		if (aTradingSessionID != null) {
			aMessage.setValue("336", aTradingSessionID);
			aMessage.setValue("625", aTradingSessionSubID);
		}

	}

	/**
	 * Writes out the state in a message.
	 * 
	 * @param aSID the session id
	 * @param aFactory the message factory
	 * @return Message the message
	 */
	public IMessage toMessage(String aSID, IMessageFactory aFactory) {
		// Passes null session ids, so the object's own ids are used. There is no request id and
		// the options are 0.
		return toMessage(aSID, null, null, null, 0, aFactory);
	}

	/** Writes out the state in a message, falling back to the own trading session ids when none are given. */
	public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
		int aOptions, IMessageFactory aFactory) {
		String tsid = aTradingSessionID;
		if (tsid == null) {
			tsid = getTradingSessionID();
		}
		String tssubid = aTradingSessionSubID;
		if (tssubid == null) {
			tssubid = getTradingSessionSubID();
		}
		// The message type is the code of getType().
		IMessage ret = aFactory.createMessage(aSID, getType().getCode());
		// A failure while filling the message is passed to the caller as an unchecked exception;
		// no partly filled message is returned.
		try {

			// Only non-null fields are written, so absent values leave their tags out of the
			// message.
			if (getAccount() != null) {
				ret.setValue("1", getAccount());
			}
			if (getOrderID() != null) {
				ret.setValue("37", getOrderID());
			}
			if (getClOrdID() != null) {
				ret.setValue("11", getClOrdID());
			}
			if (getSecondaryClOrdID() != null) {
				ret.setValue("526", getSecondaryClOrdID());
			}
			if (getInstrument() != null) {
				ret.setValue("55", getInstrument().getSymbol());
				// A symbol id of 0 counts as unset and is not written.
				if(getInstrument().getFXCMSymID()!=0)
	                ret.setValue("9000", getInstrument().getFXCMSymID());
			}
			if (mParties != null) {
				IFieldGroupList list = mParties.toList(aFactory);
				if (list != null) {
					ret.setValue("453", list);
				}
			}
			toMessageTradingSessionIDs(ret, tsid, tssubid, aFactory);
			if (mTransactTime != null) {
				ret.setValue("60", getTransactTime().toString());
			}

		} catch (Exception e) {
			throw new IllegalStateException("Could not build message " + getType().getCode(), e);
		}
		return ret;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("mAccount=").append(mAccount);
		buf.append(",mOrderID=").append(mOrderID);
		buf.append(",mClOrdID=").append(mClOrdID);
		buf.append(",mSecondaryClOrdID=").append(mSecondaryClOrdID);
		buf.append(",mInstrument=").append(mInstrument);
		buf.append(",mParties=").append(mParties);
		buf.append(",mTradingSessionID=").append(mTradingSessionID);
		buf.append(",mTradingSessionSubID=").append(mTradingSessionSubID);
		buf.append(",mTransactTime=").append(mTransactTime);
		return buf.toString();
	}

	/**
	 * @see com.pridaria.messaging.ITransportable#update(IMessage)
	 */
	public boolean update(IMessage aMsg) {
		// An update is a full refill: reset runs first, so fields missing from aMsg are cleared.
		return fill(aMsg);
	}

	/** 
	 *  (non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#getMakingTime()
	 */
	public long getMakingTime() {
		return mMakingTime;
	}
} //end ATradeTransportable
