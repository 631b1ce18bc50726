/*
 * Pairs a PrintWriter with the message text meant for it; both are set in the constructor and have
 * no setters.
 */
package com.pridaria.logger;

import java.io.PrintWriter;

/**
 * Encapsulates log message
 */

public class LogMessage 
{
  PrintWriter writer;
  String message;

  public LogMessage(PrintWriter aWriter, String aMsg)
  {
    writer = aWriter;
    message = aMsg;
  }

  public PrintWriter getPrintWriter()
  {
    return writer;
  }

  public String getMessage()
  {
    return message;
  }
}
