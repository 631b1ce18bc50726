/*
 * Decouples the threads that produce session events from the listener callbacks. receiveMessage
 * and the updateStatus overloads append QueueElement entries to mQueue and signal mQueueNotifier
 * with -3. A consumer thread started in the constructor runs run(), which waits on that notifier
 * and then drains the queue in arrival order, sending messages to callMessageListener and statuses
 * to callStatusListener. Session state inherited from PDasTransportSession is changed only under
 * mSessionStateLock, and each status object is built under that same lock. At most one listener of
 * each kind is held, guarded by mListenerLock. Interrupting the consumer thread posts -2, which
 * ends the loop.
 */
package com.pridaria.messaging.util.pdas.session;

import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.GenericSessionStatus;
import com.pridaria.messaging.util.IMessageListener;
import com.pridaria.messaging.util.ISessionStatusListener;
import com.pridaria.messaging.util.pdas.Event;
import com.pridaria.messaging.util.pdas.ThreadContainer;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PDasSessionAdapter queues incoming messages and session status updates
 * and delivers them to the registered listeners on its own thread.
 */
public class PDasSessionAdapter extends PDasTransportSession implements Runnable {
	/** logger */
	private final Log mLogger = LogFactory.getLog(PDasSessionAdapter.class);

	/**
	 * Holds QueueElement entries in arrival order: producers append at the end and the consumer
	 * removes from index 0.
	 */
	private Vector mQueue;                    //!!  Task queue
    /**
     * Wakes the consumer: -3 means work was queued and -2 means the consumer must exit.
     */
    private final Event mQueueNotifier;         //!!  Task queue notifier
    /**
     * Guards both listener references; callbacks run while it is held, so a listener cannot be
     * replaced or cleared in the middle of a callback.
     */
    private final Object mListenerLock;       //!!  Listener lock
    /**
     * Guards the inherited session state fields and the queue size counter, so a status snapshot
     * never sees a half-applied update.
     */
    private final Object mSessionStateLock;   //!!  Session State
    private IMessageListener mMessageListener;   //!!  Message listener
    private ISessionStatusListener mSessionStatusListener;//!!  Session state listener
    private ThreadContainer mThreadContainer; //!!  Status update thread

    /**
     * Times of the last inbound and outbound activity in milliseconds; both start at construction
     * time and are read and written without a lock.
     */
    protected long mLastTouchIn;
    protected long mLastTouchOut;
    
    /**
     * Keeps the consumer loop running; it is cleared by the thread's interrupt override or when
     * the -2 signal arrives.
     */
    private boolean mRun = true;

	public PDasSessionAdapter(ConParams aParams) {
		super(aParams);
		mQueueNotifier      = Event.synchronizeEvent();
        mListenerLock      = new Object();
        mSessionStateLock = new Object();
        mQueue             = new Vector();
        mLastTouchIn = System.currentTimeMillis();
        mLastTouchOut = System.currentTimeMillis();
        mThreadContainer = new ThreadContainer();
        // The anonymous Thread overrides interrupt so that it also clears mRun and posts -2, which
        // wakes the consumer if it is blocked in waitAll and lets it leave the loop.
        mThreadContainer.start(new Thread(this){
            public void interrupt() {
                super.interrupt();
                mRun=false;
                // -2 signals the consumer thread to exit
                mQueueNotifier.setEvent(-2);
            }
        });
	}
	

	
	/**
	 * Replaces any earlier listener, since only one is kept; always returns true.
	 */
	@Override
    public boolean  addMessageListener    (IMessageListener aListener)
    {
        synchronized (mListenerLock)
        {
            mMessageListener = aListener;
        }
        return true;
    }
    /**
     * Clears the listener whatever argument is passed, even if it is not the registered one.
     */
    public void   removeMessageListener (IMessageListener aListener)
    {
        synchronized (mListenerLock)
        {
            mMessageListener = null;
        }
    }
    
    /**
     * Replaces any earlier status listener; always returns true.
     */
    public boolean              addSessionStatusListener (ISessionStatusListener aListener)
    {
        synchronized (mListenerLock)
        {
            mSessionStatusListener = aListener;
        }
        return true;
    }
    
