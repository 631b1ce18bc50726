/*
 * Runs alias commands against a database and hands results back as string maps. execute sends a
 * command to an update, a single-row select or a stored-procedure call, and retrieveRows sends it
 * to a multi-row select or a call that returns a cursor. Each worker takes a connection and binds
 * every input by looking up its upper-cased name in the input map. It runs the statement and turns
 * columns and out parameters into name/value pairs, mostly through addOutPair. Single-row maps and
 * row collections come from per-thread containers that are emptied on each request, so a later
 * call on the same thread wipes what an earlier one returned. Every worker shares one failure path
 * (statistic, log, optional rollback, GenericException) and one cleanup path (conditional commit,
 * close, timing log, statistic).
 */
package com.pridaria.database2;

import com.pridaria.GenericException;
import com.pridaria.sql.IDBConn;
import com.pridaria.xml.xengine.constants.XConstants;
import com.pridaria.xml.xengine.xparser.AliasCommandI;
import com.pridaria.xml.xengine.xutil.Param;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract base for string-valued database access; connection, DB manager, field maps, command
 * lookup and the logging helpers come from the classes above it, and this layer adds the
 * per-thread result containers and the conversion of rows and out parameters into strings.
 */
public abstract class AStringDBFactory extends AStringDBFactoryBase {
    /**
     * Empty map that execute returns when no worker produced a result: null command, update kinds
     * and unknown kinds. It is one static instance shared by every caller and thread, so anything
     * put into it would be seen by all later callers.
     */
    protected static Map<String, String>                     cDummyOutParams       = new HashMap<String, String>(0);
    /**
     * Shared empty collection that retrieveRows returns for a null command or an unsupported kind;
     * like the map above, it is one instance for all callers and threads.
     */
    protected static Collection<Map<String, String>>         cDummyOutCollections  = new ArrayList<Map<String, String>>(
                                                                                           0);
    /**
     * Each thread gets its own map on first use and keeps reusing it, so a query does not allocate
     * a result map, but the map's contents last only until the next query on that thread.
     */
    protected static final ThreadLocal<Map<String, String>>  cOutParams            = new ThreadLocal<Map<String, String>>() {
                                                                                       @Override
                                                                                       protected Map<String, String> initialValue() {
                                                                                           return new HashMap<String, String>(10);
                                                                                       }
                                                                                   };
    /**
     * Per-thread collection reused by selectRows and callRows; the row maps placed in it are new
     * for each query, only the collection itself is reused.
     */
    protected static final ThreadLocal<Collection<Map<String, String>>> cOutCollections    = new ThreadLocal<Collection<Map<String, String>>>() {
                                                                                       @Override
                                                                                       protected Collection<Map<String, String>> initialValue() {
                                                                                           return new ArrayList<Map<String, String>>(10);
                                                                                       }
                                                                                   };

    /**
     * Returns this thread's result map after emptying it. Any map an earlier selectOne or callOne
     * returned on this thread is this same object, so a caller that keeps a result across calls
     * has to copy it first.
     */
    public static Map<String, String> createOutParams() {
        final Map<String, String> ret = cOutParams.get();
        ret.clear();
        return ret;
    }

    /**
     * Returns this thread's row collection emptied; the rows an earlier call added are removed
     * from the collection, though the row maps themselves stay intact for anyone still holding
     * them.
     */
    public static Collection<Map<String, String>> createOutCollections() {
        final Collection<Map<String, String>> ret = cOutCollections.get();
        ret.clear();
        return ret;
    }

    protected AStringDBFactory() {
        super();
    }

