package com.pridaria.xml.xengine.xparser;

import com.pridaria.xml.xengine.xutil.Param;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A per-call copy of a shared command whose SQL text and IN params a QueryModificator may change.
 * The kind and the OUT params stay those of the wrapped command, which is never changed.
 */
public class ModifiableCommand implements AliasCommandI {

	private final AliasCommandI mCommand;
	private String msCode;
	private String msSQLQuery;
	private final Map<String, Param> mInParams = new LinkedHashMap<String, Param>();

	public ModifiableCommand(AliasCommandI aCommand) {
		mCommand = aCommand;
		msCode = aCommand.getCode();
		msSQLQuery = aCommand.getSQLQuery();
		for (Param par : aCommand.getInParams())
			for (Iterator<Integer> i = par.getIndeces(); i.hasNext();)
				addInParamIndex(par.getName(), par.getTypeName(), i.next());
	}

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
		return mCommand.getXConstants();
	}

	public boolean isOutParamComplex() {
		return mCommand.isOutParamComplex();
	}

	public Param getInParam(String aName) {
		return aName == null ? null : mInParams.get(aName.toUpperCase());
	}

	public Collection<Param> getInParams() {
		return mInParams.values();
	}

	public Collection<Param> getOutParams() {
		return mCommand.getOutParams();
	}

	/**
	 * Nothing to do: the wrapped command was prepared when it was read.
	 */
	public void prepareSQLQuery() {
	}

	/**
	 * Adds a placeholder position to the IN param of that name, creating the param if the command
	 * has none.
	 */
	public void addInParamIndex(String aName, String aTypeName, int aIndex) {
		Param par = getInParam(aName);
		if (par == null) {
			par = new Param(aName, -1, false, -1, aTypeName, null);
			mInParams.put(par.getUpperName(), par);
		}
		par.addIndex(aIndex);
	}

	/**
	 * The position after the last placeholder that any IN or OUT param fills.
	 */
	public int getNextIndex() {
		int ret = 1;
		for (Collection<Param> params : Arrays.asList(getInParams(), getOutParams()))
			for (Param par : params)
				for (Iterator<Integer> i = par.getIndeces(); i.hasNext();)
					ret = Math.max(ret, i.next() + 1);
		return ret;
	}
}
