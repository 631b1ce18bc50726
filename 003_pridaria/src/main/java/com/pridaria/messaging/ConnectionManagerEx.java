/*
 * Keeps process-wide connection settings and a registry of open user sessions. The static block
 * loads fxmsg.properties, adds defaults for any missing keys and then lets resetStatic replace the
 * placeholder manager with the class named by the ClassName property. The setters only write into
 * the shared cProperties. Each createUserSession variant hands cProperties to the manager again
 * before asking it for a session, then registers the session, pruning closed ones. init merges
 * caller properties and rebuilds the manager when ClassName changes; cleanup closes the registered
 * sessions and the manager.
 */
package com.pridaria.messaging;

import com.pridaria.GenericException;
import com.pridaria.messaging.util.ConnectionManagerDummy;
import com.pridaria.messaging.util.IConnectionManager;
import com.pridaria.messaging.util.TransportProviderFactory;
import com.pridaria.messaging.util.versioning.FXCMVersion;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * <p>The main API, used directly by program project.</p>
 */
public class ConnectionManagerEx{
    private final static Log moLogger = Utils.getLog(ConnectionManagerEx.class);
    
    /**
     * Starts as a placeholder so resetStatic has a class name to compare against. It stays in
     * place when ClassName names this same class or reflection fails.
     */
    private static IConnectionManager cConnectionManager = new ConnectionManagerDummy();
    
    /**
     * Every access in this class synchronizes on the Vector itself. Closed sessions leave it only
     * through addSession pruning or either cleanup method.
     */
    private static final Vector cUserSessions = new Vector();
    
    /** default properties */
    private static Properties cProperties;
    static {
        // A failed load falls back to empty Properties, so the defaults below supply every value.
        try {
            cProperties = Util.loadProperties("fxmsg.properties");
        } catch (Exception e) {
            moLogger.error("Unable to parse fxmsg.properties. Skip the error.");
            cProperties = new Properties();
        }
        // Defaults must be filled before resetStatic, which calls equals on the ClassName value
        // and would throw on a missing key.
        fillDefaultProperties(cProperties);
        resetStatic();
    }
    
