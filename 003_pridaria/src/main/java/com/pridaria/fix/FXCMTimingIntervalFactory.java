package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

/**
 * Market data timing interval factory. The code of an interval is its storage code; on the wire it
 * travels as a main code in 9011 and an auxiliary primitive interval in 9075, see the converters.
 */
public class FXCMTimingIntervalFactory {
    /**
     * The int code is stored and keyed as its decimal string, so toCode(5) matches the "5" entry.
     */
    private static class Adaptor extends ACode implements IFXCMTimingInterval {
        protected Adaptor(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
            cIntervals.put(String.valueOf(aCode), this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "FXCMTimingInterval:" + getLabel() + " (" + getCode() + ")";
        }
    }

    /**
     * This must be declared before the constants, whose constructors fill it.
     */
    private static final Map cIntervals = new HashMap();

    public static final IFXCMTimingInterval TICK   = new Adaptor(0, "Tick");
    public static final IFXCMTimingInterval MIN1   = new Adaptor(1, "m1");
    public static final IFXCMTimingInterval MIN5   = new Adaptor(2, "m5");
    public static final IFXCMTimingInterval MIN15  = new Adaptor(3, "m15");
    public static final IFXCMTimingInterval MIN30  = new Adaptor(4, "m30");
    public static final IFXCMTimingInterval HOUR1  = new Adaptor(5, "H1");
    public static final IFXCMTimingInterval DAY1   = new Adaptor(6, "D1");
    public static final IFXCMTimingInterval WEEK1  = new Adaptor(7, "W1");
    public static final IFXCMTimingInterval MONTH1 = new Adaptor(8, "M1");

    /**
     * Returns null for unregistered codes.
     */
    public static IFXCMTimingInterval toCode(int aCode) {
        return (IFXCMTimingInterval) cIntervals.get(String.valueOf(aCode));
    }

    /**
     * Splits a storage code into the message codes: index 0 goes to 9011, index 1 to 9075. Every
     * interval here is a primitive one, so the main code is the storage code and the auxiliary
     * code is empty.
     */
    public static String[] storageToMessageIntervalCodes(String aStorageCode) {
        return new String[] {aStorageCode, ""};
    }

    /**
     * Merges the main code from 9011 and the auxiliary code from 9075 into a storage code. An empty
     * auxiliary code, or "1", means one main interval; any other count of it has no storage code
     * and gives -1, which toCode turns into null.
     */
    public static int messageToStorageIntervalCode(int aMainCode, String aAuxCode) {
        if (aAuxCode == null || aAuxCode.length() == 0 || "1".equals(aAuxCode)) {
            return aMainCode;
        }
        return -1;
    }
}
