package com.pridaria.sql;

import com.pridaria.util.jmx.IMBeanPod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One configured database alias: its connection pool, value conversion, its log and its
 * statistics pod. DBManagerFactory makes one per alias.
 */
public interface IDBManager {

	String getAlias();

	/**
	 * A connection from the pool, an IDBConn.
	 */
	Connection getConnection() throws SQLException;

	/**
	 * Binds a value; a null value is bound as a NULL of aSqlType.
	 */
	void setObject(PreparedStatement aStmt, int aIndex, Object aValue, int aSqlType, String aTypeName, String aParamName) throws SQLException;

	/**
	 * Reads a column. With Types.VARCHAR the value comes as the string the factories parse back.
	 */
	Object getValidValue(int aSqlType, ResultSet aRs, int aColumn) throws SQLException;

	/**
	 * Converts a value read from the database. With Types.VARCHAR it gives its string form:
	 * dates in the format of DateTimeFormatterFactory, numbers in plain notation.
	 */
	Object getValidValue(int aSqlType, Object aValue);

	boolean isExecDebug();

	void execDebug(String aText);

	boolean isDebugEnabled();

	void debug(String aText);

	void warning(String aText);

	void error(String aText);

	/**
	 * The JMX pod that takes the alias's CALL and ERROR statistics.
	 */
	IMBeanPod getMBeanPod();
}
