/*
 * Tests Debug.debugPrepareQuery, which puts the values an XRemoteCommand holds for the declared
 * input parameters in place of the ? marks of a prepared query, quoting strings and leaving
 * numbers bare.
 */
package com.pridaria.util;

import static org.junit.Assert.assertEquals;

import com.pridaria.xml.xengine.xparser.AliasCommand;
import com.pridaria.xml.xengine.xparser.XRemoteCommand;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * Debug.debugPrepareQuery with the values of an XRemoteCommand.
 */
public class DebugTest {

	@Test
	public void placeholderWithoutValueIsSkipped() {
		AliasCommand cmd = new AliasCommand();
		cmd.setSQLQuery("SELECT * FROM t WHERE a = ? AND b = ?");
		// Only B is declared, for the second placeholder, so the first ? has no value; it is
		// dropped and leaves "a = AND".
		cmd.addInParam("B", "STRING", "2");
		cmd.prepareSQLQuery();
		XRemoteCommand remote = new XRemoteCommand(cmd, Collections.singletonMap("B", "x"));
		assertEquals("SELECT * FROM t WHERE a = AND b = 'x'", Debug.debugPrepareQuery(cmd.getSQLQuery(), remote));
	}

	@Test
	public void whitespaceAfterAValueOrALiteralIsKept() {
		AliasCommand cmd = new AliasCommand();
		cmd.setSQLQuery("SELECT * FROM t WHERE id = ? AND side = ?");
		cmd.addInParam("ID", "INTEGER", "1");
		cmd.addInParam("SIDE", "STRING", "2");
		cmd.prepareSQLQuery();
		XRemoteCommand remote = new XRemoteCommand(cmd, Map.of("ID", 7, "SIDE", "B"));
		assertEquals("SELECT * FROM t WHERE id = 7 AND side = 'B'", Debug.debugPrepareQuery(cmd.getSQLQuery(), remote));
		// A ? inside a quoted literal is not a placeholder, so the text comes back unchanged.
		assertEquals("SELECT 'a?' AS c", Debug.debugPrepareQuery("SELECT 'a?' AS c", remote));
	}
}
