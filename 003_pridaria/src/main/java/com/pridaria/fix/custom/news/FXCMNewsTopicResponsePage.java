/*
 * Holds the page ID and headline of one FXCMNewsTopicResponse group; a null headline is left out
 * when the response is written.
 */
package com.pridaria.fix.custom.news;

public class FXCMNewsTopicResponsePage {

    private String msPageID;
    private String msHeadline;
 


    public String getPageID() {
	return msPageID;
    }

    public String getHeadline() {
	return msHeadline;
    }

    public void setPageID(String asPageID) {
	msPageID = asPageID;
    }

    public void setHeadline(String asHeadline) {
	msHeadline = asHeadline;
    }
}
