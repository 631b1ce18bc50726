/*
 * Holds one process-wide registry that turns an entity-type name and a DB alias into a ready
 * persistence factory. An init call reads a properties file or object once. It starts
 * DBManagerFactory and the date-time formatter, then records which factory class serves each
 * entity type, which redirection class serves each type, and which DB aliases fan out to lists of
 * target aliases. lookup then builds and caches factories on demand: an alias with a redirection
 * gets a redirection factory holding one inner factory per target, and any other alias gets a
 * direct instance of the configured class. Bean factories are cached per entity type from the same
 * class map, and getBeanTransaction hands out either a fresh transaction or the calling thread's
 * reused one, both wired with the command redirections and message listener. init must run before
 * lookups, because lookups read the maps and properties it fills.
 */
package com.pridaria.database2;

import com.pridaria.database2.bean.BeanTransactionSimple;
import com.pridaria.database2.bean.IBeanDBFactory;
import com.pridaria.database2.bean.IBeanTransaction;
import com.pridaria.entity.ICode;
import com.pridaria.sql.DBManagerFactory;
import com.pridaria.sql.DateTimeFormatterFactory;
import com.pridaria.sql.IDBManager;
import com.pridaria.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide objects re-creation by names.
 *
 */
public class DBFactoryUnion
{
    private Log moLog = LogFactory.getLog(DBFactoryUnion.class);
    
    /**
     * Property keys read by init; a FactoryClassName key carries a dot and an entity type after
     * this prefix, so ...FactoryClassName.Order maps type Order to a class name.
     */
    public static final String INI_QUERIESFILE =
        "com.pridaria.database2.DBObjectFactoryUnion.QueriesFile";
    /**
     * Folders handed to DBManagerFactory.init; init(String, String) moves a value that starts with
     * a slash or backslash under the context path.
     */
    public static final String INI_DBMANAGERINIFOLDER =
        "com.pridaria.database2.DBObjectFactoryUnion.DBManagerIniFolder";
    public static final String INI_DBMANAGERLOGFOLDER =
        "com.pridaria.database2.DBObjectFactoryUnion.DBManagerLogFolder";
    public static final String INI_FACTORYCLASSNAME =
        "com.pridaria.database2.DBObjectFactoryUnion.FactoryClassName";
    /**
     * DB aliases separated by comma, semicolon or colon; init opens each through
     * DBManagerFactory.lookup after loading classes, and the first that fails makes init return
     * false.
     */
    public static final String INI_LISTTOINIT =
        "com.pridaria.database2.DBObjectFactoryUnion.ListFactoriesToInit";

    /**
     * Keys REDIRECTION.<alias> list the target DB aliases for that alias, separated by comma,
     * semicolon or colon.
     */
    public static final String REDIRECTION =
        "com.pridaria.database2.DBObjectFactoryUnion.Redirection";
    /**
     * REDIRECTION_QUERIESFILE.<alias> names the queries file passed to that alias's
     * CommandDbRedirection; these keys are not themselves read as redirections.
     */
    public static final String REDIRECTION_QUERIESFILE =
        "com.pridaria.database2.DBObjectFactoryUnion.Redirection.QueriesFile";
    /**
     * REDIRECTION_FACTORYCLASSNAME.<entity type> names the IRedirectionDBFactory class for that
     * type; types without such a key get RedirectionDBFactory.
     */
    public static final String REDIRECTION_FACTORYCLASSNAME =
        "com.pridaria.database2.DBObjectFactoryUnion.Redirection.FactoryClassName";

    public static final String QUERY_CLASS_LOADER =
        "com.pridaria.database2.DBObjectFactoryUnion.QueryClassLoader";
    /**
     * Time-zone and timestamp-format settings passed to DateTimeFormatterFactory.init; a missing
     * key passes null.
     */
    public static final String SERVER_TIME_ZONE =
        "com.pridaria.database2.DBObjectFactoryUnion.ServerTimeZone";
    public static final String CLIENT_TIME_ZONE =
        "com.pridaria.database2.DBObjectFactoryUnion.ClientTimeZone";
    public static final String CLIENT_TIMESTAMP_FORMAT =
        "com.pridaria.database2.DBObjectFactoryUnion.ClientTimestampFormat";

