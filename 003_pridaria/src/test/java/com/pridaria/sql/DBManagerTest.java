package com.pridaria.sql;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridaria.database2.Database2Fixture;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * The connection pool of a DB manager.
 */
public class DBManagerTest {

	@Test
	public void workLeftOpenIsRolledBackWhenTheConnectionComesBack() throws Exception {
		Database2Fixture.init();
		IDBManager manager = DBManagerFactory.getInstance().lookup("db1");
		IDBConn conn = (IDBConn) manager.getConnection();
		assertTrue(conn.isCommitExplicit());
		PreparedStatement insert = conn.prepareStatement("INSERT INTO d2_item (id, name) VALUES (?, ?)");
		insert.setInt(1, 900);
		insert.setString(2, "never committed");
		insert.executeUpdate();
		conn.close();
		conn.close();
		assertTrue(conn.isClosed());
		Connection next = manager.getConnection();
		PreparedStatement select = next.prepareStatement("SELECT name FROM d2_item WHERE id = ?");
		select.setInt(1, 900);
		assertFalse(select.executeQuery().next());
		next.close();
		assertNull(DBManagerFactory.getInstance().lookup("NO_SUCH_DB"));
	}
}
