package com.pridaria.util.jmx.impl.gauges;

import com.pridaria.util.jmx.GaugeInfo.GaugeType;
import com.pridaria.util.jmx.impl.IGauge;
import com.pridaria.util.jmx.impl.IGaugeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the gauges: one node per id, created by the first event for that id and kept in that
 * order. The gauge's lock guards its nodes; each node also locks itself, so a reader sees its
 * values from one moment.
 */
public abstract class AGauge implements IGauge {
	private final GaugeType mGaugeType;
	private final Map<String, Node> mNodes = new LinkedHashMap<String, Node>();

	protected AGauge(GaugeType aGaugeType) {
		mGaugeType = aGaugeType;
	}

	protected abstract Node createNode(String aId);

	@Override
	public GaugeType getGaugeType() {
		return mGaugeType;
	}

	@Override
	public synchronized IGaugeNode findNode(String aId) {
		return mNodes.get(aId);
	}

	@Override
	public synchronized Collection<IGaugeNode> getNodes() {
		return new ArrayList<IGaugeNode>(mNodes.values());
	}

	@Override
	public synchronized void register(String aId, long aValue, String aInfo, long aTime) {
		Node node = mNodes.get(aId);
		if (node == null) {
			node = createNode(aId);
			mNodes.put(aId, node);
		}
		node.register(aValue, aInfo, aTime);
	}

	@Override
	public synchronized void idle(long aTime) {
		for (Node node : mNodes.values())
			node.idle(aTime);
	}

	/**
	 * Drops every node, so a read after a reset shows only what came after it.
	 */
	@Override
	public synchronized void reset() {
		mNodes.clear();
	}

	/**
	 * The values kept for one id.
	 */
	protected abstract static class Node implements IGaugeNode {
		private final String mId;

		protected Node(String aId) {
			mId = aId;
		}

		protected abstract void register(long aValue, String aInfo, long aTime);

		/**
		 * Called about once a second; only gauges that measure per second use it.
		 */
		protected void idle(long aTime) {
		}

		@Override
		public Object[] getRowValues() {
			Object[] values = getCompositeValues();
			Object[] ret = new Object[values.length + 1];
			ret[0] = mId;
			System.arraycopy(values, 0, ret, 1, values.length);
			return ret;
		}
	}
}
