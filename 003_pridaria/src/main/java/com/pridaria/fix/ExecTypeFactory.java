package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Execution type factory (FIX tag 150). The codes an exec type shares with an order status are
 * the OrdStatusFactory constants themselves (see IOrdStatus), so REPLACED and REJECTED are those
 * constants; TRADE and ORDER_STATUS are exec types only.
 */
public class ExecTypeFactory {

  private static class Adaptor extends ACode implements IExecType {
    protected Adaptor(String aCode, String aLabel) {
      super(aCode, aLabel, aLabel);
      cTypes.put(aCode, this);
    }

    public boolean equals(Object aObj) {
      return (this==aObj);
    }

    public String toString() {
      return "ExecType:"+getLabel()+" ("+getCode()+")";
    }
  }

  /**
   * Declared before the constants so the map exists when their constructors register them.
   */
  private static final Map cTypes = new HashMap();

  public static final IExecType REPLACED     = OrdStatusFactory.REPLACED;
  public static final IExecType REJECTED     = OrdStatusFactory.REJECTED;
  public static final IExecType TRADE        = new Adaptor("F", "TRADE");
  public static final IExecType ORDER_STATUS = new Adaptor("I", "ORDER_STATUS");

  /**
   * Returns the exec type of a code, an order status for a code they share, or null for an
   * unregistered code.
   */
  public static IExecType toCode(String aCode) {
    IExecType ret = (IExecType)cTypes.get(aCode);
    return (ret != null) ? ret : OrdStatusFactory.toCode(aCode);
  }

}
