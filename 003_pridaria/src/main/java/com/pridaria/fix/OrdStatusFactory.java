/*
 * Provides one shared order status instance for each status code. Each instance is registered in
 * cStatus when it is constructed and is found again by toCode. Every status carries a bit mask
 * that its is-methods test, one bit per flag.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Order status factory
 *
 */
public class OrdStatusFactory {

  private static class Adaptor extends ACode implements IOrdStatus {

    /**
     * Bit mask where 0x01 means active, 0x02 deleted, 0x04 inactive and 0x08 initial.
     */
    private int mMode;

    protected Adaptor(String aCode, String aLabel, int aMode) {
      super(aCode, aLabel, aLabel);
      mMode = aMode;
      cStatus.put(aCode, this);
    }

    public boolean equals(Object aObj) {
      return (this==aObj);
    }

    public String toString() {
      return "OrdStatus:"+getLabel()+" ("+getCode()+")";
    }

    public boolean isActive()
    {
      return (mMode&0x01)>0;
    }

    public boolean isDeleted()
    {
      return (mMode&0x02)>0;
    }

    public boolean isInactive()
    {
      return (mMode&0x04)>0;
    }

    public boolean isInitial()
    {
      return (mMode&0x08)>0;
    }
  }

  /**
   * This map has to be initialized before the constants below, because their constructors add to
   * it.
   */
  private static final Map cStatus = new HashMap();

  /**
   * 0x09 sets the active and initial bits, so NEW and PENDING_NEW report isActive and isInitial.
   * Every other status uses 0x06, which sets the deleted and inactive bits.
   */
  public static final IOrdStatus NEW = new Adaptor("0", "NEW", 0x09);
  public static final IOrdStatus PARTIALLY_FILLED = new Adaptor("1", "PARTIALLY_FILLED", 0x06);
  public static final IOrdStatus FILLED = new Adaptor("2", "FILLED", 0x06);
  public static final IOrdStatus DONE_FOR_DAY = new Adaptor("3", "DONE_FOR_DAY", 0x06);
  public static final IOrdStatus CANCELLED = new Adaptor("4", "CANCELLED", 0x06);
  public static final IOrdStatus REPLACED = new Adaptor("5", "REPLACED", 0x06);
  public static final IOrdStatus PENDING_CANCEL = new Adaptor("6", "PENDING_CANCEL", 0x06);
  public static final IOrdStatus STOPPED = new Adaptor("7", "STOPPED", 0x06);
  public static final IOrdStatus REJECTED = new Adaptor("8", "REJECTED", 0x06);
  public static final IOrdStatus PENDING_NEW = new Adaptor("A", "PENDING_NEW", 0x09);
  public static final IOrdStatus CALCULATED = new Adaptor("B", "CALCULATED", 0x06);
  public static final IOrdStatus EXPIRED = new Adaptor("C", "EXPIRED", 0x06);
  public static final IOrdStatus PENDING_REPLACE = new Adaptor("E", "PENDING_REPLACE", 0x06);

  /**
   * Returns null when the code has no registered status, for example "D".
   */
  public static IOrdStatus toCode(String aCode)
  {
    return (IOrdStatus)cStatus.get(aCode);
  }
}