    /**
     * Clears the status listener whatever argument is passed.
     */
    public void                 removeSessionStatusListener (ISessionStatusListener aListener)
    {
        synchronized (mListenerLock)
        {
            mSessionStatusListener = null;
        }
    }
    
    
    /**
     * Queues the message, raises the queue size by one, records the inbound time and wakes the
     * consumer. For example, with 2 messages pending the size goes from 2 to 3, and the consumer's
     * decrement brings it back to 2 once the message is taken.
     */
    public void receiveMessage(IMessage aMsg) {
            mQueue  .addElement(new QueueElement (aMsg));
            synchronized (mSessionStateLock) {
                // getQueueSize and updateQueueSize take this lock again; Java monitors are
                // reentrant, so the nested locking does not block.
                updateQueueSize (getQueueSize() + 1  );
            }
            setLastInActivity(System.currentTimeMillis());
            // Uses -3 rather than -2, so the consumer drains the queue instead of exiting.
            mQueueNotifier.setEvent(-3);  
    }
    public long getLastInActivity() {
    	return mLastTouchIn;
    }
    public void setLastInActivity(long aLastTouchIn) {
    	mLastTouchIn = aLastTouchIn;
    }
    public long getLastOutActivity() {
    	return mLastTouchOut;
    }
    public void setLastOutActivity(long aLastTouchOut) {
    	mLastTouchOut = aLastTouchOut;
    }    
    public void updateStatus(int aStatusCode, int aStatusMegID) {
        // Passes no connection details and queues the status instead of delivering it directly.
        updateStatus( null, null, null, aStatusCode, aStatusMegID, false );
    }
    
    /**
     * Sets the status text from the caller instead of looking it up, and resets the message ID to
     * 0.
     */
    public void updateStatus(int aStatusCode, String aStatusMessage) {
        //Update Session State
        ISessionStatus statObj = null;
        synchronized (mSessionStateLock)
        {
            setStatusCode(aStatusCode);
            setStatusName (GenericSessionStatus.getStatusName(aStatusCode));
            setStatusMessageID (0);
            setStatusMessage (aStatusMessage);
            statObj = new GenericSessionStatus(this);
        }

        
        // Status entries do not change the queue size; only messages are counted.
        mQueue  .addElement(new QueueElement (statObj));
        mQueueNotifier.setEvent(-3);
        
   }
    
    /**
     * Null connection strings leave the previous values in place. When aDirect is true, the
     * listener runs on the calling thread and skips the queue, so this status can reach the client
     * ahead of items that are still queued.
     */
    public void  updateStatus(String aConnName, String aConnProtocol, String aConnSecure, int aStatusCode, int aStatusMegID, boolean aDirect) {
        //Update Session State
        ISessionStatus statObj = null;
        synchronized (mSessionStateLock)
        {
            if (aConnName != null) {
                setConnectionName (aConnName);
            }
            if (aConnProtocol != null) {
                setProtocolName (aConnProtocol);
            }
            if (aConnSecure != null) {
                setSecureProtocolString (aConnSecure);
            }
            setStatusCode(aStatusCode);
            setStatusName (GenericSessionStatus.getStatusName(aStatusCode));
            setStatusMessageID (aStatusMegID);
            setStatusMessage (GenericSessionStatus.getStatusMessage(aStatusMegID));
            statObj = new GenericSessionStatus(this);
        }

        if (aDirect) {
            callStatusListener(statObj);
        }
        else {
            mQueue  .addElement(new QueueElement (statObj));
            mQueueNotifier.setEvent(-3);
        }
        
	}
    
    /**
     * callStatusListener - Thread safe send of the Status Object to the client.
     * 
     * @param aStatus Status Object to be sent to the client.
     */
    protected void callStatusListener(ISessionStatus aStatus)
    {
        // Because the callback runs under mListenerLock, add and remove calls from other threads
        // wait until the listener returns.
        synchronized (mListenerLock) {
            if (aStatus != null) {
                if (mSessionStatusListener != null) {
                    mSessionStatusListener.update(aStatus);
                }
            }
        }
        
    }

