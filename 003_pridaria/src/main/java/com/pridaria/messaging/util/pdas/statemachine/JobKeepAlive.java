/*
 * Sends test requests to keep an idle session alive and closes the session when they go
 * unanswered. onTick measures idle time from the older of the session's last incoming and outgoing
 * activity. Once both that idle time and the time since the last reschedule exceed
 * mTestRequestTimeout, it either sends a request or, after six unanswered sends, closes the
 * session. onSendRequest counts each send, and a matching reply or renewed activity resets the
 * count to zero. Servers whose version is null or starts with "1." are skipped.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.UniversalUserSession;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;
import com.pridaria.util.logging.Utils;

import org.apache.commons.logging.Log;

public class JobKeepAlive
  extends AJob
{
  private final Log mLogger = Utils.getLog(JobKeepAlive.class);
  /**
   * Separate logger for message traces, named under UniversalUserSession; requests are traced only
   * when it has trace enabled.
   */
  private final Log mTraceMessageLogger = Utils.getLog("develop.trace.message." + UniversalUserSession.class.getName());

  protected long                  mTestRequestTimeout;

  protected String                mRequestID;
  protected IMessage              mRequestMsg;

  /**
   * Number of sends with no matching reply; each onSendRequest raises it, and a matched reply or
   * fresh activity resets it.
   */
  protected int                   mUnansweredRequests;

  public JobKeepAlive(PDasTransportSession aDasTransportSession, long aTestRequestTimeout)
  {
    super(aDasTransportSession);

    mTestRequestTimeout = aTestRequestTimeout;
    mCommChannelFirst = 0;
    mCommChannelLast = 0;

    mRequestID = null;
    mRequestMsg = null;

    mUnansweredRequests = 0;

    // Init comutation time
    getTimeInterval(true);
  }

  @Override
  public void onTick()
  {
    if (mSession.getSessionState()==2)
    {
      // Measured from the older timestamp: with last in at 10000, last out at 12000 and now at
      // 20000, diff is 10000.
      long diff = System.currentTimeMillis() - (mSession.getLastInActivity() < mSession.getLastOutActivity() ? mSession.getLastInActivity() : mSession.getLastOutActivity());
      if( diff > mTestRequestTimeout )
      {
        // check if stickiness runs longer than ping timeout for inactive clients
        if( getTimeInterval(false) > mTestRequestTimeout )
        {
          // Null and "1." versions are both skipped: the job reschedules instead of sending.
          String serverVersion = mSession.getServerVersion();
          if (serverVersion==null || serverVersion.startsWith("1."))
          {
            if (mLogger.isDebugEnabled())
              mLogger.debug("PDas server does not support 'SessionKeepAlive' feature. PDas server version is " + serverVersion);
            setState(JobStateEnum.jobReschedule);
            return;
          }

          mLogger.debug("mUnansweredRequests::" + mUnansweredRequests);
          // Counts 0 through 5 still send; when a tick finds the count at 6, the job stops sending
          // and closes the session.
          if( mUnansweredRequests < 6 )
          {
            setState(JobStateEnum.jobReadyToCommunicate);
          }
          else
          {
            setState(JobStateEnum.jobReschedule);
            mLogger.debug("Keep Alive forced job rescedule 1");
            mSession.onClosed();
            mLogger.debug("Keep Alive forced job rescedule 2");
          }
        }
      }
      else
      {
        // Activity within the timeout shows the link is alive, so any unanswered count is cleared.
        if( mUnansweredRequests > 0 )
        {
          mLogger.debug("reset mUnansweredRequests::" + mUnansweredRequests);
          mUnansweredRequests = 0;
        }
      }
    }
  }

  @Override
  public void onStartCommunication()
  {
    mRequestID = mSession.getNextRequestID();
    mRequestMsg = mSession.getMessageFactory().createMessage(mSession.getSessionID(), "1");
    mRequestMsg.setSessionID(mSession.getSessionID());
    mRequestMsg.setValue("336", mSession.getTradingSessionID());
    mRequestMsg.setValue("625", mSession.getTradingSessionSubID());
    mRequestMsg.setValue("112", mRequestID);
    String sign = mSession.getRequestSignature(mRequestID);
    if(sign != null)
      mRequestMsg.setValue("9097", sign);

    mLogger.debug("JobKeepAlive.onStartCommunication() sending = " + mRequestMsg);

    // Marks outgoing activity now; diff still uses the older of the two timestamps, so a silent
    // peer keeps it growing.
    mSession.setLastOutActivity(System.currentTimeMillis());
  }

  @Override
  public boolean onAcceptResponse(IMessage aResponse, String aRID)
  {
    mLogger.debug("JobKeepAlive.onAcceptResponse()");

    if(aRID != null && aRID.equalsIgnoreCase(mRequestID))
    {
      // The comparison runs on aRID, so a null mRequestID never matches and never throws here.
      mUnansweredRequests = 0;
      return true;
    }

    return false;
  }

  @Override
  public void onFinishCommunication()
  {
    mLogger.debug("JobKeepAlive.onFinishCommunication() sent = " + mRequestMsg);
    if (mTraceMessageLogger.isTraceEnabled())
    {
      mTraceMessageLogger.trace("out >>> "+ FixObjectFactory.toObject(mRequestMsg));
    }

    setState(JobStateEnum.jobReschedule);
  }

  @Override
  public void onReschedule()
  {
    mLogger.debug("JobKeepAlive.onReschedule()");

    // Restarts the interval, so the second check in onTick waits a full timeout after every
    // reschedule.
    getTimeInterval(true);
    setState(JobStateEnum.jobWaiting);
  }

  @Override
  public void onError(GenericException aException) {}

  @Override
  public void onSendRequest()
  {
    // Counted at send time, so a request without a reply leaves the count raised until a reply or
    // renewed activity resets it.
    mUnansweredRequests++;

    setState(JobStateEnum.jobWaitingForResponse);
  }

  @Override
  public void onStartWork(){}

  @Override
  public IMessage getRequest()
  {
    return mRequestMsg;
  }
}
