/*
 * Maps entities to and from stored-procedure calls in which every parameter and result value
 * travels as a string. Each operation takes a command name from a getter (load, refresh, insert,
 * update, delete, find or action) or from the caller, resolves it with findCommand, and builds
 * in-parameters in a per-thread map. That map is filled from name/value pairs and/or entity
 * getters, the subclass's execute or retrieveRows runs it, and fill copies the returned strings
 * back into the entity through its setters. Both the in-parameter map and the one-slot reflection
 * argument array are per-thread and reused, so a map from createInParams stays valid only until
 * the next createInParams call on the same thread.
 */
package com.pridaria.database2;

import com.pridaria.GenericException;
import com.pridaria.entity.ICode;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.entity.StringPK;
import com.pridaria.xml.xengine.xparser.AliasCommandI;
import com.pridaria.xml.xengine.xutil.Param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the request results of a database stored procedure for the Entity Object with getXXX()/setXXX methods.
 * XXX names are the properties names.
 * !Fields names are case sensitive
 */
public abstract class AStringDBFactoryBase extends AObjectDBFactoryBaseBase {

	// !in parameters can NOT be shared decide to init every thread
	protected static final ThreadLocal<Map<String, String>> cInParams = new ThreadLocal<Map<String, String>>() {
		@Override
		protected Map<String, String> initialValue() {
			return new HashMap<String, String>(10);
		}
	};

	/**
	 * Returns the calling thread's one shared map after clearing it, then adds UID and SID only
	 * when given. Every call wipes what an earlier call on the same thread put there, so a caller
	 * must be done with one map before building another.
	 */
	public static Map<String, String> createInParams(IPK aUserID, String aUserSessionID) {
		Map<String, String> ret = cInParams.get();
		ret.clear();
		if (aUserID != null)
			ret.put("UID", aUserID.toString());
		if (aUserSessionID != null)
			ret.put("SID", aUserSessionID);
		return ret;
	}

	/**
	 * Implementations run the command and return its output values; fill and createPK read them by
	 * exact key, so keys must match getPKTag and the exact field names.
	 */
	public abstract Map<String, String> execute(AliasCommandI aCmd, Map<String, String> aInParams) throws GenericException;

	/**
	 * Returns one map per result row; findPK reads the PK tag from each row and findEntity fills a
	 * new entity from each row.
	 */
	public abstract Collection<Map<String, String>> retrieveRows(AliasCommandI aCmd, Map<String, String> aInParams, Collection<QueryAddon> aoQueryAddons) throws GenericException;

	/**
	 * One-element argument array reused for the reflective setter call in fill, so no array is
	 * allocated per field; being per-thread, concurrent fills do not overwrite each other's
	 * argument.
	 */
	protected static final ThreadLocal<Object[]> cObjRefrence = new ThreadLocal<Object[]>() {
		@Override
		protected Object[] initialValue() {
			return new Object[]{null};
		}
	};

	protected AStringDBFactoryBase() {
		super();
	}

	/**
	 * Runs the new-ID command with an empty in-parameter map and builds a PK from the PK tag in
	 * its output. Returns null when no command is declared, the command is not found, the output
	 * is null or empty, or it lacks the tag; store then leaves the entity's PK as it was.
	 */
	@Override
	protected IPK createPK() throws GenericException {
		IPK ret = null;
		String code = getNewIDMethod();
		if (code != null) {
			AliasCommandI cmd = findCommand(code);
			if (cmd != null) {
				Map<String, String> pks = execute(cmd, createInParams(null, null));
				if (pks != null && pks.size() > 0) {
					String par = pks.get(getPKTag());
					if (par != null)
						ret = createPK(par);
				}
			}
		}
		return ret;
	}

	/**
	 * Wraps a non-null id in a StringPK; a null id gives a null PK, which callers treat as "no
	 * key".
	 */
	protected IPK createPK(String aID) throws GenericException {
		IPK ret = null;
		if (aID != null && aID instanceof String)
			ret = new StringPK(aID);
		return ret;
	}

