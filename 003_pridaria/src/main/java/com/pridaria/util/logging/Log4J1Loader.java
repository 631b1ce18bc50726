package com.pridaria.util.logging;

import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Appender;
import org.apache.log4j.AsyncAppender;

/**
 * Log4J specific helper of <code>LogLoader</code> that creates and initializes
 * a Commons Logging <code>Log4JLogger</code>
 * @see LogLoader
 */
public class Log4J1Loader{
	
	/**
	 * Creates <code>ComsLogging</code> Log4JLogger
	 */
	public static Log4JLogger createLog4J1Logger(String aLogFile, String aLogName, String aPattern){

		Log4JLogger	moLogger	= null;
		moLogger = new Log4JLogger(aLogName) ;	
		// A failure is only reported on System.err. The logger is still returned, without the file
		// appender.
		if(!initLog4J1(moLogger, aLogFile, aPattern)){
		   System.err.println("Unable to init log4J") ;
		}
		return	moLogger ;
	}
	

	/*
		Will attempt to initialize log4j with a rolling file appender wrapped in an
		asynchronous appender using supplied parameters.
	*/
	private static boolean initLog4J1(Log4JLogger aLogger,String aLogFile, String aPattern){

	  	boolean	ret = false;
	   try{
	 		Appender  try_append  = null;
			AsyncAppender asyncApdr = null;
			// With append true, an existing log file is extended, not truncated.
			try_append = new org.apache.log4j.RollingFileAppender ( new org.apache.log4j.PatternLayout (aPattern),aLogFile,true);
		   	asyncApdr  = new AsyncAppender();
	      	asyncApdr.addAppender( try_append );
	      	
			// This is added to the log4j logger for this name, so each call adds one more appender
			// to it.
			aLogger.getLogger().addAppender( asyncApdr );
			ret = true;
	   }catch( Exception th ){
	   	th.printStackTrace();
	   } 
	   return	ret;
  	}
 
}
