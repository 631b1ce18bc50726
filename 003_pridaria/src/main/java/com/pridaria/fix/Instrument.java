package com.pridaria.fix;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Instrument bean.
 *
 */
public class Instrument {

  /**
   * One shared instance that getType returns for every instrument.
   */
  public static final ICode OBJ_TYPE = new InstrumentType();

///////////////////////////////////////////////////////////////////////////////
// Fields.
///////////////////////////////////////////////////////////////////////////////
  private static final Hashtable FORMATTERS = new Hashtable();

  /** FXCM code for security product. */
  protected int mProduct;
  /** CFI code. */
  protected String mCFICode;
  /** Security type. */
  protected String mSecurityType;
  /** Symbol. */
  protected String mSymbol;
  /** Factor. */
  protected int mFactor;
  /** Contract multiplier. */
  protected double mContractMultiplier;
  /**  FXCM conditional distance stop. */
  protected double mFXCMCondDistStop;
  /**  FXCM conditional distance limit. */
  protected double mFXCMCondDistLimit;
  /**  FXCM conditional distance entry stop. */
  protected double mFXCMCondDistEntryStop;
  /**  FXCM conditional distance entry limit. */
  protected double mFXCMCondDistEntryLimit;
  /**  FXCM maximum quantity (deal size at trading instrument). */
  protected double mFXCMMaxQuantity;
  /**  FXCM minimum quantity (deal size at trading instrument). */
  protected double mFXCMMinQuantity;
  /**  FXCM product ID. */
  protected int mFXCMProductID;
  /**  FXCM uniqe instrument ID. */
  protected int mFXCMSymID;
  /**  FXCM instrument point size. */
  protected double mFXCMSymPointSize;
  /**  FXCM instrument precision. */
  protected int mFXCMSymPrecision = -1;
  /**  FXCM instrument sort order. */
  protected int mFXCMSymSortOrder;
  /**  FXCM trading status. */
  protected String mFXCMTradingStatus;

  /**
   * No method in this class sets this field. It only shows up in toString.
   */
  protected long mTouchTime;

///////////////////////////////////////////////////////////////////////////////
// Constructor(s).
///////////////////////////////////////////////////////////////////////////////
  /**
   * Creates uninitialized object.
   */
  public Instrument() {
  }

  /**
   * Creates object by FXCM symbol.
   *
   * @param aSymbol symbol
   */
  public Instrument(String aSymbol) {
    // Only the symbol is set. Precision stays at -1, so getFXCMSymPrecision throws until it is
    // set.
    setSymbol(aSymbol);
  }

  /**
   * Creates instrument with symbol, FXCM internal ID, and FXCM dealing precision.
   *
   * @param aSymbol symbol
   * @param aFXCMSymID FXCM internal ID
   * @param aFXCMSymPrecision FXCM dealing precision
   */
  public Instrument(String aSymbol, int aFXCMSymID, int aFXCMSymPrecision) {
    setSymbol(aSymbol);
    setFXCMSymID(aFXCMSymID);
    setFXCMSymPrecision(aFXCMSymPrecision);
  }

  /**
   * Creates instrument with symbol, FXCM internal ID, FXCM dealing precision, PointSize and sort order.
   *
   * @param aSymbol symbol
   * @param aFXCMSymID FXCM internal ID
   * @param aFXCMSymPrecision FXCM dealing precision
   * @param aFXCMSymPointSize point size/digits
   * @param aFXCMSymSortOrder sort ordinal
   */
  public Instrument(String aSymbol, int aFXCMSymID, int aFXCMSymPrecision,
      double aFXCMSymPointSize, int aFXCMSymSortOrder) {
    setSymbol(aSymbol);
    setFXCMSymID(aFXCMSymID);
    setFXCMSymPrecision(aFXCMSymPrecision);
    setFXCMSymPointSize(aFXCMSymPointSize);
    setFXCMSymSortOrder(aFXCMSymSortOrder);
  }

///////////////////////////////////////////////////////////////////////////////
// Public method(s).
///////////////////////////////////////////////////////////////////////////////
  /**
   * Check instruments for equality.
   *
   * @param aObj object instance
   * @return true if instruments are the same
   */
  public boolean equals(Object aObj) {
    // Two instruments are equal when their symbols are equal. All other fields are ignored. If
    // either side has no symbol, getSymbol throws NotDefinedException and the result is false.
    boolean ret = false;
    try {
      if (aObj instanceof Instrument) {
        Instrument instr = (Instrument)aObj;
        if (instr.getSymbol().equals(getSymbol())) {
          ret = true;
        }
        else if ((instr.getSymbol() != null) && (getSymbol() != null)) {
          ret = instr.getSymbol().equals(getSymbol());
        }
      }
    }
    catch (NotDefinedException e) {
    }
      return ret;
  }

