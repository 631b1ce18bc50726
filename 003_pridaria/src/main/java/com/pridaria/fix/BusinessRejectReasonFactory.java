package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of integer reject reasons.
 */
public class BusinessRejectReasonFactory {
	/**
	 * Filled by each Adaptor constructor, keyed by the code as a string. It must be declared
	 * before the constants, because static fields initialise in order and an earlier constant
	 * would find it null.
	 */
	private static final Map cReasons = new HashMap();

	/** enumeration value */
	public static final IBusinessRejectReason OTHER = new Adaptor(0, "Other");

	/** enumeration value */
	public static final IBusinessRejectReason UNKNOWN_ID = new Adaptor(1, "Unknown ID");

	/** enumeration value */
	public static final IBusinessRejectReason UNKNOWN_SECURITY = new Adaptor(2, "Unknown Security");

	/** enumeration value */
	public static final IBusinessRejectReason UNSUPPORTED_MESSAGE_TYPE = new Adaptor(3, "Unsupported Message Type");

	/** enumeration value */
	public static final IBusinessRejectReason APPLICATION_NOT_AVAILABLE = new Adaptor(4, "Application Not Available");

	/** enumeration value */
	public static final IBusinessRejectReason CONDITIONALLY_REQUIRED_FIELD_MISSING = new Adaptor(5,
		"Conditionally Required Field Missing");

	/** enumeration value */
	public static final IBusinessRejectReason NOT_AUTHORIZED = new Adaptor(6, "Not Authorized");

	/** 
	 * factory method. */
	public static IBusinessRejectReason toCode(int aCode) {
		// Returns null for codes without a constant, e.g. 7.
		return (IBusinessRejectReason) cReasons.get(String.valueOf(aCode));
	}

	// ========================================================================
	// INNER TYPES
	// ========================================================================

	/** state enumeration value */
	private static class Adaptor extends ACode implements IBusinessRejectReason {

		/**
		 * Constructor
		 * 
		 * @param aCode Short code, can be used as a FIX value.
		 * @param aLabel Short label, also used as description.
		 */
		protected Adaptor(int aCode, String aLabel) {

			super(String.valueOf(aCode), aLabel, aLabel);
			// Registration keys on the code, so a later constant with the same code would replace
			// the earlier entry.
			cReasons.put(String.valueOf(aCode), this);
		}

		/** @see java.lang.Object#equals */
		public boolean equals(Object obj) {

			// Identity equality, so each constant equals only itself.
			return this == obj;
		}

	} //end Adaptor 
} //end BusinessRejectReasonFactory
