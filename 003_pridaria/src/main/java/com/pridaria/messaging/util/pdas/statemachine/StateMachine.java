/*
 * Drives jobs through their states on its own thread. Each pass waits up to mTimeout for an event,
 * copies the job list under mLockQueue, and then runs callbacks outside the lock in two phases.
 * The first phase handles cancellation, ticks, work starts and communication starts, and hands
 * started jobs to UniComm in one batch. The second phase handles cancel, finish, reschedule and
 * destroy. An interrupt of the thread, or an event value of -2, ends the loop.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.messaging.util.pdas.Event;
import com.pridaria.messaging.util.pdas.ThreadContainer;
import com.pridaria.messaging.util.pdas.communicator.UniComm;

import java.util.LinkedList;
import java.util.Vector;

public class StateMachine implements Runnable
{
  /**
   * Job list shared with callers of addJob and clearQueue; every access is under mLockQueue.
   */
  private LinkedList mList;
  protected long mTimeout;

  protected final Object          mLockQueue;

  protected UniComm               mUniComm;

  private final Event             mEvent;
  private ThreadContainer         mThreadContainer;
  private boolean                 mRun = true;

  public StateMachine(UniComm aUniComm)
  {
    super();

    mEvent        = Event.synchronizeEvent();
    // Longest wait between passes, so ticks run at least about every 100 ms even with no events.
    mTimeout      = 100;
    mUniComm      = aUniComm;
    mLockQueue    = new Object();
    mList         = new LinkedList();
    mThreadContainer = new ThreadContainer();

    // Interrupting the thread clears mRun and fires event -2, so a waitAll in progress returns -2
    // and the loop breaks.
    mThreadContainer.start(new Thread(this)
    {
        public void interrupt()
        {
            super.interrupt();
            mRun = false;
            //Stop runnable
            mEvent.setEvent(-2);
        }
    });
  }

  public void dispose()
  {
      // The queue is cleared before the thread is stopped.
      clearQueue();
      mThreadContainer.stop();
  }

  /**
   * Change job state to "Cancelling"
   *
   * @return always true
   */
  public boolean cancelWaitingJobs()
  {
    // Only flags jobs; run moves a flagged job to jobCancelling on its next pass, and only from
    // the three early states.
    synchronized(mLockQueue)
    {
      IJob pJob;

      for(int i=0; i < mList.size(); i++)
      {
        pJob = (IJob)mList.get(i);

        if(pJob != null)
          pJob.setCancel(true);
      }
    }

    return true;
  }

  public boolean clearQueue()
  {
    mUniComm.clearQueue();
    cancelWaitingJobs();

    synchronized(mLockQueue)
    {
      mList.clear();
    }

    return true;
  }

  public void run()
  {
    IJob pJob;
    Vector queue = new Vector();
    Vector unicomQueue = new Vector();

    while( mRun )
    {
      // The event value -2 comes from the interrupt override and stops the loop at once.
      if(mEvent.waitAll(mTimeout) == -2)
      {
        mRun = false;
        break;
      }

      //fill queue
      synchronized(mLockQueue)
      {
        // A snapshot is taken so that callbacks run without the lock, and jobs added during a pass
        // are handled on the next one.
        for(int i=0; i < mList.size(); i++)
        {
          pJob = (IJob)mList.get(i);

          if(pJob != null)
            queue.addElement(pJob);
        }
      }

      //process job's state: first
      for(int i = 0; i < queue.size(); i++)
      {
        pJob = (IJob)queue.elementAt(i);

        if(pJob.getCancel())
        {
          if( pJob.getState() == JobStateEnum.jobWaiting
              ||pJob.getState() == JobStateEnum.jobReadyToWork
              ||pJob.getState() == JobStateEnum.jobReadyToCommunicate )
            pJob.setState(JobStateEnum.jobCancelling);
        }

        // These checks run in sequence, so a job whose onTick sets ReadyToCommunicate is started
        // in the same pass.
        if(pJob.getState() == JobStateEnum.jobWaiting)
          pJob.onTick();

        if(pJob.getState() == JobStateEnum.jobReadyToWork)
          pJob.onStartWork();

        if(pJob.getState() == JobStateEnum.jobReadyToCommunicate)
        {
          pJob.onStartCommunication();
          // Set after onStartCommunication returns, so it replaces any state the job set inside
          // that call.
          pJob.setState(JobStateEnum.jobStartedCommunicaton);
          unicomQueue.addElement(pJob);
        }
      }

      //Add Jobs to UniComm for communication
      if(!unicomQueue.isEmpty())
      {
        // Started jobs go to UniComm as one batch per pass.
        mUniComm.addJobs(unicomQueue);
        unicomQueue.removeAllElements();
      }

      //process job's state 2nd
      for(int i = 0; i < queue.size(); i++)
      {
        pJob = (IJob)queue.elementAt(i);

        if(pJob.getState() == JobStateEnum.jobCancelling)
          pJob.onCancel();

        // Also sequential: onFinishCommunication setting jobReschedule gets the job rescheduled in
        // this same pass.
        if(pJob.getState() == JobStateEnum.jobFinishedCommunicaton)
          pJob.onFinishCommunication();

        // Removing and re-adding moves the job to the end of the list, so the other jobs come
        // before it on the next pass.
        if(pJob.getState() == JobStateEnum.jobReschedule)
        {
          {
            synchronized(mLockQueue)
            {
              mList.remove(pJob);
              mList.add(pJob);
            }
          }

          pJob.onReschedule();
        }

        if(pJob.getState() == JobStateEnum.jobDestroy)
        {
          {
            synchronized(mLockQueue)
            {
              mList.remove(pJob);
            }
          }

          pJob.onDestroy();
        }
      }

      // The snapshot is emptied so that the next pass copies the list afresh.
      queue.removeAllElements();
    }
  }

  /**
   * This method adds a new job to queue of job.
   *
   * @return true if the job was added
   */
  public boolean addJob(IJob aJob)
  {
    // The job is appended to the end of the list and first runs on the next pass, which copies the
    // list.
    boolean ret = true;

    synchronized(mLockQueue)
    {
      ret = mList.add(aJob);
    }

    return ret;
  }
}
