package com.pridaria.messaging.util.pdas;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class parses PDas XML stream into the stack of Field Groups.
 */
public class PDasMessageParser extends DefaultHandler {
  /** Name of XML-tag MESSAGE. */
  private static final String TAG_MESSAGE = "m";
  /** Name of XML-tag FIELD. */
  private static final String TAG_FIELD = "f";
  /** Name of XML-tag GROUP. */
  private static final String TAG_GROUP = "g";
  /** Name of XML-tag LIST. */
  private static final String TAG_LIST = "l";

  /** Name of named-attribute value. */
  private static final String TYPE_LONG = "l";
  /** Name of named-attribute value. */
  private static final String TYPE_INTEGER = "i";
  /** Name of named-attribute value. */
  private static final String TYPE_DOUBLE = "d";

  /**
   * Xerces is requested by class name, so construction throws SAXException if that class cannot be
   * loaded.
   */
  private static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

  /** Current data format. See IMessageFactory constants. */
  private String mDataFormat;

  /** Element message stack. */
  private Stack mFieldGroupStack = new Stack();
  /** Container for FieldGroupList. */
  private FieldGroupListEnvelop mFieldGroupListEnvelop = null;
  /** Containers of the enclosing lists, each restored when the list inside it closes. */
  private Stack mListEnvelopStack = new Stack();

  /** Current attributes of the field. */
  private String mFieldNAttribite = null;
  private String mFieldTAttribite = null;
  /** Current value of the field. */
  private String mFieldBody = null;
  /** Flag, inside F tag. */
  private boolean mInsideF = false;
  /** Flag, inside G tag. */
  private boolean mInsideG = false;
  /** Lock data of class. */
  private boolean mLocked = false;

