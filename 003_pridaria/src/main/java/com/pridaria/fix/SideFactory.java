/*
 * Each side code is built once as a constant that registers itself in a static map, so toCode
 * returns that shared instance and sides compare by identity.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Order side factory (FIX tag 54).
 */
public class SideFactory {

  private static class Adaptor extends ACode implements ISide {
    protected Adaptor(String aCode, String aLabel) {
      super(aCode, aLabel, aLabel);
      // A second Adaptor with the same code would replace the earlier map entry.
      cSides.put(aCode, this);
    }

    public boolean equals(Object aObj) {
      return (this==aObj);
    }

    public String toString() {
      return "Side:"+getLabel()+" ("+getCode()+")";
    }
  }

  /**
   * Must stay declared above the constants, because their constructors add to it during static
   * initialization.
   */
  private static final Map cSides = new HashMap();

  public static final ISide BUY         = new Adaptor("1", "Buy");
  public static final ISide SELL        = new Adaptor("2", "Sell");
  public static final ISide UNDISCLOSED = new Adaptor("7", "Undisclosed");

  /**
   * Returns null for an unregistered code.
   */
  public static ISide toCode(String aCode) {
    return (ISide)cSides.get(aCode);
  }

}
