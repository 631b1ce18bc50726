package com.pridaria.xml.xengine.xparser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Changes one command before it runs, by the request's name/value pairs. Its rule is the value of
 * the property "com.pridaria.database.query.modificator.CODE": "NAME:fragment" entries separated by
 * ';'. When the request carries a value for NAME (any case), " fragment" is appended to the SQL and
 * each ? of the fragment is bound to that value. For example "STATUS:AND status = ?".
 */
public class QueryModificator {

	private final Map<String, String> mRules = new LinkedHashMap<String, String>();

	/**
	 * Returns false, and keeps no rule, for a null or empty rule or an entry without a name or a
	 * fragment.
	 */
	public boolean init(String aModificator) {
		mRules.clear();
		if (aModificator != null)
			for (String entry : aModificator.split(";")) {
				int colon = entry.indexOf(':');
				String name = colon < 0 ? "" : entry.substring(0, colon).trim();
				String fragment = colon < 0 ? "" : entry.substring(colon + 1).trim();
				if (name.length() == 0 || fragment.length() == 0) {
					mRules.clear();
					return false;
				}
				mRules.put(name, fragment);
			}
		return !mRules.isEmpty();
	}

	/**
	 * Applies the rules, in their order, to the request's pairs.
	 */
	public void modify(ModifiableCommand aCommand, Map<String, String> aParams) {
		if (aParams == null)
			return;
		for (Map.Entry<String, String> rule : mRules.entrySet())
			for (Map.Entry<String, String> me : aParams.entrySet())
				if (me.getValue() != null && rule.getKey().equalsIgnoreCase(me.getKey())) {
					String fragment = rule.getValue();
					for (int i = fragment.indexOf('?'); i >= 0; i = fragment.indexOf('?', i + 1))
						aCommand.addInParamIndex(me.getKey(), "STRING", aCommand.getNextIndex());
					aCommand.setSQLQuery(aCommand.getSQLQuery() + " " + fragment);
				}
	}
}
