package com.pridaria.messaging.util;

/**
*   Configuration element describing a single station.
**/
public class StationElement extends ConfigElement implements IHostXDefs {

	
	/*
	* Class Constructor
	*/
	public StationElement() {
		// The tag name "station" is what StationList queries by, so both must agree.
		super("station");
	}
	
	
	/*
	* get Station Name
	*/
	public String getName() {
		return getAttribute("name");
	}
	
	/*
	* get Station Version
	*/
	public String getVersion() {
		return getAttribute("version");
	}
	
	
	/*
	* get Station Download URL
	*/
	public String getDownloadUrl() {
		return getAttribute("downloadUrl");
	}
	
	
	/*
	* get Station Updater Definitrion
	*/
	public String getUpdaterDescriptor() {
		return getAttribute("updaterDescriptor");
	}
	
}
