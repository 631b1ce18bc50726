package com.pridaria.fix.pretrade.inner;

import com.pridaria.fix.Instrument;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessageFactory;

/**
 * One entry of the NoMDEntries (268) group of an incremental refresh: a market data entry with its
 * own instrument (55, 9000, and the precision 9001 its price is written with) and its
 * MDUpdateAction (279).
 */
public class MarketDataEntryIncremental extends MarketDataEntry {

    private Instrument mInstrument;

    /** MDUpdateAction (279), kept as sent */
    private String mMDUpdateAction;

    public Instrument getInstrument() {
        return mInstrument;
    }

    public void setInstrument(Instrument aInstrument) {
        mInstrument = aInstrument;
    }

    /**
     * Replaces the state with the one of a 268 group entry and returns isValid.
     */
    @Override
    public boolean fill(IFieldGroup aGroup) {
        boolean ret = super.fill(aGroup);
        mInstrument = null;
        if (aGroup.getValueString("55") != null) {
            int precision = (aGroup.getValueString("9001") != null) ? aGroup.getValueInt("9001") : -1;
            mInstrument = new Instrument(aGroup.getValueString("55"), aGroup.getValueInt("9000"), precision);
        }
        mMDUpdateAction = aGroup.getValueString("279");
        return ret;
    }

    /**
     * Writes the entry as a 268 group entry, its price with the precision of its instrument.
     */
    public IFieldGroup toGroup(IMessageFactory aFactory) {
        IFieldGroup ret = toGroup(aFactory, mInstrument);
        if (mMDUpdateAction != null) {
            ret.setValue("279", mMDUpdateAction);
        }
        if (mInstrument != null) {
            try {
                ret.setValue("55", mInstrument.getSymbol());
                ret.setValue("9000", mInstrument.getFXCMSymID());
                ret.setValue("9001", mInstrument.getFXCMSymPrecision());
            }
            catch (NotDefinedException e) {
                // a symbol or precision that is not defined is left out
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "MarketDataEntryIncremental{" + super.toString() + ", mInstrument=" + mInstrument
            + ", mMDUpdateAction='" + mMDUpdateAction + "'}";
    }
}
