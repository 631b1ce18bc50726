package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of contingency types.
 */
public class ContingencyTypeFactory {
	/**
	 * Must be declared before the constants, because each Adaptor constructor registers into it
	 * during static initialisation.
	 */
	private static final Map cStatus = new HashMap();

	/** enumeration value */
	public static final IContingencyType OCO = new Adaptor("1", "One Cancels the Other (OCO)");
	public static final IContingencyType OTO = new Adaptor("2", "One Triggers the Other (OTO)");
	public static final IContingencyType ELS = new Adaptor("101", "Entry Limit Stop (ELS)");	
	public static final IContingencyType OTOCO = new Adaptor("102", "One Trigers One Cancel the Other (OTOCO)");
	/** 
	 * factory method. */
	public static IContingencyType toCode(String aCode) {
		// Special case, mapping to new type
		if ("3".equals(aCode)) {
		  // Code 3 has no entry of its own and resolves to ELS, whose own code is 101.
		  return ELS;
	  }	
		// Lookup uses the exact string, so "01", " 1" or null return null.
		return (IContingencyType) cStatus.get(aCode);
	}

	// ========================================================================
	// INNER TYPES
	// ========================================================================

	/** state enumeration value */
	private static class Adaptor extends ACode implements IContingencyType {

		/**
		 * Constructor
		 * 
		 * @param aCode Short code, can be used as a FIX value.
		 * @param aLabel Short label, also used as description.
		 */
		protected Adaptor(String aCode, String aLabel) {

			super(aCode, aLabel, aLabel);
			cStatus.put(aCode, this);
		}

		/** @see java.lang.Object#equals */
		public boolean equals(Object aObj) {

			// Identity equality, so each constant equals only itself.
			return this == aObj;
		}
		
		/** 
		 *  (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			// For example "ContingencyType:One Cancels the Other (OCO) (1)".
			return "ContingencyType:" + getLabel() + " (" + getCode() + ")";
		}

	} //end Adaptor 
} //end ContingencyTypeFactory
