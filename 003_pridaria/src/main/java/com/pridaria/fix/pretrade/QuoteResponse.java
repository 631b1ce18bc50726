/*
 * Holds the fields of a quote response message and converts between this object and an IMessage in
 * both directions. fill, and update which delegates to it, first calls reset to restore defaults,
 * then reads each field by tag through the setters, and returns isValid, which needs only a quote
 * response ID and an instrument. The two-argument toMessage delegates to the six-argument form,
 * which falls back to the stored trading session IDs when none are passed. It writes most fields
 * only when they are non-null or non-zero. getMakingTime reports the time this object was
 * constructed.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.IQuoteRespType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.Parties;
import com.pridaria.fix.QuoteRespTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * Class for Quote Response message.
 */
public class QuoteResponse implements ITransportable, IFixDefs {

    /**
     * Fixed type descriptor returned by getType; toMessage takes the message type for
     * createMessage from its code.
     */
    private static class QuoteResponseType extends ACode {
        private static final long serialVersionUID = -2968628173235373091L;

        QuoteResponseType() {
            super("AJ", "QuoteResponseType", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * One shared instance, so every QuoteResponse returns the same object from getType.
     */
    public static final ICode OBJ_TYPE = new QuoteResponseType();

	/* QuoteResponse block */


    protected String mAccount;
    protected String mClOrdID;
    protected String mSecondaryClOrdID;
    protected Instrument mInstrument; // mandatory
    protected Parties mParties; // opt
    protected String mTradingSessionID; // opt
    protected String mTradingSessionSubID; // opt
    protected UTCTimestamp mTransactTime; // opt
    /**
     * Zero means no price: toMessage skips bid or offer when it equals 0, and reset sets both back
     * to 0.
     */
    private double mBidPx;
    private double mOfferPx;
    private String mQuoteID;
    private String mQuoteRespID; // mandatory
    /**
     * Starts as null on a new object, but reset sets it to QuoteRespTypeFactory.PASS.
     */
    private IQuoteRespType mQuoteRespType;

	/* QuoteResponse block */

    protected ISide mSide;
    protected double mOrderQty;
    protected String mCurrency;;
    /**
     * Set once at construction; neither reset nor fill changes it, so a reused object keeps its
     * first time.
     */
    private long mMakingTime = System.currentTimeMillis();


    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getClOrdID() {
        return mClOrdID;
    }

    public void setClOrdID(String clOrdID) {
        mClOrdID = clOrdID;
    }

    public Instrument getInstrument() {
        return mInstrument;
    }

    public void setInstrument(Instrument aInstrument) {
        mInstrument = aInstrument;
    }

    /**
     * Parties
     *
     * @return <code>Parties<code> parties
     */
    public Parties getParties() {
        return mParties;
    }

    /**
     * Parties
     *
     * @param aParties parties to set
     */
    public void setParties(Parties aParties) {
        // A null argument is replaced by an empty Parties, so after this setter mParties is never
        // null.
        mParties = aParties;
        if (mParties == null)
            mParties = new Parties();
    }

    public String getSecondaryClOrdID() {
        return mSecondaryClOrdID;
    }

    public void setSecondaryClOrdID(String mSecondaryClOrdID) {
        this.mSecondaryClOrdID = mSecondaryClOrdID;
    }

    /**
     * Trading Session ID.
     *
     * @param aTradingSessionID id to set
     */
    public void setTradingSessionID(String aTradingSessionID) {
        // Null maps to the same default session ID that reset assigns.
        if (aTradingSessionID != null)
            mTradingSessionID = aTradingSessionID;
        else
            mTradingSessionID = "FXCM"; //$NON-NLS-1$
    }

    /**
     * Trading Session Sub ID.
     *
     * @param aTradingSessionSubID sub id to set
     */
    public void setTradingSessionSubID(String aTradingSessionSubID) {
        // Null maps to an empty string, matching reset.
        if (aTradingSessionSubID != null)
            mTradingSessionSubID = aTradingSessionSubID;
        else
            mTradingSessionSubID = ""; //$NON-NLS-1$
    }

    @Override
    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    @Override
    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    public UTCTimestamp getTransactTime() {
        return mTransactTime;
    }

    public void setTransactTime(UTCTimestamp aTransactTime) {
        // Null is replaced by a fresh UTCTimestamp, so after this setter mTransactTime is never
        // null.
        if (aTransactTime != null)
            mTransactTime = aTransactTime;
        else
            mTransactTime = new UTCTimestamp();
    }

    @Override
    public boolean fill(IMessage aMsg) {
        // Resetting first keeps values from an earlier fill from surviving when the new message
        // omits a tag.
        reset();
        // The instrument is built only when tag 55 is present; otherwise it stays null after reset
        // and isValid returns false. The value read from tag 9000 is passed as the second
        // constructor argument, with 0 as the third.
        if (aMsg.getValueString("55") != null)
            setInstrument(new Instrument(aMsg.getValueString("55"), aMsg.getValueInt("9000"), 0));
        // When tag 60 is absent, the timestamp from reset remains: a fresh one on the first fill,
        // or the existing object with its date cleared on later fills.
        if (aMsg.getValueString("60") != null)
            setTransactTime(new UTCTimestamp(aMsg.getValueString("60")));
        // Missing session tags come back null here and the setters turn them into the defaults.
        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        setClOrdID(aMsg.getValueString("11"));
        setSecondaryClOrdID(aMsg.getValueString("526"));
        setAccount(aMsg.getValueString("1"));
        // mParties cannot be null here because reset has just replaced it with a new Parties.
        mParties.fill(aMsg.getValueList("453"));
        setBidPx(aMsg.getValueDouble("132"));
        setOfferPx(aMsg.getValueDouble("133"));
        setQuoteID(aMsg.getValueString("117"));
        setQuoteRespID(aMsg.getValueString("693"));
        // The numeric tag value is mapped to a type object by QuoteRespTypeFactory, and the side
        // string by SideFactory.
        setQuoteRespType(QuoteRespTypeFactory.toCode(aMsg.getValueInt("694")));
        setSide(SideFactory.toCode(aMsg.getValueString("54")));
        setOrderQty(aMsg.getValueDouble("38"));
        setCurrency(aMsg.getValueString("15"));
        // The result depends only on the quote response ID and the instrument; other fields may
        // still be null or zero.
        return isValid();
    }

    /**
     * Currency.
     *
     * @return <code>Currency</code> currency
     */
    public String getCurrency() {
        return mCurrency;
    }

    /**
     * Currency.
     *
     * @param aCurrency aCurrency
     */
    public void setCurrency(String aCurrency) {
        mCurrency = aCurrency;
    }

    /**
     * Order Quantity.
     *
     * @return <code>double</code> quantity
     */
    public double getOrderQty() {
        return mOrderQty;
    }

    /**
     * Order Quantity to set.
     *
     * @param aOrderQty the qty
     */
    public void setOrderQty(double aOrderQty) {
        mOrderQty = aOrderQty;
    }

    public double getBidPx() {
        return mBidPx;
    }

    public void setBidPx(double aBidPx) {
        mBidPx = aBidPx;
    }

    public ISide getSide() {
        return mSide;
    }

    public void setSide(ISide aSide) {
        mSide = aSide;
    }

    public double getOfferPx() {
        return mOfferPx;
    }

    public void setOfferPx(double aOfferPx) {
        mOfferPx = aOfferPx;
    }

    public String getQuoteID() {
        return mQuoteID;
    }

    public void setQuoteID(String aQuoteID) {
        mQuoteID = aQuoteID;
    }

    public String getQuoteRespID() {
        return mQuoteRespID;
    }

    public void setQuoteRespID(String aQuoteRespID) {
        mQuoteRespID = aQuoteRespID;
    }

    public IQuoteRespType getQuoteRespType() {
        return mQuoteRespType;
    }

    public void setQuoteRespType(IQuoteRespType aQuoteRespType) {
        mQuoteRespType = aQuoteRespType;
    }

    @Override
    public String getRequestID() {
        // The quote response ID serves as this message's request ID.
        return getQuoteRespID();
    }

    @Override
    public ICode getType() {
        return OBJ_TYPE;
    }

    @Override
    public boolean isValid() {
        // Both mandatory fields must be set. For example, a message with tag 693 but no tag 55
        // fills the object but returns false.
        return mQuoteRespID != null && mInstrument != null;
    }

    protected void reset() {
        mAccount = null;
        mClOrdID = null;
        mSecondaryClOrdID = null;
        mInstrument = null;
        // A new Parties is assigned instead of clearing the old one, so a Parties object returned
        // earlier by getParties keeps its contents.
        mParties = new Parties();
        mTradingSessionID = "FXCM"; //$NON-NLS-1$
        mTradingSessionSubID = ""; //$NON-NLS-1$
        // An existing timestamp object is reused and only its date is cleared.
        if (mTransactTime == null)
            mTransactTime = new UTCTimestamp();
        else
            mTransactTime.setDate(null);
        mBidPx = 0;
        mOfferPx = 0;
        mQuoteID = null;
        mQuoteRespID = null;
        // Because of this default, toMessage writes tag 694 even when the filled message had no
        // response type.
        mQuoteRespType = QuoteRespTypeFactory.PASS;
        mSide = null;
        mOrderQty = 0;
        mCurrency = null;
    }

    /**
     * Called to obtain string representation of the class to be sent over communication channel.
     *
     * @param aSID      session id to bind to
     * @param aFactory  message factory
     * @return created message
     */
    @Override
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions, IMessageFactory aFactory) {
        // Arguments passed in take precedence. On a new object that has never been reset, the
        // stored ID is null, so the session tags are skipped below.
        if (aTradingSessionID == null)
            aTradingSessionID = getTradingSessionID();
        if (aTradingSessionSubID == null)
            aTradingSessionSubID = getTradingSessionSubID();
        IMessage ret = aFactory.createMessage(aSID, getType().getCode());
        // Any exception thrown while setting a field ends this block and is rethrown unchecked, so
        // no partially built message is returned.
        try {
            if (getAccount() != null) {
                ret.setValue("1", getAccount());
            }//Account
            if (getClOrdID() != null) {
                ret.setValue("11", getClOrdID());
            }//ClOrdID
            if (getSecondaryClOrdID() != null) {
                ret.setValue("526", getSecondaryClOrdID());
            }//SecondaryClOrdID
            if (getInstrument() != null) {
                // Failures while writing the instrument tags are swallowed here, so the rest of
                // the message is still built. If tag 55 succeeds and tag 9000 fails, only tag 55
                // is present.
                try {
                    ret.setValue("55", getInstrument().getSymbol());
                    ret.setValue("9000", getInstrument().getFXCMSymID());
                } catch (Exception e) {
                    // ignore
                }
            }//Instrument
            if (mParties != null) {
                // The party group is added only when toList returns a list.
                IFieldGroupList list = mParties.toList(aFactory);
                if (list != null)
                    ret.setValue("453", list);
            }
            if (aTradingSessionID != null) {
                ret.setValue("336", aTradingSessionID);
                // The sub ID is written only together with the session ID.
                ret.setValue("625", aTradingSessionSubID);
            }//TradingSession
            if (mTransactTime != null) {
                ret.setValue("60", getTransactTime().toString());
            }//TransactTime
            // Prices are formatted by the instrument, so they are written only when an instrument
            // is set. For example, a bid of 0 is omitted, while a nonzero offer becomes the text
            // from priceToString.
            if (mInstrument != null) {
                if (getBidPx() != 0) {
                    ret.setValue("132", mInstrument.priceToString(getBidPx()));
                }
                if (getOfferPx() != 0) {
                    ret.setValue("133", mInstrument.priceToString(getOfferPx()));
                }
            }//Prices
            // Unlike the neighbouring fields, the quote ID is written without a null check.
            ret.setValue("117", getQuoteID());
            if (getQuoteRespID() != null)
                ret.setValue("693", getQuoteRespID());
            if (getQuoteRespType() != null)
                ret.setValue("694", getQuoteRespType().getCode());
            if (getSide() != null)
                ret.setValue("54", getSide().getCode());
            // A quantity of 0 is treated as unset and omitted.
            if (getOrderQty() != 0)
                ret.setValue("38", getOrderQty());
            if (getCurrency() != null) {
                ret.setValue("15", getCurrency());
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Unable to build QuoteResponse message", ex); //$NON-NLS-1$
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("QuoteResponse"); //$NON-NLS-1$
        buf.append(" mAccount=").append(mAccount); //$NON-NLS-1$
        buf.append(",mClOrdID=").append(mClOrdID); //$NON-NLS-1$
        buf.append(",mSecondaryClOrdID=").append(mSecondaryClOrdID); //$NON-NLS-1$
        buf.append(",mInstrument=").append(mInstrument); //$NON-NLS-1$
        buf.append(",mParties=").append(mParties); //$NON-NLS-1$
        buf.append(",mTradingSessionID=").append(mTradingSessionID); //$NON-NLS-1$
        buf.append(",mTradingSessionSubID=").append(mTradingSessionSubID); //$NON-NLS-1$
        buf.append(",mTransactTime=").append(mTransactTime); //$NON-NLS-1$
        buf.append(",mBidPx=").append(mBidPx); //$NON-NLS-1$
        buf.append(",mOfferPx=").append(mOfferPx); //$NON-NLS-1$
        buf.append(",mQuoteID=").append(mQuoteID); //$NON-NLS-1$
        buf.append(",mQuoteRespID=").append(mQuoteRespID); //$NON-NLS-1$
        buf.append(",mQuoteRespType=").append(mQuoteRespType); //$NON-NLS-1$
        buf.append(",mSide=").append(mSide); //$NON-NLS-1$
        buf.append(",mOrderQty=").append(mOrderQty); //$NON-NLS-1$
        buf.append(",mCurrency=").append(mCurrency); //$NON-NLS-1$
        return buf.toString();
    }

    @Override
    public boolean update(IMessage aMsg) {
        // Update replaces every field, exactly as fill does, rather than merging.
        return fill(aMsg);
    }

    @Override
    public long getMakingTime() {
        return mMakingTime;
    }
}
