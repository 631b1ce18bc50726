/*
 * Generic response message on top of AFXCMMessage that adds one value, the referenced message
 * type, carried as tag 372. toMessage and fill handle it after the superclass has done its part.
 */
package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

public class FXCMResponse extends AFXCMMessage {

    private static class FXCMResponseType extends ACode {

        FXCMResponseType() {
            super("U55", "FXCMResponse", "");
        }
    }

    public static final ICode OBJ_TYPE = new FXCMResponseType();

    public static final String PARAMNAME_DASRESPONSE = "DAS";

    protected String mRefMsgType;

    public FXCMResponse() {
    }

    public FXCMResponse(AFXCMMessage aMessage) {
        super(aMessage);
    }

    public ICode getType() {
        return (OBJ_TYPE);
    }

    public String getRefMsgType() {
        return mRefMsgType;
    }

    public void setRefMsgType(String aRefMsgType) {
        this.mRefMsgType = aRefMsgType;
    }

    /**
     * The tag is added only when the superclass built a message and the value is non-empty, so an
     * empty string is left out just like null.
     */
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        if (ret != null && mRefMsgType != null && mRefMsgType.length() > 0) {
            ret.setValue("372", mRefMsgType);
        }
        return ret;
    }

    /**
     * Tag 372 is read even when the superclass returns false, and the caller receives that
     * superclass result.
     */
    public boolean fill(IMessage aMsg) {
        boolean ret = super.fill(aMsg);
        mRefMsgType = aMsg.getValueString("372");
        return ret;
    }

}
