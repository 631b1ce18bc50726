/*
 * Runs database commands described by AliasCommandI objects over JDBC and turns their results into
 * string maps keyed by column or parameter name. retrieveRows and execute pick a select, call or
 * update helper from the command's constant. Each helper gets a manager and connection from the
 * IBeanTransaction, binds every input as a VARCHAR string, executes, reads results through
 * addOutPair, and hands cleanup to the transaction's onError and onFinally. Result maps and lists
 * come from per-thread buffers that are cleared when the next call of the same kind starts on that
 * thread, so a caller must copy a result before running another command of that kind. Every helper
 * records a CALL statistic and logs its timing at error, warning or debug level, depending on how
 * long the work after binding took.
 */
package com.pridaria.database2.bean;

import com.pridaria.GenericException;
import com.pridaria.sql.IDBConn;
import com.pridaria.sql.IDBManager;
import com.pridaria.xml.xengine.constants.XConstants;
import com.pridaria.xml.xengine.xparser.AliasCommandI;
import com.pridaria.xml.xengine.xutil.Param;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ABeanDBFactory extends ABeanDBFactoryBase{

	/**
	 * One static empty map that execute returns whenever no result map was built, so every caller
	 * on every thread receives this same instance.
	 */
	protected static Map<String,String> cDummyOutParams = new HashMap<String,String>(0);
	/**
	 * One static empty collection that retrieveRows returns when no rows were produced, shared by
	 * all callers in the same way as cDummyOutParams.
	 */
	protected static Collection<Map<String,String>> cDummyOutCollections = new ArrayList<Map<String,String>>(0);
	/**
	 * Per-thread buffer for single-row results from selectOne and callOne; each thread reuses one
	 * map instead of allocating one per call.
	 */
	protected static final ThreadLocal<Map<String,String>> cOutParams = new ThreadLocal<Map<String,String>>(){
		@Override
		protected Map<String,String> initialValue()
		{
			return new HashMap<String,String>(10);
		}
	};
	
	/**
	 * Per-thread buffer for multi-row results from selectRows and callRows. Only the outer list is
	 * reused; each row map inside it is created fresh.
	 */
	protected static final ThreadLocal<Collection<Map<String,String>>> cOutCollections = new ThreadLocal<Collection<Map<String,String>>>(){
		@Override
		protected Collection<Map<String,String>> initialValue()
		{
			return new ArrayList<Map<String,String>>(10);
		}
	};
	
	/**
	 * Name of a RESULTSET out parameter, compared case-insensitively in callOne, whose rows are
	 * published as messages instead of being returned as data.
	 */
	protected static final String NAME_MESSAGE_RECRODSET = "MESSAGES";

	/**
	 * Per-thread list of message texts filled by publishMessageSetRow before they are passed to
	 * the transaction.
	 */
	protected static final ThreadLocal<Collection<String>> cMessages = new ThreadLocal<Collection<String>>(){
		@Override
		protected Collection<String> initialValue()
		{
			return new ArrayList<String>(10);
		}
	};
	
	/**
	 * Returns this thread's out-param map after clearing it, so any map handed out earlier on this
	 * thread is emptied by this call.
	 */
	public static Map<String,String> createOutParams()
	{
		Map<String,String> ret = cOutParams.get();
		ret.clear();
		return ret;
	}

	/**
	 * Returns this thread's row list after clearing it; rows returned earlier on the same thread
	 * disappear from that list.
	 */
	public static Collection<Map<String,String>> createOutCollections()
	{
		Collection<Map<String,String>> ret = cOutCollections.get();
		ret.clear();
		return ret;
	}
	
	/**
	 * Returns this thread's message list, cleared, for publishMessageSetRow to fill.
	 */
	public static Collection<String> createMessages()
	{
		Collection<String> ret = cMessages.get();
		ret.clear();
		return ret;
	}


	
	
	protected ABeanDBFactory() {

	}
	

	/**
	 * Runs a SELECT through selectRows or a CALL through callRows. Any other constant, or a null
	 * command, falls through to the shared empty collection, so the result is never null.
	 */
	@Override
	public Collection<Map<String, String>> retrieveRows(IBeanTransaction trans, String db, 
														AliasCommandI command,
														Map<String, String> inParams) throws GenericException {
		Collection<Map<String, String>> ret = null;
		if (command != null) {
			switch (command.getXConstants()) {
				case XConstants.SELECT : {
					ret = selectRows(trans, db, command, inParams);
					break;
				}
				case XConstants.CALL : {
					ret = callRows(trans, db, command, inParams);
					break;
				}
				default :
					break;
			}	
		}
		if(ret == null)
			ret = cDummyOutCollections;
		return ret;
	}


	/**
	 * Runs a single command. Codes 0, 1 and 2 go to executeOne, which builds no result map, so the
	 * caller receives the shared empty map. SELECT returns the first row and CALL returns the out
	 * parameters. A null command or an unknown code also yields the empty map.
	 */
	@Override
	public Map<String,String> execute(IBeanTransaction trans, String db, AliasCommandI command, Map<String,String> inParams) throws GenericException {
		if(cLogger.isDebugEnabled())
			cLogger.debug("execute:"+(command == null ? null : command.getCode())+":"+inParams);
		Map<String,String> ret = null;

		if (command != null) {
			switch (command.getXConstants()) {
			case 0 : 
			case 1 : 
			case 2 : {
				executeOne(trans, db, command, inParams);
				break;
			}
			case XConstants.SELECT : {
				ret = selectOne(trans,db, command, inParams);
				break;
			}
			case XConstants.CALL : {
				// callOne reads at most one row per result set, so commands whose out parameters
				// are marked complex are refused before anything touches the database.
				if (command.isOutParamComplex())
					throw new GenericException("no coplex queries supported for BeanDBFactory");
				ret = callOne(trans,db, command, inParams);
				break;
			}
			default :
				break;
			}	
		}
		if(ret == null)
			ret = cDummyOutParams;
		return ret;
	}

	/**
	 * Runs the query and copies only the first row's columns into this thread's out map. Later
	 * rows are ignored, and an empty result leaves the map empty.
	 */
	protected Map<String,String> 
		selectOne(IBeanTransaction tr, String db, AliasCommandI command, Map<String,String> inParams)	
			throws GenericException {
	
		Map<String,String> ret = createOutParams();
	
		// The manager supplies parameter binding, value conversion, the statistics pod and the
		// timing log targets for the rest of the method.
		IDBManager dbman = tr.getDBManager(db, command);
	
		IDBConn conn = null;
		PreparedStatement cstmt = null;
		ResultSet rs = null;
		
		long start = System.currentTimeMillis();
		long prepareTime = 0;
		long execTime = 0;
		long fetchTime = 0;
		boolean good = false;
		
		try {
			if (dbman.isExecDebug())
				dbman.execDebug("selectOne : " + command.getSQLQuery());
	
			conn = tr.getConnection(db, command);
			cstmt = conn.prepareStatement(command.getSQLQuery());
			
			String parNameUpper = null;
			String parValue = null;
			// Each input Param's value is looked up by its upper-cased name, so keys in inParams
			// must be upper case. A name that is absent passes null to setObject. The same value
			// is bound at every placeholder index the Param lists.
			for (Param inParam : command.getInParams()) {
				parNameUpper = inParam.getUpperName();
				parValue = inParams.get(parNameUpper);
				if (parValue == null && dbman.isExecDebug())
					dbman.execDebug("Null value, not found, in param : " + parNameUpper);
				Iterator<Integer> ind = inParam.getIndeces();
				while (ind.hasNext()) {
					int index = ind.next();
					dbman.setObject(cstmt, index, parValue, Types.VARCHAR, "STRING", inParam.getName());
				}
			}
	
			// Timing starts here, after binding. The duration logged in finally therefore covers
			// execution, fetching and cleanup, but not connection setup.
			prepareTime = System.currentTimeMillis();
			
			rs = cstmt.executeQuery();
	
			execTime = System.currentTimeMillis();
			
			ResultSetMetaData rsmd = rs.getMetaData();
			int iCols = rsmd.getColumnCount();
			String parNameRs = null;
			if (rs.next()) {
				for (int i = 1; i <= iCols; i++) {
					parNameRs = rsmd.getColumnName(i);
				
					parValue = (String) dbman.getValidValue(Types.VARCHAR, rs, i);
					// Null column names and null values are dropped by addOutPair, so a NULL
					// column is simply missing from the map rather than mapped to null.
					addOutPair(ret, parNameRs, parValue);
				}
			}
			
			fetchTime = System.currentTimeMillis();
			
			good = true;
		}
		catch (Exception e) {
			dbman.getMBeanPod().registerStatisticEvent("ERROR", (command == null ? "no command" : command.getCode()), null, 1, extractErrorCode(e.getMessage()));
			cLogger.error(extractErrorTextPrefix(conn, command, inParams, null), e);
			tr.onError(conn, e);
			// The thread-local map is cleared so a failed call leaves no partial row behind for
			// the next caller on this thread.
			ret.clear();
			throw new GenericException(e.getMessage(), e);
		}
		finally {
			// Cleanup runs before timing is logged, so the logged duration includes the time spent
			// releasing the connection, statement and result set.
			tr.onFinally(conn, cstmt, rs);
	
			long end = System.currentTimeMillis();
			// If the failure happened before binding finished, prepareTime is still 0 and the
			// duration is forced to 0. Example: prepareTime 10000 and end 10350 give 350, which is
			// above 200 and not above 1000, so a warning is logged.
			long duration = (prepareTime == 0 ? 0 : end - prepareTime);
			if (duration > 1000)
				dbman.error("selectOne : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			else if (duration > 200)
				dbman.warning("selectOne : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			else if (dbman.isDebugEnabled())
				dbman.debug("selectOne : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			// The CALL statistic uses the full elapsed time from start, including connection
			// setup, unlike the threshold check above.
			dbman.getMBeanPod().registerStatisticEvent("CALL", (command == null ? "no command" : command.getCode()), null, end - start, extractRefParams(inParams));
	
			if (dbman.isExecDebug())
				dbman.execDebug("selectOne : " + command.getSQLQuery() + " total duration:" + (end - start));
		}
		return ret;
	}	

	/**
	 * Runs the command with executeUpdate and discards the update count. Nothing is returned, and
	 * a failure surfaces only as the GenericException.
	 */
	protected void executeOne(IBeanTransaction tr, String db,AliasCommandI command, Map<String,String> inParams)	
	throws GenericException {

		IDBManager dbman = tr.getDBManager(db, command);
		
		IDBConn conn = null;
		PreparedStatement cstmt = null;
		// No result set is ever opened here; the null is passed to onFinally only to match the
		// other helpers' cleanup call.
		ResultSet rs = null;
		
		long start = System.currentTimeMillis();
		long prepareTime = 0;
		long execTime = 0;
		boolean good = false;

		try {
	
			if (dbman.isExecDebug())
				dbman.execDebug("executeOne : " + command.getSQLQuery());
	
			conn = tr.getConnection(db, command);
			cstmt = conn.prepareStatement(command.getSQLQuery());

			String parNameUpper = null;
			String parValue = null;
			for (Param inParam : command.getInParams()) {
				parNameUpper = inParam.getUpperName();
				parValue = inParams.get(parNameUpper);
				if (parValue == null && dbman.isExecDebug())
					dbman.execDebug("Null value, not found, in param : " + parNameUpper);
				Iterator<Integer> ind = inParam.getIndeces();
				while (ind.hasNext()) {
					int index = ind.next();
					dbman.setObject(cstmt, index, parValue, Types.VARCHAR, "STRING", inParam.getName());
				}
			}
	
			prepareTime = System.currentTimeMillis();
			cstmt.executeUpdate();
			execTime = System.currentTimeMillis();
			
			good = true;
		} catch (Exception e) {
			cLogger.error(extractErrorTextPrefix(conn, command, inParams, null), e);
			dbman.getMBeanPod().registerStatisticEvent("ERROR", (command == null ? "no command" : command.getCode()), null, 1, extractErrorCode(e.getMessage()));
			tr.onError(conn, e);
			throw new GenericException(e.getMessage(), e);
		}
		finally {
			tr.onFinally(conn, cstmt, rs);
	
			long end = System.currentTimeMillis();
			// Unlike selectOne and callRows, this method records the statistic before the
			// threshold logging; both still run after cleanup.
			dbman.getMBeanPod().registerStatisticEvent("CALL", (command == null ? "no command" : command.getCode()), null, end - start, extractRefParams(inParams));
			long duration = (prepareTime == 0 ? 0 : end - prepareTime);
			if (duration > 1000)
				dbman.error("ExecuteOne : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "=" + duration);
			else if (duration > 200)
				dbman.warning("ExecuteOne : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "=" + duration);
			else if (dbman.isDebugEnabled())
				dbman.debug("ExecuteOne : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "=" + duration);
			if (dbman.isExecDebug())
				dbman.execDebug("ExecuteOne : " + command.getSQLQuery() + " total duration:" + (end - start));
		}
	}	

	/**
	 * Calls a stored procedure and returns scalar out parameters keyed by their declared names.
	 * When the call has a data result set, the first row's columns are added to the same map. A
	 * result set named MESSAGES is published to the transaction rather than returned.
	 */
	protected Map<String,String> 
		callOne(IBeanTransaction tr, String db, AliasCommandI command, Map<String,String> inParams)	
			throws GenericException {

		Map<String,String> ret = createOutParams();
	
		IDBManager dbman = tr.getDBManager(db, command);
	
		IDBConn conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		
		long start = System.currentTimeMillis();
		long prepareTime = 0;
		long execTime = 0;
		long fetchTime = 0;
		boolean outParameterOtherThenOfRSTypeExist = false;
		int messageSetIndex = 0;
		int resultSetIndex = 0;
		
		boolean good = false;
	
		try {
			if (dbman.isExecDebug())
				dbman.execDebug("callOne : " + command.getSQLQuery());
			if(cLogger.isDebugEnabled())
				cLogger.debug("callOne:"+command.getCode()+":"+inParams);
	
			conn = tr.getConnection(db, command);
			// The braces wrap the query in JDBC call escape syntax, so the command's SQL holds
			// only the call text itself.
			cstmt = conn.prepareCall("{" + command.getSQLQuery() + "}");

			String parNameUpper = null;
			String parValue = null;
			String parTypeName = null;
			int parType = 0;
			// Every out parameter is registered with the driver type that the connection maps from
			// its type name. Only the first MESSAGES set and the first other RESULTSET are
			// remembered; later ones are registered but never read. An index of 0 means none was
			// found.
			for (Param outParam : command.getOutParams()) {
				parNameUpper = outParam.getUpperName();
				parTypeName = outParam.getTypeName();
				parType = conn.getType(parTypeName);
				if (parTypeName.equals("RESULTSET")) {
					if(NAME_MESSAGE_RECRODSET.equalsIgnoreCase(outParam.getName())){
						if(messageSetIndex==0)
							messageSetIndex = outParam.getIndex();
					}
					else{
						if(resultSetIndex==0)
							resultSetIndex = outParam.getIndex(); 
					}
				}
				else {
					outParameterOtherThenOfRSTypeExist = true;
				}
				cstmt.registerOutParameter(outParam.getIndex(), parType);
			}
			for (Param inParam : command.getInParams()) {
				parNameUpper = inParam.getUpperName();
				parValue = inParams.get(parNameUpper);
				if (parValue == null && dbman.isExecDebug())
					dbman.execDebug("Null value, not found, in param : " + parNameUpper);
				Iterator<Integer> ind = inParam.getIndeces();
				while (ind.hasNext()) {
					int index = ind.next();
					dbman.setObject(cstmt, index, parValue, Types.VARCHAR, "STRING", inParam.getName());
				}
			}

			prepareTime = System.currentTimeMillis();
	
			cstmt.execute();
	
			execTime = System.currentTimeMillis();
	
			if (dbman.isExecDebug())
				dbman.execDebug("callOne : " + command.getSQLQuery() + " " + outParameterOtherThenOfRSTypeExist + " rs:"+resultSetIndex +" msg:"+messageSetIndex);

			// Scalar values are keyed by the Param's original name, not the upper-cased one. If
			// the first result-set row later has a column with the same resulting name,
			// readResultSetRow overwrites the scalar.
			if (outParameterOtherThenOfRSTypeExist) {
				for (Param outParam : command.getOutParams()) {
					parNameUpper = outParam.getUpperName();
					parTypeName = outParam.getTypeName();
					int index = outParam.getIndex();
					if (!parTypeName.equals("RESULTSET")) {
						parValue = (String) dbman.getValidValue(Types.VARCHAR, cstmt.getObject(index)); 
						ret.put(outParam.getName(),parValue);
					}
				}
			}
			
			// Data rows are read before messages, and both are read only after execute, because
			// the cursors exist only once the call has run.
			if(resultSetIndex > 0)
				readResultSetRow(dbman, conn, cstmt, resultSetIndex, ret);
			if(messageSetIndex > 0){
				int r = publishMessageSetRow(dbman, tr, cstmt, messageSetIndex, command.getCode());
				if(cLogger.isDebugEnabled())
					cLogger.debug(command.getCode()+" published messages:"+r);
			}
			
			fetchTime = System.currentTimeMillis();
			good = true;
		}
		catch (Exception e) {
			cLogger.error(extractErrorTextPrefix(conn, command, inParams, null), e);
			dbman.getMBeanPod().registerStatisticEvent("ERROR", (command == null ? "no command" : command.getCode()), null, 1, extractErrorCode(e.getMessage()));
			tr.onError(conn, e);
			ret.clear();
			throw new GenericException(e.getMessage(), e);
		}
		finally {
			tr.onFinally(conn, cstmt, rs);
	
			long end = System.currentTimeMillis();
			dbman.getMBeanPod().registerStatisticEvent("CALL", (command == null ? "no command" : command.getCode()), null, end - start, extractRefParams(inParams));
			long duration = (prepareTime == 0 ? 0 : end - prepareTime);
			if (duration > 1000)
				dbman.error("CallOne : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			else if (duration > 200)
				dbman.warning("CallOne : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			else if (dbman.isDebugEnabled())
				dbman.debug("CallOne : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			if (dbman.isExecDebug())
				dbman.execDebug("callOne : " + command.getSQLQuery() + " total duration :" + (end - start));
		}
		return ret;
	}


	/**
	 * Runs the query and returns every row as a new map in this thread's row list. An empty result
	 * yields an empty list, not the shared dummy.
	 */
	protected Collection<Map<String,String>> 
		selectRows(IBeanTransaction trans, String db, 
					AliasCommandI command,
					Map<String, String> inParams) throws GenericException {
	
		Collection<Map<String,String>> ret = createOutCollections();
		IDBManager dbman = trans.getDBManager(db, command);
	
		Map<String, String> row = null;
	
		IDBConn conn = null;
		PreparedStatement cstmt = null;
		ResultSet rs = null;
	
		long start = System.currentTimeMillis();
		long prepareTime = 0;
		long execTime = 0;
		long fetchTime = 0;
		boolean good = false;
	
		try {
			if (dbman.isExecDebug())
				dbman.execDebug("selectRows : " + command.getSQLQuery());
	
			String sQuery = command.getSQLQuery();
	
			conn = trans.getConnection(db, command);
			cstmt = conn.prepareStatement(sQuery);
			String parNameUpper = null;
			String parValue = null;
			int iCurInParamIndex = 1;
			for (Param inParam : command.getInParams()) {
				parNameUpper = inParam.getUpperName();
				parValue = inParams.get(parNameUpper);
				if (parValue == null && dbman.isExecDebug())
					dbman.execDebug("Null value, not found, in param : " + parNameUpper);
				Iterator<Integer> ind = inParam.getIndeces();
				while (ind.hasNext()) {
					int index = ind.next();
					dbman.setObject(cstmt, index, parValue, Types.VARCHAR, "STRING", inParam.getName());
				}
				iCurInParamIndex++;
			}
	
			prepareTime = System.currentTimeMillis();
			rs = cstmt.executeQuery();
			execTime = System.currentTimeMillis();
	
			ResultSetMetaData rsmd = rs.getMetaData();
			int iCols = rsmd.getColumnCount();
			String parNameRs = null;
			int forceIdle = 0;
			while (rs.next()) {
				row = new HashMap<String,String>();
				for (int i = 1; i <= iCols; i++) {
					parNameRs = rsmd.getColumnName(i);
					parValue = (String)dbman.getValidValue(Types.VARCHAR, rs, i);
					addOutPair(row, parNameRs, parValue);
				}
				ret.add(row);
				// briefly yield the thread every 500 rows during large fetches
				if (++forceIdle >= 500) {
					forceIdle = 0;
					try {
						Thread.sleep(0, 1);
					}
					catch (Exception e) {
						Thread.currentThread().interrupt();
					}
				}
			}
			fetchTime = System.currentTimeMillis();
			good = true;
		} catch (Exception e) {
			cLogger.error(extractErrorTextPrefix(conn, command, inParams, null), e);
			dbman.getMBeanPod().registerStatisticEvent("ERROR", (command == null ? "no command" : command.getCode()), null, 1, extractErrorCode(e.getMessage()));
			trans.onError(conn, e);
			ret.clear();
			// Only the message is passed on here; the other helpers also attach the original
			// exception as the cause.
			throw new GenericException(e.getMessage());
		} finally {
			trans.onFinally(conn, cstmt, rs);
	
			long end = System.currentTimeMillis();
			dbman.getMBeanPod().registerStatisticEvent("CALL", (command == null ? "no command" : command.getCode()), null, end - start, extractRefParams(inParams));
			long duration = (prepareTime == 0 ? 0 : end - prepareTime);
			if (duration > 1000)
				dbman.error("selectRows : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			else if (duration > 200)
				dbman.warning("selectRows : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			else if (dbman.isDebugEnabled())
				dbman.debug("selectRows : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			if (dbman.isExecDebug())
				dbman.execDebug("selectRows : " + command.getSQLQuery() + " total duration :" + (end - start));
		}
		return ret;
	}

	/**
	 * Calls a stored procedure and returns its first RESULTSET out parameter as rows. The value of
	 * every scalar out parameter is then copied into each row.
	 */
	protected Collection<Map<String,String>> 
		callRows(IBeanTransaction trans, String db, AliasCommandI command, Map<String,String> inParams)	
				throws GenericException {
	
		Collection<Map<String,String>> ret = createOutCollections();
		IDBManager dbman = trans.getDBManager(db, command);
	
		IDBConn conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
	
		boolean resultSetExists = false;
		boolean outParameterOtherThenOfRSTypeExist = false;
		int resultSetIndex = 0;
		
		long start = System.currentTimeMillis();
		long prepareTime = 0;
		long execTime = 0;
		long fetchTime = 0;
		boolean good = false;
		
		try {
			if (dbman.isExecDebug())
				dbman.execDebug("callRows : " + command.getSQLQuery());
	
			conn = trans.getConnection(db, command);
			cstmt = conn.prepareCall("{" + command.getSQLQuery() + "}");
	
			String parNameUpper = null;
			String parValue = null;
			int parType = 0;
			String parTypeName = null;
			for (Param outParam : command.getOutParams()) {
				parNameUpper = outParam.getUpperName();
				parTypeName = outParam.getTypeName();
				parType = conn.getType(parTypeName);
				// Only the first RESULTSET becomes the row source. Any later RESULTSET parameter
				// sets the scalar flag instead, but the copy loop below skips it by type, so it is
				// never read.
				if (!resultSetExists && parTypeName.equals("RESULTSET")) {
					resultSetIndex = outParam.getIndex();
					resultSetExists = true;
				}
				else {
					outParameterOtherThenOfRSTypeExist = true;
				}
				cstmt.registerOutParameter(outParam.getIndex(), parType);
			}
			for (Param inParam : command.getInParams()) {
				parNameUpper = inParam.getUpperName();
				parValue = inParams.get(parNameUpper);
				if (parValue == null && dbman.isExecDebug())
					dbman.execDebug("Null value, not found, in param : " + parNameUpper);
				Iterator<Integer> ind = inParam.getIndeces();
				while (ind.hasNext()) {
					int index = ind.next();
					dbman.setObject(cstmt, index, parValue, Types.VARCHAR, "STRING", inParam.getName());
				}
			}
	
			prepareTime = System.currentTimeMillis();
			cstmt.execute();
			execTime = System.currentTimeMillis();
	
			if (dbman.isExecDebug())
				dbman.execDebug("callRows : " + command.getSQLQuery() + " " + outParameterOtherThenOfRSTypeExist + " " + resultSetExists);
	
			int rows = 0;
			if (resultSetExists)
				rows = readResultSet(dbman, conn, cstmt, resultSetIndex, ret);
			if (outParameterOtherThenOfRSTypeExist) {
				// With scalar outputs but no rows, one empty row is added so the scalars still
				// have a place to go. Example: no rows and out param TOTAL=5 give a single row
				// {TOTAL=5}; three rows give three rows that each carry TOTAL=5.
				if (rows == 0) {
					ret.add(new HashMap<String, String>());
					rows = 1;
				}
				for (Param outParam : command.getOutParams()) {
					parNameUpper = outParam.getUpperName();
					parTypeName = outParam.getTypeName();
					int index = outParam.getIndex();
					if (!parTypeName.equals("RESULTSET")) {
						parValue = (String) dbman.getValidValue(Types.VARCHAR, cstmt.getObject(index)); 
						for(Map<String, String> row : ret)
							row.put(outParam.getName(),parValue);
					}
				}
			}
	
			fetchTime = System.currentTimeMillis();
	
			good = true;
		}
		catch (Exception e) {
			dbman.getMBeanPod().registerStatisticEvent("ERROR", (command == null ? "no command" : command.getCode()), null, 1, extractErrorCode(e.getMessage()));
			cLogger.error(extractErrorTextPrefix(conn, command, inParams, null), e);
			trans.onError(conn, e);
			ret.clear();
			throw new GenericException(e.getMessage(), e);
		}
		finally {
			trans.onFinally(conn, cstmt, rs);
	
			long end = System.currentTimeMillis();
			dbman.getMBeanPod().registerStatisticEvent("CALL", (command == null ? "no command" : command.getCode()), null, end - start, extractRefParams(inParams));
			long duration = (prepareTime == 0 ? 0 : end - prepareTime);
			if (duration > 1000)
				dbman.error("callRows : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			else if (duration > 200)
				dbman.warning("callRows : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			else if (dbman.isDebugEnabled())
				dbman.debug("callRows : " + command.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-" + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
			if (dbman.isExecDebug())
				dbman.execDebug("callRows : " + command.getSQLQuery() + " total duration :" + (end - start));
		}
		return ret;
	}
	
	/**
	 * Reads the cursor stored at the given out index into new row maps appended to rows, and
	 * returns how many were added. The cursor is closed only on the normal path; an exception
	 * while reading leaves it to the statement's cleanup.
	 */
	protected int 
		readResultSet(IDBManager dbManager, IDBConn conn, CallableStatement cstmt, int resultSetIndex, Collection<Map<String,String>> rows)	
				throws SQLException {
		ResultSet rs = (ResultSet) cstmt.getObject(resultSetIndex);
		ResultSetMetaData rsmd = rs.getMetaData();
		int numberOfColumnsInRS = rsmd.getColumnCount();
		int iRow = 0;
		while (rs.next()) {
			// Sizing the map by the column count avoids rehashing while the row is filled.
			Map<String, String> row = new HashMap<String, String>(numberOfColumnsInRS);
			for (int i = 1; i <= numberOfColumnsInRS; i++) {
				String parName = rsmd.getColumnName(i);
				String parValue = (String) dbManager.getValidValue(Types.VARCHAR, rs, i);
				addOutPair(row, parName, parValue);
			}
			rows.add(row);
			iRow++;
		}
		rs.close();
		return iRow;
	}

	/**
	 * Copies the first row's columns into row and only counts the rest. The return value is the
	 * total row count, so a result of 3 means two rows were skipped.
	 */
	protected int  
		readResultSetRow(IDBManager dbManager, IDBConn conn, CallableStatement cstmt, int resultSetIndex, Map<String,String> row)	
				throws SQLException {
		ResultSet rs = (ResultSet) cstmt.getObject(resultSetIndex);
		ResultSetMetaData rsmd = rs.getMetaData();
		int numberOfColumnsInRS = rsmd.getColumnCount();
		int iRow = 0;
		while (rs.next()) {
			if(iRow==0)
				for (int i = 1; i <= numberOfColumnsInRS; i++) {
					String parName = rsmd.getColumnName(i);
					String parValue = (String) dbManager.getValidValue(Types.VARCHAR, rs, i);
					addOutPair(row, parName, parValue);
					
				}
			iRow++;
		}
		rs.close();
		return iRow;
	}

	/**
	 * Stores a value under the column name, or under the SQL alias of a matching field
	 * description. The exact name is tried first, then the upper-cased one. Pairs with a null name
	 * or value are skipped. Both lookups are guarded by the mFields null check, so mFieldsExact is
	 * only read when mFields is set.
	 */
	public void addOutPair(Map<String, String> params, String aName, String value) {
		if (aName == null || value == null)
			return;
		String name = aName;
		ADBFactoryLoader.FieldDescription fd = null;
		if (mFields != null) {
			fd = mFieldsExact.get(aName);
			if (fd == null)
				fd = mFields.get(aName.toUpperCase());
		}
		if (fd != null) {
			name = fd.getSqlAlias();
		}
		// A later pair whose name maps to the same key replaces the earlier value.
		params.put(name, value);
	}

	
	/**
	 * Collects the first column of every row from the message cursor into this thread's message
	 * list. The transaction receives the list only when at least one row was read, and the row
	 * count is returned. A cursor with no columns is closed without reading any rows.
	 */
	protected int  
		publishMessageSetRow(IDBManager dbman, IBeanTransaction trans, CallableStatement cstmt, int messageSetIndex, String where)	
				throws SQLException {
		Collection<String> ret = createMessages();
		ResultSet rs = (ResultSet) cstmt.getObject(messageSetIndex);
		ResultSetMetaData rsmd = rs.getMetaData();
		int numberOfColumnsInRS = rsmd.getColumnCount();
		int iRow = 0;
		if(numberOfColumnsInRS > 0)
			while (rs.next()) {
				String bdy = (String)dbman.getValidValue(Types.VARCHAR, rs, 1);
				// A NULL first column is still added, as whatever getValidValue returns for it, so
				// the count matches the rows read.
				ret.add(bdy);
				iRow++;
			}
		rs.close();
		if(iRow>0)
			trans.publishMessages(ret, where);
		return iRow;
	}
	
}
