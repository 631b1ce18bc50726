/*
 * Builds messages with PDasMessageFactory, writes them inside IJob proxies through toXml into a
 * PStream, and parses that stream with fromXml under the same format name "pdas". Two further
 * tests feed hand-written XML straight to fromXml: one with padded typed values that must still
 * parse, and one whose v attribute names another format and must throw GenericException. A
 * separate test copies a message through createMessage(IMessage) and checks that a byte-array
 * field comes through.
 */
package com.pridaria.messaging.util.pdas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.pdas.statemachine.IJob;

import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

/**
 * The request XML that PDasMessageFactory writes reads back, through the response parser, as the
 * same message: typed fields, markup characters and lists nested in list groups.
 */
public class PDasMessageFactoryTest {

    @Test
    public void requestXmlReadsBackAsTheSameMessage() throws Exception {
        PDasMessageFactory f = PDasMessageFactory.getInstance();
        IMessage msg = f.createMessage(null, "U54.Batch");
        // The text holds markup characters, double quotes and a newline, so escaping is checked
        // both on write and on read.
        msg.setValue("112", "a<b>&\"c\"\nd");
        msg.setValue("9073", 0);
        // 12345678901 is above the int range, so reading it back with getValueLong proves the long
        // type was written and parsed, not an int.
        msg.setValue("9000", 12345678901L);
        msg.setValue("44", 1.25);
        IFieldGroupList batch = f.createFieldGroupList();
        IFieldGroup inner = f.createFieldGroup();
        inner.setValue("35", "U55");
        IFieldGroupList params = f.createFieldGroupList();
        IFieldGroup param = f.createFieldGroup();
        param.setValue("9017", "DAS");
        params.put(param);
        // A list nested in a group of another list, so toXml and fromXml must recurse two list
        // levels deep.
        inner.setValue("9016", params);
        batch.put(inner);
        msg.setValue("9036", batch);

        Vector jobs = new Vector();
        // The proxy's handler returns msg for every method called on it, which is all toXml needs
        // to get the message out of each job in the vector.
        jobs.add(Proxy.newProxyInstance(IJob.class.getClassLoader(), new Class[] {IJob.class}, (proxy, method, args) -> msg));
        PStream xml = new PStream(4);
        PDasMessageFactory.toXml(xml, jobs, "pdas");
        Vector back = PDasMessageFactory.fromXml(xml, "pdas");

        assertEquals(1, back.size());
        IMessage m = (IMessage) back.get(0);
        assertEquals("U54.Batch", m.getMsgType());
        assertEquals("a<b>&\"c\"\nd", m.getValueString("112"));
        // The message was created with a null session ID, so none is written and none is read
        // back.
        assertNull(m.getSessionID());
        assertEquals(0, m.getValueInt("9073"));
        assertEquals(12345678901L, m.getValueLong("9000"));
        assertEquals(1.25, m.getValueDouble("44"), 0);
        IFieldGroup g = m.getValueList("9036").getFirst();
        assertEquals("U55", g.getValueString("35"));
        assertEquals("DAS", g.getValueList("9016").getFirst().getValueString("9017"));

    }

    @Test
    public void aCopiedMessageKeepsItsByteFields() {
        PDasMessageFactory f = PDasMessageFactory.getInstance();
        IMessage msg = f.createMessage(null, "U54");
        msg.setValue("9001", new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, f.createMessage(msg).getValueBytes("9001"));
    }

    @Test
    public void indentedTypedFieldsAreRead() throws Exception {
        PStream xml = new PStream();
        // Each typed value sits between newlines and spaces, for example "\n   12345678901\n  "
        // with t="l", so the reads below show that fromXml trims the text before parsing it as a
        // long or an int.
        xml.write("<fxmsg v=\"pdas\">\n <m>\n  <f n=\"35\">U55</f>\n  <f n=\"9000\" t=\"l\">\n   12345678901\n  </f>\n  <f n=\"9073\" t=\"i\"> 7 </f>\n </m>\n</fxmsg>".getBytes());
        IMessage m = (IMessage) PDasMessageFactory.fromXml(xml, "pdas").get(0);
        assertEquals(12345678901L, m.getValueLong("9000"));
        assertEquals(7, m.getValueInt("9073"));
    }

    @Test(expected = GenericException.class)
    public void anotherDataFormatIsRejected() throws Exception {
        PStream xml = new PStream();
        // Otherwise a valid document, but v="other" does not match the "pdas" format that fromXml
        // is asked to read.
        xml.write("<fxmsg v=\"other\"><m><f n=\"35\">0</f></m></fxmsg>".getBytes());
        PDasMessageFactory.fromXml(xml, "pdas");
    }
}
