package com.pridaria.messaging;

import java.io.PrintStream;

/**
 * This interface describes the FXCM message - it provides a specialized
 * FieldGroup, which beyond regular FiedGroup functionality allows
 * transportation over networks. The session ID and the message type
 * are set aside as IMessage attributes.
 *
 */
public interface IMessage extends IFieldGroup {
    /**
     * Shared tag names. Implementations and callers must agree on these exact strings.
     */
    String TAG_IMESSAGE = "IMessage";
    /**
     * Tag for the session ID.
     */
    String TAG_SID = "SID";
    /**
     * The literal value carries no meaning by itself, so refer to it only through this constant.
     */
    String TAG_PING = "U21";

    /**
     * Get the session ID of the message.
     *
     * @return the session ID of the message.
     */
    String getSessionID();

    /**
     * Get the message type.
     *
     * @return the message type.
     */
    String getMsgType();

    /**
     * Set the session ID of the message.
     *
     * @param aSessionID the session ID of the message.
     * @return true if the session ID is set successfully.
     */
    boolean setSessionID(String aSessionID);

    /**
     * Set the message type.
     *
     * @param aMsgType the message type.
     * @return true if the message type is set successfully.
     */
    boolean setMsgType(String aMsgType);

    /**
     * Print state method. Prints message state into stream.
     *
     * @param aStream the stream for print.
     */
    void printState(PrintStream aStream);
}
