package com.pridaria.util.jmx.impl;

import com.pridaria.util.Util;
import com.pridaria.util.jmx.GaugeInfo;
import com.pridaria.util.jmx.IConsole;
import com.pridaria.util.jmx.IMBeanPod;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import org.apache.commons.logging.Log;

/**
 * The pod used when the disruptor classes are absent: the same MBean and gauges as
 * DisruptorBeanPod, but each event is applied at once on the calling thread (the gauges lock
 * themselves). Events count from init until stop; it has no ring, so the heap size is unused.
 */
public class GenericBeanPod implements IMBeanPod {
	private static final Log cLogger = Util.getLog(GenericBeanPod.class);

	protected boolean mEnabled = true;
	protected volatile boolean mStopped = false;
	protected IMBean mMBean = null;
	protected GenericGaugeDatabase mGaugeDatabase = null;
	protected Map<String, List<GaugeInfo>> mGaugeInfos = null;

	@Override
	public boolean init(List<GaugeInfo> aGaugeInfos, ObjectName aName, String aDescription, IConsole aConsole) {
		boolean ret = false;
		try {
			mGaugeDatabase = new GenericGaugeDatabase(aGaugeInfos);
			mMBean = new GenericMBean();
			mMBean.setGaugeDatabase(mGaugeDatabase);
			mMBean.setConsole(aConsole);
			mMBean.setMBeanPod(this);
			// As in DisruptorBeanPod, gauges that share a key are kept together under it.
			mGaugeInfos = new HashMap<String, List<GaugeInfo>>();
			for (GaugeInfo info : aGaugeInfos)
				mGaugeInfos.computeIfAbsent(info.getStatisticEventKey(), k -> new ArrayList<GaugeInfo>()).add(info);
			mMBean.setGaugeInfo(aGaugeInfos);
			ManagementFactory.getPlatformMBeanServer().registerMBean(mMBean, aName);
			ret = true;
		} catch (Exception ex) {
			cLogger.error("Failed to init JMX", ex);
		}
		if (!ret)
			mMBean = null;
		return ret;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
		mStopped = true;
	}

	@Override
	public void setHeapSize(int aHeapSize) {
	}

	@Override
	public boolean isEnabled() {
		return mMBean != null && mEnabled;
	}

	@Override
	public void collectStatistics() {
		if (mMBean != null && !mStopped)
			mGaugeDatabase.idle();
	}

	@Override
	public void registerStatisticEvent(String aKey, String aSubkey, String aSubkey2, Long aValue, String aInfo) {
		if (mMBean != null && mEnabled && !mStopped) {
			List<GaugeInfo> gaugeInfos = mGaugeInfos.get(aKey);
			if (gaugeInfos != null && gaugeInfos.stream().anyMatch(GaugeInfo::isEnabled))
				mGaugeDatabase.register(new StatisticEvent(StatisticEvent.Kind.STATISTIC, aKey, aSubkey, aSubkey2, aValue, aInfo));
		}
	}

	/**
	 * Notifications bypass the enabled flags, as in DisruptorBeanPod.
	 */
	@Override
	public void registerNotificationEvent(String aType, String aDescription) {
		if (mMBean != null && !mStopped)
			mMBean.sos(aType, aDescription);
	}

	@Override
	public void enable(String aKey, Boolean aFlag) {
		// A null, empty or "all" key sets the global flag. An unknown key is ignored.
		if (aKey == null || aKey.length() == 0 || "all".equalsIgnoreCase(aKey)) {
			mEnabled = aFlag;
		} else {
			List<GaugeInfo> infos = mGaugeInfos.get(aKey);
			if (infos != null)
				for (GaugeInfo info : infos)
					info.setEnabled(aFlag);
		}
	}

	@Override
	public void resetOnRead(String aKey, Boolean aFlag) {
		List<GaugeInfo> infos = mGaugeInfos.get(aKey);
		if (infos != null)
			for (GaugeInfo info : infos)
				info.setResetOnRead(aFlag);
	}
}
