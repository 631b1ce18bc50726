/*
 * Carries one caller-supplied request through a single round trip. The constructor copies the
 * message, adds the optional signature and marks the job ready at once. onStartCommunication fills
 * in the session's IDs at send time, and onAcceptResponse keeps the reply whose request ID
 * matches. onError puts a synthesized error reply in its place, so that getResponse has a result
 * either way. onTick and onReschedule do nothing, because the job is never rescheduled.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

public class JobDasRequest
  extends AJob
{
  private String                  mRequestID;
  private IMessage                mRequestMsg;
  private IMessage                mResponseMsg;

  public JobDasRequest(PDasTransportSession aDasTransportSession,
                       IMessage aRequestMsg)
  {
    super(aDasTransportSession);

    // The request is rebuilt through the factory from the caller's message, and its own field
    // "112" becomes the ID used to match the reply.
    mRequestMsg = aDasTransportSession.getMessageFactory().createMessage(aRequestMsg);
    mRequestID = mRequestMsg.getValueString("112");
    String sign = mSession.getRequestSignature(mRequestID);
    if(sign != null)
      mRequestMsg.setValue("9097", sign);
    mResponseMsg  = null;

    // Ready from the start, so the state machine sends it on its next pass without any countdown.
    setState(JobStateEnum.jobReadyToCommunicate);
  }

  @Override
  public void onStartCommunication()
  {
    // Session and trading IDs are set when the request is sent, not when it is built, so they
    // reflect the session at send time.
    mRequestMsg.setSessionID(mSession.getSessionID());
    mRequestMsg.setValue("336", mSession.getTradingSessionID());
    mRequestMsg.setValue("625", mSession.getTradingSessionSubID());

    setState(JobStateEnum.jobWaitingForResponse);
  }

  @Override
  public boolean onAcceptResponse(IMessage aResponse, String aRID)
  {
    if(aRID != null && mRequestID.equalsIgnoreCase(aRID))
    {
      mResponseMsg = aResponse;

      return true;
    }

    return false;
  }

  @Override
  public void onStartWork(){}

  @Override
  public void onFinishCommunication()
  {
    // The job ends here; the state machine has no branch for jobDone, so no further callback runs
    // for it.
    setState(JobStateEnum.jobDone);
  }

  @Override
  public IMessage getRequest()
  {
    return mRequestMsg;
  }

  public IMessage getResponse()
  {
    return mResponseMsg;
  }

  @Override
  public void onError(GenericException aException)
  {
     // Builds a "BF" reply carrying the original request ID and "9028" value, with the exception
     // text in "927", so a caller reading getResponse sees the failure.
     mResponseMsg = mSession.getMessageFactory().createMessage(mSession.getSessionID(), "BF");
     mResponseMsg.setValue("336", mSession.getTradingSessionID());
     mResponseMsg.setValue("625", mSession.getTradingSessionSubID());
     mResponseMsg.setValue("112", mRequestMsg.getValueString("112"));
     mResponseMsg.setValue("9028", mRequestMsg.getValueInt("9028"));
     mResponseMsg.setValue("926", 2);
     mResponseMsg.setValue("927", aException.getMessage());
  }

  @Override
  public void onTick() {}
  @Override
  public void onReschedule() {}
}
