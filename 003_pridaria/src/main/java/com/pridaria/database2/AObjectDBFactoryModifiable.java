/*
 * Extends the entity factory so a command can be adjusted per call from the request's name-value
 * pairs. init reads property keys containing a fixed prefix and keeps a QueryModificator per
 * command code in mQueryModificators. findEntity and action look up the modificator for the found
 * command's code, wrap the command in a new ModifiableCommand and let the modificator change the
 * wrapper with the same map before params are built and the command runs. Commands without a
 * modificator follow the plain flow, and the command from findCommand is never itself passed to
 * modify.
 */
package com.pridaria.database2;

import com.pridaria.GenericException;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.xml.xengine.xparser.AliasCommandI;
import com.pridaria.xml.xengine.xparser.ModifiableCommand;
import com.pridaria.xml.xengine.xparser.QueryModificator;
import com.pridaria.xml.xengine.xutil.Param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class AObjectDBFactoryModifiable extends AObjectDBFactory{
    
    /**
     * Raw map from command code to its QueryModificator, filled only by init and read by
     * findEntity and action.
     */
    protected HashMap mQueryModificators = new HashMap();
    /**
     * Matched by substring anywhere in a property key, not only as a leading prefix.
     */
    public static final String QUERY_MODIFCATOR_PROPERTY = "com.pridaria.database.query.modificator";
    
    /**
     * Registers a modificator for every property key that contains the prefix and is longer than
     * it. The command code is the text after the prefix and one separator character, so
     * "com.pridaria.database.query.modificator.FIND_X" maps to "FIND_X". A modificator that fails init
     * is logged at debug level only and not registered. The parent init runs afterwards, and its
     * result is returned.
     */
    public boolean init( String aEntityType, Properties aProperties, String aAlias ) {
        Enumeration e = aProperties.keys();
        while( e.hasMoreElements() ) {
            String key = (String)e.nextElement();
            if(key.indexOf(QUERY_MODIFCATOR_PROPERTY) >= 0 && key.length() > QUERY_MODIFCATOR_PROPERTY.length()) {
                // The +1 skips one separator character after the prefix, so a key exactly one
                // character longer than the prefix gives an empty code.
                String queryCode = key.substring(QUERY_MODIFCATOR_PROPERTY.length() + 1);
                String modificator = (String)aProperties.getProperty(key);
                QueryModificator queryModificator = new QueryModificator();
                if(queryModificator.init(modificator)) {
                    mQueryModificators.put(queryCode, queryModificator);
                    if( cLogger.isDebugEnabled() ) {
                        cLogger.debug("DasActionDBFactoryModifiable Query modificator  " + queryCode + "=" + modificator);
                    }
                } else {
                    if( cLogger.isDebugEnabled() ) {
                        cLogger.debug("DasActionDBFactoryModifiable Incorrect Query modificator  " + queryCode + "=" + modificator);
                    }
                }
            }
        }
        // Modificators are registered before the parent init runs and are kept even when the
        // parent returns false.
        return super.init( aEntityType, aProperties, aAlias);
    }
    
    /**
     * Same find flow as the inherited one plus the modificator step. The map is read twice, first
     * by modify and then by fillInParam, so modify receives the raw request values.
     */
    public Collection<IEntity> findEntity(
    String aFindMethod, 
    Map<String, String> aNameValuePairs, 
    IPK aUserID, 
    String aUserSessionID,
    Collection<QueryAddon> aoQueryAddons
    )
    throws GenericException 
    {
        
        
        String method = aFindMethod;
        
        if ( method == null )
            method = getDefaultFindMethod(aNameValuePairs);
        
        Collection<IEntity> ret = new ArrayList<IEntity>();
        
        if ( method != null) {
            Object o = findCommand(method);
            
            if ( o != null) {
                // The lookup key is the found command's getCode(), not the method string passed to
                // findCommand.
                QueryModificator queryModificator = (QueryModificator)mQueryModificators.get(((AliasCommandI)o).getCode());
                if(queryModificator != null) {
                    // A new wrapper is built on each call; only it is passed to modify and then
                    // used for fillInParam and retrieveRows.
                    o = new ModifiableCommand((AliasCommandI)o);
                    queryModificator.modify((ModifiableCommand)o, aNameValuePairs);
                }
                
                Collection<Param> inParams = createInParams(aUserID, aUserSessionID);
                
                inParams = fillInParam((AliasCommandI)o, inParams, aNameValuePairs);
                
                Collection<Collection<Param>> outParams = retrieveRows((AliasCommandI)o, inParams, aoQueryAddons);
                
                if ( outParams != null ) {
                    for (Collection<Param> row : outParams) {
                        if ( row != null) {
                            
                            Param t = getTagParam(row, getEntityTypeTag());
                            
                            IEntity entity;
                            if (t != null )
                                entity =  createEntity(t.getValue());
                            else
                                entity = createEntity(null);
                            
                            if ( entity != null )
                                ret.add(fill(entity, row));
                            
                        }
                    }
                }
            } else
                throw new GenericException("Method " + aFindMethod  + " not found");
        } else
            throw new GenericException("No find method declared");
        
        return ret;
        
    }
    
    /**
     * Entity action with the same modificator step. When a modificator exists, both fillInParam
     * calls and execute receive the wrapper; map values are added before entity values. Output is
     * copied back only for a non-null entity.
     */
    public IEntity action(
    String aActionCode,  
    IEntity aEntity,
    Map<String, String> aNameValuePairs, 
    IPK aUserID, 
    String aUserSessionID
    )
    throws GenericException {
        
        
        IEntity ret = aEntity;
        String method = aActionCode;
        
        if (method==null) { method = getDefaultActionMethod(aNameValuePairs); }
        
        Object o = null;
        
        if ( method != null) {
            o = findCommand(method);
            
            if ( o != null) {
                QueryModificator queryModificator = (QueryModificator)mQueryModificators.get(((AliasCommandI)o).getCode());
                if(queryModificator != null) {
                    o = new ModifiableCommand((AliasCommandI)o);
                    queryModificator.modify((ModifiableCommand)o, aNameValuePairs);
                }
                
                Collection<Param> inParams = createInParams(aUserID, aUserSessionID);
                
                inParams = fillInParam((AliasCommandI)o, inParams, aNameValuePairs);
                inParams = fillInParam((AliasCommandI)o, inParams, ret);
                Collection<Param> outParams = execute((AliasCommandI)o, inParams);
                if(ret != null) {
                    ret = fill(ret, outParams);
                }
                
                
            } else
                throw new GenericException("Method " + aActionCode  + " not found");
            
            return ret;
            
        } else
            throw new GenericException("No action method declared");
    }
}
