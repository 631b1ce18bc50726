package com.pridaria.fix;

/**
 * Parameter bean.
 *
 */
public class Parameter {

///////////////////////////////////////////////////////////////////////////////
// Fields.
///////////////////////////////////////////////////////////////////////////////

  /** Parameter name. */
  protected String mName;
  /** Parameter value. */
  protected String mValue;

///////////////////////////////////////////////////////////////////////////////
// Constructor(s)
///////////////////////////////////////////////////////////////////////////////

  /**
   * Creates parameter with specified name.
   * Value will be a blank string
   *
   * @param aName the name of this parameter
   */
  public Parameter(String aName) {
    // The value starts as an empty string rather than null.
    mName = aName;
    mValue = "";
  }

  /**
   * Creates parameter with specified name and value.
   *
   * @param aName the name of this parameter
   * @param aValue the value of this parameter
   */
  public Parameter(String aName, String aValue) {
    mName = aName;
    // Stored as given. A null value here stays null, unlike the one-argument constructor.
    mValue = aValue;
  }
///////////////////////////////////////////////////////////////////////////////
// Public method(s).
///////////////////////////////////////////////////////////////////////////////
  public String getName() {
    return mName;
  }

  public String getValue() {
    return mValue;
  }

  public void setValue(String aValue) {
    this.mValue = aValue;
  }

  /**
   * Name and value are quoted, so a null prints as 'null' and an empty value as ''.
   */
  public String toString() {
    final StringBuffer sb = new StringBuffer();
    sb.append("Parameter");
    sb.append("{mName='").append(mName).append('\'');
    sb.append(", mValue='").append(mValue).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
