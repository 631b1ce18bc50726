/*
 * Extends the universal user session with a second, market-data connection and an optional local
 * subscription list. loadStationDescriptor must succeed first: it loads a version-6 host
 * descriptor, and open reads the price-channel hosts from it before opening the main session and
 * then a MarketDataTerminal. Outgoing messages of type V, and batches that refer to V, go to the
 * terminal; all others go through the main session, and subscription messages are first recorded
 * in mInstrumentSubscr when that map exists. Incoming messages pass through updateMessageHook,
 * which hands a pending SSO token request its reply and keeps instrument descriptions and
 * subscriptions up to date, while heartbeats are compared against the local list to trigger a
 * resend.
 */
package com.pridaria.messaging.util.ss;

import com.pridaria.GenericException;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.custom.BatchRequest;
import com.pridaria.fix.other.UserRequest;
import com.pridaria.fix.other.UserResponse;
import com.pridaria.fix.pretrade.SecurityStatusRequest;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.IUserSessionStatusListener;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.messaging.util.HostDescV6;
import com.pridaria.messaging.util.HostElement;
import com.pridaria.messaging.util.HostReader;
import com.pridaria.messaging.util.UniversalUserSession;
import com.pridaria.util.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * User session capable to deal with two connections; to administrative channel and market data channel.
 * The host descriptor is fetched and parsed when the station descriptor is loaded.
 *
 */
public class SsUserSession extends UniversalUserSession implements ISsoTokenRequester  {
	private static Log mLog = LogFactory.getLog(SsUserSession.class);

	//------------------------------------------------------------------------------------------------------------------
	protected class MdtMessageListener implements IUserMessageListener {
		/**
		 * Relays terminal messages to this session's user listeners, dropping type 0 messages
		 * before anything else is done.
		 */
		@Override
		public void update(IUserSession aSession, IMessage aMessage) {
			if (aMessage.getMsgType().equals("0")) {
				// hide heartbeats from MDT channel
				return;
			}
			// Overwritten before delivery, so the user sees this session's ID rather than whatever
			// ID the terminal connection set.
			aMessage.setSessionID(getSessionID());
			if (mLog.isDebugEnabled()) {
			    mLog.debug("message to user:" + aMessage);
			}
			sendToUser(aMessage);
		}
	}

	/**
	 * Terminal status changes are only logged at debug level; they are not passed on to this
	 * session's status listeners.
	 */
	protected class MdtStatusListener implements IUserSessionStatusListener {
		@Override
		public void update(IUserSession aSession, ISessionStatus aNewStatus) {
			if (mLog.isDebugEnabled()) {
			    mLog.debug("status from MDT:" + aNewStatus);
			}
		}
	}

	/**
	 * Lock object and mailbox for one synchronous request: it holds the ID being waited for and
	 * the response stored for it when the reply arrives, and waiters block on the instance itself
	 * with wait and notifyAll.
	 */
	protected static class TransportMutex {
		protected String mRequestID;
		protected ITransportable mResponse;

		TransportMutex() {
		}

		String getRequestID() { return mRequestID; }
		ITransportable getResponse() { return mResponse; }

		void setResponse(final ITransportable aResponse) {
			mResponse = aResponse;
		}

		void clear() {
			mRequestID = null;
			mResponse = null;
		}

