package com.pridaria.util.jmx.impl;

/**
 * The values of one gauge node (one id) as GaugeFactory turns them into open data: a single
 * Long, the composite values in the order of the gauge type's composite names, or the same
 * values after the node's id for a table row.
 */
public interface IGaugeNode {
	public Long getSimpleValue();
	public Object[] getCompositeValues();
	public Object[] getRowValues();
}
