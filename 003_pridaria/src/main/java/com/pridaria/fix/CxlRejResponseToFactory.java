/*
 * Builds the two cancel reject response-to constants, each of which registers itself under its
 * string code, and toCode resolves a code back to that single shared instance through the map.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory of the request an order cancel reject answers (FIX tag 434).
 */
public class CxlRejResponseToFactory {

  private static class Adaptor extends ACode implements ICxlRejResponseTo {
    protected Adaptor(String aCode, String aLabel) {
      super(aCode, aLabel, aLabel);
      cCodes.put(aCode, this);
    }

    public boolean equals(Object aObj) {
      return (this==aObj);
    }

    public String toString() {
      return "CxlRejResponseTo:"+getLabel()+" ("+getCode()+")";
    }
  }

  /**
   * Has to come before the constants: static fields initialise in text order and each Adaptor
   * constructor writes into this map.
   */
  private static final Map cCodes = new HashMap();

  public static final ICxlRejResponseTo ORDER_CANCEL_REQUEST         = new Adaptor("1", "Order Cancel Request");
  public static final ICxlRejResponseTo ORDER_CANCEL_REPLACE_REQUEST = new Adaptor("2", "Order Cancel/Replace Request");

  /**
   * Returns null for an unregistered code.
   */
  public static ICxlRejResponseTo toCode(String aCode) {
    return (ICxlRejResponseTo)cCodes.get(aCode);
  }

}
