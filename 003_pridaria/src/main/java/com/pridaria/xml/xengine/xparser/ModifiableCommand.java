package com.pridaria.xml.xengine.xparser;

import com.pridaria.xml.xengine.xutil.Param;

import java.util.Iterator;

/**
 * A per-call copy of a shared command, whose SQL text and IN params a QueryModificator may change
 * while the shared command stays as it was.
 */
public class ModifiableCommand extends AliasCommand {

	public ModifiableCommand(AliasCommandI aCommand) {
		setCode(aCommand.getCode());
		setSQLQuery(aCommand.getSQLQuery());
		setXConstants(aCommand.getXConstants());
		for (Param par : aCommand.getInParams())
			addInParam(par.getName(), par.getTypeName(), positions(par));
		for (Param par : aCommand.getOutParams())
			addOutParam(par.getName(), par.getTypeName(), positions(par));
		prepareSQLQuery();
	}

	/**
	 * The positions as a command file writes them, such as "1,3".
	 */
	private static String positions(Param aParam) {
		StringBuilder ret = new StringBuilder();
		for (Iterator<Integer> i = aParam.getIndeces(); i.hasNext();)
			ret.append(ret.length() == 0 ? "" : ",").append(i.next());
		return ret.toString();
	}

	/**
	 * Adds a placeholder position to the IN param of that name, creating the param if the command
	 * has none.
	 */
	public void addInParamIndex(String aName, String aTypeName, int aIndex) {
		Param par = getInParam(aName);
		if (par == null)
			addInParam(aName, aTypeName, String.valueOf(aIndex));
		else
			par.addIndex(aIndex);
	}

	/**
	 * The position after the last placeholder that any IN or OUT param fills.
	 */
	public int getNextIndex() {
		int ret = 1;
		for (Param par : getParams())
			for (Iterator<Integer> i = par.getIndeces(); i.hasNext();)
				ret = Math.max(ret, i.next() + 1);
		return ret;
	}
}
