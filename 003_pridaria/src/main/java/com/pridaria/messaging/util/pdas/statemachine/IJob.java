package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IMessage;

/**
 * A unit of work that the StateMachine drives through its JobStateEnum states and a Communicator
 * sends: its request, and the handling of the response or error that comes back.
 */
public interface IJob {
    JobStateEnum getState();

    /**
     * @return the previous state
     */
    JobStateEnum setState(JobStateEnum aState);

    boolean getCancel();

    void setCancel(boolean aCancel);

    int getCommChannelFirst();

    int getCommChannelLast();

    IMessage getRequest();

    void onTick();

    void onStartWork();

    void onStartCommunication();

    void onSendRequest();

    /**
     * @return true when the response belongs to this job
     */
    boolean onAcceptResponse(IMessage aResponse, String aRequestID);

    void onFinishCommunication();

    void onReschedule();

    void onCancel();

    void onDestroy();

    void onError(GenericException aException);
}
