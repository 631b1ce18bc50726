package com.pridaria.util.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logging utility class for adapting Commons-logging interface to different log
 * implementations.
 */
public class Utils {

    /**
	 * Gets logger.
	 * @param aObject
	 * @return
	 */
    public static Log getLog(
        final Object aObject) {


        // Named after the runtime class, so subclasses get their own logger. A null aObject throws
        // NullPointerException.
        return LogFactory.getLog(aObject.getClass());
    }

    /**
	 * Gets logger.
	 * @param aClazz
	 * @return
	 */
    public static Log getLog(
        final Class aClazz) {

        return LogFactory.getLog(aClazz);
    }

    /**
	 * Gets logger.
	 * @param aLogName
	 * @return
	 */
    public static Log getLog(
        final String aLogName) {

        return LogFactory.getLog(aLogName);
    }

    /**
	 * Changes the level of a Log4J-backed logger and returns its resulting level.
	 * @param aLogName
	 * @param aLogLevel
	 * @return
	 */
    public static String changeLog(
        final String aLogName,
        final String aLogLevel) {


        // Returned unchanged when the backing logger is not Log4J.
        String ret = "unknown";
        Log log = LogFactory.getLog(aLogName);


        if (
            (log != null) &&
                log instanceof Log4JLogger) {

            Logger l4j = ((Log4JLogger) log).getLogger();
            Level level = l4j.getLevel();


            // Loggers that inherit their level have a null level and are left unchanged. A null
            // aLogLevel only reads the level.
            if (
                (level != null) &&
                    (aLogLevel != null)) {

                // Log4J maps an unrecognized level name to DEBUG.
                level = Level.toLevel(aLogLevel);

                if (level != null) {
                    l4j.setLevel(level);
                }
            }


            level = l4j.getLevel();


            // Gives "null" for a logger that inherits its level.
            ret = "" + level;
        }


        return ret;
    }
}
