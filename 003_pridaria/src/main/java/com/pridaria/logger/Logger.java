/*
 * Static logging facade over Apache Commons Logging with a private constructor, so it is only used
 * through its static methods. Overloads without a caller write to one shared log named
 * "com.pridaria". Overloads taking a caller look up a log named after the caller's runtime class
 * on each call, and fall back to the shared log when the caller is null. Throwable overloads pass
 * an empty message so the entry carries only the throwable.
 */
package com.pridaria.logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Logger - class is used as a facade to logging mechanism.
 * This facade allows to hide logging mechanism.
 */
public class Logger implements LoggerConstants {
    private static Log cLog = LogFactory.getLog("com.pridaria");


    private Logger() {
    }


    public static void debug(Throwable aError) {
        cLog.debug("", aError);
    }

    public static void debug(String aMsg) {
        cLog.debug(aMsg);
    }

    /**
     * Only this overload checks isDebugEnabled before logging; the others hand the call straight
     * to the log.
     */
    public static void debug(Object aCaller, Throwable aError) {
        if (aCaller == null) {
            if (cLog.isDebugEnabled())
                cLog.debug("", aError);
        } else {
            // Uses the runtime class, so a subclass instance logs under the subclass name rather
            // than the declaring class.
            Log log = LogFactory.getLog(aCaller.getClass());
            if (log.isDebugEnabled())
                log.debug("", aError);
        }
    }

    public static void debug(Object aCaller, String aMsg) {
        if (aCaller == null) {
            cLog.debug(aMsg);
        } else {
            Log log = LogFactory.getLog(aCaller.getClass());
            log.debug(aMsg);
        }
    }

    public static void error(String aError) {
        cLog.error(aError);
    }

    public static void error(Throwable aError) {
        cLog.error("", aError);
    }

    public static void error(Object aCaller, String aError) {
        if (aCaller == null) {
            cLog.error(aError);
        } else {
            Log log = LogFactory.getLog(aCaller.getClass());
            log.error(aError);
        }
    }

    public static void error(Object aCaller, Throwable aError) {
        if (aCaller == null) {
            cLog.error("", aError);
        } else {
            Log log = LogFactory.getLog(aCaller.getClass());
            log.error("", aError);
        }
    }

    public static void message(String aMsg) {
        cLog.info(aMsg);
    }

    public static void message(Object aCaller, String aMsg) {
        if (aCaller == null) {
            cLog.info(aMsg);
        } else {
            Log log = LogFactory.getLog(aCaller.getClass());
            log.info(aMsg);
        }
    }

    public static void warning(String aMsg) {
        cLog.warn(aMsg);
    }

    public static void warning(Object aCaller, String aMsg) {
        if (aCaller == null) {
            cLog.warn(aMsg);
        } else {
            Log log = LogFactory.getLog(aCaller.getClass());
            log.warn(aMsg);
        }
    }
}
