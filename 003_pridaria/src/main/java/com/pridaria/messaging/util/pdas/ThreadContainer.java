package com.pridaria.messaging.util.pdas;

/**
 * Holds one worker thread: start runs it as a daemon, stop interrupts it (the workers override
 * interrupt to end their loops) without waiting for it, so a worker may stop itself.
 */
public class ThreadContainer {
    private Thread mThread;

    public synchronized void start(Thread aThread) {
        mThread = aThread;
        mThread.setDaemon(true);
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }
}
