package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Position request type factory (FIX tag 724).
 */
public class PosReqTypeFactory {
    /**
     * The int code is stored and keyed as its decimal string, so toCode(1) matches the "1" entry.
     */
    private static class Adaptor extends ACode implements IPosReqType {
        protected Adaptor(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
            cTypes.put(String.valueOf(aCode), this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "PosReqType:" + getLabel() + " (" + getCode() + ")";
        }
    }

    /**
     * This must be declared before the constants, whose constructors fill it.
     */
    private static final Map cTypes = new HashMap();

    public static final IPosReqType POSITIONS = new Adaptor(0, "Positions");
    public static final IPosReqType TRADES    = new Adaptor(1, "Trades");

    /**
     * Returns null for unregistered codes.
     */
    public static IPosReqType toCode(int aCode) {
        return (IPosReqType) cTypes.get(String.valueOf(aCode));
    }
}
