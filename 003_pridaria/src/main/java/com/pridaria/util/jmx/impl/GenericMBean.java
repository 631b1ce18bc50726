/*
 * Exposes a pod's gauges over JMX as a dynamic MBean. The pod must call the four setters before
 * registering it, because reads and operations use the gauge database, the GaugeInfo list, the pod
 * and the console they supply. A read finds the GaugeInfo by attribute name, locks its gauge,
 * turns it into open data through GaugeFactory, and empties the gauge when that info resets on
 * read. The operations route enable and resetOnRead to the pod and commandLine to the console. sos
 * sends notifications numbered by an atomic counter.
 */
package com.pridaria.util.jmx.impl;

import com.pridaria.util.jmx.GaugeInfo;
import com.pridaria.util.jmx.GaugeInfo.AttributeType;
import com.pridaria.util.jmx.IConsole;
import com.pridaria.util.jmx.IMBeanPod;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;

/**
 * A dynamic MBean with one read-only attribute per GaugeInfo, typed by GaugeFactory.getOpenType.
 * A read of a gauge that resets on read empties it in the same step. The operations enable and
 * resetOnRead go to the pod, commandLine to the console.
 */
public class GenericMBean extends NotificationBroadcasterSupport implements IMBean {
	/**
	 * Class names used as parameter types in the operation descriptions that getMBeanInfo builds.
	 */
	private static final String BOOLEAN = Boolean.class.getName();
	private static final String STRING = String.class.getName();

	private GenericGaugeDatabase mGaugeDatabase = null;
	private IConsole mConsole = null;
	private IMBeanPod mPod = null;
	private List<GaugeInfo> mGaugeInfos = null;
	/**
	 * incrementAndGet makes the first sequence number 1 and keeps the numbers unique across
	 * calling threads.
	 */
	private final AtomicLong mSequence = new AtomicLong();

	@Override
	public void setGaugeDatabase(GenericGaugeDatabase aGaugeDatabase) {
		mGaugeDatabase = aGaugeDatabase;
	}

	@Override
	public void setConsole(IConsole aConsole) {
		mConsole = aConsole;
	}

	@Override
	public void setMBeanPod(IMBeanPod aPod) {
		mPod = aPod;
	}

	@Override
	public void setGaugeInfo(List<GaugeInfo> aGaugeInfos) {
		mGaugeInfos = aGaugeInfos;
	}

	/**
	 * The MBean itself is the source; the MBeanServer hands listeners its ObjectName instead.
	 */
	@Override
	public void sos(String aType, String aDescription) {
		sendNotification(new Notification(aType, this, mSequence.incrementAndGet(), aDescription));
	}

	@Override
	public Object getAttribute(String aAttribute) throws AttributeNotFoundException {
		// The scan does not stop at a match, so with duplicate attribute names the last matching
		// GaugeInfo is used.
		GaugeInfo info = null;
		for (GaugeInfo each : mGaugeInfos)
			if (each.getAttribteName().equals(aAttribute))
				info = each;
		if (info == null)
			throw new AttributeNotFoundException(aAttribute);
		IGauge gauge = mGaugeDatabase.getGauge(info);
		Object ret;
		// Holding the gauge's lock while building the data and resetting keeps a concurrent
		// register out of that gap; otherwise an event could be wiped by the reset without ever
		// being read.
		synchronized (gauge) {
			// A table takes every node. Composite and simple data read only the one node named by
			// the GaugeInfo's subkey, which is where GenericGaugeDatabase files those events.
			if (info.getAttributeType() == AttributeType.TABULAR)
				ret = GaugeFactory.createTabularData(gauge);
			else if (info.getAttributeType() == AttributeType.COMPOSITE)
				ret = GaugeFactory.createCompositeData(gauge, info.getStatisticEventSubkey());
			else
				ret = GaugeFactory.createSimpleData(gauge, info.getStatisticEventSubkey());
			if (info.getResetOnRead())
				gauge.reset();
		}
		return ret;
	}

	@Override
	public AttributeList getAttributes(String[] aAttributes) {
		AttributeList ret = new AttributeList();
		// Unknown names are skipped instead of failing the whole request, so the returned list can
		// be shorter than the request.
		for (String name : aAttributes) {
			try {
				ret.add(new Attribute(name, getAttribute(name)));
			} catch (AttributeNotFoundException ex) {
			}
		}
		return ret;
	}

	@Override
	public void setAttribute(Attribute aAttribute) throws AttributeNotFoundException {
		// getMBeanInfo marks every attribute non-writable, so any write is refused.
		throw new AttributeNotFoundException("Read-only attribute " + aAttribute.getName());
	}

	@Override
	public AttributeList setAttributes(AttributeList aAttributes) {
		// An empty list reports that no attribute was set.
		return new AttributeList();
	}

	@Override
	public Object invoke(String aActionName, Object[] aParams, String[] aSignature) throws ReflectionException {
		Object ret = null;
		// Both pod operations expect a String key and a Boolean flag. A commandLine call with no
		// console set falls through to the last branch and is reported as an unknown operation.
		if ("enable".equals(aActionName))
			mPod.enable((String) aParams[0], (Boolean) aParams[1]);
		else if ("resetOnRead".equals(aActionName))
			mPod.resetOnRead((String) aParams[0], (Boolean) aParams[1]);
		else if ("commandLine".equals(aActionName) && mConsole != null)
			ret = mConsole.commandLine((String) aParams[0]);
		else
			throw new ReflectionException(new NoSuchMethodException(aActionName));
		return ret;
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		// One attribute per GaugeInfo, in list order: readable, not writable, and not an
		// is-getter.
		MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[mGaugeInfos.size()];
		for (int i = 0; i < attributes.length; i++) {
			GaugeInfo info = mGaugeInfos.get(i);
			attributes[i] = new OpenMBeanAttributeInfoSupport(info.getAttribteName(), info.getAttributeDescription(),
					GaugeFactory.getOpenType(info.getGaugeType(), info.getAttributeType()), true, false, false);
		}
		MBeanParameterInfo key = new MBeanParameterInfo("key", STRING, "statistic event key, or all");
		MBeanParameterInfo flag = new MBeanParameterInfo("flag", BOOLEAN, "on or off");
		MBeanOperationInfo[] operations = new MBeanOperationInfo[] {
				new MBeanOperationInfo("enable", "Turns the gauges of a key, or all, on or off",
						new MBeanParameterInfo[] {key, flag}, "void", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("resetOnRead", "Sets whether reading the gauge of a key resets it",
						new MBeanParameterInfo[] {key, flag}, "void", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("commandLine", "Runs a console command",
						new MBeanParameterInfo[] {new MBeanParameterInfo("command", STRING, "command line")}, STRING,
						MBeanOperationInfo.ACTION)};
		// No constructors are advertised. The notification info comes from
		// NotificationBroadcasterSupport.
		return new MBeanInfo(getClass().getName(), "Statistics gauges", attributes, null, operations,
				getNotificationInfo());
	}
}