    /**
     * The single instance, built when the class loads; getInstance always returns it.
     */
    private static final DBFactoryUnion  mUnion = new DBFactoryUnion();

    /**
     * Entity type to factory class, filled by init and used for both object factories and bean
     * factories.
     */
    private final Map<String, Class>          mObjectFactoryClasses;
    /**
     * Entity type to redirection factory class, filled by init.
     */
    private final Map<String, Class>          mRedirectionFactoryClasses;
    /**
     * Cache of built factories, keyed by the entity type followed directly by the upper-cased DB
     * alias.
     */
    private final Map<String, IObjectDBFactory>  mObjectFactories;
    /**
     * Context path that leading-separator folder settings are anchored to; after init(String,
     * String) it ends in a slash or backslash.
     */
    private static String msConextPath = "";
    private Properties    mProperties = null;
    /**
     * Set at the end of the first init(Properties) call whatever its outcome; after that, any
     * later call returns true at once.
     */
    private boolean       mInitialized = false;

    /**
     * Upper-cased alias to its list of target DB aliases; it stays null when no redirection is
     * configured, and load then treats every alias as direct.
     */
    private Map<String, List<String>>           mRedirections;

    private final Map<String, IBeanDBFactory>    mBeanFactories;

    /**
     * Alias as written in the key, mapped to its CommandDbRedirection; it is created together with
     * mRedirections and given to every bean transaction.
     */
    private Map<String, CommandDbRedirection>   mCommandRedirections;

    /**
     * Listener set on each bean transaction that getBeanTransaction hands out.
     */
    private IObjectDBFactory.IMessageListener   mMessageListener;

    /**
     * Per-thread bean transaction, reused by getBeanTransaction calls that pass false.
     */
    protected static final ThreadLocal<IBeanTransaction>  cBeanTransaction;

    /* static initialization block */
    static
    {
        cBeanTransaction = new ThreadLocal<IBeanTransaction>();
    }

    /**
     * Constructor.
     */
    private DBFactoryUnion()
    {
        mObjectFactoryClasses = new HashMap();
        mRedirectionFactoryClasses = new HashMap();
        mObjectFactories = new HashMap();
        mBeanFactories = new HashMap<String, IBeanDBFactory>();
    }

    /**
     * Singleton.
     *
     * @return DBFactoryUnion
     */
    public static DBFactoryUnion getInstance()
    {
        return mUnion;
    }

    /**
     * Init factory with config file.
     *
     * @param aConfigFile String
     * @param asContextPath String
     * @return boolean
     */
    public boolean init(final String aConfigFile, final String asContextPath)
    {
        if(moLog.isDebugEnabled())
        {
            moLog.debug("init(" + aConfigFile + ", " + asContextPath + ")" + "\n");
        }
        
        // A null path becomes empty before the trailing separator is added below.
        msConextPath = (asContextPath == null ? "" : asContextPath);
        Properties properties;
        try
        {
            // If loading fails, the error is logged and init returns false; only the context path
            // has changed by then.
            properties = Util.loadProperties(aConfigFile);
        }
        catch (Exception e)
        {
            moLog.error("", e);
            return false;
        }

        String iniFolder = properties.getProperty(INI_DBMANAGERINIFOLDER);
        String logFolder = properties.getProperty(INI_DBMANAGERLOGFOLDER);
        if (!msConextPath.endsWith("/") && !msConextPath.endsWith("\\"))
        {
            msConextPath += "/";
        }
        // Example: context "/app" becomes "/app/", and folder "/conf/db" becomes "/app/conf/db"; a
        // folder without a leading separator stays as given.
        if(iniFolder.startsWith("/") || iniFolder.startsWith("\\"))
        {
            iniFolder = msConextPath + iniFolder.substring(1);
        }
        if(logFolder.startsWith("/") || logFolder.startsWith("\\"))
        {
            logFolder = msConextPath + logFolder.substring(1);
        }

        // Rewritten before init(Properties), which hands the folders to DBManagerFactory.
        properties.setProperty(INI_DBMANAGERINIFOLDER, iniFolder);
        properties.setProperty(INI_DBMANAGERLOGFOLDER, logFolder);
        // Delegates the real work; if the union is already initialized this returns true and keeps
        // the earlier properties.
        boolean ret = init(properties);

        if(moLog.isDebugEnabled())
        {
            moLog.debug("iniFolder=" + iniFolder + "\n");
            moLog.debug("logFolder=" + logFolder + "\n");
        }
        // Reads mProperties, not the file just loaded, so on a repeated call the settings from the
        // first init stay in effect.
        DateTimeFormatterFactory.init(
                mProperties.getProperty(SERVER_TIME_ZONE),
                mProperties.getProperty(CLIENT_TIME_ZONE),
                mProperties.getProperty(CLIENT_TIMESTAMP_FORMAT));

        return ret;
    }

