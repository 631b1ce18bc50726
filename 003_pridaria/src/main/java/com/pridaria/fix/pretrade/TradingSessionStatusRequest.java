/*
 * Holds a request for the status of one trading session: a request id and the session and
 * sub-session ids, each a plain string. fill, and update which calls it, read the three ids from
 * 335, 336 and 625. toMessage writes back the ones that are present, with non-null arguments
 * taking the place of the stored ids. isValid depends only on the request id.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * This class represents a trading session status request (g) message: it asks for the status of
 * the trading session TradingSessionID (336) / TradingSessionSubID (625). Its request id is the
 * TradSesReqID (335).
 */
public class TradingSessionStatusRequest implements ITransportable, IFixDefs {

    private static class TradingSessionStatusRequestType extends ACode {
        TradingSessionStatusRequestType() {
            super("g", "TradingSessionStatusRequestType", "");
        }
    }

    /**
     * getType returns this object, and toMessage uses its code "g" as the message type.
     */
    public static final ICode OBJ_TYPE = new TradingSessionStatusRequestType();

    /**
     * The only field isValid checks; getRequestID returns it.
     */
    private String mTradSesReqID;
    private String mTradingSessionID;
    private String mTradingSessionSubID;

    /**
     * Set once at construction; fill does not change it.
     */
    private long mMakingTime = System.currentTimeMillis();

    public String getTradSesReqID() {
        return mTradSesReqID;
    }

    public void setTradSesReqID(String aTradSesReqID) {
        mTradSesReqID = aTradSesReqID;
    }

    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    public void setTradingSessionID(String aTradingSessionID) {
        mTradingSessionID = aTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    public void setTradingSessionSubID(String aTradingSessionSubID) {
        mTradingSessionSubID = aTradingSessionSubID;
    }

    public String getRequestID() {
        return getTradSesReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a TradSesReqID.
     */
    public boolean isValid() {
        // A request with session ids but no 335 counts as invalid.
        return mTradSesReqID != null;
    }

    /**
     * The time in milliseconds at which this object was constructed.
     */
    public long getMakingTime() {
        return mMakingTime;
    }

    public boolean fill(IMessage aMsg) {
        // All three ids are overwritten, so an id missing from the message replaces any earlier
        // value.
        setTradSesReqID(aMsg.getValueString("335"));
        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        // The ids just read are kept even when the result is false.
        return isValid();
    }

    /**
     * An update is a full fill with no merging.
     */
    public boolean update(IMessage aMsg) {
        return fill(aMsg);
    }

    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        // With every override null, all three ids come from the object itself.
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /**
     * Null arguments fall back to the own request and session ids; unset ones are left out.
     */
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        // For example, an argument "R2" with own id "R1" writes 335 as "R2"; a null session id
        // argument with own "S1" writes 336 as "S1".
        String req = (aRequestID != null) ? aRequestID : getTradSesReqID();
        String tsid = (aTradingSessionID != null) ? aTradingSessionID : getTradingSessionID();
        String tssubid = (aTradingSessionSubID != null) ? aTradingSessionSubID : getTradingSessionSubID();
        // The message type is this class's code "g".
        IMessage ret = aFactory.createMessage(aSID, getType().getCode());
        if (req != null) {
            ret.setValue("335", req);
        }
        if (tsid != null) {
            ret.setValue("336", tsid);
        }
        if (tssubid != null) {
            ret.setValue("625", tssubid);
        }
        return ret;
    }

    @Override
    public String toString() {
        // Lists the three ids, including unset ones as null.
        return "TradingSessionStatusRequest{mTradSesReqID=" + mTradSesReqID + ",mTradingSessionID="
            + mTradingSessionID + ",mTradingSessionSubID=" + mTradingSessionSubID + "}";
    }
}
