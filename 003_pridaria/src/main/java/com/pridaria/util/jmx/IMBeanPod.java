/*
 * Contract for a pod that is set up by init with a list of GaugeInfo, an object name, a
 * description and a console, then started and stopped. It is fed statistic and notification events
 * by key and subkey. Per-attribute switches take an attribute name and a Boolean, and the factory
 * runner calls collectStatistics about once a second.
 */
package com.pridaria.util.jmx;

import java.util.List;

import javax.management.ObjectName;

public interface IMBeanPod  {
	public boolean init(List<GaugeInfo> aGaugesList, ObjectName aObjectName, String aDescription, IConsole aConsole);
	public void start();
	public void stop();
	public void setHeapSize(int aHeapSize);
	public boolean isEnabled();
	public void registerNotificationEvent(String aEventKey, String aEventSubkey);
	public void registerStatisticEvent(String aEventKey, String aEventSubkey, String aAttribute, Long aEventTime, String aDescription);
	/** For a primitive time or count, such as the 1 that database2 registers for each error. */
	public default void registerStatisticEvent(String aEventKey, String aEventSubkey, String aAttribute, long aEventTime, String aDescription) {
		// Boxes the primitive and forwards it to the Long overload, so implementers only supply
		// that one.
		registerStatisticEvent(aEventKey, aEventSubkey, aAttribute, Long.valueOf(aEventTime), aDescription);
	}
	public void enable(String aAttribute, Boolean aFlag);
	public void resetOnRead(String aAttribute, Boolean aFlag);
	public void collectStatistics();
}
