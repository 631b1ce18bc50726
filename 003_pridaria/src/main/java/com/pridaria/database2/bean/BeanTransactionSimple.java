/*
 * Tracks the database connections one unit of work opens, one per actual database, and decides
 * when they commit, roll back and close. getConnection resolves a name, with an optional suffix
 * and command-based redirection, to an IDBManager through getDBManager, then borrows a connection
 * and caches it under that manager's alias. Callers report failures through onError and release
 * statements through onFinally. In AUTO mode onFinally also settles and closes the connection,
 * while COMMIT and COMMITnSEND keep connections open until the last close settles them all and
 * calls reset.
 */
package com.pridaria.database2.bean;

import com.pridaria.database2.CommandDbRedirection;
import com.pridaria.database2.IObjectDBFactory;
import com.pridaria.sql.DBManagerFactory;
import com.pridaria.sql.IDBConn;
import com.pridaria.sql.IDBManager;
import com.pridaria.util.logging.Utils;
import com.pridaria.xml.xengine.xparser.AliasCommandI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;

public class BeanTransactionSimple implements IBeanTransaction {
	protected static Log cLogger = Utils.getLog(BeanTransactionSimple.class);

	/**
	 * Returns to AUTO on reset; the mode in force when getConnection first borrows a connection
	 * decides that connection's autocommit setting.
	 */
	protected IBeanTransaction.CommitType mCommitType = IBeanTransaction.CommitType.AUTO;
	protected IObjectDBFactory.IMessageListener mMessageListener = null;
	protected Map<String, CommandDbRedirection> mRedirections = null;
	/**
	 * Keyed by IDBManager alias rather than by requested name, so names redirected to the same
	 * database share one connection.
	 */
	protected Map<String, IDBConn> mConnections = null;
	/**
	 * A non-null value here makes onFinally and _close choose rollback over commit.
	 */
	protected Throwable mLastError = null;

	protected IDBManager mLastDbManager = null;
	protected String mLastRootDb = null;
	protected String mLastCmd = null;

	/**
	 * addRef calls minus close calls; connections are released when this drops to zero or below.
	 */
	protected AtomicInteger mNoReferences = new AtomicInteger(0);
	protected String mSuffix = null;

	protected Object mGlobalContext = null;
	protected Object mSessionContext = null;

	public BeanTransactionSimple() {
		mConnections = new HashMap<String, IDBConn>();
	}

	/**
	 * Forgets cached connections without closing them, which is why _close calls it only after
	 * closing each one; redirections and the reference count are kept.
	 */
	public void reset() {
		mCommitType = IBeanTransaction.CommitType.AUTO;
		mLastError = null;
		mLastDbManager = null;
		mLastRootDb = null;
		mLastCmd = null;
		mMessageListener = null;
		mSuffix = null;
		mGlobalContext = null;
		mSessionContext = null;
		mConnections.clear();
	}

	public int addRef() {
		return mNoReferences.incrementAndGet();
	}

	protected int removeRef() {
		return mNoReferences.decrementAndGet();
	}

	public void initRedirection(final Map<String, CommandDbRedirection> redirections) {
		mRedirections = redirections;
	}

	/**
	 * get the DBManager according to db with redirections
	 */
	public IDBManager getDBManager(final String db, final AliasCommandI cmd) {
		IDBManager ret = null;

		// remember the last db&command request, this is optimization for 2 or more cmd calls concat together 
		// without any dynamic context
		final String connName = db + (mSuffix != null ? mSuffix : "");

		// The cached manager is reused only for the same suffixed name, and then only with no
		// redirections, no command, or the same command code. For example, db "orders" with suffix
		// "_b" gives "orders_b", and a later "orders_b" call with a different command code
		// resolves again because a redirection may route it elsewhere.
		if (mLastDbManager != null && connName.equals(mLastRootDb)) {
			if (mRedirections == null) {
				ret = mLastDbManager;
			} else if (cmd == null) {
				ret = mLastDbManager;
			} else if (cmd != null && cmd.getCode().equals(mLastCmd)) {
				ret = mLastDbManager;
			}
		}

		if (ret == null) {
			String actualDb = connName;
			// A redirection is found by the suffixed name and picks the actual database from the
			// command code; without a command the suffixed name is used unchanged.
			if (mRedirections != null) {
				final CommandDbRedirection dir = mRedirections.get(connName);
				if (dir != null && cmd != null) {
					actualDb = dir.getActualDb(cmd.getCode());
				}
			}

			ret = DBManagerFactory.getInstance().lookup(actualDb);

			mLastDbManager = ret;
			mLastRootDb = connName;
			mLastCmd = (cmd == null) ? "" : cmd.getCode();
		}

		return ret;
	}

	@Override
	public void setConnectionSuffix(final String suffix) {
		mSuffix = suffix;
	}

	@Override
	public String getConnectionSuffix() {
		return mSuffix;
	}

	@Override
	public IDBConn getConnection(final String db, final AliasCommandI cmd) throws SQLException {
		IDBConn ret = null;
		final IDBManager dbman = getDBManager(db, cmd);

		if (dbman != null) {
			// make sure the unique key ( alias ) is the actual db
			// beware of CommandDbRedirection which will return IDBManager set by actual db name
			final String actualDb = dbman.getAlias();
			ret = mConnections.get(actualDb);

			if (ret == null) {

				// get from pool
				ret = (IDBConn) dbman.getConnection();

				// The connection is cached before autocommit is adjusted, so if getAutoCommit or
				// setAutoCommit throws, the connection stays in the map for _close to close.
				mConnections.put(actualDb, ret);

				// COMMIT and COMMITnSEND need manual transactions because _close settles every
				// connection together at the end.
				if (mCommitType != IBeanTransaction.CommitType.AUTO) {
					if (ret.getAutoCommit()) {
						ret.setAutoCommit(false);
					}
				} else {
					// AUTO
					// do not set autocommit true if commit is true by procedure call
					if (ret.getAutoCommit() || ret.isCommitExplicit()) {
						// ok
					} else {
						ret.setAutoCommit(true);
					}
				}
			} else {

				if (cLogger.isDebugEnabled()) {
					cLogger.debug("Reuse the connection:" + ret);
				}

			}

		}

		return ret;
	}

