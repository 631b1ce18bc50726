package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Security trading status factory (FIX tag 326): OPEN is ready to trade, CLOSED not available for trading.
 */
public class SecurityTradingStatusFactory {
    /**
     * The int code is stored and keyed as its decimal string.
     */
    private static class Adaptor extends ACode implements ISecurityTradingStatus {
        protected Adaptor(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
            cStatus.put(String.valueOf(aCode), this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "SecurityTradingStatus:" + getLabel() + " (" + getCode() + ")";
        }
    }

    /**
     * This must be declared before the constants, whose constructors fill it.
     */
    private static final Map cStatus = new HashMap();

    public static final ISecurityTradingStatus OPEN   = new Adaptor(17, "Ready to trade");
    public static final ISecurityTradingStatus CLOSED = new Adaptor(18, "Not available for trading");

    /**
     * Returns null for unregistered codes.
     */
    public static ISecurityTradingStatus toCode(int aCode) {
        return (ISecurityTradingStatus) cStatus.get(String.valueOf(aCode));
    }
}
