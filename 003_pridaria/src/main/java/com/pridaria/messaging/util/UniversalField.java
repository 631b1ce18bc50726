/*
 * Holds one named value whose kind is recorded in mDataType: an int, long, double, String, byte
 * array or nested field-group list, or nothing at all. Each setter records the kind together with
 * the value, and the typed getters read it back, converting between the three numeric kinds and
 * parsing strings where asked. set(IField) and the copy constructor rebuild a field from any
 * IField implementation, wrapping lists as UniversalFieldGroupList so the nested structure can be
 * written out. readExternal and writeExternal stream the field as its name, the type's int code
 * and then a payload whose layout depends on that code, so the two must stay in step.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroupList;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.util.Arrays;

/**
 * This class implements universal field data structure that can hold any supported
 * data type. It is used by IFieldGroup/IMessage universal objects.
 */
public class UniversalField implements IField, Externalizable {

    /**
     * Starts as DATATYPE_NONE and stays so until a setter accepts a non-null value; the switches
     * below dispatch on its int code.
     */
    IField.DataType mDataType = IField.DATATYPE_NONE;

    /**
     * Holds a boxed Integer, Long or Double, a String, a byte[] or an IFieldGroupList, whichever
     * mDataType names; writeExternal casts it by that type.
     */
    Object mValue = null;

    String mName = null;


    /**
     * Default constructor of UniversalField class
     *
     */
    public UniversalField() {
    }

    /**
     * Passes the value through setValue(Object), so its runtime class picks the type; a null value
     * changes nothing and leaves the previous type and value in place.
     */
    public void set(String aName, Object aValue) {
        mName = aName;
        setValue(aValue);
    }

    /**
     * String field value constructor of UniversalField class
     */
    public UniversalField(String aName, String aValue) {
        // A null string is ignored by setValue(String), leaving a named field with type NONE and a
        // null value.
        mName = aName;
        setValue(aValue);
    }

    /**
     * long field value constructor of UniversalField class
     */
    public UniversalField(String aName, long aValue) {
        mName = aName;

        setValue(aValue);
    }

    /**
     * integer field value constructor of UniversalField class
     */
    public UniversalField(String aName, int aValue) {
        mName = aName;

        setValue(aValue);
    }

    /**
     * double field value constructor of UniversalField class
     */
    public UniversalField(String aName, double aValue) {
        mName = aName;

        setValue(aValue);
    }

    /**
     * field group list value constructor of UniversalField class
     */
    public UniversalField(String aName, IFieldGroupList aValue) {
        mName = aName;

        IFieldGroupList value = null;

        if (aValue != null) {
            // The list is copied into a UniversalFieldGroupList whose groups are themselves
            // copied, so the field holds its own list rather than aValue, and writeExternal can
            // cast it.
            value = new UniversalFieldGroupList(aValue);
        }

        // Resolves to setValue(IFieldGroupList); a null list returns early and leaves the type
        // NONE.
        setValue(value);
    }

    /**
     * byte array field value constructor of UniversalField class
     */
    public UniversalField(String aName, byte[] aValue) {
        mName = aName;

        // No setValue overload takes byte[], so this goes through setValue(Object), which hands
        // the array to setValueBytes; the array is stored, not copied.
        setValue(aValue);
    }

    /**
     * copy constructor of UniversalField class
     */
    public UniversalField(IField aField) {
        set(aField);
    }


    public IField.DataType getDatatype() {
        return mDataType;
    }

    public String getName() {
        return mName;
    }

    public boolean isNullValue() {
        return mValue == null;
    }

    /**
     * Returns field's value as readable string
     *
     * @return field's value
     */
    public String getValueString() {
        // Only numeric and string types give text; a list, byte array or NONE field returns null.
        // For example an int 42 gives "42" and a double 2.5 gives "2.5".
        String ret = null;

        if (mValue != null) {
            switch(mDataType.getIntCode()) {
                case DATATYPECODE_INT:
                case DATATYPECODE_DOUBLE:
                case DATATYPECODE_LONG:
                    ret = mValue.toString();
                    break;
                case DATATYPECODE_STRING:   ret = (String)mValue;
                    break;
            }
        }

        return ret;
    }

