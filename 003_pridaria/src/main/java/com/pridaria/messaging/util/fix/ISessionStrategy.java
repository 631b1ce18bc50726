package com.pridaria.messaging.util.fix;

import com.pridaria.GenericException;
import com.pridaria.fix.Parameter;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.List;

/**
 * What the request and response processors may use of their FIX user session: its identity, its
 * parser and trading session status, the way to the server and the way back to the user.
 */
public interface ISessionStrategy {

    IMessageFactory getMessageFactory();

    long getMsgFlags();

    String getSessionID();

    String getTradingSessionID();

    String getTradingSessionSubID();

    int getUserKind();

    int getUserID();

    FixFXMsgParser getParser();

    TradingSessionStatusAdj getTradingSessionStatus();

    /** Queues the objects or messages of the list for the user's listeners, in order. */
    void sendBackToUser(List aList);

    void sendBackToUser(IMessage aMessage);

    void sendBackToUser(ITransportable aTransportable);

    /** Applies a server parameter to the trading session status; true when it was applied. */
    boolean updateParam(Parameter aParameter);

    /** Sends the object to the server as it is, bypassing the request processors. */
    void sendToServer(ITransportable aOutMessage) throws GenericException;

    String getNextRequestID() throws GenericException;

    boolean isClosed();

    Object getParameter(String aName);

    void setParameter(String aName, String aVal);
}
