/*
 * Maps the three trading-session modes from integer codes to singleton constants. Codes are stored
 * as decimal strings both at registration and at lookup, so toCode(3) finds PRODUCTION through key
 * "3" and an unknown code such as 0 returns null.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

public class TradSesModeFactory {
    private static class Adaptor extends ACode implements ITradSesMode {
        protected Adaptor(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
            cModes.put(String.valueOf(aCode), this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "TradSesMode:" + getLabel() + " (" + getCode() + ")";
        }
    }

    private static final Map cModes = new HashMap();

	public static final ITradSesMode TESTING     	= new Adaptor(1, "Testing");
	public static final ITradSesMode SIMULATED		= new Adaptor(2, "Simulated");
	public static final ITradSesMode PRODUCTION 	= new Adaptor(3, "Production");

    public static ITradSesMode toCode(int aCode) {
        return (ITradSesMode) cModes.get(String.valueOf(aCode));
    }
}
