/*
 * Loads named SQL query commands from a properties configuration and keeps the mapping between SQL
 * column aliases and bean properties for the subclasses that run them. initLoader builds the field
 * lookup maps once from getFields, then picks the query file and the loading mode from properties.
 * loadQueries then either parses each listed XML command file with SAX into a prepared
 * AliasCommandI, or only records a class name to instantiate later; findCommand serves both modes.
 * FieldDescription converts between strings and typed property values, including date types built
 * through a per-thread UTC calendar. The remaining helpers build log text for failed queries:
 * error codes, parameter listings with truncation, and reference ids.
 */
package com.pridaria.database2.bean;

import com.pridaria.GenericException;
import com.pridaria.database2.QueryAddon;
import com.pridaria.sql.DateTimeFormatterFactory;
import com.pridaria.sql.IDBConn;
import com.pridaria.util.DateTimeFormatterMs;
import com.pridaria.util.Util;
import com.pridaria.xml.xengine.constants.XConstants;
import com.pridaria.xml.xengine.xparser.AliasCommandI;
import com.pridaria.xml.xengine.xparser.sax.AbstractXEngineAliasContentHandler;
import com.pridaria.xml.xengine.xutil.Param;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Subclasses supply the field table through getFields and must call initLoader before findCommand;
 * until then the query maps are empty and findCommand returns null when class mode is off.
 */
public abstract class ADBFactoryLoader {
	
    //used for optimization: do not re-create calendar every time
    private static final ThreadLocal<GregorianCalendar> cCalendar = new ThreadLocal<GregorianCalendar>();
    
	protected static final Log cLogger = LogFactory
			.getLog(ADBFactoryLoader.class);

    public static final String FTAG_UID   = "UID";
    public static final String FTAG_SID   = "SID";

	// cache the xml.xengine parsers and configuration data
	protected Map<String, XMLReader> mParsers = null;
	/**
	 * Maps a query code to its parsed and prepared command; filled only when class mode is off and
	 * returned as the same shared instance on every findCommand call.
	 */
	protected Map<String, AliasCommandI> mQueries = null;
	/**
	 * Maps a query code to a class name; filled only in class mode, where findCommand builds a new
	 * instance per call.
	 */
	protected Map<String, String> mQueryClasses = null;

	/**
	 * These four maps hold the same FieldDescription objects under different keys: upper-cased SQL
	 * alias, exact SQL alias, property name, and position number; they stay null until initLoader
	 * builds them.
	 */
	protected Map<String, FieldDescription> mFields = null;
	protected Map<String, FieldDescription> mFieldsExact = null;
	protected Map<String, FieldDescription> mProperties = null;
	protected Map<Integer, FieldDescription> mFieldsPosition = null;
    /**
     * Slot i holds the code given for index i in ValidQueries; a null slot means no query for that
     * index and is skipped during loading.
     */
    protected String[] mCodes = null;

	protected boolean mInitiated = false;
	protected String mEntityType = null;
	/**
	 * Chooses between the two loading modes; changed only when a QueryClassLoader property is
	 * present.
	 */
	protected boolean mQueryClassLoader = false;

	/**
	 * Creates the UTC calendar lazily on a thread's first call and returns that same object on
	 * every later call from that thread.
	 */
	protected GregorianCalendar getCalendar() {
		GregorianCalendar cal = (GregorianCalendar)cCalendar.get();
		if (cal == null) {
			cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			cCalendar.set(cal);
		}
		return cal;
	}
	
	@SuppressWarnings("unchecked")
	protected ADBFactoryLoader() {
		// Only the query maps are created here; the field maps are built lazily in initLoader so
		// that getFields runs after the subclass is constructed.
		mParsers = (Map<String,XMLReader>)new HashMap<String,XMLReader>();
		mQueries = new HashMap<String,AliasCommandI>();
		mQueryClasses = new HashMap<String,String>();
	}

	protected abstract FieldDescription [] getFields();

	/**
	 * Returns the codes read from ValidQueries; while it returns null, loadQueries reads
	 * ValidQueries again and fills mCodes.
	 */
	protected String [] getAllMethods() {
		return mCodes;
	}

    /**
     * An alias-specific key wins over the general one; for alias "ro" the key with suffix ".ro" is
     * tried first, and the plain key is used only if that one is absent.
     */
    protected  String getQueryFileName(Properties aProperties, String aAlias) {
        String queryFileName = null;
        if (aAlias != null)		// get alias-specific query file name
            queryFileName = aProperties.getProperty("com.pridaria.database2.DBObjectFactoryUnion.QueriesFile"+"."+aAlias);
        if (queryFileName == null)
            queryFileName = aProperties.getProperty("com.pridaria.database2.DBObjectFactoryUnion.QueriesFile");

        return queryFileName;
    }

