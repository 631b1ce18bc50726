/*
 * Declares what a user's messaging session offers: opening it with or without a PIN, closing or
 * forcing it, sending messages, and adding or removing message and status listeners. It also
 * exposes the session and user identity, a message factory, a queue size and host, station and
 * user parameters. Callers can list the trading sessions on offer and select one.
 */
package com.pridaria.messaging;

import com.pridaria.GenericException;

public interface IUserSession  {

	String PIN = "PIN";

	public void close() throws GenericException;

	void force();
	
	public ISessionStatus getCurrentStatus();
	  
	public String getHostParamValue(String paramKey); 

	IMessageFactory getMessageFactory();
	
	public String getNextRequestID() throws GenericException;
	
	public Object getParameter(String paramKey);

	int getQueueSize();

	String getSessionID();

	String getStationParamValue(String paramKey);

	TradingSessionDesc getTradingSession();

	int getUserID();

	int getUserKind();

	public boolean isClosed();

	public boolean isValid();

	public boolean loadStationDescriptor() throws GenericException;

	public boolean open() throws GenericException;

	public boolean open(String pin) throws GenericException;

	public void removeMessageListener(IUserMessageListener listener);

	public void removeMessageListener(IUserTransportableListener listener);

	public void removeSessionStatusListener(IUserSessionStatusListener listener);

	public TradingSessionDesc[] retrieveTradingSessions() throws GenericException;

	String send(IMessage message) throws GenericException;

	public boolean setMessageListener(IUserMessageListener listener);

	public boolean setMessageListener(IUserTransportableListener listener);

	public void setMsgFlags(long msgFlags);

	public void setParameter(String userParamKey, String userParamValue);

	public boolean setSessionStatusListener(IUserSessionStatusListener listener);

	/**
	 * The argument has the same type as the entries returned by retrieveTradingSessions, so one of
	 * those can be passed back here to make it current.
	 */
	public void setTradingSession(TradingSessionDesc sessionDesc);
	
}