  /**
   * Hash code consistent with equals, based on the symbol only.
   *
   * @return hash code
   */
  public int hashCode() {
    return mSymbol == null ? 0 : mSymbol.hashCode();
  }

  /**
   * Fill instrument from another instrument.
   *
   * @param aOrig instrument to fill from
   * @return true upon success, false if anything goes wrong
   */
  public boolean fill(Instrument aOrig) {
    // The symbol is copied first and always. If aOrig has no symbol, the exception skips every
    // later copy and nothing changes. A null aOrig also returns false.
    boolean ret = false;
    try {
      if (aOrig != null) {
        setSymbol(aOrig.getSymbol());
        // Every later field is copied only when it is non-zero or non-null. A zero or null in
        // aOrig therefore never clears a value that is already set here.
        if (aOrig.getFXCMSymID() != 0) {
          setFXCMSymID(aOrig.getFXCMSymID());
        }
        // This inner catch lets an undefined precision (-1) be skipped without aborting the rest
        // of the copy.
        try {
          if (aOrig.getFXCMSymPrecision() >= 0) {
            setFXCMSymPrecision(aOrig.getFXCMSymPrecision());
          }
        }
        catch (NotDefinedException e) {
        }
        if (aOrig.getFXCMSymPointSize() != 0.0) {
          setFXCMSymPointSize(aOrig.getFXCMSymPointSize());
        }
        if (aOrig.getFXCMSymSortOrder() != 0) {
          setFXCMSymSortOrder(aOrig.getFXCMSymSortOrder());
        }
        if (aOrig.getProduct() != 0) {
          setProduct(aOrig.getProduct());
        }
        if (aOrig.getContractMultiplier() != 0.0) {
          setContractMultiplier(aOrig.getContractMultiplier());
        }
        if (aOrig.getFactor() != 0) {
          setFactor(aOrig.getFactor());
        }
        if (aOrig.getCFICode() != null) {
          setCFICode(aOrig.getCFICode());
        }
        if (aOrig.getFXCMProductID() != 0) {
          setFXCMProductID(aOrig.getFXCMProductID());
        }
        if (aOrig.getSecurityType() != null) {
          setSecurityType(aOrig.getSecurityType());
        }
        if (aOrig.getFXCMCondDistStop() != 0.0) {
          setFXCMCondDistStop(aOrig.getFXCMCondDistStop());
        }
        if (aOrig.getFXCMCondDistLimit() != 0.0) {
          setFXCMCondDistLimit(aOrig.getFXCMCondDistLimit());
        }
        if (aOrig.getFXCMCondDistEntryStop() != 0.0) {
          setFXCMCondDistEntryStop(aOrig.getFXCMCondDistEntryStop());
        }
        if (aOrig.getFXCMCondDistEntryLimit() != 0.0) {
          setFXCMCondDistEntryLimit(aOrig.getFXCMCondDistEntryLimit());
        }
        if (aOrig.getFXCMMaxQuantity() != 0.0) {
          setFXCMMaxQuantity(aOrig.getFXCMMaxQuantity());
        }
        if (aOrig.getFXCMMinQuantity() != 0.0) {
          setFXCMMinQuantity(aOrig.getFXCMMinQuantity());
        }
        if (aOrig.getFXCMTradingStatus() != null) {
          setFXCMTradingStatus(aOrig.getFXCMTradingStatus());
        }
        ret = true;
      }
    }
    catch (NotDefinedException e) {
    }
    return ret;
  }

