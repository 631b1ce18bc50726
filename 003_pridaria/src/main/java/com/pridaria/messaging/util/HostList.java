/*
 * Models a hosts element: a container of host elements, nested hosts lists and an opentoken
 * element, all found through inherited tag and attribute queries. HostReader gets one from the
 * parser as the root of the descriptor and hands it to a HostDesc.
 */
package com.pridaria.messaging.util;

import java.util.Iterator;
import java.util.Vector;

public class HostList extends ConfigElement
    implements IHostXDefs
{
    public HostList()
    {
        super(CFX_HOSTS_TAG);
    }

    /**
     * Tries an exact match on the name attribute first. Only when that yields nothing or throws
     * does it scan every host, ignoring case, so an exact match wins over a case variant. It
     * returns null when neither matches.
     */
    public HostElement getHost(String aName)
    {
        HostElement ret = null;
        try { ret = (HostElement)getElements(CFX_HOST_TAG, CFX_NAME_TAG, aName).elementAt(0); }
        catch (Exception ex) { }
        if(ret == null){
            // check for case-insensitive compare.
            for (Iterator iterator = getElements(CFX_HOST_TAG).iterator(); iterator.hasNext();) {
                HostElement element = (HostElement) iterator.next();
                if (aName.equalsIgnoreCase(element.getName())){
                    return element;
                }
            }
        }
        return(ret);
    }

    public OpentokenElement getOpentoken()
    {
        OpentokenElement ret = null;
        try{ ret = (OpentokenElement)getElements(CFX_OPENTOKEN_TAG).elementAt(0);}
        catch(Exception ex) {}
        return (ret);
    }

    public Vector getHosts()
    {
        return(getElements(CFX_HOST_TAG));
    }

    public Vector getHostLists()
    {
        return(getElements(CFX_HOSTS_TAG));
    }

    /**
     * Unlike getHost, this matches the name exactly, with no case-insensitive fallback, and
     * returns null when nothing matches.
     */
    public HostList getHostList(String aName)
    {
        HostList ret = null;
        try{ ret = (HostList)getElements(CFX_HOSTS_TAG, CFX_NAME_TAG, aName).elementAt(0); }
        catch(Exception ex) {}
        return(ret);
    }

    /**
     * Returns only hosts whose status attribute equals "active".
     */
    public Vector getActiveHosts()
    {
        return(getElements(CFX_HOST_TAG, CFX_STATUS_TAG, CFX_ACTIVE_TAG));
    }

    /**
     * Puts an XML declaration line before the inherited rendering, so the text can be parsed again
     * as a document.
     */
    public String toString(String indent)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" ?>\n");
        sb.append(super.toString(indent));
        return(sb.toString());
    }

}
