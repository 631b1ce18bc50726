/*
 * Extends Instrument with currency, round lot, buy and sell interest values and a subscription
 * status string. Currency and round lot treat null and zero as undefined, and their getters throw
 * NotDefinedException instead of returning those values; the other accessors return raw values.
 * fill merges another instrument into this one after the superclass fill succeeds. toString reads
 * the fields directly, so it works even when they are undefined.
 */
package com.pridaria.fix;

public class TradingSecurity extends Instrument {

    protected String mCurrency;
    protected double mRoundLot;
	protected double mFXCMSymInterestBuy;	// FXCMSymInterestBuy
	protected double mFXCMSymInterestSell;	// FXCMSymInterestSell
    protected String mFXCMSubscriptionStatus;
	
    /**
     * Leaves currency null and round lot 0, so their getters throw until the setters are called.
     */
    public TradingSecurity() {}
    
    public TradingSecurity(String aSymbol, int aFXCMSymID, int aFXCMSymPrecision, String aCurrency, double aRoundLot) {
        super(aSymbol, aFXCMSymID, aFXCMSymPrecision);

        mCurrency = aCurrency;
        mRoundLot = aRoundLot;
		// Interest starts at 0 here, and the subscription status stays null until it is set.
		mFXCMSymInterestBuy = 0;
		mFXCMSymInterestSell = 0;
    }
    
    public TradingSecurity(String aSymbol, int aFXCMSymID, int aFXCMSymPrecision, double aFXCMSymPointSize, int aFXCMSymSortOrder, String aCurrency, double aRoundLot) {
        super(aSymbol, aFXCMSymID, aFXCMSymPrecision, aFXCMSymPointSize, aFXCMSymSortOrder);

        mCurrency = aCurrency;
        mRoundLot = aRoundLot;
		mFXCMSymInterestBuy = 0;
		mFXCMSymInterestSell = 0;
    }
	

    /**
     * @return String -- FXCM subscription status
     */
    public String getFXCMSubscriptionStatus() {
        return mFXCMSubscriptionStatus;
    }

    /**
     * @param aFXCMSubscriptionStatus -- FXCM subscription status
     */
    public void setFXCMSubscriptionStatus(String aFXCMSubscriptionStatus) {
        mFXCMSubscriptionStatus = aFXCMSubscriptionStatus;
    }

    /**
     * @return the Currency
     * @throws NotDefinedException if Currency is not defined
     */
    public String getCurrency() throws NotDefinedException {
        if (mCurrency == null) throw new NotDefinedException("Currency not defined");
        return mCurrency;
    }

    /**
     * @return the RoundLot
     * @throws NotDefinedException if RoundLot is not defined
     */
    public double getRoundLot() throws NotDefinedException {
        // Zero is the undefined marker, so a round lot of 0 can never be read back through this
        // getter.
        if (mRoundLot == 0) throw new NotDefinedException("RoundLot not defined");
        return mRoundLot;
    }

    /**
     * @param aCurrency The Currency
     */
    public void setCurrency(String aCurrency) {
        mCurrency = aCurrency;
    }

    /**
     * @param aRoundLot The RoundLot
     */
    public void setRoundLot(double aRoundLot) {
        mRoundLot = aRoundLot;
    }

	/**
	 * @return double - FXCMSymInterestBuy
	 */
	public double getFXCMSymInterestBuy(){
		return mFXCMSymInterestBuy;
	}

	/** 
	 * Sets FXCMSymInterestBuy value.
	 *
	 * @param  aFXCMSymInterestBuy - value
	 */
	public void setFXCMSymInterestBuy(double aFXCMSymInterestBuy){
		mFXCMSymInterestBuy = aFXCMSymInterestBuy;
	}

	/**
	 * @return double - FXCMSymInterestSell
	 */
	public double getFXCMSymInterestSell(){
		return mFXCMSymInterestSell;
	}

	/**
	 * Sets FXCMSymInterestSell value.
	 *
	 * @param  aFXCMSymInterestSell - value
	 */
	public void setFXCMSymInterestSell(double aFXCMSymInterestSell){
		mFXCMSymInterestSell = aFXCMSymInterestSell;
	}

    /**
     * Returns true only when aOrig is non-null, super.fill accepts it, and it is a
     * TradingSecurity. super.fill runs before the type test, so a plain Instrument is still merged
     * by the superclass while this method returns false.
     */
    public boolean fill(Instrument aOrig) {
        boolean ret = false;

        try {
            if (aOrig != null && super.fill(aOrig) && aOrig instanceof TradingSecurity) {
                TradingSecurity ts = (TradingSecurity) aOrig;
                // Interest values are copied unconditionally, zeros included.
                mFXCMSymInterestBuy = ts.getFXCMSymInterestBuy();
                mFXCMSymInterestSell = ts.getFXCMSymInterestSell();
                // getCurrency and getRoundLot throw when the source leaves them undefined, so
                // these guards only ever see defined values. A throw lands in the catch below and
                // the method returns false, after the interest fields above have already been
                // overwritten.
                if (ts.getCurrency() != null) mCurrency = ts.getCurrency();
                if (ts.getRoundLot() != 0) mRoundLot = ts.getRoundLot();
                // Status is copied only when set, so a null in the source keeps this object's
                // value.
                if (ts.getFXCMSubscriptionStatus() != null)
                    mFXCMSubscriptionStatus = ts.getFXCMSubscriptionStatus();
                ret = true;
            }
		} catch (NotDefinedException e) {
		}

		return ret;
	}

    public String toString() {
        final StringBuffer sb = new StringBuffer();

        sb.append("TradingSecurity");
        sb.append(" --- begin superclass toString ");
        sb.append(super.toString());
        sb.append(" --- end superclass toString ");
        sb.append("{mCurrency='").append(mCurrency).append('\'');
        sb.append(", mRoundLot=").append(mRoundLot);
        sb.append(", mFXCMSymInterestBuy=").append(mFXCMSymInterestBuy);
        sb.append(", mFXCMSymInterestSell=").append(mFXCMSymInterestSell);
        sb.append(", mFXCMSubscriptionStatus='").append(mFXCMSubscriptionStatus).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