    /**
     * Init factory with config file.
     *
     * @param aConfigFile String
     * @return boolean
     */
    public boolean init(final String aConfigFile)
    {
        if(moLog.isDebugEnabled())
        {
            moLog.debug("init(" + aConfigFile + ")" + "\n");
        }
        boolean ret = false;
        try
        {
            // Any loading exception is logged and leaves the result false without marking the
            // union initialized.
            ret = init(Util.loadProperties(aConfigFile));
        }
        catch (Exception e)
        {
            moLog.error("", e);
        }
        return ret;
    }

    /**
     * Init factory with properties.
     *
     * @param aProperies Properties
     * @return boolean
     */
    public synchronized boolean init(final Properties aProperies)
    {
        if(moLog.isDebugEnabled())
        {
            moLog.debug("init(properties)" + "\n");
        }
        // Only the first call does any work; synchronized stops two concurrent first calls from
        // both filling the maps.
        if(mInitialized)
        {
            return true;
        }
        boolean ret = false;
        try
        {
            mProperties = aProperies;
            String iniFolder = mProperties.getProperty(INI_DBMANAGERINIFOLDER);
            String logFolder = mProperties.getProperty(INI_DBMANAGERLOGFOLDER);
            // DB managers are set up before any class is resolved, and the init list below depends
            // on this.
            DBManagerFactory.getInstance().init(iniFolder, logFolder);
            String key = null;
            int    len;
            String type;
            String cn;
            String alias;
            String redirects;
            String list;
            Class  cls;
            DateTimeFormatterFactory.init(
                    mProperties.getProperty(SERVER_TIME_ZONE),
                    mProperties.getProperty(CLIENT_TIME_ZONE),
                    mProperties.getProperty(CLIENT_TIMESTAMP_FORMAT));
            // Keys come in the Properties enumeration order, so no branch relies on another key
            // having been seen first; keys matching no prefix are ignored.
            Enumeration names = mProperties.propertyNames();
            while(names.hasMoreElements())
            {
                key = (String)names.nextElement();
                len = 0;
                // REDIRECTION_FACTORYCLASSNAME is tested before REDIRECTION because it begins with
                // that prefix and would otherwise be read as an alias.
                if (key.startsWith(REDIRECTION_FACTORYCLASSNAME))
                {
                    len = REDIRECTION_FACTORYCLASSNAME.length();
                    if (len > 0)
                    {
                        // Skips the prefix and its dot, so ...Redirection.FactoryClassName.Order
                        // gives type Order.
                        type = key.substring(len + 1);
                        if (type == null)
                        {
                        	if(moLog.isWarnEnabled())
                        	{
                        		moLog.warn("Redirection Type for " + key + " not found.");
                        	}
                        	continue;
                        }
                        cn = mProperties.getProperty(key).trim();
                        cls = null;
                        try
                        {
                            // A class that will not load is logged and skipped, and the remaining
                            // keys are still processed.
                            cls = Class.forName(cn);
                        }
                        catch (Exception e)
                        {
                        	if(moLog.isWarnEnabled())
                        	{
                        		moLog.warn("Unable to load class" + cn);
                        	}
                        	continue;
                        }
                        if(moLog.isDebugEnabled())
                        {
                        	moLog.debug("Load class " + cn + " for " + key);
                        }
                        mRedirectionFactoryClasses.put(type, cls);
                        // Any class loaded in either factory-class branch makes the result true.
                        ret = true;
                    }
                }
                else if (key.startsWith(REDIRECTION))
                {
                    // Queries-file keys are read later by alias, so they are passed over here.
                    if (key.startsWith(REDIRECTION_QUERIESFILE))
                    {
                    }
                    else
                    {
                        if(moLog.isDebugEnabled())
                        {
                            moLog.debug("Redirection " + key);
                        }
                        len = REDIRECTION.length();
                        // Needs at least one character after the prefix and its dot.
                        if (key.length() > (len + 1) )
                        {
                            // lookup() upper-cases the alias it is given, so the redirection
                            // map below is keyed by the upper-cased alias.
                            alias = key.substring(len + 1);
                            redirects = mProperties.getProperty(key).trim();
                            if(moLog.isDebugEnabled())
                            {
                                moLog.debug("Redirection from " + alias + " to " + redirects);
                            }
                            if ((redirects != null) && (redirects.length() > 0))
                            {
                                // Example: value "db1, db2;;db3" yields [db1, db2, db3]; blank
                                // tokens are dropped, and an empty list registers nothing.
                                StringTokenizer st = new StringTokenizer(redirects, ",;:");
                                List<String> dbs = new ArrayList<String>();
                                while (st.hasMoreTokens())
                                {
                                    String s = st.nextToken().trim();
                                    if (s.length() > 0)
                                    {
                                        dbs.add(s);
                                    }
                                }
                                if ((dbs.size() > 0) && (alias.length() > 0))
                                {
                                    if (mRedirections == null)
                                    {
                                        mRedirections = new HashMap();
                                        mCommandRedirections = new HashMap();
                                    }
                                    // The queries-file key uses the alias exactly as written, for
                                    // example ...Redirection.QueriesFile.Main for alias Main.
                                    CommandDbRedirection cdbr = new CommandDbRedirection();
                                    cdbr.init(
                                        alias,
                                        mProperties.getProperty(REDIRECTION_QUERIESFILE + "." + alias)
                                    );
                                    mRedirections.put(alias.toUpperCase(), dbs);
                                    // Keyed by the alias as written, unlike mRedirections, so a
                                    // mixed-case alias has different keys in the two maps.
                                    mCommandRedirections.put(alias, cdbr);
                                    if(moLog.isDebugEnabled())
                                    {
                                        moLog.debug("Redirection " + alias + "->" + dbs);
                                    }
                                }
                            }
                        }
                    }
                }
                else if (key.startsWith(INI_FACTORYCLASSNAME))
                {
                    len = INI_FACTORYCLASSNAME.length();
                    if (len > 0)
                    {
                        // ...FactoryClassName.Order gives type Order, which lookup later matches
                        // case-sensitively.
                        type = key.substring(len + 1);
                        if (type == null)
                        {
                        	if(moLog.isWarnEnabled())
                        	{
                        		moLog.warn("Entity Type for " + key + " not found.");
                        	}
                        	continue;
                        }
                        cn = mProperties.getProperty(key).trim();
                        cls = null;
                        try
                        {
                            cls = Class.forName(cn);
                        }
                        catch (Exception e)
                        {
                        	if(moLog.isWarnEnabled())
                        	{
                        		moLog.warn("Unable to load class" + cn);
                        	}
                        	continue;
                        }
                        if(moLog.isDebugEnabled())
                        {
                        	moLog.debug("Load class " + cn + " for " + key);
                        }
                        mObjectFactoryClasses.put(type, cls);
                        ret = true;
                    }
                }
            }
            list = mProperties.getProperty(INI_LISTTOINIT);
            // Runs only if at least one class loaded; each listed alias must open, and the first
            // failure is logged, stops the loop and makes the result false.
            if (ret && (list != null) && (list.length() > 0))
            {
                StringTokenizer st = new StringTokenizer(list, ",;:");
                String s;
                while (st.hasMoreTokens())
                {
                    s = st.nextToken().trim();
                    IDBManager dbManager = DBManagerFactory.getInstance().lookup(s);
                    ret = (dbManager != null);
                    if (!ret)
                    {
                        moLog.error("Unable to init DB " + s);
                        break;
                    }
                }
            }
            // Only logged; the result can still be true when only a redirection class loaded.
            if (mObjectFactoryClasses.size() == 0)
            {
            	moLog.error("No Entity Factory loaded, please check config file.");
            }
        }
        catch(Exception e)
        {
            moLog.error("", e);
        }
        // Set even after a failure or exception, so later init calls do not reread the
        // configuration.
        mInitialized = true;
        return ret;
    }

