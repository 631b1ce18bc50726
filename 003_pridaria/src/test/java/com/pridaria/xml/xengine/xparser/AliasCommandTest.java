package com.pridaria.xml.xengine.xparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridaria.xml.xengine.constants.XConstants;
import com.pridaria.xml.xengine.xparser.sax.XEngineAliasContentHandler;
import com.pridaria.xml.xengine.xutil.Param;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Command files, the placeholder positions prepareSQLQuery gives, and the modificator's rule.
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

	private static List<Integer> positions(Param aParam) {
		List<Integer> ret = new ArrayList<Integer>();
		for (Iterator<Integer> i = aParam.getIndeces(); i.hasNext();)
			ret.add(i.next());
		return ret;
	}

	@Test
	public void placeholderPositions() throws Exception {
		AliasCommandI cmd = parse("<command kind='CALL'><sql> call f(?, ?, ?, ?, ?); </sql><in name='a' index='1,3'/>"
				+ "<out name='n' type='integer'/><in name='b'/><out name='rows' type='RESULTSET'/></command>");
		assertEquals(XConstants.CALL, cmd.getXConstants());
		assertEquals("call f(?, ?, ?, ?, ?)", cmd.getSQLQuery());
		assertEquals("[1, 3]", positions(cmd.getInParam("A")).toString());
		assertEquals("[5]", positions(cmd.getInParam("b")).toString());
		assertEquals(4, cmd.getOutParams().iterator().next().getIndex());
		assertEquals("INTEGER", cmd.getOutParams().iterator().next().getTypeName());
		assertFalse(cmd.isOutParamComplex());
		assertTrue(parse("<command kind='call'><sql>call g(?, ?)</sql><out name='x' type='RESULTSET'/>"
				+ "<out name='y' type='RESULTSET'/></command>").isOutParamComplex());
	}

	@Test
	public void unknownKindIsRejected() throws Exception {
		try {
			parse("<command kind='merge'><sql>MERGE</sql></command>");
			fail();
		} catch (SAXException e) {
			assertEquals("Unknown command kind merge", e.getMessage());
		}
	}

	@Test
	public void modificatorRule() throws Exception {
		QueryModificator modificator = new QueryModificator();
		assertFalse(modificator.init("STATE"));
		assertFalse(modificator.init("STATE:AND state = ?;:x"));
		assertTrue(modificator.init("STATE:AND state = ?;LOW:AND amount BETWEEN ? AND ?"));
		AliasCommandI shared = parse("<command kind='select'><sql>SELECT * FROM t WHERE a = ?</sql><in name='A'/></command>");
		ModifiableCommand cmd = new ModifiableCommand(shared);
		modificator.modify(cmd, Collections.singletonMap("low", "1"));
		assertEquals("SELECT * FROM t WHERE a = ? AND amount BETWEEN ? AND ?", cmd.getSQLQuery());
		assertEquals("[2, 3]", positions(cmd.getInParam("LOW")).toString());
		assertEquals("SELECT * FROM t WHERE a = ?", shared.getSQLQuery());
		assertEquals(1, shared.getInParams().size());
	}
}
