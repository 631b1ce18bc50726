/*
 * Builds, once per class load, the JMX open types that describe gauge values, and turns gauge
 * nodes into simple, composite or tabular data for each gauge type. For each type, a composite
 * type describes one node, a row type adds a leading string id to the same items, and a tabular
 * type indexes those rows by id. createGauge picks the gauge implementation, getOpenType reports
 * the matching type for an attribute, and the create*Data methods fill those types from IGaugeNode
 * values. The item order in each names array must match both its OpenType array and the order of
 * values a node returns.
 */
package com.pridaria.util.jmx.impl;

import com.pridaria.util.jmx.GaugeInfo.AttributeType;
import com.pridaria.util.jmx.GaugeInfo.GaugeType;
import com.pridaria.util.jmx.impl.gauges.BandwidthIncoming;
import com.pridaria.util.jmx.impl.gauges.BandwidthOutgoing;
import com.pridaria.util.jmx.impl.gauges.Counter;
import com.pridaria.util.jmx.impl.gauges.Measurer;
import com.pridaria.util.jmx.impl.gauges.Performance;

import java.util.EnumMap;
import java.util.Map;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

public class GaugeFactory {
	/**
	 * Single instance behind createGauge, because the instance method is private.
	 */
	private static final GaugeFactory cFactory = new GaugeFactory();; 

	/**
	 * Composite types describe the values of one node and are used by createCompositeData and
	 * getOpenType.
	 */
	private static final Map<GaugeType, CompositeType> cCompositeTypes = new EnumMap<GaugeType, CompositeType>(GaugeType.class);	; 
	private static final Map<GaugeType, String[]> cCompositeNames = new EnumMap<GaugeType, String[]>(GaugeType.class);	; 
	private static final Map<GaugeType, String[]> cCompositeDesc = new EnumMap<GaugeType, String[]>(GaugeType.class);	; 

	/**
	 * Row types repeat the composite items with a leading "id" item and describe each row of a
	 * table.
	 */
	private static final Map<GaugeType, CompositeType> cRowTypes = new EnumMap<GaugeType, CompositeType>(GaugeType.class);	; 
	private static final Map<GaugeType, String[]> cRowNames = new EnumMap<GaugeType, String[]>(GaugeType.class);	; 
	private static final Map<GaugeType, String[]> cRowDesc = new EnumMap<GaugeType, String[]>(GaugeType.class);	; 

