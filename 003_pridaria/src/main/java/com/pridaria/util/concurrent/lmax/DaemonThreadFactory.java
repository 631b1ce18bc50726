package com.pridaria.util.concurrent.lmax;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates daemon threads named by the prefix followed by a running number, so a disruptor's
 * handler threads never keep the JVM alive.
 */
public class DaemonThreadFactory implements ThreadFactory {
	private final String mPrefix;
	private final AtomicInteger mCount = new AtomicInteger();

	public DaemonThreadFactory(String aPrefix) {
		mPrefix = aPrefix;
	}

	@Override
	public Thread newThread(Runnable aRunnable) {
		Thread ret = new Thread(aRunnable, mPrefix + mCount.incrementAndGet());
		ret.setDaemon(true);
		return ret;
	}
}
