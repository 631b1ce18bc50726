package com.pridaria.database2;

import com.pridaria.database2.bean.ADBFactoryLoader;
import com.pridaria.entity.IEntity;

/**
 * The string entity factory of Item, as a caller of the library writes one.
 */
public class ItemStringFactory extends AStringDBFactory {

	protected FieldDescription[] getFields() {
		return fields(this);
	}

	protected IEntity createEntity(Object aType) {
		return new Item();
	}

	protected String getPKTag() {
		return "id";
	}

	/**
	 * The fields of Item, shared with the other test factories.
	 */
	static ADBFactoryLoader.FieldDescription[] fields(ADBFactoryLoader aLoader) {
		String c = Item.class.getName();
		return new ADBFactoryLoader.FieldDescription[] {
				aLoader.new FieldDescription("NAME", c, "name", "java.lang.String", "setName", "getName"),
				aLoader.new FieldDescription("STATE", c, "state", "java.lang.String", "setState", "getState"),
				aLoader.new FieldDescription("AMOUNT", c, "amount", "double", "setAmount", "getAmount"),
				aLoader.new FieldDescription("CREATED", c, "creationTime", "java.util.Date", "setCreationTime", "getCreationTime")};
	}
}
