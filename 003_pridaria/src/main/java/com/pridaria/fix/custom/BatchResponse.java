/*
 * Batch response message with type code U54.Batch that collects the responses of a batch.
 * addResponse and getResponses hand straight over to addMessage and getMessages of ABatchMessage,
 * which hold the list.
 */
package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.messaging.ITransportable;

import java.util.Iterator;

public class BatchResponse extends ABatchMessage
{
  public static final ICode OBJ_TYPE = new BatchResponseType();

  public BatchResponse()
  {
  }

  public BatchResponse(ABatchMessage aOrigin)
  {
    super(aOrigin);
  }

  @Override
  public ICode getType()
  {
    return OBJ_TYPE;
  }

  @Override
  public String toString()
  {
    return "BatchResponse{" + super.toString() + '}';
  }


  //FXCMBatch-specific features
  public void addResponse(ITransportable aMessage)
  {
    addMessage(aMessage);
  }
  
  /**
   * The raw Iterator means callers must cast each element, for example to ITransportable.
   */
  public Iterator getResponses()
  {
    return getMessages();
  }  

  //type definition support
  private static class BatchResponseType extends ACode
  {
    BatchResponseType()
    {
      super("U54.Batch", "BatchResponse", "");
    }
  };
}
