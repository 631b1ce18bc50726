/*
 * Wraps one host element of the parsed descriptor. It reads its name, status, type, stream and
 * price channel reference from attributes, and takes the first stations and urls child lists. The
 * child getters return null when the lookup or the cast throws, for example when no such child
 * exists.
 */
package com.pridaria.messaging.util;

public class HostElement extends ConfigElement
    implements IHostXDefs
{
    public HostElement()
    {
        super(CFX_HOST_TAG);
    }

    public String getName() { return(getAttribute(CFX_NAME_TAG)); }

    public String getStatus() { return(getAttribute(CFX_STATUS_TAG)); }

    public String getInactiveText() { return(getAttribute(CFX_INACTIVE_TEXT_TAG)); }

    public StationList getStations()
    {
        StationList ret = null;
        try{ ret = (StationList)getElements(CFX_STATIONS_TAG).elementAt(0); }
        catch(Exception ex) {}
        return(ret);
    }

    public UrlList getUrls()
    {
        UrlList ret = null;
        try{ ret = (UrlList)getElements(CFX_URLS_TAG).elementAt(0); }
        catch(Exception ex) {}
        return(ret);
    }

    public String getHostType() { return(getAttribute(CFX_TYPE_TAG)); }

    public String getStream() { return getAttribute(CFX_STREAM_TAG); }


    /**
     * Holds the name of a separate hosts list. HostDescV6 passes it to HostList.getHostList and
     * keeps the price-type hosts found there.
     */
    public String getPriceChannelHostName()
    {
        return getAttribute(CFX_PRICE_CHANNEL_TAG);
    }  
    
}
