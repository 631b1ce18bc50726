/*
 * Maps each field name to a UniversalField and offers typed setters and getters that create or
 * read those fields by name; missing names read as null or 0. The setters and putField each store
 * a fresh UniversalField, which writeExternal relies on when it casts every value. getFirst and
 * getNext give each calling thread its own cursor over the fields, kept in a WeakHashMap keyed by
 * Thread. The stream format is the entry count followed by each key and field in iteration order.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class implements universal FieldGroup data structure that can hold any supported
 * data types. It is used by IMessageData/IMessage universal objects.
 */
public class UniversalFieldGroup extends HashMap<String, IField> implements IFieldGroup, Externalizable {

	private static final long serialVersionUID = -6548334081567575950L;

    /**
     * Map to keep iterators for each thread
     */
    private WeakHashMap mIteratorMap;

    /**
     * Used only to size the map in the size constructor; it equals HashMap's default load factor.
     */
    private static double cLoadFactor = 0.75;

    /**
     * Default constructor of UniversalFieldGroup class
     *
     */
    public UniversalFieldGroup() {
        super(16);
    }

    /**
     * "Size" constructor of UniversalFieldGroup class
     *
     */
    public UniversalFieldGroup(int aSize) {
        // Capacity is 1 + aSize / 0.75, so 12 fields ask for 17 and all 12 fit before HashMap
        // would resize.
        super((1 + (int) ((double) aSize / cLoadFactor)));
    }

    public UniversalFieldGroup(IFieldGroup aGroup) {
        this((aGroup == null) ? 16 : aGroup.size());

        if (aGroup != null) {
            // Each field is copied through putField and keyed by its own name, not by the source's
            // key.
            Iterator it = aGroup.values().iterator();
            while (it.hasNext()) {
                putField((IField)it.next());
            }
        }
    }

    public void setValue(String aName, String aValue) {
        // Replaces any field already stored under aName.
        put(aName, new UniversalField(aName, aValue));
    }

    public String getValueString(String aName) {
        String ret = null;

        // Returns null when no field has this name; the numeric getters return 0 the same way.
        IField fld = (IField)get(aName);

        if(fld != null) {
            ret = fld.getValueString();
        }

        return ret;
    }

    public void setValue(String aName, double aValue) {
        put(aName, new UniversalField(aName, aValue));
    }

    public double getValueDouble(String aName) {
        double ret = 0;

        IField fld = (IField)get(aName);

        if(fld != null) {
            ret = fld.getValueDouble();
        }

        return ret;
    }

    public long getValueLong(String aName) {
        long ret = 0;

        IField fld = (IField)get(aName);

        if(fld != null) {
            ret = fld.getValueLong();
        }

        return ret;
    }

    public void setValue(String aName, int aValue) {
        put(aName, new UniversalField(aName, aValue));
    }

    public void setValue(String aName, long aValue) {
        put(aName, new UniversalField(aName, aValue));
    }

    public int getValueInt(String aName) {
        int ret = 0;

        IField fld = (IField)get(aName);

        if(fld != null) {
            ret = fld.getValueInt();
        }

        return ret;
    }

    public void setValue(String aName, IFieldGroupList aValue) {
        // The field starts with no type and then takes the list through setValue; a null list
        // leaves it stored with type NONE, and a non-null list is kept as given rather than
        // copied.
        IField field = new UniversalField(aName, (IFieldGroupList)null);

        field.setValue(aValue);
        put(aName, field);
    }

    public IFieldGroupList getValueList(String aName) {
        IFieldGroupList ret = null;

        IField fld = (IField)get(aName);

        if(fld != null) {
            ret = fld.getValueList();
        }

        return ret;
    }

    /**
     * Joins each field's text with a trailing ';' in HashMap order, e.g. "a=1;b=x;".
     */
    public String toString() {
        StringBuilder ret = new StringBuilder();

        Iterator it = keySet().iterator();

        while(it.hasNext()) {
            String key = (String)it.next();

            IField value = (IField)get(key);

            ret.append(value).append(";");
        }

        return ret.toString();
    }

    public List getFields() {
        // A snapshot copy, so adding to it does not change the group.
        return new ArrayList<IField>(values());
    }

    /**
     * Starts a new cursor for the calling thread, replacing any it had, and returns the first
     * field in HashMap order, or null when empty, in which case the cursor is dropped.
     */
    public synchronized IField getFirst() {
        IField ret = null;

        Collection values = values();
        Iterator iterator = values.iterator();

        // keep iterator
        if(mIteratorMap == null) {
            mIteratorMap = new java.util.WeakHashMap();
        }

        mIteratorMap.put(Thread.currentThread(), iterator);

        if(iterator.hasNext() == true) {
            ret = (IField)iterator.next();
        }

        if(ret == null) {
            mIteratorMap.remove(Thread.currentThread());
        }

        return ret;
    }

    /**
     * Continues the calling thread's cursor; at the end it returns null and drops the cursor, so
     * the next call starts over through getFirst. With fields A and B: getFirst gives A, getNext
     * B, then null, then A again. Putting or removing fields between calls makes the HashMap
     * iterator throw ConcurrentModificationException.
     */
    public synchronized IField getNext() {
        IField ret = null;

        Iterator iterator = null;

        if (mIteratorMap != null) {
            iterator = (Iterator)mIteratorMap.get(Thread.currentThread());
        }

        if(iterator != null) {
            if(iterator.hasNext() == true) {
                ret = (IField)iterator.next();
            }

            if(ret == null) {
                mIteratorMap.remove(Thread.currentThread());
            }
        }
        else {
            ret = this.getFirst();
        }

        return ret;
    }

    public void putField(IField aField) {

        if(aField != null) {
            // Stores a new UniversalField built from aField rather than aField itself; a field
            // with a null name goes under the null key.
            put(aField.getName(), new UniversalField(aField));
        }
    }

    public IField getField(String aName) {
        return get(aName);
    }

    public void setValue(String aName, byte[] aValue) {
        put(aName, new UniversalField(aName, aValue));
    }

    public byte[] getValueBytes(String aName) {
        byte[] ret = null;

        UniversalField fld = (UniversalField)get(aName);

        if (fld != null) {
            ret = fld.getValueBytes();
        }

        return ret;
    }

    public void readExternal(ObjectInput aObjectInput)
            throws IOException, ClassNotFoundException {

        // Adds the entries read to whatever the map already holds; a key already present is
        // overwritten.
        int size = aObjectInput.readInt();

        for (int i = 0; i < size; i++) {
            String key = aObjectInput.readUTF();
            UniversalField ufValue = new UniversalField();
            ufValue.readExternal(aObjectInput);
            put(key, ufValue);
        }
    }

    private static void writeString(ObjectOutput aObjectOutput, String aString)
            throws IOException {

        aObjectOutput.writeShort(aString.length());
        aObjectOutput.writeChars(aString);
    }

    public void writeExternal(ObjectOutput aObjectOutput) throws IOException {
        aObjectOutput.writeInt(size());

        for(Iterator iterator = entrySet().iterator(); iterator.hasNext();) {
          Map.Entry e = (Map.Entry)iterator.next();
            // The map key is written, not the field's name, and readExternal restores the field
            // under that key.
            aObjectOutput.writeUTF((String)e.getKey());
          UniversalField uf = ((UniversalField)e.getValue());
          uf.writeExternal(aObjectOutput);
        }
    }

}
