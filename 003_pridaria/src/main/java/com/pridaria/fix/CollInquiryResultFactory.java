package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of integer collateral inquiry results.
 */
public class CollInquiryResultFactory {
	/**
	 * Must be declared before the constants: static fields initialise in order, and each Adaptor
	 * constructor registers into this map.
	 */
	private static final Map cResults = new HashMap();

	/** enumeration value */
	public static final ICollInquiryResult SUCCESSFUL = new Adaptor(0, "Successful");

	/** enumeration value */
	public static final ICollInquiryResult INVALID_PARTIES = new Adaptor(3, "Invalid parties");

	/** enumeration value */
	public static final ICollInquiryResult COLLATERAL_INQUIRY_TYPE_NOT_SUPPORTED = new Adaptor(8,
		"Collateral inquiry type not supported");

	/** enumeration value */
	public static final ICollInquiryResult UNAUTHORIZED_FOR_COLLATERAL_INQUIRY = new Adaptor(9,
		"Unauthorized for collateral inquiry");

	/** enumeration value */
	public static final ICollInquiryResult OTHER = new Adaptor(99, "Other");

	/** 
	 * factory method. */
	public static ICollInquiryResult toCode(int aCode) {
		// The codes have gaps: 1, 2, 4 to 7 and anything above 9 other than 99 return null.
		return (ICollInquiryResult) cResults.get(String.valueOf(aCode));
	}

	// ========================================================================
	// INNER TYPES
	// ========================================================================

	/** state enumeration value */
	private static class Adaptor extends ACode implements ICollInquiryResult {

		/**
		 * Constructor
		 * 
		 * @param aCode Short code, can be used as a FIX value.
		 * @param aLabel Short label, also used as description.
		 */
		protected Adaptor(int aCode, String aLabel) {

			super(String.valueOf(aCode), aLabel, aLabel);
			cResults.put(String.valueOf(aCode), this);
		}

		/** @see java.lang.Object#equals */
		public boolean equals(Object obj) {

			// Identity equality, so each constant equals only itself.
			return this == obj;
		}
		
		/** 
		 *  (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			// For example "CollInquiryResult:Other (99)".
			return "CollInquiryResult:" + getLabel() + " (" + getCode() + ")";
		}

	} //end Adaptor 
} //end CollInquiryResultFactory
