/*
 * The typed, modifiable factory creates Item entities using ItemStringFactory's fields, with id as
 * its key tag.
 */
package com.pridaria.database2;

import com.pridaria.entity.IEntity;

/**
 * The typed, modifiable entity factory of Item.
 */
public class ItemObjectFactory extends AObjectDBFactoryModifiable {

	protected FieldDescription[] getFields() {
		return ItemStringFactory.fields(this);
	}

	protected IEntity createEntity(Object aType) {
		return new Item();
	}

	protected String getPKTag() {
		return "id";
	}
}
