/*
 * Applies one name/value setting to a TradingSessionStatus. The name is compared without regard to
 * case. A few names are turned into status, mode, text or time-zone fields, and most are stored
 * unchanged as Parameter entries. The boolean result tells the caller whether the name was
 * applied.
 */
package com.pridaria.messaging.util;

import com.pridaria.fix.Parameter;
import com.pridaria.fix.TradSesModeFactory;
import com.pridaria.fix.TradSesStatusFactory;
import com.pridaria.fix.pretrade.TradingSessionStatus;

public class DBParamUtil
{
    public DBParamUtil()
    {
    }

    /**
     * Returns false for a null or unknown name without touching aTSS; a recognized name with a
     * null aTSS throws NullPointerException.
     */
    public static boolean fill(TradingSessionStatus  aTSS,
                               String                aName,
                               String                aValue)
    {
	boolean ret = false;
	if ("MARKET_OPEN".equalsIgnoreCase(aName))
	{
	    // The check ignores case, so "y" gives OPEN and "n" gives CLOSED; any other value, null
	    // included, gives UNKNOWN.
	    if ("Y".equalsIgnoreCase(aValue))
		aTSS.setTradSesStatus(TradSesStatusFactory.OPEN);
	    else if ("N".equalsIgnoreCase(aValue))
		aTSS.setTradSesStatus(TradSesStatusFactory.CLOSED);
	    else
		aTSS.setTradSesStatus(TradSesStatusFactory.UNKNOWN);
	    ret = true;
	}
        else if ("NON_CHANGED_VALUE".equalsIgnoreCase(aName))
        {
            // Only the inner subclass stores this value; for other types nothing happens. In both
            // cases ret stays false, so the method returns false even when the value is stored.
            if (aTSS instanceof com.pridaria.fix.pretrade.inner.TradingSessionStatus)
            {
                com.pridaria.fix.pretrade.inner.TradingSessionStatus tss =
                    (com.pridaria.fix.pretrade.inner.TradingSessionStatus)aTSS;

                // The value is kept both in its own field and as a generic Parameter.
                tss.setNonChangedValue(aValue);
		aTSS.setParameter(new Parameter(aName, aValue));
            }
        }
	else if ("BASE_TIME_ZONE".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    // BASE_TIME_ZONE and SERVER_TIME_UTC may arrive in either order. The zone name is set only
	    // once both are present, and it always comes from BASE_TIME_ZONE. Example: BASE_TIME_ZONE
	    // "Z" is stored first with no effect; a later SERVER_TIME_UTC finds "Z" and sets it.
	    if (aTSS.getParameterValue("SERVER_TIME_UTC") != null)
	    {
		aTSS.setFXCMServerTimeZoneName(aValue);
	    }
	    ret = true;
	}
	else if ("SERVER_TIME_UTC".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    // Reads the zone recorded by the BASE_TIME_ZONE branch, if one was recorded earlier.
	    String btz = aTSS.getParameterValue("BASE_TIME_ZONE");
	    if (btz != null)
	    {
		aTSS.setFXCMServerTimeZoneName(btz);
	    }
	    ret = true;
	}
	else if ("SYSTEM_TYPE".equalsIgnoreCase(aName))
	{
	    // DEMO maps to SIMULATED and REAL to PRODUCTION, ignoring case; any other value, null
	    // included, maps to TESTING.
	    if ("DEMO".equalsIgnoreCase(aValue))
		aTSS.setTradSesMode(TradSesModeFactory.SIMULATED);
	    else if ("REAL".equalsIgnoreCase(aValue))
		aTSS.setTradSesMode(TradSesModeFactory.PRODUCTION);
	    else
		aTSS.setTradSesMode(TradSesModeFactory.TESTING);
	    ret = true;
	}
	else if ("IS_EXTERNAL_FEED".equalsIgnoreCase(aName))
	{
	    // From here on, each name is stored verbatim as a Parameter. The name keeps the case of
	    // aName as passed, so "cross_currency" is stored in lowercase.
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("CROSS_CURRENCY".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("REPORTS_URL".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("SupportMDHistoryRequest".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("SupportOffersFilter".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("SupportBatchRequest".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("SINLGESESSN".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("SAFE_PNL".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("PRICE_STREAM_NAME".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("MAX_QUANTITY".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("MINIMAL_FRACTION".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("TRAILING_STOP_MIN".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("TRAILING_STOP_MAX".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("BASE_CRNCY".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("BASE_CRNCY_SYMBOL".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("CALC_HIGH_BY".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("CALC_LOW_BY".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("BASE_CRNCY_PRECISION".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("BASE_UNIT_SIZE".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("COND_DIST_ENTRY".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("COND_DIST".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("FRACTION_SIZE".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("MARKET_CLS_MSG".equalsIgnoreCase(aName))
        {
            // The market-closed message goes into the status text rather than into a Parameter.
            aTSS.setText(aValue);
            ret = true;
        }
	else if ("END_TRADING_DAY".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("UNLIMITED_CCY_SUBSCRIPTION".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("FORCE_PASSWORD_CHANGE".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("TRAILING_STOP_DYNAMIC".equalsIgnoreCase(aName))
        {
            aTSS.setParameter(new Parameter(aName, aValue));
            ret = true;
        }
	else if ("TRAILING_STOP_USED".equalsIgnoreCase(aName))
            {
                aTSS.setParameter(new Parameter(aName, aValue));
                ret = true;
            }
	else if ("EXT_PRICE_TERMINAL".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("TP_94".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	else if ("TP_172".equalsIgnoreCase(aName))
	{
	    aTSS.setParameter(new Parameter(aName, aValue));
	    ret = true;
	}
	// Only a branch that sets ret makes this true; an unmatched name falls through with the
	// initial false.
	return ret;
    }
}