  /**
   * Retrieve CFI Code.
   *
   * @return CFI code
   */
  public String getCFICode() {
    return mCFICode;
  }

  /**
   * Set CFI Code.
   *
   * @param aCFICode CFI code
   */
  public void setCFICode(String aCFICode) {
    mCFICode = aCFICode;
  }

  /**
   * Retrieve Contract Multiplier.
   *
   * @return contract multiplier
   */
  public double getContractMultiplier() {
    return mContractMultiplier;
  }

  /**
   * Set Contract Multiplier
   *
   * @param aContractMultiplier contract multiplier
   */
  public void setContractMultiplier(double aContractMultiplier) {
    mContractMultiplier = aContractMultiplier;
  }

  /**
   * Get security multiplier.
   *
   * @return security multiplier
   */
  public int getFactor() {
    return mFactor;
  }

  /**
   * Set security multiplier.
   *
   * @param aFactor security multiplier
   */
  public void setFactor(int aFactor) {
    mFactor = aFactor;
  }

  /**
   * Get conditional distance entry limit.
   *
   * @return conditional distance entry limit
   */
  public double getFXCMCondDistEntryLimit() {
    return mFXCMCondDistEntryLimit;
  }

  /**
   * Set conditional distance entry limit
   *
   * @param aFXCMCondDistEntryLimit conditional distance entry limit
   */
  public void setFXCMCondDistEntryLimit(double aFXCMCondDistEntryLimit) {
    mFXCMCondDistEntryLimit = aFXCMCondDistEntryLimit;
  }

  /**
   * Get conditional distance entry stop.
   *
   * @return conditional distance entry stop
   */
  public double getFXCMCondDistEntryStop() {
    return mFXCMCondDistEntryStop;
  }

  /**
   * Set conditional distance entry stop
   *
   * @param aFXCMCondDistEntryStop conditional distance entry stop
   */
  public void setFXCMCondDistEntryStop(double aFXCMCondDistEntryStop) {
    mFXCMCondDistEntryStop = aFXCMCondDistEntryStop;
  }

  /**
   * Get conditional distance limit.
   *
   * @return conditional distance limit
   */
  public double getFXCMCondDistLimit() {
    return mFXCMCondDistLimit;
  }

  /**
   * Set conditional distance limit
   *
   * @param aFXCMCondDistLimit conditional distance limit
   */
  public void setFXCMCondDistLimit(double aFXCMCondDistLimit) {
    mFXCMCondDistLimit = aFXCMCondDistLimit;
  }

  /**
   * Get conditional distance stop.
   *
   * @return conditional distance stop
   */
  public double getFXCMCondDistStop() {
    return mFXCMCondDistStop;
  }

  /**
   * Set conditional distance stop
   *
   * @param aFXCMCondDistStop conditional distance stop
   */
  public void setFXCMCondDistStop(double aFXCMCondDistStop) {
    mFXCMCondDistStop = aFXCMCondDistStop;
  }

  /**
   * Get maximum quantity (deal size).
   *
   * @return max quantity
   */
  public double getFXCMMaxQuantity() {
    return mFXCMMaxQuantity;
  }

  /**
   * Set maximum quantity (deal size).
   *
   * @param aFXCMMaxQuantity maximum quantity (deal size)
   */
  public void setFXCMMaxQuantity(double aFXCMMaxQuantity) {
    mFXCMMaxQuantity = aFXCMMaxQuantity;
  }

  /**
   * Get mimimum quantoty.
   *
   * @return mimimum quantoty
   */
  public double getFXCMMinQuantity() {
    return mFXCMMinQuantity;
  }

  /**
   * Set mimimum quantoty.
   *
   * @param aFXCMMinQuantity mimimum quantoty
   */
  public void setFXCMMinQuantity(double aFXCMMinQuantity) {
    mFXCMMinQuantity = aFXCMMinQuantity;
  }

  /**
   * Get product id.
   *
   * @return product id
   */
  public int getFXCMProductID() {
    return mFXCMProductID;
  }

