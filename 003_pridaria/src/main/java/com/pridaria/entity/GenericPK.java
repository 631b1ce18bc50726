/*
 * Holds an entity primary key as a Comparable that is either a Long or a String, turning
 * digit-leading strings into Long. Both equals and ordering go through compareTo, and hashCode
 * hashes the string form.
 */
package com.pridaria.entity;

/** Default primary key for entities.
 */
public class GenericPK implements IPK {

	/** unique identifier */
	protected Comparable mKey;

	/** Constructor */
	public GenericPK(long aID) {
		super();
		setID(aID);
	}

	/** Constructor */
	public GenericPK(String aID) {
		super();
		setID(aID);
	}

	/**
	 * @see com.pridaria.entity.IPK#getID()
	 */
	public Object getID() {
		return mKey;
	}

	/**
	 * @see com.pridaria.entity.IPK#getIntID()
	 */
	public int getIntID() {
		// A key that is not a Number, such as "abc", yields -1 rather than failing.
		return mKey != null && mKey instanceof Number ? ((Number) mKey).intValue() : -1;
	}

	/**
	 * @see com.pridaria.entity.IPK#getLongID()
	 */
	public long getLongID() {
		return mKey != null && mKey instanceof Number ? ((Number) mKey).longValue() : -1;
	}

	/** (non-Javadoc)
	 * @see com.pridaria.entity.IPK#getStringID()
	 */
	public String getStringID() {
		return mKey != null ? mKey.toString() : null;
	}

	/**
	 * @see com.pridaria.entity.IPK#getObjectID()
	 */
	public Object getObjectID() {
		return mKey;
	}

	/**
	 * @see com.pridaria.entity.IPK#setID(long)
	 */
	public void setID(long aId) {
		mKey = new Long(aId);
	}

	/**
	 * @see com.pridaria.entity.IPK#setID(String)
	 */
	public void setID(String aId) {
		mKey = aId;
		// Only strings starting with a digit are parsed, so "-5" stays a String, "12a" fails
		// parsing and stays a String, and "007" becomes Long 7, whose string form is then "7".
		if (aId != null && aId.length() > 0 && "0123456789".indexOf(aId.charAt(0)) >= 0) {
			try {
				long l = Long.parseLong(aId);
				mKey = new Long(l);
			} catch (NumberFormatException e) {
				; // Assume string
			}
		}
	}

	/**
	 * Write out the object
	 * 
	 * @return String the state
	 */
	public String toString() {
		return getStringID();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object aObj) {

		return compareTo(aObj) == 0 ? true : false;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object aObj) {
		// Handle identity.
		int ret = -1;
		if (this == aObj) {
			ret = 0;
		} else if (aObj instanceof IPK) {
			IPK ipk = (IPK) aObj;
			// Reference equality also makes two null keys equal; a null key against a non-null one
			// leaves -1.
			if (mKey == ipk.getObjectID()) {
				ret = 0;
			} else if (mKey != null && ipk.getObjectID() != null) {
				try {
					ret = mKey.compareTo(((IPK) aObj).getObjectID());
				} catch (ClassCastException e) {
					// Mixed key types, such as Long 5 against "abc", compare by string form, "5"
					// against "abc".
					ret = getStringID().compareTo(ipk.getStringID());
				}
			}
		}
		return ret;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int ret = 0;
		if (mKey != null) {
			ret = mKey.toString().hashCode();
		}
		return ret;
	}
} //end GenericPK
