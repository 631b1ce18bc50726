/*
 * Maps configuration tag names to ConfigElement subclasses and instantiates them by reflection, so
 * the parser can build typed nodes.
 */
package com.pridaria.messaging.util;

import java.util.Hashtable;

public class ConfigElementFactory implements IConfigElementFactory, IHostXDefs {

	private static java.util.Hashtable<String, Class<?>> elClasses = new Hashtable<String, Class<?>>();
	static {
		elClasses.put("hosts", HostList.class);
		elClasses.put("opentoken", OpentokenElement.class);
		elClasses.put("host", HostElement.class);
		elClasses.put("stations", StationList.class);
		elClasses.put("station", StationElement.class);
		elClasses.put("urls", UrlList.class);
		elClasses.put("url", UrlElement.class);
	}

	public ConfigElement createElement(String type) {
		ConfigElement ret = null;
		// The lookup is case-sensitive, so only the lowercase names registered above resolve; any
		// other name yields null.
		Class  cls = elClasses.get(type); 
		if (cls != null) {
			try {
				// Needs an accessible no-argument constructor; any failure here leaves the result
				// null instead of throwing.
				ret = (ConfigElement) cls.newInstance();
			} catch (Exception e) {
			}
		}
		return ret;
	}
}
