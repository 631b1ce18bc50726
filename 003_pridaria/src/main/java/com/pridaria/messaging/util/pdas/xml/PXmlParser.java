package com.pridaria.messaging.util.pdas.xml;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.pdas.PDasMessageFactory;
import com.pridaria.messaging.util.pdas.PStream;

import java.io.ByteArrayInputStream;
import java.util.Stack;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.AttributeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import uk.co.wilson.xml.MinML;

/**
 * PXmlParser is able to parse xml into Message structure.
 */
public class PXmlParser extends MinML {
    /**
     * Parsing state lives in instance fields, so calls to fromXml on one instance must not
     * overlap.
     */
    private Log moLog = LogFactory.getLog(PXmlParser.class);

    /*
     * Set of chars to distinguish separate data item in string
     */
    public static final String WS = " \t\n\r"; // ws = white space

    // protocol specific strings
    public static final String TAG_ROOT = "fxmsg";
    public static final String TAG_MESSAGE = "m";
    public static final String TAG_FIELD = "f";
    public static final String TAG_GROUP = "g";
    public static final String TAG_LIST = "l";

    public static final String ATTR_VERSION = "v";
    public static final String ATTR_NAME = "n";
    public static final String ATTR_TYPE = "t";

    // protocol specific values
    public static final String TYPE_LONG = "l";
    public static final String TYPE_INTEGER = "i";
    public static final String TYPE_DOUBLE = "d";
    public static final String TYPE_STRING = "s";

    /**
     * Internal class used to envelop object, represents name of field group
     *  list and field group list itself.
     */
    private class FieldGroupListEnvelop {
        IFieldGroupList mFieldGroupList;
        String msName;

        FieldGroupListEnvelop (String asName, IFieldGroupList aFieldGroupList) {
            mFieldGroupList = aFieldGroupList;
            msName = asName;
        }
    }

    /*
     * PXmlParser members
     */
    /**
     * PAS data format name.
     */
    private String msDataFormat;
    /**
     * Stack used to new field group levels.
     */
    private Stack mFieldGroupListEnvelopStack;
    /**
     * Flag indicates we are inside "f" tag.
     */
    private boolean mbInsideF;
    /**
     * Flag indicates we are inside "g" tag.
     */
    private boolean mbInsideG;
    /**
     * Flag indicates we are inside "l" tag.
     */
    private boolean mbInsideL;
    /**
     * Buffer for currently parsed field name.
     */
    private String	msFldName;
    /**
     * Buffer for currently parsed field type.
     */
    private String	msFldType;
    /**
     * Vector of abstract messages. Used to collect parsed message structures.
     */
    Vector mMessages;
    /**
     * Stack to track XML tags.
     */
    Stack mStkFieldGroup;
    /**
     * String builder object to form string while parsing XML tags.
     */
    private StringBuffer mDataChars;

    /**
     * Default PXmlParser Constructor.
     * @param aDataFormat - PAS data format name.
     */
    public PXmlParser (String aDataFormat) {
        super (256, 128);

        // A null format falls back to "pdas". The root tag's "v" attribute must equal this value
        // exactly, or the document is rejected.
        if (aDataFormat != null)
            msDataFormat = aDataFormat;
        else
            msDataFormat = "pdas";
    }

