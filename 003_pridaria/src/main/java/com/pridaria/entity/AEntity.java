package com.pridaria.entity;

import com.pridaria.GenericException;

/**
 * Basic entity implementation. 
 * <br/>
 * There are a few very loose rules the represent the invariant state of an entity:
 * <ol>
 * <li>An entity should have a valid name.</li>
 * <li>An entity should have a type.</li>
 * <li>An entity will optionally have a primary key.
 * <em>The primary key defines the existence of the entity, not the instance.</em> 
 * If the primary key exists, the entity exists either in the database
 * (or with an external resource). 
 * </li>
 * <li>Different entity objects can refer the same existing entity.</li>  
 * <li><em>Associated entity objects will not be checked for validity.</em></li>
 * <li>An entity may optionally have a description and a status.</li>
 * <li>An entity needs a status to be active.</li>
 * <li><em>An entity with no status is of unknown existence,
 * and neither new nor deleted.</em></li>
 * </ol>
 */
public abstract class AEntity implements IEntity {
	//========================================================================
	// INSTANCE FIELDS
	//========================================================================

	/** the entity's primary key */
	private IPK mPK;

	/** the creation time of the entity's primary key */
	private java.util.Date mCreationTime;

	/** A description */
	private String msDesc;

	/** A name */
	private String msName;

	/** the entity's type */
	private ICode mType;

	/** the entity's status */
	private IStatus mStatus;

	/** last modification of the entity's primary key */
	private java.util.Date mModificationTime;

	/** a time stamp for use by classes that implement this interface */
	private long mTouchTime;

	//========================================================================
	// CONSTRUCTION / INITIALIZATION
	//========================================================================

	/**
	 * Constructor
	 * 
	 * @param aType the entity's type.
	 */
	protected AEntity(ICode aType) {
		// Only the type is set here. Name, key and status start null, so a fresh entity is new and
		// not valid.
		super();
		mType = aType;
	}

	//========================================================================
	// ACCESSORS AND MUTATORS
	//========================================================================

	/**
	 * Returns the creation time of the entity's 
	 * primary key.
	 * 
	 * @return Date the creation time of the entity.
	 */
	public java.util.Date getCreationTime() {
		return mCreationTime;
	}

	/**
	 * @see com.pridaria.entity.IEntity#getDesc()
	 */
	public String getDesc() {
		return msDesc;
	}

	/**
	 * Returns the last modification time of the entity's 
	 * primary key.
	 * 
	 * @return Date the last modification time of the entity.
	 */
	public java.util.Date getModificationTime() {
		return mModificationTime;
	}

	/**
	 * @see com.pridaria.entity.IEntity#getName()
	 */
	public String getName() {
		return msName;
	}

	/**
	 * Returns the entity's primary key.
	 * 
	 * @return IPK the primary key.
	 */
	public IPK getPK() {
		return mPK;
	}

	/**
	 * Subclasses return the allowed status transitions, or null to accept any status change.
	 */
	protected abstract StateGraph getStateGraph() ;

	/**
	 * Get the state.
	 */
	public IStatus getStatus() {
		return mStatus;
	}

	/**
	 * Returns the entity's type.
	 * 
	 * @return ICode the entity's type.
	 */
	public ICode getType() {
		return mType;
	}

	/**
	 * Implemented if required by child.
	 * 
	 * @return long the value of mTouchTime.
	 */
	public long lastTouch() {
		return mTouchTime;
	}

	/**
	 * Implemented if required by child.
	 */
	public void touch() {
		// Wall-clock milliseconds; lastTouch returns 0 until touch is called for the first time.
		mTouchTime = System.currentTimeMillis();
	}

	/**
	 * @see com.pridaria.entity.IEntity#setCreationTime(java.util.Date)
	 */
	public void setCreationTime(java.util.Date aTime) {
		mCreationTime = aTime;
	}

	/**
	 * @see com.pridaria.entity.IEntity#setDesc(String)
	 */
	public void setDesc(String aDesc) {
		msDesc = aDesc;
	}

