package com.pridaria.util;

import static org.junit.Assert.assertEquals;

import com.pridaria.xml.xengine.xparser.AliasCommand;
import com.pridaria.xml.xengine.xparser.XRemoteCommand;

import java.util.Collections;

import org.junit.Test;

/**
 * Debug.debugPrepareQuery with the values of an XRemoteCommand.
 */
public class DebugTest {

	@Test
	public void placeholderWithoutValueIsSkipped() {
		AliasCommand cmd = new AliasCommand();
		cmd.setSQLQuery("SELECT * FROM t WHERE a = ? AND b = ?");
		cmd.addInParam("B", "STRING", "2");
		cmd.prepareSQLQuery();
		XRemoteCommand remote = new XRemoteCommand(cmd, Collections.singletonMap("B", "x"));
		assertEquals("SELECT * FROM t WHERE a = AND b = 'x'", Debug.debugPrepareQuery(cmd.getSQLQuery(), remote));
	}
}
