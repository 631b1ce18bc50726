/*
 * Keeps the latest value registered for each id, with its time and info. Counter builds on the
 * protected constructor and node class, changing only what is stored.
 */
package com.pridaria.util.jmx.impl.gauges;

import com.pridaria.util.jmx.GaugeInfo.GaugeType;

import java.util.Date;

/**
 * Keeps the last value registered for each id, with its time and info.
 */
public class Measurer extends AGauge {

	public Measurer() {
		super(GaugeType.MEASURER);
	}

	/**
	 * Lets a subclass report its own GaugeType while reusing these nodes.
	 */
	protected Measurer(GaugeType aGaugeType) {
		super(aGaugeType);
	}

	@Override
	protected Node createNode(String aId) {
		return new MeasurerNode(aId);
	}

	/**
	 * Composite values {value, time, info}.
	 */
	protected static class MeasurerNode extends Node {
		protected long mValue;
		protected long mTime;
		protected String mInfo;

		protected MeasurerNode(String aId) {
			super(aId);
		}

		@Override
		protected synchronized void register(long aValue, String aInfo, long aTime) {
			mValue = aValue;
			mTime = aTime;
			mInfo = aInfo;
		}

		@Override
		public synchronized Long getSimpleValue() {
			return mValue;
		}

		@Override
		public synchronized Object[] getCompositeValues() {
			// The time becomes a Date of the milliseconds passed to the last register.
			return new Object[] {mValue, new Date(mTime), mInfo};
		}
	}
}
