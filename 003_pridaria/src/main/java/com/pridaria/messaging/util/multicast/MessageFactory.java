package com.pridaria.messaging.util.multicast;

import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactorySized;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description:  Used to produce simplified implementations of IMessage.
 */
public class MessageFactory implements IMessageFactorySized, Serializable
{
	/*
	 * Shared empty array returned when a field has no value
	 */
	private static final byte[] cEmptyBytes = {};

	/**
	 * Simple IField implementation, used to wrap objects in field in the message content
	 */
	private static final class SimplifiedIField implements IField, java.io.Serializable
	{
		private static final long serialVersionUID = 1L;


		@Override
		public final boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			SimplifiedIField that = (SimplifiedIField) o;

			if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
			if (mValue == null) return that.mValue == null;
			else
			{
				// Byte arrays are compared by content, since array equals compares identity.
				if (mValue instanceof byte[] && that.mValue instanceof byte[])
					return Arrays.equals((byte[]) mValue, (byte[]) that.mValue);
				else
					return mValue.equals(that.mValue);
			}
		}

		public SimplifiedIField()
		{
		}

		@Override
		public IField.DataType getDatatype()
		{
			// Exact class matches, so Short, Float and other values report NONE; any
			// IFieldGroupList implementation reports LIST.
			if (null != mValue)
			{
				if (Integer.class.equals(mValue.getClass()))
				{
					return IField.DATATYPE_INT;
				}
				else if (String.class.equals(mValue.getClass()))
				{
					return IField.DATATYPE_STRING;
				}
				else if (IFieldGroupList.class.isAssignableFrom(mValue.getClass()))
				{
					return IField.DATATYPE_LIST;
				}
				else if (Double.class.equals(mValue.getClass()))
				{
					return IField.DATATYPE_DOUBLE;
				}
				else if (Long.class.equals(mValue.getClass()))
				{
					return IField.DATATYPE_LONG;
				}
				else if (byte[].class.equals(mValue.getClass()))
				{
					return IField.DATATYPE_BYTES;
				}
			}
			return IField.DATATYPE_NONE;
		}

		@Override
		public final String getName()
		{
			return mName;
		}

		@Override
		public final byte[] getValueBytes()
		{
			if (null == mValue)
				// No value to return
				return cEmptyBytes;
			// A copy is returned so callers cannot alter the stored array.
			if (mValue instanceof byte[])
			{
				// Create a copy of the internal byte array and return it
				byte[] bytes = new byte[((byte[]) mValue).length];
				System.arraycopy(mValue, 0, bytes, 0, bytes.length);
				return bytes;
			}
			else
			{
				// Non-byte values go out as the bytes of their text in the platform default
				// charset, e.g. int 42 gives the bytes of "42".
				return mValue.toString().getBytes();
			}
		}

		@Override
		public final double getValueDouble()
		{
			// Default return value
			double ret = 0.0d;
			try
			{
				// Parses the text form, so a null value or non-numeric text yields 0.0; an int 5
				// yields 5.0.
				ret = Double.parseDouble(getValueString());
			}
			catch (Exception e)
			{
				// Just leave as default
			}
			return ret;
		}

		@Override
		public final int getValueInt()
		{
			// Default return value
			int ret = 0;
			try
			{
				// A double value 2.0 yields 0 here, because "2.0" is not an integer literal.
				ret = Integer.parseInt(getValueString());
			}
			catch (Exception e)
			{
				// Parse failure, just leave ret value at default
			}
			return ret;
		}

		@Override
		public final IFieldGroupList getValueList()
		{
			// Default return value
			IFieldGroupList ret = null;
			// Only the exact SimplifiedIFieldGroupList class is returned;
			// setValue(IFieldGroupList) always stores that class, so lists set here come back.
			if (mValue != null && SimplifiedIFieldGroupList.class.equals(mValue.getClass()))
			{
				ret = (IFieldGroupList) mValue;
			}
			return ret;
		}

		@Override
		public final long getValueLong()
		{
			// Default return value
			long ret = 0;
			try
			{
				ret = Long.parseLong(getValueString());
			}
			catch (Exception e)
			{
				// Parse failure, just leave ret value at default
			}
			return ret;
		}

