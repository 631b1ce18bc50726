/*
 * Fixed set of job states, built as a class with a private constructor so that no other instances
 * can exist. StateMachine compares states by identity to decide which job callback to run. Each
 * state has an integer code from 0 to 10 and a display name.
 */
package com.pridaria.messaging.util.pdas.statemachine;

/**
 *
 * Description: State table to manage job state.
 *
 *
 */
public class JobStateEnum
{
  /**
   * StateMachine moves a cancelled job here only from Waiting, ReadyToWork or ReadyToCommunicate,
   * and calls onCancel on each pass while it stays here.
   */
  public static final JobStateEnum  jobCancelling;
  public static final JobStateEnum  jobWaiting;                   // Waiting for time tick
  public static final JobStateEnum  jobReadyToWork;               // Ready to handle other job parts like prepare or/and validate
  public static final JobStateEnum  jobReadyToCommunicate;        // Ready to make communication with server
  public static final JobStateEnum  jobStartedCommunicaton;       // Communication has been started
  public static final JobStateEnum  jobWaitingForResponse;        // Waiting for server response
  public static final JobStateEnum  jobReceivedResponse;          // Server response
  public static final JobStateEnum  jobFinishedCommunicaton;      // Communication has been finished
  /**
   * StateMachine has no branch for this state, so a job left in it gets no further callback.
   */
  public static final JobStateEnum  jobDone;
  /**
   * StateMachine moves a job in this state to the end of its list and then calls onReschedule.
   */
  public static final JobStateEnum  jobReschedule;
  /**
   * StateMachine removes a job in this state from its list and then calls onDestroy.
   */
  public static final JobStateEnum  jobDestroy;

  /**
   * Created once when the class loads, so == comparisons against these fields hold everywhere.
   */
  static
  {
    jobCancelling                = new JobStateEnum(0, "Cancelling");
    jobWaiting                   = new JobStateEnum(1, "Waiting");
    jobReadyToWork               = new JobStateEnum(2, "ReadyToWork");
    jobReadyToCommunicate        = new JobStateEnum(3, "ReadyToCommunicate");
    jobStartedCommunicaton       = new JobStateEnum(4, "StartedCommunicaton");
    jobWaitingForResponse        = new JobStateEnum(5, "WaitingForResponse");
    jobReceivedResponse          = new JobStateEnum(6, "ReceivedResponse");
    jobFinishedCommunicaton      = new JobStateEnum(7, "FinishedCommunicaton");
    jobDone                      = new JobStateEnum(8, "Done");
    jobReschedule                = new JobStateEnum(9, "Reschedule");
    jobDestroy                   = new JobStateEnum(10, "Destroy");
  }

  private int mValue;
  private String mType;

  private JobStateEnum(int aiValue, String aType)
  {
    mValue = aiValue;
    mType = aType;
  }

  public int intValue()
  {
    return mValue;
  }

  public String getType()
  {
    return mType;
  }

  /**
   * The text shows the code and name, for example "JobStateEnum{miValue=3,
   * mType='ReadyToCommunicate'}".
   */
  public String toString()
  {
    final StringBuffer sb = new StringBuffer();
    sb.append("JobStateEnum");
    sb.append("{miValue=").append(mValue);
    sb.append(", mType='").append(mType).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
