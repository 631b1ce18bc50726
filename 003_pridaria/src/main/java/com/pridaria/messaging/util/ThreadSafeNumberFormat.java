package com.pridaria.messaging.util;

import java.text.DecimalFormat;

/**
 * NumberFormat should not be shared by multiple threads
 * use ThreadLocal to make it thread safe
 */
public class ThreadSafeNumberFormat extends ThreadLocal<DecimalFormat>
{
    /**
     * Each thread has its own instance, so a pattern set on it stays for that thread's later
     * calls.
     */
    public DecimalFormat getInstance()
    {
        return ((DecimalFormat) get());
    }

    protected DecimalFormat initialValue()
    {
        return new DecimalFormat();
    }
}
