/*
 * Job for a DAS command message, keyed by request ID 112 and command ID 9028. Command 37 is
 * answered locally by onStartWork with a U55 reply, unless its 9016 group list has a force entry
 * whose 9018 value is Y. All other commands, and a forced 37, become ready to communicate, and a
 * response with a matching ID is pushed into the session queue. Cancel or error before the
 * response produces a U52 message with 9025=-1 and the error text in fields 58 and 9029, plus a
 * LIST_ID group when the request carried field 262.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobDasCommand represent DASCommand Message
 *
 */
public class JobDasCommand extends AJob {
	
	/** logger */
	private final Log mLogger = LogFactory.getLog(JobDasCommand.class);
	
	private String mRequestID;
	private int mFXCMCommandID;
	private IMessage mRequestMsg;
	
	public JobDasCommand(PDasTransportSession aDasTransportSession, IMessage aRequestMsg) 
	{
		super(aDasTransportSession);
        mRequestMsg = aDasTransportSession.getMessageFactory().createMessage(aRequestMsg);
        mRequestID = mRequestMsg.getValueString("112");
        mFXCMCommandID = mRequestMsg.getValueInt("9028");
        mRequestMsg.setValue("336", mSession.getTradingSessionID());
        mRequestMsg.setValue("625", mSession.getTradingSessionSubID());
        
        String sign = mSession.getRequestSignature(mRequestID);
        if(sign != null)
            mRequestMsg.setValue("9097", sign);

        // Example: command 37 with a group {9017=force, 9018=Y} goes to jobReadyToCommunicate.
        // With 9018=N, or with no force group, it goes to jobReadyToWork and is answered locally.
        // Any other command ID goes straight to jobReadyToCommunicate.
        if (37 == mFXCMCommandID) {
        	boolean forceAlive = false;
        	IFieldGroupList grList = mRequestMsg.getValueList("9016");
            if (grList != null) {
            	for (Object item : grList.values()) {
            		IFieldGroup gr = (IFieldGroup) item;
            		// Only the first force entry decides the outcome; the loop stops there.
            		if ("force".equals(gr.getValueString("9017")) ) {
            			forceAlive = "Y".equals(gr.getValueString("9018"));
            			break;
            		}
            	}
            }
            if (forceAlive) {
    	        if (mLogger.isDebugEnabled()) {
    	        	mLogger.debug("JobDasCommand bypass force alive: \n"+mRequestMsg);
    	        }
                setState(JobStateEnum.jobReadyToCommunicate);         
            }
            else {
            	setState(JobStateEnum.jobReadyToWork);
            }
        }
        else {
        	setState(JobStateEnum.jobReadyToCommunicate);
        }
	    if (mLogger.isDebugEnabled()) {
	    	mLogger.debug("JobDasCommand Request: \n"+mRequestMsg);
	    }
	    
	}
	
	public int getCommandID() {
		return mFXCMCommandID;
	}	

	//Bypass worker execution: answer the request locally
	public void onStartWork() 
	{
        IMessage pResponseMsg =  mSession.getMessageFactory().createMessage(mSession.getSessionID(), "U55");
        pResponseMsg.setValue("336", mSession.getTradingSessionID());
        pResponseMsg.setValue("625", mSession.getTradingSessionSubID());
                
        pResponseMsg.setValue("112", mRequestMsg.getValueString("112"));
        pResponseMsg.setValue("9028", mRequestMsg.getValueInt("9028"));
		IFieldGroupList list = mSession.getMessageFactory().createFieldGroupList();
		IFieldGroup group = mSession.getMessageFactory().createFieldGroup();
		group.setValue("9017", "DAS");
		group.setValue("9018", "0\n");
		list.put(group);
		pResponseMsg.setValue("9016", list);
		
		mSession.receiveMessage(pResponseMsg);
		// The job is destroyed right after its reply is queued, so no communication phase follows.
		setState(JobStateEnum.jobDestroy);
	}
	public void onStartCommunication() {
		// save last activity
		mSession.setLastOutActivity(System.currentTimeMillis());
	}
	/**
	 * Accepts only responses whose ID equals this request's 112 value; null or different IDs
	 * return false.
	 */
	public boolean onAcceptResponse(IMessage aResponse, String aRID) {
		if (aRID != null && aRID.equals(mRequestID)) {
			// process response
	        if (mLogger.isDebugEnabled()) {
	        	mLogger.debug("JobDasCommand Response: \n"+aResponse);
	        }
			mSession.receiveMessage(aResponse); 
			return true;
		}
		return false;
	}
	/**
	 * Calls force on the session, then marks the job for destruction.
	 */
	public void onFinishCommunication() 
	{
		if (mSession != null) 
			mSession.force();
		setState(JobStateEnum.jobDestroy);
	}
	
	public void onReschedule() 
	{
	}
	public IMessage getRequest() 
	{
		return mRequestMsg;
	}
	/**
	 * onError runs before the state becomes jobDestroy, because onError checks the current state.
	 */
	public void onCancel()
	{
		// fire event for client
		onError(new GenericException("0001: Request cancelled"));
		setState(JobStateEnum.jobDestroy);
	}

	public void onError(GenericException aException) {
		// Does nothing once the state's value is above jobWaitingForResponse.
		if (getState().intValue() > JobStateEnum.jobWaitingForResponse.intValue()) 
		{
			return;
		}
		// create error message
        IMessageFactory factory = mSession.getMessageFactory();
        //!! create message
        IMessage pResponseMsg = factory.createMessage(mSession.getSessionID(), "U52");
        pResponseMsg.setValue("336", mSession.getTradingSessionID());
        pResponseMsg.setValue("625", mSession.getTradingSessionSubID());
        
        pResponseMsg.setValue("112", mRequestMsg.getValueString("112"));
        pResponseMsg.setValue("9028", mRequestMsg.getValueInt("9028"));
        // The LIST_ID group is added only when the request carried field 262, and it repeats that
        // value.
        if (mRequestMsg.getValueString("262") != null) {
            IFieldGroupList list = factory.createFieldGroupList();
            IFieldGroup group = factory.createFieldGroup();
            group.setValue("9017", "LIST_ID");
            group.setValue("9018", mRequestMsg.getValueString("262"));
            list.put(group);
            pResponseMsg.setValue("9016", list);
        }
        // Sets 9025 to -1 and puts the exception text in both 58 and 9029.
        pResponseMsg.setValue("9025", -1);
        pResponseMsg.setValue("58", aException.getMessage());
        pResponseMsg.setValue("9029", aException.getMessage());
        
        mSession.receiveMessage(pResponseMsg);
	}

	public void onTick() 
	{
	}

}