	/**
	 * @see com.pridaria.entity.IEntity#setModificationTime(java.util.Date)
	 */
	public void setModificationTime(java.util.Date aTime) {
		mModificationTime = aTime;
	}

	/**
	 * @see com.pridaria.entity.IEntity#setName(String)
	 */
	public void setName(String aName) {
		msName = aName;
	}

	/**
	 * Sets the primary key of the entity. The primary key defines the entity instance's
	 * existence and identity.
	 * 
	 * @param aPk
	 */
	public void setPK(IPK aPk) {
		mPK = aPk;
	}

	/**
	 * Set the state. Supports validation of state graph if one is provided
	 */
	public void setStatus(IStatus aStatus) throws GenericException {

		// The state graph is consulted only when the current status, the new status and the graph
		// are all non-null. Setting the first status, clearing to null, or having no graph always
		// succeeds.
		if (mStatus == null || aStatus == null || getStateGraph() == null
			|| getStateGraph().isPossible(getStatus(), aStatus)) {
			mStatus = aStatus;
		} else {
			// The message shows both codes as old->new, e.g. "Invalid state transition. Code :
			// 1->3".
			throw new GenericException("Invalid state transition. Code : "
				+ getStatus().getCode() + "->" + aStatus.getCode());
		}
	}

	/**
	 * Returns the entity's validity state.
	 * 
	 * @return boolean <code>true</code> if the pk and status are set and name not null.
	 */
	public boolean isValid() {
		// Only the key, the status and the name are checked; the type and any associated entities
		// are not.
		return getPK() != null && getStatus() != null && getName() != null;
	}

	/**
	 * Returns the entity's existence state.
	 * 
	 * @return boolean <code>true</code> if the pk is not set.
	 */
	public boolean isNew() {
		// Newness depends only on the primary key, not on the status.
		return getPK() == null;
	}

	/* (non-Javadoc)
		 * @see com.pridaria.entity.IEntity#setNew()
		 */
	public void setNew() {
		// Clearing the key makes isNew true. Status, name and times are left as they are.
		setPK(null);
	}

	/**
	 * @see com.pridaria.entity.IEntity#isDeleted()
	 */
	public boolean isDeleted() {
		// With no status the entity is never reported as deleted.
		boolean ret = false;
		if (getStatus() != null) {
			ret = getStatus().isDeleted();
		}
		return ret;
	}

	/**
	 * @see com.pridaria.entity.IEntity#setDeleted()
	 */
	public void setDeleted() {

	}

	/**
	 * @see com.pridaria.entity.IEntity#printState(java.io.PrintStream)
	 */
	public void printState(java.io.PrintStream aOut) {

		// Starts from the name, which prints as "null" when unset.
		String s = getName();
		if (getPK() != null) {
			s += "; " + getPK().toString();
		}
		if (getStatus() != null) {
			s += "; " + getStatus().getLabel();
		}
		// Deleted takes precedence over new, so a keyless entity whose status is deleted prints as
		// deleted.
		s += isDeleted() ? "; deleted" : (isNew() ? "; new" : "; existing");
		if (getDesc() != null) {
			s += "; " + getDesc();
		}
		// A null stream sends the line to standard output.
		if (aOut == null) {
			System.out.println(s);
		} else {
			aOut.println(s);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Builds the same text printState writes: name, key, status label, deleted/new/existing,
		// then description, separated by "; ".
		String s = getName();
		if (getPK() != null) {
			s += "; " + getPK().toString();
		}
		if (getStatus() != null) {
			s += "; " + getStatus().getLabel();
		}
		s += isDeleted() ? "; deleted" : (isNew() ? "; new" : "; existing");
		if (getDesc() != null) {
			s += "; " + getDesc();
		}
		return s;
	}

	//========================================================================
	// FIELDS
	//========================================================================

	/** A constant string for an invalid value. */
	private static final String LABEL_INVALID = "Invalid";

	/** Message */
	private static final String MSG_INVALIDSTATUS = "Invalid state transition. Code : ";

} //end AEntity
