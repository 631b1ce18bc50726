package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom order status factory (custom tag 9051, the status of the server's order records). The code
 * "G" is not a status: the parser drops such records before the lookup.
 */
public class FXCMOrdStatusFactory {

  private static class Adaptor extends ACode implements IFXCMOrdStatus {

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
      return "FXCMOrdStatus:"+getLabel()+" ("+getCode()+")";
    }

    /**
     * mMode bits as in OrdStatusFactory: 0x01 active, 0x02 deleted, 0x04 inactive, 0x08 initial.
     */
    public boolean isActive() {
      return (mMode&0x01)>0;
    }

    public boolean isDeleted() {
      return (mMode&0x02)>0;
    }

    public boolean isInactive() {
      return (mMode&0x04)>0;
    }

    public boolean isInitial() {
      return (mMode&0x08)>0;
    }
  }

  /**
   * Must stay above the constants, whose constructors register them in it.
   */
  private static final Map cStatus = new HashMap();

  /**
   * 0x09 (active, initial) for a waiting order, 0x01 for an order still being worked, 0x06
   * (deleted, inactive) for an order that is done; the parser reports the label of a done order
   * as its text.
   */
  public static final IFXCMOrdStatus WAITING                   = new Adaptor("W", "Waiting", 0x09);
  public static final IFXCMOrdStatus INPROCESS                 = new Adaptor("I", "In Process", 0x01);
  public static final IFXCMOrdStatus DEALER_INTERVENTION       = new Adaptor("D", "Dealer Intervention", 0x01);
  public static final IFXCMOrdStatus EXECUTING                 = new Adaptor("E", "Executing", 0x01);
  public static final IFXCMOrdStatus PEDNING_CALCULATED        = new Adaptor("A", "Pending Calculated", 0x01);
  public static final IFXCMOrdStatus PENDING_CANCEL            = new Adaptor("P", "Pending Cancel", 0x01);
  public static final IFXCMOrdStatus PENDING_CANCEL_CALCULATED = new Adaptor("K", "Pending Cancel Calculated", 0x01);
  public static final IFXCMOrdStatus REQUOTED                  = new Adaptor("Q", "Requoted", 0x06);
  public static final IFXCMOrdStatus CANCELLED                 = new Adaptor("C", "Cancelled", 0x06);
  public static final IFXCMOrdStatus REJECTED                  = new Adaptor("R", "Rejected", 0x06);
  public static final IFXCMOrdStatus EXPIRED                   = new Adaptor("X", "Expired", 0x06);
  public static final IFXCMOrdStatus EXECUTED                  = new Adaptor("F", "Executed", 0x06);

  /**
   * Returns null for an unregistered code.
   */
  public static IFXCMOrdStatus toCode(String aCode) {
    return (IFXCMOrdStatus)cStatus.get(aCode);
  }
}
