/*
 * Builds TradingSessionDesc objects from the host entries of the inherited mHostList. One method
 * follows a trading host to the price host it names, and the other turns each complete trading
 * host into a session description with optional properties and error details. Both read host types
 * and attributes only through HostElement and keep no state of their own.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.TradingSessionDesc;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HostDescV3 extends HostDescV2 {

    public HostDescV3(HostList aHostList, String aMainHost) {
        super(aHostList, aMainHost);
    }

    /**
     * Get information about  price channel session available to the particular
     * trading connection host.
     * @param aSessionName name of the trading session to get price channel for.
     * @return description of the price channel session.
     */
    public TradingSessionDesc getPriceChannelSessionDesc(String aSessionName) {
        // Stays null unless the named session is a host of type trading whose price channel names
        // a host of type price.
        TradingSessionDesc ret = null;
        HostElement hostElement = mHostList.getHost(aSessionName);

        if (hostElement != null && "trading".equals(hostElement.getHostType())) {
            String priceChannelHostName = hostElement.getPriceChannelHostName();
            if (priceChannelHostName != null) {
                HostElement priceHostElement = mHostList.getHost(priceChannelHostName) ;
                if (priceHostElement != null && "price".equals(priceHostElement.getHostType())){
                    String name = priceHostElement.getName();
                    String subID = priceHostElement.getAttribute("subid");

                    // The id and description come from the trading host, while the name and subid
                    // above come from the price host.
                    String id = hostElement.getAttribute("id");

                    String desc = hostElement.getAttribute("description");

                    // The price host's name stands in for a missing subid, and FXCM stands in for
                    // a missing id.
                    if (subID == null) subID = name;

                    if (id == null) id = "FXCM";

                    ret = new TradingSessionDesc(subID, id, name, desc);
                }
            }
        }
        return ret;
    }

    /**
     * Retrieve descriptions for the available trading sessions.
     * @return array with descriptions of the available sessions
     */
    public TradingSessionDesc[] retrieveSessionDescriptions() {
        List ret = new ArrayList();

        Vector hosts = mHostList.getHosts();
        if (hosts != null && hosts.size() > 0) {
            for (int i = 0; i < hosts.size(); i++) {
                HostElement hostElement = (HostElement)hosts.get(i);

                if ("trading".equals(hostElement.getHostType())) {
                    String name = hostElement.getName();
                    String subID = hostElement.getAttribute("subid");
                    String id = hostElement.getAttribute("id");
                    String desc = hostElement.getAttribute("description");
                    String pinRequired = hostElement.getAttribute("pin");
                    String errorCode = hostElement.getAttribute("err_code");
                    String errorMessage = hostElement.getAttribute("err_message");
                    String priceTerminal = hostElement.getAttribute("price_terminal");
                    String sAttribute = hostElement.getAttribute("S");

                    // Trading hosts lacking a name, subid or id are dropped, even if they carry
                    // pin or error attributes.
                    if (name != null && subID != null && id != null) {
                        TradingSessionDesc tsd =
                                new TradingSessionDesc(subID, id, name, desc);
                        ret.add(tsd);

                        // PIN_REQUIRED is set only for Y in either case, so y or Y sets it and N
                        // leaves it unset.
                        if ( pinRequired != null && "Y".equalsIgnoreCase(pinRequired)) {
                            tsd.setProperty( "PIN_REQUIRED", pinRequired );
                        }
                        if ( errorCode != null || errorMessage != null ) {
                            // -1 marks an error given only by a message, so err_message alone
                            // yields code -1 with that text; a non-numeric err_code makes parseInt
                            // throw NumberFormatException out of this method.
                            int iErrorCode = -1;
                            if ( errorCode != null ) {
                                iErrorCode = Integer.parseInt( errorCode );
                            }

                            tsd.setErrorCode( iErrorCode );
                            tsd.setErrorMessage( errorMessage );
                        }
                        if (priceTerminal != null)
                            tsd.setProperty("PRICE_TERMINAL", priceTerminal);
                        if (sAttribute != null)
                            tsd.setProperty("S", sAttribute);
                    }
                }
            }
        }

        // The result keeps host list order and is an empty array, not null, when no host
        // qualifies.
        return (TradingSessionDesc[])ret.toArray(new TradingSessionDesc[ret.size()]);
    }

}
