/*
 * Holds the fixed description of one gauge: the attribute it is published under, the statistic
 * event key and subkey that feed it, its gauge and attribute kinds, and three flags. The two
 * shorter constructors chain to the nine-argument one, so they default to not subkey-full, and the
 * seven-argument form also defaults to enabled. After construction only the reset-on-read, enabled
 * and subkey-full flags can change.
 */
package com.pridaria.util.jmx;

public class GaugeInfo {
	
	// Fields 
	
	public enum GaugeType {MEASURER, COUNTER, BANDWIDTH, PERFORMANCE}
	public enum AttributeType {SIMPLE, COMPOSITE, TABULAR}
	
	private String mAttribteName;
	private String mAttributeDescription;
	private String mStatisticEventKey;
	private String mStatisticEventSubkey;
	private GaugeType mGaugeType;
	private AttributeType mAttributeType;
	/**
	 * The initial false is always overwritten by the constructor argument.
	 */
	private boolean mResetOnRead = false;
	private boolean mSubKeyFull = false;
	
	/**
	 * Every constructor replaces this initial true; the seven-argument form passes true
	 * explicitly.
	 */
	private boolean mEnabled = true;

	// Constructors

	public GaugeInfo(String aAttribteName, String aAttributeDescription, String aStatisticEventKey, String aStatisticEventSubkey,
			GaugeType aGaugeType, AttributeType aAttributeType, boolean aResetOnRead) {
		// Delegates with enabled true and subkey-full false.
		this(aAttribteName, aAttributeDescription, aStatisticEventKey, aStatisticEventSubkey, aGaugeType, aAttributeType, aResetOnRead, true, false);
	}

	public GaugeInfo(String aAttribteName, String aAttributeDescription, String aStatisticEventKey, String aStatisticEventSubkey,
			GaugeType aGaugeType, AttributeType aAttributeType, boolean aResetOnRead, boolean aEnabled) {
		// Delegates with subkey-full false, keeping the caller's enabled flag.
		this(aAttribteName, aAttributeDescription, aStatisticEventKey, aStatisticEventSubkey, aGaugeType, aAttributeType, aResetOnRead, aEnabled, false);
	}

	public GaugeInfo(String aAttribteName, String aAttributeDescription, String aStatisticEventKey, String aStatisticEventSubkey,
			GaugeType aGaugeType, AttributeType aAttributeType, boolean aResetOnRead, boolean aEnabled, boolean aSubKeyFull ) {
		mAttribteName = aAttribteName;
		mAttributeDescription = aAttributeDescription;
		mStatisticEventKey = aStatisticEventKey;
		mStatisticEventSubkey = aStatisticEventSubkey;
		mGaugeType = aGaugeType;
		mAttributeType = aAttributeType;
		mResetOnRead = aResetOnRead;
		mEnabled = aEnabled;
		mSubKeyFull = aSubKeyFull;
	}

	// Properties 
	
	public String getAttribteName() {
		return mAttribteName;
	}

	public String getAttributeDescription() {
		return mAttributeDescription;
	}

	public String getStatisticEventKey() {
		return mStatisticEventKey;
	}

	public String getStatisticEventSubkey() {
		return mStatisticEventSubkey;
	}

	public GaugeType getGaugeType() {
		return mGaugeType;
	}

	public AttributeType getAttributeType() {
		return mAttributeType;
	}

	public boolean getResetOnRead() {
		return mResetOnRead;
	}

	public void setResetOnRead(boolean flag) {
		mResetOnRead = flag;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
	
	public void setEnabled(boolean flag) {
		mEnabled  = flag;
	}
	 
	public void setSubKeyFull( boolean flag) {
		mSubKeyFull = flag;		
	}
	
	public boolean isSubKeyFull() {
		return mSubKeyFull;		
	}

}