	@Override
	public void setCommitType(final CommitType type) {
		this.mCommitType = type;
	}

	/**
	 * @param aMessageListener
	 *            the mMessageListener to set
	 */
	public void setMessageListener(final IObjectDBFactory.IMessageListener aMessageListener) {
		this.mMessageListener = aMessageListener;
	}

	/**
	 * publish messages for topic where
	 * 
	 * @param aMessages
	 * @param aWhere
	 */
	@Override
	public void publishMessages(final Collection<String> aMessages, final String aWhere) {
		if (mMessageListener != null) {
			// send messages to topic
			mMessageListener.publish(aMessages, aWhere);
		}
	}

	@Override
	public void onError(final IDBConn conn, final Throwable thr) {
		// A null throwable is ignored here, unlike the one-argument form below, which stores it
		// and so can clear an earlier error.
		if (thr != null) {
			mLastError = thr;
		}
	}

	@Override
	public void onError(final Throwable thr) {
		mLastError = thr;
	}

	@Override
	public Throwable getLastError() {
		return mLastError;
	}

	@Override
	public void onFinally(final IDBConn conn, final PreparedStatement stmt, final ResultSet rset) {

		// mCommitType == IBeanTransaction.CommitType.AUTO because COMMIT will commit at end
		if (mCommitType == IBeanTransaction.CommitType.AUTO) {

			if (conn != null) {
				// In AUTO mode a connection is committed or rolled back here only when it reports
				// an explicit commit or rollback; a failure is logged and does not stop the close
				// below.
				if (mLastError != null && conn.isRollbackExplicit()) {
					try {
						conn.rollback();
					} catch (Exception ign) {
						cLogger.error("onFinally", ign);
					}

				}
				else if (mLastError == null && conn.isCommitExplicit()) {
					try {
						conn.commit();
					} catch (Exception er) {
						cLogger.error("onFinally", er);
					}

				}
			}
		}

		clearParameters(stmt);

		// In AUTO the connection is closed and dropped from the map, so the next getConnection
		// borrows a fresh one; in other modes it stays cached for _close.
		if (mCommitType == IBeanTransaction.CommitType.AUTO) {
			closeAll(conn, stmt, rset);
			
			if( conn != null ) {
				mConnections.remove( conn.getDBManager().getAlias() );
			}
		} else {
			closeAll(null, stmt, rset);
		}
	}

	@Override
	public void close() {

		int refs = removeRef();
		// The <= test means a close() without a prior addRef() still releases the connections.
		// The count then starts again from zero, so a later addRef() pairs with its own close().
		if (refs <= 0) {
			mNoReferences.set(0);
			_close();
		}

	}

	protected void _close() {

		if (mCommitType == IBeanTransaction.CommitType.AUTO) {

			for (IDBConn conn : mConnections.values()) {
				if (conn != null) {
					if (mLastError != null && conn.isRollbackExplicit()) {
						try {
							conn.rollback();
						} catch (Exception ign) {
							cLogger.error("_close", ign);
						}

					}
					else if (mLastError == null && conn.isCommitExplicit()) {
						try {
							conn.commit();
						} catch (Exception er) {
							cLogger.error("_close", er);
						}

					}
				}
				closeAll(conn, null, null);
				
				if( cLogger.isDebugEnabled() ) {
					cLogger.error("AUTO: _close the connection:" + conn);
				}
			}
		} else {
			for (IDBConn conn : mConnections.values()) {
				try {
					// Every connection is committed when no error was recorded and rolled back
					// otherwise, and COMMITnSEND uses the send and clear variants; a failure is
					// logged and the connection is still closed.
					if (mLastError == null) {

						if (mCommitType == IBeanTransaction.CommitType.COMMITnSEND) {
							conn.commitAndSend();
						} else {
							conn.commit();
						}
					} else {
						if (mCommitType == IBeanTransaction.CommitType.COMMITnSEND) {
							conn.rollbackAndClear();
						} else {
							conn.rollback();
						}
					}
				} catch (Exception er) {
					cLogger.error("_close", er);
				}

				if( cLogger.isDebugEnabled() ) {
					cLogger.error("_close the connection:" + conn);
				}
				
				closeAll(conn, null, null);
			}

		}
		// reset runs after the loops, so the map is not cleared while it is being iterated.
		reset();
	}

	protected void closeAll(final Connection aConn, final Statement aStmt, final ResultSet aRSet) {
		com.pridaria.sql.Utils.closeAll(aConn, aStmt, aRSet);
	}

	/**
	 * Any exception is swallowed, so the statement and result set are still closed afterwards.
	 */
	protected void clearParameters(final PreparedStatement aStmt) {
		try {
			aStmt.clearParameters();
		} catch (Exception ign) {
			// ignore
		}
	}

	@Override
	public void setGlobalContext(final Object context) {
		mGlobalContext = context;
	}
	
	@Override
	public Object getGlobalContext() {
		return mGlobalContext;
	}

	@Override
	public void setSessionContext(final Object context) {
		mSessionContext = context;
	}
	
	@Override
	public Object getSessionContext() {
		return mSessionContext;
	}
}
