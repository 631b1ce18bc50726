/*
 * Holds a two-sided price quote for one instrument, together with account, parties, session and
 * timing data, and converts it to and from a generic message whose type code comes from OBJ_TYPE.
 * fill resets every field, rebuilds the Instrument from the symbol tags when a symbol is present,
 * copies the remaining tags through the setters and returns isValid; update delegates to fill.
 * toMessage goes the other way, leaving out null or zero values and formatting prices through the
 * instrument. The setters for session IDs, transaction time and parties put defaults in place of
 * null, so after reset or any of those setters these fields are non-null.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.IQuoteType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.Parties;
import com.pridaria.fix.QuoteTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

public class Quote implements ITransportable, IFixDefs {

    /**
     * Its code S is the message type toMessage passes to the factory through getType().getCode().
     */
    private static class QuoteType extends ACode {
        QuoteType() {
            super("S", "QuoteType", "");
        }
    }

    // Public constants
    public static final ICode OBJ_TYPE = new QuoteType();

    // Protected Members
    protected String mAccount;
    /**
     * A price of 0.0 means no price: isValid rejects it and toMessage leaves it out.
     */
    protected double mBidPx;
    protected String mCurrency;
    /**
     * Stays null until fill sees tag 55 or setInstrument is called; prices can only be written
     * while it is set, because they are formatted through it.
     */
    protected Instrument mInstrument;
    protected double mOfferPx;
    protected double mOrderQty;
    protected Parties mParties;
    protected String mQuoteID;
    protected String mQuoteReqID;
    protected String mQuoteRespID;
    protected IQuoteType mQuoteType;
    protected ISide mSide;
    protected String mTradingSessionID;
    protected String mTradingSessionSubID;
    protected UTCTimestamp mTransactTime;
    protected UTCTimestamp mValidUntilTime;

    /**
     * Wall-clock time at construction; neither reset nor fill changes it.
     */
    private long mMakingTime = System.currentTimeMillis();

    // Public methods
    public Quote() {
        // reset creates the Parties object and the default session and time values that fill and
        // toMessage depend on.
        reset();
    }

    public boolean fill(IMessage aMsg) {
        // Starting from the reset state means a reused Quote keeps nothing from an earlier
        // message; the Instrument stays null unless tag 55 is present.
        reset();
        if (aMsg.getValueString("55") != null) {
            // The Instrument is built from the symbol and two integer tags, and the further
            // instrument settings below are read only when a symbol exists.
            setInstrument(new Instrument(aMsg.getValueString("55")
                    , aMsg.getValueInt("9000")
                    , aMsg.getValueInt("9001")));
            getInstrument().setFXCMSymPointSize(aMsg.getValueDouble("9002"));
            getInstrument().setFXCMSymSortOrder(aMsg.getValueInt("9005"));
            // Only products 1 to 13 are passed on; a value such as 0 or 14 leaves the instrument
            // with the product it had after construction. toMessage applies the same range.
            int product = aMsg.getValueInt("460");
            if ((product >= 1) && (product <= 13)) {
                getInstrument().setProduct(product);
            }
            getInstrument().setContractMultiplier(aMsg.getValueDouble("231"));
            getInstrument().setFactor(aMsg.getValueInt("228"));
            getInstrument().setCFICode(aMsg.getValueString("461"));
            getInstrument().setSecurityType(aMsg.getValueString("167"));
            getInstrument().setFXCMProductID(aMsg.getValueInt("9080"));
            getInstrument().setFXCMCondDistStop(aMsg.getValueDouble("9090"));
            getInstrument().setFXCMCondDistLimit(aMsg.getValueDouble("9091"));
            getInstrument().setFXCMCondDistEntryStop(aMsg.getValueDouble("9092"));
            getInstrument().setFXCMCondDistEntryLimit(aMsg.getValueDouble("9093"));
            getInstrument().setFXCMMaxQuantity(aMsg.getValueDouble("9094"));
            getInstrument().setFXCMMinQuantity(aMsg.getValueDouble("9095"));
            getInstrument().setFXCMTradingStatus(aMsg.getValueString("9096"));
        }
        // Replaced only when tag 60 exists; otherwise the timestamp created in reset stays, so the
        // field is not null.
        if (aMsg.getValueString("60") != null) {
            setTransactTime(new UTCTimestamp(aMsg.getValueString("60")));
        }
        setQuoteRespID(aMsg.getValueString("693"));
        // A missing 336 or 625 goes through the setters, which turn null into the defaults rather
        // than storing null.
        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        setAccount(aMsg.getValueString("1"));
        // Fills the fresh Parties object created by reset from the 453 group list.
        mParties.fill(aMsg.getValueList("453"));
        setBidPx(aMsg.getValueDouble("132"));
        setOfferPx(aMsg.getValueDouble("133"));
        setQuoteID(aMsg.getValueString("117"));
        setQuoteReqID(aMsg.getValueString("131"));
        // Quote type and side are mapped through their factories from an integer and a string
        // code; toMessage writes getCode() of each back out.
        setQuoteType(QuoteTypeFactory.toCode(aMsg.getValueInt("537")));
        setSide(SideFactory.toCode(aMsg.getValueString("54")));
        setOrderQty(aMsg.getValueDouble("38"));
        if (aMsg.getValueString("62") != null) {
            setValidUntilTime(new UTCTimestamp(aMsg.getValueString("62")));
        }
        setCurrency(aMsg.getValueString("15"));
        // Unlike News, a failed check does not reset: for example, a message with a symbol, time
        // and bid 1.2345 but offer 0.0 leaves all fields filled and returns false.
        return isValid();
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public double getBidPx() {
        return mBidPx;
    }

    public void setBidPx(double aBidPx) {
        mBidPx = aBidPx;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String aCurrency) {
        mCurrency = aCurrency;
    }

    public Instrument getInstrument() {
        return mInstrument;
    }

    public void setInstrument(Instrument aInstrument) {
        mInstrument = aInstrument;
    }

    public double getOfferPx() {
        return mOfferPx;
    }

    public void setOfferPx(double aOfferPx) {
        mOfferPx = aOfferPx;
    }

    public double getOrderQty() {
        return mOrderQty;
    }

    public void setOrderQty(double aOrderQty) {
        mOrderQty = aOrderQty;
    }

    public Parties getParties() {
        return mParties;
    }

    public String getQuoteID() {
        return mQuoteID;
    }

    public void setQuoteID(String aQuoteID) {
        mQuoteID = aQuoteID;
    }

    public String getQuoteReqID() {
        return mQuoteReqID;
    }

    public void setQuoteReqID(String aQuoteReqID) {
        mQuoteReqID = aQuoteReqID;
    }

    public String getQuoteRespID() {
        return mQuoteRespID;
    }

    public void setQuoteRespID(String aQuoteRespID) {
        mQuoteRespID = aQuoteRespID;
    }

    public IQuoteType getQuoteType() {
        return mQuoteType;
    }

    public void setQuoteType(IQuoteType aQuoteType) {
        mQuoteType = aQuoteType;
    }

    public String getRequestID() {
        // Same value toMessage writes under 131 when no request ID override is given.
        return getQuoteReqID();
    }

    public ISide getSide() {
        return mSide;
    }

    public void setSide(ISide aSide) {
        mSide = aSide;
    }

    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    public UTCTimestamp getTransactTime() {
        return mTransactTime;
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public UTCTimestamp getValidUntilTime() {
        return mValidUntilTime;
    }

    public void setValidUntilTime(UTCTimestamp aValidUntilTime) {
        mValidUntilTime = aValidUntilTime;
    }

    /**
     * True only with an instrument, a transaction time and both prices non-zero; bid 1.1 with
     * offer 0.0 gives false.
     */
    public boolean isValid() {
        boolean ret = false;
        if ((mInstrument != null) && (mTransactTime != null)) {
            ret = (mOfferPx != 0.0) && (mBidPx != 0.0);
        }
        return ret;
    }

    /**
     * Replaces mParties with a new object, so no party list is shared with an earlier fill, and
     * sets the quote type to TRADEABLE, so tag 537 is written by default.
     */
    protected void reset() {
        mAccount = null;
        mInstrument = null;
        mParties = new Parties();
        mTradingSessionID = "FXCM";
        mTradingSessionSubID = "";
        mTransactTime = new UTCTimestamp();
        mBidPx = 0.0;
        mOfferPx = 0.0;
        mQuoteID = null;
        mQuoteReqID = null;
        mQuoteType = QuoteTypeFactory.TRADEABLE;
        mSide = null;
        mQuoteRespID = null;
        mQuoteReqID = null;
        mOrderQty = 0.0;
        mValidUntilTime = null;
        mCurrency = null;
    }

    /**
     * A null argument becomes an empty Parties, so fill can call mParties.fill without a null
     * check.
     */
    public void setParties(Parties aParties) {
        mParties = aParties;
        if (mParties == null) {
            mParties = new Parties();
        }
    }

    /**
     * Null restores the same default session ID that reset sets.
     */
    public void setTradingSessionID(String aTradingSessionID) {
        if (aTradingSessionID != null) {
            mTradingSessionID = aTradingSessionID;
        } else {
            mTradingSessionID = "FXCM";
        }
    }

    /**
     * Null becomes an empty string, matching reset.
     */
    public void setTradingSessionSubID(String aTradingSessionSubID) {
        if (aTradingSessionSubID != null) {
            mTradingSessionSubID = aTradingSessionSubID;
        } else {
            mTradingSessionSubID = "";
        }
    }

    /**
     * Null is replaced by a new UTCTimestamp, so isValid's time check passes after any call to
     * this setter.
     */
    public void setTransactTime(UTCTimestamp aTransactTime) {
        if (aTransactTime != null) {
            mTransactTime = aTransactTime;
        } else {
            mTransactTime = new UTCTimestamp();
        }
    }

    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        // Passes no overrides and zero options, so the stored request and session IDs are used.
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /**
     * Non-null request and session arguments override the stored values. Null fields and
     * zero-valued prices, quantity and symbol ID are left out. Any exception stops further fields
     * from being added and is rethrown unchecked, so no partly built message is returned.
     */
    public IMessage toMessage(String aSID
            , String aTradingSessionID, String aTradingSessionSubID, String aRequestID
            , int aOptions
            , IMessageFactory aFactory) {
        String req = aRequestID;
        if (req == null) {
            req = getQuoteReqID();
        }
        String tsid = aTradingSessionID;
        if (tsid == null) {
            tsid = getTradingSessionID();
        }
        String tssubid = aTradingSessionSubID;
        if (tssubid == null) {
            tssubid = getTradingSessionSubID();
        }
        // The message type is this object's type code, S.
        IMessage ret = aFactory.createMessage(aSID, this.getType().getCode());
        try {
            if (getAccount() != null) {
                ret.setValue("1", getAccount());
            }
            if (getInstrument() != null) {
                ret.setValue("55", getInstrument().getSymbol());
                if (getInstrument().getFXCMSymID() != 0) {
                    ret.setValue("9000", getInstrument().getFXCMSymID());
                }
                ret.setValue("9001", getInstrument().getFXCMSymPrecision());
                ret.setValue("9002", getInstrument().getFXCMSymPointSize());
                ret.setValue("9005", getInstrument().getFXCMSymSortOrder());
                // Same 1 to 13 range that fill accepts, so an out-of-range product is neither read
                // nor written.
                int product = getInstrument().getProduct();
                if ((product >= 1) && (product <= 13)) {
                    ret.setValue("460", product);
                }
                ret.setValue("231", getInstrument().getContractMultiplier());
                ret.setValue("228", getInstrument().getFactor());
                ret.setValue("461", getInstrument().getCFICode());
                ret.setValue("167", getInstrument().getSecurityType());
                ret.setValue("9080", getInstrument().getFXCMProductID());
                ret.setValue("9090", getInstrument().getFXCMCondDistStop());
                ret.setValue("9091", getInstrument().getFXCMCondDistLimit());
                ret.setValue("9092", getInstrument().getFXCMCondDistEntryStop());
                ret.setValue("9093", getInstrument().getFXCMCondDistEntryLimit());
                ret.setValue("9094", getInstrument().getFXCMMaxQuantity());
                ret.setValue("9095", getInstrument().getFXCMMinQuantity());
                ret.setValue("9096", getInstrument().getFXCMTradingStatus());
            }
            if (mParties != null) {
                // The parties list is added only when toList returns a non-null list.
                IFieldGroupList list = mParties.toList(aFactory);
                if (list != null) {
                    ret.setValue("453", list);
                }
            }
            // The sub-ID is written only together with the session ID, and may be an empty string,
            // since the setter and reset use that value.
            if (tsid != null) {
                ret.setValue("336", tsid);
                ret.setValue("625", tssubid);
            }
            if (mTransactTime != null) {
                ret.setValue("60", getTransactTime().toString());
            }
            // Without an instrument, even non-zero bid and offer prices are dropped, because
            // priceToString is the only formatting used.
            if (mInstrument != null) {
                if (getBidPx() != 0.0) {
                    ret.setValue("132", mInstrument.priceToString(getBidPx()));
                }
                if (getOfferPx() != 0.0) {
                    ret.setValue("133", mInstrument.priceToString(getOfferPx()));
                }
            }
            if (getQuoteID() != null) {
                ret.setValue("117", getQuoteID());
            }
            if (getQuoteRespID() != null) {
                ret.setValue("693", getQuoteRespID());
            }
            if (req != null) {
                ret.setValue("131", req);
            }
            if (getQuoteType() != null) {
                // After reset this is the tradeable default, so 537 is present unless
                // setQuoteType(null) was called.
                ret.setValue("537", getQuoteType().getCode());
            }
            if (getSide() != null) {
                ret.setValue("54", getSide().getCode());
            }
            if (getOrderQty() != 0.0) {
                ret.setValue("38", getOrderQty());
            }
            if (getValidUntilTime() != null) {
                ret.setValue("62", getValidUntilTime().toString());
            }
            if (getCurrency() != null) {
                ret.setValue("15", getCurrency());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unable to build Quote message", e);
        }
        return ret;
    }


    @Override
    public String toString() {
        // Lists every field by name; the instrument, parties, quote type and side appear through
        // their own toString.
        final StringBuffer sb = new StringBuffer();
        sb.append("Quote");
        sb.append("{mAccount='").append(mAccount).append('\'');
        sb.append(", mBidPx=").append(mBidPx);
        sb.append(", mCurrency='").append(mCurrency).append('\'');
        sb.append(", mInstrument=").append(mInstrument);
        sb.append(", mOfferPx=").append(mOfferPx);
        sb.append(", mOrderQty=").append(mOrderQty);
        sb.append(", mParties=").append(mParties);
        sb.append(", mQuoteID='").append(mQuoteID).append('\'');
        sb.append(", mQuoteReqID='").append(mQuoteReqID).append('\'');
        sb.append(", mQuoteRespID='").append(mQuoteRespID).append('\'');
        sb.append(", mQuoteType=").append(mQuoteType);
        sb.append(", mSide=").append(mSide);
        sb.append(", mTradingSessionID='").append(mTradingSessionID).append('\'');
        sb.append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\'');
        sb.append(", mTransactTime=").append(mTransactTime);
        sb.append(", mValidUntilTime=").append(mValidUntilTime);
        sb.append('}');
        return sb.toString();
    }

    public boolean update(IMessage aMsg) {
        // Same as fill: every field is reset and replaced, with no merging of old values.
        return fill(aMsg);
    }

    @Override
    public long getMakingTime() {
        // Creation time of this object, unaffected by later fill or update calls.
        return mMakingTime;
    }
}