    public int getValueInt() {
        // Numeric values are narrowed by Number.intValue, so a double 3.9 gives 3 and a long above
        // Integer.MAX_VALUE wraps; a string is parsed, and any failure, such as "abc" or "3.9",
        // yields 0, as do the list, byte and NONE types.
        int ret = 0;

        switch(mDataType.getIntCode()) {
            case DATATYPECODE_INT:
            case DATATYPECODE_DOUBLE:
            case DATATYPECODE_LONG:
                ret = ((Number)mValue).intValue();
                break;
            case DATATYPECODE_STRING:
                try {
                    ret = Integer.parseInt((String)mValue);
                } catch(Exception e) {
                }
                break;
        }

        return ret;
    }

    public long getValueLong() {
        // Same rules as getValueInt but widened to long; a double 1e20 saturates at Long.MAX_VALUE
        // through longValue, and an unparsable string gives 0.
        long ret = 0;

        switch(mDataType.getIntCode()) {
            case DATATYPECODE_INT:
            case DATATYPECODE_DOUBLE:
            case DATATYPECODE_LONG:
                ret = ((Number)mValue).longValue();
                break;
            case DATATYPECODE_STRING:
                try {
                    ret = Long.parseLong((String)mValue);
                } catch(Exception e) {
                }
                break;
        }

        return ret;
    }

    public double getValueDouble() {
        // Long values above 2^53 may lose precision in doubleValue; strings go through
        // Double.parseDouble, so "1e3" gives 1000.0 and unparsable text gives 0.
        double ret = 0;

        switch(mDataType.getIntCode()) {
            case DATATYPECODE_INT:
            case DATATYPECODE_DOUBLE:
            case DATATYPECODE_LONG:
                ret = ((Number)mValue).doubleValue();
                break;
            case DATATYPECODE_STRING:
                try {
                    ret = Double.parseDouble((String)mValue);
                } catch(Exception e) {
                }
                break;
        }

        return ret;
    }

