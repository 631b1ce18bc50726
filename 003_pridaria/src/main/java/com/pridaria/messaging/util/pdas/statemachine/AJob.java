/*
 * Base job shared by the request types. It holds the session, a priority, a channel range and a
 * lifecycle state. setState changes the state under mStateLock and posts the new state's int value
 * to mJobExecWaitEvent. wait blocks on that event until the wanted state arrives, a -2 cancel
 * signal comes in, or a -1 timeout occurs. setCancel posts -2 to release any waiter. Subclasses
 * supply the request message and the remaining IJob callbacks.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.messaging.util.pdas.Event;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base Class for all users request
 *
 */
public abstract class AJob implements IJob{

	/** logger */
	private final Log mLogger = LogFactory.getLog(AJob.class);
	
	
    protected PDasTransportSession mSession;
    protected JobStateEnum      mJobState;
    protected PriorityEnum      mPriority;
    protected int               mCommChannelFirst;
    protected int               mCommChannelLast;
    private Event      		    mJobExecWaitEvent;
    private final Object              mStateLock;
    private boolean             mCancelled;
    private long                mLastTime;    
    

    
    public void onDestroy() {
        mLogger.debug("onDestroy() " + getRequest());
    }
    public void onCancel() {
        mLogger.debug("onCancel() " + getRequest());
    }
    
    /**
     * A new job starts in jobWaiting with low priority, a channel range of 1 to -1 and the cancel
     * flag cleared.
     */
    protected AJob(PDasTransportSession aDasTransportSession) 
    {
        super();
        mSession           =   aDasTransportSession;
        mJobState           =   JobStateEnum.jobWaiting;
        mPriority           =   PriorityEnum.prioLow;
        mCommChannelFirst   =   1;
        mCommChannelLast    =   -1;
        mJobExecWaitEvent   =   Event.synchronizeEvent();
        mStateLock         =   new Object();
        mLastTime           =   0;
        mCancelled          =   false;
    }


    public void onSendRequest() {
        setState(JobStateEnum.jobWaitingForResponse);        
    }


    public JobStateEnum getState()
    {
        synchronized (mStateLock) 
        {
            return mJobState;
        }
    }
    
    /**
     * Returns the state that was replaced. getState takes mStateLock again inside this block,
     * which the reentrant monitor allows.
     */
    public JobStateEnum setState(JobStateEnum aJobState)
    {
        JobStateEnum prevState;
        synchronized (mStateLock) {
            prevState = getState();
            mJobState = aJobState;
            if (mLogger.isDebugEnabled())
            {
                String s = null;
                if (getRequest() != null)
                {
                    s = getRequest().getMsgType() + " "
                                    + getRequest().getValueString("112");
                }
                
                
                
                mLogger.debug("State Change: " + aJobState.getType() + " " + s);
            }
    
            // Posting the state's int value wakes any thread blocked in wait, which compares that
            // value with the state it wants.
            mJobExecWaitEvent.setEvent(aJobState.intValue());
        }
        return prevState;
    }
    
    //Request Priority
    public PriorityEnum getPriority()
    {
        return mPriority;
    }
    
    /**
     * Returns true at once if the job is already in aJobState; otherwise each event value is
     * treated as the new state. Example: waiting for jobDestroy when a timeout returns -1 and the
     * state is still different calls setCancel(cancelOnTimeout) and returns false. A -2 signal
     * returns false without changing anything.
     */
    public boolean wait(JobStateEnum aJobState, long aTimeOut, boolean cancelOnTimeout)
    {
        boolean ret = false;
        int state = mJobState.intValue();
        
        while(true){
        	if (state == aJobState.intValue()) {
        		ret = true;
        		break;
        	}
        	
        	state = mJobExecWaitEvent.waitAll(aTimeOut);
        	// -2: cancelled / exit
        	if (state == -2) {
        		break;
        	}
        	
        	// -1: timeout
        	if (state == -1) {
                synchronized (mStateLock)
                {
                    // After a timeout, the state is checked once more under the lock, in case the
                    // change happened without a matching signal being seen.
                    if (mJobState == aJobState)
                    {
                        ret = true;
                        break;
                    }
                    // setCancel always posts -2, even when cancelOnTimeout is false.
                    setCancel(cancelOnTimeout);
                    break;
                }        		
        	}
        }
        
        return ret;
    }
    

    /**
     * Returns the milliseconds since the last reset, and moves the mark to now when abReset is
     * true. Example: a mark of 1000 and a current time of 1500 give 500. mLastTime starts at 0, so
     * the first call returns the current epoch time.
     */
    protected long getTimeInterval(boolean abReset)
    {
        long time = System.currentTimeMillis();
        long ret;
        
        if (time >= mLastTime) {
        	ret = time - mLastTime;
        }
        else {
        	ret = time + 0 - mLastTime;
        }
        
        if (abReset)
            mLastTime = time;
        
        return ret;
    }
    
    /**
     * Records the flag and posts -2 so that any thread in wait returns false.
     */
    public void setCancel(boolean aCancel)
    {
        mCancelled = aCancel;
        
        mJobExecWaitEvent.setEvent(-2);
    }
    public boolean getCancel()
    {
        return mCancelled;
    }

    public int getCommChannelFirst()
    {
        return mCommChannelFirst;
    }

    public int getCommChannelLast()
    {
        return mCommChannelLast;
    }
}
