/*
 * Registers two trading-session status rejection reasons under the decimal strings of their
 * integer codes and resolves an int code back to its singleton. The codes are sparse, so toCode(1)
 * and toCode(99) find a reason while toCode(2) returns null.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

public class TradSesStatusRejReasonFactory {
    private static class Adaptor extends ACode implements ITradSesStatusRejReason {
        protected Adaptor(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
            cReasons.put(String.valueOf(aCode), this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "TradSesStatusRejReason:" + getLabel() + " (" + getCode() + ")";
        }
    }

    private static final Map cReasons = new HashMap();

	public static final ITradSesStatusRejReason UNKNOWN_SESSION  = new Adaptor(1, "Unknown or Invalid TradingSessionID");
	public static final ITradSesStatusRejReason OTHER            = new Adaptor(99, "Other");

    public static ITradSesStatusRejReason toCode(int aCode) {
        return (ITradSesStatusRejReason) cReasons.get(String.valueOf(aCode));
    }
    
}
