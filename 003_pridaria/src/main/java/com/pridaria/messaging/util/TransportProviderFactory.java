package com.pridaria.messaging.util;

import com.pridaria.util.logging.Utils;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;

/**
 * <code>TransportProviderFactory</code> - a factory class which is used for
 * creating available transport providers.
 */

public class TransportProviderFactory
{
    static final private Log cLogger = Utils.getLog(TransportProviderFactory.class);

    /**
     * Cache of created providers keyed by the upper-cased name. It is shared by all callers and
     * cleared only by cleanup.
     */
    private static final Hashtable cProviders = new Hashtable();

    /**
     * Cleans up each cached provider and empties the cache. A later get creates new instances.
     */
    public static void cleanup()
    {
        for (Enumeration en = cProviders.elements(); en.hasMoreElements();)
        {
            ITransportProvider tp = (ITransportProvider) en.nextElement();
            tp.cleanup();
        }
        cProviders.clear();
    }

    /**
     * This is a helper method, which returns transport provider by it's logical
     * name. This method returns corresponding transportProvider, each time
     * calling with the same aName argument.
     * <p>
     * If the TransportProvider object, associated with the given aName can't
     * not be instantiated or the given provider does not exist, null is
     * returned.
     * 
     * @param aName
     *            Logical name of the transport provider.
     * @return instance of ITransportProvider
     */
    static public synchronized ITransportProvider get(String aName)
    {
        ITransportProvider ret = null;
        if (aName != null)
        {
            // The lookup ignores case, so "tcp" and "TCP" share one instance. The class name uses
            // the lower-cased name, e.g. "Tcp" loads
            // com.pridaria.messaging.util.tcp.TransportProvider.
            String key = aName.toUpperCase();
            if (cProviders.containsKey(key))
            {
                ret = (ITransportProvider) cProviders.get(key);
            }
            else
            {
                String className = "com.pridaria.messaging.util." + aName.toLowerCase() + ".TransportProvider";
                try
                {
                    Class cm = Class.forName(className);
                    ret = (ITransportProvider) cm.getDeclaredConstructor().newInstance();
                    if (cLogger.isDebugEnabled())
                        cLogger.debug("TransportProvider = " + cm.getName());
                }
                catch (Throwable th)
                {
                    cLogger.error(th.getMessage(), th);
                }
                if (ret != null)
                {
                    cProviders.put(key, ret);
                }
            }
        }
        return (ret);
    }
}
