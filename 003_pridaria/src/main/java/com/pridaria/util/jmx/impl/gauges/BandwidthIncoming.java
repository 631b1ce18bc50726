package com.pridaria.util.jmx.impl.gauges;

import com.pridaria.util.jmx.GaugeInfo.GaugeType;

import java.util.Date;

/**
 * Bandwidth of each id: the values registered within one collector tick (about a second) are
 * summed, and each tick closes that window. It keeps the largest window with its time and the
 * info of its last event, the average over the ticks since the id first came, and the count of
 * events. Its simple value is the last closed window.
 */
public class BandwidthIncoming extends AGauge {

	public BandwidthIncoming() {
		super(GaugeType.BANDWIDTH);
	}

	@Override
	protected Node createNode(String aId) {
		return new BandwidthNode(aId);
	}

	/**
	 * Composite values {max, avg, count, maxTime, maxInfo}; maxTime is null until a window
	 * closes.
	 */
	private static class BandwidthNode extends Node {
		private long mWindow;
		private String mWindowInfo;
		private long mLast;
		private long mMax;
		private long mTotal;
		private long mTicks;
		private long mCount;
		private Date mMaxTime;
		private String mMaxInfo;

		BandwidthNode(String aId) {
			super(aId);
		}

		@Override
		protected synchronized void register(long aValue, String aInfo, long aTime) {
			mWindow += aValue;
			mWindowInfo = aInfo;
			mCount++;
		}

		@Override
		protected synchronized void idle(long aTime) {
			if (mWindow > mMax) {
				mMax = mWindow;
				mMaxTime = new Date(aTime);
				mMaxInfo = mWindowInfo;
			}
			mTotal += mWindow;
			mTicks++;
			mLast = mWindow;
			mWindow = 0;
		}

		@Override
		public synchronized Long getSimpleValue() {
			return mLast;
		}

		@Override
		public synchronized Object[] getCompositeValues() {
			return new Object[] {mMax, mTicks == 0 ? 0L : mTotal / mTicks, mCount, mMaxTime, mMaxInfo};
		}
	}
}
