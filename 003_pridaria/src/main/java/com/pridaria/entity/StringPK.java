package com.pridaria.entity;

/** Base implementation of a string primary key 
 */
public class StringPK implements IPK {

	/** mutable string representation */
	protected String s;

	/**
	 * Constructor for StringPK.
	 */
	public StringPK() {
		super();
		s = null;
	}

	/**
	 * Constructor for StringPK.
	 * 
	 * @param aId the primary key value.
	 */
	public StringPK(IPK aId) {
		super();
		s = aId.getStringID();
	}

	/**
	 * Constructor for StringPK.
	 * 
	 * @param aId the primary key value.
	 */
	public StringPK(String aId) {
		super();
		s = aId;
	}

	/**
	 * Returns the primary key value.
	 * 
	 * @return Object the primary key value, a <code>String</code>
	 *         object type.
	 */
	public Object getID() {
		return s;
	}

	/**
	 * @see com.pridaria.entity.IPK#getIntID()
	 */
	public int getIntID() {
		// Throws NumberFormatException when the key is null, non-numeric or outside int range.
		return Integer.parseInt(s);
	}

	/**
	 * @see com.pridaria.entity.IPK#getLongID()
	 */
	public long getLongID() {
		return Long.parseLong(s);
	}

	/**
	 * @see com.pridaria.entity.IPK#getStringID()
	 */
	public String getStringID() {
		return s;
	}

	/**
	 * Returns the primary key value.
	 * 
	 * @return Object the primary key value, a <code>String</code>
	 *         object type.
	 */
	public Object getObjectID() {
		return s;
	}

	/**
	 * Sets the primary key value.
	 * 
	 * @param aId the primary key value.
	 */
	public void setID(long aId) {
		s = String.valueOf(aId);
	}

	/**
	 * @see com.pridaria.entity.IPK#setID(String)
	 */
	public void setID(String aId) {
		s = aId;
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object aObj) {
		// Equality uses the string form, so LongPK 7 equals StringPK "7" but not "007". A non-IPK
		// argument throws ClassCastException.
		String key = aObj == null ? null : ((IPK) aObj).getStringID();
		return s == null ? key == null : s.equals(key);
	}

	/**
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public int compareTo(Object aObj) {

		int ret = -1;
		String key = aObj == null ? null : ((IPK) aObj).getStringID();
		// Reference check; it also makes two null keys equal.
		if (s == key) {
			ret = 0;
		} else if (s == null && key != null) {
			ret = -1;
		} else if (key == null) {
			ret = 1;
		} else {
			ret = s.compareTo(((IPK) aObj).getStringID());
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
		// Agrees with equals: equal string forms give equal hashes, and a null key hashes to 0.
		return s == null ? 0 : s.hashCode();
	}
} //end StringPK
