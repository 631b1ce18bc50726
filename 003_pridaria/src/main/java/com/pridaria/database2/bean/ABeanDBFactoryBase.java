package com.pridaria.database2.bean;

import com.pridaria.GenericException;
import com.pridaria.xml.xengine.xparser.AliasCommandI;
import com.pridaria.xml.xengine.xutil.Param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the bean factories: runs a command by its code inside an IBeanTransaction, with its IN
 * values taken from a bean's fields and a map, and fills beans from the results. The request ID
 * goes in as RID and the reply ID as SID.
 */
public abstract class ABeanDBFactoryBase extends ADBFactoryLoader implements IBeanDBFactory {

	public abstract Map<String, String> execute(IBeanTransaction aTrans, String aDb, AliasCommandI aCommand,
			Map<String, String> aInParams) throws GenericException;

	public abstract Collection<Map<String, String>> retrieveRows(IBeanTransaction aTrans, String aDb, AliasCommandI aCommand,
			Map<String, String> aInParams) throws GenericException;

	/**
	 * A new, empty bean of the kind find returns.
	 */
	protected abstract Object createBean() throws Exception;

	/**
	 * Loads the commands of the generic queries file; the database comes with each call.
	 */
	public boolean init(String aDomain, Properties aProperties) {
		return initLoader(aDomain, aProperties, null);
	}

	public Object action(IBeanTransaction tran, String db, String command, Object bean, String reqID, String replyID)
			throws GenericException {
		return action(tran, db, command, bean, null, null, reqID, replyID);
	}

	public Object action(IBeanTransaction tran, String db, String command, Object bean, Map<String, String> aParams,
			String reqID, String replyID) throws GenericException {
		return action(tran, db, command, bean, aParams, null, reqID, replyID);
	}

	/**
	 * Runs the command and fills the bean from its result.
	 */
	public Object action(IBeanTransaction tran, String db, String command, Object bean, Map<String, String> aInParams,
			Map<String, String> aOutParams, String reqID, String replyID) throws GenericException {
		return fillBean(bean, actionRawBean(tran, db, command, bean, aInParams, aOutParams, reqID, replyID));
	}

	public Collection find(IBeanTransaction tran, String db, String command, Map<String, String> aParams, String reqID,
			String replyID) throws GenericException {
		Collection<Object> ret = new ArrayList<Object>();
		for (Map<String, String> row : findRaw(tran, db, command, aParams, reqID, replyID)) {
			try {
				ret.add(fillBean(createBean(), row));
			} catch (GenericException e) {
				throw e;
			} catch (Exception e) {
				throw new GenericException("Unable to create a bean for " + command, e);
			}
		}
		return ret;
	}

	public Collection<Map<String, String>> findRaw(IBeanTransaction tran, String db, String command,
			Map<String, String> aParams, String reqID, String replyID) throws GenericException {
		AliasCommandI cmd = getCommand(command);
		return retrieveRows(tran, db, cmd, createInParams(cmd, null, aParams, reqID, replyID));
	}

	public Map<String, String> actionRaw(IBeanTransaction tran, String db, String command, Map<String, String> aParams,
			String reqID, String replyID) throws GenericException {
		return actionRawBean(tran, db, command, null, aParams, null, reqID, replyID);
	}

	public Map<String, String> actionRawBean(IBeanTransaction tran, String db, String command, Object bean,
			Map<String, String> aParams, String reqID, String replyID) throws GenericException {
		return actionRawBean(tran, db, command, bean, aParams, null, reqID, replyID);
	}

	/**
	 * Runs the command; its result is also copied into aOutParams when one is given.
	 */
	public Map<String, String> actionRawBean(IBeanTransaction tran, String db, String command, Object bean,
			Map<String, String> aInParams, Map<String, String> aOutParams, String reqID, String replyID)
			throws GenericException {
		AliasCommandI cmd = getCommand(command);
		Map<String, String> ret = execute(tran, db, cmd, createInParams(cmd, bean, aInParams, reqID, replyID));
		if (aOutParams != null)
			aOutParams.putAll(ret);
		return ret;
	}

	/**
	 * Sets each field named (by property or SQL alias) in the map from its value; other names are
	 * skipped.
	 */
	public Object fillBean(Object bean, Map<String, String> aMessageFields) throws GenericException {
		for (Map.Entry<String, String> me : aMessageFields.entrySet()) {
			FieldDescription fd = getField(me.getKey());
			if (fd != null && fd.getSetMethod() != null && me.getValue() != null) {
				try {
					fd.getSetMethod().invoke(bean, fd.getTypeValue(me.getValue()));
				} catch (Exception e) {
					throw new GenericException("Unable to set " + me.getKey() + "=" + me.getValue(), e);
				}
			}
		}
		return bean;
	}

	/**
	 * For each IN param of the command that a bean field fills: the field's property name and the
	 * param's name.
	 */
	public Map<String, String> getParamRenames(String cmd) {
		Map<String, String> ret = new HashMap<String, String>();
		try {
			for (Param par : getCommand(cmd).getInParams()) {
				FieldDescription fd = mFields == null ? null : mFields.get(par.getUpperName());
				if (fd != null && fd.getPropertyName() != null)
					ret.put(fd.getPropertyName(), par.getName());
			}
		} catch (GenericException e) {
			cLogger.error("getParamRenames " + cmd, e);
		}
		return ret;
	}

	protected AliasCommandI getCommand(String aCommand) throws GenericException {
		AliasCommandI ret = findCommand(aCommand);
		if (ret == null)
			throw new GenericException("Method " + aCommand + " not found");
		return ret;
	}

	/**
	 * The field of a property name, an SQL alias or an upper-case SQL alias, or null.
	 */
	protected FieldDescription getField(String aName) {
		FieldDescription ret = null;
		if (mFields != null) {
			ret = mProperties.get(aName);
			if (ret == null)
				ret = mFieldsExact.get(aName);
			if (ret == null)
				ret = mFields.get(aName.toUpperCase());
		}
		return ret;
	}

	/**
	 * The IN values by upper-case param name: RID and SID, then the bean's fields for the
	 * command's params, then the map, whose values win.
	 */
	protected Map<String, String> createInParams(AliasCommandI aCmd, Object aBean, Map<String, String> aParams, String aReqID,
			String aReplyID) throws GenericException {
		Map<String, String> ret = new HashMap<String, String>();
		ret.put(TAG_RID, aReqID);
		ret.put(TAG_SID, aReplyID);
		if (aBean != null)
			for (Param par : aCmd.getInParams()) {
				FieldDescription fd = mFields == null ? null : mFields.get(par.getUpperName());
				if (fd != null && fd.getGetMethod() != null) {
					try {
						ret.put(par.getUpperName(), fd.getStringValue(fd.getGetMethod().invoke(aBean)));
					} catch (Exception e) {
						throw new GenericException("Unable to read " + fd.getPropertyName(), e);
					}
				}
			}
		if (aParams != null)
			for (Map.Entry<String, String> me : aParams.entrySet()) {
				FieldDescription fd = getField(me.getKey());
				ret.put(fd != null ? fd.getSqlAliasUpper() : me.getKey().toUpperCase(), me.getValue());
			}
		return ret;
	}
}
