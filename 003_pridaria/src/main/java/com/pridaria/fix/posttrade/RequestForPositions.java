/*
 * Builds and parses a position request in both directions. fill reads the request id, looks the
 * integer type up in PosReqTypeFactory, parses each date and time tag only when present, and reads
 * the result limit. toMessage writes the same tags back, skipping those left null and a limit of
 * 0. Only the request id is needed for validity; the type, position id and time window are
 * optional filters. reset returns every field to null or 0, which toMessage then leaves out of the
 * message.
 */
package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.IPosReqType;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents a request for positions (AN) message: open positions, or with PosReqType
 * 1 (trades) closed ones, of one position (9041), order, party or account; closed positions also
 * from a start date and time (9012, 9013) to an end date and time (9014, 9015), at most
 * FXCMMaxNoResults (9060) of them. Its request id is the PosReqID (710).
 */
public class RequestForPositions extends ATradeTransportable {

    private static class RequestForPositionsType extends ACode {
        RequestForPositionsType() {
            super("AN", "RequestForPositionsType", "");
        }
    }

    public static final ICode OBJ_TYPE = new RequestForPositionsType();

    protected String mPosReqID;
    /**
     * Positions (0) or trades (1); null when 724 was absent or held a code PosReqTypeFactory does
     * not register.
     */
    protected IPosReqType mPosReqType;
    protected String mFXCMPosID;
    /**
     * The date and time parts of the window's start and end are held separately and go to separate
     * tags.
     */
    protected UTCDate mFXCMStartDate;
    protected UTCTimeOnly mFXCMStartTime;
    protected UTCDate mFXCMEndDate;
    protected UTCTimeOnly mFXCMEndTime;
    /**
     * Upper bound on returned results; 0 means unset and is not written.
     */
    protected int mFXCMMaxNoResults;

    public RequestForPositions() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        // Base fields first; validity is decided by isValid() at the end, not by the base result.
        super.fill(aGrp);
        setPosReqID(aGrp.getValueString("710"));
        if (aGrp.getValueString("724") != null) {
            // Example: 724="1" gives getValueInt 1, PosReqTypeFactory keys it as "1" and returns
            // TRADES; a value of 3 finds no entry and sets the type to null.
            setPosReqType(PosReqTypeFactory.toCode(aGrp.getValueInt("724")));
        }
        setFXCMPosID(aGrp.getValueString("9041"));
        // Each date or time string is parsed only when present, so an absent tag leaves the field
        // unchanged rather than parsing null.
        String s = aGrp.getValueString("9012");
        if (s != null) setFXCMStartDate(new UTCDate(s));
        s = aGrp.getValueString("9013");
        if (s != null) setFXCMStartTime(new UTCTimeOnly(s));
        s = aGrp.getValueString("9014");
        if (s != null) setFXCMEndDate(new UTCDate(s));
        s = aGrp.getValueString("9015");
        if (s != null) setFXCMEndTime(new UTCTimeOnly(s));
        // Read without a presence test, unlike the dates and times.
        setFXCMMaxNoResults(aGrp.getValueInt("9060"));
        return isValid();
    }

    public String getPosReqID() {
        return mPosReqID;
    }

    public void setPosReqID(String aPosReqID) {
        mPosReqID = aPosReqID;
    }

    public IPosReqType getPosReqType() {
        return mPosReqType;
    }

    public void setPosReqType(IPosReqType aPosReqType) {
        mPosReqType = aPosReqType;
    }

    public String getFXCMPosID() {
        return mFXCMPosID;
    }

    public void setFXCMPosID(String aFXCMPosID) {
        mFXCMPosID = aFXCMPosID;
    }

    public UTCDate getFXCMStartDate() {
        return mFXCMStartDate;
    }

    public void setFXCMStartDate(UTCDate aFXCMStartDate) {
        mFXCMStartDate = aFXCMStartDate;
    }

    public UTCTimeOnly getFXCMStartTime() {
        return mFXCMStartTime;
    }

    public void setFXCMStartTime(UTCTimeOnly aFXCMStartTime) {
        mFXCMStartTime = aFXCMStartTime;
    }

    public UTCDate getFXCMEndDate() {
        return mFXCMEndDate;
    }

    public void setFXCMEndDate(UTCDate aFXCMEndDate) {
        mFXCMEndDate = aFXCMEndDate;
    }

    public UTCTimeOnly getFXCMEndTime() {
        return mFXCMEndTime;
    }

    public void setFXCMEndTime(UTCTimeOnly aFXCMEndTime) {
        mFXCMEndTime = aFXCMEndTime;
    }

    public int getFXCMMaxNoResults() {
        return mFXCMMaxNoResults;
    }

    public void setFXCMMaxNoResults(int aFXCMMaxNoResults) {
        mFXCMMaxNoResults = aFXCMMaxNoResults;
    }

    /**
     * The request id is the PosReqID, the same tag RequestForPositionsAck returns from its
     * getRequestID, which ties an ack to this request.
     */
    public String getRequestID() {
        return getPosReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a PosReqID.
     */
    public boolean isValid() {
        return mPosReqID != null;
    }

    @Override
    protected void reset() {
        super.reset();
        mPosReqID = null;
        mPosReqType = null;
        mFXCMPosID = null;
        mFXCMStartDate = null;
        mFXCMStartTime = null;
        mFXCMEndDate = null;
        mFXCMEndTime = null;
        mFXCMMaxNoResults = 0;
    }

    /**
     * A given request id is written as the PosReqID instead of the own one. 9060 is written when
     * it is not 0, the other fields when set.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        // Example: with aRequestID "P2" and a stored PosReqID "P1" the message carries 710=P2;
        // with aRequestID null it carries P1.
        String req = (aRequestID != null) ? aRequestID : getPosReqID();
        if (req != null) {
            ret.setValue("710", req);
        }
        if (mPosReqType != null) {
            // The type's code is its decimal string, so TRADES writes 724=1.
            ret.setValue("724", mPosReqType.getCode());
        }
        if (mFXCMPosID != null) ret.setValue("9041", mFXCMPosID);
        // Dates and times are written through toString(); fill reads these tags back through the
        // UTCDate and UTCTimeOnly string constructors.
        if (mFXCMStartDate != null) ret.setValue("9012", mFXCMStartDate.toString());
        if (mFXCMStartTime != null) ret.setValue("9013", mFXCMStartTime.toString());
        if (mFXCMEndDate != null) ret.setValue("9014", mFXCMEndDate.toString());
        if (mFXCMEndTime != null) ret.setValue("9015", mFXCMEndTime.toString());
        if (mFXCMMaxNoResults != 0) ret.setValue("9060", mFXCMMaxNoResults);
        return ret;
    }

    @Override
    public String toString() {
        return "RequestForPositions{" + super.toString() + ",mPosReqID=" + mPosReqID + ",mPosReqType=" + mPosReqType
            + ",mFXCMPosID=" + mFXCMPosID + ",mFXCMStartDate=" + mFXCMStartDate + ",mFXCMStartTime="
            + mFXCMStartTime + ",mFXCMEndDate=" + mFXCMEndDate + ",mFXCMEndTime=" + mFXCMEndTime
            + ",mFXCMMaxNoResults=" + mFXCMMaxNoResults + "}";
    }
}
