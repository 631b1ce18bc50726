/*
 * Each cancel reject reason registers itself in a static map keyed by the decimal string of its
 * code, so toCode(99) returns OTHER and any other int returns null.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Order cancel reject reason factory (FIX tag 102).
 */
public class CxlRejReasonFactory {
    /**
     * The int code is stored and keyed as its decimal string.
     */
    private static class Adaptor extends ACode implements ICxlRejReason {
        protected Adaptor(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
            cReasons.put(String.valueOf(aCode), this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "CxlRejReason:" + getLabel() + " (" + getCode() + ")";
        }
    }

    /**
     * Declared above OTHER because the Adaptor constructor puts into it, and static fields
     * initialise in text order.
     */
    private static final Map cReasons = new HashMap();

    public static final ICxlRejReason OTHER = new Adaptor(99, "Other");

    public static ICxlRejReason toCode(int aCode) {
        return (ICxlRejReason) cReasons.get(String.valueOf(aCode));
    }
}
