package com.pridaria.util.concurrent.lmax;

/**
 * Helpers for setting up disruptors.
 */
public class DisruptorUtils {
	private DisruptorUtils() {
	}

	/**
	 * Returns the smallest power of two that is at least the given size, and at least 1, since a
	 * disruptor ring must have a power-of-two size.
	 */
	public static int normalizeRingSize(int aSize) {
		return aSize <= 1 ? 1 : Integer.highestOneBit(aSize - 1) << 1;
	}
}
