package com.pridaria.entity;

import java.io.Serializable;

/**
 * IPK defines the way to reference an object in collection.
 *
 */
public interface IPK extends java.lang.Comparable, Serializable {

    Object getID();

    /**
     * GenericPK returns -1 here for a null or non-numeric key.
     */
    int getIntID();

    long getLongID();

    String getStringID();

    Object getObjectID();

    /**
     * @param aId PK identity
     */
    void setID(long aId);

    void setID(String aId);

};
