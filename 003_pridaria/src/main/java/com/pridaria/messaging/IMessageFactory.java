package com.pridaria.messaging;

/**
 * This interface describes the message factory - it creates message
 * fields, field groups, field group lists and messages.
 *
 */
public interface IMessageFactory {
    /**
     * Create field method. This method creates new message field.
     *
     * @return the message field.
     */
    IField createField();

    /**
     * Create field group method. This method creates new message field group.
     *
     * @return the message field group.
     */
    IFieldGroup createFieldGroup();

    /**
     * Create field group list method. This method creates new message field
     * group list.
     *
     * @return the message field group list.
     */
    IFieldGroupList createFieldGroupList();

    /**
     * Create message method. This method creates new message of the given
     * message type and with the given session ID.
     *
     * @param aSessionID the session ID.
     * @param aMsgType   the message type.
     * @return the message.
     */
    IMessage createMessage(String aSessionID, String aMsgType);

    /**
     * Create message method. This method creates new message of the given
     * message type.
     *
     * @param aMsgType the message type.
     * @return the message.
     */
    IMessage createMessage(String aMsgType);

    /**
     * Create message method. This method creates new message which totaly duplicate layout of
     * specified FieldGroup.
     *
     * @param aFieldGroup the field group that will be used as a layout for message
     * @return the message.
     */
    IMessage createMessage(IFieldGroup aFieldGroup);
}
