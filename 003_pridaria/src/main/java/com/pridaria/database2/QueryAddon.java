/*
 * Holds one supplemental query string together with its named parameters, for findEntity.
 */
package com.pridaria.database2;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplemental query to data query.
 */
public class QueryAddon
{
	private String msQuery = ""; // query itself.
	
    private Map<String,String> maoParamsPairs;

	public String getQuery()
	{
		return msQuery;
	}
    
	public void setQuery(String asQuery)
	{
		msQuery = asQuery;
	}

    public Map<String, String> getParams()
    {
        return maoParamsPairs;
    }

	/**
	 * Reads alternating key and value entries, so {"a","1","b","2"} gives a=1 and b=2; null or a
	 * one-element array leaves the current map.
	 */
	public void setParams(String[] aaoParamPairs)
	{
		if (aaoParamPairs != null && aaoParamPairs.length > 1) {
            maoParamsPairs = new HashMap<String, String>(aaoParamPairs.length/2);
			for(int i=0; i < aaoParamPairs.length; i+=2) {
				maoParamsPairs.put(aaoParamPairs[i], aaoParamPairs[i+1]);
			}
		}
	}

    public void setParams(Map<String, String> aParamPairs)
    {
        maoParamsPairs = aParamPairs;
    }
}
