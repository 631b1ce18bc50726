/*
 * Defines the unit-of-work contract that bean database calls use to get managers and connections,
 * report errors, release statements, publish messages and carry context objects, with close ending
 * the work.
 */
package com.pridaria.database2.bean;

import com.pridaria.sql.IDBConn;
import com.pridaria.sql.IDBManager;
import com.pridaria.xml.xengine.xparser.AliasCommandI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

public interface IBeanTransaction {

	IDBManager getDBManager(String db, AliasCommandI cmd);

	IDBConn getConnection(String db, AliasCommandI cmd) throws SQLException;

	void onError(IDBConn conn, Throwable thr);

	void onFinally(IDBConn conn, PreparedStatement stmt, ResultSet rset);

	void publishMessages(Collection<String> aMessages, String aWhere);

	void setCommitType(CommitType type);

	void onError(Throwable thr);

	Throwable getLastError();

	void close();

	void setConnectionSuffix(String suffix);

	String getConnectionSuffix();

	void setGlobalContext(Object context);
	Object getGlobalContext();
	
	void setSessionContext(Object context);
	Object getSessionContext();
	

	/**
	 * In BeanTransactionSimple, AUTO closes each connection in onFinally, while COMMIT and
	 * COMMITnSEND keep connections open and settle them together on close.
	 */
	public enum CommitType {
		AUTO, COMMIT, COMMITnSEND
	}

}
