package com.pridaria.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * JDBC helpers.
 */
public class Utils {

	/**
	 * Closes the result set, the statement and the connection, in that order, each if not null.
	 * Failures are ignored.
	 */
	public static void closeAll(Connection aConn, Statement aStmt, ResultSet aRSet) {
		for (AutoCloseable c : new AutoCloseable[] {aRSet, aStmt, aConn})
			try {
				if (c != null)
					c.close();
			} catch (Exception ignore) {
			}
	}
}
