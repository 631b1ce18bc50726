package com.pridaria.util.jmx.impl;

import com.pridaria.util.jmx.GaugeInfo.GaugeType;

import java.util.Collection;

/**
 * A gauge of one GaugeInfo: it keeps one node per id, fed by register, aged by idle about once
 * a second, and emptied by reset. GenericGaugeDatabase writes it and GenericMBean reads it from
 * other threads; holding the gauge's lock makes a read and a reset one step.
 */
public interface IGauge {
	public GaugeType getGaugeType();
	public IGaugeNode findNode(String aId);
	public Collection<IGaugeNode> getNodes();
	public void register(String aId, long aValue, String aInfo, long aTime);
	public void idle(long aTime);
	public void reset();
}
