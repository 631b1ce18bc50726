package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.IMDReqRejReason;
import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.MDReqRejReasonFactory;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * Market Data Request Reject Message Type - Y Object Type Y
 */
public class MarketDataRequestReject implements ITransportable, IFixDefs {

    private void log(String s) {
        System.out.println(s);
    }
    
    /** Market Data Request Reject Type code. */
    private static class MarketDataRequestRejectType extends ACode {
        /**
         * Creates an instance of Market Data Request Reject Type
         */
        MarketDataRequestRejectType() {
            super("Y", "MarketDataRequestRejectType",
                  "");
        }
    }

    /** Market Data Request Reject Type code. */
    public static final ICode OBJ_TYPE = new MarketDataRequestRejectType(); 

    /** Market Data Request ID of the message. */
    protected String          mMDReqID;

    /** Market Data Request Reject Reason of the message. */
    protected IMDReqRejReason mMDReqRejReason;

    /** Free format text of the message. */
    protected String          mText;

    /** Instrument. Convenient data. (optional) */
    protected Instrument mInstrument;

    /**
     * FXCM Timing Interval attribute. (optional) NonStandard Attribute defines to
     * be sent on behalf of FIX message field Historical attribute.
     * Refer to FXCMTimingIntervalFactory for valid values
     */
    protected IFXCMTimingInterval mFXCMTimingInterval;

    /** SubscriptionRequestType (263) and price stream (9072) of the rejected request. (optional) */
    protected ISubscriptionRequestType mSubscriptionRequestType;
    protected String mPriceStream;

    /** Trading Session ID (336). */
    private String                mTradingSessionID;

    /** Trading Session SubID (625). */
    private String                mTradingSessionSubID;
    
    /**
     * This is set once at construction, in milliseconds since the epoch. Neither reset() nor
     * fill() changes it.
     */
    private long mMakingTime = System.currentTimeMillis();

    /**
     * Creates an instance of Market Data Request Reject.
     */
    public MarketDataRequestReject() {
        reset();
    }
    
    /**
     * Creates an instance of Market Data Request Reject with specified
     * parameters.
     * 
     * @param aMDReqID
     *            Market Data Request ID
     * @param aMDReqRejReason
     *            Market Data Request Reject Reason
     * @param aText
     *            Free format text
     */
    public MarketDataRequestReject(String aMDReqID,
            IMDReqRejReason aMDReqRejReason, String aText) {
        // This constructor does not call reset(), so the trading session fields, the instrument
        // and the timing interval stay null rather than taking the defaults the no-argument
        // constructor sets.
        setMDReqID(aMDReqID);
        setMDReqRejReason(aMDReqRejReason);
        setText(aText);
    }

    /**
     * Returns the type of this object.
     * 
     * @return the object type.
     */
    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Sets the Market Data Request ID
     * 
     * @param aMDReqID
     *            Market Data Request ID
     */
    public void setMDReqID(String aMDReqID) {
        mMDReqID = aMDReqID;
    }

    /**
     * Sets the Request Reject Reason by its code
     * 
     * @param aMDReqRejReason
     *            Market Data Request Reject Reason
     */
    public void setMDReqRejReason(String aMDReqRejReason) {
        // The wire code is turned into a reason object through the factory.
        mMDReqRejReason = MDReqRejReasonFactory.toCode(aMDReqRejReason);
    }

    /**
     * Sets the Market Data Request Reject Reason
     * 
     * @param aMDReqRejReason
     *            Market Data Request Reject Reason
     */
    public void setMDReqRejReason(IMDReqRejReason aMDReqRejReason) {
        mMDReqRejReason = aMDReqRejReason;
    }

    /**
     * Sets the reject text message
     * 
     * @param aText
     *            textual message
     */
    public void setText(String aText) {
        mText = aText;
    }

    /**
     * Returns the Market Data Request ID
     * 
     * @return the Market Data Request ID
     */
    public String getMDReqID() {
        return mMDReqID;
    }

    /**
     * Returns the Market Data Request Reject Reason
     * 
     * @return the Market Data Request Reject Reason
     */
    public IMDReqRejReason getMDReqRejReason() {
        return mMDReqRejReason;
    }