  /**
   * Set product id.
   *
   * @param aFXCMProductID product id
   */
  public void setFXCMProductID(int aFXCMProductID) {
    mFXCMProductID = aFXCMProductID;
  }

  /**
   * Get symbol id.
   *
   * @return symbol id
   */
  public int getFXCMSymID() {
    return mFXCMSymID;
  }

  /**
   * Set symbol id.
   *
   * @param aFXCMSymID symbol id
   */
  public void setFXCMSymID(int aFXCMSymID) {
    mFXCMSymID = aFXCMSymID;
  }

  /**
   * Get instrument point size.
   *
   * @return instrument point size
   */
  public double getFXCMSymPointSize() {
    return mFXCMSymPointSize;
  }

  /**
   * Set instrument point size.
   *
   * @param aFXCMSymPointSize instrument point size
   */
  public void setFXCMSymPointSize(double aFXCMSymPointSize) {
    mFXCMSymPointSize = aFXCMSymPointSize;
  }

  /**
   * Get dealing precision.
   *
   * @return dealing precision
   * @throws NotDefinedException thrown id dealing precision is not defined
   */
  public int getFXCMSymPrecision() throws NotDefinedException {
    // -1 is the initial value and means "not defined". Passing -1 to the setter makes the
    // precision undefined again.
    if (mFXCMSymPrecision==-1) {
      throw new NotDefinedException("FXCMSymPrecision not defined");
    }
    return mFXCMSymPrecision;
  }

  /**
   * Set dealing  precision.
   *
   * @param aFXCMSymPrecision dealing  precision
   */
  public void setFXCMSymPrecision(int aFXCMSymPrecision) {
    mFXCMSymPrecision = aFXCMSymPrecision;
  }

  /**
   * Get sort order.
   *
   * @return sort order
   */
  public int getFXCMSymSortOrder() {
    return mFXCMSymSortOrder;
  }

  /**
   * Set sort order.
   *
   * @param aFXCMSymSortOrder sort order
   */
  public void setFXCMSymSortOrder(int aFXCMSymSortOrder) {
    mFXCMSymSortOrder = aFXCMSymSortOrder;
  }

  /**
   * Get trading status.
   *
   * @return trading status
   */
  public String getFXCMTradingStatus() {
    return mFXCMTradingStatus;
  }

  /**
   * Set trading status.
   *
   * @param aFXCMTradingStatus trading status
   */
  public void setFXCMTradingStatus(String aFXCMTradingStatus) {
    mFXCMTradingStatus = aFXCMTradingStatus;
  }

  /**
   * Retrieve price formatter with specific precision.
   *
   * @param aPrecision the precision to use when formatting output
   * @return {@link DecimalFormat} impl with specified precision
   */
  private static DecimalFormat getPriceFormatter(int aPrecision) {
    // Formatters are cached per precision, and every caller gets its own copy of the cached
    // DecimalFormat. Example: precision 3 builds "##0.000", so 1.5 prints as "1.500".
    String key = String.valueOf(aPrecision);
    DecimalFormat formatter = (DecimalFormat)FORMATTERS.get(key);
    if (formatter == null) {
      StringBuilder fs = new StringBuilder("##0.");
      for (int i = 0; i < aPrecision; ++i) {
        fs.append("0");
      }
      formatter = new DecimalFormat();
      formatter.applyPattern(fs.toString());
      // US symbols keep '.' as the decimal separator whatever the default locale is.
      formatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
      FORMATTERS.put(key, formatter);
    }
    return (DecimalFormat)formatter.clone();
  }

  /**
   * Get symbol product.
   *
   * @return product
   */
  public int getProduct() {
    return mProduct;
  }

  /**
   * Set symbol product.
   *
   * @param aProduct product
   */
  public void setProduct(int aProduct) {
    mProduct = aProduct;
  }

  /**
   * Get security type.
   *
   * @return security type
   */
  public String getSecurityType() {
    return mSecurityType;
  }

  /**
   * Set security type.
   *
   * @param aSecurityType security type
   */
  public void setSecurityType(String aSecurityType) {
    mSecurityType = aSecurityType;
  }

