package com.pridaria.fix;

/**
 * The position quantities of a NoPositions (702) entry: long (704) and short (705) quantity.
 */
public class PositionQty {

	private double mLongQty;
	private double mShortQty;

	public PositionQty() {
	}

	/**
	 * Puts the quantity on the long side for a buy and on the short side for any other side.
	 */
	public PositionQty(ISide aSide, double aQty) {
		if (aSide == SideFactory.BUY) {
			mLongQty = aQty;
		} else {
			mShortQty = aQty;
		}
	}

	public double getLongQty() {
		return mLongQty;
	}

	public void setLongQty(double aLongQty) {
		mLongQty = aLongQty;
	}

	public double getShortQty() {
		return mShortQty;
	}

	public void setShortQty(double aShortQty) {
		mShortQty = aShortQty;
	}

	@Override
	public String toString() {
		return "PositionQty{mLongQty=" + mLongQty + ",mShortQty=" + mShortQty + "}";
	}
}