		/**
		 * Setting a new ID also drops any earlier response, so a reply left over from a previous
		 * request cannot be returned for this one.
		 */
		void setRequestID(final String aRequestID) {
			mRequestID = aRequestID;
			mResponse = null;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	protected MarketDataTerminal mMarketDataTerminal;
	/**
	 * Price-channel hosts for the trading session, kept by open so that onRelogSuccess can reopen
	 * the terminal on the same hosts.
	 */
	protected Collection<HostElement> mMdtHosts;

	/**
	 * Instrument descriptions keyed by offer ID, replaced as a whole by fillInstrumentDesc and
	 * pushed to the terminal whenever it exists.
	 */
	protected Map<Integer, InstrumentDesc> mInstrumentDesc = null;
	/**
	 * Local subscription list, created only by open when flag 0x80 is set; the code that reads it
	 * checks for null first, except for the U60 branch, which passes it to DasMessageProcessor as
	 * it is.
	 */
	protected SubscriptionMap<InstrumentDesc> mInstrumentSubscr = null;

	/**
	 * Guards the single SSO token request being waited for; close also notifies it so that a
	 * blocked requester wakes up early.
	 */
	protected final TransportMutex mSsoTokenRequestMutex;

	//------------------------------------------------------------------------------------------------------------------
	public SsUserSession(
			String aHostDescriptorURL, String aHostDescriptorXML, String aHostName, String aServiceName,
			String aTradingSessionID, String aTradingSessionSubID,
			String aLoginID, String aPassword, String aOpenToken, String aStationName, Properties aProperties
	) {
		super(aHostDescriptorURL, aHostDescriptorXML, aHostName, aServiceName,
				aTradingSessionID, aTradingSessionSubID, aLoginID, aPassword, aOpenToken, aStationName,
				aProperties);
		this.mSsoTokenRequestMutex = new TransportMutex();
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean loadStationDescriptor() throws GenericException {
		// Listeners hear PROCESSING before the descriptor is fetched, and WAIT or ERROR afterwards
		// depending on whether the named host was found.
		updateStatus(ISessionStatus.STATUSCODE_PROCESSING, ISessionStatus.MSGCODE_SENDINGREQUEST);
		sendStatusUpdate();

		// Cleared first so that a failed load leaves mHost null and the method returns false.
		mHost = null;
		mHostReader = new HostReader();
		mHostReader.setVersion("6.0");
		// When the properties lack them, the proxy port defaults to 80 and HTTP/1.1 to off.
		mHostReader.setProxyParameters(
				mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyServer"),
				(int)getLongProperty("com.pridaria.messaging.IConnectionManager.ProxyPort", 80L),
				mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyUserID"),
				mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyPassword"),
				getBooleanProperty("com.pridaria.messaging.IConnectionManager.ProxyHTTP11", false)
		);
		// A descriptor parsed earlier is reused through its XML, so a later load parses that text
		// with readFromXML instead of fetching it again.
		if (mHostDescriptorXML == null && mHostDesc != null) {
			mHostDescriptorXML = mHostDesc.getHostDescriptorXML();
		}
		if (mHostDescriptorXML == null) {
			// A login ID takes precedence over an SSO token; if neither is set, mHostDesc is left
			// as it was.
			if (mLoginID != null) {
				mHostDesc = mHostReader.read(
						mHostDescriptorURL, mHostName, mStationName, mLoginID
				);
			}
			else if (mSsoToken != null) {
				mHostDesc = mHostReader.readSso(
						mHostDescriptorURL, mHostName, mStationName, mSsoToken,
						(String)getParameter("com.pridaria.messaging.IConnectionManager.SsoTokenProvider")
				);
			}
			if (mHostDesc != null) {
				// The fetched XML is cached, so the next load goes through the readFromXML branch.
				mHostDescriptorXML = mHostDesc.getHostDescriptorXML();
			}
		}
		else {
			mHostDesc = mHostReader.readFromXML(
					mHostDescriptorXML, mHostName, mStationName
			);
		}

		if (mHostDesc != null) {
			mHost = mHostDesc.get(mHostName);
		}
		boolean ret = mHost != null;
		if (ret) {
			// after parsing, check the descriptor version
			ret = mHostDesc instanceof HostDescV6;
			if (!ret) {
				// Throwing instead of returning false skips the status updates below, so listeners
				// are still at PROCESSING when this is thrown. Because open casts mHostDesc to
				// HostDescV6, any other descriptor type is rejected here.
				throw new GenericException("Wrong version of Hosts.jsp");
			}
		}
		if (ret) {
			updateStatus(ISessionStatus.STATUSCODE_WAIT, ISessionStatus.MSGCODE_NONE);
		}
		else {
			updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_REQFAILED);
		}
		sendStatusUpdate();

		return ret;
	}

	@Override
	public void close() {
		// Wakes any thread blocked in processSsoTokenRequest; it finds no response, so
		// requestSsoToken then throws "Unable to obtain SSO Token".
		synchronized (mSsoTokenRequestMutex) {
			mSsoTokenRequestMutex.notifyAll();
		}
		super.close();
		if (mMarketDataTerminal != null) {
			try {
				// The terminal is closed after the main session, and a failure here is logged
				// rather than propagated.
				mMarketDataTerminal.close();
			}
			catch (GenericException e) {
				moLogger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * After the main session logs in again, the terminal is closed and reopened on the saved
	 * hosts, with a 500 ms pause after each failed attempt. openMarketDataTerminal keeps the
	 * existing instance and calls initalSubscription on it again. Each attempt that throws is
	 * logged; the fifth such failure (i = 4) is rethrown wrapped as "MarketDataTerminal failed".
	 */
	@Override
	protected void onRelogSuccess() throws GenericException {
		// resubscribe MDT
		boolean good = true;
		// The loop has no bound of its own and ends only on success or on that rethrow.
		for (int i = 0; ; i++) {
			try {
				if (moLogger.isDebugEnabled()) {
					moLogger.debug("SsUserSession.relog.resubscribe.attempt " + (i + 1));
				}
				if (mMarketDataTerminal != null) {
					mMarketDataTerminal.close();
				}
				good = openMarketDataTerminal(mMdtHosts);
			}
			catch (GenericException ge) {
				moLogger.error("SsUserSession.relog.resubscribe.attempt " + (i + 1), ge);
				if (i > 3) {
					throw new GenericException("MarketDataTerminal failed", ge);
				}
				good = false;
			}
			if (!good) {
				try {
					// An interrupt during the pause is swallowed, and the retries go on.
					Thread.sleep(500L);
				}
				catch (Exception e) {
					// ignore
				}
			}
			if (good)
				break;
		}
	}

	/**
	 * mHostDesc must already hold a HostDescV6 from loadStationDescriptor, because it is cast here
	 * to read the price-channel hosts.
	 */
	@Override
	public boolean open(String aExtraParams) throws GenericException {
		// MessageFlags will be overriden by value in properties
		final String value = mProperties.getProperty("MessageFlags");
		try {
			// A MessageFlags property other than "0" replaces the current flags, and an unparsable
			// value is logged while the current flags are kept. For example, "129" sets the flags
			// to 129, which is 0x81 and already has both bits that open cares about.
			if ((value != null) && !"0".equals(value)) {
				final long lFlag = Long.parseLong(value);
				setMsgFlags(lFlag);
			}
		}
		catch (Exception e) {
			moLogger.error("problem parsing msg flags:" + value, e);
		}

		// Bit 1 is ORed in whatever the property said.
		long userMsgFlags = mlMsgFlags | 1L;
		// update flags
		setMsgFlags(userMsgFlags);
		if ((userMsgFlags & 0x80L) == 128L) {
			// with flag 0x80 set, the subscription list is kept locally
			if (mLog.isDebugEnabled()) {
			    mLog.debug("unsolicited channel disabled : session subscription is use");
			}
			// Each open with the flag set starts with a new, empty map.
			mInstrumentSubscr = new SubscriptionMap<InstrumentDesc>();
		}

		boolean ret = true;
		mMdtHosts = ((HostDescV6)mHostDesc).getPriceChannelHostElements(
				mTradingSession.getName()
		);
		// With no price-channel hosts for the trading session, open returns false without opening
		// the main connection.
		ret = mMdtHosts != null && !mMdtHosts.isEmpty();
		if (ret) {
			ret = super.open(aExtraParams);
		}
		if (ret) {
			// The terminal is opened only after the main session has opened.
			ret = openMarketDataTerminal(mMdtHosts);
		}
		return ret;
	}

	/**
	 * Builds the terminal the first time, with listeners and the current instrument descriptions,
	 * then calls initalSubscription on every call. It returns true unless an exception propagates.
	 */
	private boolean openMarketDataTerminal(final Collection<HostElement> mdts) throws GenericException {
		if (mMarketDataTerminal == null) {
			// new Properties(mProperties) uses the session's properties as defaults, so the
			// AdminMessages setting applies to the terminal without changing the session's own
			// properties.
			final Properties props = new Properties(mProperties);
			props.put(
					"com.pridaria.messaging.IConnectionManager.AdminMessages",
					"true"
			);
			mMarketDataTerminal = new MarketDataTerminal(
					mdts, this, mLoginID, mStationName, this, props
			);
			mMarketDataTerminal.setMessageListener(new MdtMessageListener());
			mMarketDataTerminal.setSessionStatusListener(new MdtStatusListener());

			// Hands over descriptions that were loaded before the terminal existed;
			// fillInstrumentDesc pushes any later ones.
			mMarketDataTerminal.setInstrumentDesc(mInstrumentDesc);
		}
		mMarketDataTerminal.initalSubscription();
		return true;
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
    public synchronized boolean setMessageListener(IUserMessageListener aListener) {
        // A null listener is rejected. Market data reaches it through the terminal's
        // MdtMessageListener, which stays in place.
        if (aListener == null) {
            return false;
        }
        super.setMessageListener(aListener);
        return true;
    }

    @Override
    public synchronized void removeMessageListener(IUserMessageListener aListener) {
        super.removeMessageListener(aListener);
        return;
    }

    /**
     * Unlike plain message listeners, transportable listeners are registered on the terminal too,
     * so they receive its objects directly. A listener added before the terminal exists is
     * registered on the session only.
     */
    @Override
    public synchronized boolean setMessageListener(IUserTransportableListener aListener) {
        if (aListener == null) {
            return false;
        }
        super.setMessageListener(aListener);
		if (mMarketDataTerminal != null) {
			mMarketDataTerminal.setMessageListener(aListener);
		}
        return true;
    }

    @Override
    public synchronized void removeMessageListener(IUserTransportableListener aListener) {
        // Removal mirrors registration, on both the session and the terminal.
        super.removeMessageListener(aListener);
		if (mMarketDataTerminal != null) {
			mMarketDataTerminal.removeMessageListener(aListener);
		}
        return;
    }
    
    

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean processAdminMessage(IMessage aMessage) {
		// On a heartbeat, the subscription count in field 146 is compared with the local map's
		// size. If the counts match and are non-zero, field 58 is compared with the map's
		// checksum, and either mismatch calls renewSubscriptions. For example, a server count of 3
		// against 3 local entries with a different checksum text triggers a renewal. This method
		// returns false in every case.
		if (aMessage.getMsgType().equals("0") && mInstrumentSubscr != null)
		{
			final String val = aMessage.getValueString("146");
			if (val != null)
			{
				final int noSubscr = Integer.parseInt(val);
				boolean renewit = false;

				renewit |= (noSubscr != mInstrumentSubscr.size());
				// With zero on both sides no checksum is compared, and a heartbeat without field
				// 58 counts as matching.
				if (!renewit && (noSubscr > 0))
				{
					final String txt = aMessage.getValueString("58");
					if (txt != null)
					{
						final String checksum = mInstrumentSubscr.checksum();
						renewit = !txt.equals(checksum);
					}
				}
				if (renewit)
				{
					final String res = renewSubscriptions();
					if (mLog.isDebugEnabled())
					{
						mLog.debug("done renewSubscriptions:" + res);
					}
				}
			}
		}
		return false;
	}

	@Override
	public void updateMessageHook(IMessage message) throws GenericException {
		// The unlocked first read spares converting and locking every message when no request is
		// pending. The ID is read again under the lock because the requester may have timed out
		// and cleared it in between.
		final String req = mSsoTokenRequestMutex.getRequestID();
		IMessage msg = message;
		boolean processed = false;

		if (req != null) {
			final ITransportable tr = FixObjectFactory.toObject(msg);
			if (req.equals(tr.getRequestID())) {
				synchronized (mSsoTokenRequestMutex) {
					final String req2 = mSsoTokenRequestMutex.getRequestID();
					if (req2 != null && req2.equals(tr.getRequestID())) {
						mSsoTokenRequestMutex.setResponse(tr);
						processed = true;
						// Wakes the thread waiting in processSsoTokenRequest; the message counts
						// as consumed, so the superclass never sees it.
						mSsoTokenRequestMutex.notifyAll();
					}
				}
			}
		}
		if (!processed) {
			if (("BF").equals(msg.getMsgType())) {
				// BF messages with request code 0 or 1 and user status 1 carry descriptions in
				// parameter EXTRA.166. Every BF message, filled in or not, still goes on to the
				// superclass because processed stays false.
				final int requestCode = msg.getValueInt("924");
				final int userStatus = msg.getValueInt("926");
				switch (requestCode) {
					case 0:
					case 1:
						// 166
						if (userStatus == 1)
						{
							fillInstrumentDesc(msg, "EXTRA.166");
						}
						break;
				}
			}
			else if (("U55").equals(msg.getMsgType())) {
				// U55 messages with command 166 carry descriptions in parameter DAS, and they too
				// continue to the superclass afterwards.
				final long cmd = msg.getValueInt("9028");
				if (cmd == 166L)
				{
					fillInstrumentDesc(msg, "DAS");
				}
			}
			else if (("f").equals(msg.getMsgType())) {
				if (mInstrumentSubscr != null)
				{
					final String unsInd = msg.getValueString("325");
					final String rid = msg.getValueString("324");
					final int status = msg.getValueInt("326");
					final int cmd = msg.getValueInt("263");
					final int id = msg.getValueInt("9000");
					final String symbol = msg.getValueString("55");
					msg.getValueString("58");

					// An entry is removed only when all five conditions hold: a request ID is
					// present, field 325 is N, id is positive, status is 20 and command is 1. The
					// message reaches the superclass either way.
					if (rid != null && 
						"N".equals(unsInd)
						&& id > 0
						&& status == 20
						&& cmd == 1
					) {
						mInstrumentSubscr.remove(Integer.valueOf(id));
					}
					if (mLog.isDebugEnabled())
					{
						mLog.debug(symbol + "(" + id + ") " + cmd + "," + unsInd + "," + status + "," + rid + "," + mInstrumentSubscr);
					}
				}
			}
			else if (msg.getMsgType().equals("U60")) {
				// DasMessageProcessor gets a callback into the superclass hook, and its return
				// value decides whether the superclass also gets the message below.
				processed = DasMessageProcessor.process(
					DasMessageProcessor.DasObjectType.INSTRMT, msg, mInstrumentSubscr, this,
					m -> super.updateMessageHook(m)
				);
			}
		}

		if (!processed) {
			super.updateMessageHook(msg);
		}

	}

	//------------------------------------------------------------------------------------------------------------------
	protected String renewSubscriptions()
	{
		// Resends the whole local list as one batch marked ForceReset Y, holding a subscribe
		// request for each entry flagged as subscribed. It returns a summary such as "Renew
		// subscription 3 instruments", or "Error:" followed by the exception message.
		String ret = null;
		try
		{
			final BatchRequest br = new BatchRequest();
			br.setRefMsgType("e");
			br.setMDReqID(getNextRequestID());
			br.setTradingSessionID(mTradingSession.getID());
			br.setTradingSessionSubID(mTradingSession.getSubID());
			br.setForceReset("Y");
			int cnt = 0;
			// Unsubscribed entries are skipped, the same ids that checksum leaves out, although
			// the count check in processAdminMessage uses the size of the whole map.
			for (final InstrumentDesc desc : mInstrumentSubscr.values())
			{
				if (desc.isSubscribed())
				{
					final SecurityStatusRequest req = new SecurityStatusRequest();
					req.setSubscriptionRequestType(
						SubscriptionRequestTypeFactory.SUBSCRIBE
					);
					final Instrument instr = new Instrument();
					instr.setFXCMSymID(desc.getOfferId());
					instr.setSymbol(desc.getSymbol());
					req.setInstrument(instr);
					br.addMessage(req);
					++cnt;
				}
			}
			ret = "Renew subscription " + cnt + " instruments";

			final IMessage toSend = br.toMessage(getSessionID(), getMessageFactory());
			if (mLog.isDebugEnabled())
			{
				mLog.debug("Renew subscription  with " + toSend);
			}
			// Sent past beforeSend, so the map keeps its entries with their response formats.
			super.send(toSend);
		}
		catch (final GenericException e)
		{
			mLog.error("", e);
			// Errors are logged and returned as text rather than thrown, so a failed renewal does
			// not disturb heartbeat processing.
			ret = "Error:" + e.getMessage();
		}
		return ret;
	}

	protected void fillInstrumentDesc(IMessage msg, String param)
	{
		// The first group in 9016 whose field 9017 equals the parameter name, ignoring case,
		// supplies the value in field 9018.
		final IFieldGroupList grList = msg.getValueList("9016");
		String value = null;
		if (grList != null)
		{
			IFieldGroup tokenKeyGr = null;

			for (Iterator itg = grList.values().iterator(); itg.hasNext();)
			{
				final IFieldGroup gr = (IFieldGroup)itg.next();
				final String paramName = gr.getValueString("9017");
				final String paramValue = gr.getValueString("9018");
				if (paramName != null && paramValue != null
					&& param.equalsIgnoreCase(paramName)
				) {
					value = paramValue;
					break;
				}
			}
		}
		Map<Integer, InstrumentDesc> instrDesc = null;
		if (value != null)
		{
			// Each line becomes one InstrumentDesc keyed by its offer ID; lines that fail to parse
			// are skipped, and a later line with the same offer ID replaces an earlier one.
			final String[] rows = Util.splitToArray(value, "\n");
			instrDesc = new HashMap<Integer, InstrumentDesc>();
			for (final String row: rows)
			{
				final InstrumentDesc desc = new InstrumentDesc();
				if (desc.parseRow(row))
				{
					instrDesc.put(desc.getOfferId(), desc);
				}
			}
		}
		if (mLog.isDebugEnabled())
		{
			mLog.debug("parsed " + param + " " + instrDesc);
		}
		// Assigned even when no parameter matched, so such a message sets the descriptions to null
		// for both the session and the terminal.
		mInstrumentDesc = instrDesc;
		if (mMarketDataTerminal != null)
		{
			mMarketDataTerminal.setInstrumentDesc(instrDesc);
		}
	}

	protected Map<String, String> parseParameters(String aMsg)
	{
		// Each line is split on semicolons. The first token is the name and the rest, joined with
		// semicolons, is the value, so "a;b;c" gives a mapped to "b;c". Lines that yield a single
		// token are ignored, and a repeated name keeps its last value.
		final Map<String, String> plist = new HashMap<String, String>();
		final String[] lines = Util.splitToArray(aMsg, "\n");
		for (int i=0; i<lines.length; ++i)
		{
			final String[] tokens = Util.splitToArray(lines[i], ";");
			if (tokens.length == 2)
			{
				plist.put(tokens[0], tokens[1]);
			}
			else if (tokens.length > 2)
			{
				final StringBuffer valueBuffer = new StringBuffer();
				for (int j=1; j<tokens.length; ++j)
				{
					final String token = tokens[j];
					valueBuffer.append(token);
					if (j != tokens.length -1)
					{
						valueBuffer.append(";");
					}
				}
				plist.put(tokens[0], valueBuffer.toString());
			}
		}
		return plist;
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * <p>Requests an SSO token for the given provider over the connected session.
	 * The token can be written to the SsoToken property to delegate the login.</p>
	 * 
	 * @throws GenericException if the session is not connected or no token is obtained
	 */
	@Override
	public String requestSsoToken(String provider) throws GenericException {
		String ret = null;
		if (this.isValid() && !this.isClosed()) {
			final UserRequest ur = new UserRequest();
			// Type 9 must come back in the reply, or processSsoTokenRequest rejects it.
			ur.setUserRequestType(9);
			ur.setParam("aRemoteAppCode", mStationName);
			ur.setParam("Provider", provider);
			// updateMessageHook matches the reply by this new request ID.
			ur.setUserRequestID(getNextRequestID());

			ret = processSsoTokenRequest(ur);
			if (ret == null) {
				throw new GenericException("Unable to obtain SSO Token");
			}
		} else {
			throw new GenericException("Session is not connected");
		}
		return ret;
	}

	/**
	 * Blocks the caller until the matching reply arrives, close wakes it, or the timeout passes
	 * (180000 ms unless SyncRequestTimeout is set). It returns the status text of a UserResponse
	 * with status 1 and type 9, and null for anything else.
	 */
	private String processSsoTokenRequest(UserRequest aRequest) {
		String ret = null;
		final IMessage msg = aRequest.toMessage(
			getSessionID(), getMessageFactory()
		);
		ITransportable resp = null;
		
		final long to = this.getLongProperty(
			"com.pridaria.messaging.IConnectionManager.SyncRequestTimeout",
			180000L
		);
		
		// The ID is registered and the message sent while the lock is held, so the reply cannot be
		// stored before wait releases the lock; a reply that arrived before registration would not
		// be matched.
		synchronized (mSsoTokenRequestMutex) {
			try {
				// set mutex
				mSsoTokenRequestMutex.setRequestID(aRequest.getRequestID());
				
				// send
				super.send(msg);

				// wait for message
				mSsoTokenRequestMutex.wait(to);

				// get response
				resp = mSsoTokenRequestMutex.getResponse();

			} catch (Exception e) {
				// A failed send or an interrupted wait is logged, and the method then returns
				// null.
				moLogger.error(e.getMessage(), e);
			}
			finally {
				// Cleared in finally so that later messages with the same ID are no longer
				// captured.
				mSsoTokenRequestMutex.clear();
			}
		}

		if (resp != null && moLogger.isDebugEnabled()) {
			moLogger.debug("processSsoTokenRequest.response = " + resp);
		}

		if (resp != null && resp.getType().equals(UserResponse.OBJ_TYPE)
			&& ((UserResponse) resp).getUserStatus() == 1
			&& ((UserResponse) resp).getUserRequestType() == 9
		) {
			ret = ((UserResponse) resp).getUserStatusText();
		}
		
		return ret;
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public String send(IMessage aMessage) throws GenericException {
		// Messages of type V, and batches whose field 372 is V, are sent over the market-data
		// terminal; everything else goes through the main session.
		String ret = null;
		if (aMessage.getMsgType().equals("V"))
		{
			ret = mMarketDataTerminal.send(aMessage);
		}
		else if (aMessage.getMsgType().equals("U54.Batch.Req") && "V".equals(aMessage.getValueString("372")))
		{
			ret = mMarketDataTerminal.send(aMessage);
		}
		else // business messages
		{
			// special handling for subscription
			if (mInstrumentSubscr != null)
			{
				if (aMessage.getMsgType().equals("e"))
				{
					beforeSend(aMessage);
				}
				else if (aMessage.getMsgType().equals("U54.Batch.Req") && "e".equals(aMessage.getValueString("372")))
				{
					// A batch of type e requests is unpacked so that each of its messages is
					// recorded individually.
					beforeSend((BatchRequest)FixObjectFactory.toObject(aMessage));
				}
			}
			ret = super.send(aMessage);
		}
		return ret;
	}

	private void beforeSend(BatchRequest br) throws GenericException
	{
		final IMessage[] msgs = br.getIMessages();
		for (final IMessage msg : msgs)
		{
			beforeSend(msg);
		}
	}

	private void beforeSend(IMessage aMessage) throws GenericException
	{
		// Command 1 adds an entry with the symbol and the value of field 9074, and command 2
		// removes the entry by id; other commands are only logged. For example, subscribing id 42
		// adds entry 42, and a later command 2 for id 42 removes it.
		final int cmd = aMessage.getValueInt("263");
		final int id = aMessage.getValueInt("9000");
		final String symbol = aMessage.getValueString("55");
		final String msgType = aMessage.getValueString("9074");
		if (cmd == 1)
		{
			// simple subscription message
			final InstrumentDesc instr = new InstrumentDesc(id, symbol, 0, "T", symbol, msgType);
			mInstrumentSubscr.put(instr);
		}
		else if (cmd == 2)
		{
			// unsubscribe
			mInstrumentSubscr.remove(Integer.valueOf(id));
		}
		if (mLog.isDebugEnabled())
		{
			mLog.debug("beforeSend: " + symbol + "(" + id + ") " + cmd + " " + mInstrumentSubscr);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public IUserSession getUserSession() throws GenericException {
		return this;
	}
}
