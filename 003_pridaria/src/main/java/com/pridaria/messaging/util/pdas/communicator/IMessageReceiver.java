package com.pridaria.messaging.util.pdas.communicator;

import com.pridaria.messaging.IMessage;

/**
 * Receives the messages that came from the server.
 */
public interface IMessageReceiver {
    void receiveMessage(IMessage aMessage);
}
