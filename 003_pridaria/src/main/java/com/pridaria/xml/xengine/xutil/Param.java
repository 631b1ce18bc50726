package com.pridaria.xml.xengine.xutil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One named parameter of a command, or one named value handed to it: its name, type, value and
 * the placeholder positions it fills. An IN param may fill several positions; an OUT param has one.
 */
public class Param {

	private String mName;
	private String mUpperName;
	private boolean mOut;
	private int mType;
	private String mTypeName;
	private Object mValue;
	private List<Integer> mIndeces = new ArrayList<Integer>(1);

	/**
	 * An index of -1 means the value is matched by name and fills no placeholder of its own.
	 * aOut marks an OUT param of a call.
	 */
	public Param(String aName, int aIndex, boolean aOut, int aType, String aTypeName, Object aValue) {
		mName = aName;
		mUpperName = aName == null ? null : aName.toUpperCase();
		mOut = aOut;
		mType = aType;
		mTypeName = aTypeName;
		mValue = aValue;
		if (aIndex > 0)
			mIndeces.add(aIndex);
	}

	public String getName() {
		return mName;
	}

	/**
	 * The name in upper case, the key under which commands and factories look a param up.
	 */
	public String getUpperName() {
		return mUpperName;
	}

	public String getTypeName() {
		return mTypeName;
	}

	public Object getValue() {
		return mValue;
	}

	public void setValue(Object aValue) {
		mValue = aValue;
	}

	/**
	 * The first placeholder position, 0 when the param has none.
	 */
	public int getIndex() {
		return mIndeces.isEmpty() ? 0 : mIndeces.get(0);
	}

	/**
	 * All placeholder positions, in the order they were added.
	 */
	public Iterator<Integer> getIndeces() {
		return mIndeces.iterator();
	}

	public void addIndex(int aIndex) {
		mIndeces.add(aIndex);
	}

	public String toString() {
		return (mOut ? "OUT " : "") + mName + ":" + mTypeName + "(" + mType + ")" + mIndeces + "=" + mValue;
	}
}
