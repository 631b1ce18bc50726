/*
 * Collects gauge statistics and operator notifications for one JMX MBean by queueing them on a
 * Disruptor ring buffer and applying them on a single consumer thread. init builds the gauge
 * database, registers a GenericMBean under the given name and creates the Disruptor, and start
 * must follow init before any queued event is processed. Any thread may publish through
 * collectStatistics, registerStatisticEvent or registerNotificationEvent. Each of these claims a
 * slot without blocking and drops its event when the ring is full. The inner EventHandler then
 * routes each event by kind to the gauge database or the MBean, so gauge updates happen on the
 * consumer thread.
 */
package com.pridaria.util.jmx.impl;

import com.pridaria.util.concurrent.lmax.DaemonThreadFactory;
import com.pridaria.util.concurrent.lmax.DisruptorUtils;
import com.pridaria.util.jmx.GaugeInfo;
import com.pridaria.util.jmx.IConsole;
import com.pridaria.util.jmx.IMBeanPod;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.ExceptionHandler;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceReportingEventHandler;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public class DisruptorBeanPod implements IMBeanPod {
	Log mLogger = LogFactory.getLog(DisruptorBeanPod.class.getName());

	/**
	 * Ring size read by init. setHeapSize only takes effect when called before init, because the
	 * Disruptor is built once there.
	 */
	protected int mHeapSize = 1024 * 64;
	protected boolean mEnabled = true;
	/**
	 * Non-null only after a successful init. Every publishing method and isEnabled treat null as
	 * an inactive pod and do nothing.
	 */
	protected IMBean mMBean = null;
	protected Disruptor<StatisticEvent> mDisruptor = null;
	protected GenericGaugeDatabase mGaugeDatabase = null;
	/**
	 * Maps each statistic key to all gauges sharing it, so enable and resetOnRead with one key act
	 * on every subkey gauge at once.
	 */
	protected Map<String, List<GaugeInfo>> mGaugeInfos = null;
	/**
	 * Set only once registration has succeeded, so a failure in init unregisters exactly what was
	 * registered and nothing else.
	 */
	private ObjectName mRegisteredName = null;
	
	public DisruptorBeanPod() {
	}

	@Override
	public void resetOnRead(String key, Boolean enable) {
		List<GaugeInfo> infos = mGaugeInfos.get(key);
		if (infos != null)
			for (GaugeInfo info : infos)
				info.setResetOnRead(enable);
	}

	@Override
	public boolean isEnabled() {
		return mMBean != null && mEnabled;
	}

	@Override
	public void setHeapSize(int aHeapSize) {
		mHeapSize = DisruptorUtils.normalizeRingSize(aHeapSize);
	}

	@Override
	public boolean init(List<GaugeInfo> gaugeInfos, ObjectName name, String aDescription, IConsole aConsole) {
		boolean ret = false;
		try {
			mGaugeDatabase = new GenericGaugeDatabase(gaugeInfos);
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			mMBean = new GenericMBean();
			mMBean.setGaugeDatabase(mGaugeDatabase);
			mMBean.setConsole(aConsole);
			mMBean.setMBeanPod(this);
			mGaugeInfos = new HashMap<String, List<GaugeInfo>>();
			// Gauges that share a key, each with its own subkey, are kept together under it.
			for (GaugeInfo info : gaugeInfos)
				mGaugeInfos.computeIfAbsent(info.getStatisticEventKey(), k -> new ArrayList<GaugeInfo>()).add(info);
			mMBean.setGaugeInfo(gaugeInfos);
			mbs.registerMBean(mMBean, name);
			mRegisteredName = name;
			// Multi-producer because any application thread may publish. BlockingWaitStrategy
			// parks the consumer thread instead of spinning while the ring is empty.
			mDisruptor = new Disruptor<StatisticEvent>(new StatisticEventFactory(),
					mHeapSize,
					new DaemonThreadFactory(name+"-"),
					ProducerType.MULTI,
					new BlockingWaitStrategy());
			mDisruptor.setDefaultExceptionHandler(new ExceptionHandlerWrapper<StatisticEvent>(this));
			mDisruptor.handleEventsWith(new EventHandler(this));
			mLogger.debug(name + " initated Statistic disruptor with ringbuffer size {}..." + mDisruptor.getRingBuffer().getBufferSize());
			ret = true;
		} catch (Exception ex) {
			mLogger.error("Failed to init JMX", ex);
			ret = false;
		}
		// On any failure the MBean is unregistered and cleared, which turns every other method of
		// the pod into a no-op.
		if (!ret) {
			unregisterMBean();
			mMBean = null;
		}
		return ret;
	}

	@Override
	public void start() {
		if (mMBean != null)
			mDisruptor.start();
	}

	@Override
	public void stop() {
		if (mMBean != null) {
			// The field is cleared before shutdown so that publishers reading it afterwards get
			// null and drop their event instead of publishing into a stopping Disruptor.
			Disruptor<StatisticEvent> disruptor = mDisruptor;
			mDisruptor = null;
			if (disruptor != null)
				disruptor.shutdown();
		}
	}

	private void unregisterMBean() {
		if (mRegisteredName != null) {
			try {
				ManagementFactory.getPlatformMBeanServer().unregisterMBean(mRegisteredName);
			} catch (Exception ex) {
				mLogger.error("Failed to unregister JMX", ex);
			}
			mRegisteredName = null;
		}
	}

	@Override
	public void collectStatistics() {
		if (mMBean != null) {
			try {
				// The field is read once into a local. After stop it is null, and the resulting
				// NullPointerException is caught below, so the event is dropped without logging.
				Disruptor<StatisticEvent> disruptor = mDisruptor;
				// tryNext throws InsufficientCapacityException instead of waiting when the ring is
				// full, so a caller is never blocked by a slow consumer.
				long seq = disruptor.getRingBuffer().tryNext();
				StatisticEvent event = disruptor.get(seq);
				// IDLE events carry no data. The consumer runs the gauge database's idle step for
				// them.
				event.fill(StatisticEvent.Kind.IDLE, null, null, null, null, null);
				disruptor.getRingBuffer().publish(seq);
			} catch (InsufficientCapacityException ex) {
				mLogger.error("JMX.InsufficientCapacityException. Skip Event");
			} catch (NullPointerException ex) {
			}
		}
	}

	@Override
	public void registerStatisticEvent(String key, String subkey, String subkey2, Long value, String info) {
		if (mMBean != null && mEnabled) {
			List<GaugeInfo> gaugeInfos = mGaugeInfos.get(key);
			// Events are queued only when the pod is enabled and at least one gauge under this key
			// is enabled. A key with no gauges drops the event here.
			if (gaugeInfos != null && gaugeInfos.stream().anyMatch(GaugeInfo::isEnabled)) {
				try {
					Disruptor<StatisticEvent> disruptor = mDisruptor;
					long seq = disruptor.getRingBuffer().tryNext();
					StatisticEvent event = disruptor.get(seq);
					event.fill(StatisticEvent.Kind.STATISTIC, key, subkey, subkey2, value, info);
					disruptor.getRingBuffer().publish(seq);
				} catch (InsufficientCapacityException ex) {
					mLogger.error("JMX.InsufficientCapacityException. Skip Event");
				} catch (NullPointerException ex){
				}
			}
		}
	}

	@Override
	public void registerNotificationEvent(String type, String description) {
		if (mMBean != null) {	// don't check mEnabled flag!
			try {
				Disruptor<StatisticEvent> disruptor = mDisruptor;
				long seq = disruptor.getRingBuffer().tryNext();
				StatisticEvent event = disruptor.get(seq);
				// The notification type travels in the subkey slot and the description in info,
				// and onEvent passes both to the MBean's sos.
				event.fill(StatisticEvent.Kind.NOTIFICATION, null, type, null, 0L, description);
				disruptor.getRingBuffer().publish(seq);
			} catch (InsufficientCapacityException ex) {
				mLogger.error("JMX.InsufficientCapacityException. Skip Event");
			} catch (NullPointerException ex) {
			}
		}
	}

	@Override
	public void enable(String key, Boolean enable) {
		// A null, empty or "all" key, in any letter case, switches the whole pod. Any other key
		// switches only its own gauges and leaves the global flag as it is.
		if (key == null || key.length() == 0 || "all".equalsIgnoreCase(key)) {
			mEnabled = enable;
		} else {
			List<GaugeInfo> infos = mGaugeInfos.get(key);
			if (infos != null)
				for (GaugeInfo info : infos)
					info.setEnabled(enable);
		}
	}


	/**
	 * Pre-fills every ring slot with a NONE event. onEvent ignores NONE, so a slot that was never
	 * published has no effect.
	 */
	private class StatisticEventFactory implements EventFactory<StatisticEvent> {
		@Override
		public StatisticEvent newInstance() {
			return new StatisticEvent(StatisticEvent.Kind.NONE, null, null, null, null, null);
		}
	}

	/**
	 * Logging without rethrowing lets the Disruptor keep processing events after one of them
	 * fails.
	 */
	private class ExceptionHandlerWrapper<T> implements ExceptionHandler<T> {
		DisruptorBeanPod mPod = null;

		public ExceptionHandlerWrapper(DisruptorBeanPod aPod) {
			mPod = aPod;
		}

		@Override
		public void handleEventException(Throwable ex, long sequence, T event) {
			mPod.mLogger.error("JMXEventException", ex);
		}

		@Override
		public void handleOnStartException(Throwable ex) {
			mPod.mLogger.error("JMXStartException", ex);
		}

		@Override
		public void handleOnShutdownException(Throwable ex) {
			mPod.mLogger.error("JMXShutdownException", ex);
		}
	}


	public class EventHandler implements SequenceReportingEventHandler<StatisticEvent> {
		private static final int NOTIFY_PROGRESS_THRESHOLD = 50;
		private Sequence mSequenceCallback;
		private int counter;
		DisruptorBeanPod mPod = null;

		public EventHandler(DisruptorBeanPod aPod) {
			mPod = aPod;
		}

		@Override
		public void setSequenceCallback(Sequence aSequenceCallback) {
			mSequenceCallback = aSequenceCallback;
		}

		@Override
		public void onEvent(StatisticEvent event, long sequence, boolean endOfBatch) throws Exception {
			if (event.getKind() == StatisticEvent.Kind.IDLE)
				mGaugeDatabase.idle();
			else if (event.getKind() == StatisticEvent.Kind.NOTIFICATION)
				mMBean.sos(event.getSubkey(), event.getInfo());
			else if (event.getKind() == StatisticEvent.Kind.STATISTIC)
				mGaugeDatabase.register(event);
			// Clearing drops the references the slot holds, so processed values are not kept alive
			// until the slot is reused.
			event.clear();
			// Progress is reported every 51 events: counter must reach 51 before the check passes,
			// then it resets to 0. This lets a long batch release its slots before the batch ends.
			if (mSequenceCallback != null && ++counter > NOTIFY_PROGRESS_THRESHOLD) {
				mSequenceCallback.set(sequence);
				counter = 0;
			}
		}
	}

}
