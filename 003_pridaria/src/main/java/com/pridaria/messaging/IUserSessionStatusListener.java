package com.pridaria.messaging;

/**
 * This interface represents the set of callbacks for the user request
 * generated for the session. In order to register events of state
 * change for user session, this listener should be registered through
 * the setSessionStatusListener method.
 *
 */
public interface IUserSessionStatusListener {
    /**
     * Maintainer method. This method is invoked by some user session
     * when any event occurs such as state transition and others.
     *
     * @param aUserSession    the user session.
     * @param aSessionDataMsg the user session status.
     */
    void update(IUserSession aUserSession, ISessionStatus aSessionDataMsg);
}
