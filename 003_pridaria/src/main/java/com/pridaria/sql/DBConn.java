package com.pridaria.sql;

import com.pridaria.xml.xengine.constants.XConstants;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * Makes an IDBConn of a pooled JDBC connection: a proxy that hands the Connection methods to it,
 * answers the IDBConn ones, and on close() gives the connection back to its DBManager.
 */
class DBConn implements InvocationHandler {

	private final DBManager mManager;
	private Connection mConnection;

	private DBConn(DBManager aManager, Connection aConnection) {
		mManager = aManager;
		mConnection = aConnection;
	}

	static IDBConn wrap(DBManager aManager, Connection aConnection) {
		return (IDBConn) Proxy.newProxyInstance(IDBConn.class.getClassLoader(), new Class[] {IDBConn.class},
				new DBConn(aManager, aConnection));
	}

	public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) throws Throwable {
		switch (aMethod.getName()) {
		case "getType":
			return XConstants.getType((String) aArgs[0]);
		case "isCommitExplicit":
		case "isRollbackExplicit":
			return !mManager.isAutoCommit();
		case "getDBManager":
			return mManager;
		case "commitAndSend":
			mConnection.commit();
			return null;
		case "rollbackAndClear":
			mConnection.rollback();
			return null;
		case "close":
			// A second close does nothing: the connection may already serve someone else.
			if (mConnection != null)
				mManager.release(mConnection);
			mConnection = null;
			return null;
		case "isClosed":
			return mConnection == null || mConnection.isClosed();
		case "toString":
			return "IDBConn(" + mManager.getAlias() + ")";
		}
		if (mConnection == null)
			throw new java.sql.SQLException("Connection of " + mManager.getAlias() + " is closed");
		try {
			return aMethod.invoke(mConnection, aArgs);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