  /**
   * Get FXCM symbol
   *
   * @return defined FXCM symbol
   * @throws NotDefinedException if symbol is not set
   */
  public String getSymbol() throws NotDefinedException {
    // A null symbol is reported by an exception rather than by returning null. Callers such as
    // equals and fill rely on this.
    if (mSymbol==null) {
      throw new NotDefinedException("Symbol not defined");
    }
    return mSymbol;
  }

  /**
   * Set FXCM symbol
   *
   * @param aSymbol FXCM symbol
   */
  public void setSymbol(String aSymbol) {
    mSymbol = aSymbol;
  }

  /**
   * Return refference to permanent instrument object as type.
   *
   * @return {@link ICode} impl
   */
  public ICode getType() {
    return OBJ_TYPE;
  }

  /**
   * The product checks below read mFXCMProductID, not mProduct. IDs 1 to 5 map to forex, index,
   * commodity, treasury and bullion. Any other ID makes all five false.
   */
  public boolean isForex() {
    return mFXCMProductID==1;
  }

  public boolean isIndex() {
    return mFXCMProductID==2;
  }

  public boolean isCommodity() {
    return mFXCMProductID==3;
  }

  public boolean isTreasury() {
    return mFXCMProductID==4;
  }

  public boolean isBullion() {
    return mFXCMProductID==5;
  }

  /**
   * Always true for this class, whatever the field values are.
   */
  public boolean isValid() {
    return true;
  }

  /**
   * Any exception, including an undefined precision, falls back to Double.toString. Example: with
   * precision 5, 1.2345 gives "1.23450". With no precision it gives "1.2345".
   */
  public String priceToString(double aPx) {
    String ret;
    try {
      ret = getPriceFormatter(getFXCMSymPrecision()).format(aPx);
    } catch (Exception e) {
      ret = Double.toString(aPx);
    }
    return ret;
  }

  /**
   * Print debug state.
   *
   * @param aOut print stream or null
   */
  public void printState(PrintStream aOut) {
    // A null stream prints to System.out.
    if (aOut == null) {
      System.out.println(toString());
    }
    else {
      aOut.println(toString());
    }
  }

  @Override
  public String toString() {
    // Reads the fields directly, so an unset symbol prints as 'null' and an undefined precision as
    // -1 instead of throwing.
    final StringBuilder sb = new StringBuilder();
    sb.append("Instrument");
    sb.append("{mCFICode='").append(mCFICode).append('\'');
    sb.append(", mContractMultiplier=").append(mContractMultiplier);
    sb.append(", mFactor=").append(mFactor);
    sb.append(", mFXCMCondDistEntryLimit=").append(mFXCMCondDistEntryLimit);
    sb.append(", mFXCMCondDistEntryStop=").append(mFXCMCondDistEntryStop);
    sb.append(", mFXCMCondDistLimit=").append(mFXCMCondDistLimit);
    sb.append(", mFXCMCondDistStop=").append(mFXCMCondDistStop);
    sb.append(", mFXCMMaxQuantity=").append(mFXCMMaxQuantity);
    sb.append(", mFXCMMinQuantity=").append(mFXCMMinQuantity);
    sb.append(", mFXCMProductID=").append(mFXCMProductID);
    sb.append(", mFXCMSymID=").append(mFXCMSymID);
    sb.append(", mFXCMSymPointSize=").append(mFXCMSymPointSize);
    sb.append(", mFXCMSymPrecision=").append(mFXCMSymPrecision);
    sb.append(", mFXCMSymSortOrder=").append(mFXCMSymSortOrder);
    sb.append(", mFXCMTradingStatus='").append(mFXCMTradingStatus).append('\'');
    sb.append(", mProduct=").append(mProduct);
    sb.append(", mSecurityType='").append(mSecurityType).append('\'');
    sb.append(", mSymbol='").append(mSymbol).append('\'');
    sb.append(", mTouchTime=").append(mTouchTime);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Type code "INSTR", shared by all instruments through OBJ_TYPE.
   */
  private static class InstrumentType extends ACode {
    private static final long serialVersionUID = -1629563334356765696L;

    InstrumentType() {
      super("INSTR", "InstrumentType", "");
    }
  }

}
