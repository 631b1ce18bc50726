/*
 * Adds the security request id (320) and request type (559) to the fields that ATradeTransportable
 * reads, writes and resets. fill and toMessage each call the superclass first for the shared part,
 * then handle these two tags, and reset clears them to null and 0. Validity rests only on the
 * request id, so the instrument is not checked here even for type 0.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class represents a security list request (x) message: SecurityListRequestType (559) 0 asks
 * for the security of the instrument, 4 for all securities. Its request id is the SecurityReqID
 * (320).
 */
public class SecurityListRequest extends ATradeTransportable {

    private static class SecurityListRequestType extends ACode {
        SecurityListRequestType() {
            super("x", "SecurityListRequestType", "");
        }
    }

    public static final ICode OBJ_TYPE = new SecurityListRequestType();

    protected String mSecurityReqID;
    protected int mSecurityListRequestType;

    public SecurityListRequest() {
        super();
    }

    @Override
    public boolean fill(IFieldGroup aGrp) {
        // The superclass result is ignored; validity comes from this class's isValid alone.
        super.fill(aGrp);
        setSecurityReqID(aGrp.getValueString("320"));
        setSecurityListRequestType(aGrp.getValueInt("559"));
        return isValid();
    }

    public String getSecurityReqID() {
        return mSecurityReqID;
    }

    public void setSecurityReqID(String aSecurityReqID) {
        mSecurityReqID = aSecurityReqID;
    }

    public int getSecurityListRequestType() {
        return mSecurityListRequestType;
    }

    public void setSecurityListRequestType(int aSecurityListRequestType) {
        mSecurityListRequestType = aSecurityListRequestType;
    }

    public String getRequestID() {
        return getSecurityReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a SecurityReqID.
     */
    public boolean isValid() {
        return mSecurityReqID != null;
    }

    @Override
    protected void reset() {
        super.reset();
        mSecurityReqID = null;
        // 0 is the type that asks for the instrument's security, so a reset request keeps that
        // kind.
        mSecurityListRequestType = 0;
    }

    /**
     * A given request id is written as the SecurityReqID instead of the own one.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        // For example, with own id s1, an argument s2 writes 320=s2, a null argument writes s1,
        // and with both null 320 is left out.
        String req = (aRequestID != null) ? aRequestID : getSecurityReqID();
        if (req != null) {
            ret.setValue("320", req);
        }
        // Unlike 320, this tag is always written, so a request whose type was never set goes out
        // as type 0.
        ret.setValue("559", mSecurityListRequestType);
        return ret;
    }

    @Override
    public String toString() {
        return "SecurityListRequest{" + super.toString() + ",mSecurityReqID=" + mSecurityReqID
            + ",mSecurityListRequestType=" + mSecurityListRequestType + "}";
    }
}