    /**
     * Returns false when no query file is configured or loading fails. The parser cache is emptied
     * after loading, since parsers are needed only while command files are being parsed.
     */
    protected boolean initLoader(String aEntityType, Properties aProperties, String aAlias) {
        boolean ret = false;
        mEntityType = aEntityType;
    	cLogger.debug("init 1 "+mEntityType);

		// load field definitions
		if (mFields == null) {
			// The field maps are built only once per instance; later calls reuse them and only
			// reload the queries.
			FieldDescription [] fields = getFields();

			if (fields != null) {
				// A field listed twice under the same key replaces the earlier entry, so the last
				// definition in the array wins.
				mFields = new HashMap<String, FieldDescription>(fields.length);
				mFieldsExact = new HashMap<String, FieldDescription>(fields.length);
				mProperties = new HashMap<String, FieldDescription>(fields.length);
				mFieldsPosition = new HashMap<Integer, FieldDescription>(fields.length);
				int i;
				for (i = 0; i < fields.length; i++) {
					FieldDescription fd = fields[i];
					if (fd != null) {
						// Fields without a property name are reachable only by SQL alias; a
						// position counts only when above zero, so the default of 0 leaves a field
						// out of the position map.
						if (fd.getPropertyName() != null) {
							mProperties.put(fd.getPropertyName(), fd);
							if (fd.getPositionNo() > 0) {
							    mFieldsPosition.put(fd.getPositionNo(), fd);
							}
						}
						mFields.put(fd.getSqlAliasUpper(), fd);
						mFieldsExact.put(fd.getSqlAlias(), fd);
					}
				}
			}
		}
		
    	if (cLogger.isDebugEnabled())
    		cLogger.debug("init 2 "+aProperties);

    	// get file containing queries definitions and read file
    	String queryFileName = getQueryFileName(aProperties, aAlias);
        // The class-loader flag is resolved like the file name, alias key first; any value other
        // than "true" (in any case) turns class mode off, and a missing value keeps the current
        // mode.
        String queryClassLoader = null;
        if (aAlias != null)		// get alias-specific query class loader flag
        	queryClassLoader = aProperties.getProperty("com.pridaria.database2.DBObjectFactoryUnion.QueryClassLoader"+"."+aAlias);
        if (queryClassLoader == null)
            queryClassLoader = aProperties.getProperty("com.pridaria.database2.DBObjectFactoryUnion.QueryClassLoader");
        if (queryClassLoader != null)
            mQueryClassLoader = "true".equalsIgnoreCase(queryClassLoader);

        // load queries
        if(queryFileName != null && queryFileName.length() > 0)
            ret = loadQueries(queryFileName);

        // remove all loaded parsers
        mParsers.clear();

        return ret;
    }
    
	/**
	 * Looks only one level up: the property of the concrete class is tried first, then that of its
	 * direct superclass; a null result is logged and leaves mCodes unset.
	 */
	protected String getValidQueries(Properties queries, String aConfigFile) {
    	// try to get ValidQueries enumeration by our class name
    	String validQueries = (String) queries.get( this.getClass().getName() + ".ValidQueries");
    	// if abscent - get by super-class name
    	if ( validQueries == null)
        	validQueries = (String) queries.get(
                    this.getClass().getSuperclass().getName() + ".ValidQueries");
        // report about abscent enumeration
    	if ( validQueries == null)
    		if (cLogger.isInfoEnabled()) {
    			cLogger.info("Parameter " + this.getClass().getName() + 
				 ".ValidQueries is not found in cfg file " + aConfigFile);
    		}
    	return validQueries;
	}
    
