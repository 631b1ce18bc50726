package com.pridaria.entity;

/** Base implementation of a long primary key 
 */
public class LongPK implements IPK {

	// mutable primary key value
	protected long m;

	/**
	 * String representation, mutable
	 */
	protected String s;

	/**
	 * Constructor for LongPK.
	 */
	public LongPK() {
		super();
		m = 0;
		s = null;
	}

	/**
	 * Constructor for LongPK.
	 * 
	 * @param aId the primary key value.
	 */
	public LongPK(long aId) {
		super();
		m = aId;
		s = null;
	}

	/**
	 * Constructor for LongPK.
	 * 
	 * @param aId the primary key value.
	 */
	public LongPK(IPK aId) {
		super();
		m = aId.getLongID();
		s = null;
	}

	/**
	 * Constructor for LongPK.
	 * 
	 * @param aId the primary key value.
	 */
	public LongPK(String aId) {
		super();
		// Throws NumberFormatException for null or non-numeric text. The text is kept as the
		// string form, so "007" prints as 007.
		m = Long.parseLong(aId);
		s = aId;
	}

	/**
	 * Returns the primary key value as a <code>Long</code> object.
	 * 
	 * @return Object the primary key value, a <code>Long</code> object type.
	 */
	public Object getID() {
		return new Long(m);
	}

	/**
	 * @see com.pridaria.entity.IPK#getIntID()
	 */
	public int getIntID() {
		// Truncates to the low 32 bits, so keys beyond int range wrap; e.g. 4294967297 gives 1.
		return (int) m;
	}

	/**
	 * @see com.pridaria.entity.IPK#getLongID()
	 */
	public long getLongID() {
		return m;
	}

	/** (non-Javadoc)
	 * @see com.pridaria.entity.IPK#getStringID()
	 */
	public String getStringID() {
		// The string form is built lazily and cached until setID(long) resets it.
		if (s == null) {
			s = String.valueOf(m);
		}
		return s;
	}

	/**
	 * Returns the primary key value as a <code>Long</code> object.
	 * 
	 * @return Object the primary key value, a <code>Long</code> object type.
	 */
	public Object getObjectID() {
		return new Long(m);
	}

	/**
	 * Sets the primary key value.
	 * 
	 * @param aId the primary key value.
	 */
	public void setID(long aId) {
		m = aId;
		s = null;
	}

	/**
	 * @see com.pridaria.entity.IPK#setID(String)
	 */
	public void setID(String aId) {
		m = Long.parseLong(aId);
		s = aId;
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object aObj) {
		// Compares by long value only. Null or a non-IPK argument is never equal.
		if (!(aObj instanceof IPK)) {
			return false;
		}
		long key = ((IPK) aObj).getLongID();
		return m == key;
	}

	/**
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public int compareTo(Object aObj) {

		int ret = -1;
		// A StringPK holding "7" compares equal to LongPK 7, since only getLongID is used.
		long key = aObj == null ? 0 : ((IPK) aObj).getLongID();
		if (m == key) {
			ret = 0;
		} else if (m < key) {
			ret = -1;
		} else {
			ret = 1;
		}
		return ret;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getStringID();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Same folding as Long.hashCode, so keys hash like the matching Long values.
		return (int) (m ^ (m >>> 32));
	}
} //end LongPK
