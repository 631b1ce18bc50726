/*
 * Keeps one shared constant per known position request result and finds it by its int code,
 * through a map that the constants fill as they are built.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Position request result factory (FIX tag 728).
 */
public class PosReqResultFactory {
    /**
     * The int code is stored and keyed as its decimal string.
     */
    private static class Adaptor extends ACode implements IPosReqResult {
        protected Adaptor(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
            cResults.put(String.valueOf(aCode), this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "PosReqResult:" + getLabel() + " (" + getCode() + ")";
        }
    }

    /**
     * Must stay declared above the constants: static fields initialize in text order, so each
     * Adaptor constructor puts into this map while it already exists.
     */
    private static final Map cResults = new HashMap();

    public static final IPosReqResult VALID_REQUEST = new Adaptor(0, "Valid request");
    public static final IPosReqResult NO_POSITIONS_FOUND_THAT_MATCH_CRITERIA = new Adaptor(2, "No positions found that match criteria");
    public static final IPosReqResult OTHER = new Adaptor(99, "Other");

    /**
     * A code without a constant gives null, e.g. toCode(1).
     */
    public static IPosReqResult toCode(int aCode) {
        return (IPosReqResult) cResults.get(String.valueOf(aCode));
    }
}
