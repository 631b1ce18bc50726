/*
 * Carries the answer to a collateral inquiry in both directions: fill reads it from a received
 * field group and toMessage writes it to an outgoing message. Status and result are held as the
 * coded objects their factories return, looked up from the integer tag values, and written back as
 * those objects' codes. Validity hinges on the inquiry id and on a status the factory recognised,
 * so an ack whose status code is absent or unknown reads as invalid. reset clears every field back
 * to null or 0.
 */
package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.CollInquiryResultFactory;
import com.pridaria.fix.CollInquiryStatusFactory;
import com.pridaria.fix.ICollInquiryResult;
import com.pridaria.fix.ICollInquiryStatus;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents a collateral inquiry ack (BG) message: the answer to a collateral inquiry,
 * with its status (945), result (946) and the number of collateral reports that follow (911).
 */
public class CollateralInquiryAck extends ATradeTransportable {

    private static class CollateralInquiryAckType extends ACode {
        CollateralInquiryAckType() {
            super("BG", "CollateralInquiryAckType", "");
        }
    }

    public static final ICode OBJ_TYPE = new CollateralInquiryAckType();

    /**
     * Inquiry id this ack answers; getRequestID returns it, just as CollateralInquiry returns its
     * own 909 value, so an inquiry and its ack share one request id.
     */
    protected String mCollInquiryID;
    protected ICollInquiryStatus mCollInquiryStatus;
    protected ICollInquiryResult mCollInquiryResult;
    /**
     * Count of collateral reports announced; 0 after reset and still written as 0 by toMessage.
     */
    protected int mTotNumReports;
    protected String mText;
    protected int mFXCMRequestRejectReason;
    protected String mFXCMErrorDetails;

    public CollateralInquiryAck() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        // Base fields are read first; the base result is dropped and isValid() decides the return
        // value.
        super.fill(aGrp);
        setCollInquiryID(aGrp.getValueString("909"));
        // The presence test on the string value keeps an absent tag from being turned into an
        // integer and looked up; the status then stays null and the ack is invalid.
        if (aGrp.getValueString("945") != null) {
            setCollInquiryStatus(CollInquiryStatusFactory.toCode(aGrp.getValueInt("945")));
        }
        if (aGrp.getValueString("946") != null) {
            setCollInquiryResult(CollInquiryResultFactory.toCode(aGrp.getValueInt("946")));
        }
        // These are read without a presence test, whether or not the tags are present.
        setTotNumReports(aGrp.getValueInt("911"));
        setText(aGrp.getValueString("58"));
        setFXCMRequestRejectReason(aGrp.getValueInt("9025"));
        setFXCMErrorDetails(aGrp.getValueString("9029"));
        return isValid();
    }

    public String getCollInquiryID() {
        return mCollInquiryID;
    }

    public void setCollInquiryID(String aCollInquiryID) {
        mCollInquiryID = aCollInquiryID;
    }

    public ICollInquiryStatus getCollInquiryStatus() {
        return mCollInquiryStatus;
    }

    public void setCollInquiryStatus(ICollInquiryStatus aCollInquiryStatus) {
        mCollInquiryStatus = aCollInquiryStatus;
    }

    public ICollInquiryResult getCollInquiryResult() {
        return mCollInquiryResult;
    }

    public void setCollInquiryResult(ICollInquiryResult aCollInquiryResult) {
        mCollInquiryResult = aCollInquiryResult;
    }

    public int getTotNumReports() {
        return mTotNumReports;
    }

    public void setTotNumReports(int aTotNumReports) {
        mTotNumReports = aTotNumReports;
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
        return getCollInquiryID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a CollInquiryID and a status.
     */
    public boolean isValid() {
        // Text, result, report count and error fields are optional.
        return mCollInquiryID != null && mCollInquiryStatus != null;
    }

    @Override
    protected void reset() {
        super.reset();
        mCollInquiryID = null;
        mCollInquiryStatus = null;
        mCollInquiryResult = null;
        // Clearing to 0 and null leaves isValid() false until a new id and status are set.
        mTotNumReports = 0;
        mText = null;
        mFXCMRequestRejectReason = 0;
        mFXCMErrorDetails = null;
    }

    /**
     * A given request id is written as the CollInquiryID. 911 and 9025 are always written, the
     * rest when set.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        // Example: with aRequestID "R7" the message carries 909=R7 even when the stored id is
        // "Q1"; with aRequestID null it carries Q1, and with both null no 909 at all.
        String req = (aRequestID != null) ? aRequestID : getCollInquiryID();
        if (req != null) {
            ret.setValue("909", req);
        }
        if (mCollInquiryStatus != null) {
            ret.setValue("945", mCollInquiryStatus.getCode());
        }
        if (mCollInquiryResult != null) {
            ret.setValue("946", mCollInquiryResult.getCode());
        }
        ret.setValue("911", mTotNumReports);
        if (mText != null) {
            ret.setValue("58", mText);
        }
        // A reject reason of 0, the reset value, is still sent.
        ret.setValue("9025", mFXCMRequestRejectReason);
        if (mFXCMErrorDetails != null) {
            ret.setValue("9029", mFXCMErrorDetails);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "CollateralInquiryAck{" + super.toString() + ",mCollInquiryID=" + mCollInquiryID
            + ",mCollInquiryStatus=" + mCollInquiryStatus + ",mCollInquiryResult=" + mCollInquiryResult
            + ",mTotNumReports=" + mTotNumReports + ",mText=" + mText + ",mFXCMRequestRejectReason="
            + mFXCMRequestRejectReason + ",mFXCMErrorDetails=" + mFXCMErrorDetails + "}";
    }
}
