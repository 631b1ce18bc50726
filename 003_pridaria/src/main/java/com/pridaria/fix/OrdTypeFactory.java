/*
 * Maps order type code strings to one shared instance each. Every Adaptor adds itself to cTypes
 * when it is constructed, and toCode reads it back.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

public class OrdTypeFactory {

  private static class Adaptor extends ACode implements IOrdType {
    protected Adaptor(String aCode, String aLabel) {
      super(aCode, aLabel, aLabel);
      cTypes.put(aCode, this);
    }

    public boolean equals(Object aObj) {
      return (this==aObj);
    }

    public String toString() {
      return "OrdType:"+getLabel()+" ("+getCode()+")";
    }
  }

  /**
   * Placed ahead of the constants so that it exists when their constructors register into it.
   */
  private static final Map cTypes = new HashMap();

  public static final IOrdType MARKET     = new Adaptor("1", "Market");
  public static final IOrdType LIMIT      = new Adaptor("2", "Limit");
  public static final IOrdType STOP       = new Adaptor("3", "Stop");
  public static final IOrdType PREVIOUSLY_QUOTED = new Adaptor("D", "Previously Quoted");
  public static final IOrdType PEG        = new Adaptor("P", "Peg");
  public static final IOrdType STOP_LIMIT = new Adaptor("4", "Stop Limit");

  /**
   * Gives null for any code without a constant, such as "5".
   */
  public static IOrdType toCode(String aCode) {
    return (IOrdType)cTypes.get(aCode);
  }

}
