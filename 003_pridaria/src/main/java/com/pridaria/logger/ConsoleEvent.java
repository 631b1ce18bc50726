package com.pridaria.logger;

import java.util.EventObject;

/**
 * Console event throwing class 
 */

public class ConsoleEvent extends EventObject 
{
  /**
   * Stores a console input
   */

  protected String input;
  
  /**
   * Constructor
   */

  public ConsoleEvent( Object source, String in )
  {
    // The input is stored as given and may be null, so getInputText can return null.
    super(source);
    input = in;
  }
  
  
  /**
   * Get user console input
   */

  public String getInputText()
  {
    return input;
  }
}
