package com.pridaria.messaging.util;

import com.pridaria.entity.ACode;
import com.pridaria.messaging.IField;

/**
 * Base of the field data types that IField declares: an int code paired with the class name of
 * the value. The code is the int code as text, the label and description the class name.
 */
public abstract class AFieldDataType extends ACode implements IField.DataType {

    private final int mIntCode;

    private final String msClassName;

    protected AFieldDataType(int aIntCode, String aClassName) {
        super(String.valueOf(aIntCode), aClassName, aClassName);
        mIntCode = aIntCode;
        msClassName = aClassName;
    }

    public int getIntCode() {
        return mIntCode;
    }

    public String getClassName() {
        return msClassName;
    }
}
