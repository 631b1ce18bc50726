package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one shared instance for each order reject reason, keyed by the decimal string of its
 * numeric code. Constructing each constant registers it in REASONS, and toCode later reads from
 * that map. Once the class has initialized, lookups therefore see every constant.
 */
public class OrdRejReasonFactory {

  /**
   * This map is declared before the constants because static initializers run top to bottom, and
   * the Adaptor constructor puts each new instance into it.
   */
  private static final Map REASONS = new HashMap();

  public static final IOrdRejReason BROKER_EXCHANGE_OPTION = new Adaptor(0, "Broker / Exchange option");
  public static final IOrdRejReason UNKNOWN_SYMBOL = new Adaptor(1, "Unknown symbol");
  public static final IOrdRejReason EXCHANGE_CLOSED = new Adaptor(2, "Exchange closed");
  public static final IOrdRejReason ORDER_EXCEEDS_LIMIT = new Adaptor(3, "Order exceeds limit");
  public static final IOrdRejReason TOO_LATE_TO_ENTER = new Adaptor(4, "Too late to enter");
  public static final IOrdRejReason UNKNOWN_ORDER = new Adaptor(5, "Unknown Order");
  public static final IOrdRejReason DUPLICATE_ORDER = new Adaptor(6, "Duplicate Order");
  public static final IOrdRejReason DUPLICATE_VERBAL_ORDER = new Adaptor(7, "Duplicate of a verbally communicated order");
  public static final IOrdRejReason STALE_ORDER = new Adaptor(8, "Stale Order");
  public static final IOrdRejReason TRADE_ALONG_REQUIRED = new Adaptor(9, "Trade Along required");
  public static final IOrdRejReason INVALID_INVESTOR_ID = new Adaptor(10, "Invalid Investor ID");
  public static final IOrdRejReason UNSUPPORTED_ORDER_CHARACTERISTIC = new Adaptor(11, "Unsupported order characteristic");
  public static final IOrdRejReason SURVEILLENCE_OPTION = new Adaptor(12, "Surveillence Option");
  public static final IOrdRejReason INCORRECT_QUANTITY = new Adaptor(13, "Incorrect quantity");
  public static final IOrdRejReason INCORRECT_ALLOCATED_QUANTITY = new Adaptor(14, "Incorrect allocated quantity");
  public static final IOrdRejReason UNKNOWN_ACCOUNT = new Adaptor(15, "Unknown account(s)");
  public static final IOrdRejReason OTHER = new Adaptor(99, "Other");

  /**
   * Converts the int to its string key before the lookup, so toCode(99) finds OTHER while
   * toCode(16) returns null.
   */
  public static IOrdRejReason toCode(int aCode) {
    return (IOrdRejReason)REASONS.get(String.valueOf(aCode));
  }

  private static class Adaptor extends ACode implements IOrdRejReason {
    protected Adaptor(int aCode, String aLabel) {
      super(String.valueOf(aCode), aLabel, aLabel);
      REASONS.put(String.valueOf(aCode), this);
    }

    /**
     * Identity equality works because each code is registered with exactly one instance. A second
     * Adaptor with the same code would replace the first one in REASONS.
     */
    public boolean equals(Object aObj) {
      return (this == aObj);
    }
  }
}
