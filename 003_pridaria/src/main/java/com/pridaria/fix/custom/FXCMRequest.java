package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;

/**<p>FXCM-specific custom request, message type U54.
 * @see AFXCMMessage
 * </p>*/

public class FXCMRequest extends AFXCMMessage
{
  /**<p>Creates empty request object</p>
   * @see AFXCMMessage*/
  public FXCMRequest()
  {

  }

	/**Creates new object as a copy of another one
	 * @param aFXCMRequest another request object to be used as source of contents copying
	 */
  public FXCMRequest(AFXCMMessage aFXCMRequest)
  {
    // Shallow copy: params and addons are shared with the source, and the transact time is carried
    // over only when the source is also an FXCMRequest.
    super(aFXCMRequest);
  }

  //type definition support
  private static class FXCMRequestType extends ACode
  {
    FXCMRequestType()
    {
      // The code "U54" is sent as the message type by toMessage.
      super("U54", "FXCMRequest", "");
    }
  };

  /**Type specification for field MsgType
   */
  public static final ICode OBJ_TYPE = new FXCMRequestType();

	/**@see ITransportable#getType()
	 */
  @Override
  public ICode getType()
  {
    return OBJ_TYPE;
  }    
}