    /**
     * Runs a prepared query and copies the first row's columns into this thread's result map.
     * Further rows are ignored, and a query with no rows leaves the map empty. On failure the map
     * is cleared and the cause is wrapped in a GenericException after the statistic and rollback
     * steps.
     */
    protected Map<String, String> selectOne(final AliasCommandI aAliasCommand, final Map<String, String> aInParams)
            throws GenericException {
        final Map<String, String> ret = createOutParams();
        IDBConn conn = null;
        PreparedStatement cstmt = null;
        ResultSet rs = null;
        final long start = System.currentTimeMillis();
        long prepareTime = 0, execTime = 0, fetchTime = 0;
        boolean good = false;
        try {
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("selectOne : " + aAliasCommand.getSQLQuery());
            // The connection is cast to IDBConn; if getConnection yields anything else the
            // ClassCastException lands in the catch below and is reported like any other failure.
            conn = (IDBConn)getConnection();
            cstmt = conn.prepareStatement(aAliasCommand.getSQLQuery());
            String parNameUpper = null;
            String parValue = null;
            // A Param can sit at several placeholders when its name appears more than once in the
            // SQL, so its single value is set at every index getIndeces yields. Example: a name at
            // positions 2 and 5 has the same string bound twice.
            for (Param inParam : aAliasCommand.getInParams()) {
                parNameUpper = inParam.getUpperName();
                // Lookup is by the upper-cased name, so keys in aInParams have to be upper case to
                // match; an absent key and a null value both bind null.
                parValue = aInParams.get(parNameUpper);
                if (parValue == null && mConnectionMgr.isExecDebug()) {
                    mConnectionMgr.execDebug("not found or null param: " + parNameUpper);
                }
                final Iterator<Integer> ind = inParam.getIndeces();
                while (ind.hasNext()) {
                    final int index = ind.next();
                    getDBManager().setObject(cstmt, index, parValue, 12, "STRING" , inParam.getName());
                }
            }
            // Marks the end of binding; the slow-query duration below is measured from here, so
            // connection acquisition and binding are not counted in it.
            prepareTime = System.currentTimeMillis();
            rs = cstmt.executeQuery();
            execTime = System.currentTimeMillis();
            final ResultSetMetaData rsmd = rs.getMetaData();
            final int iCols = rsmd.getColumnCount();
            String parNameRs = null;
            // An if rather than a loop: only the first row reaches the result map.
            if (rs.next()) {
                for (int i = 1; i <= iCols; i++) {
                    parNameRs = rsmd.getColumnName(i);
                    // The DB manager converts the column with type code 12 and the result is cast
                    // to String; addOutPair drops null values, so SQL NULL columns are absent from
                    // the map instead of mapped to null.
                    parValue = (String)getDBManager().getValidValue(12, rs, i);
                    addOutPair(ret, parNameRs, parValue);
                }
            }
            fetchTime = System.currentTimeMillis();
            good = true;
        } catch (final Exception e) {
            mConnectionMgr.getMBeanPod().registerStatisticEvent("ERROR",
                    aAliasCommand == null ? "no command" : aAliasCommand.getCode(), null, 1, extractErrorCode(e.getMessage()));
            cLogger.error(extractErrorTextPrefix(conn, aAliasCommand, aInParams, null), e);
            // Rollback happens only when the connection reports rollback as explicit; a failing
            // rollback is swallowed so the original exception is the one thrown.
            if (conn != null && conn.isRollbackExplicit()) {
                try {
                    conn.rollback();
                } catch (final Exception ex) {
                }
            }
            // Clearing keeps a failed call from leaving part of a row in the thread's shared map.
            ret.clear();
            throw new GenericException(e.getMessage(), e);
        } finally {
            // good becomes true only after the fetch, when conn is already non-null, so the
            // short-circuit keeps this from touching a null connection. A failed commit here is
            // swallowed and the result is still returned.
            if (good && conn.isCommitExplicit()) {
                try {
                    conn.commit();
                } catch (final Exception ex) {
                }
            }
            // Both cleanup calls run even when failure came early, in which case they receive a
            // null statement, result set or connection.
            clearParameters(cstmt);
            closeAll(conn, cstmt, rs);
            final long end = System.currentTimeMillis();
            // If failure came before binding finished, prepareTime is still 0 and so is the
            // duration, leaving only the debug branch. Example: prepareTime 10000 and end 10350
            // give 350, over 200 but not over 1000, so a warning is logged.
            final long duration = prepareTime == 0 ? 0 : end - prepareTime;
            if (duration > 1000) {
                mConnectionMgr.error("selectOne : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            } else if (duration > 200) {
                mConnectionMgr.warning("selectOne : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            } else if (mConnectionMgr.isDebugEnabled()) {
                mConnectionMgr.debug("selectOne : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            }
            // The CALL statistic spans from start, so it includes connection acquisition, and it
            // is recorded on success and failure alike because it sits in finally.
            mConnectionMgr.getMBeanPod().registerStatisticEvent("CALL",
                    aAliasCommand == null ? "no command" : aAliasCommand.getCode(), null, (end - start), extractRefParams(aInParams));
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("selectOne : " + aAliasCommand.getSQLQuery() + " total duration:" + (end - start));
        }
        return ret;
    }

    /**
     * Runs an update statement with the same binding as selectOne and returns nothing. Unlike the
     * other workers, a commit failure is not swallowed: it is kept and rethrown as a
     * GenericException after cleanup and logging, so the caller learns the change was not
     * committed.
     */
    protected void executeOne(final AliasCommandI aAliasCommand, final Map<String, String> aInParams) throws GenericException {
        IDBConn conn = null;
        PreparedStatement cstmt = null;
        ResultSet rs = null;
        final long start = System.currentTimeMillis();
        long prepareTime = 0, execTime = 0;
        boolean good = false;
        Exception commitError = null;
        try {
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("executeOne : " + aAliasCommand.getSQLQuery());
            conn = (IDBConn)getConnection();
            cstmt = conn.prepareStatement(aAliasCommand.getSQLQuery());
            String parNameUpper = null;
            String parValue = null;
            for (Param inParam : aAliasCommand.getInParams()) {
                parNameUpper = inParam.getUpperName();
                parValue = aInParams.get(parNameUpper);
                if (parValue == null && mConnectionMgr.isExecDebug()) {
                    mConnectionMgr.execDebug("not found or null param: " + parNameUpper);
                }
                final Iterator<Integer> ind = inParam.getIndeces();
                while (ind.hasNext()) {
                    final int index = ind.next();
                    getDBManager().setObject(cstmt, index, parValue, 12, "STRING" , inParam.getName());
                }
            }
            prepareTime = System.currentTimeMillis();
            // The affected-row count is discarded, so an update that matches no rows still counts
            // as success.
            cstmt.executeUpdate();
            execTime = System.currentTimeMillis();
            good = true;
        } catch (final Exception e) {
            cLogger.error(extractErrorTextPrefix(conn, aAliasCommand, aInParams, null), e);
            mConnectionMgr.getMBeanPod().registerStatisticEvent("ERROR",
                    aAliasCommand == null ? "no command" : aAliasCommand.getCode(), null, 1, extractErrorCode(e.getMessage()));
            if (conn != null && conn.isRollbackExplicit()) {
                try {
                    conn.rollback();
                } catch (final Exception ex) {
                }
            }
            throw new GenericException(e.getMessage(), e);
        } finally {
            if (good && conn.isCommitExplicit()) {
                try {
                    conn.commit();
                } catch (final Exception ex) {
                    // Stored rather than thrown so the close, statistic and timing steps below
                    // still run first.
                    commitError = ex;
                }
            }
            clearParameters(cstmt);
            closeAll(conn, cstmt, rs);
            final long end = System.currentTimeMillis();
            mConnectionMgr.getMBeanPod().registerStatisticEvent("CALL",
                    aAliasCommand == null ? "no command" : aAliasCommand.getCode(), null, (end - start), extractRefParams(aInParams));
            final long duration = prepareTime == 0 ? 0 : end - prepareTime;
            if (duration > 1000) {
                mConnectionMgr.error("ExecuteOne : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "=" + duration);
            } else if (duration > 200) {
                mConnectionMgr.warning("ExecuteOne : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "=" + duration);
            } else if (mConnectionMgr.isDebugEnabled()) {
                mConnectionMgr.debug("ExecuteOne : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "=" + duration);
            }
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("ExecuteOne : " + aAliasCommand.getSQLQuery() + " total duration:" + (end - start));
            // commitError can only be set when good is true, meaning the try block completed, so
            // this throw from finally never hides an earlier exception.
            if (commitError != null)
                throw new GenericException(commitError.getMessage(), commitError);
        }
    }

    /**
     * Calls a stored procedure and fills this thread's result map in order: scalar out parameters
     * first, then the first row of the first ordinary cursor, then the MESSAGES cursor is
     * published. Cursor columns go in after the scalars, so a column with the same key overwrites
     * a scalar value.
     */
    protected Map<String, String> callOne(final AliasCommandI aAliasCommand, final Map<String, String> aInParams)
            throws GenericException {
        final Map<String, String> ret = createOutParams();
        IDBConn conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        final long start = System.currentTimeMillis();
        long prepareTime = 0, execTime = 0, fetchTime = 0;
        boolean outParameterOtherThenOfRSTypeExist = false;
        int messageSetIndex = 0;
        int resultSetIndex = 0;
        boolean good = false;
        try {
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("callOne : " + aAliasCommand.getSQLQuery());
            if (cLogger.isDebugEnabled())
                cLogger.debug("callOne:" + aAliasCommand.getCode() + ":" + aInParams);
            conn = (IDBConn)getConnection();
            // The braces make this a JDBC escape call, so getSQLQuery supplies only the text that
            // goes inside them.
            cstmt = conn.prepareCall("{" + aAliasCommand.getSQLQuery() + "}");
            String parNameUpper = null;
            String parValue = null;
            String parTypeName = null;
            int parType = 0;
            // Every out parameter is registered before any input is bound, with the type code the
            // connection maps from its type name.
            for (Param outParam : aAliasCommand.getOutParams()) {
                parNameUpper = outParam.getUpperName();
                parTypeName = outParam.getTypeName();
                parType = conn.getType(parTypeName);
                // RESULTSET outs are sorted into two slots: one named MESSAGES in any letter case
                // goes to messageSetIndex, any other to resultSetIndex. Only the first of each
                // kind is kept, and 0 means none was declared, since JDBC parameter indices start
                // at 1.
                if (parTypeName.equals("RESULTSET")) {
                    if ("MESSAGES".equalsIgnoreCase(outParam.getName())) {
                        if (messageSetIndex == 0) {
                            messageSetIndex = outParam.getIndex();
                        } // else ignore second (and rest) message sets
                    } else {
                        if (resultSetIndex == 0) {
                            resultSetIndex = outParam.getIndex();
                        } // else ignore secondary rest of result sets
                    }
                } else {
                    // Any out parameter that is not a cursor sets this flag, which later enables
                    // reading scalar values after execution.
                    outParameterOtherThenOfRSTypeExist = true;
                }
                cstmt.registerOutParameter(outParam.getIndex(), parType);
            }
            for (Param inParam : aAliasCommand.getInParams()) {
                parNameUpper = inParam.getUpperName();
                parValue = aInParams.get(parNameUpper);
                if (parValue == null && mConnectionMgr.isExecDebug()) {
                    mConnectionMgr.execDebug("not found or null param: " + parNameUpper);
                }
                final Iterator<Integer> ind = inParam.getIndeces();
                while (ind.hasNext()) {
                    final int index = ind.next();
                    getDBManager().setObject(cstmt, index, parValue, 12, "STRING" , inParam.getName());
                }
            }
            prepareTime = System.currentTimeMillis();
            cstmt.execute();
            execTime = System.currentTimeMillis();
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("callOne : " + aAliasCommand.getSQLQuery() + " "
                        + outParameterOtherThenOfRSTypeExist + " rs:" + resultSetIndex + " msg:" + messageSetIndex);
            // Scalar outs are read by position and stored under the Param's declared name rather
            // than its upper name and not through addOutPair, so they skip the field-alias mapping
            // and a null value is stored as a null entry.
            if (outParameterOtherThenOfRSTypeExist) {
                for (Param outParam : aAliasCommand.getOutParams()) {
                    parNameUpper = outParam.getUpperName();
                    parTypeName = outParam.getTypeName();
                    final int index = outParam.getIndex();
                    if (!parTypeName.equals("RESULTSET")) {
                        // The raw value from getObject is converted by the DB manager with type
                        // code 12 and cast to String.
                        parValue = (String)getDBManager().getValidValue(12, cstmt.getObject(index));
                        ret.put(outParam.getName(), parValue);
                    }
                }
            }
            if (resultSetIndex > 0) {
                // Only the first cursor row is merged into ret; the row count readResultSetRow
                // returns is not used here.
                readResultSetRow(conn, cstmt, resultSetIndex, ret);
            }
            if (messageSetIndex > 0) {
                // The messages cursor goes to publishMessageSetRow with the command code; the
                // count it returns only feeds the debug log.
                int r = publishMessageSetRow(conn, cstmt, messageSetIndex, aAliasCommand.getCode());
                if (cLogger.isDebugEnabled()) cLogger.debug(aAliasCommand.getCode() + " published messages:"+r);
            }
            fetchTime = System.currentTimeMillis();
            good = true;
        } catch (final Exception e) {
            cLogger.error(extractErrorTextPrefix(conn, aAliasCommand, aInParams, null), e);
            mConnectionMgr.getMBeanPod().registerStatisticEvent("ERROR",
                    aAliasCommand == null ? "no command" : aAliasCommand.getCode(), null, 1, extractErrorCode(e.getMessage()));
            if (conn != null && conn.isRollbackExplicit()) {
                try {
                    conn.rollback();
                } catch (final Exception ex) {
                }
            }
            ret.clear();
            throw new GenericException(e.getMessage(), e);
        } finally {
            if (good && conn.isCommitExplicit()) {
                try {
                    conn.commit();
                } catch (final Exception ex) {
                }
            }
            clearParameters(cstmt);
            // rs is never assigned in this method; the result cursor is read and closed inside
            // readResultSetRow, so closeAll gets a null result set here.
            closeAll(conn, cstmt, rs);
            final long end = System.currentTimeMillis();
            mConnectionMgr.getMBeanPod().registerStatisticEvent("CALL",
                    aAliasCommand == null ? "no command" : aAliasCommand.getCode(), null, (end - start), extractRefParams(aInParams));
            final long duration = prepareTime == 0 ? 0 : end - prepareTime;
            if (duration > 1000) {
                mConnectionMgr.error("CallOne : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            } else if (duration > 200) {
                mConnectionMgr.warning("CallOne : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            } else if (mConnectionMgr.isDebugEnabled()) {
                mConnectionMgr.debug("CallOne : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            }
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("callOne : " + aAliasCommand.getSQLQuery() + " total duration :" + (end - start));
        }

        return ret;
    }

    /**
     * Sends the command on by kind: codes 0, 1 and 2 run executeOne, SELECT runs selectOne, and
     * CALL runs callOne unless its out parameters are complex. executeOne returns nothing, so
     * update kinds, other kinds and a null command all end with ret still null.
     */
    @Override
    public Map<String, String> execute(final AliasCommandI aAliasCommand, final Map<String, String> aInParams)
            throws GenericException {
        if (cLogger.isDebugEnabled())
            cLogger.debug("execute:" + (aAliasCommand == null ? null : aAliasCommand.getCode()) + ":" + aInParams);
        Map<String, String> ret = null;
        if (aAliasCommand != null) {
            switch (aAliasCommand.getXConstants()) {
            case 0: {
                executeOne(aAliasCommand, aInParams);
                break;
            }
            case 1: {
                executeOne(aAliasCommand, aInParams);
                break;
            }
            case 2: {
                executeOne(aAliasCommand, aInParams);
                break;
            }
            case XConstants.SELECT: {
                ret = selectOne(aAliasCommand, aInParams);
                break;
            }
            case XConstants.CALL: {
                // Complex out parameters are refused here, before any connection is taken.
                if (aAliasCommand.isOutParamComplex()) {
                    throw new GenericException("no coplex queries supported for StringDBFactory");
                } else {
                    ret = callOne(aAliasCommand, aInParams);
                }
                break;
            }
            default: {
                // NOP
            }
            } // switch
        }
        // A null result is replaced by the shared empty map; writes to that map would be visible
        // to every caller.
        if (ret == null) {
            ret = cDummyOutParams;
        }
        return ret;
    }

    /**
     * Runs a select, optionally extended by addons, and returns every row as a new map in this
     * thread's reused collection. Each addon names another command whose SQL is appended to the
     * main query after a space, and whose input values fillInParam merges into the parameter map.
     * Placeholders are numbered main query first, then each addon in list order.
     */
    protected Collection<Map<String, String>> selectRows(AliasCommandI aAliasCommand, Map<String, String> aInParams,
            Collection<QueryAddon> aoQueryAddons) throws GenericException {
        final Collection<Map<String, String>> ret = createOutCollections();
        Map<String, String> row = null;
        IDBConn conn = null;
        PreparedStatement cstmt = null;
        ResultSet rs = null;
        final long start = System.currentTimeMillis();
        long prepareTime = 0, execTime = 0, fetchTime = 0;
        boolean good = false;
        try {
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("selectRows : " + aAliasCommand.getSQLQuery());

            String sQuery = aAliasCommand.getSQLQuery();
            conn = (IDBConn)getConnection();

            // The first pass over the addons only builds the SQL text and merges input values;
            // binding has to wait until the full text is prepared.
            if (aoQueryAddons != null) {
                if (mConnectionMgr.isExecDebug()) {
                    mConnectionMgr.execDebug("aoQueryAddons != null.  aoQueryAddons.size() = " + aoQueryAddons.size());
                }

                // modify query text
                for (QueryAddon oAddon : aoQueryAddons) {
                    // findCommand resolves the addon's command from its query key; the same lookup
                    // is repeated in the binding pass below.
                    AliasCommandI cmd = findCommand(oAddon.getQuery());

                    // Appending after a single space means each addon's SQL has to read as a valid
                    // continuation of the text before it. The next step reassigns aInParams to the
                    // merged map, which the main binding loop, the error text and the statistic
                    // below all see.
                    sQuery += " " + cmd.getSQLQuery();

                    // fill input params
                    aInParams = fillInParam(cmd, aInParams, oAddon.getParams());
                }

                if (mConnectionMgr.isExecDebug()) {
                    mConnectionMgr.execDebug("\nselectRows 2 =[" + sQuery + "]\n");
                }
            }

            // Prepared from the combined text, so the statement's placeholder count includes every
            // addon's placeholders.
            cstmt = conn.prepareStatement(sQuery);

            // initial params ( for main query )
            String parNameUpper = null;
            String parValue = null;

            // Counts main-query placeholders, starting at 1. Addon placeholders are placed after
            // it. Example: two main placeholders leave this at 3.
            int iCurInParamIndex = 1; // current input param index
            for (Param inParam : aAliasCommand.getInParams()) {
                parNameUpper = inParam.getUpperName();

                parValue = aInParams.get(parNameUpper);
                if (parValue == null && mConnectionMgr.isExecDebug())
                    mConnectionMgr.execDebug("not found or null param: " + parNameUpper);

                final Iterator<Integer> ind = inParam.getIndeces();

                while (ind.hasNext()) {
                    final int index = ind.next();
                    getDBManager().setObject(cstmt, index, parValue, 12,
                            "STRING", inParam.getName());
                    // Advances once per bound position, not per Param, so a name used twice moves
                    // it by two; after the loop it sits one past the main query's last
                    // placeholder.
                    iCurInParamIndex++;
                }
            } // for

            // Second pass: each addon's inputs are bound at positions shifted past the main query
            // and any earlier addons.
            if (aoQueryAddons != null) {
                 // set params for addons - with different indexes. Does not support shared params
                for (QueryAddon oAddon : aoQueryAddons) {
                    // fillInParam runs again so aInParams holds this addon's values before they
                    // are looked up.
                    final AliasCommandI cmd = findCommand(oAddon.getQuery());

                    // re-fill input params
                    aInParams = fillInParam(cmd, aInParams, oAddon.getParams());

                    // Counts this addon's Params rather than their positions; this count is what
                    // moves iCurInParamIndex on to the next addon.
                    int iParamNumber = 0;
                    for (Param inParam : cmd.getInParams()) {
                        parNameUpper = inParam.getUpperName();

                        parValue = aInParams.get(parNameUpper);

                        final Iterator<Integer> addi = inParam.getIndeces();

                        while (addi.hasNext()) {
                            final int addonIndex = addi.next();
                            // Addon indices count from 1 within the addon's own SQL, so they are
                            // shifted by iCurInParamIndex - 1. Example: with iCurInParamIndex at
                            // 3, addon index 1 binds position 3 and index 2 binds position 4; with
                            // two Params the next addon starts at 5.
                            getDBManager().setObject(cstmt, iCurInParamIndex + addonIndex - 1, parValue, 12,
                                    "STRING", inParam.getName());
                        } // while

                        iParamNumber++;
                    } // for

                    iCurInParamIndex += iParamNumber;
                }
            } // if

            prepareTime = System.currentTimeMillis();
            rs = cstmt.executeQuery();
            execTime = System.currentTimeMillis();
            final ResultSetMetaData rsmd = rs.getMetaData();
            final int iCols = rsmd.getColumnCount();
            int forceIdle = 0;
            while (rs.next()) {
                // A new map per row keeps rows independent of each other, even though the
                // collection holding them is the per-thread one.
                row = new HashMap<String, String>();
                for (int i = 1; i <= iCols; i++) {
                    final String parNameRs = rsmd.getColumnName(i);
                    parValue = (String)getDBManager().getValidValue(12, rs, i);
                    addOutPair(row, parNameRs, parValue);
                }
                ret.add(row);
                // Every 500 fetched rows this requests a one-nanosecond sleep, giving other
                // threads a chance to run during long fetches. An interrupt during the sleep is
                // kept as the thread's interrupt status.
                if (++forceIdle >= 500) {
                    forceIdle = 0;
                    try {
                        Thread.sleep(0,1);
                    } catch (final InterruptedException e){
                        Thread.currentThread().interrupt();
                    }
                }
            }
            fetchTime = System.currentTimeMillis();
            good = true;
        } catch (final Exception e) {
            // Unlike the other workers, the addon list is passed to the error-text builder
            // together with the merged parameters.
            cLogger.error(extractErrorTextPrefix(conn, aAliasCommand, aInParams, aoQueryAddons), e);
            mConnectionMgr.getMBeanPod().registerStatisticEvent("ERROR",
                    aAliasCommand == null ? "no command" : aAliasCommand.getCode(), null, 1, extractErrorCode(e.getMessage()));
            if (conn != null && conn.isRollbackExplicit()) {
                try {
                    conn.rollback();
                } catch (final Exception ex) {
                }
            }
            ret.clear();
            throw new GenericException(e.getMessage());
        } finally {
            if (good && conn.isCommitExplicit()) {
                try {
                    conn.commit();
                } catch (final Exception ex) {
                }
            }
            clearParameters(cstmt);
            closeAll(conn, cstmt, rs);
            final long end = System.currentTimeMillis();
            mConnectionMgr.getMBeanPod().registerStatisticEvent("CALL",
                    aAliasCommand == null ? "no command" : aAliasCommand.getCode(), null, (end - start), extractRefParams(aInParams));
            final long duration = prepareTime == 0 ? 0 : end - prepareTime;
            if (duration > 1000) {
                mConnectionMgr.error("selectRows : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            } else if (duration > 200) {
                mConnectionMgr.warning("selectRows : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            } else if (mConnectionMgr.isDebugEnabled()) {
                mConnectionMgr.debug("selectRows : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            }
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("selectRows : " + aAliasCommand.getSQLQuery() + " total duration :" + (end - start));
        }
        return ret;
    }

    /**
     * Calls a stored procedure and returns the first RESULTSET out parameter as rows, with every
     * scalar out value copied onto each row. Example: a 3-row cursor plus an out parameter TOTAL
     * yields 3 maps, each holding the cursor columns and TOTAL.
     */
    protected Collection<Map<String, String>> callRows(final AliasCommandI aAliasCommand, final Map<String, String> aInParams)
            throws GenericException {
        final Collection<Map<String, String>> ret = createOutCollections();
        IDBConn conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        // resultSetExists and resultSetIndex describe the single cursor this method reads; a later
        // RESULTSET out does not replace it.
        boolean resultSetExists = false;
        boolean outParameterOtherThenOfRSTypeExist = false;
        int resultSetIndex = 0;
        final long start = System.currentTimeMillis();
        long prepareTime = 0, execTime = 0, fetchTime = 0;
        boolean good = false;
        try {
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("callRows : " + aAliasCommand.getSQLQuery());
            conn = (IDBConn)getConnection();
            // Same JDBC escape wrapping as in callOne: the braces are added here, the command
            // supplies what goes inside.
            cstmt = conn.prepareCall("{" + aAliasCommand.getSQLQuery() + "}");
            String parNameUpper = null;
            String parValue = null;
            int parType = 0;
            String parTypeName = null;
            for (Param outParam : aAliasCommand.getOutParams()) {
                parNameUpper = outParam.getUpperName();
                parTypeName = outParam.getTypeName();
                parType = conn.getType(parTypeName);
                // Only the first RESULTSET out becomes the cursor. Because of the else, a second
                // RESULTSET also sets the scalar flag, though the reading loop below skips
                // cursor-typed outs, so it can only cause the empty placeholder row.
                if (!resultSetExists && parTypeName.equals("RESULTSET")) {
                    resultSetIndex = outParam.getIndex();
                    resultSetExists = true;
                } else {
                    outParameterOtherThenOfRSTypeExist = true;
                }
                cstmt.registerOutParameter(outParam.getIndex(), parType);
            }
            for (Param inParam : aAliasCommand.getInParams()) {
                parNameUpper = inParam.getUpperName();
                parValue = aInParams.get(parNameUpper);
                if (parValue == null && mConnectionMgr.isExecDebug()) {
                    mConnectionMgr.execDebug("not found or null param: " + parNameUpper);
                }
                final Iterator<Integer> ind = inParam.getIndeces();
                while (ind.hasNext()) {
                    final int index = ind.next();
                    getDBManager().setObject(cstmt, index, parValue, 12, "STRING" , inParam.getName());
                }
            }
            prepareTime = System.currentTimeMillis();
            cstmt.execute();
            execTime = System.currentTimeMillis();
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("callRows : " + aAliasCommand.getSQLQuery() + " "
                        + outParameterOtherThenOfRSTypeExist + " " + resultSetExists);
            int rows = 0;
            // rows stays 0 when no cursor was declared, which the scalar step below relies on.
            if (resultSetExists) {
                rows = readResultSet(conn, cstmt, resultSetIndex, ret);
            }
            if (outParameterOtherThenOfRSTypeExist) {
                // Covers both an empty cursor and no cursor at all: one empty row is added so the
                // scalar values still have a row to land in.
                if (rows == 0) {
                    ret.add(new HashMap<String, String>());
                    rows = 1;
                }
                for (Param outParam : aAliasCommand.getOutParams()) {
                    parNameUpper = outParam.getUpperName();
                    parTypeName = outParam.getTypeName();
                    final int index = outParam.getIndex();
                    if (!parTypeName.equals("RESULTSET")) {
                        parValue = (String)getDBManager().getValidValue(12, cstmt.getObject(index));
                        // The same value goes into every row under the declared name, bypassing
                        // addOutPair, so a null value becomes a null entry in each row.
                        for (Map<String, String> row : ret) {
                            row.put(outParam.getName(), parValue);
                        }
                    }
                }
            }
            fetchTime = System.currentTimeMillis();
            good = true;
        } catch (final Exception e) {
            mConnectionMgr.getMBeanPod().registerStatisticEvent("ERROR",
                    aAliasCommand == null ? "no command" : aAliasCommand.getCode(), null, 1, extractErrorCode(e.getMessage()));
            cLogger.error(extractErrorTextPrefix(conn, aAliasCommand, aInParams, null), e);
            if (conn != null && conn.isRollbackExplicit()) {
                try {
                    conn.rollback();
                } catch (final Exception ex) {
                }
            }
            ret.clear();
            throw new GenericException(e.getMessage(), e);
        } finally {
            if (good && conn.isCommitExplicit()) {
                try {
                    conn.commit();
                } catch (final Exception ex) {
                }
            }
            clearParameters(cstmt);
            closeAll(conn, cstmt, rs);
            final long end = System.currentTimeMillis();
            mConnectionMgr.getMBeanPod().registerStatisticEvent("CALL",
                    aAliasCommand == null ? "no command" : aAliasCommand.getCode(), null, (end - start), extractRefParams(aInParams));
            final long duration = prepareTime == 0 ? 0 : end - prepareTime;
            if (duration > 1000) {
                mConnectionMgr.error("callRows : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            } else if (duration > 200) {
                mConnectionMgr.warning("callRows : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            } else if (mConnectionMgr.isDebugEnabled()) {
                mConnectionMgr.debug("callRows : " + aAliasCommand.getSQLQuery() + " Time: " + easyFormat(prepareTime) + "-"
                        + easyFormat(execTime) + "-" + easyFormat(fetchTime) + "=" + duration);
            }
            if (mConnectionMgr.isExecDebug())
                mConnectionMgr.execDebug("callRows : " + aAliasCommand.getSQLQuery() + " total duration :" + (end - start));
        }
        return ret;
    }

    /**
     * Reads the cursor held in out parameter resultSetIndex, which the driver hands back as a
     * ResultSet object, adds one map per row to rows and closes the cursor. Returns the number of
     * rows added, which callRows uses to decide whether an empty placeholder row is needed.
     */
    protected int readResultSet(final IDBConn conn, final CallableStatement cstmt, final int resultSetIndex,
            final Collection<Map<String, String>> rows) throws SQLException {
        final ResultSet rs = (ResultSet)cstmt.getObject(resultSetIndex);
        final ResultSetMetaData rsmd = rs.getMetaData();
        final int numberOfColumnsInRS = rsmd.getColumnCount();
        int iRow = 0;
        while (rs.next()) {
            // Sized to the column count; each column goes through addOutPair, so null values are
            // dropped and field aliases are applied.
            Map<String, String> row = new HashMap<String, String>(numberOfColumnsInRS);
            for (int i = 1; i <= numberOfColumnsInRS; i++) {
                final String parName = rsmd.getColumnName(i);
                final String parValue = (String)getDBManager().getValidValue(12, rs, i);
                addOutPair(row, parName, parValue);
            }
            rows.add(row);
            iRow++;
        }
        rs.close();
        return iRow;
    }

    /**
     * Copies only the first cursor row into row but keeps advancing to count every row, then
     * closes the cursor and returns that count. Example: a 4-row cursor adds the first row's
     * columns and returns 4; an empty one adds nothing and returns 0.
     */
    protected int readResultSetRow(final IDBConn conn, final CallableStatement cstmt, final int resultSetIndex,
            Map<String, String> row) throws SQLException {
        final ResultSet rs = (ResultSet)cstmt.getObject(resultSetIndex);
        final ResultSetMetaData rsmd = rs.getMetaData();
        final int numberOfColumnsInRS = rsmd.getColumnCount();
        int iRow = 0;
        while (rs.next()) {
            // Later rows are still fetched for the count but none of their values are read.
            if (iRow == 0) {
                for (int i = 1; i <= numberOfColumnsInRS; i++) {
                    final String parName = rsmd.getColumnName(i);
                    final String parValue = (String)getDBManager().getValidValue(12, rs, i);
                    addOutPair(row, parName, parValue);
                }
            }
            iRow++;
        }
        rs.close();
        return iRow;
    }

    /**
     * SELECT goes to selectRows together with the addons; CALL goes to callRows, which takes no
     * addons, so addons given with a call are not applied. Other kinds and a null command end with
     * the shared empty collection.
     */
    @Override
    public Collection<Map<String, String>> retrieveRows(final AliasCommandI aAliasCommand, final Map<String, String> aInParams, final Collection<QueryAddon> aoQueryAddons)
            throws GenericException {
        Collection<Map<String, String>> ret = null;
        if (aAliasCommand != null) {
            switch (aAliasCommand.getXConstants()) {
            case XConstants.SELECT: {
                ret = selectRows(aAliasCommand, aInParams, aoQueryAddons);
                break;
            }
            case XConstants.CALL: {
                ret = callRows(aAliasCommand, aInParams);
                break;
            }
            default: {
                // NOP
            }
            } // switch
        }
        if (ret == null) {
            ret = cDummyOutCollections;
        }
        return ret;
    }

    /**
     * Adds one column to a result map, using its field's SQL alias as the key when a field
     * description matches. A pair with a null name or a null value is dropped entirely, which is
     * why SQL NULL columns are absent from select results.
     */
    public void addOutPair(final Map<String, String> params, String aName, final String value) {
        if (aName != null && value != null) {
            String name = aName;
            AObjectDBFactoryBaseBase.FieldDescription fd = null;
            // Lookup order is the exact column name in mFieldsExact first, then the upper-cased
            // name in mFields; the whole lookup is skipped when mFields is null. Example: column
            // order_id with no exact entry but an ORDER_ID entry in mFields is stored under that
            // entry's SQL alias.
            if (mFields != null) {
                fd = mFieldsExact.get(aName);
                if (fd == null) {
                    fd = mFields.get(aName.toUpperCase());
                }
            }
            // Without a match the column name as the driver reports it is the key; a later column
            // that maps to the same key overwrites the earlier value.
            if (fd != null) {
               name = fd.getSqlAlias();
            }
            params.put(name, value);
        }
    }
}