		@Override
		public final String getValueString()
		{
			// Default return value
			String ret = null;
			if (null != mValue)
				ret = mValue.toString();
			return ret;
		}

		@Override
		public int hashCode()
		{
			int result = mName != null ? mName.hashCode() : 0;
			// Byte arrays are compared by content in equals, so hash them by content too
			int valueHash = mValue instanceof byte[] ? Arrays.hashCode((byte[]) mValue) : (mValue != null ? mValue.hashCode() : 0);
			result = 31 * result + valueHash;
			return result;
		}

		@Override
		public final boolean isNullValue()
		{
			return null == mValue;
		}

		@Override
		public final void set(IField aField)
		{
			// The name is always taken; an unrecognised type leaves the value null rather than
			// unchanged.
			mName = aField.getName();
			if (IField.DATATYPE_INT.equals(aField.getDatatype()))
				setValue(aField.getValueInt());
			else if (IField.DATATYPE_STRING.equals(aField.getDatatype()))
				setValue(aField.getValueString());
			else if (IField.DATATYPE_LIST.equals(aField.getDatatype()))
				setValue(aField.getValueList());
			else if (IField.DATATYPE_DOUBLE.equals(aField.getDatatype()))
				setValue(aField.getValueDouble());
			else if (IField.DATATYPE_LONG.equals(aField.getDatatype()))
				setValue(aField.getValueLong());
			else if (IField.DATATYPE_BYTES.equals(aField.getDatatype()))
				setValueBytes(aField.getValueBytes());
			else
				mValue = null;
		}

		@Override
		public final void setName(String aName)
		{
			mName = aName;
		}

		@Override
		public final void setValue(double aValue)
		{
			mValue = new Double(aValue);
		}

		@Override
		public final void setValue(IFieldGroupList origFieldGroup)
		{
			// Stored as the same instance, so later changes to the list show through this field.
			if (origFieldGroup instanceof SimplifiedIFieldGroupList)
			{
				mValue = origFieldGroup;
			}
			else
			{
				// Create a simplified copy since we don't know what the original implementation is
				SimplifiedIFieldGroupList fieldGroupList = new SimplifiedIFieldGroupList(origFieldGroup.size());
				// Nested lists are converted too, because set() routes LIST values back through
				// this method.
				for (IFieldGroup fg : (Collection<IFieldGroup>) origFieldGroup.values())
				{
					// Create a new field group so we can set the fields
					SimplifiedIFieldGroup newFieldGroup = new SimplifiedIFieldGroup(fg.size());
					// Iterate the fields and create simplified fields, then add them
					for (IField field : (Collection<IField>) fg.values())
					{
						SimplifiedIField newIField = new SimplifiedIField();
						newIField.set(field);
						newFieldGroup.putField(newIField);
					}
					fieldGroupList.put(newFieldGroup);
				}
				mValue = fieldGroupList;
			}
		}

		@Override
		public final void setValue(int aValue)
		{
			// Autoboxed to Integer so getDatatype reports INT; long and double values box the same
			// way.
			mValue = aValue;
		}

		@Override
		public final void setValue(long aValue)
		{
			mValue = aValue;
		}

		@Override
		public final void setValue(String aValue)
		{
			mValue = aValue;
		}

		@Override
		public final void setValueBytes(byte[] aValue)
		{
			// The caller's array is kept as is; later writes to it change this field's value.
			mValue = aValue;
		}

		@Override
		public String toString()
		{
			StringBuilder stringBuffer = new StringBuilder();
			stringBuffer.append("Field [");
			stringBuffer.append(null != mName ? mName : "null");
			stringBuffer.append("] [");
			stringBuffer.append(null != mValue ? mValue.toString() : "null");
			stringBuffer.append("]");
			return stringBuffer.toString();
		}

