package com.pridaria.messaging.util;

import com.pridaria.GenericException;

/**
 * Adds attach, which binds the transport session to a session id a server has already allocated;
 * the other attach arguments after tradingSessionID are optional.
 */
public interface ITransportSessionEx extends ITransportSession {
	/**
	 * Allocate transport session attaching it to provided session id.
	 * 
	 * @param sessionID
	 *            session id to which session needs to be attached.
	 * @param tradingSessionID
	 *            identity of the trading session.
	 * @param tradingSessionSubID
	 *            optional identity of the trading session sub unit.
	 * @param hostNameOrIP
	 *            optional host name or IP of the server that allocated requested session id.
	 * @param stationName
	 *            optional name of a station this user is associated with.
	 * @return <code>true</code> if successfully attached to the passed in session id, <code>false</code>
	 *         otherwise.
	 * @throws GenericException
	 *             thrown if operation fails.
	 */
	boolean attach(String sessionID, String tradingSessionID, String tradingSessionSubID, String hostNameOrIP, String stationName)
			throws GenericException;
}
