/*
 * Extends TradingSessionDesc with two static lookups over an array of descriptors, one by name and
 * one by sub ID, both case-insensitive, each returning the first matching entry or null.
 */
package com.pridaria.messaging.util.pdas.session;

import com.pridaria.messaging.TradingSessionDesc;

public class TradingSessionDescEx extends TradingSessionDesc {

  public TradingSessionDescEx(String aFields) {
    super(aFields);
  }

  public static TradingSessionDescEx getTSD(TradingSessionDescEx[] aTSDs,
      String aName) {
    if (aTSDs == null || aName == null) {
      return null;
    }
    for (int i = 0; i < aTSDs.length; i++) {
      // Entries with a null name are skipped; if names repeat, the lowest index wins.
      if (aTSDs[i].getName() != null
          && aName.equalsIgnoreCase(aTSDs[i].getName())) {
        return aTSDs[i];
      }
    }
    return null;
  }

  public static TradingSessionDescEx getTSDBySubID(
      TradingSessionDescEx[] aTSDs, String aSubID) {
    if (aTSDs == null || aSubID == null) {
      return null;
    }
    for (int i = 0; i < aTSDs.length; i++) {
      // Same scan as getTSD, keyed on sub ID; a null or empty array yields null.
      if (aTSDs[i].getSubID() != null
          && aSubID.equalsIgnoreCase(aTSDs[i].getSubID())) {
        return aTSDs[i];
      }
    }
    return null;
  }
}