		/**
		 * Name of the field this wraps, set via setName
		 */
		protected String mName;
		/**
		 * Value of the field this wraps, set via setValue
		 */
		protected Object mValue;
	}

	/**
	 * This is a simplified IFieldGroup implementation that wraps a Map as the underlying
	 * data store.
	 */
	private static final class SimplifiedIFieldGroup implements IFieldGroup, java.io.Serializable
	{
		private static final long serialVersionUID = 1L;


		public SimplifiedIFieldGroup(int size)
		{
			// Presized so size entries fit under the default 0.75 load factor without rehashing,
			// e.g. size 16 gives 1 + 21 = 22.
			mValues = new HashMap<>(1 + (int) (size / 0.75));
		}

		@Override
		public List getFields()
		{
			// Snapshot list, unlike values(), which is a live view of the map.
			return new ArrayList<>(mValues.values());
		}

		@Override
		public Collection values()
		{
			return mValues.values();
		}

		@Override
		public int size()
		{
			return mValues.size();
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			SimplifiedIFieldGroup that = (SimplifiedIFieldGroup) o;

			if (mValues != null ? !mValues.equals(that.mValues) : that.mValues != null) return false;

			return true;
		}

		@Override
		public final IField getField(String aName)
		{
			return mValues.get(aName);
		}

		@Override
		public final IField getFirst()
		{
			// One cursor per group: calling getFirst restarts any walk in progress, and changing
			// the map mid-walk makes the next getNext throw ConcurrentModificationException.
			mIterator = mValues.entrySet().iterator();
			if (mIterator.hasNext())
				return mIterator.next().getValue();
			else
				return null;
		}

		@Override
		public final IField getNext()
		{
			IField field = null;
			// Returns null both before getFirst has been called and once the walk is exhausted.
			if (null != mIterator)
				if (mIterator.hasNext())
					field = mIterator.next().getValue();
			return field;
		}

		@Override
		public final byte[] getValueBytes(String aName)
		{
			// A missing field gives an empty array here, while SimplifiedIMessage.getValueBytes
			// gives null.
			byte[] ret = null;
			// Find the field
			IField field = getField(aName);

			// See if we found the specific field
			if (field != null)
			{
				// We have a hit - return its value
				ret = field.getValueBytes();
			}
			// Else it's null
			else
			{
				// Didn't find it - return an empty array
				ret = cEmptyBytes;
			}

			return ret;
		}

		@Override
		public final double getValueDouble(String aName)
		{
			// Default value to return
			double ret = 0.0d;
			// Find the field
			IField field = getField(aName);

			// See if we found the specific field
			if (field != null)
			{
				// We have a hit - return its value
				ret = field.getValueDouble();
			}
			// Else it's null
			else
			{
				// Didn't find it - return 0.0
				ret = 0.0d;
			}

			return ret;
		}

		@Override
		public final int getValueInt(String aName)
		{
			// Default value to return
			int ret = 0;
			// Find the field
			IField field = getField(aName);

			// See if we found the specific field
			if (field != null)
			{
				// We have a hit - return its value
				ret = field.getValueInt();
			}
			// Else it's null
			else
			{
				// Didn't find it - return 0
				ret = 0;
			}

			return ret;
		}

		@Override
		public final IFieldGroupList getValueList(String aName)
		{
			// Default value to return
			IFieldGroupList ret = null;
			// Find the field
			IField field = getField(aName);

			// See if we found the specific field
			if (field != null)
			{
				ret = field.getValueList();
			}
			// Else it's null
			else
			{
				// Didn't find it - return null
				ret = null;
			}

			return ret;
		}

		@Override
		public final long getValueLong(String aName)
		{
			// Default value to return
			long ret = 0;
			// Find the field
			IField field = getField(aName);

			// See if we found the specific field
			if (field != null)
			{
				// We have a hit - return its value
				ret = field.getValueLong();
			}
			// Else it's null
			else
			{
				// Didn't find it - return 0
				ret = 0;
			}

			return ret;
		}

		@Override
		public final String getValueString(String aName)
		{
			// Default value to return
			String ret = null;
			// Find the field
			IField field = getField(aName);

			// See if we found the specific field
			if (null != field)
			{
				ret = field.getValueString();
			}
			// Else it's null
			else
			{
				// Didn't find it - return null
				ret = null;
			}

			return ret;
		}

		@Override
		public int hashCode()
		{
			// Only the values take part, matching equals
			return mValues != null ? mValues.hashCode() : 0;
		}

		@Override
		public final void putField(IField aField)
		{
			// Keyed by field name, so a field with the same name replaces the earlier one.
			mValues.put(aField.getName(), aField);
		}

		@Override
		public final void setValue(String aName, byte[] aValue)
		{
			// See if the field already exists
			if (mValues.containsKey(aName))
			{
				// We found the field, tell it to setValue
				mValues.get(aName).setValueBytes(aValue);
			}
			else
			{
				// We didn't find the field, create one
				SimplifiedIField field = new SimplifiedIField();
				// Set the information for the new field
				field.setName(aName);
				field.setValueBytes(aValue);
				// Add the new field
				mValues.put(aName, field);
			}
		}

		@Override
		public final void setValue(String aName, double aValue)
		{
			// See if the field already exists
			if (mValues.containsKey(aName))
			{
				// We found the field, tell it to setValue
				mValues.get(aName).setValue(aValue);
			}
			else
			{
				// We didn't find the field, create one
				SimplifiedIField field = new SimplifiedIField();
				// Set the information for the new field
				field.setName(aName);
				field.setValue(aValue);
				// Add the new field
				mValues.put(aName, field);
			}
		}

		@Override
		public final void setValue(String aName, IFieldGroupList aValue)
		{
			// See if the field already exists
			if (mValues.containsKey(aName))
			{
				// We found the field, tell it to setValue
				mValues.get(aName).setValue(aValue);
			}
			else
			{
				// We didn't find the field, create one
				SimplifiedIField field = new SimplifiedIField();
				// Set the information for the new field
				field.setName(aName);
				field.setValue(aValue);
				// Add the new field
				mValues.put(aName, field);
			}
		}

		@Override
		public final void setValue(String aName, int aValue)
		{
			// See if the field already exists
			if (mValues.containsKey(aName))
			{
				// We found the field, tell it to setValue
				mValues.get(aName).setValue(aValue);
			}
			else
			{
				// We didn't find the field, create one
				SimplifiedIField field = new SimplifiedIField();
				// Set the information for the new field
				field.setName(aName);
				field.setValue(aValue);
				// Add the new field
				mValues.put(aName, field);
			}
		}

		@Override
		public final void setValue(String aName, long aValue)
		{
			// See if the field already exists
			if (mValues.containsKey(aName))
			{
				// We found the field, tell it to setValue
				mValues.get(aName).setValue(aValue);
			}
			else
			{
				// We didn't find the field, create one
				SimplifiedIField field = new SimplifiedIField();
				// Set the information for the new field
				field.setName(aName);
				field.setValue(aValue);
				// Add the new field
				mValues.put(aName, field);
			}
		}

		@Override
		public final void setValue(String aName, String aValue)
		{
			// See if the field already exists
			if (mValues.containsKey(aName))
			{
				// We found the field, tell it to setValue
				mValues.get(aName).setValue(aValue);
			}
			else
			{
				// We didn't find the field, create one
				SimplifiedIField field = new SimplifiedIField();
				// Set the information for the new field
				field.setName(aName);
				field.setValue(aValue);
				// Add the new field
				mValues.put(aName, field);
			}
		}

		@Override
		public String toString()
		{
			StringBuilder stringBuffer = new StringBuilder();
			stringBuffer.append("FieldGroup [");
			for (Map.Entry<String, IField> entry : mValues.entrySet())
			{
				stringBuffer.append(EOL);
				stringBuffer.append(entry.getValue().toString());
			}
			stringBuffer.append(EOL);
			stringBuffer.append("]");
			return stringBuffer.toString();
		}

		/**
		 * Internal implementation of the map
		 */
		private Map<String, IField> mValues = null;

		/**
		 * Iterator used by getFirst and getNext
		 */
		private transient Iterator<Map.Entry<String, IField>> mIterator = null;
	}

	/**
	 * Simplified IFieldGroupList implementation
	 */
	private static final class SimplifiedIFieldGroupList implements IFieldGroupList, java.io.Serializable
	{
		private static final long serialVersionUID = 1L;


		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			SimplifiedIFieldGroupList that = (SimplifiedIFieldGroupList) o;

			if (fieldGroups != null ? !fieldGroups.equals(that.fieldGroups) : that.fieldGroups != null) return false;

			return true;
		}

		public SimplifiedIFieldGroupList(int size)
		{
			// Initial capacity only; the list grows as groups are added.
			fieldGroups = new ArrayList<>(size);
		}

		@Override
		public List getFields()
		{
			return new ArrayList<>(fieldGroups);
		}

		@Override
		public Collection values()
		{
			return fieldGroups;
		}

		@Override
		public final IFieldGroup getFirst()
		{
			// Same single-cursor rule as the field group: getFirst restarts the walk.
			mIterator = fieldGroups.iterator();
			if (mIterator.hasNext())
				return mIterator.next();
			else
				return null;
		}

		@Override
		public final IFieldGroup getNext()
		{
			IFieldGroup val = null;
			if (null != mIterator)
				if (mIterator.hasNext())
					val = mIterator.next();
			return val;
		}

		@Override
		public int hashCode()
		{
			return fieldGroups != null ? fieldGroups.hashCode() : 0;
		}

		@Override
		public final void put(IFieldGroup aGroup)
		{
			// Appends in order and keeps duplicates; equals is order-sensitive.
			fieldGroups.add(aGroup);
		}

		@Override
		public int size()
		{
			return fieldGroups.size();
		}

		@Override
		public String toString()
		{
			StringBuilder stringBuffer = new StringBuilder();
			stringBuffer.append("FieldGroupList [");
			for (IFieldGroup fieldGroup : fieldGroups)
			{
				stringBuffer.append(EOL);
				stringBuffer.append(fieldGroup.toString());
			}
			stringBuffer.append(EOL);
			stringBuffer.append("]");
			return stringBuffer.toString();
		}

		private List<IFieldGroup> fieldGroups = null;
		private transient Iterator<IFieldGroup> mIterator = null;
	}


	/**
	  * This is a simplified IMessage implementation backed by a field group.
	  */
	private static final class SimplifiedIMessage implements IMessage, java.io.Serializable
	{
		private static final long serialVersionUID = 1L;


		/**
		 * Create new SimplifiedIMessage object
		 */
		public SimplifiedIMessage(int size)
		{
			// Message type and session ID are ordinary fields in this group, so they count in
			// size() and appear in values().
			mFieldGroup = new SimplifiedIFieldGroup(size);
		}

		/**
		 * used for converting third party messages into our specific implementation
		 */
		public void addField(IField oldField)
		{
			// Each recognised type is rebuilt through setValue; a field with the same name is
			// updated in place.
			int type = oldField.getDatatype().getIntCode();
			if (type == IField.DATATYPE_INT.getIntCode())
			{
				setValue(oldField.getName(), oldField.getValueInt());
			}
			else if (type == IField.DATATYPE_STRING.getIntCode())
			{
				setValue(oldField.getName(), oldField.getValueString());
			}
			else if (type == IField.DATATYPE_DOUBLE.getIntCode())
			{
				setValue(oldField.getName(), oldField.getValueDouble());
			}
			else if (type == IField.DATATYPE_LONG.getIntCode())
			{
				setValue(oldField.getName(), oldField.getValueLong());
			}
			else if (type == IField.DATATYPE_BYTES.getIntCode())
			{
				setValue(oldField.getName(), oldField.getValueBytes());
			}
			else if (type == IField.DATATYPE_LIST.getIntCode())
			{
				setValue(oldField.getName(), oldField.getValueList());
			}
			else
			{
				// An unrecognised type still keeps the field's name, with a null value.
				SimplifiedIField field = new SimplifiedIField();
				field.setName(oldField.getName());
				mFieldGroup.putField(field);
			}
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			SimplifiedIMessage that = (SimplifiedIMessage) o;

			if (mFieldGroup != null ? !mFieldGroup.equals(that.mFieldGroup) : that.mFieldGroup != null) return false;

			return true;
		}

		@Override
		public final IField getField(String fieldName)
		{
			return mFieldGroup.getField(fieldName);
		}

		@Override
		public final IField getFirst()
		{
			return mFieldGroup.getFirst();
		}

		@Override
		public final String getMsgType()
		{
			String ret = null;
			// As with the session ID, a missing tag 35 field gives null.
			IField field = mFieldGroup.getField(TAG_MSGTYPE);
			if (field != null)
			{
				ret = field.getValueString();
			}
			return ret;
		}

		@Override
		public final IField getNext()
		{
			return mFieldGroup.getNext();
		}

		@Override
		public final String getSessionID()
		{
			String ret = null;
			// Session ID lives under the field name "SID"; a missing field gives null.
			IField field = mFieldGroup.getField("SID");
			if (field != null)
			{
				ret = field.getValueString();
			}
			return ret;
		}

		@Override
		public final byte[] getValueBytes(String fieldName)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				return iField.getValueBytes();
			else
				return null;
		}

		@Override
		public final double getValueDouble(String fieldName)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				return iField.getValueDouble();
			else
				return 0.0d;
		}

		@Override
		public final int getValueInt(String fieldName)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				return iField.getValueInt();
			else
				return 0;
		}

		@Override
		public final IFieldGroupList getValueList(String fieldName)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				return iField.getValueList();
			else
				return null;
		}

		@Override
		public final long getValueLong(String fieldName)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				return iField.getValueLong();
			else
				return 0;
		}

		@Override
		public final String getValueString(String fieldName)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				return iField.getValueString();
			else
				return null;
		}

		@Override
		public int hashCode()
		{
			return mFieldGroup != null ? mFieldGroup.hashCode() : 0;
		}

		@Override
		public void printState(PrintStream aOut)
		{
			aOut.print(toString());
		}

		@Override
		public final void putField(IField aField)
		{
			mFieldGroup.putField(aField);
		}

		public void setFieldGroup(IFieldGroup fieldGroup)
		{
			// The caller's group is used directly, so writes to this message go into it.
			mFieldGroup = fieldGroup;
		}

		@Override
		public final boolean setMsgType(String aType)
		{
			// Null leaves any existing type as it is; the result is always true.
			if (null != aType)
			{
				SimplifiedIField field = new SimplifiedIField();
				field.setName(TAG_MSGTYPE);
				field.setValue(aType);
				mFieldGroup.putField(field);
			}
			return true;
		}

		@Override
		public final boolean setSessionID(String aSID)
		{
			// Null leaves any existing session ID as it is; the result is always true.
			if (null != aSID)
			{
				SimplifiedIField field = new SimplifiedIField();
				field.setName("SID");
				field.setValue(aSID);
				mFieldGroup.putField(field);
			}
			return true;
		}

		@Override
		public final void setValue(String fieldName, byte[] value)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				iField.setValueBytes(value);
			else
			{
				SimplifiedIField field = new SimplifiedIField();
				field.setName(fieldName);
				field.setValueBytes(value);
				mFieldGroup.putField(field);
			}
		}

		@Override
		public final void setValue(String fieldName, double value)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				iField.setValue(value);
			else
			{
				SimplifiedIField field = new SimplifiedIField();
				field.setName(fieldName);
				field.setValue(value);
				mFieldGroup.putField(field);
			}
		}

		@Override
		public final void setValue(String fieldName, IFieldGroupList value)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				iField.setValue(value);
			else
			{
				SimplifiedIField field = new SimplifiedIField();
				field.setName(fieldName);
				field.setValue(value);
				mFieldGroup.putField(field);
			}
		}

		@Override
		public final void setValue(String fieldName, int value)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				iField.setValue(value);
			else
			{
				SimplifiedIField field = new SimplifiedIField();
				field.setName(fieldName);
				field.setValue(value);
				mFieldGroup.putField(field);
			}
		}

		@Override
		public final void setValue(String fieldName, long value)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				iField.setValue(value);
			else
			{
				SimplifiedIField field = new SimplifiedIField();
				field.setName(fieldName);
				field.setValue(value);
				mFieldGroup.putField(field);
			}
		}

		@Override
		public final void setValue(String fieldName, String value)
		{
			IField iField = mFieldGroup.getField(fieldName);
			if (null != iField)
				iField.setValue(value);
			else
			{
				SimplifiedIField field = new SimplifiedIField();
				field.setName(fieldName);
				field.setValue(value);
				mFieldGroup.putField(field);
			}
		}

		@Override
		public final List getFields()
		{
			return new ArrayList<>(mFieldGroup.getFields());
		}

		@Override
		public Collection values()
		{
			return mFieldGroup.values();
		}

		@Override
		public int size()
		{
			return mFieldGroup.size();
		}

		@Override
		public String toString()
		{
			StringBuilder stringBuffer = new StringBuilder();
			stringBuffer.append("Message [");
			stringBuffer.append(mFieldGroup.toString());
			stringBuffer.append(EOL);
			stringBuffer.append("]");
			return stringBuffer.toString();
		}

		/**
		 * Field group holding the message data, set via various methods
		 */
		private IFieldGroup mFieldGroup = null;

		/**
		 * Constant message type tag name
		 */
		protected static final String TAG_MSGTYPE = "35";
	}


	/**
	 * Platform line separator, so toString output differs between systems.
	 */
	protected static final String EOL = System.getProperty("line.separator");

	/**
	 * returns an single instance of the message factory.  Since this
	 * object contains no state unnecessary object creation can be avoided
	 * with this method
	 *
	 * @return An instance of the MessageFactory object.
	 */
	public static synchronized MessageFactory getInstance()
	{
		// Lazily created; synchronized so concurrent first calls share one instance.
		if (null == messageFactory)
			messageFactory = new MessageFactory();
		return messageFactory;
	}

	/**
	 * Method createField.
	 * @return a new empty field
	 */
	public IField createField()
	{
		// Name and value start null, so the datatype reports NONE until a value is set.
		return new SimplifiedIField();
	}

	/**
	 * Method createFieldGroup.
	 * @return a new empty field group
	 */
	public IFieldGroup createFieldGroup()
	{
		return new SimplifiedIFieldGroup(16);
	}

	/**
	 * Method createFieldGroupList.
	 * @return a new empty field group list
	 */
	public IFieldGroupList createFieldGroupList()
	{
		return new SimplifiedIFieldGroupList(2);
	}

	/**
	 * Creates an IMessage from the supplied field group. If the group is itself an IMessage,
	 * its message type, session ID and fields are copied; otherwise the group is used directly.
	 *
	 * @param data - the field group to build the message from
	 *
	 * @return - the created, initialized IMessage
	 */
	public IMessage createMessage(IFieldGroup data)
	{
		SimplifiedIMessage newMessage = new SimplifiedIMessage(data.size());
		// Type and session ID are set first; the copied fields, which include tag 35 and SID, then
		// update those same fields in place.
		if (data instanceof IMessage)
		{
			IMessage oldMessage = (IMessage) data;
			newMessage.setMsgType(oldMessage.getMsgType());
			newMessage.setSessionID(oldMessage.getSessionID());
			for (IField oldField : (Collection<IField>) oldMessage.values())
			{
				newMessage.addField(oldField);
			}
		}
		else
		{
			// Not copied: the message shares the caller's group and its later changes.
			newMessage.setFieldGroup(data);
		}

		return newMessage;
	}

	/**
	 * Method createMessage.
	 * @param msgType - the message type to initialize
	 * @return the created message
	 */
	public IMessage createMessage(String msgType)
	{
		SimplifiedIMessage simplifiedIMessage = new SimplifiedIMessage(16);
		simplifiedIMessage.setMsgType(msgType);
		return simplifiedIMessage;
	}

	/**
	 * Method createMessage.
	 * @param msgType - the message type to initialize
	 * @param sessionId - the session ID to set against the message
	 * @return the created message
	 */
	public IMessage createMessage(String sessionId, String msgType)
	{
		// Argument order is session ID first, then message type.
		return createMessage(sessionId, msgType, 16);
	}

	/**
	 * Method createMessage.
	 * @param aSessionID
	 * @param aMsgType
	 * @param aSize
	 * @return the created message
	 */
	public IMessage createMessage(String aSessionID, String aMsgType, int aSize)
	{
		SimplifiedIMessage simplifiedIMessage = new SimplifiedIMessage(aSize);
		// A null session ID or type leaves that field absent.
		simplifiedIMessage.setSessionID(aSessionID);
		simplifiedIMessage.setMsgType(aMsgType);
		return simplifiedIMessage;
	}

	/**
	 * Method createFieldGroup.
	 * @param aSize
	 * @return a new empty field group
	 */
	public IFieldGroup createFieldGroup(int aSize)
	{
		return new SimplifiedIFieldGroup(aSize);
	}

	/**
	 * Method createFieldGroupList.
	 * @param aSize
	 * @return a new empty field group list
	 */
	public IFieldGroupList createFieldGroupList(int aSize)
	{
		return new SimplifiedIFieldGroupList(2);
	}


	private static MessageFactory messageFactory = null;
	private static final long serialVersionUID = 1L;
}
