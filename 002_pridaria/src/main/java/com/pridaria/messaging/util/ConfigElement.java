/*
 * Holds one node of a parsed configuration tree: a type name, attributes, child nodes in insertion
 * order and optional text, and can write the subtree back out as indented markup. Attributes are
 * keyed by the lowercased, trimmed name, while each wrapper keeps the trimmed name as written, so
 * lookups ignore case but output keeps it. Both filtering getElements overloads search only the
 * direct children, never deeper levels. toString(String) recurses through the children and at each
 * level consults the protected mSkip list and the overridable toStringExtraElement.
 */
package com.pridaria.messaging.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class  ConfigElement
{

    private String type;
    private Vector<ConfigElement> elements = new Vector();
    private Hashtable<String, AttrW> attributeTable = new Hashtable();
    private String data;
	/**
	 * Starts empty and only affects toString output, not the getElements lookups; being protected,
	 * it is filled by subclasses or package code.
	 */
	protected Vector <String> mSkip = new Vector <String>();
    
    public ConfigElement(String aType) {
        type = aType;
    }


    public String getType() {
        return type;
    }
    
    
    public Hashtable<String, AttrW> getAttributes() {
        return attributeTable;
    }

    public void setAttributes(Hashtable<String, AttrW>  aAttributeTable) {
        attributeTable = aAttributeTable;
    }
    
    public boolean addElement(ConfigElement element){
	    if (element != null){
	        elements.addElement ( element );
	        return true;
	    }
	    else return false;
	}
	
	/**
	 * Returns false and stores nothing for a null or blank name. A name differing only in case
	 * replaces the earlier entry: adding Port=1 and then PORT=2 leaves one entry under "port",
	 * printed as PORT="2". A null value is stored as an empty string.
	 */
	public boolean addAttribute(String attributeName, String attributeValue) {
		if (attributeName != null && attributeName.trim().length() != 0 ) {
		    AttrW aw = new AttrW();
		    aw.name = attributeName.trim();
		    String nm = aw.name.toLowerCase();
		    String tmp = attributeValue != null? attributeValue: "";
		    aw.value = tmp;
		    attributeTable.put(nm, aw);
			return true;
    	}
		else return false;
	}
		
	/**
	 * Returns null for a blank name or an absent attribute, but an empty string for one added with
	 * a null value, so callers can tell the two apart.
	 */
	public String getAttribute(String attributeName) {

		String ret = null;
		if (attributeName != null && attributeName.trim().length() != 0 ) {
    	AttrW attr = (AttrW) attributeTable.get(attributeName.trim().toLowerCase());
    	if (attr != null)
    		ret = attr.value;
    	}
    	return ret;

	}
	

    /**
     * Returns the live child vector, so changes made by the caller alter this node's children.
     */
    public Vector<ConfigElement>  getElements() {
        return elements;
    }

    public void setElements(Vector <ConfigElement> aElements) {
        elements = aElements;
    }
    
    /**
     * Compares the trimmed argument with each child's type, ignoring case, and returns a fresh
     * vector that is never null and may be empty.
     */
    public Vector <ConfigElement> getElements(String aType) {
      Vector <ConfigElement> v = new Vector <ConfigElement>();
	  if (aType == null || aType.trim().length() == 0 || elements.size() == 0)
		  return v;
     	 Enumeration <ConfigElement> e = elements.elements();
 	      while(e.hasMoreElements()) 
    		{
    		 ConfigElement element = (ConfigElement) e.nextElement();
    		 	if (aType.trim().equalsIgnoreCase(element.getType())) 
    		 		v.addElement(element);
    		 }
    	return v;
      }
    
    /**
     * The type and attribute name match ignoring case, but the value must match exactly, case
     * included; a child lacking the attribute never matches, because getAttribute gives null.
     */
    public Vector <ConfigElement> getElements(String aType, String attributeName,  String value) {
      Vector <ConfigElement> v = new Vector <ConfigElement> ();
	  if (aType == null || aType.trim().length() == 0 || elements.size() == 0
	  	|| attributeName == null || attributeName.trim().length() == 0
		|| value == null)
		  return v;
     	 Enumeration <ConfigElement> e = elements.elements();
  	      while(e.hasMoreElements())
     		{
     		 ConfigElement element = (ConfigElement) e.nextElement();
     		 	if (aType.trim().equalsIgnoreCase(element.getType()))
     		 		if (value.equals(element.getAttribute(attributeName.trim())))
     		 			v.addElement(element);
     		 }
     	return v;
       }
    
    public String toString()    {
    	return toString("");
    }
    
	public String getData() {
		return data;
	}

	public void postParse (Object aObject) {
		// currently does nothing
	}


	public void setData(String string) {
		data = string;
	}
	/**
	 * Returns null here; a non-null result from an override is appended after the children and
	 * forces the open/close tag form even when there are no children.
	 */
	public  String toStringExtraElement (String indent) {
		return null;
	}
	
    /**
     * Example: a host node with attribute Name="a&b" and no children or data yields <host
     * Name="a&amp;b" />; with data " x " it yields an opening tag, an indented x and a closing
     * tag, each on its own line. Data is written only when there are no children and no extra
     * element. Attribute order follows Hashtable enumeration, not insertion order.
     */
    public String toString(String indent)    {
        String myIndent = indent;
        StringBuffer sb = new StringBuffer();
        sb.append(indent).append("<").append(getType());
	    Hashtable ht = getAttributes();
	    Enumeration e =  ht.elements();
	    while(e.hasMoreElements()) {
	        AttrW aw = (AttrW) e.nextElement();
	        sb.append(" ").append(aw.name).append("=\"")
	        	.append(escapeMarkup(aw.value)).append("\"");
	    }
        // Children and any extra output are indented four spaces deeper than this node.
        myIndent =myIndent+"    ";
	    String extra = toStringExtraElement (myIndent);
		Vector el = getElements();
	    if(el.size() > 0 || extra != null) {
	        sb.append(">\n");
		    Enumeration e1 =  el.elements();
		 	while(e1.hasMoreElements()) {
		 	    ConfigElement ce = (ConfigElement) e1.nextElement();
		 	    if ( !mSkip.contains (ce.getType()) ) // element types listed in mSkip are left out
		 	    	sb.append(ce.toString(myIndent));
		 	}
		 	if (extra != null)
		 		sb.append(extra);
		 	sb.append(indent).append("</")
			    .append(getType())
			    .append(">\n");
	    }
	    else {
	      if (getData() != null)
	      {
	            sb.append(">\n")
	              .append(indent)
	              .append("    ")
	              .append(escapeMarkup(getData().trim()))
	              .append("\n");
	            sb.append(indent)
	              .append("</")
	              .append(getType())
	              .append(">\n");
	      }
	      else
	      {
	      	sb.append(" />\n");
	      }
	    }
	    return sb.toString();
    }

    /**
     * Replaces the five markup-special characters with entity references so that values and text
     * stay well-formed; null passes through unchanged.
     */
    private static String escapeMarkup(String s) {
        if (s == null)
            return s;
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private class AttrW {
        String name;
        String value;
    }
}
