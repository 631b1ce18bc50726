package com.pridaria.messaging.util.pdas.communicator;

/**
 * A transport session as its jobs and communicators see it: it receives messages, takes status
 * updates and keeps the times of the last incoming and outgoing activity.
 */
public interface ISessionStatusReceiver extends IMessageReceiver {
    void updateStatus(int aStatusCode, int aStatusMsgID);

    void updateStatus(int aStatusCode, String aStatusMessage);

    void updateStatus(String aConnName, String aConnProtocol, String aConnSecure, int aStatusCode, int aStatusMsgID, boolean aDirect);

    long getLastInActivity();

    void setLastInActivity(long aTime);

    long getLastOutActivity();

    void setLastOutActivity(long aTime);
}
