/*
 * Works with host lists whose entries are typed "trading" or "price", where a trading host names
 * its price channel host. It resolves that price channel either as a one-host HostDesc or as a
 * session description. Session listings include trading hosts only.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.TradingSessionDesc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Host list description with separate trading and price channels.
 */
public class HostDescV3 extends HostDescV2 {
    
	public HostDescV3(HostList aHostList, String aMainHost) {
		super(aHostList, aMainHost);
	}

	/**
	 * Returns null unless the named host is a trading host whose price channel host exists with
	 * type "price". That host alone goes into a new list, so get on the result can find only it.
	 */
	public HostDesc getPriceChannelHostDesc(String aSessionName) {
		HostDesc ret = null;

		final HostElement hostElement = mHostList.getHost(aSessionName);
		if (hostElement == null || !"trading".equals(hostElement.getHostType())) return ret;

		final String priceChannelHostName = hostElement.getPriceChannelHostName();
		if (priceChannelHostName != null) {
			final HostElement priceHostElement = mHostList.getHost(priceChannelHostName);
			if (priceHostElement != null && "price".equals(priceHostElement.getHostType())) {
				
				HostList lst = new HostList();
				lst.addElement(priceHostElement);

				ret = new HostDesc(lst);
			}
		}

		return ret;
	}

	/**
	 * Scans only active hosts and matches the trading host's name without regard to case; the
	 * first match wins and null means none. The result takes the price host's name and subid
	 * (falling back to its name) but the trading host's id and description, with id defaulting to
	 * a fixed value. aSessionName must be non-null.
	 */
	public TradingSessionDesc getPriceChannelSessionDesc(String aSessionName) {
		TradingSessionDesc ret = null;

		for (Iterator it = mHostList.getActiveHosts().iterator(); it.hasNext(); ) {
			final HostElement hostElement = (HostElement)it.next();

			if (!"trading".equals(hostElement.getHostType())) continue;
			if (!aSessionName.equalsIgnoreCase(hostElement.getName())) continue;

			
			final String priceChannelHostName = hostElement.getPriceChannelHostName();
			if (priceChannelHostName == null) continue;
	
			final HostElement priceHostElement = mHostList.getHost(priceChannelHostName);
			if (priceHostElement == null || !"price".equals(priceHostElement.getHostType())) continue;

			final String name = priceHostElement.getName();
			String subID = priceHostElement.getAttribute("subid");
			String id = hostElement.getAttribute("id");
			String desc = hostElement.getAttribute("description");

			if (subID == null) subID = name;
			if (id == null) id = "FXCM";
			
			ret = new TradingSessionDesc(subID, id, name, desc);
			break;
		}

		return ret;
	}

	/**
	 * Same rules as the parent listing, but non-trading hosts are left out. PRICE_TERMINAL and S
	 * properties are added when those attributes are present.
	 */
	public TradingSessionDesc[] retrieveSessionDescriptions() {

		List ret = new ArrayList();
		final Vector hosts = mHostList.getHosts();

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
					String s = hostElement.getAttribute("S");
	
					if (name != null && subID != null && id != null) {
						TradingSessionDesc tsd = new TradingSessionDesc(subID, id, name, desc);
						ret.add(tsd);
	
						if (pinRequired != null && "Y".equalsIgnoreCase(pinRequired)) {
							tsd.setProperty("PIN_REQUIRED", pinRequired);
						}
	
						if (errorCode != null || errorMessage != null) {
							int iErrorCode = -1;
							if (errorCode != null) {
								iErrorCode = Integer.parseInt(errorCode);
							}
		
							tsd.setErrorCode(iErrorCode);
							tsd.setErrorMessage(errorMessage);
						}
	
						if (priceTerminal != null) {
							tsd.setProperty("PRICE_TERMINAL", priceTerminal);
						}

						if (s != null) {
							tsd.setProperty("S", s);
						}

					}
				}

			}
		}

		return (TradingSessionDesc[])ret.toArray(new TradingSessionDesc[ret.size()]);
	}

}
