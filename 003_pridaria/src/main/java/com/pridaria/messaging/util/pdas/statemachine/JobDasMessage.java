/*
 * Runs a repeating pull job that asks the session for queued broadcast, message and mail updates,
 * and reads the newest IDs back from the reply. onTick counts mPullTimer down while the session
 * state is 2 and marks the job ready when it reaches zero. onStartCommunication then builds the
 * request from the IDs the session holds, and onAcceptResponse stores the IDs from the matching
 * reply for the next pull. onFinishCommunication and onReschedule put the job back to waiting, and
 * they restart the countdown only when it has gone negative.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;
import com.pridaria.util.Util;

import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobDasMessage
  extends AJob
{
  private final Log mLogger = LogFactory.getLog(JobDasMessage.class);

  /**
   * Used as indexes into the three-slot entries array in onAcceptResponse; adding 2 gives the
   * ';'-separated field read from the reply line, so the broadcast, message and mail IDs come from
   * the third, fourth and fifth fields.
   */
  public final static int IBRCAST_ID = 0;
  public final static int IMSG_ID    = 1;
  public final static int IMAIL_ID   = 2;

  /**
   * Full countdown that onReschedule restores once mPullTimer has gone below zero.
   */
  protected long                  mPullingInterval;
  /**
   * Sent as the TimeOut group on every pull, and as WaitTime only when positive.
   */
  protected long                  mPullSticking;
  /**
   * Remaining countdown, lowered by onTick; a reply field "9011" or a call to force can replace
   * it.
   */
  protected long                  mPullTimer;

  /**
   * ID of the latest pull; onAcceptResponse claims only replies whose ID equals it, ignoring case.
   */
  protected String                mRequestID;
  protected IMessage              mRequestMsg;

  public JobDasMessage(PDasTransportSession aDasTransportSession,
                       long aPullingInterval, long aPullSticking)
  {
    super(aDasTransportSession);

    mPullingInterval = aPullingInterval;
    mPullSticking    = aPullSticking;
    mCommChannelFirst = 0;
    mCommChannelLast = 0;

    // Starting at the full interval means the first pull waits one whole interval after
    // construction.
    mPullTimer       = mPullingInterval;
    mRequestID       = null;
    mRequestMsg      = null;

    // Init comutation time
    getTimeInterval(true);
  }

  @Override
  public void onTick()
  {
    // The countdown runs only in session state 2; in any other state mPullTimer keeps its value.
    if (mSession.getSessionState()==2)
    {
      mPullTimer -= getTimeInterval(true);

      // For example, with an interval of 1000 and ticks that each return 100, the tenth tick
      // brings the timer to 0 and the job becomes ready.
      if (mPullTimer <= 0)
        setState(JobStateEnum.jobReadyToCommunicate);
    }
  }

  @Override
  public void onStartCommunication()
  {
    mLogger.debug("JobDasMessage::onStartCommunication() start");

    // A fresh request ID for each pull, kept so that onAcceptResponse can match the reply.
    mRequestID  = mSession.getNextRequestID();
    mRequestMsg = mSession.getMessageFactory().createMessage(mSession.getSessionID(), "U54");
    mRequestMsg.setSessionID(mSession.getSessionID());
    mRequestMsg.setValue("336", mSession.getTradingSessionID());
    mRequestMsg.setValue("625", mSession.getTradingSessionSubID());
    mRequestMsg.setValue("112", mRequestID);
    mRequestMsg.setValue("9028", "0"); // 0 - Pull
    // The signature is optional: with a null result, field "9097" is left out.
    String sign = mSession.getRequestSignature(mRequestID);
    if(sign != null)
      mRequestMsg.setValue("9097", sign);

    if (mPullSticking > 0)
    {
      mRequestMsg.setValue("WaitTime", mPullSticking);
    }

    // Each group pairs a name under "9017" with a value under "9018"; the list is attached to the
    // request as field "9016".
    IFieldGroupList pGroupList = mSession.getMessageFactory().createFieldGroupList();
    IFieldGroup pGroup = mSession.getMessageFactory().createFieldGroup();
    // These IDs are the ones onAcceptResponse last stored on the session, so each pull carries the
    // result of the one before it.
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
    pGroup = mSession.getMessageFactory().createFieldGroup();
    pGroup.setValue("9017", "MessageFlags");
    pGroup.setValue("9018",
                    Long.toString(mSession.getConParams().mlMsgFlags));
    pGroupList.put(pGroup);

    String sPollInstrument = mSession.getParameter("POLL_INSTRUMENT");
    // Added only for a non-empty parameter; null and "" both skip the group.
    if (sPollInstrument != null && sPollInstrument.length() > 0)
    {
      mLogger.debug("POLL_INSTRUMENT = " + sPollInstrument);
      pGroup = mSession.getMessageFactory().createFieldGroup();
      pGroup.setValue("9017", "POLL_INSTRUMENT");
      pGroup.setValue("9018", sPollInstrument);
      pGroupList.put(pGroup);
    }
    
    // Unlike WaitTime, the TimeOut group is always sent, even when mPullSticking is zero or
    // negative.
    pGroup = mSession.getMessageFactory().createFieldGroup();
    pGroup.setValue("9017", "TimeOut");
    pGroup.setValue("9018", mPullSticking);
    pGroupList.put(pGroup);

    mRequestMsg.setValue("9016", pGroupList);

    mLogger.debug("JobDasMessage::onStartCommunication() finish");
  }

  //============================================================================
  // Function   : onAcceptResponse
  // Return     : boolean
  // Arguments  : aResponse - DAS like answer
  // Description: Check DAS like message
  //============================================================================
  @Override
  public boolean onAcceptResponse(IMessage aResponse, String aRID)
  {
    // A reply with a null or different request ID is not for this job, and false is returned
    // without touching any state.
    if(aRID != null && mRequestID.equalsIgnoreCase(aRID))
    {
      String msgType = aResponse.getValueString("35");
      if (msgType!=null && msgType.equals("U60"))
      {
        // Overrides the countdown; onReschedule keeps any value that is not negative, so the next
        // pull waits this many units and not the full interval.
        String forceGetMessages = aResponse.getValueString("9011");
        if(forceGetMessages != null){
          mPullTimer = Integer.parseInt(forceGetMessages);
        }
        String sDasLikeMessage = aResponse.getValueString("58");
        StringTokenizer strMessage;
        int i = 0;

        // Early returns here and in the loop still return true, but they skip onReceived and
        // receiveMessage.
        if(sDasLikeMessage == null) return true;
        strMessage = new StringTokenizer(sDasLikeMessage,"\n");
        if( strMessage.countTokens()==0 )
          return true; // DasMesage has end tag and no more lines

        // With IBRCAST_ID equal to 0 the bound is i < 1, so only the first record line is read.
        while(strMessage.hasMoreTokens() && i < IBRCAST_ID+1)
        {
          String sLine = strMessage.nextToken().trim();
          // A one-character line counts as a marker, and the next token, untrimmed, is used in its
          // place; with no next token, the reply is done.
          if(sLine.length()==1)
            if (strMessage.hasMoreTokens())
              sLine = strMessage.nextToken();
            else
              return true; // DasMesage has end tag and no more lines

          switch(i)
          {
            case IBRCAST_ID:
              String[] strLine = Util.splitToArray(sLine, ";");
              if( strLine.length == 0 )
                return true; // DasLikeMessage has no more lines

              String[] entries = new String[IMAIL_ID+1];
              // onReceiving is signalled before the fields are checked, so a short line returns
              // after onReceiving without ever reaching onReceived.
              mSession.onReceiving(IBRCAST_ID);
              // Example: "a;b;11;22;33" yields broadcast 11, message 22 and mail 33, while
              // "a;b;11;22" leaves the mail entry null.
              if( strLine.length > IBRCAST_ID+2 ) entries[IBRCAST_ID] = strLine[IBRCAST_ID+2];
              if( strLine.length > IMSG_ID+2 )    entries[IMSG_ID]    = strLine[IMSG_ID+2];
              if( strLine.length > IMAIL_ID+2 )   entries[IMAIL_ID]   = strLine[IMAIL_ID+2];

              // Only the broadcast and message IDs are required; a null mail ID is still stored on
              // the session.
              if(entries[IBRCAST_ID] == null || entries[IMSG_ID] == null )
                return true; // broadcast record line is not fully filled

              mSession.setBrcastID(entries[IBRCAST_ID]);
              mSession.setMsgID(entries[IMSG_ID]);
              mSession.setMailID(entries[IMAIL_ID]);

              break; // process line of DAS like message
          }
          i++;
        }
        mSession.onReceived(IBRCAST_ID);
      }
      else
      {
        mLogger.debug("JobDasMessage::!!! Not a DASMESSAGE");
        // answer in other format then DASMESSAGE is processed properly
      }

      // Both U60 replies and replies of other types are passed to the session whole.
      mSession.receiveMessage(aResponse);
      return true;
    }
    return false;
  }

  @Override
  public void onFinishCommunication()
  {
    mLogger.debug("onFinishCommunication()");

    setState(JobStateEnum.jobReschedule);
  }

  @Override
  public void onReschedule()
  {
    mLogger.debug("onReschedule()");

    // Example: if a reply set the timer to 200, it stays 200 here; a timer of exactly 0 is also
    // kept, so the next tick makes the job ready at once.
    if(mPullTimer < 0)
      mPullTimer = mPullingInterval;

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

  /**
   * Only shortens the wait: with a timer of 3000, force(500) sets it to 500, and force(5000)
   * changes nothing.
   */
  public void force(long aDelay)
  {
    if (aDelay < mPullTimer)
    {
      mPullTimer=aDelay;
    }
  }
}
