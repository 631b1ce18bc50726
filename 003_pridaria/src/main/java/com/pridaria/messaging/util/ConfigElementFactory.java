/*
 * Maps configuration element type names to concrete ConfigElement subclasses and creates new
 * instances of them by reflection. The static block runs once when the class is initialized and
 * loads every mapped class. If any of those classes cannot be found, the class fails to
 * initialize. createElement then looks up the type string in the shared table and calls the
 * no-argument constructor of the matching class.
 */
package com.pridaria.messaging.util;

import java.util.Hashtable;

/**
 * Allows to create element by specified type.
 */
public class ConfigElementFactory implements IConfigElementFactory,
                                             IHostXDefs
{

    /**
     * Keys are the exact lowercase type names; Hashtable lookups are case-sensitive, so "Host"
     * finds nothing and createElement returns null.
     */
    private static Hashtable  elClasses = new Hashtable();

    /**
     * These fields are still null when the static block runs, so each ternary there loads its
     * class and caches it here.
     */
    static Class hostListClass;
    static Class opentokenClass;
    static Class hostElementClass;
    static Class stationListClass;
    static Class stationElementClass;
    static Class urlListClass;
    static Class urlElementClass;


    static{
	elClasses.put("hosts", (hostListClass == null ? (hostListClass = loadClass("com.pridaria.messaging.util.HostList")):hostListClass));
	elClasses.put("opentoken", (opentokenClass == null ? (opentokenClass = loadClass("com.pridaria.messaging.util.OpentokenElement")):opentokenClass));
	elClasses.put("host", (hostElementClass == null ? (hostElementClass = loadClass("com.pridaria.messaging.util.HostElement")):hostElementClass));
	elClasses.put("stations", (stationListClass == null ? (stationListClass = loadClass("com.pridaria.messaging.util.StationList")):stationListClass));
	elClasses.put("station", (stationElementClass == null ? (stationElementClass = loadClass("com.pridaria.messaging.util.StationElement")):stationElementClass));
	elClasses.put("urls", (urlListClass == null ? (urlListClass = loadClass("com.pridaria.messaging.util.UrlList")):urlListClass));
	elClasses.put("url", (urlElementClass == null ? (urlElementClass = loadClass("com.pridaria.messaging.util.UrlElement")):urlElementClass));
    }


    /**
     * Default constructor.
     */
    public ConfigElementFactory()
    {}


    /**
     * Creates element by type.
     * @param type type of the element.
     * @return element with the specified type or null.
     */
    public ConfigElement createElement(String type)
    {
        ConfigElement ret = null;
	// A null type makes Hashtable.get throw NullPointerException instead of returning null.
	Class cls = (Class)elClasses.get(type);
	if (cls != null)
        {
            try
            {
	        // The class needs an accessible no-argument constructor; any Exception, including a
	        // failed cast to ConfigElement, leaves ret null.
	        ret = (ConfigElement)cls.newInstance();
	    }
	    catch(Exception e)
	    {
	    }
        }
	return ret;
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // The checked ClassNotFoundException is wrapped in an Error, with the original as its
	    // cause, so it can be thrown from the static initializer.
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
    }
}