	private static final Map<GaugeType, TabularType> cTabularTypes = new EnumMap<GaugeType, TabularType>(GaugeType.class);	; 

	
	static {
		// Arrays are filled before the types that read them. The CompositeType constructor checks
		// that names, descriptions and OpenTypes line up, so an item added to one array must be
		// added at the same position in all three.
		try {
			cCompositeNames.put(GaugeType.MEASURER	, new String[]
					{"value"	, "time"	, "info"}	);

			cCompositeNames.put(GaugeType.COUNTER	, new String[]
					{"value"	, "time"	, "info"}	);

			cCompositeNames.put(GaugeType.BANDWIDTH	, new String[]
					{"max"		, "avg"		, "count"	, "maxTime"	, "maxInfo"}	);

			cCompositeNames.put(GaugeType.PERFORMANCE	, new String[]
					{"min"		, "max"		, "avg"		, "count"	, "maxTime"	, "maxInfo"}	);



			cCompositeDesc.put(GaugeType.MEASURER	, new String[]
					{"value"	, "register time"	, "register info"}	);

			cCompositeDesc.put(GaugeType.COUNTER	, new String[]
					{"value"	, "register time"	, "register info"}	);

			cCompositeDesc.put(GaugeType.BANDWIDTH	, new String[]
					{"max bandwidth"	, "avg bandwidth"	, "total number of events"	, "Time when max registered"	, "Info of max registered"}	);

			cCompositeDesc.put(GaugeType.PERFORMANCE	, new String[]
					{"min performance"	, "max performance"	, "avg performance"	, "total number of events"	, "Time when max registered"	, "Info of max registered"}	);

			
			cRowNames.put(GaugeType.MEASURER	, new String[]
					{"id"	, "value"	, "time"	, "info"}	);

			cRowNames.put(GaugeType.COUNTER	, new String[]
					{"id"	, "value"	, "time"	, "info"}	);

			cRowNames.put(GaugeType.BANDWIDTH	, new String[]
					{"id"	, "max"		, "avg"		, "count"	, "maxTime"	, "maxInfo"}	);

			cRowNames.put(GaugeType.PERFORMANCE	, new String[]
					{"id"	, "min"		, "max"		, "avg"		, "count"	, "maxTime"	, "maxInfo"}	);



			cRowDesc.put(GaugeType.MEASURER	, new String[]
					{"id"	, "value"	, "register time"	, "register info"}	);
	
			cRowDesc.put(GaugeType.COUNTER	, new String[]
					{"id"	, "value"	, "register time"	, "register info"}	);
	
			cRowDesc.put(GaugeType.BANDWIDTH	, new String[]
					{"id"	, "max bandwidth"	, "avg bandwidth"	, "total number of events"	, "Time when max registered"	, "Info of max registered"}	);

			cRowDesc.put(GaugeType.PERFORMANCE	, new String[]
					{"id"	, "min performance"	, "max performance"	, "avg performance"	, "total number of events"	, "Time when max registered"	, "Info of max registered"}	);

			
			
			// Example: PERFORMANCE has six items, with min, max, avg and count as LONG, maxTime as
			// DATE and maxInfo as STRING, in the same order as its name and description arrays.
			cCompositeTypes.put(GaugeType.MEASURER	, new CompositeType("Measurer"	, "Measurer Gauge"	, cCompositeNames.get(GaugeType.MEASURER)	, cCompositeDesc.get(GaugeType.MEASURER)	, new OpenType[]{SimpleType.LONG, SimpleType.DATE    , SimpleType.STRING}));
			cCompositeTypes.put(GaugeType.COUNTER	, new CompositeType("Counter"	, "Counter Gauge"	, cCompositeNames.get(GaugeType.COUNTER)	, cCompositeDesc.get(GaugeType.COUNTER)		, new OpenType[]{SimpleType.LONG, SimpleType.DATE    , SimpleType.STRING})); 
			cCompositeTypes.put(GaugeType.BANDWIDTH	, new CompositeType("Bandwidth"	, "Bandwidth Gauge"	, cCompositeNames.get(GaugeType.BANDWIDTH)	, cCompositeDesc.get(GaugeType.BANDWIDTH)	, new OpenType[]{SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.DATE, SimpleType.STRING})); 
			cCompositeTypes.put(GaugeType.PERFORMANCE, new CompositeType("Performance"	, "Performance Gauge"	, cCompositeNames.get(GaugeType.PERFORMANCE), cCompositeDesc.get(GaugeType.PERFORMANCE)	, new OpenType[]{SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.DATE, SimpleType.STRING})); 

			// Each row type puts a STRING for "id" first, so the PERFORMANCE row has seven items.
			cRowTypes.put(GaugeType.MEASURER	, new CompositeType("Measurer"	, "Measurer Gauge"	, cRowNames.get(GaugeType.MEASURER)		, cRowDesc.get(GaugeType.MEASURER)		, new OpenType[]{SimpleType.STRING, SimpleType.LONG, SimpleType.DATE    , SimpleType.STRING}));
			cRowTypes.put(GaugeType.COUNTER	, new CompositeType("Counter"	, "Counter Gauge"	, cRowNames.get(GaugeType.COUNTER)		, cRowDesc.get(GaugeType.COUNTER)		, new OpenType[]{SimpleType.STRING, SimpleType.LONG, SimpleType.DATE    , SimpleType.STRING})); 
			cRowTypes.put(GaugeType.BANDWIDTH	, new CompositeType("Bandwidth"	, "Bandwidth Gauge"	, cRowNames.get(GaugeType.BANDWIDTH)	, cRowDesc.get(GaugeType.BANDWIDTH)		, new OpenType[]{SimpleType.STRING, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.DATE, SimpleType.STRING})); 
			cRowTypes.put(GaugeType.PERFORMANCE, new CompositeType("Performance", "Performance Gauge", cRowNames.get(GaugeType.PERFORMANCE) , cRowDesc.get(GaugeType.PERFORMANCE)	, new OpenType[]{SimpleType.STRING, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.DATE, SimpleType.STRING})); 


			// Indexed by the first row name, "id", so each node's id must be unique within a
			// table. TabularDataSupport.put rejects a second row with the same id.
			cTabularTypes.put(GaugeType.MEASURER	, new TabularType("Measurer Table" 		, "Measurer Table"		, cRowTypes.get(GaugeType.MEASURER)		, new String[] {cRowNames.get(GaugeType.MEASURER)[0]	}));
			cTabularTypes.put(GaugeType.COUNTER		, new TabularType("Counter Table" 		, "Counter Table"		, cRowTypes.get(GaugeType.COUNTER)		, new String[] {cRowNames.get(GaugeType.COUNTER)[0]		}));
			cTabularTypes.put(GaugeType.BANDWIDTH	, new TabularType("Bandwidth Table" 	, "Bandwidth Table"		, cRowTypes.get(GaugeType.BANDWIDTH)	, new String[] {cRowNames.get(GaugeType.BANDWIDTH)[0]	}));
			cTabularTypes.put(GaugeType.PERFORMANCE	, new TabularType("Performance Table" 	, "Performance Table"	, cRowTypes.get(GaugeType.PERFORMANCE)	, new String[] {cRowNames.get(GaugeType.PERFORMANCE)[0] }));
			
			
		} catch (OpenDataException ex) {
			// An OpenDataException stops the block at the failing put, leaving the later types
			// unset and only printing the stack trace.
			ex.printStackTrace();
		}
	}
	
	
	
