package com.pridaria.util.logging;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class for logging.
 *
 */
public class Utils {

  public static Log getLog(Object aObject ) {
    return LogFactory.getLog(aObject.getClass() );
  }

  @SuppressWarnings("rawtypes")
  public static Log getLog(Class aClazz ) {
    return LogFactory.getLog(aClazz );
  }

  public static Log getLog(String aLogName ) {
    return LogFactory.getLog(aLogName );
  }

  /**
   * Sets the level of the named logger, if a level is given, and returns
   * the logger's current level name, or the error text on failure.
   */
  public static String changeLog( String aLogName, String aLogLevel ) {
    String         ret    = "unknown";
    Log            log    = LogFactory.getLog(aLogName );

    if( log != null ) {
      try {
        Logger         logger = LogManager.getLogger( aLogName );
        Level          lev    = null;

        if( aLogLevel != null ) {
          // Names are matched without regard to case, so "warn" gives WARN, and an unrecognised
          // name such as "bogus" becomes DEBUG.
          lev = Level.toLevel( aLogLevel );
          // setLevel is not part of the Logger API, so it is looked up on the implementation class
          Class<?>[]     args   = { Level.class };
          // Only methods declared on the runtime class itself are found; inherited ones raise
          // NoSuchMethodException, whose text is returned.
          Method         mthd   = logger.getClass().getDeclaredMethod( "setLevel", args );

          if( mthd != null ) {
            mthd.invoke( logger, lev );
          }
        }

        // The level is read back, so the result shows what the logger now holds.
        lev   = logger.getLevel();
        ret   = lev.name();
      } catch( Exception e ) {
        // Some exceptions carry no message; their simple class name is returned instead.
        ret = (e.getMessage() == null) ? e.getClass().getSimpleName() : e.getMessage();
      }
    }

    return ret;
  }
}
