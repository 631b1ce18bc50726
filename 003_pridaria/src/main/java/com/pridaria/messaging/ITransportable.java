package com.pridaria.messaging;

import com.pridaria.entity.ICode;

/**
 * This interface defines transportable object - one,
 * which is able to exchange its attributes info with hosts through message.
 * If an object is Transportable, there should be type code provided.
 *
 */
public interface ITransportable {
    /**
     * Converts current Transportable to message.
     *
     * @param aSenderSub message SenderSub.
     * @param aFactory   message factory.
     * @return message.
     */
    IMessage toMessage(String aSenderSub, IMessageFactory aFactory);

    /**
     * Converts current Transportable to message.
     *
     * @param aSubID     message subID.
     * @param aSenderSub message SenderSub.
     * @param aTarget    message Target.
     * @param aTargetSub message TargetSub.
     * @param aLevel     message level.
     * @param aFactory   message factory.
     * @return message.
     */
    IMessage toMessage(String aSubID, String aSenderSub, String aTarget, String aTargetSub, int aLevel, IMessageFactory aFactory);

    /**
     * Fills the transportable by message attibutes.
     *
     * @param aMessage fill with.
     * @return success or fail.
     */
    boolean fill(IMessage aMessage);

    /**
     * Updates the transportable by message attibutes.
     *
     * @param aMessage update with.
     * @return success or fail.
     */
    boolean update(IMessage aMessage);

    /**
     * Validates the object.
     *
     * @return validation attribute.
     */
    boolean isValid();

    /**
     * Returns the type of the transportable.
     *
     * @return the type
     */
    ICode getType();

    /**
     * Returns ID of trading session to which this transportable belongs.
     *
     * @return ID of trading session
     */
    String getTradingSessionID();

    /**
     * Returns the sub-ID of trading session to which this transportable belongs.
     *
     * @return the sub-ID of trading session.
     */
    String getTradingSessionSubID();

    /**
     * Returns the request ID of this transportable.
     *
     * @return the request ID
     */
    String getRequestID();

    /**
     * Returns the timestamp when this transportable was created.
     *
     * @return the timestamp.
     */
    long getMakingTime();
}
