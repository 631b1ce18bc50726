package com.pridaria.xml.xengine.xparser.sax;

import com.pridaria.xml.xengine.constants.XConstants;
import com.pridaria.xml.xengine.xparser.AliasCommand;
import com.pridaria.xml.xengine.xparser.AliasCommandI;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a command file of this form into an AliasCommand:
 * <pre>
 * &lt;command kind="select"&gt;
 *   &lt;sql&gt;SELECT id, name FROM item WHERE status = ?&lt;/sql&gt;
 *   &lt;in name="STATUS" type="STRING"/&gt;
 * &lt;/command&gt;
 * </pre>
 * kind is insert, update, delete, select or call; in and out take a name, a type (STRING when
 * absent) and, optionally, index: the placeholder positions, such as "1,3".
 */
public class XEngineAliasContentHandler extends AbstractXEngineAliasContentHandler {

	private AliasCommand mCommand = null;
	private StringBuilder mSQL = null;

	public AliasCommandI getAliasCommand() {
		return mCommand;
	}

	public void startElement(String aUri, String aLocalName, String aName, Attributes aAttributes) throws SAXException {
		if ("command".equals(aName)) {
			mCommand = new AliasCommand();
			int kind = Arrays.asList(XConstants.KINDS).indexOf(String.valueOf(aAttributes.getValue("kind")).toLowerCase());
			if (kind < 0)
				throw new SAXException("Unknown command kind " + aAttributes.getValue("kind"));
			mCommand.setXConstants(kind);
		} else if ("sql".equals(aName)) {
			mSQL = new StringBuilder();
		} else if ("in".equals(aName)) {
			mCommand.addInParam(aAttributes.getValue("name"), getType(aAttributes), aAttributes.getValue("index"));
		} else if ("out".equals(aName)) {
			mCommand.addOutParam(aAttributes.getValue("name"), getType(aAttributes), aAttributes.getValue("index"));
		}
	}

	public void characters(char[] aChars, int aStart, int aLength) {
		if (mSQL != null)
			mSQL.append(aChars, aStart, aLength);
	}

	public void endElement(String aUri, String aLocalName, String aName) {
		if ("sql".equals(aName)) {
			mCommand.setSQLQuery(mSQL.toString());
			mSQL = null;
		}
	}

	private String getType(Attributes aAttributes) {
		String type = aAttributes.getValue("type");
		return type == null ? "STRING" : type.toUpperCase();
	}
}
