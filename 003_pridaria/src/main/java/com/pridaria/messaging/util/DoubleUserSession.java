/*
 * Runs a second user session for prices next to the trading session this class extends. open sets
 * message flags, opens the trading session, looks up the price channel, and then calls
 * openPriceTerminal. openPriceTerminal may first fetch an SSO token by sending a user request over
 * the trading session and blocking until updateMessageHook hands the matching reply over through
 * the shared TransportMutex. It then creates and opens the price session and copies every
 * registered listener onto it. Listener changes, close and re-login are mirrored onto the price
 * session.
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.custom.FXCMResponse;
import com.pridaria.fix.other.UserRequest;
import com.pridaria.fix.other.UserResponse;
import com.pridaria.messaging.ConnectionManagerEx;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.IUserSessionStatusListener;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.messaging.TradingSessionDesc;
import com.pridaria.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DoubleUserSession extends UniversalUserSession {

	/**
	 * Null until openPriceTerminal creates it. The listener methods forward to it only while it is
	 * non-null.
	 */
	protected IUserSession mPriceSession;
	/**
	 * Monitor and mailbox shared by processSynchronousRequest and updateMessageHook. It holds at
	 * most one pending request ID and its reply.
	 */
	protected TransportMutex mTransportMutexEx;
	/**
	 * Set in open from the price channel description. While it is null, openPriceTerminal does
	 * nothing and returns true.
	 */
	protected String mExtPriceTerminal;
	/**
	 * Reset to null at the start of each openPriceTerminal call and filled only by a successful
	 * token reply in processSynchronousRequest.
	 */
	protected String mSsoTokenPrice;
	protected long mPriceMsgFlags = 0;

	private static final int CMD_GET_SYSTEM_PARAMS = 3;

	public DoubleUserSession(String aHostDescriptorURL,
							 String aHostDescriptorXML,
							 String aHostName, 
							 String aServiceName,
							 String aTradingSessionID,
							 String aTradingSessionSubID,
							 String aLoginID,
							 String aPassword,
							 String aOpenToken,
							 String aStationName,
							 Properties aProperties) {
		super(aHostDescriptorURL, aHostDescriptorXML, aHostName, aServiceName, aTradingSessionID, aTradingSessionSubID, aLoginID, aPassword, aOpenToken, aStationName, aProperties);
		mTransportMutexEx = new TransportMutex();
	}

	public void close() {
		// Wakes any thread blocked in processSynchronousRequest so that it stops waiting before
		// the timeout. That thread then sees no response unless one already arrived. A failure
		// closing the price session is logged and not thrown.
		synchronized(mTransportMutexEx) {
			mTransportMutexEx.notifyAll();
		}

		super.close();
		if (mPriceSession != null) {
			try {
				mPriceSession.close();
			} catch (GenericException ge) {
				moLogger.error(ge.getMessage(), ge);
			}
		}
	}

	/**
	 * After the trading session logs in again, discards the old price session and builds a new
	 * one. A GenericException counts as a failed try and is retried.
	 */
	protected void onRelogSuccess() throws GenericException {

		boolean good = true;
		// Retries every 500 ms until the price session opens or this session is closed.
		do {//while sync procedure fails
			try {
				if (mPriceSession != null) {
					// If close throws, mPriceSession stays set and the next pass tries to close it
					// again.
					mPriceSession.close();
					mPriceSession = null;
				}
	
				good = openPriceTerminal();
			} catch (GenericException ge) {
				moLogger.error(ge.getMessage(), ge);
				good = false;
			}

			try {
				Thread.sleep(500);//short pause after each try
			} catch (Exception e) {}
		} while (!good && !isClosed());

	}

	public boolean open(String aExtraParams) throws GenericException {

		// Base flags: the price session starts from 894 and the trading session from 1. A
		// MessageFlags property ORs extra bits into both; for example MessageFlags=1024 gives
		// trading flags 1025 and price flags 1918.
		mPriceMsgFlags = 894;
		long userMsgFlags = 1;

		// additional message flags
		final String propName = "MessageFlags";
		String value = mProperties.getProperty(propName);

		try {
			// A missing value or "0" keeps the base flags. A non-numeric value throws before
			// either assignment, so both sides keep their base flags and the error is logged.
			if (value != null && !value.equals("0")) {
				long lFlag = Long.parseLong(value);
				mPriceMsgFlags = lFlag | 894;
				userMsgFlags = lFlag | 1;
			}
		} catch(Exception e) {
			moLogger.error("problem parsing msg flags:" + value, e);
		}

		// set message flags for user session
		setMsgFlags(userMsgFlags);
		
		boolean ret = super.open(aExtraParams);
		boolean good = false;

		// The price channel is looked up only after the trading session opened. If none is found,
		// ret stays true and the session runs without a price session.
		if (ret) {
			final TradingSessionDesc pcsd = getPriceChannelSessionDesc();
			if (pcsd != null) {
				mExtPriceTerminal = pcsd.getName();
				good = true;
			} else {
				moLogger.debug("Unable to find price terminal:" + mTradingSession.getName() + " " + mHostName + " " + mServiceName);
			}
		}

		if (ret && good) {

			if (moLogger.isDebugEnabled()) moLogger.debug("opening price terminal: isSsoTokenSupported:" + isSsoTokenSupported() + " " + mExtPriceTerminal);
			try {
				// A false result here makes open return false even though the trading session is
				// already open. Exceptions are logged and rethrown.
				ret = openPriceTerminal();
				if (moLogger.isDebugEnabled()) moLogger.debug("open price terminal: isSsoTokenSupported: " + mExtPriceTerminal + " " + ret);
			} catch (GenericException ge) {
				moLogger.error("opening price terminal: isSsoTokenSupported:" + isSsoTokenSupported() + " " + mExtPriceTerminal, ge);
				throw ge;
			}
			
			if (ret) {
				if (moLogger.isDebugEnabled()) moLogger.debug("trading SID:" + getSessionID() + " mdt SID:" + mPriceSession.getSessionID());
			} else {
				if (moLogger.isDebugEnabled()) moLogger.debug("opening price terminal: fails. " + mExtPriceTerminal);
			}

		}

		return ret;
	}

	/**
	 * Returns true without doing anything when no price terminal is known. If SSO tokens are
	 * supported, a false token reply returns false. If they are not supported, the token stays
	 * null and the GenericException below is thrown. Failing to load the station descriptor also
	 * throws.
	 */
	private boolean openPriceTerminal() throws GenericException {
		boolean ret = true;

		if (mExtPriceTerminal != null) {

			boolean good = true;
			mSsoTokenPrice = null;

			if (good && isSsoTokenSupported()) {
				UserRequest ur = new UserRequest();
				ur.setUserRequestType(9);
				ur.setParam("aRemoteAppCode", mStationName);
				ur.setUserRequestID(getNextRequestID());
				good = processSynchronousRequest(ur);
				ret = good;
				if (moLogger.isDebugEnabled()) moLogger.debug("got SSO token:  " + good);
			}

			if (good) {
				if (mSsoTokenPrice == null) {
					throw new GenericException("SsoToken for price session must be defined");
				}

				mPriceSession = ConnectionManagerEx.createUserSessionSso(mHostDescriptorURL, mHostDescriptorXML, mExtPriceTerminal, null, mLoginID, mSsoTokenPrice, mStationName, new UniversalConnectionManager());
				mPriceSession.setMsgFlags(mPriceMsgFlags);
				if (!mPriceSession.loadStationDescriptor()) {
					throw new GenericException("Problem getting station descriptor for price session");
				}

				((UniversalUserSession)mPriceSession).setTransmitTsID(getTradingSession().getID());
				((UniversalUserSession)mPriceSession).setTransmitTsSubID(getTradingSession().getSubID());

				if (moLogger.isDebugEnabled()) moLogger.debug("opening new price session...");
				// The trading session's ID goes to the price session as the "SID=" extra
				// parameter.
				ret = mPriceSession.open("SID=" + getSessionID());
				if (moLogger.isDebugEnabled()) moLogger.debug("open new price session:" + ret);

				// Listeners registered before the price session existed are copied onto it here,
				// even when open returned false. Entries of other types are skipped.
				Iterator it1 = mClientMessageListeners.iterator();
				while (it1.hasNext()) {
					Object next = it1.next();

					if (next instanceof IUserMessageListener) {
						mPriceSession.setMessageListener((IUserMessageListener)next);
					} else if (next instanceof IUserTransportableListener) {
						mPriceSession.setMessageListener((IUserTransportableListener)next);
					}
				}

				Iterator it2 = mClientStatusListeners.iterator();
				while(it2.hasNext()) {
					mPriceSession.setSessionStatusListener((IUserSessionStatusListener)it2.next());				
				}//while
			}
		}

		return ret;
	}

	/**
	 * A null listener is rejected with false. Otherwise the listener goes on the trading session
	 * and, if one exists, the price session. A price session created later picks it up in
	 * openPriceTerminal.
	 */
	public synchronized boolean setMessageListener(IUserMessageListener aListener) {
		if (aListener == null) return false;
		super.setMessageListener(aListener);
		if (mPriceSession != null) {
			mPriceSession.setMessageListener(aListener);
		}
		return true;
	}
	
	/**
	 * Removes the listener from both sessions, so it stops getting trading and price messages
	 * alike.
	 */
	public synchronized void removeMessageListener(IUserMessageListener aListener) {
		super.removeMessageListener(aListener);
		if (mPriceSession != null) {
			mPriceSession.removeMessageListener(aListener);
		}
	}

	public synchronized boolean setMessageListener(IUserTransportableListener aListener) {
		if (aListener == null) return false;
		super.setMessageListener(aListener);
		if (mPriceSession != null) {
			mPriceSession.setMessageListener(aListener);
		}
		return true;
	}
	
	public synchronized void removeMessageListener(IUserTransportableListener aListener) {
		super.removeMessageListener(aListener);
		if (mPriceSession != null) {
			mPriceSession.removeMessageListener(aListener);
		}
	}

	/**
	 * The first, unlocked check avoids converting messages and taking the lock while no request is
	 * pending. The ID is read again under the lock because a timeout may have cleared it in
	 * between. A matched reply is consumed and not passed to the parent hook.
	 */
	public void updateMessageHook(IMessage aMessage) throws GenericException {

		String req = mTransportMutexEx.getRequestID();
		boolean processed = false;
		
		if (req != null) { 
			ITransportable tr = FixObjectFactory.toObject(aMessage);

			if (req.equals(tr.getRequestID())) {		

				synchronized(mTransportMutexEx) {
					req = mTransportMutexEx.getRequestID();
	
					if ((req != null) && req.equals(tr.getRequestID())) {
						mTransportMutexEx.setResponse(tr);
						processed = true;
						mTransportMutexEx.notifyAll();
					}
				}//sync

			}//if current
		}

		if (!processed) {
			super.updateMessageHook(aMessage);
		}

	}

	/**
	 * Returns true only for a UserResponse with user status 1 and request type 9. Its status text
	 * becomes the price token. A timeout, a wake-up from close or any other reply leaves resp null
	 * or unmatched and gives false.
	 */
	private boolean processSynchronousRequest(ITransportable aRequest) {

		IMessage msg = aRequest.toMessage(getSessionID(), getMessageFactory());
		ITransportable resp = null;
	
		// Wait limit in milliseconds; 180000 (three minutes) when the property is absent.
		long to = getLongProperty("com.pridaria.messaging.IConnectionManager.SyncRequestTimeout", 180000);
		// The request ID is registered before sending so that a fast reply can still be matched.
		// wait releases this monitor so updateMessageHook can deliver the reply.
		synchronized(mTransportMutexEx) {

			try {
				mTransportMutexEx.setRequestID(aRequest.getRequestID());
				super.send(msg);
				mTransportMutexEx.wait(to);
				resp = mTransportMutexEx.getResponse();
				mTransportMutexEx.clear();
			} catch (Exception e) {
				moLogger.error(e.getMessage(), e);
			} finally {
				mTransportMutexEx.clear();
			}
		}//sync

		if (resp != null && moLogger.isDebugEnabled()) moLogger.debug("processSynchronousRequest.response = " + resp);
		boolean ret = false;
		// an FXCMResponse is never taken as the SSO token reply
		if (resp != null && !resp.getType().equals(FXCMResponse.OBJ_TYPE) && resp.getType().equals(UserResponse.OBJ_TYPE)) {
			if (((UserResponse)resp).getUserStatus() == 1 && ((UserResponse)resp).getUserRequestType() == 9) {
				mSsoTokenPrice = ((UserResponse)resp).getUserStatusText();
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Splits the text into lines and each line on ';'. The first token is the key, and the
	 * remaining tokens are joined back with ';'; for example "a;b;c" maps a to "b;c". Lines giving
	 * fewer than two tokens are skipped, and a repeated key keeps the later value.
	 */
	protected Map parseParameters(String aMsg) {
		Map plist = new HashMap();

		final String[] lines = Util.splitToArray(aMsg, "\n");
		for (int i= 0; i< lines.length; i++) {
			final String[] tokens = Util.splitToArray(lines[i], ";");
			
			if (tokens.length == 2) {
				plist.put(tokens[0], tokens[1]);
			} else if (tokens.length > 2) {
				StringBuffer valueBuffer = new StringBuffer();
				for (int j = 1; j< tokens.length; j++) {
					final String token = tokens[j];
					valueBuffer.append(token);
					if (j != tokens.length - 1) {
						valueBuffer.append(";");
					}
				}
				plist.put(tokens[0], valueBuffer.toString());
			}

		}

		return plist;
	}
	//----------------------------------------------------------------

	static protected class TransportMutex {

		/**
		 * Written only while the caller holds this object's monitor. The class has no locking of
		 * its own.
		 */
		protected String mRequestID;
		protected ITransportable mResponse;

		TransportMutex() {
		}

		String getRequestID() {return mRequestID;}
		ITransportable getResponse() {return mResponse;}

		void setResponse(ITransportable aResponse) {mResponse = aResponse;}

		void clear() {
			mRequestID = null;
			mResponse = null;
		}

		/**
		 * Clearing the response makes sure a reply to an earlier request is never returned for
		 * this one.
		 */
		void setRequestID(String aRequestID) {
			mRequestID = aRequestID;
			mResponse = null;
		}

	}

}
