package com.pridaria.entity;

/** Basic code implementation. Class has accessors but no setters. Access level, specifically
 *  of the declarations of the fields, is private to prevent any external code from accessing
 *  values directly.
 */
public abstract class ACode implements ICode {
	//========================================================================
	// INSTANCE FIELDS
	//========================================================================

	/** the version id */
	private static final long serialVersionUID = -5028893262375425242L;

	/** short code */
	private String msCode;

	/** longer description */
	private String msDesc;

	/** short label */
	private String msLabel;

	//========================================================================
	// CONSTRUCTION / INITIALIZATION
	//========================================================================

	/**
	 * Constructor for ACode.
	 * 
	 * @param aCode Short code, can be used as a FIX value.
	 * @param aLabel Short label.
	 * @param aDesc Longer description.
	 */
	protected ACode(String aCode, String aLabel, String aDesc) {
		// Values are stored as given, nulls included, and cannot change afterwards because the
		// fields are private and have no setters.
		super();
		msCode = aCode;
		msLabel = aLabel;
		msDesc = aDesc;
	}

	//========================================================================
	// OPERATORS
	//========================================================================

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {

		// Two codes are equal when they are of the same class and hold the same code value.
		// Subclasses that need identity or other equality override this, as the
		// factory adaptors do.
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		String other = ((ACode) obj).msCode;
		return msCode == null ? other == null : msCode.equals(other);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return msCode == null ? 0 : msCode.hashCode();
	}

	//========================================================================
	// ACCESSORS AND MUTATORS
	//========================================================================

	/**
	 * @see com.pridaria.entity.ICode#getCode()
	 */
	public String getCode() {
		return msCode;
	}

	/**
	 * @see com.pridaria.entity.ICode#getDesc()
	 */
	public String getDesc() {
		return msDesc;
	}

	/**
	 * @see com.pridaria.entity.ICode#getLabel()
	 */
	public String getLabel() {
		return msLabel;
	}

	//========================================================================
	// PROCESSING
	//========================================================================

	/**
	 * Write the state as a String
	 * 
	 * @return String the state
	 */
	public String toString() {

		StringBuilder buf = new StringBuilder();
		// The prefix is always ACode, even for subclasses, so the text does not name the concrete
		// type.
		buf.append("ACode");
		buf.append("{msCode=").append(msCode);
		buf.append(",msLabel=").append(msLabel);
		buf.append(",msDesc=").append(msDesc);
		buf.append('}');
		return buf.toString();
	}
	
} //end ACode
