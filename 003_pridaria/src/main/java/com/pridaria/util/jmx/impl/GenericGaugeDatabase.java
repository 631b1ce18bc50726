package com.pridaria.util.jmx.impl;

import com.pridaria.util.jmx.GaugeInfo;
import com.pridaria.util.jmx.GaugeInfo.AttributeType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one gauge per GaugeInfo and routes statistic events to them. An event goes to every
 * enabled GaugeInfo with its key; one with a subkey takes only events of that subkey. A table
 * keeps a row per event subkey (subkey and subkey2 joined by '.' when the GaugeInfo is
 * subkey-full); a simple or composite attribute keeps its events in the one node named by its
 * subkey, so one without a subkey sums up all events of its key.
 */
public class GenericGaugeDatabase {
	private final Map<GaugeInfo, IGauge> mGauges = new LinkedHashMap<GaugeInfo, IGauge>();

	public GenericGaugeDatabase(List<GaugeInfo> aGaugeInfos) {
		// Nothing in GaugeInfo gives a direction, so bandwidth gauges are incoming ones.
		for (GaugeInfo info : aGaugeInfos)
			mGauges.put(info, GaugeFactory.createGauge(info.getGaugeType(), false));
	}

	public IGauge getGauge(GaugeInfo aGaugeInfo) {
		return mGauges.get(aGaugeInfo);
	}

	/**
	 * Closes the per-second windows of the gauges; the collector calls it about once a second.
	 */
	public void idle() {
		long now = System.currentTimeMillis();
		for (IGauge gauge : mGauges.values())
			gauge.idle(now);
	}

	public void register(StatisticEvent aEvent) {
		long now = System.currentTimeMillis();
		for (Map.Entry<GaugeInfo, IGauge> entry : mGauges.entrySet()) {
			GaugeInfo info = entry.getKey();
			String subkey = info.getStatisticEventSubkey();
			if (!info.isEnabled() || !info.getStatisticEventKey().equals(aEvent.getKey())
					|| (subkey != null && !subkey.equals(aEvent.getSubkey())))
				continue;
			String id = subkey;
			if (info.getAttributeType() == AttributeType.TABULAR) {
				id = aEvent.getSubkey();
				if (info.isSubKeyFull() && aEvent.getSubkey2() != null)
					id = id + "." + aEvent.getSubkey2();
			}
			entry.getValue().register(id, aEvent.getValue(), aEvent.getInfo(), now);
		}
	}
}
