package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.util.logging.Utils;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Base for processors that turn messages into FXCM command requests carrying the session, trader
 * and request ids.
 */
public abstract class ARequestProcessor implements IProcessor {

    /**
     * mLogger
     */
    protected final Log mLogger = Utils.getLog(this);

    /**
     * mSession
     */
    protected final ISessionStrategy mSession;

    /**
     * @param aSession
     */
    protected ARequestProcessor(ISessionStrategy aSession) {

        mSession = aSession;
    }

    /**
     * @param aValue
     * @return the value, or an empty string for null
     */
    protected String avoidNull(String aValue) {

        String ret = "";

        if (aValue != null) {

             ret = aValue;
        }

        return ret;
    }

    /**
     * @param aFXCMCommandId
     * @param aReqMap
     * @param aRequestID request id to use; a new one is generated when null
     * @return the built request
     */
    protected FXCMRequest buildFXCMRequest(FXCMCommandType aFXCMCommandId, Map<String, String> aReqMap,
            String aRequestID) throws GenericException {

        FXCMRequest req = new FXCMRequest();

        String reqID;

        // The same id becomes both TestReqID and the QID parameter.
        if (aRequestID != null) {

            reqID = aRequestID;

        } else {

            reqID = mSession.getNextRequestID();
        }

        req.setTradingSessionID(mSession.getTradingSessionID());

        req.setTradingSessionSubID(mSession.getTradingSessionSubID());

        req.setTestReqID(reqID);

        req.setFXCMCommandID(aFXCMCommandId.getType());

        // A new Hashtable, so the caller's map is not modified. Hashtable throws
        // NullPointerException on any null key or value, including a null session id.
        Hashtable<String, String> params = new Hashtable<>();


        if (aReqMap != null) {

            params.putAll(aReqMap);
        }

        // Put after the caller's entries, so SID, TraderID and QID override any keys of the same
        // name in aReqMap.
        params.put("SID", mSession.getSessionID());


        // if not dealer
        if (mSession.getUserKind() != 24) {

            // User kind 24 is treated as dealer, as in isDealer; dealers get no TraderID.
            params.put("TraderID", String.valueOf(mSession.getUserID()));
        }

        params.put("QID", reqID);



        req.setParams(params);

        if (mLogger.isDebugEnabled()) {

            // the session id is left out of the log
            Hashtable<String, String> loggedParams = new Hashtable<>(params);
            loggedParams.remove("SID");

            StringBuilder sb = new StringBuilder();

            sb.append("RequestID = ").append(reqID);

            sb.append("; FXCMCommand = ").append(aFXCMCommandId);

            sb.append("; Params=").append(loggedParams);

            mLogger.debug(sb.toString());
        }

        return req;
    }

    /**
     * @return is dealer
     */
    protected boolean isDealer() {

        return mSession.getUserKind() == 24;
    }

    /**
     * @param aFXCMCommandId
     * @param aReqMap
     * @param aRequestID
     */
    protected void request(FXCMCommandType aFXCMCommandId, Map<String, String> aReqMap, String aRequestID)
            throws GenericException {

        FXCMRequest request = buildFXCMRequest(aFXCMCommandId, aReqMap, aRequestID);
        // If building throws, nothing is sent.
        mSession.sendToServer(request);
    }

    /**
     * @param aValue
     * @param aOfferID
     * @param aError message used when the amount converts to zero lots
     *
     * @return the amount in lots
     */
    protected String toQuantityStringSafe(double aValue, int aOfferID, String aError)
            throws GenericException {

        // A quantity of zero lots fails with aError; the overload without aError returns "0"
        // instead.
        long ret = mSession.getParser().absoluteToLots(aValue, aOfferID);

        if (ret == 0) {

            throw new GenericException(aError);
        }

        return String.valueOf(ret);
    }

    /**
     * @param aValue
     * @param aOfferID
     *
     * @return the amount in lots
     */
    protected String toQuantityStringSafe(double aValue, int aOfferID) throws GenericException {

        long ret = mSession.getParser().absoluteToLots(aValue, aOfferID);

        return String.valueOf(ret);
    }

    /**
     * @param aValue
     * @param aError message used when the value is zero
     */
    protected String toStringSafe(long aValue, String aError) throws GenericException {

        if (aValue == 0) {

            throw new GenericException(aError);
        }

        return String.valueOf(aValue);
    }

    /**
     * @param aValue
     * @param aError message used when the value is zero
     */
    protected String toStringSafe(double aValue, String aError) throws GenericException {

        // -0.0 also equals 0 and throws; NaN does not.
        if (aValue == 0) {

            throw new GenericException(aError);
        }

        return String.valueOf(aValue);
    }

    /**
     * @param aValue
     * @param aError message used when the value is null
     */
    protected String toStringSafe(String aValue, String aError) throws GenericException {

        if (aValue == null) {

            throw new GenericException(aError);
        }

        return aValue;
    }

}
