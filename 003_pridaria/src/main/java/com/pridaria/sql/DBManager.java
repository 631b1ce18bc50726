package com.pridaria.sql;

import com.pridaria.util.jmx.GaugeInfo;
import com.pridaria.util.jmx.GaugeInfo.AttributeType;
import com.pridaria.util.jmx.GaugeInfo.GaugeType;
import com.pridaria.util.jmx.IMBeanPod;
import com.pridaria.util.jmx.MBeanPodFactory;
import com.pridaria.util.logging.LogLoader;

import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;

import javax.management.ObjectName;

import org.apache.commons.logging.Log;

/**
 * The IDBManager of one alias, from its settings (see DBManagerFactory): a small pool of JDBC
 * connections, a log file named after the alias, and a JMX pod named
 * "com.pridaria.sql:type=DBManager,name=ALIAS" with the gauges Calls and Errors.
 */
public class DBManager implements IDBManager {

	/** How long getConnection waits for a free connection, in ms. */
	public static final long POOL_WAIT = 30000;

	private final String msAlias;
	private final String msUrl;
	private final String msUser;
	private final String msPassword;
	private final int mPoolSize;
	private final boolean mAutoCommit;
	private final Log mLog;
	private final IMBeanPod mPod;
	private final ObjectName mPodName;

	private final LinkedList<Connection> mFree = new LinkedList<Connection>();
	private int mOpen = 0;
	private boolean mReset = false;

	/**
	 * Opens the first connection, so bad settings fail here.
	 */
	public DBManager(String aAlias, Properties aSettings, String aLogFolder) throws Exception {
		msAlias = aAlias;
		msUrl = aSettings.getProperty("url");
		msUser = aSettings.getProperty("user");
		msPassword = aSettings.getProperty("password");
		mPoolSize = Integer.parseInt(aSettings.getProperty("poolSize", "4"));
		mAutoCommit = Boolean.parseBoolean(aSettings.getProperty("autoCommit", "false"));
		mLog = LogLoader.createLog4JLogger(aLogFolder + "/" + aAlias + ".log", "com.pridaria.sql." + aAlias,
				"%d %-5p %m%n", Integer.parseInt(aSettings.getProperty("logLevel", "2")));
		mFree.add(open());
		try {
			mPodName = new ObjectName("com.pridaria.sql:type=DBManager,name=" + aAlias);
			mPod = MBeanPodFactory.createDefaultInstance();
			mPod.init(Arrays.asList(
					new GaugeInfo("Calls", "Calls per command, in ms", "CALL", null, GaugeType.PERFORMANCE, AttributeType.TABULAR, false),
					new GaugeInfo("Errors", "Errors per command", "ERROR", null, GaugeType.COUNTER, AttributeType.TABULAR, false)),
					mPodName, "Database " + aAlias, null);
			mPod.start();
		} catch (Exception e) {
			Utils.closeAll(mFree.poll(), null, null);
			throw e;
		}
	}

	private Connection open() throws SQLException {
		Connection ret = DriverManager.getConnection(msUrl, msUser, msPassword);
		ret.setAutoCommit(mAutoCommit);
		mOpen++;
		return ret;
	}

	public String getAlias() {
		return msAlias;
	}

	boolean isAutoCommit() {
		return mAutoCommit;
	}

	/**
	 * A free connection, or a new one while fewer than poolSize are open; otherwise waits up to
	 * POOL_WAIT for one to come back.
	 */
	public synchronized Connection getConnection() throws SQLException {
		long end = System.currentTimeMillis() + POOL_WAIT;
		while (mFree.isEmpty() && mOpen >= mPoolSize) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new SQLException("No free connection for " + msAlias);
			try {
				wait(left);
			} catch (InterruptedException e) {
				throw new SQLException("Interrupted waiting for a connection of " + msAlias, e);
			}
		}
		return DBConn.wrap(this, mFree.isEmpty() ? open() : mFree.poll());
	}

	/**
	 * Takes a connection back: work left open is rolled back and autocommit set back to the
	 * alias's. A connection that fails this, or comes back after reset, is closed.
	 */
	synchronized void release(Connection aConnection) {
		try {
			if (mReset)
				throw new SQLException("reset");
			if (!aConnection.getAutoCommit())
				aConnection.rollback();
			aConnection.setAutoCommit(mAutoCommit);
			mFree.add(aConnection);
		} catch (SQLException e) {
			mOpen--;
			Utils.closeAll(aConnection, null, null);
		}
		notifyAll();
	}

	/**
	 * Closes the free connections, stops the pod and takes it off the MBean server.
	 */
	synchronized void reset() {
		mReset = true;
		for (Connection c : mFree)
			Utils.closeAll(c, null, null);
		mOpen -= mFree.size();
		mFree.clear();
		mPod.stop();
		try {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(mPodName);
		} catch (Exception ignore) {
		}
	}

	/**
	 * A String goes as text, which the server converts to the column's type (the URL should carry
	 * stringtype=unspecified); a java.util.Date as a timestamp; other values as aSqlType.
	 */
	public void setObject(PreparedStatement aStmt, int aIndex, Object aValue, int aSqlType, String aTypeName, String aParamName)
			throws SQLException {
		if (aValue == null)
			aStmt.setNull(aIndex, aSqlType);
		else if (aValue instanceof String)
			aStmt.setObject(aIndex, aValue, Types.VARCHAR);
		else if (aValue instanceof Date)
			aStmt.setTimestamp(aIndex, new Timestamp(((Date) aValue).getTime()));
		else
			aStmt.setObject(aIndex, aValue, aSqlType);
	}

	public Object getValidValue(int aSqlType, ResultSet aRs, int aColumn) throws SQLException {
		return getValidValue(aSqlType, aRs.getObject(aColumn));
	}

	/**
	 * Other types than VARCHAR give the value as it is. Dates take the client formatter when a
	 * client time zone is set, else the server one, as FieldDescription.getDateValue reads them.
	 */
	public Object getValidValue(int aSqlType, Object aValue) {
		if (aValue == null || aSqlType != Types.VARCHAR)
			return aValue;
		if (aValue instanceof Date)
			return (DateTimeFormatterFactory.getClientTimeZone() != null ? DateTimeFormatterFactory.getClientFormatter()
					: DateTimeFormatterFactory.getServerFormatter()).formatInMillis(((Date) aValue).getTime());
		if (aValue instanceof BigDecimal)
			return ((BigDecimal) aValue).toPlainString();
		return aValue.toString();
	}

	/**
	 * True at logLevel 3 or more: each statement is then traced at INFO.
	 */
	public boolean isExecDebug() {
		return mLog.isInfoEnabled();
	}

	public void execDebug(String aText) {
		mLog.info(aText);
	}

	public boolean isDebugEnabled() {
		return mLog.isDebugEnabled();
	}

	public void debug(String aText) {
		mLog.debug(aText);
	}

	public void warning(String aText) {
		mLog.warn(aText);
	}

	public void error(String aText) {
		mLog.error(aText);
	}

	public IMBeanPod getMBeanPod() {
		return mPod;
	}
}
