/*
 * Runs the DB1 entity factories against the seeded d2_item rows 1 to 4. The tests cover load,
 * store and delete of an Item, named commands through action, key and entity finds with and
 * without a QueryAddon, ItemObjectFactory's query modificator, and the DB manager's call and error
 * counts read over JMX. The fixture is shared by every test in the JVM and never cleared: a stored
 * item gets a generated key, and ItemRename changes row 4's name for the tests that follow.
 */
package com.pridaria.database2;

import static com.pridaria.database2.Database2Fixture.pairs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridaria.GenericException;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.entity.LongPK;

import java.lang.management.ManagementFactory;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.management.ObjectName;
import javax.management.openmbean.TabularData;

import org.junit.Test;

/**
 * The entity factories of DB1: CRUD, action, find, the query modificator, messages and statistics.
 */
public class EntityFactoryTest {

	private static IObjectDBFactory factory(String aType) throws Exception {
		return Database2Fixture.init().lookup(aType, "DB1");
	}

	@Test
	public void loadStoreAndDeleteEntity() throws Exception {
		IObjectDBFactory factory = factory("Item");
		// Seeded row 1 comes back with its amount and creation time; the times are compared in
		// milliseconds, so the fraction must survive the round trip.
		Item apple = (Item) factory.load(new LongPK(1), null, null);
		assertEquals("Apple", apple.getName());
		assertEquals(10.5, apple.getAmount(), 0);
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.678").getTime(), apple.getCreationTime().getTime());

		Item cherry = new Item();
		cherry.setName("Cherry");
		cherry.setState("new");
		cherry.setAmount(3.5);
		cherry.setCreationTime(apple.getCreationTime());
		// The new item has no key yet; store inserts it and sets its PK, which the test only
		// requires to be at least 100.
		factory.store(cherry, null, null);
		IPK pk = cherry.getPK();
		assertTrue(pk.getIntID() >= 100);
		Item loaded = (Item) factory.load(pk, null, null);
		assertEquals("Cherry", loaded.getName());
		assertEquals(3.5, loaded.getAmount(), 0);

		loaded.setAmount(4);
		// The loaded item already has a key, so this store updates its row.
		factory.store(loaded, null, null);
		assertEquals(4, ((Item) factory.load(pk, null, null)).getAmount(), 0);

		factory.delete(loaded, null, null);
		// After delete, load does not return null but an entity whose name is null.
		assertNull(factory.load(pk, null, null).getName());
	}

	@Test
	public void actionUpdateSelectAndCall() throws Exception {
		IObjectDBFactory factory = factory("Item");
		// The upper-case NAME and the lower-case id both bind, since params are matched by their
		// upper-case name.
		factory.action("ItemRename", pairs("NAME", "Dried date", "id", "4"), null, null);
		assertEquals("Dried date", factory.action("ItemLoad", pairs("id", "4"), null, null).get("NAME"));
		// Apple and Banana are the two seeded open rows, so CNT is 2.
		assertEquals("2", factory.action("ItemStats", pairs("STATE", "open"), null, null).get("CNT"));
		try {
			factory.action("ItemBroken", pairs(), null, null);
			fail();
		} catch (GenericException e) {
			// A SQL error comes back as a GenericException whose message holds the database's
			// text, which names the bad column.
			assertTrue(e.getMessage(), e.getMessage().contains("no_such_column"));
		}
		try {
			factory.action("NoSuchCommand", pairs(), null, null);
			fail();
		} catch (GenericException e) {
			// An unknown command name gives exactly this message.
			assertEquals("Method NoSuchCommand not found", e.getMessage());
		}
	}

	@Test
	public void findPKAndEntityWithAndWithoutAddon() throws Exception {
		IObjectDBFactory factory = factory("Item");
		List<Integer> pks = new ArrayList<Integer>();
		// With no command name given, the STATE pair selects rows 1 and 3; they are sorted because
		// the order of the result is not fixed.
		for (IPK pk : factory.findPK(null, pairs("STATE", "open"), null, null))
			pks.add(pk.getIntID());
		Collections.sort(pks);
		assertEquals("[1, 3]", pks.toString());
		assertEquals("[Apple, Banana]", names(factory.findEntity("ItemFindByState", pairs("STATE", "open"), null, null)));
		QueryAddon addon = new QueryAddon();
		addon.setQuery("ItemNameLike");
		addon.setParams(new String[] {"NAME", "A%"});
		// The ItemNameLike addon with NAME A% narrows the open rows to Apple.
		assertEquals("[Apple]", names(factory.findEntity("ItemFindByState", pairs("STATE", "open"), null, null, Collections.singleton(addon))));
		// the addon's placeholder follows both placeholders of a parameter used twice
		assertEquals("[Apple]", names(factory.findEntity("ItemFindByText", pairs("TEXT", "open"), null, null, Collections.singleton(addon))));
	}

	@Test
	public void modifiableCommandThroughItsModificator() throws Exception {
		IObjectDBFactory factory = factory("ItemObject");
		// Without a STATE pair the modificator adds nothing, so both names starting with A match.
		assertEquals("[Apple, Avocado]", names(factory.findEntity("ItemFindByName", pairs("NAME", "A%"), null, null)));
		// With STATE present the modificator appends its fragment and binds it, leaving only the
		// open Apple.
		Collection<IEntity> open = factory.findEntity("ItemFindByName", pairs("NAME", "A%", "STATE", "open"), null, null);
		assertEquals("[Apple]", names(open));
		// The amount shows that the typed factory fills the double field too.
		assertEquals(10.5, ((Item) open.iterator().next()).getAmount(), 0);
		// the shared command is left as it was
		assertEquals("[Apple, Avocado]", names(factory.findEntity("ItemFindByName", pairs("NAME", "A%"), null, null)));
	}

	@Test
	public void callAndErrorStatisticsReachThePod() throws Exception {
		IObjectDBFactory factory = factory("Item");
		factory.load(new LongPK(1), null, null);
		try {
			factory.action("ItemBroken", pairs(), null, null);
			fail();
		} catch (GenericException expected) {
		}
		// DB1's DB manager is registered under this JMX name; its Calls and Errors attributes are
		// tables keyed by command name.
		ObjectName name = new ObjectName("com.pridaria.sql:type=DBManager,name=DB1");
		TabularData calls = null;
		TabularData errors = null;
		// Polls every 100 ms, for at most 50 rounds (about five seconds), until ItemBroken appears
		// among the errors.
		for (int i = 0; i < 50 && (errors == null || errors.get(new Object[] {"ItemBroken"}) == null); i++) {
			Thread.sleep(100);
			calls = (TabularData) ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Calls");
			errors = (TabularData) ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Errors");
		}
		assertNotNull(calls.get(new Object[] {"ItemLoad"}));
		// Counts add up across tests in the same JVM, so the test requires at least one error, not
		// exactly one.
		assertTrue((Long) errors.get(new Object[] {"ItemBroken"}).get("value") >= 1);
	}

	/**
	 * Collects the names in a sorted set, so the result order does not matter; duplicate names
	 * collapse into one.
	 */
	private static String names(Collection<IEntity> aEntities) {
		TreeSet<String> ret = new TreeSet<String>();
		for (IEntity e : aEntities)
			ret.add(e.getName());
		return ret.toString();
	}
}
