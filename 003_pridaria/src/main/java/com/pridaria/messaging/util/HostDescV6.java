package com.pridaria.messaging.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 * Host descriptor chosen by HostReader when the descriptor version is 6.0 or higher. On top of
 * HostDescV3, it can find the price hosts that belong to a trading host.
 */
public class HostDescV6
    extends HostDescV3
{
    public HostDescV6(HostList aHostList, String aMainHost)
    {
        super(aHostList, aMainHost);
    }


    /**
     * Function of getting list of Price Channels Host Elements for particular trading session
     * @param aSessionName main host name that is connected to trading session within main hosts list
     * @return list of Price Channels Host Elements
     */
    public Collection<HostElement> getPriceChannelHostElements(String aSessionName)
    {
        Collection<HostElement> ret = new ArrayList<HostElement>();
        
        // Only hosts of type "trading" whose name matches aSessionName, ignoring case, are
        // considered. A null aSessionName throws NullPointerException once such a host is reached.
        for (HostElement hostElement : (Vector<HostElement>) mHostList.getHosts())
        {
            if (IHostXDefs.CFX_TRADING.equals(hostElement.getHostType()))
            {
                if (aSessionName.equalsIgnoreCase(hostElement.getName()))
                {
                    String priceChannelHostName = hostElement.getPriceChannelHostName();
                    if (priceChannelHostName != null)
                    {
                        // The price channel attribute names a nested hosts list. A missing
                        // attribute or list adds nothing, so the result is empty rather than null.
                        HostList priceHostList = mHostList.getHostList(priceChannelHostName);
                        if (priceHostList != null)
                        {
                            for (HostElement host : (Vector<HostElement>) priceHostList.getHosts())
                            {
                                if (IHostXDefs.CFX_PRICE.equals(host.getHostType()))
                                {
                                    ret.add(host);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return ret;
    }
}
