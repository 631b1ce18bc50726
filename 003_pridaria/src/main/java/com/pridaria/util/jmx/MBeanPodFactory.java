/*
 * Builds pods, preferring DisruptorBeanPod and falling back to GenericBeanPod when its classes are
 * absent at runtime. Every created or added pod is registered with one shared runner, whose single
 * daemon thread calls collectStatistics on each pod about once a second.
 */
package com.pridaria.util.jmx;

import com.pridaria.util.jmx.impl.DisruptorBeanPod;
import com.pridaria.util.jmx.impl.GenericBeanPod;

import java.util.ArrayList;
import java.util.List;

public class MBeanPodFactory {
	private MBeanPodFactory() {
	}

	private static MBeanPodFactoryRunner cRunner = new MBeanPodFactoryRunner();

	public static IMBeanPod createDefaultInstance() {
		IMBeanPod ret = null;
		
		/**
		 * Try to create disruptor based one first.
		 */
		
		try {
			// Only NoClassDefFoundError triggers the fallback; other failures propagate to the
			// caller.
			ret = new DisruptorBeanPod();
		} catch (NoClassDefFoundError e) {
			/**
			 * Fall back to generic implementation.
			 */
			ret = new GenericBeanPod();
		}

		cRunner.add(ret);

		return ret;
	}
	
	public static void addCollector(IMBeanPod pod) {
		cRunner.add(pod);
	}

	private static class MBeanPodFactoryRunner implements Runnable {

		private Thread mOwner = null;
		private boolean mStop = false;
		private final List<IMBeanPod> mPods = new ArrayList<IMBeanPod>();
		private Boolean mWait = new Boolean(false);

		public MBeanPodFactoryRunner() {
		}

		public void add(IMBeanPod pod) {
			synchronized (mPods) {
				// A pod registered twice is ignored, so it is still polled only once per round.
				if (!mPods.contains(pod))
					mPods.add(pod);
			}

			start();
		}

		public void stop() {
			mStop = true;
			synchronized (mWait) {
				mWait.notifyAll();
			}
		}

		/**
		 * Being synchronized ensures concurrent first calls create only one thread. Because mOwner
		 * stays set, the thread is never restarted after stop ends it.
		 */
		public synchronized void start() {
			if (mOwner == null) {
				mOwner = new Thread(this, "MBeanPodFactoryRunner");
				mOwner.setDaemon(true);
				mOwner.start();
			}
		}

		public void run() {

			while (!mStop) {

				try {
					synchronized (mWait) {
						// The timed wait sets the one-second period; stop's notifyAll cuts it
						// short so mStop is rechecked.
						mWait.wait(1000);
					}

					synchronized (mPods) {
						for (IMBeanPod pod : mPods) {
							try {
								pod.collectStatistics();
							} catch (ThreadDeath td) {
								// ThreadDeath is rethrown, while any other failure of one pod is
								// swallowed so the rest are still polled.
								throw td;
							} catch (Throwable e) {
							}
						}
					}
				} catch (ThreadDeath td) {
					throw td;
				} catch (InterruptedException e) {
				} catch (Throwable e) {
				}
			}
		}
	}
}
