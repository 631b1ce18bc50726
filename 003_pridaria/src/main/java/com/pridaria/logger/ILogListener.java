package com.pridaria.logger;

/**
 * Defines log listener behavior
 */

public interface ILogListener {
  
/**
 * Log event with string parameter
 */
 
  void log( int level, Object aCaller, String aMsg );

/**
 * Log event with throwable parameter
 */
  
  void log( int level, Object aCaller, Throwable aThrowable );

}
