package com.pridaria.messaging.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for a single element from configuration file.
 */
public class ConfigElement
{

    private String type;
    private Vector elements   = new Vector();
    private Hashtable attributeTable = new Hashtable();
    protected Vector mSkip = new Vector();

    /**
     * Constructs new element with specified type.
     * @param aType type of the element.
     */
    public ConfigElement(String aType)
    {
        type = aType;
    }

    /**
     * Return type of the element.
     * @return type of the element.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Return attributes of the element.
     * @return attributes of the element.
     */
    public Hashtable getAttributes()
    {
        return attributeTable;
    }

    /**
     * Set attributes for the element.
     * @param aAttributeTable element attributes to set.
     */
    public void setAttributes(Hashtable aAttributeTable)
    {
        // Values must be AttrW entries keyed by lowercased names, or the casts in getAttribute and
        // toString fail.
        attributeTable = aAttributeTable;
    }

    /**
     * Adds child element to this element.
     * @param element child element to add.
     * @return true if element has been added successfully.
     */
    public boolean addElement(ConfigElement element)
    {
        if (element != null) {
            elements.addElement(element);
            return true;
        }
        else
            return false;
    }

    /**
     * Keeps the trimmed attribute name as given, so output shows its original case while the table
     * key is lowercased.
     */
    private class AttrW {
        String name;
        String value;
    }

    /**
     * Adds attribute to element.
     * @param attributeName name of the attribute.
     * @param attributeValue value of the attribute.
     * @return true if attribute has been added successfully.
     */
    public boolean addAttribute(String attributeName, String attributeValue)
    {
        // A null or blank name is rejected and the table is left unchanged.
        if (attributeName == null ||
            attributeName.trim().length() == 0)
            return false;

	AttrW aw =new AttrW();
        aw.name=attributeName.trim();
	String nm=aw.name.toLowerCase();

        // A null value is stored as an empty string, so getAttribute returns null only for an
        // attribute that was never added.
        aw.value= (attributeValue != null ? attributeValue : "");
        // Names that differ only in case share one key; a later add replaces the earlier value and
        // spelling.
        attributeTable.put(nm,aw);
        return true;
    }

    /**
     * Returns attribute value by name.
     * @param attributeName attribute name.
     * @return attribute value by name or null if attribute with name not found.
     */
    public String getAttribute(String attributeName)
    {
        String ret = null;
	if ((attributeName == null) ||
	    (attributeName.trim().length() == 0))
	    return ret;

        // Normalized the same way as in addAttribute, so lookups ignore surrounding spaces and
        // case.
        AttrW attr = (AttrW)attributeTable.get(attributeName.trim().toLowerCase());
	if (attr != null)
	    ret = attr.value;
	return ret;
    }

    /**
     * Returns child elements of the element.
     * @return child elements of the element.
     */
    public Vector getElements()
    {
        return elements;
    }

    /**
     * Set child element for the element.
     * @param aElements child elements of the element to set.
     */
    public void setElements(Vector aElements)
    {
        elements = aElements;
    }

    /**
     * Returns child elements of the specified type.
     * @param aType type of the child elements.
     * @return child elements of the specified type.
     */
    public Vector getElements(String aType)
    {
        Vector v = new Vector();
        if (aType == null ||
            aType.trim().length() == 0 ||
            elements.size() == 0)
            return v;

        for (Enumeration e = elements.elements();e.hasMoreElements();)
        {
            ConfigElement element = (ConfigElement)e.nextElement();
            // Type matching ignores case; a child with a null type never matches.
            if (aType.trim().equalsIgnoreCase(element.getType()))
                v.addElement(element);
        }
        return v;
    }

    /**
     * Returns child elements of the specified type and  with the specified
     * attribute.
     * @param aType type of the child elements.
     * @param attributeName attribute name of the child elements.
     * @param value attribute value of the child elements.
     * @return child elements of the specified type and with the specified
     * attribute.
     */
    public Vector getElements(String aType, String attributeName, String value)
    {
        Vector v = new Vector();
	if ((aType == null) ||
            (aType.trim().length() == 0) ||
            (elements.size() == 0)       ||
	    (attributeName == null)      ||
	    (attributeName.trim().length() == 0) ||
	    (value == null))
            return v;

        for (Enumeration e = elements.elements();e.hasMoreElements();)
        {
            ConfigElement element = (ConfigElement)e.nextElement();
            // Type and attribute name match regardless of case, but the value must match exactly.
            if (aType.trim().equalsIgnoreCase(element.getType()) &&
		value.equals(element.getAttribute(attributeName.trim())))
                v.addElement(element);
        }
        return v;
    }

    /**
     * Return element as a string.
     * @return element as a string.
     */
    public String toString()
    {
        return toString("");
    }

    /**
     * Subclass hook; null means the element has no text content.
     */
    public String getData()
    {
        return null;
    }

    public void postParse(Object aObject)
    {
    }

    public void setData(String aData)
    {
    }

    /**
     * Subclass hook; null means there is no extra markup beyond the child elements.
     */
    public String toStringExtraElement(String indent)
    {
        return null;
    }

    /**
     * Return element as a string.
     * @param indent indentation of the element.
     * @return element as a string.
     */
    public String toString(String indent)
    {
	String extra;
	Vector el;

        StringBuffer sb = new StringBuffer();
        sb.append(indent).append("<").append(getType());
        // Attributes come out in Hashtable order, not in the order they were added.
        for (Enumeration e = getAttributes().elements();e.hasMoreElements();)
        {
	    AttrW aw = (AttrW)e.nextElement();
            sb.append(" ").append(aw.name).append("=\"").append(escapeMarkup(aw.value)).append("\"");
        }
        // children are indented one level deeper, closing tag stays at this level
        String myIndent = indent + "    ";
        extra = toStringExtraElement(myIndent);
        el  = getElements();
        // Self-closing only when there are no children, no extra markup and no data; data is
        // written trimmed on its own line.
        if (el.size() <= 0 &&
            extra == null)
        {
            if (getData() != null)
            {
		sb.append(">\n").append(indent).append("    ").append(escapeMarkup(getData().trim())).append("\n");
		sb.append(indent).append("</").append(getType()).append(">\n");
            }
            else
            {
                sb.append(" />\n");
            }
        }
        else
        {
            sb.append(">\n");
	    for (Enumeration e1 = el.elements();e1.hasMoreElements();)
	    {
		ConfigElement ce = (ConfigElement)e1.nextElement();
		// A child whose type is in mSkip is left out along with its whole subtree.
		if (!mSkip.contains(ce.getType()))
		    sb.append(ce.toString(myIndent));
	    }
	    if (extra != null)
		sb.append(extra);
	    sb.append(indent).append("</").append(getType()).append(">\n");
        }
        return sb.toString();
    }

    private static String escapeMarkup(String s)
    {
        if (s == null)
            return s;
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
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

}
