/*
 * Creates a user session on a trading server from a descriptor URL, login and password given as
 * arguments, lists the trading sessions and uses the first one. It sets a message listener and a
 * status listener, opens the session, sends one U54 command, waits three seconds for replies, then
 * closes the session and cleans up ConnectionManagerEx.
 */
package com.pridaria.example;

import com.pridaria.messaging.ConnectionManagerEx;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.TradingSessionDesc;

/**
 * The library's example: opens a session on the trading server, sends one U54 command and prints
 * what comes back. Arguments: host descriptor URL, login, password.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        IUserSession session = ConnectionManagerEx.createUserSession(args[0], "Demo", args[1], args[2], "EXAMPLE");
        // Without a loaded descriptor there are no trading sessions to list, so the program stops
        // here.
        if (!session.loadStationDescriptor()) {
            System.out.println("No host descriptor");
            return;
        }
        TradingSessionDesc[] sessions = session.retrieveTradingSessions();
        for (TradingSessionDesc tsd : sessions) {
            System.out.println("Trading session " + tsd.getSubID() + ": " + tsd.getDesc());
        }
        // sessions[0] throws if the server lists no trading session.
        session.setTradingSession(sessions[0]);
        // prints what arrives, less the replies to the polls and the statuses of each exchange
        session.setMessageListener((IUserMessageListener) (s, msg) -> {
            if (!"0".equals(msg.getValueString("9028"))) {
                System.out.println("Message " + msg.getMsgType() + ": " + msg);
            }
        });
        session.setSessionStatusListener((s, status) -> {
            // Prints the connecting status, and any status whose code falls outside the range from
            // STATUSCODE_READY to STATUSCODE_RECIEVING.
            if (status.getStatusCode() == ISessionStatus.STATUSCODE_CONNECTING || status.getStatusCode() > ISessionStatus.STATUSCODE_RECIEVING
                    || status.getStatusCode() < ISessionStatus.STATUSCODE_READY) {
                System.out.println("Status " + status.getStatusName() + ": " + status.getStatusMessage());
            }
        });
        System.out.println("Opened: " + session.open() + ", session ID " + session.getSessionID());

        IMessage command = session.getMessageFactory().createMessage(session.getSessionID(), "U54");
        // Tag 112 gets a fresh request id from the session, and tag 9028 gets "3".
        command.setValue("112", session.getNextRequestID());
        command.setValue("9028", "3");
        System.out.println("Sent: " + session.send(command));
        // The fixed three-second wait is all the time replies have to arrive before close.
        Thread.sleep(3000);

        session.close();
        // cleanup runs after close, once the session is done.
        ConnectionManagerEx.cleanup();
    }
}
