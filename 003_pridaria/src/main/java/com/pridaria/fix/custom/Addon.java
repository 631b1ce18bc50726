package com.pridaria.fix.custom;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessageFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**Addon field group: a text together with name-value params.
 * */

public class Addon
{
  private String mText;


  /**
   * setParam creates a Hashtable here, and clone keeps the params only when they are held in a
   * Hashtable.
   */
  private Map mParams;

  /**Creates empty object
   */
  public Addon()
  {
    // The text starts as "" rather than null, so toGroup always has a value for 9056 on a fresh
    // addon.
    mText    = "";
    mParams     = null;
  }

  public String getText()
  {
    return mText;
  }

  public void setText(String aText)
  {
    mText = aText;
  }


  public Map getParams()
  {
    return mParams;
  }

  /**Sets params map, replaces current one
   * @param aParams New params map to set, null will erase all current params
   */
  public void setParams(Map aParams)
  {
    mParams = aParams;
  }

  /**Creates new object as a copy of this one.
   * The params map is cloned only when it is a Hashtable; otherwise the copy has no params.
   * @return clone object
   */
   @Override
   public Object clone()
   {
     Addon ret    = new Addon();

     ret.mText         = mText;
     if (mParams instanceof Hashtable)
       ret.mParams = (Map)((Hashtable)mParams).clone();
     return ret;
   }

   public void setParam(String aName, String aValue)
   {
     if (aName != null) {
       if (mParams == null)
         mParams = new Hashtable();
       // Hashtable rejects null values, so a null value is stored as "" instead.
       mParams.put(aName, aValue == null ? "" : aValue);
     }
   }

   public String getParam(String aName)
   {
     String ret = null;

     if (mParams != null && aName != null)
       ret = (String)mParams.get(aName);
     return ret;
   }

   @Override
   public String toString()
   {
     StringBuffer buf = new StringBuffer();

     buf.append("mText=").append(mText);
     if (mParams != null && mParams.size() > 0) {
       buf.append(",mParams={");
       char s = ' ';
       for (Iterator it = mParams.keySet().iterator(); it.hasNext();) {
         String key = (String)it.next();
         buf.append(s).append(key).append('=').append(mParams.get(key));
         s = ';';
       }
       buf.append("}");
     }
     return buf.toString();
   }

   public boolean fill(IFieldGroup aGroup)
   {
     // Clearing first keeps a repeated fill on the same object from merging old params with new
     // ones.
     mText   = "";
     mParams = null;
     setText(aGroup.getValueString("9056"));
     IFieldGroupList list = aGroup.getValueList("9016");
     if (list != null)
       for (IFieldGroup group : list.values()) {
         String key = group.getValueString("9017");
         String value = group.getValueString("9018");
         setParam(key, value);
       }
   return true;
   }

   public IFieldGroup toGroup(IMessageFactory aFactory)
   {
     IFieldGroup ret = aFactory.createFieldGroup();

     ret.setValue("9056", getText());
     // A null or empty params map sends no 9016 list, and fill on the receiving side then leaves
     // params null.
     if (mParams != null && mParams.size() > 0) {
       IFieldGroupList list = aFactory.createFieldGroupList();
       for (Iterator it = mParams.keySet().iterator(); it.hasNext();) {
         IFieldGroup group = aFactory.createFieldGroup();
         String key = (String)it.next();
         String value = (String)mParams.get(key);
         group.setValue("9017", key);
         group.setValue("9018", value);
         list.put(group);
       }
       ret.setValue("9016", list);
     }
     return ret;
   }

}