    /**
     * Only absent keys get a default, so file or caller values win. For example, a file with
     * BatchSize=50 keeps 50, while a missing PollInterval becomes "2000".
     */
    private static void fillDefaultProperties(Properties aProperties) {
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.NoReloginAttempts", "3");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.ReloginTimeout", "2000");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.NoReconnectAttempts", "3");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.ReconnectTimeout", "2000");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.PollInterval", "2000");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.BatchSize", "20");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.TcpTimeout", "180000");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.HttpTimeout", "180000");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.AdminMessages", "false");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.SecurePreferable", "true");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.AsyncPreferable", "true");
        fillDefaultProperty(aProperties, "com.pridaria.messaging.IConnectionManager.ClassName", "com.pridaria.messaging.util.DoubleConnectionManager");
        fillDefaultProperty(aProperties, "MessageFlags", "0");
    }
    
    private static void fillDefaultProperty(Properties aProperties, String aName, String aValue) {
        if (!aProperties.containsKey(aName)) {
            aProperties.setProperty(aName, aValue);
        }
    }
    
    private static void resetStatic() {
        // The manager is rebuilt only when the named class differs from the current instance's
        // class, so repeated init with the same ClassName keeps the existing manager. The class
        // needs a public no-arg constructor. On any failure the error is logged and the previous
        // manager stays.
        String classname = cProperties.getProperty("com.pridaria.messaging.IConnectionManager.ClassName");
        if (!classname.equals(cConnectionManager.getClass().getName())) {
            try {
                Class cm = Class.forName(classname);
                cConnectionManager = (IConnectionManager) cm.getDeclaredConstructor().newInstance();
                cConnectionManager.setProperties(cProperties);
            } catch(Exception e) {
                moLogger.error("", e);
            }
        }
    }

    /**
     * <p>initialization the ConnectionManagerEx through setting the property file parameter.</p>
     * @param aProperitesFileName property file name
     */
    public static void init(String aProperitesFileName) {
        // A null name or an unreadable file leaves p null, so init(null) skips the merge and
        // copy-back but still runs resetStatic.
        Properties p = null;
        if (aProperitesFileName != null) {
            try {
                p = Util.loadProperties(aProperitesFileName);
                if(moLogger.isDebugEnabled()) {
                    moLogger.debug("use "+aProperitesFileName);
                }
            } catch (Exception e) {
                moLogger.error("Unable to parse "+aProperitesFileName+". Skip the error. use defaults taken from fxmsg.properties");
            }
        }
        init(p);
    }

    /**
     * <p>initialization the ConnectionManagerEx through the setting of property value.</p>
     * @param aProps = Properties.
     */
    public static void init(Properties aProps) {
        // Caller keys overwrite existing ones only when aProps has entries. Values are cast to
        // String, so a non-String value throws ClassCastException here.
        if (aProps != null && !aProps.isEmpty()) {
            fillDefaultProperties(cProperties);
            
            for (Enumeration en = aProps.keys(); en.hasMoreElements();) {
                String key = (String) en.nextElement();
                cProperties.setProperty(key, (String)aProps.get(key));
            }
        }
        // Copies the whole merged configuration, defaults included, back into the caller's object.
        // This happens even when aProps was empty, and a failing put is logged and skipped.
        if (aProps != null) {
            Enumeration keys = cProperties.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = cProperties.get(key);
                if (key != null && value != null) {
                    try {
                        aProps.put(key, value);
                    } catch (Exception e) {
                        moLogger.error("", e);
                    }
                }
            }
        }
        
        // Applies a changed ClassName. An unchanged manager only receives the merged values at its
        // next createUserSession call.
        resetStatic();
        
        if (moLogger.isDebugEnabled()) {
            moLogger.debug("Connection Properties:"+cProperties);
        }
    }
    
    public static String getVersion() {
        return (new FXCMVersion()).toString();
    }
    
    public static void setNoReloginAttempts(int aAttempts) {
        // Negative values are ignored for relogin attempts, relogin timeout and reconnect
        // attempts. The remaining numeric setters store any value.
        if (aAttempts >= 0) {
            cProperties.setProperty("com.pridaria.messaging.IConnectionManager.NoReloginAttempts", String.valueOf(aAttempts));
        }
    }

    public static void setReloginTimeout(int aTimeout) {
        if (aTimeout >= 0) {
            cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ReloginTimeout", String.valueOf(aTimeout));
        }
    }

    public static void setNoReconnectAttempts(int aAttempts) {
        if (aAttempts >= 0) {
            cProperties.setProperty("com.pridaria.messaging.IConnectionManager.NoReconnectAttempts", String.valueOf(aAttempts));
        }
    }
    
    public static void setReconnectTimeout(int aTimeout) {
        cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ReconnectTimeout", String.valueOf(aTimeout));
    }
    /**
     * <p>set the loop interval time for polling the Message from the server</p>
     * @param aMilliSec milliseconds interval time
     */
    public static void setInterval(long aMilliSec) {
        cProperties.setProperty("com.pridaria.messaging.IConnectionManager.PollInterval", String.valueOf(aMilliSec));
    }

    /**
     * <p>set the number of Message in single request, default is 20</p>
     * @param aNumberOfMessagesInBatch max number of message in Batch
     */
    public static void setBatchSize(int aNumberOfMessagesInBatch) {
        cProperties.setProperty("com.pridaria.messaging.IConnectionManager.BatchSize", String.valueOf(aNumberOfMessagesInBatch));
    }
    
    /**
     * Sets proxy server properties
     * @param aAddress address of proxy server.
     * @param aPort port of proxy server. 
     */
    public static void setProxyServer(String aAddress, int aPort) {
        // A null address removes both keys, so the port is cleared too; otherwise the port is
        // stored as a decimal string.
        if (aAddress == null) {
            cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyServer");
            cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyPort");
        } else {
            cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyServer", aAddress);
            cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyPort", String.valueOf(aPort));
        }
    }
    
    /**
     * Sets basic proxy authorization parameters.
     * For HTTP use.
     * @param aUserID user identified on proxy server to get access.
     * @param aPassword password.
     */
    public static void setBasicProxyAuthorization(String aUserID, String aPassword) {
        // A null user id removes both keys. A non-null user id with a null password throws
        // NullPointerException, because Properties rejects null values.
        if (aUserID == null) {
            cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyUserID");
            cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyPassword");
        } else {
            cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyUserID", aUserID);
            cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyPassword", aPassword );
        }
    }
    
    /**
     * Sets realm (server) to authenticate at proxy 
     * @param aProxyAuthenticationRealm realm used for authentication on proxy, null removes it.
     */
    public static void setProxyAuthenticationRealm(String aProxyAuthenticationRealm) {
        if(aProxyAuthenticationRealm == null) {
            cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyRealm");
        } else {
            cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyRealm", aProxyAuthenticationRealm);
        }
    }

    /**
     * Sets proxy type.
     * This setting determines type of authentication at proxy server.
     * @param aProxyType proxy type, null removes it
     */
    public static void setProxyType(String aProxyType) {
        if (aProxyType == null) {
            cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyType");
        } else {
            cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyType", aProxyType);
        }
    }
    /**
     * <p>Instruct to use proxy with HTTP version 1.1</p>
     * @param aFlag
     */
    public static void setProxyOverHTTP11(boolean aFlag) {
        cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyHTTP11", String.valueOf(aFlag));
    }    

    /**
     * Set TCP timeout
     * @param aTimeout = timeout in milliseconds. 
     */
    public static void setTcpTimeout(int aTimeout) {
        cProperties.setProperty("com.pridaria.messaging.IConnectionManager.TcpTimeout", String.valueOf(aTimeout));
    }

    /**
     * Set HTTP timeout
     * @param aTimeout = timeout in milliseconds. 
     */
    public static void setHttpTimeout(int aTimeout) {
        cProperties.setProperty("com.pridaria.messaging.IConnectionManager.HttpTimeout", String.valueOf(aTimeout));
    }
    
    public static void setListenAdminMessages(boolean aFlag) {
        cProperties.setProperty("com.pridaria.messaging.IConnectionManager.AdminMessages", String.valueOf(aFlag));
    }
    
    /**
     * <p>Set flag SECURE or NONSECURE are preferable.</p>
     */
    public static void setSecurePreferable(boolean aFlag) {
        cProperties.setProperty("com.pridaria.messaging.IConnectionManager.SecurePreferable", String.valueOf(aFlag));
    }

	public static void setAsync(boolean aFlag) {
		cProperties.setProperty("com.pridaria.messaging.IConnectionManager.AsyncPreferable", String.valueOf(aFlag));
	}

    /**
     * <p>Set Message flag.</p>
     * @param aMsgFlags the value for Message flags
     */
    public static void setMsgFlags(long aMsgFlags) {
        // Stored as the decimal string of the long.
        cProperties.setProperty("MessageFlags", String.valueOf(aMsgFlags));
    }
    
    /**
     * Creates UserSession object
     * @param aHostDescriptorURL is a URL to obtain host descriptor XML
     * @param aHostName name of the trading system host
     * @param aServiceName name of the service type or null to use the host name
     * @param aLoginID
     * @param aPassword
     * @param aStationName
     * @return IUserSession object
     */
    public static IUserSession createUserSession(String aHostDescriptorURL,
                                                 String aHostName,
                                                 String aServiceName,
                                                 String aLoginID,
                                                 String aPassword,
                                                 String aStationName) {
        return createUserSession(aHostDescriptorURL, aHostName, aServiceName, aLoginID,
                aPassword, aStationName, cConnectionManager);
    }
    
    public static IUserSession createUserSession(String aHostDescriptorURL, String aHostName,
            String aServiceName, String aLoginID, String aPassword,
            String aStationName, IConnectionManager aConnectionManager) {
		// The service name falls back to the host name. When the result is non-null, id becomes a
		// fixed literal and subId the service; otherwise both stay null. For example, host "H1"
		// with a null service gives service "H1" and subId "H1".
		String service = aServiceName;
		String id = null;
		String subId = null;
		if (aServiceName == null) {
			service = aHostName;
		}
		if (service != null) {
			id = "FXCM";
			subId = service;
		}
		// Pushed on every call, so setter changes made since the last session reach whichever
		// manager is used, including a caller-supplied one.
		aConnectionManager.setProperties(cProperties);
        IUserSession ret = aConnectionManager.createUserSession(
                aHostDescriptorURL, aHostName, service, id, subId, aLoginID,
                aPassword, aStationName);
        addSession(ret);
        return ret;
    }

	private static void addSession(IUserSession aRet) {
		synchronized (cUserSessions) {
            // Walks backward so removing index i-1 does not shift entries not yet checked. With
            // three sessions where 0 and 2 are closed, it removes 2, keeps 1, then removes 0.
            for (int i = cUserSessions.size(); i>0; i--) {
                if (((IUserSession)cUserSessions.get(i-1)).isClosed()) {
                    cUserSessions.remove(i-1);
                }
            }
            cUserSessions.add(aRet);
        }
	}

    public static IUserSession createUserSessionSso(String aHostDescriptorURL,
            String aHostDescriptorXML, String aHostName, String aServiceName,
            String aLoginId, String aSsoToken, String aStationName) {
        return createUserSessionSso(aHostDescriptorURL, aHostDescriptorXML, aHostName,
                aServiceName, aLoginId, aSsoToken, aStationName,
                cConnectionManager);
    }
    
    public static IUserSession createUserSessionSso(String aHostDescriptorURL, String aHostName,
            String aServiceName, String aLoginId, String aSsoToken,
            String aStationName) {
        // Delegates with a null host descriptor XML.
        return createUserSessionSso(aHostDescriptorURL, null, aHostName,
                aServiceName, aLoginId, aSsoToken, aStationName,
                cConnectionManager);
    }
    
    public static IUserSession createUserSessionSso(String aHostDescriptorURL,
            String aHostDescriptorXML, String aHostName, String aServiceName,
            String aLoginId, String aSsoToken, String aStationName,
            IConnectionManager aConnectionManager) {
		// Resolves the service, id and subId the same way as the password-based createUserSession.
		String service = aServiceName;
		String id = null;
		String subId = null;
		if (aServiceName == null) {
			service = aHostName;
		}
		if (service != null) {
			id = "FXCM";
			subId = service;
		}
		aConnectionManager.setProperties(cProperties);
        IUserSession ret = aConnectionManager.createUserSessionSso(aHostDescriptorURL, aHostDescriptorXML, aHostName, 
                service, id, subId, aLoginId, aSsoToken, aStationName);
        addSession(ret);
        return ret;
    }

	/**
	 * Creates UserSession object without a service name, see {@link #createUserSession(String, String, String, String, String, String)}
	 */
    public static IUserSession createUserSession(String aHostDescriptorURL, String aHostName,
            String aLoginID, String aPassword, String aStationName) {
        // A null service name makes the host name act as the service.
        return createUserSession(aHostDescriptorURL, aHostName, null, aLoginID, aPassword, aStationName);
    }
    /**
     * gets the first occurrence of IUserSession with specified ID
     * @param aSessionID ID of IUserSession
     * @return IUserSession, null if no such IUserSession or aSessionID is null
     */
    public static IUserSession getUserSession(String aSessionID) {
        // Returns the first match in registration order. A session closed since the last
        // addSession can still be returned.
        IUserSession ret = null;
        if (aSessionID != null) {
            synchronized (cUserSessions) {
                for (Enumeration en = cUserSessions.elements(); en.hasMoreElements();) {
                    IUserSession us = (IUserSession) en.nextElement();
                    if (aSessionID.equals(us.getSessionID())) {
                        ret = us;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Encapsulates the Enumeration that contains all Sessions with the specified ID.
     * @param aSessionID the specified ID, if null then null returned 
     * @return Enumeration class which contains all Sessions(component is IUserSession),it can be null  
     */
    public static Enumeration getUserSessions(String aSessionID) {
        // The matches are copied under the lock, so later registry changes do not affect the
        // returned enumeration. It is empty, not null, when nothing matches; null is returned only
        // for a null id.
        Enumeration ret = null;
        if (aSessionID != null) {
            synchronized (cUserSessions) {
            	Vector sessions = new Vector();
                for (Enumeration en = cUserSessions.elements(); en.hasMoreElements();) {
                	IUserSession us = (IUserSession) en.nextElement();
                    if (aSessionID.equals(us.getSessionID())) {
                    	sessions.add(us);
                    }
                }
                ret = sessions.elements();
            }
        }
        return ret;
    }
    /**
     * closes all registered IUserSessions
     */
    public static void cleanup() {
        // Each close failure is logged so the remaining sessions still get closed. The registry is
        // cleared afterwards, then the manager and the transport provider factory are cleaned up.
        synchronized (cUserSessions) {
            for (Enumeration en = cUserSessions.elements(); en.hasMoreElements();) {
                try {
                    IUserSession session = (IUserSession) en.nextElement();
                    session.close();
                } catch (Exception e) {
                    moLogger.error("", e);
                }
            }
            cUserSessions.clear();
        }
        cConnectionManager.cleanup();
        TransportProviderFactory.cleanup();
    }


	public static void cleanup(IUserSession aUserSession) {
		// A GenericException is printed to standard error and removal continues; any other
		// exception propagates and skips the removal.
		try {
			aUserSession.close();
		} catch (GenericException e) {
			e.printStackTrace();
		}	

		synchronized (cUserSessions) {
			cUserSessions.remove(aUserSession);
		}
		
		// Cleans up the shared manager whatever other sessions remain registered, even for a
		// session created with a caller-supplied manager.
		cConnectionManager.cleanup();
	}
}
