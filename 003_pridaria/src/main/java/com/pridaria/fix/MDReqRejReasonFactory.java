/*
 * Keeps one shared instance for each market data request reject reason code and looks them up by
 * code string. Each Adaptor registers itself in the static map when it is constructed, so the
 * constants below fill the map as the class initializes.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for Market Data Reject reason codes.
 */
public class MDReqRejReasonFactory {

  private static class Adaptor extends ACode implements IMDReqRejReason {

    protected Adaptor(String aCode, String aLabel) {
      super(aCode, aLabel, aLabel);
      cReasons.put(aCode, this);
    }

    public boolean equals(Object obj) {
      return (this == obj);
    }

    public String toString() {
      return "MDReqRejReason:" + getLabel() + " (" + getCode() + ")";
    }
  }

  /**
   * This map must stay declared above the constants. Static fields initialize in textual order,
   * and the Adaptor constructor writes into this map.
   */
  private static final Map cReasons = new HashMap();

  public static final IMDReqRejReason UNKNOWNSYMBOL = new Adaptor("0", "Unknown symbol");
  public static final IMDReqRejReason DUPLICATEDMDREQID = new Adaptor("1", "Duplicate MDReqID");
  public static final IMDReqRejReason PERMISSIONS = new Adaptor("3", "Insufficient Permissions");
  public static final IMDReqRejReason SUBSCRIPTIONREQUESTTYPE = new Adaptor("4", "Unsupported SubscriptionRequestType");
  public static final IMDReqRejReason MDENTRYTYPE = new Adaptor("8", "Unsupported MDEntryType");
  public static final IMDReqRejReason TRADINGSESSIONID = new Adaptor("9", "Unsupported TradingSessionID ");
  public static final IMDReqRejReason SCOPE = new Adaptor("A", "Unsupported Scope");

  /**
   * Returns null for a code that has no constant, such as "2".
   */
  public static IMDReqRejReason toCode(String aCode) {
    return (IMDReqRejReason)cReasons.get(aCode);
  }

}