	/**
	 * Returns a new gauge on each call. The outgoing flag only matters for BANDWIDTH.
	 */
	public static IGauge createGauge(GaugeType gaugeType, boolean outgoing) {
		return cFactory.instance(gaugeType, outgoing);
	}
	
	

	
	
	public static OpenType getOpenType(GaugeType type, AttributeType attrType) {
		// Any attribute type other than TABULAR or COMPOSITE is reported as a plain LONG, matching
		// the Long returned by createSimpleData.
		OpenType ret = SimpleType.LONG;
		if (attrType == AttributeType.TABULAR)
			ret = cTabularTypes.get(type);
		else if (attrType == AttributeType.COMPOSITE)
			ret = cCompositeTypes.get(type);
		return ret;
	}




	/**
	 * Outgoing BANDWIDTH gauges get BandwidthOutgoing and incoming ones get BandwidthIncoming. A
	 * type not listed here yields null.
	 */
	private IGauge instance(GaugeType gaugeType, boolean outgoing) {
		IGauge ret = null;
		if (gaugeType == GaugeType.MEASURER)
			ret = new Measurer();
		else if (gaugeType == GaugeType.COUNTER)
			ret = new Counter();
		else if (gaugeType == GaugeType.BANDWIDTH) {
			if (outgoing)
				ret = new BandwidthOutgoing();
			else
				ret = new BandwidthIncoming();
		}
		else if (gaugeType == GaugeType.PERFORMANCE)
			ret = new Performance();
		return ret;
	}
	


	/**
	 * Returns null when the gauge has no node for the key.
	 */
	public static Long createSimpleData(IGauge gauge, String key) {
		Long ret = null;
		IGaugeNode node = gauge.findNode(key);
		if (node != null)
			ret = node.getSimpleValue();
		return ret;
	}
	
	/**
	 * Returns null when the key has no node or when the node's values do not fit the composite
	 * type. Values are matched to names by position.
	 */
	public static CompositeData createCompositeData(IGauge gauge, String key) {
		CompositeData ret = null;
		try {
			IGaugeNode node = gauge.findNode(key);
			if (node != null)
				ret = new CompositeDataSupport(cCompositeTypes.get(gauge.getGaugeType()), 
						cCompositeNames.get(gauge.getGaugeType()), node.getCompositeValues());
		} catch (OpenDataException e) {
			e.printStackTrace();
		}
		return ret;
	}

	


	/**
	 * Builds one row per node, keyed by id. A gauge with no nodes gives an empty table, and an
	 * OpenDataException keeps the rows added before it.
	 */
	public static TabularData  createTabularData(IGauge aGauge) {
		TabularData ret = new TabularDataSupport(cTabularTypes.get(aGauge.getGaugeType()));
		try {
			for (IGaugeNode node : aGauge.getNodes())
				ret.put(new CompositeDataSupport(cRowTypes.get(aGauge.getGaugeType()), 
					cRowNames.get(aGauge.getGaugeType()), node.getRowValues()));
		} catch (OpenDataException e) {
			e.printStackTrace();
		}
		return ret;
	}







}
