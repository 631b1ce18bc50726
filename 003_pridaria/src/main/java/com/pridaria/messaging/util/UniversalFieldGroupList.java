/*
 * Keeps field groups in insertion order and adds per-thread cursor iteration through getFirst and
 * getNext, tracked in a WeakHashMap keyed by Thread as in UniversalFieldGroup. Its stream format
 * is the group count followed by each group in UniversalFieldGroup's format. writeExternal casts
 * each element to UniversalFieldGroup, so groups added through put or add must be of that class
 * for the list to be written.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.WeakHashMap;

/**
 * This class implements universal FieldGroupList data structure that can hold any supported
 * data types. It is used by IMessageData/IMessage universal objects.
 */
public class UniversalFieldGroupList extends ArrayList<IFieldGroup> implements IFieldGroupList, Externalizable {


	private static final long serialVersionUID = 8685172194447836115L;

	private WeakHashMap mIteratorMap;

    /**
     * Default constructor of UniversalFieldGroupList class
     *
     */
    public UniversalFieldGroupList() {
        super();
    }

    public UniversalFieldGroupList(int capacity) {
        super(capacity);
    }

    public UniversalFieldGroupList(IFieldGroupList aGroupList) {
        // Capacity is the source size, or 2 for null; each source group is copied into a new
        // UniversalFieldGroup, which copies its fields too.
        super((aGroupList == null) ? 2 : aGroupList.size());

        if (aGroupList != null) {
            Iterator it = aGroupList.values().iterator();
            while (it.hasNext()) {

                put(new UniversalFieldGroup((IFieldGroup)it.next()));
            }
        }
    }

    public void put(IFieldGroup aGroup) {
        add(aGroup);
    }

    public List getFields() {
        return new ArrayList<IFieldGroup>(this);
    }

    public Collection values() {
        // Returns the list itself, so changes through the collection alter this list; getFields
        // returns a copy instead.
        return this;
    }

    /**
     * Replaces the calling thread's cursor with a new one and returns the first group, or null on
     * an empty list.
     */
    public synchronized IFieldGroup getFirst() {
        Object nextObject = null;

        if (mIteratorMap == null) {
            mIteratorMap = new java.util.WeakHashMap();
        }

        Iterator iterator = listIterator();

        // keep iterator
        mIteratorMap.put(Thread.currentThread(), iterator);

        // get the first object
        if (iterator.hasNext() == true) {
            nextObject = iterator.next();
        }

        // if list is empty remove this iterator
        if(nextObject == null) {
            mIteratorMap.remove(Thread.currentThread());
        }

        return (IFieldGroup)nextObject;
    }

    /**
     * Returns null at the end and drops the cursor, so the following call restarts at the first
     * group; a null element stored in the list also ends the walk this way.
     */
    public synchronized IFieldGroup getNext() {
        Object nextObject = null;

        Iterator iterator = null;

        if(mIteratorMap != null) {
            iterator = (Iterator)mIteratorMap.get(Thread.currentThread());
        }

        // continue using existing iterator
        if(iterator != null) {
            if(iterator.hasNext() == true) {
                nextObject = iterator.next();
            }

            if(nextObject == null) {
                mIteratorMap.remove(Thread.currentThread());
            }
        }
        else {
            // if iterator was not found, find the first object
            nextObject = this.getFirst();
        }

        return (IFieldGroup)nextObject;
    }

    public String toString() {
        StringBuilder ret = new StringBuilder();

        int i = 0;
        // Numbers groups from 1, e.g. "1:\ta=1;\n2:\tb=2;\n".
        for (ListIterator li = listIterator(); li.hasNext();) {
            i++;
            ret.append(i).append(":\t").append(li.next()).append("\n");
        }

        return ret.toString();
    }

    public void readExternal(ObjectInput aObjectInput)
            throws IOException, ClassNotFoundException {

        int size = aObjectInput.readInt();

        // Existing groups are dropped so the list holds exactly the groups read.
        clear();

        for (int i = 0; i < size; i++) {

            UniversalFieldGroup ufg = new UniversalFieldGroup();
            ufg.readExternal(aObjectInput);
            add(ufg);
        }
    }

    public void writeExternal(ObjectOutput aObjectOutput) throws IOException {
        aObjectOutput.writeInt(size());

        for(int i = 0; i < size(); i++){
            UniversalFieldGroup fg = (UniversalFieldGroup) get(i);
            fg.writeExternal(aObjectOutput);
        }

    }
}