    /**
     * Returns textual representation
     * 
     * @return textual information
     */
    public String getText() {
        return mText;
    }

    /**
     * Returns the encapsulated to message form object.
     * 
     * @param aSID
     *            recepient Subscr Id
     * @param aFactory
     *            factory to use
     * @return message with encapsulated object
     */
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        // All overrides are null and options are 0, so every value sent comes from this object.
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /**
     * Returns the encapsulated to message form object.
     * 
     * @param aSID
     *            recepient Subscr Id
     * @param aTradingSessionID
     *            Trading Session ID
     * @param aTradingSessionSubID
     *            Trading Session SubID
     * @param aRequestID
     *            Request ID
     * @param aOptions
     *            options
     * @param aFactory
     *            factory to use
     * @return message with encapsulated object
     */
    public IMessage toMessage(String aSID, String aTradingSessionID,
            String aTradingSessionSubID, String aRequestID, int aOptions,
            IMessageFactory aFactory) {
        // A null argument falls back to this object's own value. The same rule applies to both
        // session fields below.
        String req = aRequestID;
        if (req == null) {
            req = getMDReqID();
        }
        String tsid = aTradingSessionID;
        if (tsid == null) {
            tsid = getTradingSessionID();
        }
        String tssubid = aTradingSessionSubID;
        if (tssubid == null) {
            tssubid = getTradingSessionSubID();
        }
        // "Y" is the same message type code as OBJ_TYPE.
        IMessage ret = aFactory.createMessage(aSID, "Y");
        ret.setValue("262", req);
        // The reject reason must be non-null here, or building the message throws.
        ret.setValue("281", getMDReqRejReason().getCode());
        ret.setValue("58", getText());
        if (mInstrument != null) {
	        // Any exception while reading the instrument is dropped and the message is still
	        // returned. If the symbol was already written, tag 55 stays even when tag 9000 fails.
	        try {
	            ret.setValue("55", mInstrument.getSymbol());
	            ret.setValue("9000", getInstrument().getFXCMSymID());
	        } catch (Exception e) {
	        }
        }
        // The stored interval code maps to two message codes: the main code goes in 9011 and the
        // auxiliary code in 9075. After reset() this is TICK, so both tags are present by default.
        if (getFXCMTimingInterval() != null) {
            String[] messageCodes = FXCMTimingIntervalFactory
                .storageToMessageIntervalCodes(getFXCMTimingInterval()
                                                   .getCode());
            ret.setValue("9011", messageCodes[0]);
            ret.setValue("9075", messageCodes[1]);
        }
        if (mSubscriptionRequestType != null) {
            ret.setValue("263", mSubscriptionRequestType.getCode());
        }
        if (mPriceStream != null) {
            ret.setValue("9072", mPriceStream);
        }
        // Tags 336 and 625 are written only when a trading session ID is known, either passed as an
        // argument or held by this object. When both exist the argument's value is the one sent.
        if (tsid != null) {
            ret.setValue("336", tsid);
            ret.setValue("625", tssubid);
        }
        return ret;
    }

    /**
     * Resets the content.
     */
    public void reset() {
        setMDReqID(null);
        // When no reason is given, the default is UNKNOWNSYMBOL, so the reason is non-null after
        // reset.
        setMDReqRejReason(MDReqRejReasonFactory.UNKNOWNSYMBOL);
        setText(null);
        setTradingSessionID(null);
        setTradingSessionSubID(null);
        setInstrument(null);
        setFXCMTimingInterval(FXCMTimingIntervalFactory.TICK);
        setSubscriptionRequestType(null);
        setPriceStream(null);
    }

