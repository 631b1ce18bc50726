/*
 * Extends a trading security with ask and bid adjustments, a price stream, a detailed P&L
 * calculation path, merge-style copying and a stricter validity check. The copying constructor
 * runs the no-arg constructor and then fill. fill hands the base fields to the superclass. It then
 * takes the four extra fields from the source only when they hold a non-zero or non-null value, so
 * values already set here otherwise survive. isValid requires a set precision and currency, and
 * for forex securities also a symbol shaped like "XXX/YYY".
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.fix.PriceStream;
import com.pridaria.fix.TradingSecurity;

public class TradingSecurityAdj extends TradingSecurity {

    /**
     * mAskAdjustment
     */
    protected double mAskAdjustment;

    /**
     * mBidAdjustment
     */
    protected double mBidAdjustment;

    /**
     * mPriceStream
     */
    private PriceStream mPriceStream;

    /**
     * mDetailedPnlCalculationPath
     */
    private String mDetailedPnlCalculationPath;


    public TradingSecurityAdj() {
        super();
    }


    /**
     * @param aTradingSecurity security to copy from
     */
    public TradingSecurityAdj(TradingSecurity aTradingSecurity) {

        // Runs the base constructor before fill so the superclass state exists when fill copies
        // into it.
        this();
        fill(aTradingSecurity);
    }


    /**
     * Copies the given security; adjustment fields are taken over only when set.
     *
     * @param aTradingSecurity
     */
    public void fill(TradingSecurity aTradingSecurity) {

        super.fill(aTradingSecurity);

        // A plain TradingSecurity source carries none of the extra fields, so they keep their
        // current values: 0.0 and null on a new object.
        if (aTradingSecurity instanceof TradingSecurityAdj) {

            TradingSecurityAdj tradingSecurityAdj = (TradingSecurityAdj) aTradingSecurity;

            // Zero counts as not set. If this holds 0.5 and the source holds 0.0, the result stays
            // 0.5, so fill can never reset an adjustment to zero; only the setter can.
            if (tradingSecurityAdj.getAskAdjustment() != 0.0) {

                mAskAdjustment = tradingSecurityAdj.getAskAdjustment();
            }

            if (tradingSecurityAdj.getBidAdjustment() != 0.0) {

                mBidAdjustment = tradingSecurityAdj.getBidAdjustment();
            }

            if (tradingSecurityAdj.getPriceStream() != null) {

                // The reference is assigned, so both securities then point at the same PriceStream
                // instance.
                mPriceStream = tradingSecurityAdj.getPriceStream();
            }

            if (tradingSecurityAdj.getDetailedPnlCalculationPath() != null) {

                mDetailedPnlCalculationPath = tradingSecurityAdj.getDetailedPnlCalculationPath();
            }

        }

    }


    /**
     * return Returns the mAskAdjustment.
     */
    public double getAskAdjustment() {

        return mAskAdjustment;
    }


    /**
     * @param aAskAdjustment The mAskAdjustment to set.
     */
    public void setAskAdjustment(double aAskAdjustment) {

        mAskAdjustment = aAskAdjustment;
    }


    /**
     * return Returns the mBidAdjustment.
     */
    public double getBidAdjustment() {

        return mBidAdjustment;
    }


    /**
     * @param aBidAdjustment The mBidAdjustment to set.
     */
    public void setBidAdjustment(double aBidAdjustment) {

        mBidAdjustment = aBidAdjustment;
    }


    /**
     * return Returns the mPriceStream.
     */
    public PriceStream getPriceStream() {

        return mPriceStream;
    }


    /**
     * @param aPriceStream The mPriceStream to set.
     */
    public void setPriceStream(PriceStream aPriceStream) {

        mPriceStream = aPriceStream;
    }


    public String getDetailedPnlCalculationPath() {

        return mDetailedPnlCalculationPath;
    }


    /**
     * @param aDetailedPnlCalculationPath
     */
    public void setDetailedPnlCalculationPath(String aDetailedPnlCalculationPath) {

        mDetailedPnlCalculationPath = aDetailedPnlCalculationPath;
    }


    @Override
    public boolean isValid() {

        // Only forex securities get the symbol-shape check; others skip straight to the precision
        // and currency checks.
        if (isForex() && !isValidSymbol(mSymbol)) {
            return false;
        }

        // A precision of -1 makes the security invalid, whatever its symbol.
        if (mFXCMSymPrecision == -1) {
            return false;
        }

        if (mCurrency == null) {
            return false;
        }

        return true;
    }


    /**
     * Checks the "XXX/YYY" form: letters at positions 0-2 and 4-6, a slash at 3.
     *
     * @param aSymbol
     *
     * @return true if the symbol has the expected form
     */
    private boolean isValidSymbol(String aSymbol) {

        // Rejecting null and anything shorter than seven characters guarantees that positions 0 to
        // 6 exist in the loop.
        if (aSymbol == null || aSymbol.length() < 7) {
            return false;
        }

        boolean isValid = true;

        // Positions past 6 fall to the default case, so only the first seven characters are
        // checked. For example "EUR/USD.x" passes: E, U, R are letters, position 3 is '/', and U,
        // S, D are letters.
        for (int i = 0; i < aSymbol.length(); i++) {

            char character = aSymbol.charAt(i);

            // Lowercasing lets uppercase input match ALPHABET, e.g. 'E' becomes "e". Only ASCII a
            // to z pass, so "EU1/USD" fails at position 2.
            String s = String.valueOf(character).toLowerCase();

            switch (i) {

              case 0 :

                  if (ALPHABET.indexOf(s) == -1) {

                      // The loop keeps running after a failure, but once isValid is false nothing
                      // sets it back to true.
                      isValid = false;
                  }

                  break;

              case 1 :

                  if (ALPHABET.indexOf(s) == -1) {

                      isValid = false;
                  }

                  break;

              case 2 :

                  if (ALPHABET.indexOf(s) == -1) {

                      isValid = false;
                  }

                  break;

              case 3 :

                  // Position 3 must be exactly a slash; "EUR-USD" fails here.
                  if ("/".indexOf(s) == -1) {

                      isValid = false;
                  }

                  break;

              case 4 :

                  if (ALPHABET.indexOf(s) == -1) {

                      isValid = false;
                  }

                  break;

              case 5 :

                  if (ALPHABET.indexOf(s) == -1) {

                      isValid = false;
                  }

                  break;

              case 6 :

                  if (ALPHABET.indexOf(s) == -1) {

                      isValid = false;
                  }

                  break;

              default :

                  break;
            }

        }

        return isValid;
    }


    @Override
    public String toString() {

        // The output wraps the superclass string between marker texts, then lists the four extra
        // fields inside braces.
        StringBuffer sb = new StringBuffer();

        sb.append("TradingSecurityAdj");

        sb.append(" --- begin superclass toString ");
        sb.append(super.toString());
        sb.append(" --- end superclass toString ");

        sb.append("{");

        sb.append("mAskAdjustment=").append(mAskAdjustment);

        sb.append(", mBidAdjustment=").append(mBidAdjustment);

        sb.append(", mPriceStream=").append(mPriceStream);

        sb.append(", mDetailedPnlCalculationPath=").append(mDetailedPnlCalculationPath);

        sb.append('}');

        return sb.toString();
    }


    /**
     * ALPHABET
     */
    private static final String ALPHABET  = "abcdefghijklmnopqrstuvwxyz";

}