    public IFieldGroupList getValueList() {
        // Returns the stored list only for the LIST type, otherwise null; the list itself is
        // returned, so changes made through it alter this field.
        IFieldGroupList ret = null;

        switch(mDataType.getIntCode()) {
            case DATATYPECODE_LIST:
                ret = (IFieldGroupList)mValue;
                break;
        }

        return ret;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public void setValue(String aValue) {
        // A null string is ignored, leaving the previous type and value; the list and byte setters
        // follow the same rule.
        if(aValue == null) {
            return;
        }

        mDataType = IField.DATATYPE_STRING;
        mValue = aValue;
    }

    public void setValue(long aValue) {
        mDataType = IField.DATATYPE_LONG;
        // Autoboxes to Long, which writeExternal casts back and equals compares by its own equals.
        mValue = aValue;
    }

    public void setValue(int aValue) {
        mDataType = IField.DATATYPE_INT;
        mValue = aValue;
    }

    public void setValue(double aValue) {
        mDataType = IField.DATATYPE_DOUBLE;
        mValue = aValue;
    }

    public void setValue(IFieldGroupList aValue) {
        if(aValue == null) {
            return;
        }

        mDataType = IField.DATATYPE_LIST;
        mValue = aValue;
    }

    public byte[] getValueBytes() {
        byte[] ret = null;

        // Compares the type object by reference; returns the stored array itself, or null for any
        // other type.
        if (mDataType == DATATYPE_BYTES) {
            ret = (byte[]) mValue;
        }

        return ret;
    }

    public void setValueBytes(byte[] aValue) {
        if (aValue == null) return;

        mDataType = IField.DATATYPE_BYTES;
        mValue = aValue;
    }

    public void set(IField aField) {
        // A null source returns at once and leaves the current contents untouched, so the copy
        // constructor then yields an unnamed NONE field.
        if(aField == null) {
            return;
        }

        // Clears all three fields first, so a source whose value reads back as null, such as a
        // STRING with no text, leaves this field as NONE carrying only the copied name.
        mDataType = IField.DATATYPE_NONE;
        mName = null;
        mValue = null;

        if(aField != null) {
            mName = aField.getName();

            switch(aField.getDatatype().getIntCode()) {
                case DATATYPECODE_INT:      setValue(aField.getValueInt());
                    break;
                case DATATYPECODE_STRING:   setValue(aField.getValueString());
                    break;
                // Lists that are not already UniversalFieldGroupList are copied into one; an
                // existing UniversalFieldGroupList is shared, not copied.
                case DATATYPECODE_LIST:     setValue(toUniversalList(aField.getValueList()));
                    break;
                case DATATYPECODE_DOUBLE:   setValue(aField.getValueDouble());
                    break;
                case DATATYPECODE_LONG:     setValue(aField.getValueLong());
                    break;
                case DATATYPECODE_BYTES:    setValueBytes(aField.getValueBytes());
                    break;
            }
        }
    }

    /**
     * Passes null and UniversalFieldGroupList through unchanged and wraps any other list, so lists
     * copied by set can be cast in writeExternal.
     */
    private static IFieldGroupList toUniversalList(IFieldGroupList aList) {
        if (aList == null || aList instanceof UniversalFieldGroupList) {
            return aList;
        }
        return new UniversalFieldGroupList(aList);
    }

    /**
     * Lists print between dashed lines using the list's own one-line-per-group text; other types
     * print as name=value, e.g. "price=2.5", and a byte array prints as the array's default Object
     * text.
     */
    public  String toString() {
        String ret = "";

        if(IField.DATATYPE_LIST.equals(mDataType)) {
            ret = mName + "=list\n--------\n";
            ret += mValue;
            ret += "--------";
        }
        else {
            ret = mName + "=" + mValue;
        }

        return ret;
    }

    /**
     * Sets the field's value from a generic Object
     */
    public void setValue(Object aValue) {

        // A null value is ignored and keeps the previous contents; otherwise the runtime class
        // picks the typed setter, so Integer 7 becomes INT and Long 7L becomes LONG.
        if (aValue == null) {
            return;
        }

        mDataType = IField.DATATYPE_STRING;
        mValue = null;

        if (aValue != null) {
            if (aValue instanceof Integer) {
                setValue(((Integer)aValue).intValue());

            } else if (aValue instanceof String) {
                String val = (String)aValue;
                setValue(val);

            } else if (aValue instanceof IFieldGroupList) {
                setValue((IFieldGroupList)aValue);

            } else if (aValue instanceof Double) {
                setValue(((Double)aValue).doubleValue());

            } else if (aValue instanceof Long) {
                setValue(((Long)aValue).longValue());

            } else if (aValue instanceof byte[]) {
                setValueBytes((byte[]) aValue);
            }
        }
    }

    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {

        // Reads exactly what writeExternal wrote: the name, the int type code, then the payload
        // for that code. A code matching none of the branches reads nothing more, so a NONE field
        // restores with only its name.
        mName = in.readUTF();

        int intCode = in.readInt();

        if (intCode == IField.DATATYPE_BYTES.getIntCode()) {
            // The byte count comes before the bytes; readBytes rejects a negative count with
            // StreamCorruptedException.
            int length = in.readInt();
            byte[] buff = readBytes(in, length);

            setValueBytes(buff);
        } else if (intCode == IField.DATATYPE_DOUBLE.getIntCode())
            setValue(in.readDouble());

        else if (intCode == IField.DATATYPE_INT.getIntCode())
            setValue(in.readInt());

        else if (intCode == IField.DATATYPE_LONG.getIntCode())
            setValue(in.readLong());

        else if (intCode == IField.DATATYPE_STRING.getIntCode())
            setValue(in.readUTF());

        else if (intCode == IField.DATATYPE_LIST.getIntCode()) {
            // The nested list reads its own group count and groups from the same stream, coming
            // back into this method for each field.
            UniversalFieldGroupList gl = new UniversalFieldGroupList();
            gl.readExternal(in);
            setValue(gl);
        }

    }

    /**
     * Int codes the switches compare with mDataType.getIntCode(); they must match the codes that
     * IField's DATATYPE constants return.
     */
    public static final int DATATYPECODE_NONE = 0;
    public static final int DATATYPECODE_INT = 1;
    public static final int DATATYPECODE_STRING = 2;
    public static final int DATATYPECODE_LIST = 3;
    public static final int DATATYPECODE_DOUBLE = 4;
    public static final int DATATYPECODE_LONG = 5;
    public static final int DATATYPECODE_BYTES = 6;
    /**
     * IField type codes looked up once when the class loads, for writeExternal's if-chain.
     */
    private static final int DATATYPE_BYTES_CODE = DATATYPE_BYTES.getIntCode();
    private static final int DATATYPE_DOUBLE_CODE = DATATYPE_DOUBLE.getIntCode();
    private static final int DATATYPE_INT_CODE = DATATYPE_INT.getIntCode();
    private static final int DATATYPE_LONG_CODE = DATATYPE_LONG.getIntCode();
    private static final int DATATYPE_STRING_CODE = DATATYPE_STRING.getIntCode();
    private static final int DATATYPE_LIST_CODE = DATATYPE_LIST.getIntCode();

    private static void writeString(ObjectOutput out, String s) throws IOException {
        out.writeShort(s.length());
        out.writeChars(s);
    }

    private static byte[] readBytes(ObjectInput in, int length) throws IOException {
        if (length < 0) {
            throw new StreamCorruptedException("Invalid byte array length: " + length);
        }
        // Reads length bytes in pieces of at most 8192, so the buffer grows only as bytes actually
        // arrive instead of being sized from the length up front; 20000 bytes come as 8192, 8192
        // and 3616, and a length of 0 returns an empty array. readFully throws EOFException if the
        // stream ends early.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            bytes.write(chunk, 0, n);
            remaining -= n;
        }
        return bytes.toByteArray();
    }

