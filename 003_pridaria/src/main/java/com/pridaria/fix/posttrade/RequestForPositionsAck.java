/*
 * Carries the answer to a request for positions in both directions: fill reads it from a received
 * field group and toMessage writes it out. Result and status are looked up from their integer tags
 * through PosReqResultFactory and PosReqStatusFactory, and are written back as the codes of the
 * returned objects. An ack counts as valid only with a report id and with a result and status each
 * factory recognised. The request id it answers is not needed for validity. reset clears every
 * field to null or 0.
 */
package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.IPosReqResult;
import com.pridaria.fix.IPosReqStatus;
import com.pridaria.fix.PosReqResultFactory;
import com.pridaria.fix.PosReqStatusFactory;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents a request for positions ack (AO) message: the answer to a request for
 * positions, with its result (728), status (729) and the number of position reports that follow
 * (727).
 */
public class RequestForPositionsAck extends ATradeTransportable {

    private static class RequestForPositionsAckType extends ACode {
        RequestForPositionsAckType() {
            super("AO", "RequestForPositionsAckType", "");
        }
    }

    public static final ICode OBJ_TYPE = new RequestForPositionsAckType();

    /**
     * Id of this ack itself (721), required by isValid(); distinct from mPosReqID, the id of the
     * request being answered.
     */
    protected String mPosMaintRptID;
    /**
     * Returned by getRequestID, the same PosReqID tag RequestForPositions uses, which ties an ack
     * to its request.
     */
    protected String mPosReqID;
    /**
     * Number of position reports that follow this ack; 0 after reset.
     */
    protected int mTotalNumPosReports;
    protected IPosReqResult mPosReqResult;
    protected IPosReqStatus mPosReqStatus;
    protected String mText;
    protected int mFXCMRequestRejectReason;
    protected String mFXCMErrorDetails;

    public RequestForPositionsAck() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        // Base fields first; the base result is ignored and isValid() decides the return.
        super.fill(aGrp);
        setPosMaintRptID(aGrp.getValueString("721"));
        setPosReqID(aGrp.getValueString("710"));
        setTotalNumPosReports(aGrp.getValueInt("727"));
        // Each coded tag is looked up only when present, so an absent 728 or 729 leaves the field
        // null and the ack invalid.
        if (aGrp.getValueString("728") != null) {
            setPosReqResult(PosReqResultFactory.toCode(aGrp.getValueInt("728")));
        }
        if (aGrp.getValueString("729") != null) {
            // PosReqStatusFactory registers only 0 and 2: 729=2 gives REJECTED, while 729=1 finds
            // no entry, sets the status to null and makes fill return false.
            setPosReqStatus(PosReqStatusFactory.toCode(aGrp.getValueInt("729")));
        }
        setText(aGrp.getValueString("58"));
        setFXCMRequestRejectReason(aGrp.getValueInt("9025"));
        setFXCMErrorDetails(aGrp.getValueString("9029"));
        return isValid();
    }

    public String getPosMaintRptID() {
        return mPosMaintRptID;
    }

    public void setPosMaintRptID(String aPosMaintRptID) {
        mPosMaintRptID = aPosMaintRptID;
    }

    public String getPosReqID() {
        return mPosReqID;
    }

    public void setPosReqID(String aPosReqID) {
        mPosReqID = aPosReqID;
    }

    public int getTotalNumPosReports() {
        return mTotalNumPosReports;
    }

    public void setTotalNumPosReports(int aTotalNumPosReports) {
        mTotalNumPosReports = aTotalNumPosReports;
    }

    public IPosReqResult getPosReqResult() {
        return mPosReqResult;
    }

    public void setPosReqResult(IPosReqResult aPosReqResult) {
        mPosReqResult = aPosReqResult;
    }

    public IPosReqStatus getPosReqStatus() {
        return mPosReqStatus;
    }

    public void setPosReqStatus(IPosReqStatus aPosReqStatus) {
        mPosReqStatus = aPosReqStatus;
    }

    public String getText() {
        return mText;
    }

    public void setText(String aText) {
        mText = aText;
    }

    public int getFXCMRequestRejectReason() {
        return mFXCMRequestRejectReason;
    }

    public void setFXCMRequestRejectReason(int aFXCMRequestRejectReason) {
        mFXCMRequestRejectReason = aFXCMRequestRejectReason;
    }

    public String getFXCMErrorDetails() {
        return mFXCMErrorDetails;
    }

    public void setFXCMErrorDetails(String aFXCMErrorDetails) {
        mFXCMErrorDetails = aFXCMErrorDetails;
    }

    public String getRequestID() {
        return getPosReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a PosMaintRptID, a result and a status.
     */
    public boolean isValid() {
        // A missing PosReqID does not make the ack invalid.
        return mPosMaintRptID != null && mPosReqResult != null && mPosReqStatus != null;
    }

    @Override
    protected void reset() {
        super.reset();
        // Clearing leaves isValid() false until a report id, result and status are set again.
        mPosMaintRptID = null;
        mPosReqID = null;
        mTotalNumPosReports = 0;
        mPosReqResult = null;
        mPosReqStatus = null;
        mText = null;
        mFXCMRequestRejectReason = 0;
        mFXCMErrorDetails = null;
    }

    /**
     * A given request id is written as the PosReqID. 727 and 9025 are always written, the rest
     * when set.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        // Example: aRequestID "P2" overrides a stored "P1" for 710; with both null no 710 is
        // written.
        String req = (aRequestID != null) ? aRequestID : getPosReqID();
        if (req != null) {
            ret.setValue("710", req);
        }
        if (mPosMaintRptID != null) {
            ret.setValue("721", mPosMaintRptID);
        }
        // Written unconditionally, so a reset ack sends 727=0.
        ret.setValue("727", mTotalNumPosReports);
        if (mPosReqResult != null) {
            ret.setValue("728", mPosReqResult.getCode());
        }
        if (mPosReqStatus != null) {
            // For the PosReqStatusFactory constants the code is the decimal string, so COMPLETED
            // writes 729=0.
            ret.setValue("729", mPosReqStatus.getCode());
        }
        if (mText != null) {
            ret.setValue("58", mText);
        }
        // The reject reason is sent as 0 when unset.
        ret.setValue("9025", mFXCMRequestRejectReason);
        if (mFXCMErrorDetails != null) {
            ret.setValue("9029", mFXCMErrorDetails);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "RequestForPositionsAck{" + super.toString() + ",mPosMaintRptID=" + mPosMaintRptID + ",mPosReqID="
            + mPosReqID + ",mTotalNumPosReports=" + mTotalNumPosReports + ",mPosReqResult=" + mPosReqResult
            + ",mPosReqStatus=" + mPosReqStatus + ",mText=" + mText + ",mFXCMRequestRejectReason="
            + mFXCMRequestRejectReason + ",mFXCMErrorDetails=" + mFXCMErrorDetails + "}";
    }
}
