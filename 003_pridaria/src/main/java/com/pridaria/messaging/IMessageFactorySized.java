package com.pridaria.messaging;

public interface IMessageFactorySized extends IMessageFactory {
    IMessage createMessage(String aSID, String aSessionID, int aOptions);
    IFieldGroup createFieldGroup(int aSize);
    IFieldGroupList createFieldGroupList(int aSize);
}
