package com.pridaria.messaging;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 *<p>Fields group contains fields and lists of fields groups.</p>
 */

public interface IFieldGroup extends Serializable {
    /**
     * Gets Field object
     * @param aID field ID
     * @return Field object having specified ID.
     */
    IField getField(String aID);
    
    /**
     * Get list of fields objects
     */
    List<IField> getFields();
    
    /**
     * Gets first Field object or null if no such Fields present
     * @return first Field object
     */
    IField getFirst();
    
    /**
     * Gets next Field object or null if no such Fields left
     * @return next Field object
     */
    IField getNext();    
    
    /**
     * Gets binary field value.
     * @param aID name of the field
     * @return property which hold value
     */
    byte[] getValueBytes(String aID);
    
    /**
     * Gets double field value.
     * @param aID name of the field
     * @return property which hold value
     */
    double getValueDouble(String aID);
    
    int getValueInt(String aID);
    
    /**
     * Returns value of field as list of field groups
     */
    IFieldGroupList getValueList(String aID);
    
    /**
     * Gets long field value.
     * @param aID name of the field
     * @return property which hold value
     */
    long getValueLong(String aID);
    
    /**
     * Gets string field value.
     * @param aID name of the field
     * @return property which hold value
     */  
    String getValueString(String aID);    
    
    /**
     * Puts Field object into FieldGroup.
     * @param aField object which hold value
     */
    void putField(IField aField);   
    
	/**
	 * Puts value into FieldGroup with specified ID.
	 * @param aID       name of the field.
	 * @param aValue  value of the field
	 */
    void setValue(String aID, String aValue);
    
    /**
     * Sets FieldGroupList into FieldGroup with specified ID.
     * @param aID name of the field
     * @param aValue list which hold value
     */
    void setValue(String aID, IFieldGroupList aValue);
    
    /**
     * Puts double value into FieldGroup with specified ID.
     * @param aID name of the field
     * @param aValue  value of the field
     */
    void setValue(String aID, double aValue);
 
	/**
	 * Puts integer value into FieldGroup with specified ID.
	 * @param aID       name of the field.
	 * @param aValue  value of the field
	 */
    void setValue(String aID, int aValue);
    
    /**
     * Puts long value into FieldGroup with specified ID.
     * @param aID name of the field
     * @param aValue  value of the field
     */
    void setValue(String aID, long aValue); 
    
    /**
     * Puts binary value into FieldGroup with specified ID.
     * @param aID name of the field
     * @param aValue value of field in binary format.
     */
    void setValue(String aID, byte[] aValue);
    
    Collection<IField> values();

	/**
	 * Get field size
	 */
	int size();    
}
