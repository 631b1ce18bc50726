package com.pridaria.fix;

import com.pridaria.messaging.IFieldGroup;

/**
 * The PegInstructions component of an order: PegOffsetValue (211), PegMoveType (835),
 * PegOffsetType (836), PegPriceType (1094) and the custom trailing step FXCMPegFluctuatePts (9061).
 * Its fields are written into the message of the order, not as a group.
 */
public class PegInstruction {

	private double mPegOffsetValue;
	private int mPegMoveType;
	private int mPegOffsetType;
	private int mPegPriceType;
	private int mFXCMPegFluctuatePts;

	/**
	 * Reads the component from the fields of a message, or returns null when it has no
	 * PegOffsetValue, which toGroup always writes.
	 */
	public static PegInstruction fill(IFieldGroup aGroup) {
		PegInstruction ret = null;
		if (aGroup.getValueString("211") != null) {
			ret = new PegInstruction();
			ret.setPegOffsetValue(aGroup.getValueDouble("211"));
			ret.setPegMoveType(aGroup.getValueInt("835"));
			ret.setPegOffsetType(aGroup.getValueInt("836"));
			ret.setPegPriceType(aGroup.getValueInt("1094"));
			ret.setFXCMPegFluctuatePts(aGroup.getValueInt("9061"));
		}
		return ret;
	}

	/**
	 * Writes the component into the fields of a message.
	 */
	public void toGroup(IFieldGroup aGroup) {
		aGroup.setValue("211", mPegOffsetValue);
		aGroup.setValue("835", mPegMoveType);
		aGroup.setValue("836", mPegOffsetType);
		aGroup.setValue("1094", mPegPriceType);
		aGroup.setValue("9061", mFXCMPegFluctuatePts);
	}

	public double getPegOffsetValue() {
		return mPegOffsetValue;
	}

	public void setPegOffsetValue(double aPegOffsetValue) {
		mPegOffsetValue = aPegOffsetValue;
	}

	public void setPegMoveType(int aPegMoveType) {
		mPegMoveType = aPegMoveType;
	}

	public void setPegOffsetType(int aPegOffsetType) {
		mPegOffsetType = aPegOffsetType;
	}

	public int getPegPriceType() {
		return mPegPriceType;
	}

	public void setPegPriceType(int aPegPriceType) {
		mPegPriceType = aPegPriceType;
	}

	public int getFXCMPegFluctuatePts() {
		return mFXCMPegFluctuatePts;
	}

	public void setFXCMPegFluctuatePts(int aFXCMPegFluctuatePts) {
		mFXCMPegFluctuatePts = aFXCMPegFluctuatePts;
	}

	@Override
	public String toString() {
		return "PegInstruction{mPegOffsetValue=" + mPegOffsetValue + ",mPegMoveType=" + mPegMoveType
			+ ",mPegOffsetType=" + mPegOffsetType + ",mPegPriceType=" + mPegPriceType
			+ ",mFXCMPegFluctuatePts=" + mFXCMPegFluctuatePts + "}";
	}
}