	/**
	 * For each non-null output value, the PK-tag key sets the entity's PK and any other key found
	 * exactly in mFieldsExact is converted with getTypeValue and passed to that field's setter.
	 * Keys with no field or setter are skipped, and a failure on one key is logged while the
	 * remaining keys still run. Example: output {ID:"42", Name:"x"} with PK tag "ID" sets
	 * StringPK("42") and calls Name's setter with the converted "x". aOutParams must be non-null
	 * whenever aEntity is non-null.
	 */
	protected IEntity fill(IEntity aEntity, Map<String, String> aOutParams) throws GenericException {
		IEntity ret = aEntity;
		String pkTag = getPKTag();
		Object[] ref = cObjRefrence.get();
		try {
			if (ret != null) {
				for (Map.Entry<String, String> par : aOutParams.entrySet()) {
					if (par.getValue() != null) {
						try {
							if (par.getKey().equals(pkTag)) {
								IPK pk = createPK(par.getValue());
								if (pk != null) {
									ret.setPK(pk);
									if (cLogger.isDebugEnabled())
										cLogger.debug("init... " + ret.getType().getCode() + "#" + ret.getPK());
								}
							} else {
								FieldDescription fd = mFieldsExact.get(par.getKey());
								if (fd != null && fd.getSetMethod() != null) {
									if (cLogger.isDebugEnabled())
										cLogger.debug("fill... String #" + ret.getPK() + " " + par.getKey() + " with " + fd.getSetMethod().getName() + "(" + par.getValue() + ")");
									// The converted value goes into the shared slot, and invoke
									// spreads the array as the setter's single argument.
									ref[0] = fd.getTypeValue(par.getValue());
									fd.getSetMethod().invoke(aEntity, ref);
								} else {
									if (cLogger.isDebugEnabled())
										cLogger.debug("fill... " + ret.getType().getCode() + "#" + ret.getPK() + " skip " + par.getKey());
								}
							}
						} catch (Exception e) {
							if (cLogger.isErrorEnabled())
								cLogger.error("fill... " + ret.getType().getCode() + "#" + ret.getPK() + " Skip an error in param: " + par, e);
						}
					}
				}
			}
		} finally {
			// Clearing the slot stops the per-thread array from holding the last converted value
			// after the call returns.
			ref[0] = null;
		}
		return ret;
	}

	/**
	 * aUserID and aUserSessionID can be null when you use the generic DBConnection. Otherwise you MUST set the IResendRequestInfo
	 */
	@Override
	public IEntity load(IPK aEntityPK, ICode aEntityType, IPK aUserID, String aUserSessionID) throws GenericException {
		// Creates an entity of the requested type and sets the given PK before filling
		// in-parameters, so fillInParam can send it under the PK tag. When the entity cannot be
		// created or the PK is null, the entity (or null) is returned without running any command.
		IEntity ret = createEntity(aEntityType);
		if (ret != null && aEntityPK != null) {
			ret.setPK(aEntityPK);
			String code = getLoadMethod();
			if (code == null)
				throw new GenericException("No refresh method declared");
			AliasCommandI cmd = findCommand(code);
			if (cmd == null)
				throw new GenericException("Method " + code + " not found");

			Map<String, String> inParam = createInParams(aUserID, aUserSessionID);
			// fillInParam only adds keys that are not already present, so UID and SID set by
			// createInParams win over entity fields with the same upper-case name.
			inParam = fillInParam(cmd, inParam, ret);
			if (cLogger.isDebugEnabled())
				cLogger.debug("load... " + inParam + " " + cmd.getSQLQuery());
			Map<String, String> pks = execute(cmd, inParam);
			ret = fill(ret, pks);
		}
		return ret;
	}

