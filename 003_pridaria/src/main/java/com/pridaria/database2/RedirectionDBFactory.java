/*
 * Routes each entity-factory call to one of several inner factories, keyed by upper-case database
 * alias. Calls that carry a command code (the named store, action, findPK and findEntity) first
 * replace a null code with the first inner factory's default method. They then ask mRedirection
 * which database runs that code. Calls without a code pass null to the same lookup. Inner
 * factories must be added with addInnerFactory before init, because init, getFactory and the
 * default-method getters all depend on the map not being empty.
 */
package com.pridaria.database2;

import com.pridaria.GenericException;
import com.pridaria.entity.ICode;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The factory of a redirection alias: it holds one inner factory per database the alias lists and
 * sends each call to the one that its redirection file (DBObjectFactoryUnion.Redirection.QueriesFile.ALIAS)
 * names for the command, by "cmd.CODE=DB", else to "default". Calls that name no command, such as
 * load or store, go to the default database.
 */
public class RedirectionDBFactory implements IRedirectionDBFactory {

	/**
	 * LinkedHashMap keeps insertion order, so "first" in getFactory and the default-method getters
	 * always means the first factory added.
	 */
	private final Map<String, IObjectDBFactory> mInnerFactories = new LinkedHashMap<String, IObjectDBFactory>();
	private final CommandDbRedirection mRedirection = new CommandDbRedirection();
	private String msDBAlias = null;

	public IObjectDBFactory getInnerFactory(String aDBAlias) {
		// Upper-casing here matches addInnerFactory, so "db1" and "DB1" find the same factory. A
		// null alias gives null, which makes getFactory fall back to the first factory.
		return aDBAlias == null ? null : mInnerFactories.get(aDBAlias.toUpperCase());
	}

	public void addInnerFactory(IObjectDBFactory aFactory, String aDBAlias) {
		// Adding again under the same alias, in any case, replaces the factory but keeps the
		// alias's original place in iteration order.
		mInnerFactories.put(aDBAlias.toUpperCase(), aFactory);
	}

	/**
	 * Reads the redirection file, whose key may write the alias in any case; false when no inner
	 * factory was added.
	 */
	public boolean init(String aEntityType, Properties aProperties, String aDBAlias) {
		msDBAlias = aDBAlias;
		String key = DBFactoryUnion.REDIRECTION_QUERIESFILE + "." + aDBAlias;
		// When no property name matches ignoring case, the built key stays and getProperty gives
		// null. When several match, the one the loop meets last wins.
		for (String name : aProperties.stringPropertyNames())
			if (name.equalsIgnoreCase(key))
				key = name;
		mRedirection.init(aDBAlias, aProperties.getProperty(key));
		return !mInnerFactories.isEmpty();
	}

	/**
	 * The inner factory for the command; the first one added when the named database has none.
	 */
	protected IObjectDBFactory getFactory(String aCommand) throws GenericException {
		IObjectDBFactory ret = getInnerFactory(mRedirection.getActualDb(aCommand));
		if (ret == null)
			ret = mInnerFactories.values().iterator().next();
		return ret;
	}

	public void reset() {
		// reset and setMessageListener reach every inner factory, while each data call reaches
		// only one.
		for (IObjectDBFactory f : mInnerFactories.values())
			f.reset();
	}

	public void setMessageListener(IMessageListener aListener) {
		for (IObjectDBFactory f : mInnerFactories.values())
			f.setMessageListener(aListener);
	}

	public String getDBAlias() {
		return msDBAlias;
	}

	public IEntity load(IPK aPK, IPK aUserID, String aUserSessionID) throws GenericException {
		return getFactory(null).load(aPK, aUserID, aUserSessionID);
	}

	public IEntity load(IPK aPK, ICode aCode, IPK aUserID, String aUserSessionID) throws GenericException {
		return getFactory(null).load(aPK, aCode, aUserID, aUserSessionID);
	}

	public IEntity refresh(IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		return getFactory(null).refresh(aEntity, aUserID, aUserSessionID);
	}

	public IEntity delete(IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		return getFactory(null).delete(aEntity, aUserID, aUserSessionID);
	}

	public IEntity store(IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		return getFactory(null).store(aEntity, aUserID, aUserSessionID);
	}

	public IEntity storeStatus(IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		return getFactory(null).storeStatus(aEntity, aUserID, aUserSessionID);
	}

	public IEntity store(String aMethod, IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		return getFactory(aMethod).store(aMethod, aEntity, aUserID, aUserSessionID);
	}

	public IEntity action(String aMethod, IEntity aEntity, IPK aUserID, String aUserSessionID) throws GenericException {
		return action(aMethod, aEntity, null, aUserID, aUserSessionID);
	}

	public Map<String, String> action(String aMethod, Map<String, String> aParams, IPK aUserID, String aUserSessionID)
			throws GenericException {
		// Resolving the null method before routing lets the redirection look up the real default
		// code. The chosen inner factory then receives that code instead of null.
		String method = aMethod == null ? getDefaultActionMethod(aParams) : aMethod;
		return getFactory(method).action(method, aParams, aUserID, aUserSessionID);
	}

	public IEntity action(String aMethod, IEntity aEntity, Map<String, String> aParams, IPK aUserID, String aUserSessionID)
			throws GenericException {
		String method = aMethod == null ? getDefaultActionMethod(aParams) : aMethod;
		return getFactory(method).action(method, aEntity, aParams, aUserID, aUserSessionID);
	}

	public Collection<IPK> findPK(String aMethod, Map<String, String> aMap, IPK aUserID, String aUserSessionID) throws GenericException {
		String method = aMethod == null ? getDefaultFindPkMethod(aMap) : aMethod;
		return getFactory(method).findPK(method, aMap, aUserID, aUserSessionID);
	}

	public Collection<IEntity> findEntity(String aMethod, Map<String, String> aMap, IPK aUserID, String aUserSessionID)
			throws GenericException {
		// Passing null addons routes this call through the same default-method and redirection
		// path as the five-argument findEntity.
		return findEntity(aMethod, aMap, aUserID, aUserSessionID, null);
	}

	public Collection<IEntity> findEntity(String aMethod, Map<String, String> aMap, IPK aUserID, String aUserSessionID,
			Collection<QueryAddon> aQueryAddons) throws GenericException {
		String method = aMethod == null ? getDefaultFindMethod(aMap) : aMethod;
		return getFactory(method).findEntity(method, aMap, aUserID, aUserSessionID, aQueryAddons);
	}

	public String getDefaultActionMethod(Map<String, String> aParams) {
		// Defaults come only from the first factory added, whichever database the resulting
		// command is later redirected to.
		return mInnerFactories.values().iterator().next().getDefaultActionMethod(aParams);
	}

	public String getDefaultFindMethod(Map<String, String> aParams) {
		return mInnerFactories.values().iterator().next().getDefaultFindMethod(aParams);
	}

	public String getDefaultFindPkMethod(Map<String, String> aParams) {
		return mInnerFactories.values().iterator().next().getDefaultFindPkMethod(aParams);
	}
}