    /**
     * Parses XML PStream to collection of messages that exist in that XML.
     * @param aXml - PStream object that contains XML message form.
     * @return Returns Vector of messages structure received in XML.
     *         If no message found returns null.
     * @throws GenericException
     */
    public Vector fromXml (PStream aXml)
        throws GenericException {

        Vector pMessages = null;

        // Each call starts from fresh state. On failure the fields stay set until the next call
        // replaces them.
        mMessages = new Vector();
        mbInsideF = false;
        mStkFieldGroup = new Stack();
        mFieldGroupListEnvelopStack = new Stack();
        mDataChars = new StringBuffer();

        try {
            byte[] buffer = aXml.getBuffer();
            if (moLog.isDebugEnabled()) {
                // Decoded with the platform default charset for the log only. The parser reads the
                // bytes itself.
                String sPresntation = new String(buffer, 0, aXml.getDataLen());
                moLog.debug("Parsing:\n" + sPresntation);
            }
            // Only the first getDataLen() bytes are parsed. Anything after them in the buffer is
            // ignored.
            parse (new InputSource (new ByteArrayInputStream(buffer, 0, aXml.getDataLen())));
        } catch (Exception e) {
            moLog.error("Exception of xml formed message parsing:", e);
            // Every failure, including format rejections raised as SAXException, reaches the
            // caller as GenericException. The message carries the cause's class name.
            throw new GenericException("Exception of xml formed message parsing: " + e.getClass().getName()
                + " " + e.getMessage(), e);
        }

        // Returns null, not an empty Vector, when the document holds no "m" tag.
        if (mMessages.size() > 0)
            pMessages = mMessages;

        // The returned Vector is the same object as mMessages. Clearing the fields only drops the
        // parser's own references.
        mDataChars = null;
        mStkFieldGroup = null;
        mFieldGroupListEnvelopStack = null;
        mMessages = null;
        return pMessages;
    }

    /**
     * Implements SAX handler function - receive notification of the beginning of XML document element.
     * In this method we analyze field name and its parameters.
     * @param asLocalName - A local name (without prefix),
     *                      or the empty string if Namespace processing is not being performed.
     * @param aAtts       - The attributes attached to the element. If there are no attributes,
     *                      it shall be an empty Attributes object.
     * @throws SAXException Any SAX exception, possibly wrapping another exception.
     */
    public void startElement (String asLocalName, AttributeList aAtts) throws SAXException {

        // The text buffer is cleared at every opening tag. So a field's value is only the text
        // after the last tag opened inside it.
        mDataChars.setLength(0);
        if (moLog.isDebugEnabled()) {
            moLog.debug("start " + asLocalName);
        }

        // A root without a "v" attribute is rejected the same way as one with the wrong value.
        if ( TAG_ROOT.equals(asLocalName) ) {
            boolean bVer = false;
            String sAttr = aAtts.getValue(ATTR_VERSION);
            if ( sAttr != null )
                bVer = msDataFormat.equals(sAttr);

            if ( !bVer )
                throw new SAXException("Received data format is not supported.");
        } else if ( TAG_MESSAGE.equals(asLocalName) ) {
            // Fields and lists found outside any "g" attach to the most recently opened message.
            IMessage pMessage = PDasMessageFactory.getInstance().createMessage(null, null);
            mMessages.add(pMessage);
        } else if ( TAG_FIELD.equals(asLocalName) ) {
            // A nested "f", or an "f" without "n", is ignored. mbInsideF stays false, so its text
            // is not collected and its end tag sets nothing.
            if ( !mbInsideF ) {
                String sAttr = aAtts.getValue(ATTR_NAME);
                if ( sAttr != null ) {
                    mbInsideF = true;
                    msFldName = sAttr;
                    sAttr = aAtts.getValue(ATTR_TYPE);
                    // A missing "t" makes the value a string.
                    if ( sAttr != null )
                        msFldType = sAttr;
                    else
                        msFldType = TYPE_STRING;
                } // if ( sAttr != null )
            } // if ( !mbInsideF )
        } else if ( TAG_LIST.equals(asLocalName) ) {
            String sAttr = aAtts.getValue(ATTR_NAME);
            // A named list pushes an envelope; an unnamed one pushes an empty entry.
            if ( sAttr != null ) {
                mbInsideL = true;
                mFieldGroupListEnvelopStack.push(new FieldGroupListEnvelop(
                    sAttr, PDasMessageFactory.getInstance().createFieldGroupList()));
            } else
                mFieldGroupListEnvelopStack.push(null);
        } else if ( TAG_GROUP.equals(asLocalName) ) {
            mbInsideG = true;
                // Groups can nest. Fields attach to the innermost open group.
                IFieldGroup pFieldGroup =
                    PDasMessageFactory.getInstance().createFieldGroup();
                mStkFieldGroup.push(pFieldGroup);
        } else
            throw new SAXException("Incorect response format. Unexpected tag in response");
    }