	/**
	 * aUserID and aUserSessionID can be null when you use the generic DBConnection. Otherwise you MUST set the IResendRequestInfo
	 */
	@Override
	public IEntity refresh(IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		// Same sequence as load, but it works on an existing entity and overwrites its fields with
		// the refresh command's output; a null entity is returned without running anything.
		IEntity ret = aEntity;
		if (ret != null) {
			String code = getRefreshMethod();
			if (code == null)
				throw new GenericException("No refresh method declared");
			AliasCommandI cmd = findCommand(code);
			if (cmd == null)
				throw new GenericException("Method " + code + " not found");

			Map<String, String> inParam = createInParams(aUserID, aUserSessionID);
			inParam = fillInParam(cmd, inParam, ret);
			Map<String, String> pks = execute(cmd, inParam);
			ret = fill(ret, pks);
		}
		return ret;
	}

	/**
	 * aUserID and aUserSessionID can be null when you use the generic DBConnection. Otherwise you MUST set the IResendRequestInfo
	 */
	@Override
	public IEntity delete(IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		// Runs the delete command, copies any output values back into the entity, then marks it
		// deleted; a null entity returns null without running anything.
		IEntity ret = aEntity;
		if (ret != null) {
			String code = getDeleteMethod();
			if (code == null)
				throw new GenericException("No delete method declared");
			AliasCommandI cmd = findCommand(code);
			if (cmd == null)
				throw new GenericException("Method " + code + " not found");

			Map<String, String> inParams = createInParams(aUserID, aUserSessionID);
			inParams = fillInParam(cmd, inParams, ret);
			Map<String, String> outParams = execute(cmd, inParams);
			ret = fill(ret, outParams);
			ret.setDeleted();
		}
		return ret;
	}

	/**
	 * if aEntity is new create the pk otherwise we have an update.
	 */
	@Override
	public IEntity store(IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		// Starts with the update command. A new entity first gets a PK from createPK, keeping its
		// current PK when that returns null, and switches to the insert command; the PK is set
		// before storing so the insert can send it. An invalid entity is only logged and returned
		// unchanged.
		IEntity ret = aEntity;
		String code = getUpdateMethod();
		if (ret != null) {
			if (ret.isNew()) {
				IPK pk = createPK();
				if (pk != null)
					ret.setPK(pk);
				code = getInsertMethod();
			}
			if (ret.isValid()) {
				ret = store(code, ret, aUserID, aUserSessionID);
			} else
				cLogger.warn("Warning.Entity is invalid to store");
		}
		return ret;
	}

	/**
	 * aUserID and aUserSessionID can be null when you use the generic DBConnection. Otherwise you MUST set the IResendRequestInfo The content of
	 * aEntity's fields will fill the sp parameters with equal names. !!!Notice aStoreMethod can be noull so the method getUpdateMethod will be
	 * used.
	 */
	@Override
	public IEntity store(String aStoreMethod, IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		// A null method falls back to the update command. The execute output is discarded: the
		// entity is reloaded through refresh when a refresh command is declared, and otherwise
		// returned as it was passed in.
		IEntity ret = aEntity;
		String method = aStoreMethod;
		if (method == null)
			method = getUpdateMethod();
		if (ret != null) {
			if (method == null)
				throw new GenericException("No store status method declared");
			AliasCommandI cmd = findCommand(method);
			if (cmd == null)
				throw new GenericException("Method " + aStoreMethod + " not found");
			Map<String, String> inParams = createInParams(aUserID, aUserSessionID);
			inParams = fillInParam(cmd, inParams, ret);
			execute(cmd, inParams);
			// refresh calls createInParams again, which clears and rebuilds this thread's map;
			// this method no longer needs inParams once execute has returned.
			if (getRefreshMethod() != null)
				ret = refresh(ret, aUserID, aUserSessionID);
		}
		return ret;
	}

