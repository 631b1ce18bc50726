/*
 * Holds one page entry of FXCMNewsRequest. toMessage writes each field as a tag of one field
 * group, and fill sets the fields back from that group. The three ints default to 0, and a null
 * transaction time means the group gets no tag 60.
 */
package com.pridaria.fix.custom.news;

import com.pridaria.fix.UTCTimestamp;

public class FXCMNewsRequestPage {

    private String msPageID;
    private int	   miPageviewID;
    private int	   miPageviewLifetime;
    private UTCTimestamp mdtTransactTime;
    private int	   miNoSnapshot;
 


    public String getPageID() {
	return msPageID;
    }

    public int getPageviewID() {
	return miPageviewID;
    }

    public int getPageviewLifetime() {
	return miPageviewLifetime;
    }

    public UTCTimestamp getTransactTime() {
	return mdtTransactTime;
    }

    public int getNoSnapshot() {
	return miNoSnapshot;
    }

    public void setPageID(String asPageID) {
	msPageID = asPageID;
    }

    public void setPageviewID(int aiPageviewID) {
	miPageviewID = aiPageviewID;
    }

    public void setPageviewLifetime(int aiPageviewLifetime) {
	miPageviewLifetime = aiPageviewLifetime;
    }

    public void setTransactTime(UTCTimestamp adtTransactTime) {
	mdtTransactTime = adtTransactTime;
    }

    public void setNoSnapshot(int aiNoSnapshot) {
	miNoSnapshot = aiNoSnapshot;
    }
}
