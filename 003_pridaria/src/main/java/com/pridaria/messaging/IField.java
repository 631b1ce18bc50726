package com.pridaria.messaging;

import com.pridaria.entity.ICode;
import com.pridaria.messaging.util.AFieldDataType;

import java.io.Serializable;

/**
 * This interface describes the message field. Each field bears name and value.
 * The value has a type. The principal types are string, integer, double
 * and complex value (field str). Note, that the complex value may serve as
 * a repeating group.
 *
 */
public interface IField extends Serializable {
    /**
     * Integer codes 0 to 6 are paired with the class name of the value. DATATYPE_NONE has no class
     * name.
     */
    DataType DATATYPE_NONE = new AFieldDataType(0, null) {
    };
    DataType DATATYPE_INT = new AFieldDataType(1, "java.lang.Integer") {
    };
    DataType DATATYPE_STRING = new AFieldDataType(2, "java.lang.String") {
    };
    /**
     * A list-typed field holds an IFieldGroupList, the form a repeating group takes, read with
     * getValueList.
     */
    DataType DATATYPE_LIST = new AFieldDataType(3, "com.pridaria.messaging.IFieldGroupList") {
    };
    DataType DATATYPE_DOUBLE = new AFieldDataType(4, "java.lang.Double") {
    };
    DataType DATATYPE_LONG = new AFieldDataType(5, "java.lang.Long") {
    };
    DataType DATATYPE_BYTES = new AFieldDataType(6, "byte[]") {
    };

    DataType getDatatype();

    String getName();

    double getValueDouble();

    int getValueInt();

    IFieldGroupList getValueList();

    long getValueLong();

    String getValueString();

    boolean isNullValue();

    void set(IField aField);

    void setName(String aName);

    void setValue(String aValue);

    void setValue(long aValue);

    void setValue(int aValue);

    void setValue(double aValue);

    void setValue(IFieldGroupList aValue);

    byte[] getValueBytes();

    void setValueBytes(byte[] aValue);

    /**
     * Adds an int code and a value class name to the ICode contract.
     */
    interface DataType extends ICode {
        int getIntCode();

        String getClassName();
    }
}