	/**
	 * For each pair with a non-null value, the key is looked up first in mProperties and then in
	 * mFieldsExact, and the value is stored under that field's upper-case SQL alias. Failing both,
	 * it is stored under the command's own in-parameter upper name if the command declares one,
	 * and otherwise dropped. Example: pair ("name","Bob") with no field but a command parameter
	 * "name" is put under that parameter's upper name. Unlike the entity variant, this overwrites
	 * existing keys, including UID and SID.
	 */
	public Map<String, String> fillInParam(AliasCommandI aCmd, Map<String, String> aParams, Map<String, String> aNameValuePairs) {
		Map<String, String> ret = aParams;
		FieldDescription fd = null;
		if (ret == null)
			ret = createInParams(null, null);
		if (aNameValuePairs != null && aCmd != null)
			for (Map.Entry<String, String> me : aNameValuePairs.entrySet()) {
				fd = null;
				if (me.getValue() != null) {
					String tag = me.getKey();
					if (fd == null && mProperties != null)
						fd = mProperties.get(tag);
					if (fd == null && mFields != null)
						fd = mFieldsExact.get(tag);
					if (fd != null) {
						ret.put(fd.getSqlAliasUpper(), me.getValue());
					} else {
						Param par = aCmd.getInParam(tag);
						if (par != null)
							ret.put(par.getUpperName(), me.getValue());
					}
				}
			}
		return ret;
	}

	/**
	 * Empty argument array for calling no-argument getters through reflection.
	 */
	private static final Object[] dummy = new Object[]{};

	/**
	 * Walks the command's declared in-parameters by upper-case name and fills only those not
	 * already in the map, so earlier pairs and UID/SID take priority. A parameter with a field in
	 * mFields gets the getter's result converted by getStringValue, the PK tag (compared ignoring
	 * case) gets the PK's string form, and any other parameter is skipped. A failure on one
	 * parameter is logged and the loop continues. aCmd must be non-null when aEntity is non-null.
	 */
	protected Map<String, String> fillInParam(AliasCommandI aCmd, Map<String, String> aParams, IEntity aEntity) {
		Map<String, String> ret = aParams;
		if (ret == null)
			ret = createInParams(null, null);
		String tag = null;
		String value = null;
		FieldDescription fd = null;
		if (aEntity != null) {
			for (Param inParam : aCmd.getInParams()) {
				// not used in actions do not interfere with a previous
				try {
					fd = null;
					tag = inParam.getUpperName();
					if (!ret.containsKey(tag)) {
						if (mFields != null)
							fd = mFields.get(tag);
						if (fd == null) {
							if (tag.equalsIgnoreCase(getPKTag()) && aEntity.getPK() != null)
								ret.put(tag, aEntity.getPK().toString());
							else if (cLogger.isDebugEnabled())
								cLogger.debug("skip param :" + tag + " no field desc found");
						} else {
							if (fd.getGetMethod() != null) {
								Object obj = fd.getGetMethod().invoke(aEntity, dummy);
								value = null;
								if (obj != null)
									value = fd.getStringValue(obj);
								// A null getter result is still stored as null, which also makes
								// containsKey report the key as filled for any later call.
								ret.put(tag, value);
							}
						}
					}
				} catch (Exception e) {
					cLogger.error("", e);
				}
			}
		}
		return ret;
	}

	@Override
	public IEntity action(String aActionCode, IEntity aEntity, Map<String, String> aNameValuePairs, IPK aUserID, String aUserSessionID) throws GenericException {
		// A null action code uses the default action chosen from the pairs. Pairs fill the map
		// first and entity fields fill only what is left, so caller-supplied values override the
		// entity's. With a null entity only the pairs are sent, and null is returned.
		IEntity ret = aEntity;
		String method = aActionCode;
		if (method == null)
			method = getDefaultActionMethod(aNameValuePairs);
		if (method != null) {
			AliasCommandI cmd = findCommand(method);
			if (cmd != null) {
				Map<String, String> inParams = createInParams(aUserID, aUserSessionID);
				inParams = fillInParam(cmd, inParams, aNameValuePairs);
				if (cLogger.isDebugEnabled())
					cLogger.debug("AStringDBFactoryBase.java inParams " + inParams);
				inParams = fillInParam(cmd, inParams, ret);
				if (cLogger.isDebugEnabled())
					cLogger.debug("AStringDBFactoryBase.java inParams " + inParams);
				Map<String, String> outParams = execute(cmd, inParams);
				if (ret != null)
					ret = fill(ret, outParams);
			} else
				throw new GenericException("Method " + aActionCode + " not found");
		} else
			throw new GenericException("No action method declared");
		return ret;
	}

