/*
 * Holds the two position request status constants and maps an int code back to its constant by the
 * decimal string key each one registers.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Position request status factory (FIX tag 729).
 */
public class PosReqStatusFactory {
    /**
     * The int code is stored and keyed as its decimal string.
     */
    private static class Adaptor extends ACode implements IPosReqStatus {
        protected Adaptor(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
            // Registering here needs cStatus initialized first, which its place above the
            // constants ensures.
            cStatus.put(String.valueOf(aCode), this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "PosReqStatus:" + getLabel() + " (" + getCode() + ")";
        }
    }

    private static final Map cStatus = new HashMap();

    public static final IPosReqStatus COMPLETED = new Adaptor(0, "Completed");
    public static final IPosReqStatus REJECTED  = new Adaptor(2, "Rejected");

    /**
     * Returns null for any code but 0 and 2.
     */
    public static IPosReqStatus toCode(int aCode) {
        return (IPosReqStatus) cStatus.get(String.valueOf(aCode));
    }
}
