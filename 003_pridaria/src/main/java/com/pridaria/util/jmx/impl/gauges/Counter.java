package com.pridaria.util.jmx.impl.gauges;

import com.pridaria.util.jmx.GaugeInfo.GaugeType;

/**
 * Adds up the values registered for each id (an error counted with 1 each time), keeping the
 * time and info of the last one.
 */
public class Counter extends Measurer {

	public Counter() {
		super(GaugeType.COUNTER);
	}

	@Override
	protected Node createNode(String aId) {
		return new CounterNode(aId);
	}

	private static class CounterNode extends MeasurerNode {
		CounterNode(String aId) {
			super(aId);
		}

		@Override
		protected synchronized void register(long aValue, String aInfo, long aTime) {
			super.register(mValue + aValue, aInfo, aTime);
		}
	}
}
