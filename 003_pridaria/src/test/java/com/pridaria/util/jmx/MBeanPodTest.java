/*
 * Runs each test twice, once with the factory's default pod, which is checked to be a
 * DisruptorBeanPod, and once with a GenericBeanPod added to the factory's collector. setUp inits
 * the pod with seven gauges under a new ObjectName on the platform MBeanServer and starts it.
 * Tests then feed events through registerStatisticEvent and read the gauges back as JMX attributes
 * or call operations with invoke. Events are handled apart from the calling thread, so flush()
 * waits until a fresh MARK value shows before anything is read. tearDown stops the pod and
 * unregisters its name, so every test begins with nothing registered under its name.
 */
package com.pridaria.util.jmx;

import static com.pridaria.util.jmx.GaugeInfo.AttributeType.COMPOSITE;
import static com.pridaria.util.jmx.GaugeInfo.AttributeType.SIMPLE;
import static com.pridaria.util.jmx.GaugeInfo.AttributeType.TABULAR;
import static com.pridaria.util.jmx.GaugeInfo.GaugeType.BANDWIDTH;
import static com.pridaria.util.jmx.GaugeInfo.GaugeType.COUNTER;
import static com.pridaria.util.jmx.GaugeInfo.GaugeType.MEASURER;
import static com.pridaria.util.jmx.GaugeInfo.GaugeType.PERFORMANCE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridaria.util.jmx.impl.DisruptorBeanPod;
import com.pridaria.util.jmx.impl.GenericBeanPod;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * A statistics pod registered on the platform MBeanServer, fed with events and read back over
 * JMX: once as MBeanPodFactory gives it (the disruptor pod), once as the GenericBeanPod.
 */
@RunWith(Parameterized.class)
public class MBeanPodTest {
	/**
	 * Gives each test's pod its own ObjectName, because all tests share the platform server.
	 */
	private static final AtomicInteger cCount = new AtomicInteger();
	/**
	 * Signature of the (key, flag) operations, resetOnRead and enable, when they are invoked
	 * through the server.
	 */
	private static final String[] KEY_FLAG = {String.class.getName(), Boolean.class.getName()};

	@Parameters(name = "{0}")
	public static Object[] pods() {
		return new Object[] {"disruptor", "generic"};
	}

	/**
	 * The runner fills this with "disruptor" or "generic" from pods() before setUp runs.
	 */
	@Parameter
	public String mKind;

	private final MBeanServer mServer = ManagementFactory.getPlatformMBeanServer();
	private IMBeanPod mPod;
	private List<GaugeInfo> mGauges;
	private ObjectName mName;
	/**
	 * The last mark sent by flush; it grows by one per call, so each flush waits for a value not
	 * yet seen.
	 */
	private long mMark;

	@Before
	public void setUp() throws Exception {
		mPod = createPod();
		// The disruptor's ring takes only powers of two; the generic pod has no ring.
		mPod.setHeapSize(1000);
		mName = new ObjectName("com.pridaria.test:type=Pod,name=" + cCount.incrementAndGet());
		mGauges = gauges();
		// init gives false when the name cannot be registered, as initOnTakenNameFails shows; the
		// console lambda echoes its command so commandLineGoesToConsole can see what reached it.
		assertTrue(mPod.init(mGauges, mName, "test pod", command -> "echo " + command));
		mPod.start();
	}

	@After
	public void tearDown() throws Exception {
		mPod.stop();
		mServer.unregisterMBean(mName);
	}

	private IMBeanPod createPod() {
		if ("disruptor".equals(mKind)) {
			IMBeanPod ret = MBeanPodFactory.createDefaultInstance();
			assertTrue(ret instanceof DisruptorBeanPod);
			return ret;
		}
		IMBeanPod ret = new GenericBeanPod();
		// Only the generic pod is added to the factory's collector here; the default instance is
		// used as the factory returns it.
		MBeanPodFactory.addCollector(ret);
		return ret;
	}

