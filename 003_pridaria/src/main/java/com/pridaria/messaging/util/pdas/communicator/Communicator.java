/*
 * Runs one communication channel on top of the HTTP transport. Jobs are queued with addJob, and
 * open starts a loop thread that runs run(). That thread wakes on force(), on shutdown or when a
 * wait times out, gathers queued jobs into a batch and sends it through request(). request()
 * serialises the batch, calls trnSend/trnReceive and parses the reply. Each reply message is
 * matched to a waiting job or, if no job accepts it, handed to the receiver. The queue object is
 * also the monitor that guards the opened, opening and busy flags, so open must succeed before any
 * queued job is sent.
 */
package com.pridaria.messaging.util.pdas.communicator;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.CommunicationException;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.pdas.Event;
import com.pridaria.messaging.util.pdas.PDasMessageFactory;
import com.pridaria.messaging.util.pdas.PStream;
import com.pridaria.messaging.util.pdas.ThreadContainer;
import com.pridaria.messaging.util.pdas.communicator.http.HttpCommunicator;
import com.pridaria.messaging.util.pdas.statemachine.IJob;
import com.pridaria.messaging.util.pdas.statemachine.JobStateEnum;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/* The class encapsulates the physical communication of one channel:
 *  sending and receiving messages occur through this class */
public class Communicator extends HttpCommunicator implements Runnable {
  private final Log             mLogger = LogFactory.getLog(Communicator.class);
  private Log                   mTraceLog = LogFactory.getLog("develop.trace." + Communicator.class.getName());

  private final ICommStatusListener mCommStatusListener;
  /**
   * Passed to the event wait in run; after each wait the loop checks the queue, so jobs added
   * without force() are still picked up.
   */
  private long                      mTimeout;
  private int                       mChannel;
  private boolean                   mOpened;
  private boolean                   mOpening;
  private boolean                   mBusy;
  /**
   * Limit on the units counted per batch; a batch request counts as its number of 9036 entries.
   */
  private int                       mMaxBatchSize;
  private String                    mDataFormat;
  private final Event               mEvent;
  /**
   * Holds pending jobs, and its monitor guards mOpened, mOpening and mBusy as well.
   */
  private final Vector              mLockedQueue;
  private ThreadContainer           mThreadContainer;
  private IMessageReceiver          mReceiver;
  private boolean                   mRun = true;

  public Communicator(IMessageReceiver aReceiver, ICommStatusListener aListener, ConParams aParams, int aChannel) {
    super(aParams);
    mEvent = Event.synchronizeEvent();
    mCommStatusListener = aListener;
    mChannel = aChannel;
    mReceiver = aReceiver;

    mTimeout = 100;
    mMaxBatchSize = 32;
    mDataFormat = aParams.getOptionalParameter("data-format", "pdas");

    mLockedQueue = new Vector();
    mThreadContainer = new ThreadContainer();
  }

  /**
   * Pending jobs are dropped without any state change; the return value tells whether a batch is
   * being sent right now.
   */
  public boolean clearQueue() {
    mLockedQueue.removeAllElements();
    return isBusy();
  }

  public boolean isBusy() {
    synchronized (mLockedQueue) {
      return mBusy;
    }
  }

  public int getQueueSize() {
    return mLockedQueue.size();
  }

  public void setParam(String aName, String aValue) {
    trnSetParam(aName, aValue);
  }

  /**
   * Throws if another open is in progress and returns at once if already open; otherwise it marks
   * itself opening, starts the loop thread, then opens the transport.
   */
  public boolean open() throws CommunicationException {
    boolean opened;
    // check state
    synchronized (mLockedQueue) {
      if (mOpening) {
        String msg = "!!! Repeating attempt to open a Communicator that is being opened right now";
        throw new CommunicationException(msg);
      }
      if (mOpened) {
        return mOpened;
      }
      mOpening = true;
    }
    // notify about opening
    mCommStatusListener.onOpening();

    // run loop thread on; interrupting it stops the loop (-2 is the shutdown event)
    mRun = true;
    // The loop thread starts before the transport is open, but run only drains the queue while
    // isOpened() is true, so jobs wait until mOpened is set below.
    mThreadContainer.start(new Thread(this) {
      @Override
      public void interrupt() {
        super.interrupt();
        mRun = false;
        mEvent.setEvent(-2);
      }
    });

    // open transport of communicator
    try {
      opened = trnOpen();
    }
    catch (CommunicationException ex) {
      synchronized (mLockedQueue) {
        mOpening = false;
      }
      stop();
      mCommStatusListener.onError(ex);
      throw ex;
    }

    synchronized (mLockedQueue) {
      mOpening = false;
      mOpened = opened;

      // notify about opening is finished
      mCommStatusListener.onOpened();
      return mOpened;
    }
  }