    /**
     * Used by bean transactions handed out afterwards; the thread's reused transaction picks it up
     * on its next getBeanTransaction.
     */
    public void setMessageListener(IObjectDBFactory.IMessageListener listener)
    {
        mMessageListener = listener;
    }

    /**
     * Find associated factory for specific entity type.
     *
     * @param aEntityType ICode
     * @param aDBAlias String
     * @return IObjectDBFactory
     */
    public IObjectDBFactory lookup(final ICode aEntityType, final String aDBAlias)
    {
        // Uses the code of the ICode as the entity type name.
        return lookup(aEntityType.getCode(), aDBAlias);
    }

    /**
     * Find associated factory for specific entity type.
     *
     * @param aEntityType String
     * @param aDBAlias String
     * @return IObjectDBFactory
     */
    public IObjectDBFactory lookup(final String aEntityType, final String aDBAlias)
    {
        IObjectDBFactory ret = null;
        // Upper-casing makes aliases case-insensitive and matches the upper-cased keys of
        // mRedirections.
        String alias = aDBAlias.toUpperCase();

        //for debug
        if(moLog.isDebugEnabled())
        {
            moLog.debug("Lookup for " + aEntityType + "@" + alias);
        }

        try
        {
            // The lock also covers load, so two threads asking for the same pair build it only
            // once; it also makes every other build wait.
            synchronized(mObjectFactories)
            {
                // The key is the type followed by the alias with no separator, so Order and MAIN
                // give "OrderMAIN".
                ret = (IObjectDBFactory)mObjectFactories.get(aEntityType + alias);
                if(ret == null)
                {
                    ret = load(aEntityType, alias);
                    // A failed load is not cached, so the next lookup tries again.
                    if(ret != null)
                    {
                        mObjectFactories.put(aEntityType + alias, ret);
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Exceptions from load are logged, and null is returned.
            moLog.error("", e);
        }

        return ret;
    }

    /**
     * Load factory for specific entity type.
     *
     * @param aEntityType String
     * @param aDBAlias String
     * @return IObjectDBFactory
     */
    protected IObjectDBFactory load(final String aEntityType, final String aDBAlias)
    {
        IObjectDBFactory ret = null;
        boolean direct = true;
        moLog.debug("load 1 " + aDBAlias);

        // With no redirections configured every alias loads directly; otherwise only aliases found
        // in mRedirections go through a redirection factory.
        if (mRedirections != null)
        {
            direct = false;
            moLog.debug("load 2 " + aDBAlias);
            List<String> dbs = mRedirections.get(aDBAlias);
            IRedirectionDBFactory redirection = null;
            if (dbs != null)
            {
                try
                {
                    // A redirection class configured for the entity type takes precedence over the
                    // default RedirectionDBFactory.
                    Class cls = mRedirectionFactoryClasses.get(aEntityType);
                    if (cls != null)
                    {
                        redirection = (IRedirectionDBFactory)cls.newInstance();
                    }
                    else
                    {
                        redirection = new RedirectionDBFactory();
                    }
                }
                catch(Exception e)
                {
                    if(moLog.isErrorEnabled())
                    {
                        moLog.error("Unable to instantiate redirection class for " + aEntityType, e);
                    }
                }
                // If instantiation failed, ret is null, and because direct is false no direct load
                // is tried.
                ret = redirection;
                if (ret != null)
                {
                    IObjectDBFactory odbf;
                    // Each target alias gets its own inner factory of the entity's class; a target
                    // whose factory fails to load is left out and does not fail the redirection.
                    for (String db : dbs)
                    {
                        odbf = _load(aEntityType, db);
                        if (odbf != null)
                        {
                            redirection.addInnerFactory(odbf, db);
                        }
                    }
                    // The redirection factory is initialized under the requested alias after its
                    // inner factories are added; if init returns false it is discarded.
                    if (!ret.init(aEntityType, mProperties, aDBAlias))
                    {
                        ret = null;
                    }
                }
            }
            else
            {
                // An alias without a redirection falls through to a direct load.
                direct = true;
            }
        }
        if (direct)
        {
            moLog.debug("load 3 " + aDBAlias);
            ret = _load(aEntityType, aDBAlias);
        }
        return ret;
    }

    /**
     * Instantiates the entity type's class through its no-argument constructor and initializes it
     * for the alias; a missing class, a failed construction or false from init all give null.
     */
    protected IObjectDBFactory _load(final String aEntityType, final String aDBAlias)
    {
        IObjectDBFactory ret = null;
        Class    cls = mObjectFactoryClasses.get(aEntityType);
        if(cls != null)
        {
            try
            {
            	if(moLog.isDebugEnabled())
            	{
            		moLog.debug("loading " + cls + " for " + aEntityType + "@" + aDBAlias);
            	}
                ret = (IObjectDBFactory)cls.newInstance();
                if(!ret.init(aEntityType, mProperties, aDBAlias))
                {
                	if(moLog.isWarnEnabled())
                	{
                		moLog.warn("Unable to init factory for " + aEntityType + " and database " + aDBAlias);
                	}
                    ret = null;
                } 
            }
            catch(Exception e)
            {
            	if(moLog.isErrorEnabled())
            	{
            		moLog.error("Unable to instantiate class for " + aEntityType, e);
            	}
                ret = null;
            } 
        } 
        else
        {
        	if(moLog.isWarnEnabled())
        	{
        		moLog.warn("Unable to find factory class name for " + aEntityType);
        	}
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    public void finalize()
    {
        // Resets every cached object factory, then resets DBManagerFactory.
        for(IObjectDBFactory f : mObjectFactories.values())
        {
            f.reset();
        }
        DBManagerFactory.getInstance().reset();
    }

    /**
     * With mutithreaded true each call builds a fresh transaction that is not kept; otherwise the
     * calling thread reuses the one in cBeanTransaction. Either way addRef runs once per call, so
     * a reused transaction is counted once for each caller that received it.
     */
    public IBeanTransaction getBeanTransaction(final boolean mutithreaded)
    {
        IBeanTransaction  ret = null;
        if (mutithreaded)
        {
            ret = new BeanTransactionSimple();
            ((BeanTransactionSimple)ret).initRedirection(mCommandRedirections);
            ((BeanTransactionSimple)ret).setMessageListener(mMessageListener);
        }
        else
        {
            ret = (IBeanTransaction)cBeanTransaction.get();
            if (ret == null)
            {
                ret = new BeanTransactionSimple();
                ((BeanTransactionSimple)ret).initRedirection(mCommandRedirections);
                cBeanTransaction.set(ret);
            }
            // Set on each use: close() resets the thread's transaction, listener included.
            ((BeanTransactionSimple)ret).setMessageListener(mMessageListener);
        }
        ((BeanTransactionSimple)ret).addRef();
        return ret;
    }

    /**
     * Bean factories are cached by entity type alone, with no DB alias, under the mBeanFactories
     * lock; a failed load is not cached.
     */
    public IBeanDBFactory lookupBeanDbFactory(final String aEntityType)
    {
        IBeanDBFactory ret = null;
        if(moLog.isDebugEnabled())
        {
            moLog.debug("Lookup for " + aEntityType);
        }
        try
        {
            synchronized(mBeanFactories)
            {
                ret = (IBeanDBFactory)mBeanFactories.get(aEntityType);
                if(ret == null)
                {
                    ret = loadBeanDbFactory(aEntityType);
                    if(ret != null)
                    {
                        mBeanFactories.put(aEntityType, ret);
                    }
                }
            }
        }
        catch(Exception e)
        {
            moLog.error("", e);
        }

        return ret;
    }

    /**
     * Uses the same class map as object factories, so the configured class must also implement
     * IBeanDBFactory; a failed cast is caught and logged, and null is returned.
     */
    protected IBeanDBFactory loadBeanDbFactory(final String type)
    {
        IBeanDBFactory ret = null;
        Class    cls = mObjectFactoryClasses.get(type);
        if(cls != null)
        {
            try
            {
                if(moLog.isDebugEnabled())
                {
                    moLog.debug("loading " + cls + " for " + type);
                }
                ret = (IBeanDBFactory)cls.newInstance();
                if(!ret.init(type, mProperties))
                {
                    if(moLog.isWarnEnabled())
                    {
                        moLog.warn("Unable to init factory for " + type);
                    }
                    ret = null;
                } 
            }
            catch(Exception e)
            {
                if(moLog.isErrorEnabled())
                {
                    moLog.error("Unable to instantiate class for " + type, e);
                }
                ret = null;
            } 
        } 
        else
        {
            if(moLog.isWarnEnabled())
            {
                moLog.warn("Unable to find factory class name for " + type);
            }
        }
        return ret;
    }
}
