/*
 * Manages one user's login session against a host chosen from a host descriptor.
 * loadStationDescriptor reads the descriptor and picks the host. retrieveTradingSessions lists the
 * available trading sessions, setTradingSession fixes the chosen one and turns the plain password
 * into a digest, and open logs on through a transport session obtained from a named provider. The
 * transport session, its provider and the last connection params are guarded by mTransportMutex;
 * the listener lists and the stop and relogin flags are guarded by the object's own monitor.
 * Incoming messages and status changes arrive through the inner Listener, which tracks logon
 * replies, password changes and sequence numbers before passing them to client listeners; on
 * disconnect a Relogger thread may retry logon.
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.admin.Heartbeat;
import com.pridaria.fix.admin.TestRequest;
import com.pridaria.fix.custom.zdas.DasMessage;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.IUserSessionStatusListener;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.messaging.TradingSessionDesc;
import com.pridaria.util.Base64t;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;

public class UniversalUserSession implements IUserSession {

	protected final Log moLogger = Utils.getLog(UniversalUserSession.class);
	/**
	 * Message trace logger for outgoing messages and for incoming ones that are not market data;
	 * the two below trace market data (type W and offers) and status changes.
	 */
	protected final Log mTraceMessageLogger = Utils.getLog("develop.trace.message."+UniversalUserSession.class.getName());
	protected final Log mTraceMarketDataLogger = Utils.getLog("develop.trace.marketdata."+UniversalUserSession.class.getName());
	protected final Log mTraceStatusLogger = Utils.getLog("develop.trace.status."+UniversalUserSession.class.getName());
	
	/**
	 * Current status; updateStatus mutates it under its own lock, and callers receive copies so
	 * they never share this instance.
	 */
	protected final GenericSessionStatus mStatus = new GenericSessionStatus();
	protected String mHostDescriptorURL;
	protected String mHostDescriptorXML;
	protected String mHostName;
	protected String mServiceName;
	protected TradingSessionDesc mTradingSession;
	protected HostElement mHost;
	protected String mLoginID;
	/**
	 * Holds the plain password only until setTradingSession computes mPasswordDigest, then it is
	 * set to null; logon and relogin send the digest.
	 */
	protected String mPasswordPlain;
	protected String mPasswordDigest;
	protected String mStationName;
	/**
	 * Set by open: false when the logon attached to an existing session (SSO token or "SID=" in
	 * the extra params), so a disconnect then ends the session instead of starting a Relogger.
	 */
	protected boolean mReloginAllowed;
	/**
	 * True while a Relogger owns the reconnect; read and written under this object's lock so at
	 * most one Relogger proceeds past its entry check.
	 */
	protected boolean mUnderRelogin;
	/**
	 * Set by close and cleared by a successful open; the Relogger re-reads it under the lock after
	 * each wait to know when to stop.
	 */
	protected boolean mStop;
	/**
	 * False after a successful open; a second open sees this and closes first.
	 */
	protected boolean mEmpty = true;
	/**
	 * Time of the last incoming message, or of the last relogin wait; the Relogger subtracts the
	 * elapsed time from the relogin timeout to size its delay.
	 */
	protected long mLastActivity;
	/**
	 * Wraps the caller's properties as defaults, so lookups fall back to them without this object
	 * owning them.
	 */
	protected final Properties mProperties;
	/**
	 * Custom parameters; each newly created transport session receives a snapshot of them, so
	 * values survive reconnects.
	 */
	protected final Properties mParameters;
	protected Listener mListener;
	
	/**
	 * Holds both IUserMessageListener and IUserTransportableListener objects; sendToUser picks the
	 * update form by checking each element's type.
	 */
	protected final Vector mClientMessageListeners;
	protected final Vector mClientStatusListeners;
	protected ITransportSession mTransportSession;
	protected ITransportProvider mTransportProvider;
	/**
	 * Copy of the params of the last non-null session set; openTransportSession tries these first
	 * before walking the host URLs.
	 */
	protected ConParams mTransportParams;
	protected final Object mTransportMutex;
	protected HostReader mHostReader;
	protected HostDesc mHostDesc;
	protected String mExtraParams;
	/**
	 * Initialised from the "MessageFlags" property; createConParams passes it to every new
	 * connection.
	 */
	protected long mlMsgFlags;
	protected String mSsoToken;
	/**
	 * Key received in a successful logon reply; used to encrypt outgoing password changes and
	 * decrypt token replies, cleared by close and before each relogin attempt.
	 */
	protected String mSsoTokenKey;
	/**
	 * Both flags are written by the Listener and polled by open's wait loop on another thread,
	 * hence volatile.
	 */
	protected volatile boolean mLogonSucceed = false;
	protected volatile boolean mLogonResponded = false;
	/**
	 * New plain password kept from send until the matching reply arrives, so the digest can be
	 * recomputed with the salt the reply carries.
	 */
	protected String mChangingPassword = null;
	// overridable transmit TradingSession ID - default is tradingSession in HostDescriptor
	protected String mTransmitTsID = null;
	protected String mTransmitTsSubID = null;
		
	/**
	 * Initializes class member (s)
	 * @param aSession transport session to be reserved
	 */
	protected void setTransportSession(ITransportSession aSession) {
		// Passing null clears the session but keeps the last provider and params, so a later
		// openTransportSession can retry the previous connection.
		synchronized (mTransportMutex) {
			mTransportSession = aSession;
			if (mTransportSession!=null) {
				mTransportProvider = mTransportSession.getTransportProvider();
				mTransportParams = new ConParams(mTransportSession.getConParams());
			}
		}
		
	}
	
	protected boolean isSsoTokenSupported(){
		// Becomes true only after a logon reply supplied a TokenKey parameter.
		return mSsoTokenKey != null;
	}
	
	/**
	 * Initializes class member (s)
	 * @param aProvider transport provider to be reserved
	 */
	protected void setTransportProvider(ITransportProvider aProvider) {
		synchronized (mTransportMutex) {
			mTransportProvider = aProvider;
		}
		
	}
	
	/**
	 * Accesses class member (s)
	 * @return transport session 
	 */
	protected ITransportSession getTransportSession() {
		// Reads under the mutex so a thread sees the latest assignment made by
		// setTransportSession.
		ITransportSession ret;
		synchronized (mTransportMutex) {
			ret = mTransportSession;
		}
		return ret;
	}
	
	/**
	 * Accesses class member (s)
	 * @return transport connection parameters 
	 */
	protected ConParams getTransportParams() {
		ConParams ret ;
		synchronized (mTransportMutex) {
			ret = mTransportParams;
		}
		return ret;
	}
	
	/**
	 * Accesses class member (s)
	 * @return transport provider 
	 */
	protected ITransportProvider getTransportProvider() {
		ITransportProvider ret;
		synchronized (mTransportMutex) {
			ret = mTransportProvider;
		}
		return ret;
	}
	
	protected HostElement getHostElement(String aName) {
		// Returns null when no descriptor is loaded or the lookup fails; lookup errors are logged,
		// not thrown.
		HostElement ret = null;
		if (mTradingSession!=null&& mHostDesc!=null) {
			try {
				ret = mHostDesc.get(aName);
			} catch (GenericException e) {
				moLogger.error(e.getMessage(), e);
			}
		}
		return ret;
	}
	
	protected TradingSessionDesc getPriceChannelSessionDesc() {
		TradingSessionDesc ret = null;
		// Only a version-3 descriptor can supply a price channel description; with any other
		// descriptor this returns null.
		if (mTradingSession!=null && mHostDesc instanceof HostDescV3) {
			HostDescV3 hd = (HostDescV3)mHostDesc;
			if (moLogger.isDebugEnabled()) {
				moLogger.debug("getPriceChannelSessionDesc:"+mTradingSession.getName()+" "+mHostName+" "+mServiceName);
			}
			ret = hd.getPriceChannelSessionDesc(mTradingSession.getName());
		}
		return ret;
	}
	
	/**
	 * Collects urls of the host ordered according property settings 
	 * @param aSecurePreferable secure url preferable flag
	 * @param aUseProxy use proxy flag
	 * @return ordered urls or null when none
	 */
	private UrlElement[] getAvailableUrls(boolean aSecurePreferable, boolean aUseProxy) {
		// Sorts the host's URLs into four buckets by secure flag and tcp protocol, then
		// concatenates the buckets in an order chosen by the two flags; for example,
		// secure-preferred with a proxy gives secure HTTP, secure TCP, HTTP, TCP. With neither
		// flag the original order is kept. The array size equals the URL count, so each URL
		// appears exactly once.
		if (mHost==null) {
			return null;
		}
		Vector vTcpS = new Vector();
		Vector vHttpS = new Vector();
		Vector vTcp = new Vector();
		Vector vHttp = new Vector();
		
		
		Vector vUrls = null;
		// Any failure while reading the URL list is treated as no URLs, giving a null result.
		try {
			vUrls = mHost.getUrls().getUrls();
		} catch (Exception e) {
		}
		if (vUrls==null || vUrls.isEmpty()) {
			return null;
		}
		Enumeration e = vUrls.elements();
		while (e.hasMoreElements()) {
			UrlElement url = (UrlElement)e.nextElement();
			// Secure only when the attribute is exactly "true"; every protocol other than "tcp"
			// goes to an HTTP bucket.
			boolean secB = "true".equals(url.getSecure());
			boolean tcpB = "tcp".equals(url.getProtocol());
			if (secB) {
				if (tcpB) 
					// secure tcp 
					vTcpS.addElement(url);
				else
					// secure https
					vHttpS.addElement(url);
			}
			else {
				if (tcpB)
					// tcp
					vTcp.addElement(url);
				else
					// http
					vHttp.addElement(url);
			}
		}
		// copy to array
		UrlElement[] arrayUrl = new UrlElement[vUrls.size()];
		// Starts at -1 because addAll pre-increments before writing, so the first URL lands at
		// index 0.
		int i = -1;
		if (aSecurePreferable) {
			if (aUseProxy) {
				i = addAll(arrayUrl, vHttpS, i);
				i = addAll(arrayUrl, vTcpS, i);
				i = addAll(arrayUrl, vHttp, i);
				i = addAll(arrayUrl, vTcp, i);
			}
			else {
				i = addAll(arrayUrl, vTcpS, i);
				i = addAll(arrayUrl, vHttpS, i);
				i = addAll(arrayUrl, vTcp, i);
				i = addAll(arrayUrl, vHttp, i);
			}
		}
		else {
			if (aUseProxy) {
				i = addAll(arrayUrl, vHttp, i);
				i = addAll(arrayUrl, vHttpS, i);
				i = addAll(arrayUrl, vTcp, i);
				i = addAll(arrayUrl, vTcpS, i);
			}
			else {
				i = addAll(arrayUrl, vUrls, i);
			}
		}
		vTcpS.clear();
		vHttpS.clear();
		vTcp.clear();
		vHttp.clear();
		vUrls.clear();
		return arrayUrl;
	}
	
	/**
	 * Copies all elements from vector to array
	 * @param aTo destination array
	 * @param aFrom source vector
	 * @param aLast position
	 * @return last position
	 */
	private static int addAll(UrlElement[] aTo, Vector aFrom, int aLast) {
		// Returns the index of the last slot written; for example, aLast -1 with three elements
		// writes slots 0 to 2 and returns 2, ready for the next bucket.
		int i = aLast;
		if (aTo==null || aFrom==null) {
			return i;
		}
		Enumeration e = aFrom.elements();
		while (e.hasMoreElements()) {
			aTo[++i] = (UrlElement)e.nextElement();
		}
		return i;
	}
	
	/**
	 * Returns message factory of the transport session
	 * @return message factory instance
	 */
	public IMessageFactory getMessageFactory() {
		// Null until a transport session exists.
		IMessageFactory ret = null;
		ITransportSession ts = getTransportSession();
		if (ts!=null) {
			ret = ts.getMessageFactory();
		}
		return ret;
	}
	
	/**
	 * Parses long property
	 * @param aName name of the property 
	 * @param aDefault default value 
	 * @return value of the property
	 */
	protected long getLongProperty(String aName, long aDefault) {
		// A missing, empty or unparsable value yields the default; for example, "abc" with default
		// 3 gives 3.
		long ret = aDefault;
		String res = mProperties.getProperty(aName);
		if (res!=null && res.length()>0) {
			try {
				ret = Long.parseLong(res);
			}
			catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * Parses boolean property
	 * @param aName name of the property 
	 * @param aDefault default value 
	 * @return value of the property
	 */
	protected boolean getBooleanProperty(String aName, boolean aDefault) {
		// Any non-empty value other than exactly "true" gives false; for example, "TRUE" gives
		// false, not the default.
		boolean ret = aDefault;
		String res = mProperties.getProperty(aName);
		if (res!=null && res.length()>0) {
			ret = "true".equals(res);
		}
		return ret;
	}
	
	/**
	 * Constructor. Join connection parameters and set stuff
	 * @param aHostDescriptorURL host descriptor URL
	 * @param aHostName host name
	 * @param aServiceName service name
	 * @param aTradingSessionID trading session ID
	 * @param aTradingSessionSubID trading session sub ID
	 * @param aLoginID login ID
	 * @param aPassword password, not encrypted
	 * @param aStationName station name
	 * @param aProperties connection properties
	 */
	public UniversalUserSession
	(String aHostDescriptorURL, String aHostDescriptorXML, String aHostName, String aServiceName, String aTradingSessionID, String aTradingSessionSubID, String aLoginID, String aPassword, String aToken, String aStationName, Properties aProperties) {
		// Properties built with defaults: getProperty falls back to the caller's set.
		mProperties = new Properties(aProperties);
		mParameters = new Properties();
		mTransportMutex = new Object();
		mHostDescriptorURL = aHostDescriptorURL;
		mHostDescriptorXML = aHostDescriptorXML;
		mHostName = aHostName;
		mServiceName = aServiceName;
		// ID and sub ID come from the arguments; name and description stay null until
		// setTradingSession fills them.
		mTradingSession = new TradingSessionDesc(aTradingSessionSubID, aTradingSessionID, null, null);
		mTradingSession.setName(null);
		mTradingSession.setDesc(null);
		mLoginID = aLoginID;
		mPasswordPlain = aPassword;
		mSsoToken = aToken;
		mStationName = aStationName;
		mReloginAllowed = false;
		mUnderRelogin = false;
		mEmpty = true;
		mStop = false;
		// The Listener reads the AdminMessages property in its constructor, so mProperties must
		// already be assigned here.
		mListener = new Listener(this);
		mClientMessageListeners = new Vector();
		mClientStatusListeners = new Vector();
		mLastActivity = System.currentTimeMillis();
		mlMsgFlags = 0;
		// An unparsable MessageFlags value is ignored and the flags stay 0.
		if (mProperties!=null) {
			String msgFlags = mProperties.getProperty("MessageFlags");
			if (msgFlags!=null && msgFlags.length()>0) {
				try {
					mlMsgFlags = Long.parseLong(msgFlags);
				}
				catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Sets trading session name and desc
	 * @param aTradingSession trading session instance
	 */
	public void setTradingSession(TradingSessionDesc aTradingSession) {
		// A null argument changes nothing. The fields are copied into the existing object, so
		// references already returned by getTradingSession see the new values.
		if (aTradingSession!=null) {
			mTradingSession.setID(aTradingSession.getID());
			mTradingSession.setSubID(aTradingSession.getSubID());
			mTradingSession.setName(aTradingSession.getName());
			mTradingSession.setDesc(aTradingSession.getDesc());
			// Property "S" is the salt; the digest is computed only once, while the plain password
			// is still held and no digest exists yet.
			String saltPlain = aTradingSession.getProperty("S");
			if (mPasswordPlain!=null && mPasswordDigest==null) {
				mPasswordDigest = digestPassword(mPasswordPlain, saltPlain);
				mPasswordPlain = null;
			}
			if (moLogger.isDebugEnabled()) {
				moLogger.debug("setTradingSession:"+mTradingSession);
			}
		}
	}
	
	/**
	 * With a salt whose length is a multiple of 4, the salt is Base64-decoded, appended to the
	 * password bytes, hashed with SHA-1 and returned Base64-encoded. Otherwise the unsalted SHA-1
	 * is returned as 40 lowercase hex characters. If hashing fails, the input password itself is
	 * returned. Bytes come from the platform default charset.
	 */
	private String digestPassword(String aPassword, String aSalt){
		String ret = aPassword;
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			byte[] pwdDigest = null;
			byte[] saltBase64 = null;
			if (aSalt!=null) {
				saltBase64 =  aSalt.getBytes();
			}
			if (saltBase64!=null && (saltBase64.length % 4) == 0) {
				byte[] salt = Base64t.decode(saltBase64);
				byte[] pwdPlain = aPassword.getBytes();
				byte[] pwdSalted = new byte[pwdPlain.length+salt.length];
				System.arraycopy(pwdPlain, 0, pwdSalted, 0, pwdPlain.length);
				System.arraycopy(salt, 0, pwdSalted, pwdPlain.length, salt.length);
				pwdDigest = sha.digest(pwdSalted);
				ret = new String(Base64t.encode(pwdDigest));					
			}
			else {
		        pwdDigest = sha.digest(aPassword.getBytes());
				ret = "";
		        for (int i = 0; i < pwdDigest.length; i++) {
		        	// Each byte is split into its high and low nibble, and & 0x0F drops sign
		        	// extension; for example, byte 0xA3 gives "a" then "3".
		        	ret += toHex((pwdDigest[i] >> 4) & 0x0F) + toHex(pwdDigest[i] & 0x0F);
		        }
			}
		}
		catch (Exception ee) {
			moLogger.error(ee.getMessage(), ee);
		}
		return ret;
	}
	
	/**
	 * Maps 0 to 9 to digits and 10 to 15 to lowercase letters; for example, 11 gives 'b'.
	 */
	private static String toHex(int value) {
		char[] chars = new char[1];
		if (value<10) {
			chars[0] = (char)(value+'0');
		}
		else {
			chars[0] = (char)((value+'a')-10);
		}
		return new String(chars);
	}
	
	/**
	 * Returns current trading session description
	 * @return trading session description
	 */
	public TradingSessionDesc getTradingSession() {
		return mTradingSession; 
	}
	
	/**
	 * ID for transmitting during login
	 * @return ID
	 */
	protected String getTransmitTsID() {
		// An ID set through setTransmitTsID overrides the trading session's own ID; null falls
		// back to it.
		return mTransmitTsID!=null ? mTransmitTsID : mTradingSession.getID();
	}
	
	/**
	 * SubID for transmitting during login
	 * @return SubID
	 */
	protected String getTransmitTsSubID() {
		return mTransmitTsSubID!=null ? mTransmitTsSubID : mTradingSession.getSubID();
	}
	
	/**
	 * Set ID for transmitting during login
	 * @param aTransmitTsID ID
	 */
	protected final void setTransmitTsID(String aTransmitTsID) {
		mTransmitTsID = aTransmitTsID;
	}
	
	/**
	 * Set SubID for transmitting during login
	 * @param aTransmitTsSubID SubID
	 */
	protected final void setTransmitTsSubID(String aTransmitTsSubID) {
		mTransmitTsSubID = aTransmitTsSubID;
	}
	
	/**
	 * Sets messaging flags
	 * @param aMsgFlags required messaging flags
	 */
	public final void setMsgFlags(long aMsgFlags) {
		// Affects future connections through createConParams and also the live session's params
		// object.
		mlMsgFlags = aMsgFlags;
		ITransportSession ts = getTransportSession();
		if (ts!=null) {
			ConParams conParams = ts.getConParams();
			conParams.mlMsgFlags = aMsgFlags;		
		}
	}
	
	/**
	 * Sets custom parameter
	 * @param aName parameter name
	 * @param aValue parameter value
	 */
	public void setParameter (String aName, String aValue) {
		// Stored as well as forwarded, so sessions opened later (reconnects) receive the same
		// value.
		ITransportSession ts = getTransportSession();
		if (ts!=null) {
			ts.setParameter(aName, aValue);
		}
		mParameters.put(aName, aValue);
	}
	
	/**
	 * Returns queue size
	 * @return queue size
	 */
	public int getQueueSize() {
		int ret = 0;
		ITransportSession ts = getTransportSession();
		if (ts!=null) {
			ret = ts.getQueueSize();
		}
		return ret;
	}
	
	/**
	 * Loads station descriptor, reads host element
	 * @return true when success
	 */
	public boolean loadStationDescriptor() throws GenericException {
		
		// Reports PROCESSING, configures proxy settings on a new reader, obtains the descriptor,
		// then selects the host named mHostName. The result is true only when that host exists,
		// and status becomes WAIT or ERROR accordingly. An exception from the reader or host
		// lookup propagates and leaves status at PROCESSING.
		updateStatus(ISessionStatus.STATUSCODE_PROCESSING, ISessionStatus.MSGCODE_SENDINGREQUEST);
		sendStatusUpdate();
		mHost = null;
		mHostReader = new HostReader();
		mHostReader.setProxyParameters(mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyServer"), 
										(int)getLongProperty("com.pridaria.messaging.IConnectionManager.ProxyPort", 80), 
										mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyUserID"),
										mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyPassword"),
										getBooleanProperty("com.pridaria.messaging.IConnectionManager.ProxyHTTP11", false));
		// Reuses XML from a descriptor already loaded, so a later call parses it instead of
		// fetching again.
		if (mHostDescriptorXML==null && mHostDesc!=null) {
			mHostDescriptorXML = mHostDesc.getHostDescriptorXML();
		}
		if (mHostDescriptorXML==null) {
			// A login ID takes precedence over an SSO token; with neither, mHostDesc keeps its
			// previous value.
			if (mLoginID!=null) {
				mHostDesc = mHostReader.read(mHostDescriptorURL, mHostName, mStationName, mLoginID);
			}
			else if (mSsoToken!=null) {
				mHostDesc = mHostReader.readSso(mHostDescriptorURL, mHostName, mStationName, mSsoToken, (String)getParameter("com.pridaria.messaging.IConnectionManager.SsoTokenProvider"));
			}
			if (mHostDesc!=null) {
				mHostDescriptorXML = mHostDesc.getHostDescriptorXML();
			}
		}
		else {
			mHostDesc = mHostReader.readFromXML(mHostDescriptorXML, mHostName, mStationName);
		}
		if (mHostDesc!=null) {
			mHost = mHostDesc.get(mHostName);
		}
		boolean ret = mHost!=null;
		if (ret) {
			updateStatus(ISessionStatus.STATUSCODE_WAIT, ISessionStatus.MSGCODE_NONE);
		}
		else {
			updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
		}
		sendStatusUpdate();
		return ret;
	}
	
	/**
	 * Returns host parameter by name
	 * @param aAttributeName attribute name
	 * @return attribute value
	 */
	public String getHostParamValue(String aAttributeName) {
		String ret = null;
		if (mHost!=null) {
			ret = mHost.getAttribute(aAttributeName);
		}
		return ret;
	}
	
	/**
	 * Returns station parameter by name
	 * @param aAttributeName attribute name
	 * @return attribute value
	 */
	public String getStationParamValue(String aAttributeName) {
		String ret = null;
		// Any failure, including an unknown station name, yields null.
		if (mHost!=null && mStationName!=null) {
			try {
				ret = mHost.getStations().getStation(mStationName).getAttribute(aAttributeName);
			}
			catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * Creates connection parameters instance
	 * @return connection parameters instance
	 */
	protected ConParams createConParams() {
		// Transport fields start empty with port -1 and are filled per URL by setUrl in
		// openTransportSession. Proxy port defaults to 80, and the HTTP credentials reuse the
		// proxy credentials.
		ConParams ret = new ConParams();
		ret.msName = "";
		if (mHost!=null) {
			ret.msName = mHost.getName();
		}
		ret.msTransportProvider = "";
		ret.msHost = "";
		ret.miPort = -1;
		ret.mbUseHttp = false;
		ret.msScript = "";
		ret.msApp = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.AppInfo");
		ret.msUid = "";
		ret.msUpwd = "";
		ret.mbUseProxy = false;
		ret.msProxyHost = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyServer");
		ret.miProxyPort = (int)getLongProperty("com.pridaria.messaging.IConnectionManager.ProxyPort", 80);
		ret.msProxyUid = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyUserID");
		ret.msProxyPwd = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyPassword");
		ret.mProxyAuthenticationRealm = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyRealm");
		ret.mProxyType = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyType");
		ret.mbProxyHTTP11 = getBooleanProperty("com.pridaria.messaging.IConnectionManager.ProxyHTTP11", false);
		ret.msHttpUid = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyUserID");
		ret.msHttpPwd = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyPassword");
		ret.mbUseSecure = false;
		ret.mlMsgFlags	= mlMsgFlags;
		
		// A proxy is used only when the host name is non-blank and the port is positive.
		ret.mbUseProxy = ret.msProxyHost!=null && ret.msProxyHost.trim().length()>0 && ret.miProxyPort > 0;
		
		return ret;
	}
	
	/**
	 * Return session to be activated
	 * @return initialized session
	 * @throws GenericException
	 */
	protected ITransportSession getValidSession() throws GenericException {
		// Reuses the current session when it reports valid; an exception from isValid counts as
		// invalid. An invalid session is detached before it is closed so other threads stop using
		// it, then a new one is opened and stored.
		ITransportSession ret = getTransportSession();
		if (ret!=null) {
			// check session
			boolean valid = false;
			try {
				valid = ret.isValid();
			} catch (Exception e) {
			}
			if (!valid) {
				setTransportSession(null);
				try {
					ret.close();
				} catch (Exception e) {
				}
				ret = null;
			}
		}
		if (ret==null) {
			// open session
			ret = openTransportSession();
			setTransportSession(ret);
		}
		return ret;
	}
	
	/**
	 * Open transport layer session. Try previous connection parameters first,
	 * then the available urls of the host
	 * @return initialized session opened session
	 * @throws GenericException
	 */
	protected ITransportSession openTransportSession() throws GenericException {
		// Tries the previous connection's params first, then fresh params on each host URL in
		// getAvailableUrls order; the first non-null session wins. The last exception is rethrown
		// only when nothing opened, so if every attempt returned null without throwing, null is
		// returned.
		ITransportSession ret = null;
		GenericException lastEx = null;
		ConParams par = null;
		par = getTransportParams();
		if (par!=null) {
			// reuse params of previous connection
			if (moLogger.isDebugEnabled()) {
				moLogger.debug("Try to use previous connection");
			}
			try {
				ret = openTransportSession(par);
			}
			catch (GenericException e) {
				lastEx = e;
			}
		}
		if (ret==null) {
			// open new connection
			par = createConParams();
			// SecurePreferable defaults to par.mbUseSecure, which createConParams sets to false.
			UrlElement[] urls = getAvailableUrls(getBooleanProperty("com.pridaria.messaging.IConnectionManager.SecurePreferable", par.mbUseSecure), par.mbUseProxy);
			if (urls==null||urls.length==0) {
				throw new CommunicationException("Incorrect URL");
			}
			int cnt = urls.length;
			for (int i=0;i<cnt;i++) {
				try {
					if (moLogger.isDebugEnabled()) {
						moLogger.debug("URL no "+i+" of "+cnt+" :"+urls[i].getUrlString());
					}
					par.setUrl(urls[i]);
					ret = openTransportSession(par);
					if (ret!=null) {
						break;
					}
				}
				catch (GenericException e) {
					lastEx = e;
				}
			}
		}
		if (ret==null && lastEx!=null) {
			throw lastEx;
		}
		return ret;
	}
	
	/**
	 * Open transport layer session with specified params
	 * @param aParams connection params
	 * @return initialized session
	 * @throws GenericException
	 */
	protected ITransportSession openTransportSession(ConParams aParams) throws GenericException {
		// Returns null rather than throwing when the params are null or empty, the provider is
		// unknown, it fails to initialise, or it rejects the params. Providers are initialised
		// lazily on first use.
		ITransportSession ret = null;
		if (aParams!=null && (!aParams.isEmpty())) {
			// open connection using specified params
			ITransportProvider provider = TransportProviderFactory.get(aParams.msTransportProvider);
			if (provider!=null) {
				if (!provider.isInitiated()) {
					// initiate provider
					provider.init(mProperties);
				}
				if (provider.isInitiated()) {
					ConParams par = provider.addExtra(aParams);
					if (provider.isValid(par)) {
						ret = provider.createSession(par);
						if (ret!=null) {
							// properties
							Properties props = null;
							// Copies the custom parameters under the mutex, then applies them to
							// the new session outside it.
							synchronized (mTransportMutex) {
								props = (Properties)mParameters.clone();
							}
							Enumeration en = props.propertyNames();
							while (en.hasMoreElements()) {
								String name = (String)en.nextElement();
								ret.setParameter(name, props.getProperty(name));
							}
						}
					}
				}
			}
			else if (moLogger.isDebugEnabled()){
				moLogger.debug("Provider "+aParams.msTransportProvider+" not found");
			}
		}
		return ret;
	}
	
	/**
	 * Retrieves all available session descriptions
	 * @return array of session descriptions
	 * @throws GenericException
	 */
	public TradingSessionDesc[] retrieveTradingSessions() throws GenericException {
		// A descriptor-supplied list is returned only when its first entry carries the salt
		// property "S"; otherwise the list is requested from the server over a transport session.
		if (mHostDesc!=null) {
			if (moLogger.isDebugEnabled()) {
				moLogger.debug("HostDesc defined: retrieveSessionDescriptions...");
			}
			TradingSessionDesc[] tsds = mHostDesc.retrieveSessionDescriptions();
			if (tsds!=null && tsds.length>0) {
				if (moLogger.isDebugEnabled()) {
					moLogger.debug("HostDesc defined: retrieveSessionDescriptions="+tsds.length);
				}
				if (tsds[0].getProperty("S")!=null) {
					return tsds;
				}
				else {
					// possible backdoor; need to get salt from server
					if (moLogger.isDebugEnabled()) {
						moLogger.debug("No salt defined in "+tsds+" possible backdoor. need to get salt from server");
					}
				}
			}
		}
		if (mHost==null) {
			throw new GenericException("Session is not ready");
		}
		ITransportSession sess = null;
		TradingSessionDesc[] ret;
		try {
			String connect = mServiceName;
			// A trading host connects by its subid attribute, or by its name when that is absent.
			// A global host is replaced by the first active trading host. Any other host type uses
			// the service name.
			if ("trading".equals(mHost.getHostType())) {
				connect = mHost.getAttribute("subid");
				if (connect==null) {
					connect = mHost.getName();
				}
				if (moLogger.isDebugEnabled()) {
					moLogger.debug("Use trading host:'"+connect+"'");
				}
			}
			else if ("global".equals(mHost.getHostType())) {
				if (moLogger.isDebugEnabled()) {
					moLogger.debug("skip global host:'"+mHost.getName()+"' look for a first trading");
				}
				// skip global and find first trading host
				for (Iterator iterator = mHostDesc.mHostList.getActiveHosts().iterator(); iterator.hasNext(); /*  */) {
					HostElement hostElement = (HostElement)iterator.next();
					if ("trading".equals(hostElement.getHostType())) {
						// mHost is reassigned for good here, which also changes what open and
						// getHostParamValue use later.
						mHost = hostElement;
						connect = mHost.getAttribute("subid");
						if (connect==null) {
							connect = mHost.getName();
						}
						if (moLogger.isDebugEnabled()) {
							moLogger.debug("HostDesc has no TSS correctly defined: use first one '"+connect+"'");
						}
						break;
					}
				}
			}
		
			sess = getValidSession();
			updateStatus(ISessionStatus.STATUSCODE_PROCESSING, ISessionStatus.MSGCODE_SENDINGREQUEST);
			sendStatusUpdate();
			if (moLogger.isDebugEnabled()) {
				moLogger.debug("HostDesc has no TSS correctly defined: sess.retrieveSessionDescriptions for "+connect+" "+mLoginID);
			}
			ret = sess.retrieveTradingSessions(connect, mLoginID, mSsoToken);
			if (ret!=null && ret.length!=0){
				if(moLogger.isDebugEnabled()) {
					moLogger.debug("sess.retrieveSessionDescriptions:"+mServiceName+":"+ret.length);
				}
			}
			else{
				// With no sessions returned, the connection is closed and the caller gets the null
				// or empty array.
				sess.close();
			}
		} catch (Exception e) {
			// On any failure the transport is closed and ERROR then WAIT are reported; the
			// exception is rethrown as a GenericException.
			if (sess!=null) {
				try {
					setTradingSession(null);
					sess.close();
				} catch (Exception er) {
				}
				finally {
					sess = null;
				}
			}
			updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
			sendStatusUpdate();
			updateStatus(ISessionStatus.STATUSCODE_WAIT, ISessionStatus.MSGCODE_NONE);
			sendStatusUpdate();
			if (e instanceof GenericException) {
				throw (GenericException)e;
			}
			throw new GenericException(e.getMessage());
		}
		updateStatus(ISessionStatus.STATUSCODE_WAIT, ISessionStatus.MSGCODE_NONE);
		sendStatusUpdate();
		
		return ret;
	}

	/**
	 * Starts session 
	 * @param aExtraParams specific extra parameters argument
	 * @return true when success
	 * @throws GenericException
	 */
	public boolean open(String aExtraParams) throws GenericException {
		// Extra params are parsed into the custom parameters, so they also reach sessions opened
		// later by relogin.
		mExtraParams = aExtraParams;
		// custom params
		mParameters.putAll(Util.parseParams(mExtraParams));
		
		// Needs a sub ID (from the constructor or setTradingSession) and a host from
		// loadStationDescriptor.
		if (mTradingSession.getSubID()==null||mHost==null) {
			// using incomplete profile
			// requires open with profile
			throw new GenericException("Session is not ready to be open");
		}
		// Re-opening an open session closes it first; close sets mStop, which a successful logon
		// below clears again.
		if (!mEmpty) {
			// double-opened session
			close();
		}
		// Re-reads the descriptor for the host named by the trading sub ID. When it is found, any
		// current transport is closed and the saved params are replaced, so the previous
		// connection is not reused. Descriptor errors are ignored and the earlier host stays in
		// use.
		try {
			HostElement host = null;
			if (mHostDescriptorXML==null && mHostDesc!=null) {
				mHostDescriptorXML = mHostDesc.getHostDescriptorXML();
			}
			if (mHostDescriptorXML==null) {
				mHostDesc = mHostReader.read(mHostDescriptorURL, mTradingSession.getSubID(), mStationName, mLoginID);
				if (mHostDesc!=null) {
					mHostDescriptorXML = mHostDesc.getHostDescriptorXML();
				}
			}
			else {
				mHostDesc = mHostReader.readFromXML(mHostDescriptorXML, mTradingSession.getSubID(), mStationName);
			}
			if (mHostDesc!=null) {
				if (mTransportSession!=null) {
					try {
						mTransportSession.close();
					} catch (Exception er) {
					}
					mTransportSession = null;
				}
				host = mHostDesc.get(mTradingSession.getSubID());
				if (host!=null) {
					mHost = host;
					if (moLogger.isDebugEnabled()) {
						moLogger.debug("original mTransportParams = "+mTransportParams);
					}
					
					mTransportParams = createConParams();
										
					if (moLogger.isDebugEnabled()) {
						moLogger.debug("reset mTransportParams = "+mTransportParams);
					}
				}
			}
		}
		catch (GenericException e) {
		}
		
		// Logon flags are reset before logon so the wait loop cannot see values left by an earlier
		// logon.
		updateStatus(ISessionStatus.STATUSCODE_CONNECTING, ISessionStatus.MSGCODE_CONNECTING);
		sendStatusUpdate();
		boolean ret = false;
		mLogonSucceed = false;
		mLogonResponded = false;
		boolean attachKind = false;
		ITransportSession sess = null;
		try {
			sess = getValidSession();
			sess.addMessageListener(mListener);
			sess.addSessionStatusListener(mListener);
			String sid = null;
			// An SSO logon always counts as attaching. A password logon counts as attaching when
			// the extra params contain "SID="; for example, "SID=abc" disables relogin.
			if (mSsoToken != null) {
				attachKind = true;
				sid = sess.logonSso(mServiceName, getTransmitTsID(), getTransmitTsSubID(), mLoginID, mSsoToken, mStationName, mExtraParams);
				ret = (sid != null);
			} else {
				// login
				if (mExtraParams!=null) {
					attachKind = mExtraParams.indexOf("SID=")>=0;
				}
				sid = sess.logon(mServiceName, getTransmitTsID(), getTransmitTsSubID(), mLoginID, mPasswordDigest, mStationName, mExtraParams);
				ret = (sid!=null);
			}
		} catch (Exception e) {
			// On any exception the session is closed and ERROR then DISCONNECTED are reported
			// before rethrowing.
			if (sess!=null) {
				try {
					setTradingSession(null);
					sess.close();
				} catch (Exception er) {
				}
				finally {
					sess = null;
				}
			}
			updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_LOGINFAILED);
			sendStatusUpdate();
			updateStatus(ISessionStatus.STATUSCODE_DISCONNECTED, ISessionStatus.MSGCODE_LOGINFAILED);
			sendStatusUpdate();
			if (e instanceof GenericException) {
				throw (GenericException)e;
			}
			throw new GenericException(e.getMessage(), e);
		}
		// The status is copied from the transport, then overwritten with LOGGEDIN. The loop then
		// polls every millisecond until the Listener marks the logon reply as succeeded or
		// responded, the session closes, or the transport becomes invalid. The returned value
		// reflects only that logon produced an ID; a negative logon reply still ends the wait with
		// true.
		if (ret) {
			mEmpty = false;
			synchronized (this) {
				mStop = false;
			}
			updateStatus(sess.getCurrentStatus());
			updateStatus(ISessionStatus.STATUSCODE_LOGGEDIN, ISessionStatus.MSGCODE_CONNECTED);
			mReloginAllowed = !attachKind;// no relogin if session attach
			// wait logon response message
			while (!mLogonSucceed && !mLogonResponded && !isClosed() && sess.isValid()) {
				try {
					Thread.sleep(1);
				} catch (Exception ee) {
				}
			}
		}
		else {
			// A null session ID means logon was refused; the transport is closed and DISCONNECTED
			// is reported.
			try {
				setTradingSession(null);
				sess.close();
			} catch (Exception er) {
			}
			updateStatus(ISessionStatus.STATUSCODE_DISCONNECTED, ISessionStatus.MSGCODE_LOGINFAILED);
		}
		sendStatusUpdate();
		
		return ret;
	}
	
	/**
	 * Starts session
	 * @return true when success
	 * @throws GenericException
	 */
	public boolean open() throws GenericException {
		return open(null);
	}
	
	/**
	 * Returns real session ID when opened
	 * @return real session ID
	 */ 
	public String getSessionID() {
		// This and the getters below return null or 0 while no transport session exists.
		String ret = null;
		ITransportSession sess = getTransportSession();
		if (sess!=null) {
			ret = sess.getSessionID();
		}
		return ret;
	}

	/**
	 * Commiunicats with internal session
	 * @return true if a service that provides this session object is valid
	 */
	public boolean isValid() {
		boolean ret = false;
		ITransportSession sess = getTransportSession();
		if (sess!=null) {
			ret = sess.isValid();
		}
		return ret;
	}
	
	/**
	 * Session property
	 * @return true when closed
	 */
	public synchronized boolean isClosed() {
		// Synchronized to match the locked writes in close, open and the Relogger.
		return mStop;
	}
	
	/**
	 * Returns user of the session
	 * @return user of the session
	 */ 
	public int getUserKind() {
		int ret = 0;
		ITransportSession sess = getTransportSession();
		if (sess!=null) {
			ret = sess.getUserKind();
		}
		return ret;
	}
	
	/**
	 * Returns ID of the user
	 * @return ID of the user
	 */ 
	public int getUserID() {
		int ret = 0;
		ITransportSession sess = getTransportSession();
		if (sess!=null) {
			ret = sess.getUserID();
		}
		return ret;
	}
	
	/**
	 * Accept message listener
	 * @param aListener listener
	 * @return true if reserved
	 */
	public synchronized boolean setMessageListener(IUserMessageListener aListener) {
		// Vector.add keeps duplicates, so a listener registered twice is notified twice; remove
		// drops one occurrence.
		mClientMessageListeners.add(aListener);
		return true;
	}
	
	/**
	 * Accept message listener
	 * @param aListener listener
	 * @return true if reserved
	 */
	public synchronized boolean setMessageListener(IUserTransportableListener aListener) {
		mClientMessageListeners.add(aListener);
		return true;
	}
	
	/**
	 * Remove message listener
	 * @param aListener listener
	 */
	public synchronized void removeMessageListener(IUserMessageListener aListener) {
		mClientMessageListeners.remove(aListener);
	}
	
	/**
	 * Remove message listener
	 * @param aListener listener
	 */
	public synchronized void removeMessageListener(IUserTransportableListener aListener) {
		mClientMessageListeners.remove(aListener);
	}
	
	/**
	 * Accept session status listener
	 * @param aListener listener
	 * @return true if reserved
	 */
	public synchronized boolean setSessionStatusListener(IUserSessionStatusListener aListener) {
		mClientStatusListeners.add(aListener);
		return true;
	}
	
	/**
	 * Remove session status listener
	 * @param aListener listener
	 */
	public synchronized void removeSessionStatusListener(IUserSessionStatusListener aListener) {
		mClientStatusListeners.remove(aListener);
	}
	
	/**
	 * Current session status
	 * @return status
	 */
	public ISessionStatus getCurrentStatus() {
		// Returns a copy, so the caller cannot alter the shared status.
		return new GenericSessionStatus(mStatus);
	}

	/**
	 * Make a force action
	 */
	public void force() {
		ITransportSession sess = getTransportSession();
		if (sess!=null) {
			sess.force();
		}
	}
	
	/**
	 * send message to host
	 * @param aMessage message to be sent
	 * @return command ID or error descriptor
	 * @throws GenericException
	 */
	public String send(IMessage aMessage) throws GenericException {
		// A null message yields an error string rather than an exception.
		if (aMessage == null) {
			return "Error:NoMessage";
		}
		// pre-transmit actions
		if ("U54.Batch.Req".equals(aMessage.getMsgType())) {
			// .. compatibility options
			// .. ALL commands of a BatchRequest must have same FXCMCommandID
			IFieldGroupList fgl = aMessage.getValueList("9036");
			if (fgl!=null) {
				List fields = fgl.getFields();
				String cmd = "";
				for (int i=0;i<fields.size();i++) {
					IFieldGroup fg = (IFieldGroup)fields.get(i);
					if ("U54".equals(fg.getValueString("35"))) {
						if (i==0) {
							cmd = fg.getValueString("9028");
							if (cmd==null) {
								throw new GenericException("No FXCMCommandID specified in first message of BatchRequest");
							}
						}
						else if (!cmd.equals(fg.getValueString("9028"))){
							throw new GenericException("Different FXCMCommandIDs in a single BatchRequest is unsupported");
						}
					}
				}
			}
		}
		else {
			// Password changes are rewritten only once a token key exists. The new plain password
			// is kept in mChangingPassword for the reply handler.
			if (mSsoTokenKey != null) {
				if ("U54".equals(aMessage.getMsgType())) {
					// is U54 with CommandID = 39? - Password change
					String cmd = aMessage.getValueString("9028");
					if ("39".equals(cmd)) {
						IFieldGroup pwdGroup = null;
						IFieldGroupList fgl = aMessage.getValueList("9016");
						if (fgl != null) {
							for (Iterator iterator = fgl.values().iterator(); iterator.hasNext(); /*  */) {
								IFieldGroup fg = (IFieldGroup)iterator.next();
								// The first list 9016 group whose key is "Psw", in any case, holds
								// the password in tag 9018.
								if ("Psw".equalsIgnoreCase(fg.getValueString("9017"))) {
									pwdGroup = fg;
									break;
								}
							}
						}
						if (pwdGroup != null) {
							String pwd = pwdGroup.getValueString("9018");
							if (pwd != null && pwd.length() > 0) {
								mChangingPassword = pwd;
								String ot = encrypt(pwd);
								// encrypt returns its input on failure, so the group is rewritten
								// only when real ciphertext came back; otherwise the message goes
								// out unchanged.
								if (ot != null && !ot.equals(pwd)) {
									pwdGroup.setValue("9017", "EncrPsw"); // force tag names, compatibility options
									pwdGroup.setValue("9018", ot);
								}
							}
						}
					}
				}
				else if ("BE".equals(aMessage.getMsgType()) ) {
					// password change
					int cmd = aMessage.getValueInt("924");
					// A BE message with tag 924 equal to 3 is a password change: the plain value
					// in tag 925 is blanked and the ciphertext is sent in tag 1404.
					if (cmd == 3) {
						String pwd = aMessage.getValueString("925");
						if (pwd != null && pwd.length() > 0) {
							mChangingPassword = pwd;
							String ot = encrypt(pwd);
							if (ot != null && !ot.equals(pwd)) {
								aMessage.setValue("925", "");
								aMessage.setValue("1404", ot);
							}
						}
					}
				}
			}
		}
		if (mTraceMessageLogger.isTraceEnabled()) {
			mTraceMessageLogger.trace("out >>> "+FixObjectFactory.toObject(aMessage));
		}
		// Returns whatever postMessage yields, or an error string when no transport session
		// exists.
		ITransportSession sess = getTransportSession();
		String ret;
		if (sess!=null) {
			ret = sess.postMessage(aMessage);
		}
		else {
			ret = "Error:NoSessionOpen";
		}
		return ret;
	}
	
	/**
	 * Returns next command ID
	 * @return next command ID
	 * @throws GenericException
	 */
	public String getNextRequestID() throws GenericException {
		// Unlike send, this throws when no session is open.
		ITransportSession sess = getTransportSession();
		if (sess!=null) {
			String ret = sess.getNextRequestID();
			return ret;
		}
		else {
			throw new GenericException("No session open");
		}
	}
	
	/**
	 * Retrieve custom parameter
	 * @param aName parameter name
	 * @return parameter value
	 */
	public Object getParameter(String aName) {
		String ret = null;
		// "ServiceName" in any case returns the service name; other names check the stored custom
		// parameters first and then the live transport session.
		if ("ServiceName".equalsIgnoreCase(aName)) {
			ret = mServiceName;
		}
		else {
			ret = mParameters.getProperty(aName);
		}
		if (ret==null && getTransportSession()!=null) {
			ret = getTransportSession().getParameter(aName);
		}
		return ret;
	}
	
	/**
	 * Stop session
	 */
	public void close() {
		// mStop is set and notifyAll is called under the lock so a waiting Relogger wakes and
		// exits; yield gives it a chance to run. The session is detached before logout and close
		// so getters stop returning it, and failures of either call are ignored. A second call
		// skips logout but still clears the transport fields and the token key.
		boolean stopped;
		synchronized (this) {
			stopped = mStop;
		}
		if (!stopped) {
			// to notify relogin process
			synchronized (this) {
				mStop = true;
				notifyAll();
			}
			Thread.yield();
			ITransportSession sess = getTransportSession();
			if (sess!=null) {
				setTransportSession(null);
				try {
					sess.logout();
				} catch (Exception e) {
				}
				try {
					sess.close();
				} catch (Exception e) {
				}
				sess.removeMessageListener(mListener);
				sess.removeSessionStatusListener(mListener);
			}
		}
		mTransportSession = null;
		mTransportProvider = null;
		mSsoTokenKey = null;
	}
	
	/**
	 * Updates status data
	 * @param aStatusCode status code
	 * @param aStatusMsgID status description ID
	 */
	protected void updateStatus(int aStatusCode, int aStatusMsgID) {
		// Status name and message are looked up from the codes; listeners are not told until
		// sendStatusUpdate runs.
		synchronized (mStatus) {
			mStatus.setStatusCode(aStatusCode);
			mStatus.setStatusName(GenericSessionStatus.getStatusName(aStatusCode));
			mStatus.setStatusMessageID(aStatusMsgID);
			mStatus.setStatusMessage(GenericSessionStatus.getStatusMessage(aStatusMsgID));
		}
	}
	
	/**
	 * Updates status data
	 * @param aState status
	 */
	protected void updateStatus(ISessionStatus aState) {
		// Copies every field, including connection and protocol details, from the transport's
		// status.
		synchronized (mStatus) {
			mStatus.setConnectionName(aState.getConnectionName());
			mStatus.setProtocolName(aState.getProtocolName());
			mStatus.setSecureProtocolString(aState.getSecureProtocolString());
			mStatus.setStatusCode(aState.getStatusCode());
			mStatus.setStatusName(aState.getStatusName());
			mStatus.setStatusMessageID(aState.getStatusMessageID());
			mStatus.setStatusMessage(aState.getStatusMessage());
		}
	}
	
	/**
	 * Sends status to user session status listeners
	 */
	protected void sendStatusUpdate() {
		// Snapshots the status and listener list, so callbacks run without holding the lock and
		// listeners may register or unregister during dispatch.
		ISessionStatus toSend = new GenericSessionStatus(mStatus);
		Vector lstr;
		synchronized (this) {
			lstr = (Vector)mClientStatusListeners.clone();
		}
		if (mTraceStatusLogger.isTraceEnabled()) {
			mTraceStatusLogger.trace("\n"+toSend);
		}
		Enumeration en = lstr.elements();
		while (en.hasMoreElements()) {
			((IUserSessionStatusListener)en.nextElement()).update(this, toSend);
		}
		lstr.clear();
	}

	/**
	 * Overridable hook; the Listener passes every forwarded message through here, and by default
	 * it goes straight to the client listeners.
	 */
	public void updateMessageHook(IMessage aMessage) throws GenericException {
		sendToUser(aMessage);
	}

	/**
	 * Returning false makes the Listener answer test requests itself; an override can return true
	 * to handle them.
	 */
	protected boolean processAdminMessage(IMessage aMessage) {
		return false;
	}
	
	/**
	 * Sends to user message listeners
	 * @param aMsg message to be sent
	 */
	protected void sendToUser(IMessage aMsg) {
		if (aMsg!=null) {
			Vector lstr;
			synchronized (this) {
				lstr = (Vector)mClientMessageListeners.clone();
			}
			// Market data (type W or offers) goes to the market-data trace logger and type h to
			// the main logger. All others go to the message trace logger unless tag 9028 is "0".
			if ("W".equals(aMsg.getMsgType()) || isOffer(aMsg)) {
				if (mTraceMarketDataLogger.isTraceEnabled()) {
					mTraceMarketDataLogger.trace("inc <<< "+FixObjectFactory.toObject(aMsg));
				}
			}
			else if ("h".equals(aMsg.getMsgType())) {
				if (moLogger.isTraceEnabled()) {
					moLogger.trace("inc <<< "+FixObjectFactory.toObject(aMsg));
				}
			}
			else {
				if (mTraceMessageLogger.isTraceEnabled() && !"0".equals(aMsg.getValueString("9028"))) {
					mTraceMessageLogger.trace("inc <<< "+FixObjectFactory.toObject(aMsg));
				}
			}
			Enumeration en = lstr.elements();
			while (en.hasMoreElements()) {
				Object obj = en.nextElement();
				if (obj instanceof IUserMessageListener) {
					((IUserMessageListener)obj).update(this, aMsg);
				}
				else if (obj instanceof IUserTransportableListener) {
					((IUserTransportableListener)obj).update(this, FixObjectFactory.toObject(aMsg));
				}
			}
			lstr.clear();
		}
	}
	
	protected static boolean isOffer(ITransportable msg) {
		// Expects every U60 object to be a DasMessage, since it is cast without a type check.
		return "U60".equals(msg.getType().getCode()) && ((DasMessage)msg).getMessage().contains("OFFER");
	}
	
	protected static boolean isOffer(IMessage aMsg) {
		// Expects tag 58 to be present on U60 messages, since contains is called on its value.
		return "U60".equals(aMsg.getMsgType()) && aMsg.getValueString("58").contains("OFFER");
	}
	
	/**
	 * Returns the input unchanged when there is no key or encryption fails, so callers detect
	 * success by comparing the result with the input.
	 */
	private String encrypt(String aToEncrypt){
		String ret = aToEncrypt;
		if (aToEncrypt != null && mSsoTokenKey != null) {
			try {
				ret = CryptUtils.encrypt(ret, mSsoTokenKey);
			} catch (Exception e) {
				moLogger.error("", e);
				ret = aToEncrypt;
			}
		}
		return ret;
	}
	
	/**
	 * Removes user listeners
	 */
	protected void finalize() {
		// Runs close and drops listener references when the object is garbage-collected.
		close();
		mClientStatusListeners.clear();
		mClientMessageListeners.clear();
	}

	/**
	 * This class reloggs session in a separate thread
	 * Control settings are used for this action
	 */
	private class Relogger implements Runnable {
		
		/**
		 * Constructor
		 * @param aSession source session
		 */
		Relogger(UniversalUserSession aSession, ISessionStatus aDisconnectedStatus) {
			// The disconnect status is copied so it can be sent to clients if every attempt fails;
			// the argument must be a GenericSessionStatus.
			mSession = aSession;
			if (aDisconnectedStatus!=null) {
				mSessionStatus = new GenericSessionStatus((GenericSessionStatus)aDisconnectedStatus);
			}
		}
		
		/**
		 * Starts relogin process
		 */
		public void start() {
			// Each start runs on a new thread.
			new Thread(this, "UniversalUserSessionRelogger").start();
		}
		
		/**
		 * Relogin process
		 */
		public void run() {
			// The checks run under the session lock: it exits when relogin is disabled, the
			// session is stopped, or another Relogger is active. Otherwise it claims
			// mUnderRelogin, so only one proceeds.
			boolean needToExit = false; // special case when user complete login while relogin
			synchronized (mSession) {
				needToExit |= !mSession.mReloginAllowed;//to avoid double relogin
				needToExit |= mSession.mStop;//
				needToExit |= mSession.mUnderRelogin;// control relogin mutual exclusion
				if (!needToExit) {
					mSession.mUnderRelogin = true;
				}
			}
			if (needToExit) {
				moLogger.debug("UserSession.Relogger not alowed to relogin; exit");
			}
			else {
				ITransportSession sess = null;
				boolean success = false;
				try {
					// NoReloginAttempts defaults to 3; zero or a negative value skips the loop and
					// counts as failure.
					int numberReloginAttempts = (int)mSession.getLongProperty("com.pridaria.messaging.IConnectionManager.NoReloginAttempts", 3);
					for (int i=0;i<numberReloginAttempts;i++) {
						// close bad connection first
						if (sess!=null) {
							moLogger.debug("UserSession.Relogger.Close bad session before continue");
							try {
								sess.close();
							} catch (Exception er) {
							}
							finally {
								sess = null;
							}
						}
						long timeToWait;
						// Delay is ReloginTimeout (default 2000) minus the time since the last
						// activity, at least 100 ms. For example, activity 500 ms ago gives 1500,
						// and 3000 ms ago gives -1000, raised to 100. The current session is taken
						// and detached in the same locked block.
						synchronized (mSession) {
							needToExit = mSession.mStop;
							long timeout = mSession.getLongProperty("com.pridaria.messaging.IConnectionManager.ReloginTimeout", 2000);
							timeToWait = timeout - (System.currentTimeMillis() -  mSession.mLastActivity);
							if (timeToWait<=0) {
								// timeout is gone, but `wait` caught more control
								timeToWait = 100;
							}
							sess = mSession.getTransportSession();
							mSession.setTransportSession(null);
						}
						if (needToExit) {
							moLogger.debug("UserSession.Relogger got signal to stop. exit");
							break;
						}
						if (sess!=null) {
							moLogger.debug("UserSession.Relogger.logging out");
							// free listeners
							sess.removeMessageListener(mSession.mListener);
							sess.removeSessionStatusListener(mSession.mListener);
							try {
								sess.logout();
							} catch (Exception e) {
								moLogger.debug("", e);
							}
							try {
								sess.close();
							} catch (Exception e) {
								moLogger.debug("", e);
							}
							sess = null;
						}
						// wait <timeToWait> milliseconds
						if (UniversalUserSession.this.moLogger.isDebugEnabled()) {
							UniversalUserSession.this.moLogger.debug("UserSession.Relogger wait to relogin = "+timeToWait);
						}
						mSession.updateStatus(ISessionStatus.STATUSCODE_DISCONNECTED, ISessionStatus.MSGCODE_SESSNCLOSED);
						mSession.sendStatusUpdate();
						mSession.updateStatus(ISessionStatus.STATUSCODE_WAIT, ISessionStatus.MSGCODE_CONNECTING);
						mSession.sendStatusUpdate();
						// close's notifyAll can cut the wait short. mStop is re-checked, and
						// mLastActivity is reset so the next attempt waits close to the full
						// timeout.
						synchronized (mSession) {
							try {
								mSession.wait(timeToWait);
							} catch (Exception e){
								moLogger.debug("", e);
							}
							needToExit = mSession.mStop;
							if (!needToExit) {
								mSession.mLastActivity = System.currentTimeMillis();
							}
						}
						if (moLogger.isDebugEnabled()) {
							moLogger.debug("UserSession.Relogger getting to relogin, "+timeToWait+" needToExit = "+needToExit);
						}
						if (needToExit) {
							moLogger.debug("UserSession.Relogger got signal to stop. exit");
							break;
						}
						// re-open session
						try {
							// Cleared because the next logon reply supplies a fresh key.
							mSession.mSsoTokenKey = null;
							if (UniversalUserSession.this.moLogger.isDebugEnabled()) {
								UniversalUserSession.this.moLogger.debug("Relogger.opening session "+(i+1)+" of "+numberReloginAttempts);
							}
							mSession.updateStatus(ISessionStatus.STATUSCODE_CONNECTING, ISessionStatus.MSGCODE_CONNECTING);
							mSession.sendStatusUpdate();
							// setTransportSession(null) kept the previous params, so this first
							// retries the last working URL before the others.
							sess = mSession.openTransportSession();
							sess.addMessageListener(mSession.mListener);
							sess.addSessionStatusListener(mSession.mListener);
							// Relogin always uses the password digest, even when the first logon
							// used an SSO token.
							success = relogin(sess);
							if (success) {
								// The new session is installed and the claim released under the
								// lock. Status and the onRelogSuccess hook run outside it, and
								// sess is nulled so the finally block does not close the live
								// session.
								synchronized (mSession) {
									mSession.setTransportSession(sess);
									mSession.mUnderRelogin = false;
									// minimize time of block and call outside
									// minimize here clients work when setting is too long
									mSession.notifyAll(); // just in case, nothing to be notified
								}
								mSession.updateStatus(sess.getCurrentStatus());
								mSession.updateStatus(ISessionStatus.STATUSCODE_LOGGEDIN, ISessionStatus.MSGCODE_CONNECTED);
								mSession.sendStatusUpdate();
								sess = null; // do not close when success
								
								onRelogSuccess();

								break;
							}
						} catch (Exception e) {
							// Failures are logged at debug level and the next attempt follows.
							if (UniversalUserSession.this.moLogger.isDebugEnabled()) {
								UniversalUserSession.this.moLogger.debug("UserSession.Relogger.Exception catched "+e.getMessage()+". continue", e);
							}
						}
					} // for
				}
				finally {
					// After all attempts fail, the claim is released and the session closed.
					// Clients then get the original disconnect status directly, bypassing mStatus;
					// this happens only when a status was given.
					if (sess!=null) {
						moLogger.debug("UserSession.Relogger.Close bad session before stop");
						try {
							sess.close();
						} catch (Exception e) {
						}
					}
					if (!success) {
						synchronized (mSession) {
							mSession.mUnderRelogin = false;
						}
						if (mSessionStatus!=null){
							try{
								// be clean
								mSession.close();
								moLogger.debug("UserSession.Relogger.Notify clients about disconnect");
								Vector lstr;
								synchronized (mSession) {
									lstr = (Vector)UniversalUserSession.this.mClientStatusListeners.clone();
								}
								Enumeration en = lstr.elements();
								while (en.hasMoreElements()) {
									((IUserSessionStatusListener)en.nextElement()).update(mSession, mSessionStatus);
								}
								lstr.clear();
								mSessionStatus = null;
							}
							catch (Exception e) {
							}
						}
							
					}
				}
			}
			UniversalUserSession.this.moLogger.debug("UserSession.Relogger.Getting out");
		}
		
		/**
		 * Logs on with the stored credentials and extra params; a null session ID means failure
		 * without an exception.
		 */
		private boolean relogin(ITransportSession aSess)throws GenericException{
			String sid = aSess.logon(mSession.mServiceName, UniversalUserSession.this.getTransmitTsID(), UniversalUserSession.this.getTransmitTsSubID(),
								mSession.mLoginID, mSession.mPasswordDigest, mSession.mStationName, mSession.mExtraParams);
			if (UniversalUserSession.this.moLogger.isDebugEnabled()) {
				if (sid!=null) {
					UniversalUserSession.this.moLogger.debug("UserSession.Relogger.Session opened with SID = "+sid);
				}
				else {
					UniversalUserSession.this.moLogger.debug("UserSession.Relogger.Session opening returns null. Continue");
				}
			}
			return sid!=null;
		}
		
		
		private final UniversalUserSession mSession;
		private ISessionStatus mSessionStatus;

	}
	
	/**
	 * Hook run on the Relogger thread after a successful relogin and status report; it does
	 * nothing by default.
	 */
	protected void onRelogSuccess() throws GenericException {
		
	}
	
	/**
	 * This class handles messages from service layer
	 * and routes after preparations to user listener
	 */
	protected class Listener implements IMessageListener, ISessionStatusListener {
		
		Listener(UniversalUserSession aSession) {
			mSession = aSession;
			mLastMsgNo = 0;
			// Read once at construction; changing the property later has no effect on this
			// listener.
			mListenAdminMessages = mSession.getBooleanProperty("com.pridaria.messaging.IConnectionManager.AdminMessages", false); 
		}
				
		/**
		 * Handle new messages:
		 * - store internal data
		 * - prepare and route updates to user listeners
		 * @param aMessage message
		 */
		public void update(IMessage aMessage) {
			
			String msgType = aMessage.getMsgType();
			
			// time marker
			synchronized (mSession) {
				// Updated under the session lock because the Relogger reads it to size its delay.
				mSession.mLastActivity = System.currentTimeMillis();
			}
			
			// A batch with tag 9073 at most 0 is unpacked, and each embedded group is processed as
			// its own message; the batch itself is not forwarded. Without list 9036 it falls
			// through and is handled as an ordinary message.
			if ("U54.Batch".equals(aMessage.getMsgType()) && aMessage.getValueInt("9073") <= 0) {
				IFieldGroupList gl = aMessage.getValueList("9036");
				if (moLogger.isDebugEnabled()) {
					moLogger.debug("List messages recieved "+gl);
				}
				if (gl!=null) {
					for (Iterator iterator = gl.values().iterator(); iterator.hasNext(); /*  */) {
						IFieldGroup fg = (IFieldGroup)iterator.next();
						IMessage embMsg = new UniversalMessage(fg);
						if (moLogger.isDebugEnabled()) {
							moLogger.debug("create message from batch "+embMsg);
						}
						update(embMsg);
					}
					return;
				}
			}
			if ("1".equals(msgType)) {
				// test request
				if (!mSession.processAdminMessage(aMessage)) {
					try {
						ITransportable fixObj = FixObjectFactory.toObject(aMessage);
						fixObj = new Heartbeat(((TestRequest)fixObj).getTestReqID());
						UniversalUserSession.this.send(fixObj.toMessage(getSessionID(), mSession.getMessageFactory()));
					}
					catch (Exception e) {
					}
				}
			} else if ("0".equals(msgType)) {
				// hearbeat
				processAdminMessage(aMessage);
				if (!mListenAdminMessages) {
					mTraceMessageLogger.trace("inc <<< "+FixObjectFactory.toObject(aMessage));
					return;
				}
				try {
					updateMessageHook(aMessage);
				} catch (Exception e) {
					moLogger.error("we got a problem in message hook, moving on.", e);
				}

				// logon/logout resp
			} else if ("BF".equals(msgType)) {
				// login/logout response
				int requestCode = aMessage.getValueInt("924");
				int userStatus = aMessage.getValueInt("926");
				boolean doLogonSucceed = false;
				switch (requestCode) {
				case 0:
				case 1:
					// Codes 0 or 1 with status 1 mean logon succeeded; the token key is captured
					// and masked before clients see the reply.
					if (userStatus == 1) {
						doLogonSucceed = true;
						lookForSsoTokenKey(aMessage);
					}
					break;
				case 3:
					// password changed
					if (userStatus == 5 && mChangingPassword!=null) {
						String salt = aMessage.getValueString("927");
						if (salt != null) {
							mPasswordDigest = digestPassword(mChangingPassword, salt);
							aMessage.setValue("927", "OK");
						}
					}
					mChangingPassword = null;
					break;
				case 9:
					// check is there a parameter Provider=dxfeed, it's new dxfeed,
					// so no decryption
					boolean dxfeed = false;
					// With status 1, decryption is skipped only when a list 9016 group has key
					// "Provider" with the value checked below.
					if (userStatus == 1) {
						IFieldGroupList list = aMessage.getValueList("9016");
						if (list != null) {
							for (IFieldGroup fg : list.getFields()) {
								String key = fg.getValueString("9017");
								if ("Provider".equals(key)) {
									String value = fg.getValueString("9018");
									if ("dxfeed".equals(value))
										dxfeed = true;
								}
							}
						}
						if (!dxfeed)
							decryptTokenKey(aMessage);
					}
					break;
				default:
				}

				try {
					updateMessageHook(aMessage);

					// Set after the hook so clients already hold the reply when open's wait ends;
					// if the hook throws, success is not flagged.
					if (doLogonSucceed)
						mLogonSucceed = true;

				} catch (Exception e) {
					moLogger.error("we got a problem in message hook, moving on.", e);
				}

				// Codes 0 and 1 always mark the reply as received, whatever the status. BF
				// messages return before the sequence check.
				if (requestCode == 0 || requestCode == 1)
					mLogonResponded = true;
				return;

			} else {
				if ("U52".equals(msgType)) {
					// password modification
					int cmd = aMessage.getValueInt("9028");
					// A U52 reply to command 39 only clears the pending change; the digest is not
					// recomputed.
					if (cmd == 39  && mChangingPassword!=null) {
						// password changed
						mChangingPassword = null;
					}
				}
				else if ("U55".equals(msgType)) {
					int cmd = aMessage.getValueInt("9028");
					if (cmd == 39 && mChangingPassword!=null) {
						// DAS value embedded in password change response
						IFieldGroup dasGroup = null;
						IFieldGroupList fgl = aMessage.getValueList("9016");
						if (fgl != null) {
							for (Iterator iterator = fgl.values().iterator(); iterator.hasNext(); /*  */) {
								IFieldGroup fg = (IFieldGroup)iterator.next();
								if ("DAS".equalsIgnoreCase(fg.getValueString("9017"))) {
									dasGroup = fg;
									break;
								}
							}
						}
						// The DAS value supplies the new salt: for multi-line text the second line
						// is used, otherwise the whole value. For example, "x\nsalt" gives "salt".
						// The value is then replaced by "OK" before clients see it.
						if (dasGroup != null) {
							String das = dasGroup.getValueString("9018");
							if (das != null) {
								String[] rows = Util.splitToArray(das, "\n");
								if (rows.length > 1) {
									das = rows[1];
								}
								mPasswordDigest = digestPassword(mChangingPassword, das);
								dasGroup.setValue("9018", "OK");
							}
						}
						mChangingPassword = null;
					}
				}

				try {
					updateMessageHook(aMessage);

				} catch (Exception e) {
					moLogger.error("we got a problem in message hook, moving on.", e);
				}
				
				// MsgSeqNum check
				int msgNo = aMessage.getValueInt("34");
				if (msgNo!=0) {
					int expectedMsgNo;
					synchronized (mSession) {
						expectedMsgNo = mLastMsgNo;
					}
					if (expectedMsgNo>0) {
						// check sequence
						expectedMsgNo++;
						if (expectedMsgNo!=msgNo) {
							if (moLogger.isDebugEnabled()) {
								moLogger.debug("Message sequence destroyed: instead of "+mLastMsgNo+" we have "+msgNo);
							}
							mSession.updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_WRONGSEQNO);
							mSession.sendStatusUpdate();
							mSession.updateStatus(ISessionStatus.STATUSCODE_LOGGEDIN, ISessionStatus.MSGCODE_WRONGSEQNO);
							mSession.sendStatusUpdate();
						}
					}
					synchronized (mSession) {
						mLastMsgNo = msgNo;
					}
				}
			}
		}
		
		private void lookForSsoTokenKey(IMessage aMessage){
			// Finds the first list 9016 group named "TokenKey" in any case with a non-null value,
			// stores it, and overwrites its name and value with "-" so clients never receive the
			// key.
			IFieldGroupList grList = aMessage.getValueList("9016");
			if (grList != null) {
				IFieldGroup tokenKeyGr = null;
				for (IFieldGroup gr : grList.values()) {
					String paramName = gr.getValueString("9017");
					String paramValue = gr.getValueString("9018");
					if (paramName != null && paramValue != null) {
						if ("TokenKey".equalsIgnoreCase(paramName)) {
							mSsoTokenKey = paramValue;
							tokenKeyGr = gr;
							break;
						}
					}
				}
				if (tokenKeyGr != null) {
					tokenKeyGr.setValue("9018", "-");
					tokenKeyGr.setValue("9017", "-");
				}
			}
		}
		
		private void decryptTokenKey(IMessage aMessage){
			// Decrypts the first line of tag 927 with the stored key; for example, "abc\ndef" uses
			// "abc". Without a key the line passes through with status 1. A decryption failure
			// sets status 6 with the exception text, and a missing 927 sets status 6 with a fixed
			// text; both tags are written back.
			String userText = aMessage.getValueString("927");
			String encryptedText = null;
			int userStatus = 1;
			if (userText != null) {
				String[] rows = Util.splitToArray(userText, "\n");
				userText = rows[0];
				encryptedText = rows[0];
				if (mSsoTokenKey != null) {
					try {
						userText = CryptUtils.decrypt(userText, mSsoTokenKey);
					} catch (Exception e) {
						userStatus = 6;
						userText = e.getMessage();
						moLogger.error("userText='"+encryptedText+"'", e);
						e.printStackTrace();
					}
				}
			} else {
				userStatus = 6;
				userText = "no token key recieved";
			}
			aMessage.setValue("926", userStatus);
			aMessage.setValue("927", userText);
		}
		
		/**
		 * Reserve new status
		 * - Starts a relogin process on disconnect when relogin allowed
	 	 * - updates status and notifies users 
		 * @param aNewStatus new status
		 */
		public void update(ISessionStatus aNewStatus) {
			if (aNewStatus!=null) {
				// On disconnect the sequence baseline is reset. A Relogger starts when relogin is
				// allowed, none is running and the session is not stopped; that status is not
				// forwarded, since the Relogger reports its own. While a relogin runs the status
				// is dropped. Otherwise the session is closed, unless already stopped, and the
				// status forwarded.
				if (aNewStatus.getStatusCode()==ISessionStatus.STATUSCODE_DISCONNECTED) {
					// disconnect
					boolean skip;
					boolean needTo;
					synchronized (mSession) {
						mLastMsgNo = 0;
						skip = mSession.mUnderRelogin;
						// fire up relogin process
						needTo = mSession.mReloginAllowed && !mSession.mUnderRelogin && !mSession.mStop;
					}
					if (needTo) {
						moLogger.debug("UserSession.Listener.Disconnected. Run relogger");
						new Relogger(mSession, aNewStatus).start();
						return;
					}
					else {
						if (skip) {
							// already relogging; drop this status message
							return;
						}
						if (!mSession.mStop) {
							// loss control
							mSession.close();
						}
					}
						
					
				}
				mSession.updateStatus(aNewStatus);
				mSession.sendStatusUpdate();
			}
		}
		
		/**
		 * Last sequence number seen, guarded by the session lock; 0 means no baseline yet.
		 */
		private int mLastMsgNo;
		private final UniversalUserSession mSession;
		/**
		 * When false, heartbeats are traced and dropped instead of reaching clients.
		 */
		private boolean mListenAdminMessages;
	}

	
}
