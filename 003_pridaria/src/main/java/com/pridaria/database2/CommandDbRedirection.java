/*
 * Chooses which database runs each named command. Each "cmd.<name>" property routes that command,
 * and a "default" property (matched in any case) sets the fallback, which getActualDb returns for
 * unrouted commands. Before any init call, getActualDb returns null for every command.
 */
package com.pridaria.database2;

import com.pridaria.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandDbRedirection {

    private Log cLogger = LogFactory.getLog(CommandDbRedirection.class);
    String mDefaultDb = null;
    String mRootDb = null;
    Map<String, String> mQueryRedirection = null;

    public CommandDbRedirection() {
        mQueryRedirection = new HashMap<String, String>();
    }

    /**
     * If loading the file or applying it fails, every route is removed and all commands go to
     * rootDb.
     */
    public void init(String rootDb, String redirectionFileName) {
        mRootDb = rootDb;
        try {
            Properties queries = Util.loadProperties(redirectionFileName);
            init(rootDb, queries);
        } catch (Exception e) {
            cLogger.error("unable to init Redirection for " + rootDb, e);
            mQueryRedirection.clear();
            mDefaultDb = rootDb;
        }
    }

    /**
     * Fallback order: the "default" value, else the database of the first "cmd." entry met, else
     * rootDb. stringPropertyNames returns a set, so "first" follows that set's iteration order
     * rather than file order. Example: {cmd.a=db1} with no default gives db1 as the fallback.
     */
    public void init(String rootDb, Properties redirectionProperties) {
        mRootDb = rootDb;

        String firstDb = null;
        for (String name : redirectionProperties.stringPropertyNames()) {
            if (name.equalsIgnoreCase("default")) {
                mDefaultDb = redirectionProperties.getProperty(name);
                continue;
            }

            int len = "cmd.".length();
            if (name.startsWith("cmd.")) {
                String db = redirectionProperties.getProperty(name);

                if (firstDb == null) {
                    firstDb = db;
                }

                // Stripping the "cmd." prefix keys "cmd.getUser" as "getUser"; getActualDb matches
                // that key exactly and case-sensitively.
                String cmd = name.substring(len);
                mQueryRedirection.put(cmd, db);

                cLogger.debug("redirect: " + rootDb + ":" + cmd + "->" + db);
            }
        }

        if (mDefaultDb == null) {
            mDefaultDb = firstDb;
        }

        if (mDefaultDb == null) {
            mDefaultDb = rootDb;
            cLogger.debug("no query redirections. All queries go to " + mDefaultDb);
        }

    }

    public String getRootDb() {
        return mRootDb;
    }

    public String getActualDb(String command) {
        String db = mQueryRedirection.get(command);
        if (db == null) {
            db = mDefaultDb;
        }

        return db;
    }
}
