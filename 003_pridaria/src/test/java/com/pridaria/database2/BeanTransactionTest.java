/*
 * Tests bean transactions on the shared DB1 fixture. Rows are inserted through
 * ItemBeanFactory.actionRaw on one transaction and counted through find, which uses a separate
 * transaction of its own, so each assertion shows what another transaction sees before and after
 * close. The tests cover commit on close, rollback after a failed insert, a nested use of the
 * thread's transaction after an extra close, and the message listener fed by ItemStats. The
 * fixture is set up once per JVM and never cleared, so each test keeps to its own ids and state
 * values.
 */
package com.pridaria.database2;

import static com.pridaria.database2.Database2Fixture.pairs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridaria.GenericException;
import com.pridaria.database2.bean.IBeanDBFactory;
import com.pridaria.database2.bean.IBeanTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/**
 * Bean transactions and the MESSAGES cursor.
 */
public class BeanTransactionTest {

	/**
	 * Opens a new transaction (true) for each count and closes it in finally, so its result
	 * reflects only what other transactions have committed.
	 */
	private static Collection find(String aState) throws Exception {
		DBFactoryUnion union = Database2Fixture.init();
		IBeanTransaction tran = union.getBeanTransaction(true);
		try {
			return union.lookupBeanDbFactory("ItemBean").find(tran, "DB1", "ItemFindByState", pairs("STATE", aState), null, null);
		} finally {
			tran.close();
		}
	}

	/**
	 * The pairs use lower-case names, while find uses STATE; params are looked up by their
	 * upper-case name.
	 */
	private static void insert(IBeanDBFactory aFactory, IBeanTransaction aTran, String aId, String aState) throws GenericException {
		aFactory.actionRaw(aTran, "DB1", "ItemInsert", pairs("id", aId, "name", "Tx " + aId, "state", aState, "amount", "1"), null, null);
	}

	@Test
	public void transactionCommits() throws Exception {
		DBFactoryUnion union = Database2Fixture.init();
		IBeanDBFactory factory = union.lookupBeanDbFactory("ItemBean");
		IBeanTransaction tran = union.getBeanTransaction(true);
		tran.setCommitType(IBeanTransaction.CommitType.COMMIT);
		insert(factory, tran, "200", "commit");
		insert(factory, tran, "201", "commit");
		// The two inserts are not yet visible to find's separate transaction, so the count is 0
		// until close commits them.
		assertEquals(0, find("commit").size());
		tran.close();
		Collection items = find("commit");
		assertEquals(2, items.size());
		// Only the first item is checked, and both names start with "Tx 20", so either order
		// passes.
		assertTrue(((Item) items.iterator().next()).getName().startsWith("Tx 20"));
	}

	@Test
	public void transactionRollsBack() throws Exception {
		DBFactoryUnion union = Database2Fixture.init();
		IBeanDBFactory factory = union.lookupBeanDbFactory("ItemBean");
		IBeanTransaction tran = union.getBeanTransaction(true);
		tran.setCommitType(IBeanTransaction.CommitType.COMMIT);
		insert(factory, tran, "300", "rollback");
		try {
			// Reuses id 300, so this insert fails; closing afterwards must undo the first insert
			// too, which the count of 0 below confirms.
			insert(factory, tran, "300", "rollback");
			fail();
		} catch (GenericException expected) {
		} finally {
			tran.close();
		}
		assertEquals(0, find("rollback").size());
	}

	@Test
	public void anExtraCloseDoesNotEndTheNextNestedUseEarly() throws Exception {
		DBFactoryUnion union = Database2Fixture.init();
		IBeanDBFactory factory = union.lookupBeanDbFactory("ItemBean");
		IBeanTransaction once = union.getBeanTransaction(false);
		once.close();
		// The second close of the same transaction must not affect the next transaction taken on
		// this thread.
		once.close();
		IBeanTransaction outer = union.getBeanTransaction(false);
		outer.setCommitType(IBeanTransaction.CommitType.COMMIT);
		insert(factory, outer, "400", "nested");
		// A nested use of the thread's transaction; its close must not commit, so the row stays
		// invisible until outer closes.
		union.getBeanTransaction(false).close();
		assertEquals(0, find("nested").size());
		outer.close();
		assertEquals(1, find("nested").size());
	}

	@Test
	public void messagesReachTheListener() throws Exception {
		DBFactoryUnion union = Database2Fixture.init();
		final List<String> published = new ArrayList<String>();
		IObjectDBFactory.IMessageListener listener = new IObjectDBFactory.IMessageListener() {
			public void publish(Collection<String> aMessages, String aWhere) {
				published.add(aWhere + ":" + aMessages);
			}
		};
		union.setMessageListener(listener);
		// a new transaction, then the thread's own twice: each use reaches the listener
		for (int i = 0; i < 3; i++) {
			// The first run uses a new transaction and the next two use the thread's own; each run
			// publishes once.
			IBeanTransaction tran = union.getBeanTransaction(i == 0);
			try {
				union.lookupBeanDbFactory("ItemBean").actionRaw(tran, "DB1", "ItemStats", pairs("STATE", "closed"), null, null);
			} finally {
				tran.close();
			}
		}
		IObjectDBFactory factory = union.lookup("Item", "DB1");
		// The plain entity factory is given the listener separately from the union, and its action
		// adds the fourth entry.
		factory.setMessageListener(listener);
		factory.action("ItemStats", pairs("STATE", "closed"), null, null);
		// Avocado is the only seeded row in state closed, so each of the four entries holds just
		// that item.
		assertEquals("[ItemStats:[item Avocado], ItemStats:[item Avocado], ItemStats:[item Avocado], ItemStats:[item Avocado]]", published.toString());
	}
}
