/*
 * Parses command XML with SAX through XEngineAliasContentHandler, then takes the alias command the
 * handler built and prepares its SQL. The test checks that a command element with an unknown kind
 * ends parsing with a SAXException naming that kind.
 */
package com.pridaria.xml.xengine.xparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pridaria.xml.xengine.xparser.sax.XEngineAliasContentHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Command files: an unknown kind is rejected.
 */
public class AliasCommandTest {

	private static AliasCommandI parse(String aXml) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		XEngineAliasContentHandler handler = new XEngineAliasContentHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(aXml)));
		AliasCommandI ret = handler.getAliasCommand();
		ret.prepareSQLQuery();
		return ret;
	}

	@Test
	public void unknownKindIsRejected() throws Exception {
		try {
			// The kind "merge" is not one the handler knows, so parse is expected to throw before
			// fail() is reached.
			parse("<command kind='merge'><sql>MERGE</sql></command>");
			fail();
		} catch (SAXException e) {
			// The exact message text is checked, so a change to the handler's wording fails this
			// test.
			assertEquals("Unknown command kind merge", e.getMessage());
		}
	}
}
