package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.TradingSessionDesc;

/**
 * Transport-level session with one server. The logon methods return an error code, if any, instead
 * of throwing for every failure. getSessionID gives the value placed in the SenderSubID and
 * TargetSubID fields of outgoing and incoming messages. postMessage queues an outgoing message and
 * returns a String. Status listeners are called when the session status changes. isValid reports
 * whether the session has not yet expired, which is separate from isClosed. setParameter and
 * getParameter take names defined in IConnectionManager. logout closes the session as well as
 * logging out. retrieveTradingSessions asks the server which trading sessions the given login may
 * use.
 */
public interface ITransportSession {

	/**
	 * Adds a message listener to this session.
	 */
	public boolean addMessageListener(IMessageListener aListener);

	/**
	 * Adds a session status listener to this session. When this session status
	 * is changed, the session status listener will be called.
	 */
	public boolean addSessionStatusListener(ISessionStatusListener aListener);

	/**
	 * Closes the session.
	 */
	public void close() throws GenericException;

	public void force();

	/**
	 * Returns additional connection parameters of the trading session.
	 * 
	 * @return ConParams
	 */
	public ConParams getConParams();

	/**
	 * Returns the current status of the session.
	 * 
	 * @return ISessionStatus
	 */
	public ISessionStatus getCurrentStatus();

	/**
	 * Provides access to the message factory associated with this session.
	 * 
	 * @return IMessageFactory
	 */
	public IMessageFactory getMessageFactory();

	/**
	 * Allocates unique identification for the new request
	 */
	public String getNextRequestID() throws GenericException;

	/**
	 * Gets number of messages in the outgoing queue.
	 * 
	 * @return int
	 */
	public int getQueueSize();

	/**
	 * Returns session ID.
	 * <p>
	 * SenderSubID and TargetSubID fields of outgoing and incoming messages will
	 * be assigned to this value.
	 * 
	 * @return String
	 */
	public String getSessionID();

	/**
	 * Returns current transport provider
	 * 
	 * @return ITransportProvider
	 */
	public ITransportProvider getTransportProvider();

	/**
	 * Returns associated user ID.
	 * 
	 * @return int
	 */
	public int getUserID();

	/**
	 * Gets associated user type.
	 * 
	 * @return Value of UserKind field, associated with the user.
	 */
	public int getUserKind();

	/**
	 * Determines whether the session is closed.
	 * 
	 * @return boolean
	 */
	public boolean isClosed();

	/**
	 * Determines whether or not specified session is valid, i.e. has not expired
	 * yet.
	 * 
	 * @return boolean true if session is still valid, otherwise false.
	 */
	public boolean isValid();

	/**
     * Logs into the server by using trusted user name and old publicKey (SSO is used)
     *
     * @param aLoginID login user name.
     * @param aOpenToken value of opentoken, associated with the specified user.
     * @param aSsoTokenVendor publickey id;
     * @return error code if any.
     */
    public String logonSso(String aLoginID,
                           String aOpenToken,
                           String aTradingSessionID,
                           String aTradingSessionSubID,
                           String aHostName,
                           String aStationName,
                           String aSsoTokenVendor ) throws GenericException;

	/**
	 * Logs into the server.
	 * 
	 * @param aLoginID
	 *            login user name.
	 * @param aPassword
	 *            user password.
	 * @param aHostName
	 *            host name.
	 * @param aStationName
	 *            station name.
	 * @return error code if any.
	 */
	public String logon(String aLoginID, String aPassword, String aTradingSessionID, String aTradingSessionSubID,
			String aHostName, String aStationName) throws GenericException;

	/**
	 * Logs into the server.
	 * 
	 * @param aLoginID
	 *            login user name.
	 * @param aPassword
	 *            user password.
	 * @param aHostName
	 *            host name.
	 * @param aStationName
	 *            station name.
	 * @param aLoginIDSuffix
	 *            server web site URL
	 * @return error code if any.
	 */
	public String logon(String aLoginID, String aPassword, String aTradingSessionID, String aTradingSessionSubID,
			String aHostName, String aStationName, String aLoginIDSuffix) throws GenericException;

	/**
	 * Logs out off the server and closes the session.
	 */
	public void logout() throws GenericException;

	/**
	 * This is a convenient method for posting an outgoing message to the queue.
	 * It is equivalent to getMessageQueue().post().
	 * 
	 * @param aMessage
	 *            Message to add in the outgoing queue
	 */
	public String postMessage(IMessage aMessage) throws GenericException;

	/**
	 * Removes a message listener.
	 */
	public void removeMessageListener(IMessageListener aListener);

	/**
	 * Removes a session status listener.
	 */
	public void removeSessionStatusListener(ISessionStatusListener aListener);

	/**
	 * Method is used to request currently allowed sessions from server.
	 */
	public TradingSessionDesc[] retrieveTradingSessions(String aLoginID, String aPassword, String aHostName)
			throws GenericException;

	/**
	 * Sets additional configuration parameter.
	 * 
	 * @param aName
	 *            Name of the parameter.
	 * @param aValue
	 *            Value of the parameter.
	 * @see IConnectionManager
	 */
	public void setParameter(String aName, String aValue);

	/**
	 * Returns additional configuration parameter by the parameter name
	 * 
	 * @param aName
	 *            Name of the parameter.
	 */
	public String getParameter(String aName);
}
