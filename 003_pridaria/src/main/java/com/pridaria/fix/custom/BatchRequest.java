/*
 * Batch request message with type code U54.Batch.Req. It adds a force-reset flag to the batch
 * fields handled by ABatchMessage. The flag travels as field 9104: fill reads it after the base
 * fill, toMessage writes "Y" only when the flag is set, and reset clears it.
 */
package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

public class BatchRequest extends ABatchMessage
{
  public static final ICode OBJ_TYPE = new BatchRequestType();
  
  protected boolean mForceReset = false;

  public BatchRequest()
  {
    mForceReset = false;
  }

  /**
   * Field initializers run after super returns, so the flag starts false whatever aOrigin holds.
   */
  public BatchRequest(ABatchMessage aOrigin)
  {
    super(aOrigin);
  }

  @Override
  public ICode getType()
  {
    return OBJ_TYPE;
  }

  //forcing reseting batch request processing 
  public void setForceReset(String flag)
  {
    // Only "Y" in either case sets the flag, so "y" gives true while "yes", "N" or null give
    // false.
    mForceReset = "Y".equalsIgnoreCase(flag);
  }

  public String getForceReset()
  {
    return mForceReset ? "Y" : "N";
  }

  public boolean isResetForced()
  {
    return mForceReset;
  }

  @Override
  public String toString()
  {
    return "BatchRequest{" + super.toString() + ", mForceReset=" + mForceReset + '}';
  }

  @Override
  public boolean fill(IMessage aMsg)
  {
    boolean ret = super.fill(aMsg);
    // An absent field 9104 reads as null and so sets false.
    if (ret)
      setForceReset(aMsg.getValueString("9104"));
    return ret;
  }

  @Override
  public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions, IMessageFactory aFactory)
  {
    IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
    // Field 9104 is left out when the flag is false, and fill reads that absence back as false, so
    // both states survive a round trip.
    if (ret != null && mForceReset)
      ret.setValue("9104", "Y");
    return ret;
  }

  @Override
  public void reset()
  {
    super.reset();
    mForceReset = false;
  }
  
  //type definition support
  private static class BatchRequestType extends ACode
  {
    BatchRequestType()
    {
      super("U54.Batch.Req", "BatchRequest", "");
    }
  };
}
