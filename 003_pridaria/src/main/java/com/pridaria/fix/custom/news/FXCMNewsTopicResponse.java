/*
 * Builds and parses the answer to a news topic request: a request ID, two trading session IDs and
 * a list of pages, each with a page ID and an optional headline. toMessage writes each
 * FXCMNewsTopicResponsePage as a field group under tag 9026. fill rebuilds the page list from
 * those groups after reset has cleared it. A message without that list is rejected and leaves the
 * object reset.
 */
package com.pridaria.fix.custom.news;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.Enumeration;
import java.util.Vector;

public class FXCMNewsTopicResponse implements ITransportable, IFixDefs {

    /**
     * Creation time in milliseconds, set once at construction and returned by getMakingTime.
     */
    private long mMakingTime = System.currentTimeMillis();
    private static class FXCMNewsTopicResponseType extends ACode {

        FXCMNewsTopicResponseType() {
            super("U53", "FXCMNewsTopicResponse", "");
        }
    }

    public static final ICode OBJ_TYPE = new FXCMNewsTopicResponseType();

    private String               msTestReqID;
    private String               msTradingSessionID;
    private String               msTradingSessionSubID;
    /**
     * FXCMNewsTopicResponsePage entries in insertion order; reset empties the vector, so it must
     * be created before the constructor calls reset.
     */
    private Vector               mPages;


    public FXCMNewsTopicResponse() {
        mPages = new Vector();
        reset();
    }


    public String getTestReqID() {
        return msTestReqID;
    }

    public String getTradingSessionID() {
        return msTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return msTradingSessionSubID;
    }

    public void setTestReqID(String asTestReqID) {
        msTestReqID = asTestReqID;
    }

    public void setTradingSessionID(String asTradingSessionID) {
        msTradingSessionID = asTradingSessionID;
    }

    public void setTradingSessionSubID(String asTradingSessionSubID) {
        msTradingSessionSubID = asTradingSessionSubID;
    }

    public Enumeration getPages() {
        return (mPages.elements());
    }


    public void addPage(FXCMNewsTopicResponsePage aPage) {
        mPages.add(aPage);
    }


    public void reset() {
        msTestReqID = null;
        msTradingSessionID = "FXCM";
        msTradingSessionSubID = "NewsServer";
        mPages.clear();
    }

    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return (toMessage(aSID, null, null, null, 0, aFactory));
    }

    /**
     * aOptions is not read. The two-argument toMessage reaches this method with nulls, so it uses
     * the stored IDs.
     */
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions, IMessageFactory aFactory) {
        // Explicit arguments take precedence over the stored values
        String req = aRequestID;
        if (req == null) req = msTestReqID;

        String tsid = aTradingSessionID;
        if (tsid == null) tsid = msTradingSessionID;

        String tssubid = aTradingSessionSubID;
        if (tssubid == null) tssubid = msTradingSessionSubID;

        IMessage msg = aFactory.createMessage(aSID, OBJ_TYPE.getCode());
        if (req != null) msg.setValue("112", req);
        if (tsid != null) msg.setValue("336", tsid);
        if (tssubid != null) msg.setValue("625", tssubid);

        IFieldGroupList grl = aFactory.createFieldGroupList();
        for (Enumeration en = getPages(); en.hasMoreElements(); ) {
            FXCMNewsTopicResponsePage page = (FXCMNewsTopicResponsePage) en.nextElement();
            IFieldGroup gr = aFactory.createFieldGroup();
            // The page ID is written even when it is null, while tag 148 is added only when a
            // headline is set. An empty page list still produces an empty list under 9026.
            gr.setValue("9022", page.getPageID());

            String sHeadline = page.getHeadline();
            if (sHeadline != null) gr.setValue("148", sHeadline);

            grl.put(gr);
        }
        msg.setValue("9026", grl);

        return (msg);
    }


    /**
     * Starts from reset so that pages from an earlier fill do not pile up, then reads the three
     * single tags and the page list.
     */
    public boolean fill(IMessage aMsg) {

        if (aMsg == null) return false;

        reset();

        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        setTestReqID(aMsg.getValueString("112"));

        IFieldGroupList grl = aMsg.getValueList("9026");
        if (grl == null) {
            // The second reset drops the IDs just read, so a false result always means default
            // state.
            reset();
            return false;
        }

        // Each group becomes one new page, kept in list order.
        for (IFieldGroup gr = grl.getFirst(); gr != null; gr = grl.getNext()) {
            FXCMNewsTopicResponsePage page = new FXCMNewsTopicResponsePage();
            page.setPageID(gr.getValueString("9022"));
            page.setHeadline(gr.getValueString("148"));

            addPage(page);
        }

        return true;
    }


    public boolean update(IMessage aMsg) {
        return fill(aMsg);
    }

    /**
     * No field is checked, so every instance reports itself valid.
     */
    public boolean isValid() {
        return true;
    }

    public ICode getType() {
        return (OBJ_TYPE);
    }

    /**
     * The request ID is the test request ID.
     */
    @Override
    public String getRequestID() {
        return getTestReqID();
    }
 
    @Override
    public long getMakingTime() {
        return mMakingTime;
    }
}
