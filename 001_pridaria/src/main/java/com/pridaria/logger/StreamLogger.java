/*
 * Background thread, started by its own constructor, that drains a shared Vector of LogMessage
 * objects, printing each message to that message's PrintWriter and waiting on its own monitor
 * while the vector is empty.
 */
package com.pridaria.logger;

import java.util.Vector;

public class StreamLogger extends Thread {

    private Vector messages;

    public StreamLogger(Vector aMessages) {
        messages = aMessages;

        synchronized(this) {
            start();
        }
    }

    private void log(){
        // The index stays at 0 because each remove shifts the remaining entries down, so the loop
        // ends once the vector is empty.
        for(int i = 0; i < messages.size(); ){
            LogMessage logMessage = (LogMessage)messages.remove(i);
            if (logMessage.getPrintWriter() != null)
                logMessage.getPrintWriter().println(logMessage.getMessage());
        }        
    }

    public void run() {
        while (true) {
            try {
                synchronized(this) {
                    try { while (messages.isEmpty()) wait();} catch(InterruptedException e) {}
                }
                log();
            }
            catch (ThreadDeath t) {
                throw t;
            }
            catch(Throwable t) {
                t.printStackTrace();
            }

        }
    }
}