  /**
   * Unlike open, this neither checks mOpened nor restarts the loop thread; it closes the transport
   * (logging any error), then reopens it, leaving the thread running even if reopening fails.
   */
  public boolean reconnect() throws CommunicationException {
    boolean bOpened;
    // check state
    if (isOpening()) {
      throw new CommunicationException("!!! Attempt to reconnect a Communicator that is being opened right now");
    }

    try {
      trnClose();
    }
    catch (Exception e) {
      mLogger.error(e.getMessage(), e);
    }
    synchronized (mLockedQueue) {
      mOpening = true;
      mOpened = false;
    }

    // notify about opening
    mCommStatusListener.onOpening();
    try {
      bOpened = trnOpen();
    }
    catch (CommunicationException ex) {
      synchronized (mLockedQueue) {
        mOpening = false;
      }
      mCommStatusListener.onError(ex);
      throw ex;
    }
    synchronized (mLockedQueue) {
      mOpening = false;
      mOpened = bOpened;

      // notify about opening is finished
      mCommStatusListener.onOpened();
      return mOpened;
    }
  }

  public boolean isOpened() {
    synchronized (mLockedQueue) {
      return mOpened;
    }
  }

  public boolean isOpening() {
    synchronized (mLockedQueue) {
      return mOpening;
    }
  }

  /**
   * Does nothing if not open and throws while opening; otherwise it clears mOpened first so the
   * loop stops taking jobs, drops the queue, closes the transport, notifies the listener and stops
   * the thread.
   */
  public void close() throws CommunicationException {
    // check state
    synchronized (mLockedQueue) {
      if (mOpening) {
        throw new CommunicationException("!!! Attempt to close a Communicator that is being opened right now");
      }
      else if (!mOpened) {
        return; // uselessly
      }
    }
    mCommStatusListener.onClosing();

    synchronized (mLockedQueue) {
      if (mOpened == true) {
        mOpened = false;
      }
    }
    clearQueue();

    try {
      trnClose();
    }
    catch (Exception e) {
      mLogger.error(e.getMessage(), e);
    }

    // notify about closing
    mCommStatusListener.onClosed();

    stop();
  }

  /**
   * Queuing alone does not wake the loop; call force() or wait for the timeout.
   */
  public void addJob(IJob aJob) {
    mLockedQueue.addElement(aJob);
  }

  // wake the loop thread up (-3 is the force event)
  public void force() {
    mEvent.setEvent(-3);
  }

  @Override
  public void run() {
    Vector queueSending = new Vector();
    while (mRun) {
      // -2 ends the loop; any other result, such as -3 from force() or a timeout, falls through to
      // queue processing.
      if (mEvent.waitAll(mTimeout) == -2) {
        mRun = false;
        break;
      }
      // loop with the jobs
      while (!mLockedQueue.isEmpty() && isOpened()) {
        // start sending
        synchronized (mLockedQueue) {
          // copy references on message and response
          IJob[] jobs = (IJob[])mLockedQueue.toArray(new IJob[mLockedQueue.size()]);
          IJob pJob;
          IFieldGroupList fgl;
          int nBatchSize = 0;
          for (int i = 0; i < jobs.length; i++) {
            pJob = jobs[i];
            if (pJob != null) {
              // Cancelled jobs leave the queue without being sent and are marked as cancelling.
              if (pJob.getCancel()) {
                mLockedQueue.removeElement(pJob);
                pJob.setState(JobStateEnum.jobCancelling);
              }
              else {
                queueSending.addElement(pJob);
                pJob.onSendRequest();
                mLockedQueue.removeElement(pJob);
                // check size of batch
                if ("U54.Batch.Req".equals(pJob.getRequest().getMsgType())) {
                  fgl = pJob.getRequest().getValueList("9036");
                  if (fgl != null) {
                    nBatchSize += fgl.size();
                  }
                }
                else {
                  nBatchSize++;
                }

                // The check runs after the job is added, so a batch can exceed the limit. With a
                // limit of 32, a batch request of 20 entries plus two plain jobs counts 22; a
                // following batch request of 15 raises it to 37 and stops the pass. Later jobs
                // stay queued for the next pass of the outer while.
                if (nBatchSize >= mMaxBatchSize) break;
              }
            }
          }
        }
        // send group
        Vector pResponses;
        IMessage pMessage;
        IJob pJob;
        // If every job was cancelled nothing is sent and the while re-checks the queue.
        if (!queueSending.isEmpty()) {
          // send
          synchronized (mLockedQueue) {
            mBusy = true;
            pResponses = null;
          }
          try {
            pResponses = request(queueSending);
          }
          catch (GenericException ex) {
            for (int i = 0; i < queueSending.size(); i++) {
              pJob = (IJob)queueSending.elementAt(i);
              if (pJob != null) pJob.onError(ex);
            }
          }

          // receive group
          if (pResponses != null) {
            for (int i = 0; i < pResponses.size(); i++) {
              pMessage = (IMessage)pResponses.elementAt(i);
              if (pMessage != null) {
                // debug responses
                String cmd = pMessage.getValueString("9028");
                // Replies whose 9028 field is "0", or whose type is "W", go to the trace log
                // instead of the main log.
                if (cmd != null && "0".equals(cmd) || pMessage.getMsgType().equals("W")) {
                  if (mTraceLog.isDebugEnabled())
                    mTraceLog.debug("<<< inc " + pMessage + "\n");
                }
                else if (mLogger.isDebugEnabled()) {
                  mLogger.debug("<<< inc " + pMessage + "\n");
                }
                // receive response
                String pRID = pMessage.getValueString("112");
                // check sended jobs are waitng for responses
                boolean accepted = false;
                // A reply is offered to jobs still waiting for a response in batch order; the
                // first job that accepts it is marked as having received one and takes no more
                // replies.
                for (int j = 0; j < queueSending.size(); j++) {
                  pJob = (IJob)queueSending.elementAt(j);
                  if (pJob != null) {
                    if (pJob.getState() == JobStateEnum.jobWaitingForResponse) {
                      accepted = pJob.onAcceptResponse(pMessage, pRID);
                      if (accepted) {
                        pJob.setState(JobStateEnum.jobReceivedResponse);
                        break;
                      }
                    }
                  }
                }

                // Replies that no job claims are passed on as unsolicited messages.
                if (!accepted) {
                  mReceiver.receiveMessage(pMessage);
                }
              }
            }
          }

          // set finish sending
          for (int k = 0; k < queueSending.size(); k++) {
            pJob = (IJob)queueSending.elementAt(k);
            if (pJob != null) {
              pJob.setState(JobStateEnum.jobFinishedCommunicaton);
            }
          }

          queueSending.removeAllElements();
          synchronized (mLockedQueue) {
            mBusy = false;
          }
        }
      }
    }
  }