    /**
     * Fills the object from the message.
     * 
     * @param aMsg
     *            Market Data Request Reject message
     * @return Returns true - if all parameters are correctly filled, otherwise
     *         false.
     */
    public boolean fill(IMessage aMsg) {
    	// Resetting first means tags missing from the message leave defaults, not values from an
    	// earlier fill.
    	reset();
        if (aMsg != null) {
            setMDReqID(aMsg.getValueString("262"));
            setMDReqRejReason(aMsg.getValueString("281"));
            setText(aMsg.getValueString("58"));
            int  mainTICode = aMsg.getValueInt("9011");
            String  auxTICode = aMsg.getValueString("9075");
            // A missing auxiliary interval code is passed on as an empty string, never as null.
            if(auxTICode == null){
                auxTICode = "";
            }
            int  interval = FXCMTimingIntervalFactory.messageToStorageIntervalCode(mainTICode, auxTICode);
            setFXCMTimingInterval(FXCMTimingIntervalFactory.toCode(interval));
            setTradingSessionID(aMsg.getValueString("336"));
            setTradingSessionSubID(aMsg
                .getValueString("625"));
            // An instrument is always built here, even when tags 55 and 9000 are absent. After any
            // non-null fill, getInstrument() is therefore never null.
            setInstrument(new Instrument(aMsg.getValueString("55"),
                                         aMsg.getValueInt("9000"), 0));
            setSubscriptionRequestType(SubscriptionRequestTypeFactory.toCode(aMsg.getValueString("263")));
            setPriceStream(aMsg.getValueString("9072"));
        }
        // For a null message, reset() leaves the request ID null, so this returns false.
        return isValid();
    }

    /**
     * Updates the object from the message.
     * 
     * @param aMsg
     *            Market Data Request Reject message
     * @return true if object is updated from the message and it is valid.
     */
    public boolean update(IMessage aMsg) {
        // The update replaces the whole content, because fill() resets first. It does not merge
        // with the current values.
        return fill(aMsg);
    }

    /**
     * Checks validity of the object.
     * 
     * @return true only if all required fields are filled.
     */
    public boolean isValid() {
        // The text, instrument, timing interval and session fields are optional and are not
        // checked.
        return (mMDReqID != null && mMDReqRejReason != null);
    }

    /**
     * @return Returns Market Data Request ID
     */
    public String getRequestID() {
        // This is the same value as getMDReqID().
        return getMDReqID();
    }

    /**
     * @return Returns Trading Session ID (336).
     */
    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    /**
     * @return Returns Trading Session SubID (625).
     */
    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    /**
     * Sets Trading Session ID
     * 
     * @param aTradingSessionID
     *            Trading Session ID
     */
    public void setTradingSessionID(String aTradingSessionID) {
        mTradingSessionID = aTradingSessionID;
    }

    /**
     * Sets Trading Session SubID
     * 
     * @param aTradingSessionSubID
     *            Trading Session SubID
     */
    public void setTradingSessionSubID(String aTradingSessionSubID) {
        mTradingSessionSubID = aTradingSessionSubID;
    }

    /**
     * @return the mInstrument
     */
    public Instrument getInstrument() {
        return mInstrument;
    }

    /**
     * @param aInstrument the mInstrument to set
     */
    public void setInstrument(Instrument aInstrument) {
        mInstrument = aInstrument;
    }

    /**
     * @return the mFXCMTimingInterval
     */
    public IFXCMTimingInterval getFXCMTimingInterval() {
        return mFXCMTimingInterval;
    }
    /**
     * @param aInterval the mFXCMTimingInterval to set
     */
    public void setFXCMTimingInterval(IFXCMTimingInterval aInterval) {
        mFXCMTimingInterval = aInterval;
    }

    public void setSubscriptionRequestType(ISubscriptionRequestType aSubscriptionRequestType) {
        mSubscriptionRequestType = aSubscriptionRequestType;
    }

    public void setPriceStream(String aPriceStream) {
        mPriceStream = aPriceStream;
    }

    public long getMakingTime() {
        return mMakingTime;
    }
    
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("MarketDataRequestReject");
        sb.append("{mMDReqID='").append(mMDReqID).append('\'');
        sb.append(", mMDReqRejReason=").append(mMDReqRejReason);
        sb.append(", mText='").append(mText).append('\'');
        sb.append(", mInstrument=").append(mInstrument);
        sb.append(", mFXCMTimingInterval=").append(mFXCMTimingInterval);
        sb.append(", mSubscriptionRequestType=").append(mSubscriptionRequestType);
        sb.append(", mPriceStream='").append(mPriceStream).append('\'');
        sb.append(", mTradingSessionID='").append(mTradingSessionID).append('\'');
        sb.append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\'');
        sb.append(", mMakingTime=").append(mMakingTime);
        sb.append('}');
        return sb.toString();
    }    
}
