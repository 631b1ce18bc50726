/*
 * Builds Commons Logging wrappers over JDK logging or Log4J from a file path, a logger name and an
 * integer level 0 to 4 mapped onto each library's own levels. The JDK path attaches an appending
 * file handler, falling back to a console handler if the file cannot be opened. The Log4J path
 * reuses an existing logger that already has a level, otherwise delegates appender setup to
 * Log4J1Loader and then sets the level.
 */
package com.pridaria.util.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.apache.commons.logging.impl.Jdk14Logger;
import org.apache.commons.logging.impl.Log4JLogger;

/**
 * Methods to create and load <code>JDK</code> and <code>Log4J</code> loggers
 * on generic reference objects.
 */
public class LogLoader {
	
	/**
	 * Creates <code>ComsLogging</code> JDK14Logger
	 * @params aLogFile, aLogName, aLogLevel
	 * @return JDK14Logger
	 */
	public static Jdk14Logger createJdk14Logger(String aLogFile, String aLogName, int aLogLevel){
				
		Jdk14Logger moLogger = new Jdk14Logger(aLogName);
		// Any level outside 0 to 4 keeps this default, so 7 or -1 gives WARNING.
		Level loggerLevel = Level.WARNING;
		
		switch(aLogLevel){
			case 0: 
				loggerLevel = Level.OFF ;  
				break;
			case 1: 
				loggerLevel = Level.SEVERE ;
				break;
			case 2: 
				loggerLevel = Level.WARNING ;	
				break;
			case 3: 
				loggerLevel = Level.INFO ;	
				break;
			case 4: 
				loggerLevel = Level.FINE ;  
				break;
			default:
				break;
		}
		
		// The failure is kept and reported only after the fallback handler is attached and the
		// level set, so the message goes out through that handler.
		Exception aLogInitException = null;
		Handler handler;
		try{
			handler  = new  FileHandler( aLogFile, true ) ;
		}catch( Exception e ){
			aLogInitException = e;
			handler = new ConsoleHandler();
		}
		
		// Without this, records would also reach the parent loggers' handlers and could print
		// twice.
		moLogger.getLogger().setUseParentHandlers(false);
		moLogger.getLogger().addHandler(handler);
		moLogger.getLogger().setLevel(loggerLevel);
	
		if(aLogInitException != null){
			moLogger.error("Unable to create FileHandler for Logger " + aLogName + ". Reverting to ConsoleAppender (System.err)",
			aLogInitException);
		}
		
		return	moLogger ;
	}
	
	/**
	 * Creates <code>ComsLogging</code> Log4JLogger
	 * @params aLogFile, aLogName, aPattern, aLogLevel
	 * @return Log4JLogger
	 */
	public static Log4JLogger createLog4JLogger(String aLogFile, String aLogName, String aPattern, int aLogLevel){

		Log4JLogger	moLogger	= null ;
		org.apache.log4j.Logger loggerSelf = org.apache.log4j.LogManager.exists(aLogName);
		// A logger that exists with a level set is used as it is; aLogFile, aPattern and aLogLevel
		// are then ignored.
		if(loggerSelf != null && loggerSelf.getLevel() != null)
			moLogger = new Log4JLogger(loggerSelf);
		
		if(moLogger == null){
			moLogger = Log4J1Loader.createLog4J1Logger(aLogFile, aLogName, aPattern);
			org.apache.log4j.Level loggerLevel = org.apache.log4j.Level.WARN;
		
			// As in the JDK mapping, level 4 is DEBUG.
			switch(aLogLevel){
				case 0: 
					loggerLevel = org.apache.log4j.Level.OFF ;  
					break;
				case 1: 
					loggerLevel = org.apache.log4j.Level.ERROR ;
					break;
				case 2: 
					loggerLevel = org.apache.log4j.Level.WARN ;	
					break;
				case 3: 
					loggerLevel = org.apache.log4j.Level.INFO ;	
					break;
				case 4: 
					loggerLevel = org.apache.log4j.Level.DEBUG ;  
					break;
				default:
					break;
			}

			moLogger.getLogger().setLevel(loggerLevel);
			// Stops events from also reaching ancestor loggers' appenders.
			moLogger.getLogger().setAdditivity( false ) ;
		}
		return	moLogger ;
	}	
}