	/**
	 * Returns true only when at least one query is loaded and none fails; the first failure stops
	 * loading and clears the map of the active mode, so a partial set is never kept.
	 */
	protected boolean loadQueries(String aConfigFile) {
		boolean ret = false;

		try {
			String validQueries;
			Properties queries = null;
			String[] codes;
			if (cLogger.isDebugEnabled())
				cLogger.debug("AObjectDBFactory init with " + aConfigFile);
			
			//read queries configuration from Property file
			if (aConfigFile != null) {
				if (cLogger.isDebugEnabled())
					cLogger.debug("load queries from " + aConfigFile);
				queries = Util.loadProperties(aConfigFile);
				if (queries == null) {
					throw new Exception("Unable to read " + aConfigFile);
				}

				// get enumeration of valid queries, which must be loaded
				// from editing properties of current object
				if (getAllMethods() == null) {
					// ValidQueries is parsed only while no codes are known, so an override of
					// getAllMethods or an earlier call replaces this step.
					validQueries = getValidQueries(queries, aConfigFile);
					if (validQueries != null) {						
						// extract numbers of valid queries from the enumeration
						String [] validQueriesSplit = Util.splitToArray(
								validQueries, ",");
						// The format is "index:code" separated by commas; for "0:GetA,1:,2:GetB"
						// mCodes becomes {"GetA", null, "GetB"}. Each index must be below the
						// number of entries, otherwise the exception is caught below and loading
						// returns false.
						mCodes = new String [validQueriesSplit.length];
						int index;
						for (int i = 0; i < validQueriesSplit.length; i++) {
							String [] keyVal = Util.splitToArray(validQueriesSplit[i], ":");
							index = Integer.parseInt(keyVal[0]);
							// An entry with no colon, or with nothing after it, leaves its slot
							// null.
							mCodes[index] = (keyVal.length == 1 || keyVal[1].length() == 0) ?null :keyVal[1];
						}
					}
				}
				// get all-or-specified query codes
				codes = getAllMethods();
				// An empty or absent code list leaves the result false.
				if (codes != null && codes.length > 0) {	
					// load the required queries
					for (int i = 0; i < codes.length; i++) {
					    if (codes[i] != null) {
    						if (cLogger.isInfoEnabled())
    							cLogger.info("Load query " + codes[i]);
    						// In class mode only a class name is recorded and the command file is
    						// not parsed here.
    						if (mQueryClassLoader) {
    						    if ( !loadQueryClass(codes[i], queries)) {
    								// stop load on error
    								mQueryClasses.clear();
    								ret = false;
    								return ret;
    							}
    						}
    						else {
    							// load the current query
    							if ( !loadQuery(codes[i], queries)) {
    								// stop load on error
    								mQueries.clear();
    								ret = false;
    								return ret;
    							}
    							if (cLogger.isInfoEnabled())
    								cLogger.info("Loaded query " + codes[i]);
    						}
    						//set true if at least one query is loaded
    						ret = true;
					    }
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including an unreadable properties file, clears the parsed queries and
			// returns false.
			cLogger.error("", e);
			mQueries.clear();
			ret = false;
		}
		return ret;
	}

    /**
     * Derives the class name from the "cmd.<code>" file name. For example, "trade/GetOrders.xml"
     * gives "com.pridaria.queries.trade/GetOrders.xml", then "com.pridaria.queries.trade/GetOrders", then
     * "com.pridaria.queries.trade.GetOrders". The file name must carry an extension, since everything
     * from the last dot on is dropped.
     */
    protected boolean loadQueryClass(String aQueryCode, Properties aProps) {
        boolean ret = false;
        String qfile = aProps.getProperty("cmd." + aQueryCode);
        if (qfile != null && qfile.length() != 0) {
            String className = "com.pridaria.queries."+qfile;
            className = className.substring(0, className.lastIndexOf('.'));
            className = className.replace("\\", "/");
            className = className.replace("/", ".");
            if (cLogger.isDebugEnabled())
                cLogger.debug("query class name "+className);
            // The class itself is not loaded here, so a wrong name shows up only when findCommand
            // runs.
            mQueryClasses.put(aQueryCode, className);
            ret = true;
        }
        else {
            cLogger.error("skip " + aQueryCode + "; file name undefined");
        }
        return ret;
    }
    
	/**
	 * Returns false on any exception while creating the parser or handler, reading the file or
	 * preparing the SQL; an empty file name is only logged and the method still returns true.
	 */
	protected boolean loadQuery(String aQueryCode, Properties aProps) {
		boolean ret = false;

		try {
			// create current parser
			String parserName = aProps.getProperty("xengine.SAXParser");
			// Parsers are cached by their configured name for the duration of one load; if the
			// named reader cannot be created, the platform default reader is used and cached under
			// the same name.
			XMLReader parser = (XMLReader) mParsers.get(parserName);
			if (parser == null) {
				try {
					parser = XMLReaderFactory.createXMLReader(parserName);
				} catch (SAXException e) {
					parser = XMLReaderFactory.createXMLReader();
				}
				mParsers.put(parserName, parser);
			}
			// set contentHandler to the query parser
			parser.setContentHandler((AbstractXEngineAliasContentHandler) Class
					.forName(aProps.getProperty("xengine.AliasContentHandler"))
					.newInstance());

			// A new content handler instance is set for each query, so each parse fills a fresh
			// command container.
			String cmd, qfile;
			Enumeration en = aProps.keys();
			while (en.hasMoreElements()) {
				cmd = (String) en.nextElement();
				// Every key is scanned, but only the exact key "cmd." plus the code matches, so at
				// most one file is parsed per call.
				if (cmd.equals("cmd." + aQueryCode)) {
					qfile = aProps.getProperty(cmd);
					if (qfile != null && qfile.length() != 0) {
						// The file contents are parsed after a prepended XML declaration, read
						// from the command path joined with the file name.
						String aliasQueryXML = "<?xml version=\"1.0\"?>\n"
								+ loadFile(aProps.getProperty("xengine.command.path"), qfile);
						// parse file
						parser.parse(new InputSource(new StringReader(
								aliasQueryXML)));
						// get filled command container
						AliasCommandI aliasCommand = ((AbstractXEngineAliasContentHandler) parser
								.getContentHandler()).getAliasCommand();
						// The command keeps the requested code, which extractErrorTextPrefix later
						// uses as the start of its log text.
						aliasCommand.setCode(aQueryCode);
						// prepare query for run
						aliasCommand.prepareSQLQuery();
						// store prepared query command
						mQueries.put(aQueryCode, aliasCommand);
					} else {
						cLogger.error("skip " + cmd + "; file name undefined");
					}
				}
				cmd = null;
			}
			parser = null;
			ret = true;
		} catch (Exception ex) {
			if (cLogger.isErrorEnabled()) {
				cLogger.error("Falied to load " + aQueryCode, ex);
			}
			ret = false;
		}

		return ret;
	}

	/**
	 * In class mode each call creates a new instance; an unknown code gives a null class name,
	 * Class.forName then fails, and the failure is wrapped in GenericException. In parsed mode an
	 * unknown code returns null.
	 */
	public AliasCommandI findCommand(String aActionCode) throws GenericException {
		AliasCommandI ret = null;
		if (mQueryClassLoader) {
			String className = mQueryClasses.get(aActionCode);
			try {
				Class cls = Class.forName(className);
				ret = (AliasCommandI)cls.newInstance();
			} catch(Exception ex) {
				throw new GenericException("Failed to load command "+aActionCode, ex);
			}
		}
		else {
			ret = (AliasCommandI)mQueries.get(aActionCode);
		}
        return ret;
	}

	/**
	 * The path is prefixed by plain concatenation, so it must end with a separator; a null path
	 * counts as empty. Lines are joined with a line feed, so SQL on several lines keeps its words apart.
	 */
	protected String loadFile(String aPath, String aFileName) throws Exception {
		if (cLogger.isDebugEnabled())
			cLogger.debug("load query file from "+(aPath==null ? "" : aPath)+aFileName);

		InputStream is = Util
				.getFileAsStream((aPath==null ? "" : aPath)+aFileName);
		if (is == null) {
			throw new Exception("Unable to open "+(aPath==null ? "" : aPath)+aFileName);
		}
		// No charset is given, so the platform default encoding decodes the file.
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader in = new BufferedReader(isr);
		StringBuffer sb = new StringBuffer();
		String line = null;
		try {
			while ((line = in.readLine()) != null) {
				// Every line, the last one included, ends with a line feed.
				sb.append(line).append('\n');
			}
		} finally {
			// The stream and both readers are closed in the finally block even when reading fails;
			// errors while closing are ignored so they never hide the read error.
			try { if (is != null) {is.close(); is = null;} } catch (Exception ex) { }
			try { if (isr != null) {isr.close(); isr = null;} } catch (Exception ex) { }
			try { if (in != null) {in.close(); in = null;} } catch (Exception ex) { }
		}
		
		return sb.toString();
	}

	/**
	 * Inner class, so every instance belongs to a loader and shares its logger and per-thread
	 * calendar.
	 */
	public class FieldDescription {
		private String mSqlAlias;
		private String mPropertyName;
		private String mPropertyType;
		private Method mSetMethod;
		private Method mGetMethod;
		private int mPositionNo;

		private String mSqlAliasUpper;
		/**
		 * mPropertyTypeCode selects the conversion branch in getTypeValue and getStringValue;
		 * mIntegerFlag switches integer values to the Y/N form.
		 */
		private int mPropertyTypeCode = 0;
		private boolean mIntegerFlag = false;

		public FieldDescription(String aSqlAlias, String aClassName,
				String aPropertyName, String aPropertyType, String aSetMethod,
				String aGetMethod) {
			// Position 0 means the field has no position and is left out of mFieldsPosition.
			this(aSqlAlias, aClassName, aPropertyName, aPropertyType, aSetMethod, aGetMethod, 0);
		}

		public FieldDescription(String aSqlAlias, String aClassName,
				String aPropertyName, String aPropertyType, String aSetMethod,
				String aGetMethod, int aPositionNo) {
			this.mSqlAlias = aSqlAlias;
			// The SQL alias must not be null, since it is upper-cased at once.
			this.mSqlAliasUpper = aSqlAlias.toUpperCase();
			this.mSetMethod = null;
			this.mGetMethod = null;
			this.mPositionNo = aPositionNo;
			
			this.mPropertyName = aPropertyName;
			this.mPropertyType = aPropertyType;
			this.mPropertyTypeCode = XConstants.getType(aPropertyType);
			// An integer field whose alias ends in "_FLG", such as "ACTIVE_FLG", is read and
			// written as Y/N instead of digits.
			if (this.mSqlAliasUpper.endsWith("_FLG") && this.mPropertyTypeCode == java.sql.Types.INTEGER)
			    this.mIntegerFlag = true;

			// With no class name, both accessor methods stay null and the field is used only for
			// value conversion.
			if (aClassName != null) {
				try {
					Class cls = Class.forName(aClassName);

					if (aGetMethod != null) {
						// The getter is looked up with no parameters and the setter with exactly
						// one parameter of the property type.
						this.mGetMethod = cls.getMethod(aGetMethod);
					}

					if (aSetMethod != null) {
						Class parClass = null;
						// Primitive type names are mapped to their primitive classes because
						// Class.forName cannot resolve them; any other name must be a fully
						// qualified class name.
						if (aPropertyType.equals("int"))
							parClass = Integer.TYPE;
						else if (aPropertyType.equals("double"))
							parClass = Double.TYPE;
						else if (aPropertyType.equals("boolean"))
							parClass = Boolean.TYPE;
						else if (aPropertyType.equals("byte"))
							parClass = Byte.TYPE;
						else if (aPropertyType.equals("char"))
							parClass = Character.TYPE;
						else if (aPropertyType.equals("long"))
							parClass = Long.TYPE;
						else if (aPropertyType.equals("float"))
							parClass = Float.TYPE;
						else
							parClass = Class.forName(aPropertyType);

						if (aSetMethod != null) {
							this.mSetMethod = cls.getMethod(aSetMethod,
									new Class[] { parClass });
						}
					}
				} catch (Exception e) {
					// A lookup failure is only logged, so the object is still built with a null
					// getter or setter.
					cLogger.error("", e);
				}
			}
		}

		public String getSqlAlias() {
			return mSqlAlias;
		}

		public String getSqlAliasUpper() {
			return mSqlAliasUpper;
		}

		public String getPropertyName() {
			return mPropertyName;
		}

		public String getPropertyType() {
			return mPropertyType;
		}

		public Method getSetMethod() {
			return mSetMethod;
		}

		public Method getGetMethod() {
			return mGetMethod;
		}

        public int getPositionNo() {
            return mPositionNo;
        }
        
        /**
         * The value must not be null. A value without a colon is tried with the client formatter
         * when a client time zone is set, otherwise with the server formatter; a parse failure is
         * logged and leaves ms at 0.
         */
        public Object getDateValue(String value) {
        	long ms = 0;
        	if (value.indexOf(":") < 0) 
        		try {
	        		if (DateTimeFormatterFactory.getClientTimeZone() != null) {
	        			ms = DateTimeFormatterFactory.getClientFormatter().parseInMillis(value);
	        		} else {
	        			ms = DateTimeFormatterFactory.getServerFormatter().parseInMillis(value);
	        		}
        		} catch (Exception ex) {
        			cLogger.error("getDateValue:"+value, ex);
        		}        		
        	// Values containing a colon, values that failed above and values that parsed to
        	// exactly 0 all fall through to the DAS parser using the server DAS calendar.
        	if (ms == 0)
            		ms = DateTimeFormatterMs.parseDasDateInMillis(value, DateTimeFormatterFactory.getServerDasFormatter().getCalendar(), false);
            Object ret = null;
        	// The same milliseconds become the declared property type; any other type name yields
        	// null.
        	if ("javax.xml.datatype.XMLGregorianCalendar".equals(mPropertyType)) {
                try {
                    GregorianCalendar cal = getCalendar();
                    cal.setTimeInMillis(ms);
                    ret = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
                } catch (Exception e) {
                    cLogger.error("Unable to parce value "+value, e);
                    ret = null;
                }
            } else if ("java.util.Date".equals(mPropertyType)) {
            	ret = new java.util.Date(ms);
            } else if ("java.sql.Timestamp".equals(mPropertyType)) {
            	ret = new Timestamp(ms);
            } else if ("java.sql.Date".equals(mPropertyType)) {
            	ret = new java.sql.Date(ms);
            }
    	    return ret;
        }

        /**
         * A type outside the four date types leaves ms at 0, so the epoch is formatted; output
         * always uses the client formatter, and a formatting error returns null.
         */
        public String formatDateString(Object value) {
        	long ms = 0;
        	if ("javax.xml.datatype.XMLGregorianCalendar".equals(mPropertyType)) {
        		ms = ((XMLGregorianCalendar)value).toGregorianCalendar().getTimeInMillis();
        	} else if ("java.util.Date".equals(mPropertyType)) {
        		ms = ((java.util.Date)value).getTime();
        	} else if ("java.sql.Timestamp".equals(mPropertyType)) {
        		ms = ((java.sql.Timestamp)value).getTime();
        	} else if ("java.sql.Date".equals(mPropertyType)) {
        		ms = ((java.sql.Date)value).getTime();
        	}
            String ret = null;
            try {
            	ret = DateTimeFormatterFactory.getClientFormatter().formatInMillis(ms);
            } catch (Exception e) {
                cLogger.error("Unable to format "+value, e);
            }
            return ret;
        }

        /**
         * Returns null for a null value. A number that does not parse throws NumberFormatException
         * to the caller, and a type code outside the six handled ones throws RuntimeException.
         */
        public Object getTypeValue(String value) {
            Object ret = null;
            if (value != null)
			switch (mPropertyTypeCode) {
			case java.sql.Types.INTEGER:
				// For a flag field "y" or "Y" gives 1 and "n" or "N" gives 0; anything else, such
				// as "5", is parsed as a plain integer and gives 5.
				if (mIntegerFlag) {
					if ("y".equals(value)) return 1; else
					if ("Y".equals(value)) return 1; else
					if ("N".equals(value)) return 0; else
					if ("n".equals(value)) return 0;
				}
				ret = Integer.parseInt(value);
				break;
			case java.sql.Types.VARCHAR:
				ret = value;
				break;
			case java.sql.Types.DOUBLE:
				ret = Double.parseDouble(value);
				break;
			case java.sql.Types.BOOLEAN:
				// Only "Y", "y", "1" and "true" in any case give true; every other string, the
				// empty one included, gives false.
				ret = "Y".equals(value) || "y".equals(value) || "1".equals(value) || "true".equalsIgnoreCase(value);
				break;
			case java.sql.Types.BIGINT:
				ret = Long.parseLong(value);
				break;
			case java.sql.Types.TIMESTAMP:
				ret = getDateValue(value);
				break;
			default:
				throw new RuntimeException("Unsupported property type:"+mPropertyType+" on "+mPropertyName);
			}
        	return ret;
        }
        
        /**
         * Inverse of getTypeValue: flag 0 gives "N", flag 1 gives "Y", and any other flag value
         * such as 2 gives null; true and false become "Y" and "N".
         */
        public String getStringValue(Object value) {
            String ret = null;
            if (value != null) {
                switch (mPropertyTypeCode) {
                case java.sql.Types.INTEGER:
                	if (mIntegerFlag) {
                    	if (((Integer)value).intValue() == 0)
                    		ret = "N";
                    	else if (((Integer)value).intValue() == 1)
                    		ret = "Y";
                    	else
                    		ret = null;
                	} else
                		ret = String.valueOf(value);
                    break;
                case java.sql.Types.VARCHAR:
                    ret = (String)value;
                    break;
                case java.sql.Types.DOUBLE:
    				ret = String.valueOf(value);
                    break;
                case java.sql.Types.BOOLEAN:
    				ret = ((Boolean)value).booleanValue() ? "Y" : "N";
                    break;
                case java.sql.Types.BIGINT:
    				ret = String.valueOf(value);
                    break;
                case java.sql.Types.TIMESTAMP:
                	ret = formatDateString(value);
                    break;
                default:
                    throw new RuntimeException("Unsupported property type:"+mPropertyType+" on "+mPropertyName);
    			}
    		}
            return ret;
        }
	}
	
    
    /**
     * For "ORA-00942: table missing" the five characters after the prefix parse to 942 and
     * "ORA-942" is returned, leading zeros dropped.
     */
    protected String extractErrorCode(String aMessage) {
        String ret = "";
        if (aMessage == null)
            ret = "Null pointer exception";
        else {
            int index = aMessage.indexOf("ORA-");
            int code = 0;
            if (index >= 0) {
                try {
                    // If fewer than five characters follow the prefix, or they are not digits, the
                    // exception is swallowed and code stays 0.
                    code = Integer.parseInt(aMessage.substring(index+4, index+9));
                } catch (Exception e) {}
            }
            // A code of 0, whether from no prefix or a failed parse, returns the whole message
            // unchanged.
            if (code > 0)
                ret = "ORA-"+code;
            else
                ret = aMessage;
        }
        return ret;
    }

    /**
     * Builds text such as GetOrders (ID="5";NAME=null;) from the command's input parameter names,
     * followed by those of every addon command.
     */
    protected String extractErrorTextPrefix(IDBConn aConnection, AliasCommandI aAliasCommand, Map<String,String> aInParams, Collection<QueryAddon> aQueryAddons) {
        StringBuilder ret = new StringBuilder(aAliasCommand == null ? "no command" : aAliasCommand.getCode());

        try {
            if (aAliasCommand != null) {
                ret.append(" (");
                for(Param param: aAliasCommand.getInParams()) {
                    // Values are looked up by upper-case parameter name, so the map keys must be
                    // upper-case to be found.
                    extractParam(ret, param.getUpperName(), aInParams);
                }
                if (aQueryAddons != null) {
                    AliasCommandI cmd;
                    Iterator<QueryAddon> adds = aQueryAddons.iterator();
                    while (adds.hasNext()) {
                        QueryAddon oAddon = adds.next();
                        // An addon whose query code is unknown makes findCommand return null in
                        // parsed mode; the resulting exception is caught below.
                        cmd = findCommand(oAddon.getQuery());
                        for(Param param: cmd.getInParams()) {
                            extractParam(ret, param.getUpperName(), aInParams);
                        }
                    }
                }
                ret.append(')');
            }
        } catch(Exception e) {
            // After an exception the text built so far is returned without its closing
            // parenthesis.
            cLogger.error("extractErrorTextPrefix:", e);
        }
        return ret.toString();
    }

    //prevent huge strings in log
    private int MAX_STRING_LENGTH_TO_LOG = 128;
    
    /**
     * Null values are printed as null without quotes. Values longer than the limit are cut: a
     * 200-character value shows its first 128 characters, then an ellipsis, the closing quote and
     * " truncated, length=200".
     */
    protected void extractParam(StringBuilder aBuffer, String aName, Map<String,String> aInParams) {
        String value = null;
        try {
            aBuffer.append(aName).append('=');
            value = aInParams.get(aName);
            if (value != null) {
                aBuffer.append('"');
                String s = value;
                long l = s.length();
                if (s.length() > MAX_STRING_LENGTH_TO_LOG) {
                    aBuffer.append(s.substring(0, MAX_STRING_LENGTH_TO_LOG)).append("...").append('"').append(" truncated, length=").append(l);
                }
                else {
                    aBuffer.append(s);
                    aBuffer.append('"');
                }
            }
            else
                aBuffer.append("null");
            aBuffer.append(';');
        } catch(Exception e) {
            cLogger.error("extractParam;", e);
        }
    }
    
    
    
    
    /**
     * Same output shape as the map version, but values come from Param objects and are formatted
     * by SQL type.
     */
    protected String extractErrorTextPrefix(IDBConn aConnection, AliasCommandI aAliasCommand, Collection<Param> aInParams, Collection<QueryAddon> aQueryAddons) {
        StringBuilder ret = new StringBuilder(aAliasCommand == null ? "no command" : aAliasCommand.getCode());

        try {
            if (aAliasCommand != null) {
                ret.append(" (");
                for(Param param: aAliasCommand.getInParams()) {
                    extractParam(aConnection, ret, param, aInParams);
                }
                if (aQueryAddons != null) {
                    AliasCommandI cmd;
                    Iterator<QueryAddon> adds = aQueryAddons.iterator();
                    while (adds.hasNext()) {
                        QueryAddon oAddon = adds.next();
                        cmd = findCommand(oAddon.getQuery());
                        for(Param param: cmd.getInParams()) {
                            extractParam(aConnection, ret, param, aInParams);
                        }
                    }
                }
                ret.append(')');
            }
        } catch(Exception e) {
            cLogger.error("extractErrorTextPrefix:", e);
        }
        return ret.toString();
    }
    
    /**
     * The name is printed as given by the command, while the value is matched case-insensitively
     * by upper-case name among the supplied parameters.
     */
    protected void extractParam(IDBConn aConnection, StringBuilder aBuffer, Param aParam, Collection<Param> aInParams) {
        Object value = null;
        Param par = null;
        try {
            final IDBConn conn = aConnection;
            final Param inParam = aParam;
            aBuffer.append(inParam.getName()).append('=');
            par = getTagParam(aInParams, aParam.getUpperName());
            if (par != null)
                value = par.getValue();
            final String sType = inParam.getTypeName();
            int parType = 0;
            // The connection's own type mapping is preferred; without a connection the XConstants
            // mapping is used.
            if (conn != null)
                parType = conn.getType(sType);
            else
                parType = XConstants.getType(sType);
            switch (parType) {
            case java.sql.Types.BIGINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.BOOLEAN:
            case java.sql.Types.TIMESTAMP:
                // Numeric, boolean and timestamp values are printed without quotes, and a null
                // value prints nothing after the equals sign.
                if (value != null)
                    aBuffer.append(value);
                break;
            case java.sql.Types.VARCHAR:
                // Text values use the same 128-character truncation as the map version.
                aBuffer.append('"');
                if (value != null) {
                    String s = value.toString();
                    long l = s.length();
                    if (s.length() > MAX_STRING_LENGTH_TO_LOG) {
                        aBuffer.append(s.substring(0, MAX_STRING_LENGTH_TO_LOG)).append("...").append('"').append(" truncated, length=").append(l);
                    }
                    else {
                        aBuffer.append(s);
                        aBuffer.append('"');
                    }
                }
                break;
            default:
                // Values of any other type are never printed, only their type name.
                aBuffer.append("type:").append(sType).append("[...]");
                break;
            }
            aBuffer.append(';');
        } catch(Exception e) {
            cLogger.error("extractParam;", e);
        }
    }
    
    /**
     * Returns the first parameter whose upper-case name matches the tag in any case, or null when
     * the tag or the collection is null or nothing matches.
     */
    protected Param getTagParam(Collection<Param> aParams, String aTag) {
        Param ret = null;
        if (aTag != null && aParams != null)
			for (Param par : aParams)
				if (aTag.equalsIgnoreCase(par.getUpperName())) {
					ret = par;
					break;
				}
        return ret;
    }
    
    /**
     * Failures are swallowed so the call can sit in cleanup code without masking an earlier error.
     */
    protected void clearParameters(PreparedStatement aStmt){
        try{
            aStmt.clearParameters();
        }catch(Exception ignore){
        }
    }

    /**
     * Zero and negative times, and any formatter error, give "n/a".
     */
    public String easyFormat(long aTime) {
        String res = "n/a";
        if(aTime > 0){
            try {
                DateTimeFormatterMs formatter = new DateTimeFormatterMs(1);
                res = formatter.formatUTCInMillis(aTime);
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * A QID with a non-empty value wins over SID; with neither present the result is empty. Null
     * values count as empty strings.
     */
    protected String extractRefParams( Collection<Param> aInParams ){
        String ret = "";
        String qid = null;
        String sid = null;
		for (Param par : aInParams) {
            if(par.getName().equalsIgnoreCase(FTAG_SID)) {
                if (par.getValue() != null)
                    sid = (String)par.getValue();
                else
                    sid = "";
                if (qid != null) // both tags are found - no sence moving futher
                    break;
            }
            // The loop stops at the first QID parameter, so a SID placed after it is never read;
            // an empty QID listed first therefore yields an empty result.
            if(!par.getName().equalsIgnoreCase("QID"))
                continue;
            if (par.getValue() != null)
                qid = (String)par.getValue();
            else
                qid = "";
            break;
		}

        // For SID=abc and QID=7 the result is "QID=7"; for SID=abc alone it is "SID=abc".
        if (qid != null && qid.length() > 0)
            ret = "QID=" + qid;
        else
            if (sid != null && sid.length() > 0)
                ret = FTAG_SID+"=" + sid;

        return ret;
    }

    /**
     * Same rules as the collection version, applied to map keys in the map's own iteration order.
     */
    protected String extractRefParams( Map<String,String> aInParams ){
        String ret = "";
        String qid = null;
        String sid = null;
		for (Map.Entry<String,String> par : aInParams.entrySet()) {
            if(par.getKey().equalsIgnoreCase(FTAG_SID)) {
                if (par.getValue() != null)
                    sid = (String)par.getValue();
                else
                    sid = "";
                if (qid != null) // both tags are found - no sence moving futher
                    break;
            }
            if(!par.getKey().equalsIgnoreCase("QID"))
                continue;
            if (par.getValue() != null)
                qid = (String)par.getValue();
            else
                qid = "";
            break;
		}

        if (qid != null && qid.length() > 0)
            ret = "QID=" + qid;
        else
            if (sid != null && sid.length() > 0)
                ret = FTAG_SID+"=" + sid;

        return ret;
    }

    
}
