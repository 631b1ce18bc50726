package com.pridaria.messaging.util;

import java.util.Vector;

/**
 * UrlList represents the config element &lt;urls&gt;. In turn contains set UrlElements - 
 * &lt;url&gt;...&lt;/url&gt; tags.
 * @see com.pridaria.messaging.util.ConfigElement
 * @see com.pridaria.messaging.util.UrlElement
 */
public class UrlList extends ConfigElement implements IHostXDefs {

    /** Default constructor. */
    public UrlList(){
        super("urls");
    }

    /** Return all urls records as vector. */
    public Vector getUrls(){ return getElements("url"); }

    /** Return url record in this list by desired name. */
    public UrlElement getUrl(String aName){
        try{
            // If nothing matches, elementAt(0) throws and null is returned. The same happens if
            // the element is not a UrlElement. With duplicate names the first match wins.
            return (UrlElement)getElements("url", "name", aName).elementAt(0);
        }
        catch(Exception e){}
        return null;
    }
}
