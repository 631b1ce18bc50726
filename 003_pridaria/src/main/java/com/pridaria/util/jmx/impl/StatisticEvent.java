package com.pridaria.util.jmx.impl;

/**
 * One event handed to a pod: a statistic for the gauges, an idle tick of the collector, or a
 * notification. The disruptor pod preallocates these as ring slots (kind NONE) and refills them.
 */
public class StatisticEvent {
	public enum Kind {NONE, IDLE, STATISTIC, NOTIFICATION}

	private Kind mKind;
	private String mKey;
	private String mSubkey;
	private String mSubkey2;
	private Long mValue;
	private String mInfo;

	public StatisticEvent(Kind aKind, String aKey, String aSubkey, String aSubkey2, Long aValue, String aInfo) {
		fill(aKind, aKey, aSubkey, aSubkey2, aValue, aInfo);
	}

	public void fill(Kind aKind, String aKey, String aSubkey, String aSubkey2, Long aValue, String aInfo) {
		mKind = aKind;
		mKey = aKey;
		mSubkey = aSubkey;
		mSubkey2 = aSubkey2;
		mValue = aValue;
		mInfo = aInfo;
	}

	/**
	 * Back to an empty slot, so the ring holds no references to old values.
	 */
	public void clear() {
		fill(Kind.NONE, null, null, null, null, null);
	}

	public Kind getKind() {
		return mKind;
	}

	public String getKey() {
		return mKey;
	}

	public String getSubkey() {
		return mSubkey;
	}

	public String getSubkey2() {
		return mSubkey2;
	}

	public Long getValue() {
		return mValue;
	}

	public String getInfo() {
		return mInfo;
	}
}
