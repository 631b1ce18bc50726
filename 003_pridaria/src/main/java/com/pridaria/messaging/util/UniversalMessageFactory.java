/*
 * Creates messages, field groups, field group lists and fields backed by this package's Universal
 * classes, passing optional size hints to their constructors.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactorySized;

public class UniversalMessageFactory implements IMessageFactorySized {
    public IMessage createMessage(String aSessionID, String aMsgType) {
        return new UniversalMessage(aSessionID, aMsgType);
    }

    public IFieldGroup createFieldGroup() {
        return new UniversalFieldGroup();
    }

    public IFieldGroupList createFieldGroupList() {
        return new UniversalFieldGroupList();
    }

    public IMessage createMessage(String aMsgType) {
        // The null session ID reaches UniversalFieldGroup.setValue(String, String), which stores a
        // SID field of type NONE, so getSessionID returns null.
        return createMessage(null, aMsgType );
    }

    public IMessage createMessage(IFieldGroup fg) {
        return new UniversalMessage(fg);
    }

    public IField createField() {
        return new UniversalField();
    }

    public IMessage createMessage(String aSessionID, String aMsgType, int aSize) {
        return new UniversalMessage(aSessionID, aMsgType, aSize);
    }

    public IFieldGroup createFieldGroup(int aSize) {
        return new UniversalFieldGroup(aSize);
    }

    public IFieldGroupList createFieldGroupList(int aSize) {
        return new UniversalFieldGroupList(aSize);
    }
}
