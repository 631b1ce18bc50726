package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Quote type factory (FIX tag 537).
 */
public class QuoteTypeFactory {
    /**
     * The int code is stored and keyed as its decimal string, so toCode(1) matches the "1" entry.
     */
    private static class Adaptor extends ACode implements IQuoteType {
        protected Adaptor(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
            cTypes.put(String.valueOf(aCode), this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "QuoteType:" + getLabel() + " (" + getCode() + ")";
        }
    }

    /**
     * This must be declared before the constants, whose constructors fill it.
     */
    private static final Map cTypes = new HashMap();

    public static final IQuoteType INDICATIVE = new Adaptor(0, "Indicative");
    public static final IQuoteType TRADEABLE  = new Adaptor(1, "Tradeable");

    /**
     * Returns null for unregistered codes.
     */
    public static IQuoteType toCode(int aCode) {
        return (IQuoteType) cTypes.get(String.valueOf(aCode));
    }
}
