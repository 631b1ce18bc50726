/*
 * Runs a repeating ping job on a fixed countdown. While the session state is 2, onTick subtracts
 * elapsed time from mPingTimer and marks the job ready at zero or below. onStartCommunication
 * builds a request carrying the session's current broadcast, message and mail IDs and records the
 * send time as the session's last outgoing activity. A reply is accepted only by matching request
 * ID, and its content is not read. onFinishCommunication restarts the full countdown before the
 * job returns to waiting.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobDasPinger
  extends AJob
{
  private final Log mLogger = LogFactory.getLog(JobDasPinger.class);

  /**
   * Full countdown that onFinishCommunication restores after each ping.
   */
  protected long                  mPingTimeout;
  /**
   * Remaining time before the next ping; it goes down only in session state 2.
   */
  protected long                  mPingTimer;

  protected String                mRequestID;
  protected IMessage              mRequestMsg;

  public JobDasPinger(PDasTransportSession aDasTransportSession, long aPingTimeout)
  {
    super(aDasTransportSession);

    mPingTimeout     = aPingTimeout;
    mPingTimer       = aPingTimeout;
    mRequestID       = null;
    mRequestMsg      = null;

    // Init comutation time
    getTimeInterval(true);
  }

  @Override
  public void onTick()
  {
    if (mSession.getSessionState()==2)
    {
      mPingTimer -= getTimeInterval(true);

      // Zero and negative values both trigger the ping, so a tick that overshoots still fires it.
      if (mPingTimer <= 0)
      {
        mLogger.debug("onTick()");

        setState(JobStateEnum.jobReadyToCommunicate);
      }
    }
  }

  @Override
  public void onStartCommunication()
  {
    mLogger.debug("onStartCommunication() start");

    // A new request ID per ping, kept for matching the reply in onAcceptResponse.
    mRequestID  = mSession.getNextRequestID();
    mRequestMsg = mSession.getMessageFactory().createMessage(mSession.getSessionID(), "U54");
    mRequestMsg.setSessionID(mSession.getSessionID());
    mRequestMsg.setValue("336", mSession.getTradingSessionID());
    mRequestMsg.setValue("625", mSession.getTradingSessionSubID());
    mRequestMsg.setValue("112", mRequestID);
    // This value in "9028" is the only request field that differs from the pull built by
    // JobDasMessage.
    mRequestMsg.setValue("9028", "37");
    String sign = mSession.getRequestSignature(mRequestID);
    if(sign != null)
      mRequestMsg.setValue("9097", sign);

    IFieldGroupList pGroupList = mSession.getMessageFactory().createFieldGroupList();
    IFieldGroup pGroup = mSession.getMessageFactory().createFieldGroup();
    pGroup.setValue("9017", "BrcastID");
    pGroup.setValue("9018", mSession.getBrcastID());
    pGroupList.put(pGroup);
    pGroup = mSession.getMessageFactory().createFieldGroup();
    pGroup.setValue("9017", "MsgID");
    pGroup.setValue("9018", mSession.getMsgID());
    pGroupList.put(pGroup);
    pGroup = mSession.getMessageFactory().createFieldGroup();
    pGroup.setValue("9017", "MailID");
    pGroup.setValue("9018", mSession.getMailID());
    pGroupList.put(pGroup);

    mRequestMsg.setValue("9016", pGroupList);

    // Updates the outgoing activity time, which JobKeepAlive reads when deciding whether the link
    // has been idle.
    mSession.setLastOutActivity(System.currentTimeMillis());

    mLogger.debug("onStartCommunication() finish");
  }

  @Override
  public boolean onAcceptResponse(IMessage aResponse, String aRID)
  {
    mLogger.debug("onAcceptResponse()");

    // The reply is only claimed by ID; no field of it is read or passed on.
    if(aRID != null && mRequestID.equalsIgnoreCase(aRID))
    {
      return true;
    }

    return false;
  }

  @Override
  public void onFinishCommunication()
  {
    mLogger.debug("onFinishCommunication()");

    // Resetting here and not in onReschedule means every ping waits the full mPingTimeout,
    // whatever the timer reached before.
    mPingTimer = mPingTimeout;
    setState(JobStateEnum.jobReschedule);
  }

  @Override
  public void onReschedule()
  {
    mLogger.debug("onReschedule()");

    setState(JobStateEnum.jobWaiting);
  }

  @Override
  public void onStartWork(){}

  @Override
  public IMessage getRequest()
  {
    return mRequestMsg;
  }

  @Override
  public void onError(GenericException aException) {}
}
