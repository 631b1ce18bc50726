/*
 * Checks two MessageFactory paths: a message whose fields were walked with getFirst/getNext still
 * survives a Java object-stream round trip with its value, and a message created with neither
 * session ID nor type is copied by createMessage(IMessage) with its null type and its fields kept.
 */
package com.pridaria.messaging.util.multicast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridaria.messaging.IField;
import com.pridaria.messaging.IMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class MessageFactoryTest {

    @Test
    public void aWalkedMessageIsSerialized() throws Exception {
        IMessage msg = MessageFactory.getInstance().createMessage("S1", "U54");
        msg.setValue("1", "x");
        // The empty loop only moves the message's field cursor past its last field, so the round
        // trip below shows that this cursor state does not stop serialization.
        for (IField f = msg.getFirst(); f != null; f = msg.getNext()) {
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(msg);
        IMessage copy = (IMessage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("x", copy.getValueString("1"));
    }

    @Test
    public void aMessageWithoutTypeIsCopied() {
        IMessage msg = MessageFactory.getInstance().createMessage(null, null);
        msg.setValue("1", "x");
        IMessage copy = MessageFactory.getInstance().createMessage(msg);
        assertNull(copy.getMsgType());
        assertEquals("x", copy.getValueString("1"));
    }
}
