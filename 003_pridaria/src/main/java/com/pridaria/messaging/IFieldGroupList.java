package com.pridaria.messaging;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * List of field groups.
 */
public interface IFieldGroupList  extends Serializable {
    /**
     * Returns list of field groups
     */
    List<IFieldGroup> getFields();
    
    /**
     * gets first field group in list
     * @return first IFieldGroup
     */
    IFieldGroup getFirst();
    
    /**
     * gets next field group in list
     * @return next IFieldGroup
     */  
    IFieldGroup getNext();
    
    /**
     * puts field group into list
     * @param aFieldGroup field group which will be added into list
     */
    void put(IFieldGroup aFieldGroup);
    
    /**
     * Returns the size of field group.
     * @return the size
     */
	int size();
    
    /**
     * Encapsulates the collection view of object.
     * @return Collection object wrapper of FieldGroups's objects
     */
    Collection<IFieldGroup> values();
}
