package com.pridaria.util.jmx.impl;

import com.pridaria.util.jmx.GaugeInfo;
import com.pridaria.util.jmx.IConsole;
import com.pridaria.util.jmx.IMBeanPod;

import java.util.List;

import javax.management.DynamicMBean;
import javax.management.NotificationEmitter;

/**
 * The MBean a pod registers: its attributes are the gauges of its GaugeInfo list, read from the
 * gauge database; sos sends a JMX notification.
 */
public interface IMBean extends DynamicMBean, NotificationEmitter {
	public void setGaugeDatabase(GenericGaugeDatabase aGaugeDatabase);
	public void setConsole(IConsole aConsole);
	public void setMBeanPod(IMBeanPod aPod);
	public void setGaugeInfo(List<GaugeInfo> aGaugeInfos);
	public void sos(String aType, String aDescription);
}
