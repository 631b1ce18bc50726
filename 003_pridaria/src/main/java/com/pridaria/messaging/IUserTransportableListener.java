package com.pridaria.messaging;

/**
 * This interface describes a set of events for the arriving of Transportable objects.
 * In order to start the reception of arriving messages, the listener should be registered through
 * the setMessageListener method.
 *
 */
public interface IUserTransportableListener {
    /**
     * The method is invoked by the user session when a transportable
     * is received by the user session.
     *
     * @param aUserSession       the user session.
     * @param aUserTransportable the received transportable.
     */
    void update(IUserSession aUserSession, ITransportable aUserTransportable);
}
