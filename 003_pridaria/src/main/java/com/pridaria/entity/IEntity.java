package com.pridaria.entity;

import com.pridaria.GenericException;

import java.io.Serializable;

/**
 * Attributes other than the primary key may be mutable.
 */
public interface IEntity extends Serializable {
	//========================================================================
	// ACCESSOR METHODS
	//========================================================================

	/**
	 * Returns the creation time of the entity's primary
	 * key.
	 * 
	 * @return Date the creation time of the entity.
	 */
	public java.util.Date getCreationTime();

	/**
	 * Returns the entity's descrption.
	 * 
	 * @return String the entity's description.
	 */
	public String getDesc();

	/**
	 * Returns the last modification time of the entity's primary
	 * key.
	 * 
	 * @return Date the last modification time of the entity.
	 */
	public java.util.Date getModificationTime();

	/**
	 * Returns the entity's name.
	 * 
	 * @return String the entity's name.
	 */
	public String getName();

	/**
	 * Returns the entity's primary key. This value will be <code>null</code> if the entity is not
	 * persisted.
	 * 
	 * @return IPK the primary key.
	 */
	public IPK getPK();

	/**
	 * Returns the entity's state.
	 * 
	 * @return IStatus the entity's state.
	 */
	public IStatus getStatus();

	/**
	 * Returns the entity's type.
	 * 
	 * @return ICode the entity's type.
	 */
	public ICode getType();

	/**
	 * Set if required by implementor.
	 * 
	 * @return long the value of mTouchTime.
	 */
	public long lastTouch();

	//========================================================================
	// MUTATOR METHODS
	//========================================================================

	/**
	 * Set if required by implementor.
	 */
	public void touch();

	/**
	 * Sets the creation time of the entity's primary
	 * key. 
	 * 
	 * @param aTime the creation time of the entity's primary key.
	 */
	public void setCreationTime(java.util.Date aTime);

	/**
	 * Sets the entity's description.
	 * 
	 * @param aDesc the entity's description.
	 */
	public void setDesc(String aDesc);

	/**
	 * Sets the last modification time of the entity's primary
	 * key.
	 * 
	 * @param aTime the last modification time of the entity's primary key.
	 */
	public void setModificationTime(java.util.Date aTime);

	/**
	 * Sets the entity's name.
	 * 
	 * @param aName the entity's name.
	 */
	public void setName(String aName);

	/**
	 * Sets the primary key of the entity. The primary key defines the entity instance's
	 * existence and identity.
	 * 
	 * @param aPk
	 */
	public void setPK(IPK aPk);

	/**
	 * Sets the persistence state of the entity. (Most transitions are not possible).
	 * 
	 * @param aStatus the state.
	 */
	public void setStatus(IStatus aStatus) throws GenericException;

	//========================================================================
	// STATE TRANSITION METHODS
	//========================================================================

	/**
	 * Returns the entity's validity state. In order for the entity to be valid, the entity's primary key
	 * must be set and the state and the value and type attributes of the primary key and a type agreed upon
	 * by the relationship.
	 * 
	 * @return boolean <code>true</code> if the pk and status are set, the names and type are not null,
	 * and the value and type attributes of the primary key and type match the entity's own.
	 */
	public boolean isValid();

	/**
	 * Returns the entity's existence state.
	 * 
	 * @return boolean <code>true</code> if the entity is new.
	 */
	public boolean isNew();

	/**
	 * Sets the "new" state of the entity.
	 */
	public void setNew();

    /**
     * Returns whether the entity is in a deleted state.
     */
    public boolean isDeleted();

	/**
	 * Convenience method to set the state of the entity to deleted.
	 */
	public void setDeleted();

	/**
	 * @param aOut The output stream to print into or null to print
	 *                 to the standard output stream.
	 */
	default void printState(java.io.PrintStream aOut) {
        // Prints this entity's toString line, and a null stream means standard output. The stream
        // is not closed here. AEntity overrides this method with a line built the same way as its
        // own toString.
        if(aOut == null) {
            System.out.println(toString());
        }
        else {
            aOut.println(toString());
        }
    }
} //end IEntity
