package com.pridaria.util.jmx.impl.gauges;

import com.pridaria.util.jmx.GaugeInfo.GaugeType;

import java.util.Date;

/**
 * Minimum, maximum and average of the values registered for each id (call durations), their
 * count, and the time and info of the largest one. Its simple value is the average.
 */
public class Performance extends AGauge {

	public Performance() {
		super(GaugeType.PERFORMANCE);
	}

	@Override
	protected Node createNode(String aId) {
		return new PerformanceNode(aId);
	}

	/**
	 * Composite values {min, max, avg, count, maxTime, maxInfo}.
	 */
	private static class PerformanceNode extends Node {
		private long mMin;
		private long mMax;
		private long mSum;
		private long mCount;
		private long mMaxTime;
		private String mMaxInfo;

		PerformanceNode(String aId) {
			super(aId);
		}

		@Override
		protected synchronized void register(long aValue, String aInfo, long aTime) {
			if (mCount == 0 || aValue < mMin)
				mMin = aValue;
			if (mCount == 0 || aValue > mMax) {
				mMax = aValue;
				mMaxTime = aTime;
				mMaxInfo = aInfo;
			}
			mSum += aValue;
			mCount++;
		}

		@Override
		public synchronized Long getSimpleValue() {
			return mSum / mCount;
		}

		@Override
		public synchronized Object[] getCompositeValues() {
			return new Object[] {mMin, mMax, mSum / mCount, mCount, new Date(mMaxTime), mMaxInfo};
		}
	}
}
