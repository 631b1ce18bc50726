package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Quote response type factory (FIX tag 694).
 */
public class QuoteRespTypeFactory {
    /**
     * The int code is stored and keyed as its decimal string, so toCode(6) matches the "6" entry.
     */
    private static class Adaptor extends ACode implements IQuoteRespType {
        protected Adaptor(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
            cTypes.put(String.valueOf(aCode), this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "QuoteRespType:" + getLabel() + " (" + getCode() + ")";
        }
    }

    /**
     * This must be declared before the constants, whose constructors fill it.
     */
    private static final Map cTypes = new HashMap();

    public static final IQuoteRespType PASS = new Adaptor(6, "Pass");

    /**
     * Returns null for unregistered codes.
     */
    public static IQuoteRespType toCode(int aCode) {
        return (IQuoteRespType) cTypes.get(String.valueOf(aCode));
    }
}