	private static List<GaugeInfo> gauges() {
		// Calls, CallTotal and Sessions all take key CALL; Sessions takes only subkey Q0, with
		// rows keyed subkey.session as in Q0.S2. Load takes only subkey cpu, and Mark holds the
		// last MARK value.
		return Arrays.asList(
				new GaugeInfo("Calls", "calls per command", "CALL", null, PERFORMANCE, TABULAR, false),
				new GaugeInfo("CallTotal", "all calls", "CALL", null, PERFORMANCE, COMPOSITE, false),
				new GaugeInfo("Sessions", "last Q0 call per session", "CALL", "Q0", MEASURER, TABULAR, false, true, true),
				new GaugeInfo("Errors", "all errors", "ERROR", null, COUNTER, SIMPLE, false),
				new GaugeInfo("Traffic", "bytes per second", "BYTES", null, BANDWIDTH, COMPOSITE, false),
				new GaugeInfo("Load", "cpu load", "LOAD", "cpu", MEASURER, COMPOSITE, false),
				new GaugeInfo("Mark", "last mark", "MARK", null, MEASURER, SIMPLE, false));
	}

	private Object read(String aAttribute) throws Exception {
		return mServer.getAttribute(mName, aAttribute);
	}

	/**
	 * The events of one thread are handled in order, so once a new mark shows, all that this
	 * thread registered before it (and the threads it joined) are in the gauges.
	 */
	private void flush() throws Exception {
		// A boxed Long, so that equals compares it by value with the Long the attribute gives.
		Long mark = ++mMark;
		mPod.registerStatisticEvent("MARK", "m", null, mark, null);
		long end = System.currentTimeMillis() + 5000;
		// Fails after five seconds if the mark is never handled.
		while (!mark.equals(read("Mark"))) {
			assertTrue("mark not handled", System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
	}

	@Test
	public void eventsFromThreadsReadThroughServer() throws Exception {
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			final int thread = t;
			threads[t] = new Thread(() -> {
				for (long i = 1; i <= 10; i++) {
					// Threads 0 and 2 use Q0 and threads 1 and 3 use Q1, each sending values 1 to
					// 10. Q0 thus gets 20 calls with min 1, max 10 and count 20, and its avg is 5,
					// the long result of 110 / 20.
					mPod.registerStatisticEvent("CALL", "Q" + thread % 2, "S" + thread, i, "QID=" + thread + "/" + i);
					// Four threads with ten errors each give Errors 40.
					mPod.registerStatisticEvent("ERROR", "Q" + thread % 2, null, 1L, "ORA-00001");
					// Forty events of 100 bytes each; at most all 4000 bytes fall in a single
					// window.
					mPod.registerStatisticEvent("BYTES", "in", null, 100L, "T" + thread);
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		mPod.registerStatisticEvent("LOAD", "cpu", null, 42L, "busy");
		// The gpu event is outside Load's cpu subkey, so Load keeps 42 and busy.
		mPod.registerStatisticEvent("LOAD", "gpu", null, 7L, "other subkey");
		flush();

		TabularData calls = (TabularData) read("Calls");
		assertEquals(2, calls.size());
		CompositeData q0 = calls.get(new Object[] {"Q0"});
		assertEquals(Arrays.asList(1L, 10L, 5L, 20L), Arrays.asList(q0.getAll(new String[] {"min", "max", "avg", "count"})));
		CompositeData total = (CompositeData) read("CallTotal");
		assertEquals(40L, total.get("count"));
		// maxInfo is the info of the event with the maximum value, whose QID ends in /10.
		assertTrue(((String) total.get("maxInfo")).endsWith("/10"));
		TabularData sessions = (TabularData) read("Sessions");
		assertEquals(2, sessions.size());
		// Two rows, Q0.S0 and Q0.S2, from the Q0 threads; each holds its last value, 10.
		assertEquals(10L, sessions.get(new Object[] {"Q0.S2"}).get("value"));
		assertEquals(40L, read("Errors"));
		CompositeData load = (CompositeData) read("Load");
		assertEquals(Arrays.asList(42L, "busy"), Arrays.asList(load.getAll(new String[] {"value", "info"})));
		assertNotNull(load.get("time"));

		// Bandwidth windows close on the collector's tick, about once a second.
		long end = System.currentTimeMillis() + 5000;
		CompositeData traffic = (CompositeData) read("Traffic");
		assertEquals(40L, traffic.get("count"));
		// max stays 0 until the collector has closed a window.
		while ((Long) traffic.get("max") == 0) {
			assertTrue("no collector tick", System.currentTimeMillis() < end);
			Thread.sleep(20);
			traffic = (CompositeData) read("Traffic");
		}
		long max = (Long) traffic.get("max");
		// A window's total is a sum of 100-byte events, so it is a multiple of 100 and no more
		// than 4000.
		assertTrue(max + " per tick", max <= 4000 && max % 100 == 0);
		assertNotNull(traffic.get("maxTime"));
	}

	@Test
	public void resetOnRead() throws Exception {
		// With reset on read, a read gives the value and clears the gauge, so the second read of
		// Errors gives null.
		mServer.invoke(mName, "resetOnRead", new Object[] {"ERROR", true}, KEY_FLAG);
		for (int i = 0; i < 3; i++)
			mPod.registerStatisticEvent("ERROR", "Q1", null, 1L, "ORA-00001");
		flush();
		assertEquals(3L, read("Errors"));
		assertNull(read("Errors"));
		// Mark has another key and is not reset by reads.
		assertEquals(mMark, read("Mark"));
	}

	@Test
	public void enableAndDisableGauge() throws Exception {
		// A disabled key drops its events, so Errors never gets a value.
		mPod.enable("ERROR", false);
		mPod.registerStatisticEvent("ERROR", "Q1", null, 1L, "dropped");
		flush();
		assertNull(read("Errors"));
		mServer.invoke(mName, "enable", new Object[] {"ERROR", true}, KEY_FLAG);
		mPod.registerStatisticEvent("ERROR", "Q1", null, 1L, "counted");
		// "all" turns off the whole pod and its next event is dropped; the pod is on again before
		// flush, so the MARK event is handled and only "counted" is in Errors.
		mPod.enable("all", false);
		assertFalse(mPod.isEnabled());
		mPod.registerStatisticEvent("ERROR", "Q1", null, 1L, "dropped");
		mPod.enable("all", true);
		flush();
		assertEquals(1L, read("Errors"));
	}

	@Test
	public void gaugesOfOneKeyGoTogether() throws Exception {
		// the key's last gauge alone off, the others still count
		mGauges.get(2).setEnabled(false);
		// With Sessions off, the CALL event still reaches CallTotal and Calls.
		mPod.registerStatisticEvent("CALL", "Q1", "S1", 5L, "one");
		flush();
		assertEquals(1L, ((CompositeData) read("CallTotal")).get("count"));
		// Reset on read for CALL: the first read of Calls shows the row, the second finds the
		// table empty.
		mServer.invoke(mName, "resetOnRead", new Object[] {"CALL", true}, KEY_FLAG);
		assertEquals(1, ((TabularData) read("Calls")).size());
		assertEquals(0, ((TabularData) read("Calls")).size());
	}

	@Test
	public void notificationReachesListener() throws Exception {
		BlockingQueue<Notification> received = new LinkedBlockingQueue<Notification>();
		mServer.addNotificationListener(mName, (notification, handback) -> received.add(notification), null, null);
		// The notification still arrives with the pod disabled; its source is the pod's
		// ObjectName.
		mPod.enable("all", false);
		mPod.registerNotificationEvent("ALERT", "database down");
		Notification notification = received.poll(5, TimeUnit.SECONDS);
		assertNotNull(notification);
		assertEquals(Arrays.asList("ALERT", "database down", mName),
				Arrays.asList(notification.getType(), notification.getMessage(), notification.getSource()));
	}

	@Test
	public void commandLineGoesToConsole() throws Exception {
		// The commandLine operation hands its argument to the console lambda given in setUp and
		// returns its result.
		assertEquals("echo status", mServer.invoke(mName, "commandLine", new Object[] {"status"}, new String[] {String.class.getName()}));
	}

	@Test
	public void unknownAttributeIsNotFound() throws Exception {
		// A name that matches no gauge gives AttributeNotFoundException from the server.
		try {
			read("Nothing");
			fail();
		} catch (AttributeNotFoundException ex) {
		}
	}

	@Test
	public void initOnTakenNameFails() throws Exception {
		// mName is already taken by mPod, so init gives false and the new pod stays disabled.
		IMBeanPod pod = createPod();
		assertFalse(pod.init(gauges(), mName, "same name", null));
		assertFalse(pod.isEnabled());
		pod.start();
		pod.registerStatisticEvent("ERROR", "Q1", null, 1L, "ignored");
		// start, registering and collecting on the failed pod throw nothing, and its event never
		// reaches mPod's Errors, which stays null after flush.
		pod.collectStatistics();
		flush();
		assertNull(read("Errors"));
	}
}
