package com.pridaria.xml.xengine.xparser;

import com.pridaria.xml.xengine.xutil.Param;

import java.util.Collection;

/**
 * A named, prepared SQL command: its JDBC text with ? placeholders, its kind (see XConstants) and
 * its IN and OUT params with their placeholder positions.
 */
public interface AliasCommandI {

	String getCode();

	void setCode(String aCode);

	/**
	 * The JDBC text. For a call it is the bare "call proc(?,?)"; the caller adds the braces.
	 */
	String getSQLQuery();

	/**
	 * The kind: the index of its name in XConstants.KINDS, e.g. XConstants.SELECT or CALL.
	 */
	int getXConstants();

	/**
	 * True when a call returns more than one data result set.
	 */
	boolean isOutParamComplex();

	/**
	 * The IN param of that name, matched without regard to case, or null.
	 */
	Param getInParam(String aName);

	Collection<Param> getInParams();

	Collection<Param> getOutParams();

	/**
	 * Makes the command ready to run, once, after it is read.
	 */
	void prepareSQLQuery();
}
