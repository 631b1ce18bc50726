package com.pridaria.xml.xengine.xparser;

import com.pridaria.xml.xengine.xutil.Param;

import java.util.Iterator;
import java.util.Map;

/**
 * A command together with the values bound to it, read by placeholder position, as
 * com.pridaria.util.Debug.debugPrepareQuery prints them.
 */
public class XRemoteCommand {

	private final AliasCommandI mCommand;
	private final Map<String, ?> mValues;

	/**
	 * aValues holds the IN values by upper-case param name, as the string factories bind them.
	 */
	public XRemoteCommand(AliasCommandI aCommand, Map<String, ?> aValues) {
		mCommand = aCommand;
		mValues = aValues;
	}

	/**
	 * The value bound at the 1-based position; throws when no IN param fills it.
	 */
	public Object getInParameterValue(int aIndex) throws Exception {
		for (Param par : mCommand.getInParams())
			for (Iterator<Integer> i = par.getIndeces(); i.hasNext();)
				if (i.next() == aIndex)
					return mValues.get(par.getUpperName());
		throw new Exception("No parameter at " + aIndex + " in " + mCommand.getCode());
	}
}
