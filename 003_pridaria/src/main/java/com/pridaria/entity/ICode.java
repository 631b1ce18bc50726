package com.pridaria.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * Definition code
 *
 */
public interface ICode extends Serializable {
	//========================================================================
	// METHODS
	//========================================================================

	/**
	 * Returns the type's short code. This can correspond to a FIX value.
	 * 
	 * @return String the code
	 */
	public String getCode();

	/**
	 * Returns the type's longer description.
	 * 
	 * @return String the description
	 */
	public String getDesc();

	/**
	 * Returns the type's short label.
	 * 
	 * @return String the label
	 */
	public String getLabel();

	default boolean is(ICode aCode) {
		// Matches on code and label only; the description is ignored. Null codes or labels match
		// each other, but a null argument never matches.
		return aCode != null && Objects.equals(getCode(), aCode.getCode()) && Objects.equals(getLabel(), aCode.getLabel());
	}
	
} //end ICode