    /**
     * Implements SAX handler function - receive notification of the end of XML document
     * element. In this method we process completed field.
     * @param asLocalName - A local name (without prefix),
     *                      or the empty string if Namespace processing is not being performed.
     * @throws SAXException
     */
    public void endElement (String asLocalName) throws SAXException {
        // The trimmed copy decides emptiness and gives long and integer values. An empty or
        // whitespace-only field sets no value; strings keep the untrimmed buffer.
        String sDataChars = mDataChars.toString().trim();
        if (moLog.isDebugEnabled()) {
            moLog.debug("end " + asLocalName);
        }

        if ( TAG_FIELD.equals(asLocalName) ) {
            IFieldGroup pFieldGroup = null;
            if ( mbInsideF ) {
                // Target is the innermost open group, else the last message. An "f" outside any
                // "g" before any "m" makes lastElement throw, which fails the parse.
                if (mStkFieldGroup.size() > 0)
                    pFieldGroup = (IFieldGroup)mStkFieldGroup.peek();

                if (pFieldGroup == null) {
                    pFieldGroup = (IFieldGroup)mMessages.lastElement();
                }
                if ( pFieldGroup != null) {
                    if ( sDataChars.length() > 0 ) {
                        if ( TYPE_DOUBLE.equals(msFldType) )
                            pFieldGroup.setValue(msFldName, Double.parseDouble(mDataChars.toString()));
                        else if ( TYPE_LONG.equals(msFldType) )
                            pFieldGroup.setValue(msFldName, Long.parseLong(sDataChars));
                        else if ( TYPE_INTEGER.equals(msFldType) )
                            pFieldGroup.setValue(msFldName, Integer.parseInt(sDataChars));
                        else
                            pFieldGroup.setValue(msFldName, mDataChars.toString());
                    }

                    // Cleared only when a target exists, so text keeps accumulating otherwise.
                    mbInsideF = false;
                } // if ( pFieldGroup != null )
            } // if ( mbInsideF )
        } else if ( TAG_GROUP.equals(asLocalName) ) {
            // The group is popped before peeking the list stack. A "g" closed with no open "l"
            // makes peek throw EmptyStackException, which fails the parse.
            IFieldGroup pFieldGroup = (IFieldGroup)mStkFieldGroup.pop();
            FieldGroupListEnvelop envelop =
                (FieldGroupListEnvelop)mFieldGroupListEnvelopStack.peek();
            if ( pFieldGroup != null && envelop != null)
                envelop.mFieldGroupList.put(pFieldGroup);
            mbInsideG = false;
        } else if ( TAG_LIST.equals(asLocalName) ) {
            IFieldGroup pFieldGroup = null;
            FieldGroupListEnvelop envelop =
                (FieldGroupListEnvelop)mFieldGroupListEnvelopStack.pop();

            if (mStkFieldGroup.size() > 0)
                pFieldGroup = (IFieldGroup)mStkFieldGroup.peek();

            if (pFieldGroup == null) {
                pFieldGroup = (IFieldGroup)mMessages.lastElement();
            }

            // The list is stored under its "n" name on the innermost open group, or on the last
            // message.
            if ( pFieldGroup != null && envelop != null)
                pFieldGroup.setValue(envelop.msName, envelop.mFieldGroupList);
            mbInsideL = false;
        }
    }

    /**
     * Receive notification of character data.
     * The Parser will call this method to report each chunk of character data.
     * SAX parsers may return all contiguous character data in a single chunk,
     * or they may split it into several chunks; however, all of the characters
     * in any single event must come from the same external entity so that the
     * Locator provides useful information.
     * <p>The application must not attempt to read from the array outside of
     * the specified range.
     *
     * <p>Note that some parsers will report whitespace using the
     * ignorableWhitespace() method rather than this one (validating parsers
     * must do so).</p>
     *
     * @param aCh    - The characters from the XML document.
     * @param aiStart - The start position in the array.
     * @param aiLength - The number of characters to read from the array.
     * @see #ignorableWhitespace
     * @see org.xml.sax.Locator
     */
    public void characters (char[] aCh, int aiStart, int aiLength) {
        // Only text inside a named "f" is kept; whitespace between tags is dropped here.
        if ( mbInsideF )
            mDataChars.append(aCh, aiStart, aiLength);
    }
}
