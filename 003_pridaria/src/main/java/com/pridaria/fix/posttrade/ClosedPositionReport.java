/*
 * Reads, holds and writes the close of a position on top of what PositionReport carries. fill lets
 * the base class read the shared fields first, then parses the close time only when 9044 is
 * present and reads the other close tags. toMessage likewise builds on the base message and
 * appends the close tags. reset forces the request type back to trades, so a report that is reset
 * and reused stays a closed-position report.
 */
package com.pridaria.fix.posttrade;

import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * A position report (AP) of a closed position. It carries PosReqType 1 (trades), by which
 * FixObjectFactory tells it from an open position's report, and the close of the position: time
 * (9044), profit and loss (9052), price (9043) and the ids of the closing order (9054, 9048,
 * 9049).
 */
public class ClosedPositionReport extends PositionReport {

    /**
     * Close time; null after reset or when 9044 was never read, and then toMessage leaves 9044
     * out.
     */
    protected UTCTimestamp mFXCMPosCloseTime;
    protected double mFXCMPosClosePNL;
    protected double mFXCMCloseSettlPrice;
    protected String mFXCMCloseOrderID;
    protected String mFXCMCloseClOrdID;
    protected String mFXCMCloseSecondaryClOrdID;

    public ClosedPositionReport() {
        super();
    }

    @Override
    public boolean fill(IMessage aMsg) {
        // The base class reads the shared position fields first; its result is ignored and
        // validity is decided by isValid() at the end.
        super.fill(aMsg);
        // The timestamp is parsed only when the tag is present, so an absent 9044 leaves the time
        // unchanged instead of parsing null.
        if (aMsg.getValueString("9044") != null) {
            setFXCMPosCloseTime(new UTCTimestamp(aMsg.getValueString("9044")));
        }
        // The close numbers and ids are read whether or not their tags are present.
        setFXCMPosClosePNL(aMsg.getValueDouble("9052"));
        setFXCMCloseSettlPrice(aMsg.getValueDouble("9043"));
        setFXCMCloseOrderID(aMsg.getValueString("9054"));
        setFXCMCloseClOrdID(aMsg.getValueString("9048"));
        setFXCMCloseSecondaryClOrdID(aMsg.getValueString("9049"));
        return isValid();
    }

    public UTCTimestamp getFXCMPosCloseTime() {
        return mFXCMPosCloseTime;
    }

    public void setFXCMPosCloseTime(UTCTimestamp aFXCMPosCloseTime) {
        mFXCMPosCloseTime = aFXCMPosCloseTime;
    }

    public double getFXCMPosClosePNL() {
        return mFXCMPosClosePNL;
    }

    public void setFXCMPosClosePNL(double aFXCMPosClosePNL) {
        mFXCMPosClosePNL = aFXCMPosClosePNL;
    }

    public double getFXCMCloseSettlPrice() {
        return mFXCMCloseSettlPrice;
    }

    public void setFXCMCloseSettlPrice(double aFXCMCloseSettlPrice) {
        mFXCMCloseSettlPrice = aFXCMCloseSettlPrice;
    }

    public String getFXCMCloseOrderID() {
        return mFXCMCloseOrderID;
    }

    public void setFXCMCloseOrderID(String aFXCMCloseOrderID) {
        mFXCMCloseOrderID = aFXCMCloseOrderID;
    }

    public void setFXCMCloseClOrdID(String aFXCMCloseClOrdID) {
        mFXCMCloseClOrdID = aFXCMCloseClOrdID;
    }

    public void setFXCMCloseSecondaryClOrdID(String aFXCMCloseSecondaryClOrdID) {
        mFXCMCloseSecondaryClOrdID = aFXCMCloseSecondaryClOrdID;
    }

    /**
     * Resets to a report of trades (PosReqType 1) with no close data.
     */
    @Override
    protected void reset() {
        super.reset();
        // Set after super.reset() so that whatever the base reset leaves in the request type is
        // replaced by TRADES.
        mPosReqType = PosReqTypeFactory.TRADES;
        mFXCMPosCloseTime = null;
        mFXCMPosClosePNL = 0.0;
        mFXCMCloseSettlPrice = 0.0;
        mFXCMCloseOrderID = null;
        mFXCMCloseClOrdID = null;
        mFXCMCloseSecondaryClOrdID = null;
    }

    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        // The base class writes the shared fields, and the close tags are added to the message it
        // returns.
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        if (mFXCMPosCloseTime != null) {
            ret.setValue("9044", mFXCMPosCloseTime.toString());
        }
        // Unlike the close time, these are written even when unset, so a fresh report sends 0.0
        // for 9052 and 9043.
        ret.setValue("9052", mFXCMPosClosePNL);
        ret.setValue("9043", mFXCMCloseSettlPrice);
        ret.setValue("9054", mFXCMCloseOrderID);
        ret.setValue("9048", mFXCMCloseClOrdID);
        ret.setValue("9049", mFXCMCloseSecondaryClOrdID);
        return ret;
    }

    /**
     * A closed position holds no margin, so its report leaves out the used margin (9038).
     */
    @Override
    protected void toMessageUsedMargin(IMessage aMsg) {
    }

    @Override
    public String toString() {
        return "ClosedPositionReport{" + super.toString() + ", mFXCMPosCloseTime=" + mFXCMPosCloseTime
            + ", mFXCMPosClosePNL=" + mFXCMPosClosePNL + ", mFXCMCloseSettlPrice=" + mFXCMCloseSettlPrice
            + ", mFXCMCloseOrderID='" + mFXCMCloseOrderID + "', mFXCMCloseClOrdID='" + mFXCMCloseClOrdID
            + "', mFXCMCloseSecondaryClOrdID='" + mFXCMCloseSecondaryClOrdID + "'}";
    }
}
