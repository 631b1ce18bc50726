package com.pridaria.messaging.util;

import java.text.SimpleDateFormat;

/**
 * DateFormat should not be shared by multiple threads
 * use ThreadLocal to make it thread safe
 */
public class ThreadSafeDateFormat extends ThreadLocal
{
    /**
     * Each thread gets its own instance, created by initialValue on its first call.
     */
    public SimpleDateFormat getInstance()
    {
        return (SimpleDateFormat) get();
    }

    protected Object initialValue()
    {
        return new SimpleDateFormat();
    }
}
