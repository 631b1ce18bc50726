/*
 * Extends the message factory with creation methods for messages, field groups and field group
 * lists that each take an extra size argument.
 */
package com.pridaria.messaging;

public interface IMessageFactorySized extends IMessageFactory {
    IMessage createMessage(String aSessionID, String aMsgType, int aSize);
    IFieldGroup createFieldGroup(int aSize);
    IFieldGroupList createFieldGroupList(int aSize);
}
