/*
 * Keeps a trading session status whose securities are each re-wrapped as TradingSecurityAdj and
 * indexed twice under one lock. The inherited map is keyed by symbol, and a synchronized map is
 * keyed by the decimal string of the symbol id, so getTradingSecurityAdj can find them by offer
 * id. fill copies parameters first, then securities, then the session fields. The name setter
 * reads the SERVER_TIME_UTC parameter, so parameters must already be loaded when it runs. The
 * server calendar carries the server zone, and callers get only clones of it.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.fix.Parameter;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.pretrade.inner.TradingSessionStatus;
import com.pridaria.util.logging.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;

public class TradingSessionStatusAdj extends TradingSessionStatus {



    /**
     * mLogger
     */
    private final Log mLogger = Utils.getLog(TradingSessionStatusAdj.class);

    /**
     * mSecuritiesByID
     */
    private final Map mSecuritiesByID;

    /**
     * mServerTime
     */
    private Calendar mServerTime = Calendar.getInstance();

    /**
     * mTradeProfileID
     */
    private String mTradeProfileID;

    public TradingSessionStatusAdj() {

        super();

        // setSecurity locks this map's own monitor while updating both maps, which is the same
        // monitor the synchronized wrapper uses for its single calls.
        mSecuritiesByID = Collections.synchronizedMap(new HashMap());
    }


    /**
     * @param aTradingSessionStatus session status to copy from
     */
    public TradingSessionStatusAdj(com.pridaria.fix.pretrade.TradingSessionStatus aTradingSessionStatus) {

        // this() must run first: fill calls setSecurity, which needs mSecuritiesByID to exist.
        this();
        fill(aTradingSessionStatus);
    }


    /**
     * Clears both indexes together so symbol and id lookups never disagree.
     */
    protected void clearInstruments() {

        mSecurities.clear();
        mSecuritiesByID.clear();
    }


    /**
     * @param aTradingSessionStatus
     */
    public void fill(com.pridaria.fix.pretrade.TradingSessionStatus aTradingSessionStatus) {

        // Parameters are loaded before the zone name is set at the call further down, because that
        // setter consults SERVER_TIME_UTC through getParameterValue.
        Enumeration en = aTradingSessionStatus.getParameters();

        while (en.hasMoreElements()) {

            Parameter parameter = (Parameter) en.nextElement();

            setParameter(parameter);
        }

        Enumeration en1 = aTradingSessionStatus.getSecurities();

        while (en1.hasMoreElements()) {

            TradingSecurity tradingSecurity = (TradingSecurity) en1.nextElement();

            // Each security goes through the overriding setSecurity, so it is wrapped and indexed
            // by both symbol and id.
            setSecurity(tradingSecurity);
        }

        setTradSesReqID(aTradingSessionStatus.getTradSesReqID());

        setTradingSessionID(aTradingSessionStatus.getTradingSessionID());

        setTradingSessionSubID(aTradingSessionStatus.getTradingSessionSubID());

        setTradSesStatusRejReason(aTradingSessionStatus.getTradSesStatusRejReason());

        setFXCMServerTimeZoneName(aTradingSessionStatus.getFXCMServerTimeZoneName());

        setTradSesMode(aTradingSessionStatus.getTradSesMode());

        setTradSesStatus(aTradingSessionStatus.getTradSesStatus());

        setText(aTradingSessionStatus.getText());

        // This runs after the name setter, so the source's own zone value is the last one passed,
        // following the offset the name setter computed.
        setFXCMServerTimeZone(aTradingSessionStatus.getFXCMServerTimeZone());

        setUnsolicitedIndicator(aTradingSessionStatus.getUnsolicitedIndicator());

        // The transact time is the moment of copying, not the source's value.
        setTransactTime(new UTCTimestamp());

        setTradSesStartTime(aTradingSessionStatus.getTradSesStartTime());

        setTradSesOpenTime(aTradingSessionStatus.getTradSesOpenTime());

        setTradSesCloseTime(aTradingSessionStatus.getTradSesCloseTime());
    }


    @Override
    public TradingSecurity getSecurity(String aCcy) {

        return super.getSecurity(aCcy);
    }


    /**
     * @return a copy of the server calendar
     */
    public Calendar getServerCalendar() {

        // Returns a clone so callers cannot change the stored calendar's zone or time.
        return (Calendar) mServerTime.clone();
    }


    /**
     * return Returns the mTradeProfileID.
     */
    public String getTradeProfileID() {

        return mTradeProfileID;
    }


    /**
     * @param aOfferID
     *
     * @return the security registered under the offer id, or null
     */
    public TradingSecurityAdj getTradingSecurityAdj(int aOfferID) {

        // Keys are decimal strings, so offer id 1 looks up "1". The cast holds because only
        // setSecurity fills this map, and it always stores TradingSecurityAdj. An unknown id gives
        // null.
        return (TradingSecurityAdj) mSecuritiesByID.get(String.valueOf(aOfferID));
    }


    /**
     * @param aFXCMServerTimeZoneName
     */
    @Override
    public void setFXCMServerTimeZoneName(String aFXCMServerTimeZoneName) {


        mLogger.debug("inc:" + aFXCMServerTimeZoneName);

        // A null name leaves the stored name, calendar zone and offset unchanged.
        if (aFXCMServerTimeZoneName != null) {

            String serverTime = getParameterValue("SERVER_TIME_UTC");

            mLogger.debug("serverTime = " + serverTime);

            // When the SERVER_TIME_UTC parameter is "UTC" in any case, the incoming name is
            // ignored and the UTC zone's display name is stored instead.
            if ("UTC".equalsIgnoreCase(serverTime)) {
                mFXCMServerTimeZoneName = TimeZone.getTimeZone("UTC").getDisplayName();
            } else {
                mFXCMServerTimeZoneName = aFXCMServerTimeZoneName;
            }

            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown name
            // gives an offset of 0.
            mServerTime.setTimeZone(TimeZone.getTimeZone(mFXCMServerTimeZoneName));

            int hour = 1000 * 60 * 60;

            // Raw offset plus the daylight offset in effect now, in milliseconds. For example, a
            // UTC-5 zone during daylight time gives -18,000,000 + 3,600,000 = -14,400,000.
            int difference = mServerTime.get(Calendar.ZONE_OFFSET) + mServerTime.get(Calendar.DST_OFFSET);

            // Integer division truncates toward zero: -14,400,000 / 3,600,000 = -4, and a +5:30
            // zone gives 19,800,000 / 3,600,000 = 5, dropping the half hour.
            int offset = difference / hour;

            mLogger.debug("offset = " + offset);

            setFXCMServerTimeZone(offset);
        }

    }


    @Override
    public void setSecurity(TradingSecurity aSecurity) {

        if (aSecurity != null) {

            try {

                // A fresh wrapper is built for every security, so stored entries are never the
                // caller's own object. An adjusted source still passes its extra fields on through
                // fill.
                TradingSecurityAdj ts = new TradingSecurityAdj();

                ts.fill(aSecurity);

                // Both puts happen under one lock so the two maps change together. A repeated
                // symbol or id replaces the earlier entry in that map.
                synchronized (mSecuritiesByID) {

                    mSecurities.put(ts.getSymbol(), ts);

                    mSecuritiesByID.put(String.valueOf(ts.getFXCMSymID()), ts);
                }

            } catch (Exception e) {

                // Failures are logged and the security is skipped, so fill's loop continues with
                // the rest.
                mLogger.error(e.getMessage(), e);
            }
        }
    }


    /**
     * @param aTradeProfileID
     */
    public void setTradingProfileID(String aTradeProfileID) {

        mTradeProfileID = aTradeProfileID;
    }

}
