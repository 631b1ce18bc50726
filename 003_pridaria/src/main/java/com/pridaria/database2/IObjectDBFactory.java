/*
 * Declares the contract for a persistence factory bound to one entity type and one DB alias.
 * DBFactoryUnion builds an implementation through its no-argument constructor. It then calls init
 * with the entity type, the union's properties and the alias, and caches the factory only if init
 * returns true. The entity operations take the acting user's key and session id and report
 * failures as GenericException.
 */
package com.pridaria.database2;

import com.pridaria.GenericException;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

public interface IObjectDBFactory
{
    /**
     * Listener for publishing messages.
     */
    interface IMessageListener
    {
        /**
         * Sends the messages to the topic aWhere, the code of the command that gave them.
         */
        public void publish(final Collection<String>  aMessages, final String aWhere);
    }

    /**
     * DBFactoryUnion.finalize calls this on every cached factory.
     */
    void reset();
    void setMessageListener(final IMessageListener listener);

    /**
     * Returning false makes DBFactoryUnion drop the instance, so lookup returns null and tries
     * again on the next call.
     */
    boolean init(final String aEntityType, final Properties aProperties, final String aDBAlias);

    com.pridaria.entity.IEntity load(final com.pridaria.entity.IPK aPK, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;
    com.pridaria.entity.IEntity load(final com.pridaria.entity.IPK aPK,final com.pridaria.entity.ICode aCode, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;

    com.pridaria.entity.IEntity refresh(final com.pridaria.entity.IEntity aEntity, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;

    com.pridaria.entity.IEntity delete(final com.pridaria.entity.IEntity aEntity, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;
    com.pridaria.entity.IEntity store(final com.pridaria.entity.IEntity aEntity, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;
    com.pridaria.entity.IEntity storeStatus(final com.pridaria.entity.IEntity aEntity, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;
    com.pridaria.entity.IEntity store(final String aMethod, final com.pridaria.entity.IEntity aEntity, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;
    com.pridaria.entity.IEntity action(final String aMethod, final com.pridaria.entity.IEntity aEntity, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;
    Map<String, String> action(final String aMethod, final Map<String, String> aParams, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;
    com.pridaria.entity.IEntity action(final String aMethod, final com.pridaria.entity.IEntity aEntity, final Map<String, String> aParams, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;

    /**
     * findPK returns keys and findEntity returns whole entities; the last overload also takes
     * QueryAddon entries, each holding an extra query and its parameters.
     */
    Collection<com.pridaria.entity.IPK> findPK(final String aMethod, final Map<String, String> aMap, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;
    Collection<com.pridaria.entity.IEntity> findEntity(final String aMethod, final Map<String, String> aMap, final com.pridaria.entity.IPK aUserID, final String aUserSessionID) throws GenericException;
    Collection<com.pridaria.entity.IEntity> findEntity(final String aMethod, final Map<String, String> aMap, final com.pridaria.entity.IPK aUserID, final String aUserSessionID, final Collection<QueryAddon> aQueryAddons) throws GenericException;

    String getDefaultActionMethod(final Map<String, String> aParams);
    String getDefaultFindMethod(final Map<String, String> aParams);
    String getDefaultFindPkMethod(final Map<String, String> aParams);
    String getDBAlias();
}
