package com.pridaria.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A pooled connection of one database alias. close() hands it back to its IDBManager's pool.
 */
public interface IDBConn extends Connection {

	/**
	 * The java.sql.Types code to use for a command param type name, such as RESULTSET.
	 */
	int getType(String aTypeName);

	/**
	 * True when the alias runs without autocommit, so callers commit after their work.
	 */
	boolean isCommitExplicit();

	/**
	 * True when the alias runs without autocommit, so callers roll back after a failure.
	 */
	boolean isRollbackExplicit();

	/**
	 * Commits; the server then delivers what the work queued to be sent on commit (NOTIFY).
	 */
	void commitAndSend() throws SQLException;

	/**
	 * Rolls back; the server then drops what the work queued to be sent on commit.
	 */
	void rollbackAndClear() throws SQLException;

	IDBManager getDBManager();
}