    /**
     * Filters out forced logoff messages: a message of type BF with field 926 equal to 3 is not
     * passed to the listener. It is logged and turned into three status updates instead.
     */
    protected void callMessageListener(IMessage aMessage) {
        boolean logoff = false;
        synchronized (mListenerLock) {
            String msgType = aMessage.getValueString("35");
            // For example, 35=BF with 926=3 sets logoff. The BF error messages built by
            // JobAsyncUserRequest carry 926=6, so they still go to the listener.
            if (msgType != null && msgType.equalsIgnoreCase("BF") && 3 == aMessage.getValueInt("926")){
            	logoff = true;
            }
            if(!logoff && mMessageListener != null){
                 mMessageListener.update(aMessage);
            }
        }
        // Logging and the status updates happen after mListenerLock has been released.
        if(logoff)
        {
            String txt = aMessage.getValueString("927");
            // Newlines are replaced with spaces so the text stays on one line; if the text is
            // null, "null" is concatenated instead.
            if(txt != null)
                txt = txt.replaceAll("\n", " ");
            
            mLogger.error("onMessageRecieved::Force reconnect from server. Update session state::" + txt);
            
            // Queues error, disconnecting and disconnected in that order. When this runs on the
            // consumer thread, the do-while loop sees the queue is not empty and delivers the
            // three statuses in the same drain pass.
            updateStatus(ISessionStatus.STATUSCODE_ERROR, "Force reconnect from server: " + txt);
            updateStatus(ISessionStatus.STATUSCODE_DISCONNECTING, "Force reconnect from server: " + txt);
            updateStatus(ISessionStatus.STATUSCODE_DISCONNECTED, "Force reconnect from server: " + txt);
        }
    }	
    protected void stop() {
        mThreadContainer.stop();
    }
    
	/**
     * This is the task queue consumer. It wait for a signal to start message processing.
     */
    public void run()
    {
        while (mRun)
        {
        	// Blocks until a producer signals. The returned value -2 ends the thread; any other
        	// value starts a drain.
        	int retID = mQueueNotifier.waitAll();
        	if (retID == -2) {
        		mRun = false;
        		break;
        	}
    		if (mLogger.isDebugEnabled()) mLogger.debug("UpdateProcessorThread. force");
        	
            QueueElement    queueElement = null;
            // Drains until the queue is empty, so a single signal can deliver many queued
            // elements.
            do {
                if(!mQueue  .isEmpty()) queueElement   = (QueueElement   )(mQueue  .remove(0));
                if (queueElement != null) {
                	if (queueElement.isMessage()) {
                		synchronized (mSessionStateLock) {
                			// Decrements only for message entries, matching the increment in
                			// receiveMessage.
                			updateQueueSize (getQueueSize() - 1  );
                		}
                		callMessageListener(queueElement.getMessage());
                		if (mLogger.isDebugEnabled())
                			mLogger.debug("Message updated on Client");
                	}
                	else {
                    	callStatusListener(queueElement.getSessionStatus());
                		if (mLogger.isDebugEnabled())
                			mLogger.debug("Status updated on Client");
                	}    		
                }
            } while(!mQueue  .isEmpty());
        }
    }

    /**
     * Narrows the long argument to int before storing it.
     */
    public void updateQueueSize(long aQueueSize)
    {
        synchronized (mSessionStateLock)
        {
            setQueueSize ((int)aQueueSize);
        }
    }
    
    /**
     * Reads under the same lock used by every write of the counter, so the consumer thread and
     * producer threads see a consistent value.
     */
    @Override
    public int getQueueSize()
    {
        //Must override this for proper handling of variables by multiple threads.
        int         ret;
        synchronized (mSessionStateLock)
        {
            ret = super.getQueueSize();
        }
        return ret;
    }
    
    @Override
    public ISessionStatus getCurrentStatus()
    {
        GenericSessionStatus status = null;
        synchronized (mSessionStateLock)
        {
            status = new GenericSessionStatus(this);
        }
        
        return status;
    }
    
    
   /**
    * Wraps either a message or a status, never both; mEventType records which one, and the other
    * field is null.
    */
   private class QueueElement
    {
       /** Session Messages */
       protected ISessionStatus mSessionStatus;

       /** Message in Wrapped format (Used Internally by the API ) */
       protected IMessage mMessage;
       protected boolean mEventType; // true (message), false(status)
       
       
       public QueueElement (ISessionStatus aSessionStatus)
       {
           mSessionStatus     = aSessionStatus;
           mMessage           = null;
           mEventType		  = false;
           if (mLogger.isDebugEnabled())
               mLogger.debug("QueueElement( ISessionStatus *) = " + mSessionStatus + "\n");
       }

       public QueueElement(IMessage aMessage)
       {
           mSessionStatus     = null;
           mMessage           = aMessage;
           mEventType		  = true;
           if (mLogger.isDebugEnabled())
               mLogger.debug("QueueElement( IMessage *) = " + mMessage);
       }
       
       public IMessage getMessage() {
    	   return mMessage;
       }
       public ISessionStatus getSessionStatus() {
    	   return mSessionStatus;
       }
       public boolean isMessage() {
    	   return mEventType;
       }
       
    }

}
