package com.pridaria.xml.xengine.xparser;

import com.pridaria.xml.xengine.constants.XConstants;
import com.pridaria.xml.xengine.xutil.Param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The command that a command file describes, as XEngineAliasContentHandler fills it.
 */
public class AliasCommand implements AliasCommandI {

	private String msCode;
	private String msSQLQuery = "";
	private int mXConstants = XConstants.SELECT;
	private boolean mOutParamComplex = false;
	private final Map<String, Param> mInParams = new LinkedHashMap<String, Param>();
	private final Map<String, Param> mOutParams = new LinkedHashMap<String, Param>();
	/** IN and OUT params in the order the file declares them. */
	private final List<Param> mParams = new ArrayList<Param>();

	public String getCode() {
		return msCode;
	}

	public void setCode(String aCode) {
		msCode = aCode;
	}

	public String getSQLQuery() {
		return msSQLQuery;
	}

	public void setSQLQuery(String aSQLQuery) {
		msSQLQuery = aSQLQuery;
	}

	public int getXConstants() {
		return mXConstants;
	}

	public void setXConstants(int aXConstants) {
		mXConstants = aXConstants;
	}

	public boolean isOutParamComplex() {
		return mOutParamComplex;
	}

	public Param getInParam(String aName) {
		return aName == null ? null : mInParams.get(aName.toUpperCase());
	}

	public Collection<Param> getInParams() {
		return mInParams.values();
	}

	public Collection<Param> getOutParams() {
		return mOutParams.values();
	}

	/**
	 * aIndex lists the placeholder positions, such as "1" or "2,5"; null leaves them to
	 * prepareSQLQuery.
	 */
	public void addInParam(String aName, String aType, String aIndex) {
		mInParams.put(aName.toUpperCase(), addParam(aName, aType, aIndex, false));
	}

	public void addOutParam(String aName, String aType, String aIndex) {
		mOutParams.put(aName.toUpperCase(), addParam(aName, aType, aIndex, true));
	}

	private Param addParam(String aName, String aType, String aIndex, boolean aOut) {
		Param par = new Param(aName, -1, aOut, XConstants.getType(aType), aType, null);
		if (aIndex != null && aIndex.length() > 0)
			for (String s : aIndex.split(","))
				par.addIndex(Integer.parseInt(s.trim()));
		mParams.add(par);
		return par;
	}

	/**
	 * IN and OUT params in the order they were added.
	 */
	protected List<Param> getParams() {
		return mParams;
	}

	/**
	 * Trims the text. A param declared without positions takes the next placeholder after those
	 * declared before it: with "? = ?" and two params, the first gets 1 and the second 2. A call with more than one data RESULTSET (MESSAGES aside) is complex.
	 */
	public void prepareSQLQuery() {
		msSQLQuery = msSQLQuery.trim();
		int next = 1;
		for (Param par : mParams) {
			if (par.getIndex() == 0)
				par.addIndex(next);
			for (Iterator<Integer> i = par.getIndeces(); i.hasNext();)
				next = Math.max(next, i.next() + 1);
		}
		int sets = 0;
		for (Param par : mOutParams.values())
			if ("RESULTSET".equals(par.getTypeName()) && !"MESSAGES".equalsIgnoreCase(par.getName()))
				sets++;
		mOutParamComplex = sets > 1;
	}
}
