package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of integer collateral inquiry statuses.
 */
public class CollInquiryStatusFactory {
	/**
	 * Must be declared before the constants, because each Adaptor constructor registers into it
	 * during static initialisation.
	 */
	private static final Map cStatus = new HashMap();

	/** enumeration value */
	public static final ICollInquiryStatus ACCEPTED = new Adaptor(0, "Accepted");
	public static final ICollInquiryStatus COMPLETED = new Adaptor(2, "Completed");
	public static final ICollInquiryStatus REJECTED = new Adaptor(4, "Rejected");

	/** 
	 * factory method. */
	public static ICollInquiryStatus toCode(int aCode) {
		// Only 0, 2 and 4 are registered; any other code returns null.
		return (ICollInquiryStatus) cStatus.get(String.valueOf(aCode));
	}

	// ========================================================================
	// INNER TYPES
	// ========================================================================

	/** state enumeration value */
	private static class Adaptor extends ACode implements ICollInquiryStatus {

		/**
		 * Constructor
		 * 
		 * @param aCode Short code, can be used as a FIX value.
		 * @param aLabel Short label, also used as description.
		 */
		protected Adaptor(int aCode, String aLabel) {

			super(String.valueOf(aCode), aLabel, aLabel);
			cStatus.put(String.valueOf(aCode), this);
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
			// For example "CollInquiryStatus:Rejected (4)".
			return "CollInquiryStatus:" + getLabel() + " (" + getCode() + ")";
		}

	} //end Adaptor 
} //end CollInquiryStatusFactory
