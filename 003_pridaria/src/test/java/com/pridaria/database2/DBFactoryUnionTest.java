/*
 * Tests DBFactoryUnion on the shared fixture: a missing properties file, the one-shot init, alias
 * matching regardless of case, lookup by type name or ACode, and the MAIN alias, which yields a
 * RedirectionDBFactory that sends ItemCount to DB2, the alias with two rows.
 */
package com.pridaria.database2;

import static com.pridaria.database2.Database2Fixture.pairs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridaria.database2.bean.IBeanTransaction;
import com.pridaria.entity.LongPK;

import org.junit.Test;

/**
 * DBFactoryUnion: init from the properties file, factory lookup and redirection to another alias.
 */
public class DBFactoryUnionTest {

	@Test
	public void initFromPropertiesFile() throws Exception {
		// A missing file makes init return false rather than throw.
		assertFalse(DBFactoryUnion.getInstance().init("database2/no-such.properties"));
		DBFactoryUnion union = Database2Fixture.init();
		// one-shot: a later init keeps the first settings
		assertTrue(union.init(Database2Fixture.CONFIG));
		// DB9 is not configured, so lookup returns null.
		assertNull(union.lookup("Item", "DB9"));
	}

	@Test
	public void lookupFactory() throws Exception {
		DBFactoryUnion union = Database2Fixture.init();
		// The alias is given in lower case, yet the factory reports DB1.
		IObjectDBFactory factory = union.lookup("Item", "db1");
		assertTrue(factory instanceof ItemStringFactory);
		assertEquals("DB1", factory.getDBAlias());
		// Looking up by Item.TYPE returns the very same factory as looking up by the name "Item".
		assertSame(factory, union.lookup(Item.TYPE, "DB1"));
		assertNull(union.lookup("NoSuchType", "DB1"));
	}

	@Test
	public void redirectionToAnotherAlias() throws Exception {
		DBFactoryUnion union = Database2Fixture.init();
		IObjectDBFactory factory = union.lookup("Item", "MAIN");
		assertTrue(factory instanceof RedirectionDBFactory);
		// ItemCount goes to DB2, which holds two items; load goes to the default, DB1
		assertEquals("2", factory.action("ItemCount", pairs(), null, null).get("cnt"));
		assertEquals("Apple", factory.load(new LongPK(1), null, null).getName());
		// The side alias also reaches the two-row database.
		assertEquals("2", union.lookup("Item", "side").action("ItemCount", pairs(), null, null).get("cnt"));
		IBeanTransaction tran = union.getBeanTransaction(true);
		try {
			// The bean factory applies the same redirection when given MAIN.
			assertEquals("2", union.lookupBeanDbFactory("ItemBean").actionRaw(tran, "MAIN", "ItemCount", pairs(), null, null).get("cnt"));
		} finally {
			tran.close();
		}
	}
}
