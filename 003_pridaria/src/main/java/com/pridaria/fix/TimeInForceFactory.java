/*
 * Holds the five time-in-force values as singleton constants and indexes each one twice, by code
 * and by label, as the Adaptor constructor fills both maps. Lookups return the shared instance, or
 * null for anything not registered, such as code "2".
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

public class TimeInForceFactory {

    private static class Adaptor extends ACode implements ITimeInForce {
        protected Adaptor(String aCode, String aLabel) {
            super(aCode, aLabel, aLabel);
            cForcesByCode.put(aCode, this);
            cForcesByLabel.put(aLabel, this);
        }

        public boolean equals(Object aObj) {
            return this == aObj;
        }

        public String toString() {
            return "TimeInForce:" + getLabel() + " (" + getCode() + ")";
        }
    }

    /**
     * Both maps are declared before the constants so they already exist when the constructors
     * register into them.
     */
    private static final Map cForcesByCode = new HashMap();
    private static final Map cForcesByLabel = new HashMap();

    public static final ITimeInForce DAY                   = new Adaptor("0", "DAY");
	public static final ITimeInForce GOOD_TILL_CANCEL  		= new Adaptor("1", "GTC");
	public static final ITimeInForce IMMEDIATE_OR_CANCEL	= new Adaptor("3", "IOC");
	public static final ITimeInForce FILL_OR_KILL			= new Adaptor("4", "FOK");
	public static final ITimeInForce GOOD_TILL_DATE			= new Adaptor("6", "GTD");

    public static ITimeInForce toCode(String aCode) {
        return (ITimeInForce) cForcesByCode.get(aCode);
    }
    
    /**
     * The argument is matched against labels, so "GTC" yields GOOD_TILL_CANCEL. Keys are compared
     * case-sensitively, so "gtc" yields null.
     */
    public static ITimeInForce toCodeByLabel(String aCode) {
        return (ITimeInForce) cForcesByLabel.get(aCode);
    }
    
}
