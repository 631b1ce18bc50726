/*
 * Maps entities to and from named database commands. Each public operation picks a command code,
 * either an explicit one or a configured load, refresh, delete, insert, update, action or find
 * method, and looks it up with findCommand. It then builds input params and runs the command
 * through the abstract execute or retrieveRows. Input params start from createInParams, which adds
 * the caller's user and session as UID and SID; fillInParam then adds values from a name-value map
 * or from entity getters described by field descriptions, and fill writes output params back
 * through setters. The param collection and output map are per-thread and reused, so a returned
 * one stays intact only until the next call to the same method on that thread.
 */
package com.pridaria.database2;

import com.pridaria.GenericException;
import com.pridaria.entity.ICode;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.entity.LongPK;
import com.pridaria.entity.StringPK;
import com.pridaria.xml.xengine.xparser.AliasCommandI;
import com.pridaria.xml.xengine.xutil.Param;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AObjectDBFactoryBase extends AObjectDBFactoryBaseBase {
    
    // Per-thread collection, reused and cleared by each createInParams call
    protected static final ThreadLocal<Collection<Param>> cInParams =
        new ThreadLocal<Collection<Param>>() {
            @Override
            protected Collection<Param> initialValue() {
                return new ArrayList<Param>(10);
            }
        };
    
	/**
	 * Clears and returns the calling thread's shared collection. It holds UID when the user id is
	 * non-null with a non-zero int id, and SID when the session id is non-null. For example, int
	 * id 7 with session "s1" gives two params, while null and null gives an empty collection.
	 */
	public static Collection<Param> createInParams(IPK aUserID, String aUserSessionID) {
		Collection<Param> ret = cInParams.get();
		ret.clear();
		// A zero int id is treated like no user, so no UID param is sent.
		if (aUserID != null && aUserID.getIntID() != 0) {
			ret.add(new Param("UID", -1, false, Types.INTEGER, "INTEGER",
					new Integer(aUserID.getIntID())));
		}
		if (aUserSessionID != null) {
			ret.add(new Param("SID", -1, false, Types.VARCHAR, "STRING",
					aUserSessionID));
		}
		return ret;
	}
    
    /**
     * Per-thread map handed out by createOutStringMap, reused in the same way as cInParams.
     */
    protected static final ThreadLocal<Map<String, String>> cOutStringMap =
        new ThreadLocal<Map<String, String>>() {
            @Override
            protected Map<String, String> initialValue() {
                return new HashMap<String, String>(10);
            }
        };
    
    /**
     * Clears and returns this thread's map; an earlier result from the same thread is the same
     * object and loses its entries.
     */
    public static Map<String, String> createOutStringMap() {
        Map<String, String> ret = cOutStringMap.get();
        ret.clear();
        return ret;
    }
    
	protected AObjectDBFactoryBase() {
	}

	/**
	 * Runs one command with the given input params and returns its output params; createPK passes
	 * null params here.
	 */
	public abstract Collection<Param> execute(AliasCommandI aCommand, Collection<Param> aParams) throws GenericException;

	/**
	 * Runs a query command and returns one param collection per row; findPK passes null addons.
	 */
	public abstract Collection<Collection<Param>> retrieveRows(AliasCommandI aCommand, Collection<Param> aParams, 
			Collection<QueryAddon> aQueryAddons) throws GenericException;

	/**
	 * Gets a new key by running the getNewIDMethod command with no inputs and converting the value
	 * of the param getTagParam finds for the PK tag. It returns null when no method is configured,
	 * the command is not found, it returns no params, or no PK-tag param is present.
	 */
	protected IPK createPK() throws GenericException {
		IPK ret = null;
		String code = getNewIDMethod();
		if (code != null) {
			AliasCommandI cmd = findCommand(code);
			if (cmd != null) {
				Collection<Param> pks = execute(cmd, null);
				if (pks != null && pks.size() > 0) {
					Param par = getTagParam(pks, getPKTag());
					if (par != null) {
						ret = createPK(par.getValue());
					}
				}
			}
		}
		return ret;
	}

	/**
	 * A String becomes a StringPK, and any Number is converted with longValue into a LongPK, so
	 * Integer 42 gives 42 and Double 4.9 gives 4. Null or any other type gives null.
	 */
	protected IPK createPK(Object aID) throws GenericException {
		IPK ret = null;
		if (aID != null) {
			if (aID instanceof String) {
				ret = new StringPK((String) aID);
			} else if (aID instanceof Number) {
				ret = new LongPK(((Number) aID).longValue());
			}
		}
		return ret;
	}

	/**
	 * Null-tolerant wrapper that converts the param's value.
	 */
	protected IPK createPK(Param aParam) throws GenericException {
		IPK ret = null;
		if (aParam != null) {
			ret = createPK(aParam.getValue());
		}
		return ret;
	}

	/**
	 * Copies output params onto the entity and returns the same instance. A param whose name
	 * matches the PK tag, ignoring case, sets the key; any other param goes through the setter of
	 * the field description stored under its upper-case name. Params with no name, no matching
	 * field or no setter are skipped, and a failing conversion or setter call is only logged, so
	 * one bad column never stops the rest from filling.
	 */
	protected IEntity fill(IEntity aEntity, Collection<Param> aOutParams) throws GenericException {
        IEntity ret = aEntity;
        String pkTag = getPKTag();
        if (ret != null && aOutParams != null) {
            for (Param par : aOutParams) {
                if (par.getName() != null) {
                    try {
                        // The key is replaced only when createPK recognises the value type; a null
                        // or unsupported value leaves the existing key.
                        if (par.getName().equalsIgnoreCase(pkTag)) {
                            IPK pk = createPK(par.getValue());
                            if (pk != null) {
                                ret.setPK(pk);
                                if (cLogger.isDebugEnabled()) {
                                    cLogger.debug("init... " + ret.getType().getCode() + "#" + ret.getPK());
                                }
                            }
                        } else {
                            FieldDescription fd = (FieldDescription) mFields.get(par.getUpperName());
                            if (fd != null && fd.getSetMethod() != null) {
                                if (cLogger.isDebugEnabled()) {
                                    cLogger.debug("fill... " + ret.getType().getCode() + "#" + ret.getPK() + " " + par
                                            .getName() + " with " + fd.getSetMethod().getName() + "(" + par
                                            .getValue() + ")");
                                }
                                // Reflective call on aEntity, the same object as ret; a value
                                // whose type does not suit the setter throws and is caught below.
                                fd.getSetMethod().invoke(aEntity, par.getValue());
                            } else {
                                if (cLogger.isDebugEnabled()) {
                                    cLogger.debug("fill... " + ret.getType().getCode() + "#" + ret.getPK() + " skip " + par
                                            .getName());
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (cLogger.isErrorEnabled()) {
                            cLogger.error("fill... " + ret.getType().getCode() + "#" + ret.getPK() + " " + "Skip an error in param: " + par, e);
                        }
                    }
                }
            }
        }
		return ret;
	}

    /**
     * Creates a fresh entity of the given type, sets the given key and fills it from the load
     * command's output. It returns without querying when createEntity gives null or the key is
     * null. The key is set before fillInParam so the PK-tag input can be built from it.
     */
    public IEntity load(IPK aEntityPK, ICode aEntityType,
                        IPK aUserID, String aUserSessionID)
        throws GenericException {
        IEntity ret = createEntity(aEntityType);
        if (ret != null && aEntityPK != null) {
            ret.setPK(aEntityPK);
            String code = getLoadMethod();
            if (code == null) {
                throw new GenericException("No refresh method declared");
            } else {
                AliasCommandI cmd = findCommand(code);
                if (cmd == null) {
                    throw new GenericException("Method " + code +
                                               " not found");
                } else {
                    // User and session params go in first, then the command's declared inputs read
                    // from the entity.
                    Collection<Param> inParam = createInParams(aUserID, aUserSessionID);
                    inParam = fillInParam(cmd, inParam, ret);
                    if (cLogger.isDebugEnabled()) {
                        cLogger.debug("load... " + inParam + " " + cmd.getSQLQuery());
                    }
                    Collection<Param> pks = execute(cmd, inParam);
                    ret = fill(ret, pks);
                }
            }
        }
        return ret;
    }

	/**
	 * Re-reads the entity in place through the refresh command and returns the same instance; a
	 * null entity returns null without any lookup.
	 */
	public IEntity refresh(IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		IEntity ret = aEntity;
		if (ret != null) {
			String code = getRefreshMethod();
			if (code == null) {
				throw new GenericException("No refresh method declared");
			} else {
				AliasCommandI cmd = findCommand(code);
				if (cmd == null) {
					throw new GenericException("Method " + code
							+ " not found");
				} else {
					Collection<Param> inParam = createInParams( aUserID, aUserSessionID);
					inParam = fillInParam(cmd, inParam, ret);
					Collection<Param> pks = execute(cmd, inParam);
					ret = fill(ret, pks);
				}
			}
		}
		return ret;
	}

	/**
	 * Runs the delete command with the entity's values as input and copies any output back. The
	 * deleted mark is set only after execute returns, so a command that throws leaves the entity
	 * unmarked.
	 */
	public IEntity delete(IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		IEntity ret = aEntity;
		if (ret != null) {
			String code = getDeleteMethod();
			if (code == null) {
				throw new GenericException("No delete method declared");
			} else {
				AliasCommandI cmd = findCommand(code);
				if (cmd == null) {
					throw new GenericException("Method " + code
							+ " not found");
				} else {
					Collection<Param> inParams = createInParams( aUserID, aUserSessionID);					
					inParams = fillInParam(cmd, inParams, ret);
					Collection<Param> outParams = execute(cmd, inParams);
					ret = fill(ret, outParams);
					ret.setDeleted();
				}
			}
		}
		return ret;
	}

	 /**
	  * Uses the update method for existing entities. A new entity first gets a key from createPK,
	  * if one is produced, and then uses the insert method. An invalid entity is not written; only
	  * a warning is logged and it comes back unchanged. Since createPK runs before the validity
	  * check, a new invalid entity may still receive a key.
	  */
	 public IEntity store(IEntity aEntity,
                          IPK aUserID,
                          String aUserSessionID
   ) throws GenericException {

      IEntity ret =  aEntity;
      IPK pk = null;
      String code = getUpdateMethod();
      if (ret != null) {
         if (ret.isNew()) {
            pk = createPK();
            // When createPK yields null, the entity keeps whatever key it already had.
            if (pk != null) {
               ret.setPK(pk);
            }
            code = getInsertMethod();
         }
         if (ret.isValid()) {
            ret = store(code, ret, aUserID, aUserSessionID);
         } else {
            cLogger.warn("Warning.Entity is invalid to store");
         }
      }
      return ret;
      }


	/**
	 * Runs the given store command, or the update method when none is given, with the entity's
	 * values as input. The output of execute is discarded. When a refresh method is configured,
	 * the entity is re-read and that result is returned.
	 */
	public IEntity store(String aStoreMethod, IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		IEntity ret = aEntity;
		String method = aStoreMethod;
		if (method == null) {
			method = getUpdateMethod();
		}
		if (ret != null) {
			if (method == null) {
				throw new GenericException("No store status method declared");
			} else {
				AliasCommandI cmd = findCommand(method);
				if (cmd == null) {
					throw new GenericException("Method " + aStoreMethod
							+ " not found");
				} else {					
					Collection<Param> inParams = createInParams(aUserID, aUserSessionID);					
					inParams = fillInParam(cmd, inParams, ret);
					execute(cmd, inParams);
					// refresh calls createInParams again, clearing and refilling the same
					// per-thread collection as inParams; this works only because inParams is no
					// longer used after execute.
					if (getRefreshMethod() != null) {
						ret = refresh(ret,  aUserID, aUserSessionID);
					}
				}
			}
		}
		return ret;
	}
    
    /**
     * Adds one param per map entry that can be matched. The key is looked up in mProperties, then
     * in mFieldsExact, and a found field description supplies its SQL alias as the param name;
     * otherwise the command's input param of that name supplies it. Values stay strings, and
     * unmatched keys only log a warning. A null aParams falls back to createInParams(null, null),
     * which clears the thread's shared collection. A null map or command adds nothing.
     */
    public Collection<Param> fillInParam(AliasCommandI aCmd,
                                         Collection<Param> aParams,
                                         Map<String, String> aNameValuePairs) {
        
        
        Collection<Param> ret = aParams;
        
        if (ret==null) {
            ret = createInParams(null, null);
        }
        
        String tag = null;
        Object value = null;
        FieldDescription fd = null;
        Param inParam = null;
        Param par = null;
        
        if (aNameValuePairs != null && aCmd != null) {
            for (Map.Entry<String, String> me : aNameValuePairs.entrySet()) {
                par = null;
                fd = null;
                tag = me.getKey();
                value = me.getValue();
                if ( fd==null ) {
                    if ( mProperties != null ) {
                        fd = mProperties.get(tag);
                    }
                    if ( fd==null ) {
                        if ( mFields != null ) {
                            fd = mFieldsExact.get(tag);
                        }
                    }
                }
                if ( fd==null ) {
                    inParam = aCmd.getInParam(tag);
                    if (inParam != null) {
                        par = new Param(inParam.getName(), -1, false, -1, null, value);
                    }
                } else {
                    par = new Param(fd.getSqlAlias(), -1, false, -1, null, value);
                }
                if ( par!=null ) {
                    ret.add(par);
                }
                else {
                    if (cLogger.isWarnEnabled() ) cLogger.warn("Warining: Query param " + tag + " not found");
                }
            }
        }
        return ret;
    }
    
	/**
	 * Adds one param per input the command declares, reading values from the entity. A name
	 * matching a field description by upper-case name uses its getter and SQL alias; a name equal
	 * to the PK tag with no field description uses the key's object id. Other inputs are skipped,
	 * and a failing getter is logged and skipped, so the command can run with fewer params than it
	 * declares. aCmd must be non-null, since its input list is read outside the try.
	 */
	protected Collection<Param> fillInParam(AliasCommandI aCmd, Collection<Param> aParams, IEntity aEntity) {

        
		Collection<Param> ret = aParams;
        
        if (ret==null) {
            ret = createInParams(null, null); // after may be add PK
        }
        
        String tag = null;
		Object value = null;
		FieldDescription fd =  null;
        Param par = null;
        
        for (Param inParam : aCmd.getInParams()) {
			try {
                fd = null;
                par = null;
                tag = inParam.getUpperName();
                if (mFields != null) {
                    fd = (FieldDescription) mFields.get(tag);
                }
				if (fd == null) {
                    // An entity without a key sends no PK param at all, rather than one with a
                    // null value.
                    if (tag.equalsIgnoreCase(getPKTag()) && aEntity.getPK() != null) {
                        par = new Param(getPKTag(), -1, false, -1, null, null);
                        par.setValue((Object) aEntity.getPK().getObjectID());
                        ret.add(par);
                    } else {
                        if (cLogger.isDebugEnabled()) {
                            cLogger.debug("skip param :" + tag + " no field desc found");
                        }
                    }
				} else {
		            par = new Param(fd.getSqlAlias(), -1, false, -1, null, null);
			        // A field with no getter adds nothing, even though a param object was built.
			        if (fd.getGetMethod() != null) {
                        value = fd.getGetMethod().invoke(aEntity);
                        par.setValue(value);
                        ret.add(par);
		            }
                }
			} catch (Exception e) {
				cLogger.error("", e);
			}
            
		}
		return ret;
	}

    /**
     * Uses the action code, or a default chosen from the map when it is null. Inputs are the user
     * and session params, then map entries, then entity values, all appended in that order to one
     * collection. A null entity still passes through fillInParam, where each param's error is only
     * logged. Output is copied back only when the entity is non-null.
     */
    public IEntity action(String aActionCode,
                          IEntity aEntity,
                          Map<String, String> aNameValuePairs,
                          IPK aUserID,
                          String aUserSessionID
                          )
        throws GenericException {

        
        IEntity ret = aEntity;
        String method = aActionCode;
        if ( method == null ) {
            method = getDefaultActionMethod(aNameValuePairs);
        }
        if ( method != null) {
            AliasCommandI cmd = findCommand(method);
            if ( cmd != null) {
                Collection<Param> inParams = createInParams(aUserID, aUserSessionID);
                inParams = fillInParam(cmd, inParams, aNameValuePairs);
                if(cLogger.isDebugEnabled()){cLogger.debug("AObjectDBFactoryBase.java:892 inParams " + inParams);} 
                inParams = fillInParam(cmd, inParams, ret);
                if(cLogger.isDebugEnabled()){cLogger.debug("AObjectDBFactoryBase.java:895 inParams " + inParams);} 
                Collection<Param> outParams = execute(cmd, inParams);
                if ( ret != null ) {
                    ret = fill(ret, outParams);
                }
            } else {
                throw new GenericException("Method " + aActionCode + " not found");
            }
            return ret;
        } else {
            throw new GenericException("No action method declared");
        }
        
    }

    /**
     * Runs an action without an entity. Output params with non-null values are converted with
     * toString into the thread's shared map, keyed by param name, so the next createOutStringMap
     * call on that thread overwrites the result. It returns null when execute returns null.
     */
    public Map<String, String> action(String aActionCode,
                                      Map<String, String> aNameValuePairs,
                                      IPK aUserID, String aUserSessionID) throws GenericException {
        Map<String, String> ret = null;
        String method = aActionCode;
        if (method == null) {
            method = getDefaultActionMethod(aNameValuePairs);
        }
        if (method != null) {
            AliasCommandI cmd = findCommand(method);
            if (cmd != null) {
                Collection<Param> inParams = createInParams(aUserID, aUserSessionID);
                inParams = fillInParam(cmd, inParams, aNameValuePairs);
                if(cLogger.isDebugEnabled()){cLogger.debug("AObjectDBFactoryBase.java:892 inParams " + inParams);} 
                Collection<Param> outParams = execute(cmd, inParams);
                if (outParams != null) {
                    ret = createOutStringMap();
                    for (Param par : outParams) {
                        if (par.getValue() != null) {
                            ret.put(par.getName(), par.getValue().toString());
                        }
                    }
                }
            } else {
                throw new GenericException("Method " +
                                           aActionCode + " not found");
            }
        } else {
            throw new GenericException("No action method declared");
        }
        return ret;
    }

    /**
     * Collects one key per row from the row's PK-tag param. Rows that are null, empty, lack the
     * tag or hold an unsupported value type add nothing, so the result can be shorter than the row
     * count, and it is never null.
     */
    public Collection<IPK> findPK(String aFindMethod, Map<String, String> aNameValuePairs, IPK aUserID, String aUserSessionID) throws GenericException {
        Collection<IPK> ret = new ArrayList<IPK>();
        String method = aFindMethod;
        if (method == null) {
            method = getDefaultFindPkMethod(aNameValuePairs);
        }
        if (method != null) {
            AliasCommandI cmd = findCommand(method);
            if (cmd != null) {
                Collection<Param> inParams = createInParams(aUserID, aUserSessionID);
                inParams = fillInParam(cmd, inParams, aNameValuePairs);
                Collection<Collection<Param>> outParams = retrieveRows(cmd, inParams, null);
                if (outParams != null) {
                    for (Collection<Param> row : outParams) {
                        if (row != null && row.size() > 0) {
                            Param par = getTagParam(row, getPKTag());
                            if (par != null) {
                                IPK pk = createPK(par);
                                if(pk != null) {
                                    ret.add(pk);
                                }
                            }
                        }
                    }
                }
            } else {
                throw new GenericException("Method " + aFindMethod+ " not found");
            }
        } else {
            throw new GenericException("No find method declared");
        }

        return ret;
    }

	/**
	 * Builds one entity per non-null row: the row's entity-type-tag param, if present, picks the
	 * type for createEntity, otherwise createEntity gets null. The new entity is filled from that
	 * same row. Rows for which createEntity returns null are dropped, and the addons go to
	 * retrieveRows unchanged.
	 */
	public Collection<IEntity> findEntity(String aFindMethod, Map<String, String> aNameValuePairs, IPK aUserID, String aUserSessionID,  Collection<QueryAddon> aoQueryAddons) throws GenericException {
		String method = aFindMethod;
		if (method == null) {
			method = getDefaultFindMethod(aNameValuePairs);
		}
		Collection<IEntity> ret = new ArrayList<IEntity>();
		if (method != null) {
			AliasCommandI cmd = findCommand(method);
			if (cmd != null) {
                Collection<Param> inParams = createInParams(aUserID, aUserSessionID);                
	            inParams = fillInParam(cmd, inParams, aNameValuePairs);	
				Collection<Collection<Param>> outParams = retrieveRows(cmd, inParams, aoQueryAddons);
				if (outParams != null) {
					for (Collection<Param> row : outParams) {
						if (row != null) {
							Param t = getTagParam(row, getEntityTypeTag());
							IEntity entity;
							if (t != null) {
								entity = createEntity(t.getValue());
							} else {
								entity = createEntity(null);
							}
							if (entity != null) {
								ret.add(fill(entity, row));
							}
						}
					}
				}
			} else {
				throw new GenericException("Method " + aFindMethod
						+ " not found");
			}
		} else {
			throw new GenericException("No find method declared");
		}

		return ret;
	}
    
}
