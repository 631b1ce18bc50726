package com.pridaria.messaging.util.pdas.communicator;

import com.pridaria.GenericException;

/**
 * Told by a Communicator about each step of its connection and exchanges.
 */
public interface ICommStatusListener {
    void onOpening();

    void onOpened();

    void onSending();

    void onSent();

    void onReceiving();

    void onReceived();

    void onClosing();

    void onClosed();

    void onError(GenericException aException);
}
