package com.pridaria.sql;

import com.pridaria.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Makes and keeps one IDBManager per database alias. The settings of alias DB1 are read from
 * DB1.properties in the ini folder (a path on disk or in the classpath):
 * <pre>
 * url=jdbc:postgresql://localhost:5432/pridaria?stringtype=unspecified
 * user=pridaria
 * password=pridaria
 * poolSize=4        (connections at most)
 * autoCommit=false  (false: callers commit and roll back, as result-set cursors need)
 * logLevel=2        (0 off, 1 error, 2 warn, 3 info and statement trace, 4 debug)
 * </pre>
 * The alias's log goes to ALIAS.log in the log folder.
 */
public class DBManagerFactory {

	private static final Log cLogger = Util.getLog(DBManagerFactory.class);
	private static final DBManagerFactory cInstance = new DBManagerFactory();

	private final Map<String, DBManager> mManagers = new HashMap<String, DBManager>();
	private String msIniFolder = "";
	private String msLogFolder = ".";

	private DBManagerFactory() {
	}

	public static DBManagerFactory getInstance() {
		return cInstance;
	}

	public synchronized void init(String aIniFolder, String aLogFolder) {
		msIniFolder = aIniFolder.endsWith("/") ? aIniFolder : aIniFolder + "/";
		msLogFolder = aLogFolder;
	}

	/**
	 * The manager of the alias, in any case; null when its settings cannot be read or it cannot
	 * connect.
	 */
	public synchronized IDBManager lookup(String aAlias) {
		String alias = aAlias.toUpperCase();
		DBManager ret = mManagers.get(alias);
		if (ret == null) {
			try {
				ret = new DBManager(alias, Util.loadProperties(msIniFolder + alias + ".properties"), msLogFolder);
				mManagers.put(alias, ret);
			} catch (Exception e) {
				cLogger.error("Unable to init DB " + alias, e);
			}
		}
		return ret;
	}

	/**
	 * Resets every manager and forgets them.
	 */
	public synchronized void reset() {
		for (DBManager m : mManagers.values())
			m.reset();
		mManagers.clear();
	}
}