  public PDasMessageParser() throws SAXException {
    mParser = XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME);
    // do not resolve external entities or load external DTDs
    mParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    mParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    mParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  }

  /**
   * Parses xml stream.
   * @param is stream.
   * @param aDataFormat data format. See IMessageFactory constants.
   * @return The stack of MESSAGES.
   * @throws IOException if any lo error occurred on parsing process.
   * @throws SAXException if any parse error occurred on parsing process.
   */
  public Stack parse(InputStream is, String aDataFormat)
      throws IOException, SAXException {
    // The fields hold per-parse state, so one instance must run one parse at a time. The pool's
    // lock flag is what keeps parses apart.
    mDataFormat = aDataFormat;
    InputSource source = new InputSource(is);
    mParser.setContentHandler(this);
    Stack ret;
    try {
      mParser.parse(source);
      // A copy is returned because the working stack is cleared below for reuse. Top-level messages
      // remain on the stack; groups are popped when they close.
      ret = (Stack) mFieldGroupStack.clone();
    } finally {
      source = null;

      // cleanup after parsing, also when it failed, so the next parse starts empty
      mFieldGroupListEnvelop = null;
      mListEnvelopStack.clear();
      mFieldGroupStack.clear();
      mFieldNAttribite = null;
      mFieldTAttribite = null;
      mFieldBody = null;
      mInsideF = false;
      mInsideG = false;
    }
    return ret;
  }

  /**
   * Implementation SAX method.
   * @throws SAXException if any SAX error occurred on processing stream.
   */
  public void startDocument() throws SAXException {
  }

  /**
   * Handles complex control tag of XML document.
   * @param uri The Namespace URI, or the empty string if the element has no
   *          Namespace URI or if Namespace processing is not being performed.
   * @param localName The local name (without prefix), or the empty string if
   *          Namespace processing is not being performed.
   * @param qName The qualified name (with prefix), or the empty string if
   *          qualified names are not available.
   * @param attributes The attributes attached to the element. If there are no
   *          attributes, it shall be an empty Attributes object. The value of
   *          this object after startElement returns is undefined.
   * @throws SAXException for any SAX error.
   */
  public void startElement(String uri, String localName, String qName,
      Attributes attributes) throws SAXException {
    // Every opening tag resets this state. A field's body therefore starts as "" rather than null,
    // and characters() appends to it.
    mFieldTAttribite = null;
    mFieldNAttribite = null;
    mFieldBody = "";
    // Tags are matched case-sensitively by local name, which SAX2 readers supply because namespace
    // processing is on by default.
    if (localName.equals(TAG_MESSAGE)) {
      //push new message to the top of stack
      mFieldGroupStack.push(PDasMessageFactory.getInstance().createMessage(
          null, null));
    } else if (localName.equals(TAG_FIELD)) {
      //beginning of the field
      mInsideF = true;
      //get current field name and value from attributes
      int attrLength = attributes.getLength();
      String attrName;
      for (int i = 0; i < attrLength; i++) {
        attrName = attributes.getLocalName(i);
        if (attrName.equals("n")) { //n
          mFieldNAttribite = attributes.getValue(i);
        } else if (attrName.equals("t")) { //t
          mFieldTAttribite = attributes.getValue(i);
        }
      }
    } else if (localName.equals(TAG_LIST)) {
      //beginning of the group list
      int attrLength = attributes.getLength();
      String attrName;
      for (int i = 0; i < attrLength; i++) {
        attrName = attributes.getLocalName(i);
        if (attrName.equals("n")) { //n
          mFieldNAttribite = attributes.getValue(i);
        }
      }
      // A list without an n attribute gets no envelope. Its groups are still parsed but are
      // discarded at </g>.
      mListEnvelopStack.push(mFieldGroupListEnvelop);
      mFieldGroupListEnvelop = null;
      if (mFieldNAttribite != null) {
        mFieldGroupListEnvelop = new FieldGroupListEnvelop(mFieldNAttribite,
            PDasMessageFactory.getInstance().createFieldGroupList());
      }
    } else if (localName.equals(TAG_GROUP)) {
      // The group is pushed so that the fields inside it land in the group and not in the
      // enclosing message.
      mInsideG = true;
      IFieldGroup fieldGroup = PDasMessageFactory.getInstance()
          .createFieldGroup();
      mFieldGroupStack.push(fieldGroup);
    }
  }

  /**
   * Handles any closing complex tag.
   * @param uri The Namespace URI, or the empty string if the element has no
   *          Namespace URI or if Namespace processing is not being performed.
   * @param localName The local name (without prefix), or the empty string if
   *          Namespace processing is not being performed.
   * @param qName The qualified name (with prefix), or the empty string if
   *          qualified names are not available.
   * @throws SAXException for any SAX error.
   */
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    if (localName.equals(TAG_FIELD)) { //end of the field
      // The body is at least "" here, so an empty field still stores a value: an empty string, or
      // 0 for a numeric type.
      if (mFieldBody != null) {
        //get current field group
        IFieldGroup currentFieldGroup = (IFieldGroup) mFieldGroupStack.peek();
        //add field to the current field group
        if (TYPE_LONG.equals(mFieldTAttribite)) {
          // Text that does not parse becomes 0. For example, an empty body or "abc" under t="l",
          // t="i" or t="d" stores 0.
          long l = 0;
          try {
            l = Long.parseLong(mFieldBody);
          } catch (Exception e) {
          }
          currentFieldGroup.setValue(mFieldNAttribite, l);
        } else if (TYPE_INTEGER.equals(mFieldTAttribite)) {
          int i = 0;
          try {
            i = Integer.parseInt(mFieldBody);
          } catch (Exception e) {
          }
          currentFieldGroup.setValue(mFieldNAttribite, i);
        } else if (TYPE_DOUBLE.equals(mFieldTAttribite)) {
          double d = 0;
          try {
            d = Double.parseDouble(mFieldBody);
          } catch (Exception e) {
          }
          currentFieldGroup.setValue(mFieldNAttribite, d);
        } else {
          // Any other t value, or no t at all, stores the raw text.
          currentFieldGroup.setValue(mFieldNAttribite, mFieldBody);
        }
        mFieldBody = null;
      }
      // now outside f
      mInsideF = false;
    } else if (localName.equals(TAG_LIST)) { //end of field group list
      // get current field group
      IFieldGroup currentFieldGroup = (IFieldGroup) mFieldGroupStack.peek();

      // The list attaches to whatever is on top of the stack at </l>, which is the message or
      // group enclosing it.
      if ((currentFieldGroup != null) && (mFieldGroupListEnvelop != null)) {
        //add list to the current field group
        currentFieldGroup.setValue(mFieldGroupListEnvelop.msName,
            mFieldGroupListEnvelop.mFieldGroupList);
      }
      mFieldGroupListEnvelop = (FieldGroupListEnvelop) mListEnvelopStack.pop();
    } else if (localName.equals(TAG_GROUP)) { //end of field group
      // now outside g
      mInsideG = false;
      // get current field group
      IFieldGroup currentFieldGroup = (IFieldGroup) mFieldGroupStack.pop();

      // Popping restores the enclosing group as the target for later fields. A group closed while
      // no list is open is dropped.
      if ((currentFieldGroup != null) && (mFieldGroupListEnvelop != null)) {
        //add group to the current field group list
        mFieldGroupListEnvelop.mFieldGroupList.put(currentFieldGroup);
      }
    }
  }

  /** Implementation SAX method. */
  public void characters(char[] ch, int start, int length) throws SAXException {
    //if inside f - this is the value of field
    if (mInsideF) {
      // SAX may deliver one field's text in several chunks, and they are concatenated here. Text
      // outside f, including whitespace between tags, is ignored.
      if (mFieldBody == null) {
        if (length > 0) {
          mFieldBody = new String(ch, start, length);
        }
      } else {
        mFieldBody = mFieldBody + new String(ch, start, length);
      }
    }
  }

  /**
   * @return true if the parser is used by other message parser process.
   */
  public boolean isLocked() {
    return mLocked;
  }

  /**
   * Locks parser for current thread.
   */
  public void lock() {
    // A plain flag. The pool sets it inside its synchronized getParser.
    mLocked = true;
  }

  /**
   * Unlocks parser.
   */
  public void unlock() {
    mLocked = false;
  }

  /**
   * Pairs the open list with the field name it will be stored under on </l>.
   */
  private class FieldGroupListEnvelop {
    IFieldGroupList mFieldGroupList;
    String msName;

    FieldGroupListEnvelop(String asName, IFieldGroupList aFieldGroupList) {
      mFieldGroupList = aFieldGroupList;
      msName = asName;
    }
  }

  // parser
  private XMLReader mParser = null;

}
