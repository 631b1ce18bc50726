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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The typed counterpart of AStringDBFactory: binds each IN param from the given Params, matched by
 * name without regard to case, as the type its command declares, and gives the columns and OUT
 * values back as Params, converted to the type of the field they fill.
 */
public abstract class AObjectDBFactory extends AObjectDBFactoryBase {

	/**
	 * Runs the command; a select or a call gives its first row, an update nothing.
	 */
	public Collection<Param> execute(AliasCommandI aCommand, Collection<Param> aParams) throws GenericException {
		Collection<Collection<Param>> rows = aCommand == null ? null : run(aCommand, aParams, null);
		return rows == null || rows.isEmpty() ? new ArrayList<Param>() : rows.iterator().next();
	}

	/**
	 * Runs a select, with each addon's SQL appended and its params bound after the main ones, or a
	 * call, whose first data RESULTSET gives the rows and whose other OUT values are added to each
	 * row. Other commands give no rows.
	 */
	public Collection<Collection<Param>> retrieveRows(AliasCommandI aCommand, Collection<Param> aParams,
			Collection<QueryAddon> aQueryAddons) throws GenericException {
		if (aCommand == null || aCommand.getXConstants() < XConstants.SELECT)
			return new ArrayList<Collection<Param>>();
		return run(aCommand, aParams, aQueryAddons);
	}

	protected Collection<Collection<Param>> run(AliasCommandI aCommand, Collection<Param> aParams, Collection<QueryAddon> aQueryAddons)
			throws GenericException {
		Collection<Collection<Param>> ret = new ArrayList<Collection<Param>>();
		IDBConn conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			String sql = aCommand.getSQLQuery();
			List<AliasCommandI> addons = new ArrayList<AliasCommandI>();
			if (aQueryAddons != null)
				for (QueryAddon addon : aQueryAddons) {
					addons.add(findCommand(addon.getQuery()));
					sql += " " + addons.get(addons.size() - 1).getSQLQuery();
				}
			conn = (IDBConn) getConnection();
			boolean call = aCommand.getXConstants() == XConstants.CALL;
			stmt = call ? conn.prepareCall("{" + sql + "}") : conn.prepareStatement(sql);
			int last = bind(conn, stmt, aCommand, aParams, 0);
			Iterator<QueryAddon> values = aQueryAddons == null ? null : aQueryAddons.iterator();
			for (AliasCommandI addon : addons)
				last = bind(conn, stmt, addon, fillInParam(addon, new ArrayList<Param>(), values.next().getParams()), last);
			if (call) {
				for (Param out : aCommand.getOutParams())
					((CallableStatement) stmt).registerOutParameter(out.getIndex(), conn.getType(out.getTypeName()));
				stmt.execute();
				ret = readCall(conn, (CallableStatement) stmt, aCommand);
			} else if (aCommand.getXConstants() == XConstants.SELECT) {
				rs = stmt.executeQuery();
				while (rs.next())
					ret.add(readRow(rs));
			} else {
				stmt.executeUpdate();
			}
			if (conn.isCommitExplicit())
				conn.commit();
		} catch (Exception e) {
			mConnectionMgr.getMBeanPod().registerStatisticEvent("ERROR", aCommand.getCode(), null, 1, extractErrorCode(e.getMessage()));
			cLogger.error(extractErrorTextPrefix(conn, aCommand, aParams, aQueryAddons), e);
			if (conn != null && conn.isRollbackExplicit()) {
				try {
					conn.rollback();
				} catch (Exception ex) {
				}
			}
			throw new GenericException(e.getMessage(), e);
		} finally {
			clearParameters(stmt);
			closeAll(conn, stmt, rs);
			mConnectionMgr.getMBeanPod().registerStatisticEvent("CALL", aCommand.getCode(), null, System.currentTimeMillis() - start,
					aParams == null ? "" : extractRefParams(aParams));
		}
		return ret;
	}

	/**
	 * Binds the command's IN params at their positions plus aOffset and returns the last position
	 * bound.
	 */
	protected int bind(IDBConn aConn, PreparedStatement aStmt, AliasCommandI aCommand, Collection<Param> aValues, int aOffset)
			throws SQLException {
		int ret = aOffset;
		for (Param par : aCommand.getInParams()) {
			Param value = getTagParam(aValues, par.getUpperName());
			for (Iterator<Integer> i = par.getIndeces(); i.hasNext();) {
				int index = aOffset + i.next();
				mConnectionMgr.setObject(aStmt, index, value == null ? null : value.getValue(), aConn.getType(par.getTypeName()),
						par.getTypeName(), par.getName());
				ret = Math.max(ret, index);
			}
		}
		return ret;
	}

	/**
	 * Publishes the MESSAGES cursor, reads the first other RESULTSET as rows and adds the scalar
	 * OUT values to every row, to a single one when there are no rows.
	 */
	protected Collection<Collection<Param>> readCall(IDBConn aConn, CallableStatement aStmt, AliasCommandI aCommand) throws SQLException {
		Collection<Collection<Param>> ret = new ArrayList<Collection<Param>>();
		Collection<Param> scalars = new ArrayList<Param>();
		boolean rows = false;
		for (Param out : aCommand.getOutParams()) {
			if (!"RESULTSET".equals(out.getTypeName())) {
				addParam(scalars, out.getName(), (String) mConnectionMgr.getValidValue(Types.VARCHAR, aStmt.getObject(out.getIndex())));
			} else if ("MESSAGES".equalsIgnoreCase(out.getName())) {
				publishMessageSetRow(aConn, aStmt, out.getIndex(), aCommand.getCode());
			} else if (!rows) {
				rows = true;
				ResultSet rs = (ResultSet) aStmt.getObject(out.getIndex());
				while (rs.next())
					ret.add(readRow(rs));
				rs.close();
			}
		}
		if (ret.isEmpty() && !scalars.isEmpty())
			ret.add(new ArrayList<Param>());
		for (Collection<Param> row : ret)
			row.addAll(scalars);
		return ret;
	}

	protected Collection<Param> readRow(ResultSet aRs) throws SQLException {
		Collection<Param> ret = new ArrayList<Param>();
		ResultSetMetaData rsmd = aRs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++)
			addParam(ret, rsmd.getColumnName(i), (String) mConnectionMgr.getValidValue(Types.VARCHAR, aRs, i));
		return ret;
	}

	/**
	 * Adds a non-null value. A column with a field description takes its SQL alias as name and
	 * the field's type; others stay strings.
	 */
	protected void addParam(Collection<Param> aParams, String aName, String aValue) {
		if (aValue != null) {
			FieldDescription fd = mFields == null ? null : mFields.get(aName.toUpperCase());
			aParams.add(fd == null ? new Param(aName, -1, false, Types.VARCHAR, "STRING", aValue)
					: new Param(fd.getSqlAlias(), -1, false, -1, fd.getPropertyType(), fd.getTypeValue(aValue)));
		}
	}
}
