/*
 * Builds Item beans from d2_item rows, with the same field list as ItemStringFactory.
 */
package com.pridaria.database2;

import com.pridaria.database2.bean.ABeanDBFactory;

/**
 * The bean factory of Item.
 */
public class ItemBeanFactory extends ABeanDBFactory {

	protected FieldDescription[] getFields() {
		return ItemStringFactory.fields(this);
	}

	protected Object createBean() {
		return new Item();
	}
}
