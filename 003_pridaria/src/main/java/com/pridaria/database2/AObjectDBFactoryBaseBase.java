package com.pridaria.database2;

import com.pridaria.GenericException;
import com.pridaria.database2.bean.ADBFactoryLoader;
import com.pridaria.entity.ICode;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.sql.DBManagerFactory;
import com.pridaria.sql.IDBConn;
import com.pridaria.sql.IDBManager;
import com.pridaria.sql.Utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the object and string entity factories: the DB manager of the factory's alias, the
 * message listener, and the command of each role. The roles are slots of
 * "&lt;FactoryClass&gt;.ValidQueries" in the queries file: 0 new ID, 1 load, 2 refresh, 3 delete,
 * 4 update, 5 insert, 6 store status, 7 default action, 8 default find, 9 default find-PK. An empty
 * slot ("2:") has no command; slots from 10 on hold commands run by their code only.
 */
public abstract class AObjectDBFactoryBaseBase extends ADBFactoryLoader implements IObjectDBFactory {

	protected IDBManager mConnectionMgr = null;
	protected String msDBAlias = null;
	protected IMessageListener mMessageListener = null;

	/**
	 * Creates the entity of the given type (an ICode, a type-column value or null for the
	 * default type), or null for a type this factory does not make.
	 */
	protected abstract IEntity createEntity(Object aType);

	/**
	 * The column and param name of the primary key.
	 */
	protected abstract String getPKTag();

	protected abstract IPK createPK() throws GenericException;

	/**
	 * The column that tells a found row's entity type; null when rows carry none.
	 */
	protected String getEntityTypeTag() {
		return null;
	}

	protected String getMethod(int aSlot) {
		return mCodes != null && aSlot < mCodes.length ? mCodes[aSlot] : null;
	}

	protected String getNewIDMethod() {
		return getMethod(0);
	}

	protected String getLoadMethod() {
		return getMethod(1);
	}

	protected String getRefreshMethod() {
		return getMethod(2);
	}

	protected String getDeleteMethod() {
		return getMethod(3);
	}

	protected String getUpdateMethod() {
		return getMethod(4);
	}

	protected String getInsertMethod() {
		return getMethod(5);
	}

	public String getDefaultActionMethod(Map<String, String> aParams) {
		return getMethod(7);
	}

	public String getDefaultFindMethod(Map<String, String> aParams) {
		return getMethod(8);
	}

	public String getDefaultFindPkMethod(Map<String, String> aParams) {
		return getMethod(9);
	}

	/**
	 * Takes the alias's DB manager and loads the commands; false when either fails.
	 */
	public boolean init(String aEntityType, Properties aProperties, String aDBAlias) {
		msDBAlias = aDBAlias;
		mConnectionMgr = DBManagerFactory.getInstance().lookup(aDBAlias);
		return mConnectionMgr != null && initLoader(aEntityType, aProperties, aDBAlias);
	}

	/**
	 * Drops the loaded commands and the DB manager.
	 */
	public void reset() {
		mQueries.clear();
		mQueryClasses.clear();
		mConnectionMgr = null;
	}

	public void setMessageListener(IMessageListener aListener) {
		mMessageListener = aListener;
	}

	public String getDBAlias() {
		return msDBAlias;
	}

	public IEntity load(IPK aEntityPK, IPK aUserID, String aUserSessionID) throws GenericException {
		return load(aEntityPK, (ICode) null, aUserID, aUserSessionID);
	}

	/**
	 * Runs the store-status command, or the update command when slot 6 is empty.
	 */
	public IEntity storeStatus(IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		return store(getMethod(6), aEntity, aUserID, aUserSessionID);
	}

	public IEntity action(String aActionCode, IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		return action(aActionCode, aEntity, null, aUserID, aUserSessionID);
	}

	public Collection<IEntity> findEntity(String aFindMethod, Map<String, String> aNameValuePairs, IPK aUserID, String aUserSessionID)
			throws GenericException {
		return findEntity(aFindMethod, aNameValuePairs, aUserID, aUserSessionID, null);
	}

	protected IDBManager getDBManager() {
		return mConnectionMgr;
	}

	protected Connection getConnection() throws SQLException {
		return mConnectionMgr.getConnection();
	}

	protected void closeAll(Connection aConn, Statement aStmt, ResultSet aRSet) {
		Utils.closeAll(aConn, aStmt, aRSet);
	}

	/**
	 * Publishes column 1 of each row of the MESSAGES cursor at aIndex to the message listener, with
	 * aWhere (the command code). Returns the number of rows.
	 */
	protected int publishMessageSetRow(IDBConn aConn, CallableStatement aStmt, int aIndex, String aWhere) throws SQLException {
		Collection<String> messages = new ArrayList<String>();
		ResultSet rs = (ResultSet) aStmt.getObject(aIndex);
		while (rs.next())
			messages.add((String) mConnectionMgr.getValidValue(Types.VARCHAR, rs, 1));
		rs.close();
		if (mMessageListener != null && messages.size() > 0)
			mMessageListener.publish(messages, aWhere);
		return messages.size();
	}
}
