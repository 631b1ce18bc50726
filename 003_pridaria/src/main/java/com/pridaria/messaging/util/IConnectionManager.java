package com.pridaria.messaging.util;

import com.pridaria.messaging.IUserSession;

import java.util.Properties;

/**
 * Creates user sessions. The constants are keys for setProperties. Most are fully qualified names,
 * but POLL_INSTRUMENT, MSG_FLAGS and FIX_SUPPORT use short keys, so they must be written exactly
 * as defined here.
 */
public interface IConnectionManager {
	// -------------------------------------------------------------------------
	// ------ Properties used by AbstractConnectionManager classes
	// -------------------------------------------------------------------------
	public String HTTP_IMPLEMENTATION = "com.pridaria.messaging.IConnectionManager.HttpImplementation";

	/**
	 * number of reattempts of relogin in case error
	 */
	public String NO_RELOGIN_ATTEMPTS = "com.pridaria.messaging.IConnectionManager.NoReloginAttempts";
	/**
	 * relogin timeout in ms
	 */
	public String RELOGIN_TIMEOUT = "com.pridaria.messaging.IConnectionManager.ReloginTimeout";

	/**
	 * number of reattempts of reconnection to server in case error
	 */
	public String NO_RECONNECT_ATTEMPTS = "com.pridaria.messaging.IConnectionManager.NoReconnectAttempts";
	/**
	 * reconnection timeout in ms
	 */
	public String RECONNECT_TIMEOUT = "com.pridaria.messaging.IConnectionManager.ReconnectTimeout";

	/**
	 * polling interval in ms used for status polling
	 */
	public String POLL_INTERVAL = "com.pridaria.messaging.IConnectionManager.PollInterval";

	/**
	 * size of currency pairs batch in polling request
	 */
	public String BATCH_SIZE = "com.pridaria.messaging.IConnectionManager.BatchSize";

	/**
	 * server name or ip address of proxy
	 */
	public String PROXY_SERVER = "com.pridaria.messaging.IConnectionManager.ProxyServer";
	/**
	 * proxy server port
	 */
	public String PROXY_PORT = "com.pridaria.messaging.IConnectionManager.ProxyPort";
	/**
	 * proxy user id
	 */
	public String PROXY_UID = "com.pridaria.messaging.IConnectionManager.ProxyUserID";
	/**
	 * proxy password
	 */
	public String PROXY_PWD = "com.pridaria.messaging.IConnectionManager.ProxyPassword";

	/**
	 * proxy authentication realm
	 */
	public String PROXY_REALM = "com.pridaria.messaging.IConnectionManager.ProxyRealm";

	/**
	 * proxy type
	 */
	public String PROXY_TYPE = "com.pridaria.messaging.IConnectionManager.ProxyType";

	/**
	 * whether to send messages over HTTP 1.1
	 */
	public String PROXY_HTTP11 = "com.pridaria.messaging.IConnectionManager.ProxyHTTP11";

	/**
	 * connection timeout in milliseconds, used for TCP/IP connections.
	 */
	public String TCP_TIMEOUT = "com.pridaria.messaging.IConnectionManager.TcpTimeout";

	/**
	 * connection timeout in milliseconds, used for HTTP connections.
	 */
	public String HTTP_TIMEOUT = "com.pridaria.messaging.IConnectionManager.HttpTimeout";

	/**
	 * whether to autogenerate admin messages in response to incoming messages
	 */
	public String ADMIN_MSG = "com.pridaria.messaging.IConnectionManager.AdminMessages";

	/**
	 * log level 0 - no logs, 1 - messages, 2 - full log
	 */
	public String LOG_LEVEL = "com.pridaria.messaging.IConnectionManager.LogLevel";
	/**
	 * log file name
	 */
	public String LOG_FILE = "com.pridaria.messaging.IConnectionManager.LogFile";

	/**
	 * whether to use secure connections
	 */
	public String SECURE_PREF = "com.pridaria.messaging.IConnectionManager.SecurePreferable";

	/**
	 * whether to use asynchronous messaging
	 */
	public String ASYNC_PREF = "com.pridaria.messaging.IConnectionManager.AsyncPreferable";
	/**
	 * name of internal implementation class
	 */
	public String CLASS_NAME = "com.pridaria.messaging.IConnectionManager.ClassName";
	/**
	 * Name of currency instrument for polling in Universal Connection Manager
	 */
	public String POLL_INSTRUMENT = "POLL_INSTRUMENT";
	/**
	 * Non Existing Instrument for polling in Universal Connection Manager
	 */
	public String POLL_INSTRUMENT_NONE = "0";
	/**
	 * SSO token provider
	 */
	public String SSO_TOKEN_PROVIDER = "com.pridaria.messaging.IConnectionManager.SsoTokenProvider";

	/**
	 * Message flags (set of bool flags)
	 */
	public String MSG_FLAGS = "MessageFlags";
	/**
	 * timeout for sync-requests (in msec)
	 */
	public String MSG_SYNCREQUEST_TIMEOUT = "com.pridaria.messaging.IConnectionManager.SyncRequestTimeout";

	/**
	 * Agent identifier, can be null if Agent info is not required
	 */
	public String AGENT = "com.pridaria.messaging.IConnectionManager.Agent";
	/**
	 * tokens for AppInfo admin message is set, can be null
	 */
	public String APP_INFO = "com.pridaria.messaging.IConnectionManager.AppInfo";

	/**
	 * true - to transmit rate used to execute order in FXCMClOrdID tag, false -
	 * don't.
	 */
	public String USE_ORIGIN_RATE = "com.pridaria.messaging.IConnectionManager.UseOriginRate";

	/** Below are properties for FIX Message Support */
	public String FIX_SUPPORT = "FixSupport";
	/**
	 * Accepted values for the FIX_SUPPORT key.
	 */
	public String FIX_SUPPORT_FIXONLY = "FIXONLY";
	public String FIX_SUPPORT_DASONLY = "DASONLY";
	public String FIX_SUPPORT_FIXDAS = "FIXDAS";
	public String FIX_SUPPORT_DASHMD = "DASHMD";

	/**
	 * UniversalConnectionManager hands each new session the properties held at creation time.
	 * Properties set afterwards do not reach sessions that already exist.
	 */
	public void setProperties(Properties aProperties);

	/**
	 * Password logon. The descriptor is located through aHostDescriptorURL, and aHostName and
	 * aStationName select the host and station within it.
	 */
	public IUserSession createUserSession(String aHostDescriptorURL, String aHostName, String aServiceName,
			String aTradingSessionID, String aTradingSessionSubID, String aLoginID, String aPassword,
			String aStationName);

	/**
	 * SSO logon. Unlike the password variant, it also accepts descriptor XML, and it passes
	 * aSsoToken where the password would go.
	 */
	public IUserSession createUserSessionSso(String aHostDescriptorURL, String aHostDescriptorXML, String aHostName,
			String aServiceName, String aTradingSessionID, String aTradingSessionSubID, String aLoginID,
			String aSsoToken, String aStationName);

	/**
	 * Releases resources held by the manager. In UniversalConnectionManager this does nothing.
	 */
	public void cleanup();
}
