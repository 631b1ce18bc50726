package com.pridaria.messaging.util.pdas;

import com.pridaria.GenericException;
import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.UniversalMessageFactory;
import com.pridaria.messaging.util.pdas.statemachine.IJob;
import com.pridaria.messaging.util.pdas.xml.PXmlParser;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Message factory of the pdas transport, and its XML codec: toXml writes the requests of a batch
 * of jobs as
 * <code>&lt;fxmsg v="format"&gt;&lt;m&gt;&lt;f n="tag" t="type"&gt;value&lt;/f&gt;</code>
 * <code>&lt;l n="tag"&gt;&lt;g&gt;...&lt;/g&gt;&lt;/l&gt;&lt;/m&gt;&lt;/fxmsg&gt;</code>,
 * the grammar that PXmlParser reads back in fromXml.
 */
public class PDasMessageFactory extends UniversalMessageFactory {

    private static final PDasMessageFactory cInstance = new PDasMessageFactory();

    public static PDasMessageFactory getInstance() {
        return cInstance;
    }

    /**
     * Writes one message element per job request.
     * @param aStream output
     * @param aJobs jobs (IJob) whose requests are written
     * @param aDataFormat value of the root's "v" attribute
     */
    public static void toXml(PStream aStream, Vector aJobs, String aDataFormat) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fxmsg v=\"");
        sb.append(escape(aDataFormat)).append("\">\n");
        for (int i = 0; i < aJobs.size(); i++) {
            IMessage msg = ((IJob) aJobs.get(i)).getRequest();
            if (msg != null) {
                sb.append("<m>");
                appendFields(sb, msg);
                sb.append("</m>\n");
            }
        }
        sb.append("</fxmsg>\n");
        aStream.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void appendFields(StringBuilder aSb, IFieldGroup aGroup) {
        for (IField field : aGroup.values()) {
            int type = field.getDatatype().getIntCode();
            if (type == IField.DATATYPE_LIST.getIntCode()) {
                aSb.append("<l n=\"").append(escape(field.getName())).append("\">");
                for (IFieldGroup group : field.getValueList().values()) {
                    aSb.append("<g>");
                    appendFields(aSb, group);
                    aSb.append("</g>");
                }
                aSb.append("</l>");
            } else if (field.getValueString() != null) {
                aSb.append("<f n=\"").append(escape(field.getName())).append('"');
                if (type == IField.DATATYPE_INT.getIntCode()) {
                    aSb.append(" t=\"i\"");
                } else if (type == IField.DATATYPE_LONG.getIntCode()) {
                    aSb.append(" t=\"l\"");
                } else if (type == IField.DATATYPE_DOUBLE.getIntCode()) {
                    aSb.append(" t=\"d\"");
                }
                aSb.append('>').append(escape(field.getValueString())).append("</f>");
            }
        }
    }

    private static String escape(String aText) {
        return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * @return the messages of the XML in the stream, null when it holds none
     */
    public static Vector fromXml(PStream aStream, String aDataFormat) throws GenericException {
        return new PXmlParser(aDataFormat).fromXml(aStream);
    }
}
