/*
 * Defines the three subscription request types as singleton constants and maps each code string to
 * its instance. For example, toCode("1") returns SUBSCRIBE and an unregistered code returns null;
 * each constant registers itself from its Adaptor constructor.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

public class SubscriptionRequestTypeFactory {
    private static class Adaptor extends ACode implements ISubscriptionRequestType {
        protected Adaptor(String aCode, String aLabel) {
            super(aCode, aLabel, aLabel);
            cTypes.put(aCode, this);
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public String toString() {
            return "SubscriptionRequestType:" + getLabel() + " (" + getCode() + ")";
        }
    }

    /**
     * This map must stay declared above the constants. Static fields initialize in declaration
     * order, and each Adaptor constructor puts into this map, which would otherwise still be null
     * at that point.
     */
    private static final Map cTypes = new HashMap();

    public static final ISubscriptionRequestType SNAPSHOT     = new Adaptor("0", "Snapshot");
    public static final ISubscriptionRequestType SUBSCRIBE    = new Adaptor("1", "Subscribe");
    public static final ISubscriptionRequestType UNSUBSCRIBE  = new Adaptor("2", "Unsubscribe");

    public static ISubscriptionRequestType toCode(String aFixCode) {
        return (ISubscriptionRequestType) cTypes.get(aFixCode);
    }
}