  public void stop() {
    mThreadContainer.stop();
  }

  /**
   * A null vector sends nothing and returns null; a null response stream also yields null.
   */
  public Vector request(Vector aJobs) throws GenericException {
    Vector responses = null;

    if (aJobs != null) {
      // output general log
      IJob oJob;
      if (mLogger.isDebugEnabled() || mTraceLog.isDebugEnabled()) {
        if (!aJobs.isEmpty() == true) {
          for (int i = 0; i < aJobs.size(); i++) {
            oJob = (IJob)aJobs.get(i);
            String cmd = oJob.getRequest().getValueString("9028");
            if (cmd != null && "0".equals(cmd)) {
              if (mTraceLog.isDebugEnabled()) {
                mTraceLog.debug("Channel " + mChannel + " Batch Size = " + aJobs.size());
                mTraceLog.debug(">>> out " + oJob.getRequest());
              }
            }
            else if (mLogger.isDebugEnabled()) {
              mLogger.debug("Channel " + mChannel + " Batch Size = " + aJobs.size());
              mLogger.debug(">>> out " + oJob.getRequest());
            }
          }
        }
      }
      // create request
      PStream strmRequest = new PStream();
      IJob job;
      try {
        // All jobs are serialised into one stream, so the whole batch travels in a single send and
        // receive pair, with listener callbacks before and after each step.
        PDasMessageFactory.toXml(strmRequest, aJobs, mDataFormat);
        // before sending
        mCommStatusListener.onSending();
        // send request
        trnSend(strmRequest);
        // after sending
        mCommStatusListener.onSent();
        // before receiving
        mCommStatusListener.onReceiving();
        // receive response
        PStream strmResponse = trnReceive();
        // after receiving
        mCommStatusListener.onReceived();
        // process response
        if (strmResponse != null) {
          responses = PDasMessageFactory.fromXml(strmResponse, mDataFormat);
        }
      }
      catch (Exception ex) {
        StringBuffer requestsBuffer = new StringBuffer();
        for (int i=0; i<aJobs.size(); i++) {
          job = (IJob)aJobs.get(i);
          requestsBuffer.append(job.getRequest());
          requestsBuffer.append("\n");
        }
        mLogger.debug("Error: Communicator::request()");
        mLogger.error(ex.getMessage(), ex);
        mLogger.error(ex.getMessage() + ": " + requestsBuffer);
        GenericException ex1 = new GenericException("problem on communication request: " + ex.getMessage(), ex);
        mCommStatusListener.onError(ex1);
        throw ex1;
      }
    }

    return responses;
  }

}
