/*
 * Runs a background thread that empties a shared Vector of LogMessage objects, printing each
 * message to its own PrintWriter. The constructor starts the thread at once, and run waits on this
 * logger's monitor, so producers must notify on this object after adding messages.
 */
package com.pridaria.logger;

import java.util.Vector;

public class StreamLogger extends Thread {
	private Vector messages;

	public StreamLogger(Vector aMessages) {
		messages = aMessages;
		synchronized (this) {
			this.start();
		}
	}

	private void log() {
        int i = 0;
        while (i < this.messages.size()) {
            // Index i stays 0, so each pass takes the head of the queue until it is empty.
            // Messages without a writer are dropped.
            LogMessage logMessage = (LogMessage) this.messages.remove(i);
            if (logMessage.getPrintWriter() != null)
                logMessage.getPrintWriter().println(logMessage.getMessage());
        }
	}

	public void run() {
		while (true) {
			try {
                while (true) {
                    try {
                        synchronized (this) {
                            // Blocks while no message is queued; every wake-up triggers one full
                            // drain.
                            while (this.messages.isEmpty())
                                this.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                    this.log();
				}
			} catch (ThreadDeath td) {
				// ThreadDeath is rethrown so the thread can still be stopped. Any other Throwable
				// is printed and the outer loop resumes.
				throw td;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

}
