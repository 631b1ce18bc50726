package com.pridaria.messaging.util.pdas;

/**
 * A synchronization event: setEvent latches a value and wakes one waiter; waitAll returns the
 * last value set and resets the event, or -1 when the wait times out. An interrupted wait
 * returns -2, the stop value.
 */
public class Event {
    private boolean mSet;
    private int mValue;

    public static Event synchronizeEvent() {
        return new Event();
    }

    public synchronized void setEvent(int aValue) {
        mValue = aValue;
        mSet = true;
        notifyAll();
    }

    public int waitAll() {
        return waitAll(0);
    }

    /**
     * @param aTimeout milliseconds to wait, 0 for no limit
     */
    public synchronized int waitAll(long aTimeout) {
        long end = System.currentTimeMillis() + aTimeout;
        try {
            while (!mSet) {
                long left = end - System.currentTimeMillis();
                if (aTimeout > 0 && left <= 0) {
                    return -1;
                }
                wait(aTimeout > 0 ? left : 0);
            }
        } catch (InterruptedException e) {
            return -2;
        }
        mSet = false;
        return mValue;
    }
}
