package com.pridaria.messaging.util;

import java.util.Vector;

/**
*   Configuration element holding the list of stations.
**/
public class StationList extends ConfigElement implements IHostXDefs {

	
	/*
	* Class Constructor
	*/
	public StationList() {
		super("stations");
	}
	
	/*
	* Get List of Stations 
	*/
	public Vector getStations() {
		return getElements("station");
	}
	
	
	/*
	* get Station Definition for given Station Name (if exists or null otherwise)
	*/
	public StationElement getStation(String aName) {
		// No match, or any other failure, returns null; with duplicate names the first matching
		// station is returned.
		try {
			Vector v = getElements("station", "name", aName);
			return  (StationElement) v.elementAt(0);
		} catch (Exception ex) {
			return null;
		}
		
	}
	
}
