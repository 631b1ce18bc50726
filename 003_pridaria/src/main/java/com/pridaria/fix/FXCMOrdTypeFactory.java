/*
 * Defines the order type constants; each Adaptor constructor stores its instance in cTypes under
 * its code, so toCode returns that same instance and identity equals matches it, for example
 * toCode("OL") == OPEN_LIMIT.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom order type factory (custom tag 9050, the OrderType of the server's commands and order
 * records). The codes are O/C for open and close orders with a suffix for the way they are
 * placed, L/S for limit and stop, E for entry, T for trailing and R for range orders.
 */
public class FXCMOrdTypeFactory {

  private static class Adaptor extends ACode implements IFXCMOrdType {
    protected Adaptor(String aCode, String aLabel) {
      super(aCode, aLabel, aLabel);
      // A later constant with the same code would replace the earlier one in the map, so codes
      // must stay distinct; the 25 below all are.
      cTypes.put(aCode, this);
    }

    /**
     * Identity comparison works because toCode hands out the registered instances rather than new
     * ones.
     */
    public boolean equals(Object aObj) {
      return (this==aObj);
    }

    public String toString() {
      return "FXCMOrdType:"+getLabel()+" ("+getCode()+")";
    }
  }

  /**
   * Raw map keyed by the code String; it must be declared above the constants, since static fields
   * initialise in order and the constructors write into it.
   */
  private static final Map cTypes = new HashMap();

  public static final IFXCMOrdType OPEN                 = new Adaptor("O", "Open");
  public static final IFXCMOrdType OPEN_PHONE           = new Adaptor("OP", "Open Phone");
  public static final IFXCMOrdType OPEN_MARKET          = new Adaptor("OM", "Open Market");
  public static final IFXCMOrdType OPEN_LIMIT           = new Adaptor("OL", "Open Limit");
  public static final IFXCMOrdType OPEN_REQUOTE         = new Adaptor("OQ", "Open Requote");
  public static final IFXCMOrdType OPEN_RANGE           = new Adaptor("OR", "Open Range");
  public static final IFXCMOrdType CLOSE                = new Adaptor("C", "Close");
  public static final IFXCMOrdType CLOSE_PHONE          = new Adaptor("CP", "Close Phone");
  public static final IFXCMOrdType CLOSE_MARKET         = new Adaptor("CM", "Close Market");
  public static final IFXCMOrdType CLOSE_LIMIT          = new Adaptor("CL", "Close Limit");
  public static final IFXCMOrdType CLOSE_REQUOTE        = new Adaptor("CQ", "Close Requote");
  public static final IFXCMOrdType CLOSE_RANGE          = new Adaptor("CR", "Close Range");
  /**
   * Entry codes put the type letter first, LE and SE, while the trailing entries append E to the
   * trailing codes, ST to STE and LT to LTE.
   */
  public static final IFXCMOrdType ENTRY_LIMIT          = new Adaptor("LE", "Entry Limit");
  public static final IFXCMOrdType ENTRY_STOP           = new Adaptor("SE", "Entry Stop");
  public static final IFXCMOrdType LIMIT                = new Adaptor("L", "Limit");
  public static final IFXCMOrdType STOP                 = new Adaptor("S", "Stop");
  public static final IFXCMOrdType MARGIN_CALL          = new Adaptor("M", "Margin Call");
  public static final IFXCMOrdType EQUITY_STOP          = new Adaptor("ES", "Equity Stop");
  public static final IFXCMOrdType TRAILING_STOP        = new Adaptor("ST", "Trailing Stop");
  public static final IFXCMOrdType TRAILING_LIMIT       = new Adaptor("LT", "Trailing Limit");
  public static final IFXCMOrdType LIMIT_TRAILING_ENTRY = new Adaptor("LTE", "Limit Trailing Entry");
  public static final IFXCMOrdType STOP_TRAILING_ENTRY  = new Adaptor("STE", "Stop Trailing Entry");
  public static final IFXCMOrdType RFQ                  = new Adaptor("RQ", "RFQ");
  public static final IFXCMOrdType RANGE_ENTRY          = new Adaptor("RE", "Range Entry");
  public static final IFXCMOrdType RANGE_TRAILING_ENTRY = new Adaptor("RTE", "Range Trailing Entry");

  /**
   * Returns null for an unregistered code.
   */
  public static IFXCMOrdType toCode(String aCode) {
    // Codes match exactly and by case, so "ol" or "OL " returns null, as does a null code, since
    // the map holds no null key.
    return (IFXCMOrdType)cTypes.get(aCode);
  }

}