	@Override
	public Map<String, String> action(String aActionCode, Map<String, String> aNameValuePairs, IPK aUserID, String aUserSessionID) throws GenericException {
		// Runs the action from the pairs alone and returns the raw output map of execute without
		// touching any entity.
		Map<String, String> ret = null;
		String method = aActionCode;
		if (method == null)
			method = getDefaultActionMethod(aNameValuePairs);
		if (method != null) {
			AliasCommandI cmd = findCommand(method);
			if (cmd != null) {
				Map<String, String> inParams = createInParams(aUserID, aUserSessionID);
				inParams = fillInParam(cmd, inParams, aNameValuePairs);
				if (cLogger.isDebugEnabled())
					cLogger.debug("AStringDBFactoryBase.java: inParams " + inParams);
				ret = execute(cmd, inParams);
			} else
				throw new GenericException("Method " + aActionCode + " not found");
		} else
			throw new GenericException("No action method declared");
		return ret;
	}

	/**
	 * Find the entity PK. aUserID and aUserSessionID can be null when you use the generic DBConnection. A collection always exists and could be
	 * empty.
	 */
	@Override
	public Collection<IPK> findPK(String aFindMethod, Map<String, String> aNameValuePairs, IPK aUserID, String aUserSessionID) throws GenericException {
		// The result list is never null; rows that are null, empty, lack the PK tag or yield a
		// null PK are skipped, and the remaining PKs keep the row order from retrieveRows.
		Collection<IPK> ret = new ArrayList<IPK>();
		String method = aFindMethod;
		if (method == null)
			method = getDefaultFindPkMethod(aNameValuePairs);
		if (method != null) {
			AliasCommandI cmd = findCommand(method);
			if (cmd != null) {
				Map<String, String> inParams = createInParams(aUserID, aUserSessionID);
				inParams = fillInParam(cmd, inParams, aNameValuePairs);
				Collection<Map<String, String>> outParams = retrieveRows(cmd, inParams, null);
				if (outParams != null) {
					for (Map<String, String> row : outParams) {
						if (row != null && row.size() > 0) {
							String par = row.get(getPKTag());
							if (par != null) {
								IPK pk = createPK(par);
								if (pk != null) {
									ret.add(pk);
								}
							}
						}
					}
				}
			} else
				throw new GenericException("Method " + aFindMethod + " not found");
		} else
			throw new GenericException("No find method declared");
		return ret;
	}

	@Override
	public Collection<IEntity> findEntity(String aFindMethod, Map<String, String> aNameValuePairs, IPK aUserID, String aUserSessionID, Collection<QueryAddon> aoQueryAddons) throws GenericException {
		// For each non-null row, an entity of the subtype named in the entity-type column is
		// created when getEntityTypeTag is set and that value resolves; otherwise the default type
		// is used. Rows for which no entity can be created are dropped, and the result list is
		// never null.
		String method = aFindMethod;
		if (method == null)
			method = getDefaultFindMethod(aNameValuePairs);
		Collection<IEntity> ret = new ArrayList<IEntity>();
		if (method != null) {
			AliasCommandI cmd = findCommand(method);
			if (cmd != null) {
				Map<String, String> inParams = createInParams(aUserID, aUserSessionID);
				inParams = fillInParam(cmd, inParams, aNameValuePairs);
				Collection<Map<String, String>> outParams = retrieveRows(cmd, inParams, aoQueryAddons);
				if (outParams != null) {
					for (Map<String, String> row : outParams) {
						IEntity entity = null;
						if (row != null) {
							// try to create a subclass on method
							String n = getEntityTypeTag();
							if (n != null) {
								String t = row.get(getEntityTypeTag());
								if (t != null) {
									entity = createEntity(t);
								}
							}
							if (entity == null)
								entity = createEntity(null);
							if (entity != null)
								ret.add(fill(entity, row));
						}
					}
				}
			} else
				throw new GenericException("Method " + aFindMethod + " not found");
		} else
			throw new GenericException("No find method declared");
		return ret;
	}
}