    /**
     * Writes the name with writeUTF, the type's int code, then the payload: a length-prefixed byte
     * array, a double, int or long, a UTF string, or the nested list's own format; a NONE field
     * writes nothing after the code. The casts expect mValue to be of the class its type names,
     * including UniversalFieldGroupList for lists.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeUTF(mName);

        int intCode = mDataType.getIntCode();
        out.writeInt(intCode);

        if (intCode == DATATYPE_BYTES_CODE) {
            out.writeInt(((byte[]) mValue).length);
            out.write((byte[]) mValue);
        } else if (intCode == DATATYPE_DOUBLE_CODE)
            out.writeDouble(((Double)mValue).doubleValue());

        else if (intCode == DATATYPE_INT_CODE)
            out.writeInt(((Integer)mValue).intValue());

        else if (intCode == DATATYPE_LONG_CODE)
            out.writeLong(((Long)mValue).longValue());

        else if (intCode == DATATYPE_STRING_CODE)
            out.writeUTF((String) mValue);

        else if (intCode == DATATYPE_LIST_CODE)
            ((UniversalFieldGroupList) mValue).writeExternal(out);
    }

    /**
     * Compares type, name and value; byte array values are compared by content.
     */
    public boolean equals(Object o) {

        if (this == o) return true;
        // Fields of different classes never match, even with the same name and value.
        if (o == null || getClass() != o.getClass()) return false;

        UniversalField that = (UniversalField) o;

        if (mDataType != null ? !mDataType.equals(that.mDataType) : that.mDataType != null) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;

        // Byte arrays compare by content, so two fields holding separate arrays {1, 2} are equal;
        // INT 1 and LONG 1 already differ by type above.
        if (mDataType.equals(IField.DATATYPE_BYTES)) {
            return Arrays.equals((byte[]) mValue, (byte[]) that.mValue);
        }

        if (mValue != null ? !mValue.equals(that.mValue) : that.mValue != null) return false;

        return true;
    }

    public int hashCode() {
        // Combines type, name and value with the multiplier 31, hashing byte arrays by content to
        // stay consistent with equals.
        int result = mDataType != null ? mDataType.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        if (IField.DATATYPE_BYTES.equals(mDataType)) {
            return 31 * result + Arrays.hashCode((byte[]) mValue);
        }
        return 31 * result + (mValue != null ? mValue.hashCode() : 0);
    }
}
