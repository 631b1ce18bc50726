package com.pridaria.database2;

import com.pridaria.entity.ACode;
import com.pridaria.entity.AEntity;
import com.pridaria.entity.StateGraph;

/**
 * The entity of the database2 tests: a row of d2_item. Its name and creation time are AEntity's.
 */
public class Item extends AEntity {

	public static final ACode TYPE = new ACode("Item", "Item", "test item") {
	};

	private String msState;
	private double mAmount;

	public Item() {
		super(TYPE);
	}

	protected StateGraph getStateGraph() {
		return null;
	}

	/**
	 * Valid with a key and a name: the test entity has no IStatus.
	 */
	public boolean isValid() {
		return getPK() != null && getName() != null;
	}

	public String getState() {
		return msState;
	}

	public void setState(String aState) {
		msState = aState;
	}

	public double getAmount() {
		return mAmount;
	}

	public void setAmount(double aAmount) {
		mAmount = aAmount;
	}
}
