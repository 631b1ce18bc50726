/*
 * Job for a user request message. It builds its own request message through the session's factory,
 * reads the request ID (923) and request type (924), stamps the trading session IDs and an
 * optional signature, and becomes ready to communicate. A response whose ID matches is pushed into
 * the session queue. A cancel or error before the response arrives produces a synthetic BF message
 * with 926=6 that carries the error text.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobAsyncUserRequest represent AsyncUserRequest Message
 *
 */
public class JobAsyncUserRequest extends AJob {
	
	/** logger */
	private final Log mLogger = LogFactory.getLog(JobAsyncUserRequest.class);
	
	private String mRequestID;
	private int mUserRequestType;
	private IMessage mRequestMsg;
	
	public JobAsyncUserRequest(PDasTransportSession aDasTransportSession, IMessage aRequestMsg) 
	{
		super(aDasTransportSession);
        mRequestMsg = aDasTransportSession.getMessageFactory().createMessage(aRequestMsg);
        mRequestID = mRequestMsg.getValueString("923");
        mUserRequestType = mRequestMsg.getValueInt("924");
        mRequestMsg.setValue("336", mSession.getTradingSessionID());
        mRequestMsg.setValue("625", mSession.getTradingSessionSubID());
        // Field 9097 is set only when the session returns a signature for this request ID.
        String sign = mSession.getRequestSignature(mRequestID);
        if(sign != null)
            mRequestMsg.setValue("9097", sign);
        
        setState(JobStateEnum.jobReadyToCommunicate);
        
        if (mLogger.isDebugEnabled()) {
        	mLogger.debug("JobAsyncUserRequest Request: \n"+mRequestMsg);
        }
	}

	public void onStartWork() 
	{
	}
	public void onStartCommunication() {
		// save last activity
		mSession.setLastOutActivity(System.currentTimeMillis());
	}
	/**
	 * Accepts only responses whose ID equals this request's 923 value, and returns false for null
	 * or different IDs so the response is not consumed here.
	 */
	public boolean onAcceptResponse(IMessage aResponse, String aRID) {
		if (aRID != null && aRID.equals(mRequestID)) {
			// process response
	        if (mLogger.isDebugEnabled()) {
	        	mLogger.debug("JobAsyncUserRequest Response: \n"+aResponse);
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
	 * onError runs while the state is still the current one; its state check decides whether the
	 * client receives the error, and only then does the job move to jobDestroy.
	 */
	public void onCancel()
	{
		// fire event for client
		onError(new GenericException("0001: Request cancelled"));
		setState(JobStateEnum.jobDestroy);
	}

	public void onError(GenericException aException) {
		// Does nothing once the state's value is above jobWaitingForResponse, so errors are
		// reported only up to the point of waiting for a response.
		if (getState().intValue() > JobStateEnum.jobWaitingForResponse.intValue()) 
		{
			return;
		}
		// create error message
        IMessageFactory factory = mSession.getMessageFactory();
        //!! create message
        IMessage pResponseMsg = factory.createMessage(mSession.getSessionID(), "BF");
        pResponseMsg.setValue("336", mSession.getTradingSessionID());
        pResponseMsg.setValue("625", mSession.getTradingSessionSubID());
        
        pResponseMsg.setValue("923", mRequestMsg.getValueString("923"));
        pResponseMsg.setValue("924", mRequestMsg.getValueString("924"));
        // Uses 926=6 rather than 3, so callMessageListener delivers this message to the client
        // instead of treating it as a forced logoff.
        pResponseMsg.setValue("926", 6);
        pResponseMsg.setValue("927", aException.getMessage());
        mSession.receiveMessage(pResponseMsg);
	}

	public void onTick() 
	{
	}

}
