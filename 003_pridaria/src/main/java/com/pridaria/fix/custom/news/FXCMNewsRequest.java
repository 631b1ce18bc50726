/*
 * Builds and parses a news request that carries a request ID, two trading session IDs, a
 * subscription request type and a list of pages. toMessage writes the single values as tags and
 * writes each FXCMNewsRequestPage as a field group in a list under tag 9026; fill reads them back
 * into fresh state. reset restores the default session IDs and empties the page list, and both the
 * constructor and fill start from it. A subscription type must be set before toMessage is called,
 * and isValid reports whether one is.
 */
package com.pridaria.fix.custom.news;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.Enumeration;
import java.util.Vector;

public class FXCMNewsRequest implements ITransportable, IFixDefs {

    /**
     * Creation time in milliseconds, fixed when the object is built and not changed by reset or
     * fill; getMakingTime returns it.
     */
    private long mMakingTime = System.currentTimeMillis();
    private static class FXCMNewsRequestType extends ACode {

        FXCMNewsRequestType() {
            super("U50", "FXCMNewsRequest", "");
        }
    }

    public static final ICode OBJ_TYPE = new FXCMNewsRequestType();


    private String               msTestReqID;
    private String               msTradingSessionID;
    private String               msTradingSessionSubID;
    private ISubscriptionRequestType mSubscriptionRequestType;

    /**
     * FXCMNewsRequestPage entries in insertion order, which is also the order of the groups
     * toMessage writes.
     */
    private Vector               mPageIDNo;

    public FXCMNewsRequest() {
        // The vector has to exist before reset runs, because reset clears it.
        mPageIDNo = new Vector();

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

    public ISubscriptionRequestType getSubscriptionRequestType() {
        return mSubscriptionRequestType;
    }
    
    public void setSubscriptionRequestType(ISubscriptionRequestType aType) {
        mSubscriptionRequestType = aType;
    }
    
    public Enumeration getPageIDNo() {
        return (mPageIDNo.elements());
    }

    public void addPageIDNo(FXCMNewsRequestPage aPage) {
        mPageIDNo.add(aPage);
    }

    public void reset() {
        msTestReqID = null;
        msTradingSessionID = "FXCM";
        msTradingSessionSubID = "NewsServer";
        mSubscriptionRequestType = null;
        mPageIDNo.clear();
    }

    /**
     * Passes null for every optional argument, so all values come from the stored fields. After
     * reset with no request ID set, the message gets the two default session IDs and no tag 112.
     */
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return (toMessage(aSID, null, null, null, 0, aFactory));
    }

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
        // The subscription type is dereferenced without a check, so it must be non-null here;
        // isValid tells whether it is.
        msg.setValue("263", this.getSubscriptionRequestType().getCode());

        // The list is attached even when there are no pages, so tag 9026 is always present,
        // possibly as an empty list.
        IFieldGroupList grl = aFactory.createFieldGroupList();
        for (Enumeration en = getPageIDNo(); en.hasMoreElements(); ) {
            FXCMNewsRequestPage page = (FXCMNewsRequestPage) en.nextElement();
            IFieldGroup gr = aFactory.createFieldGroup();

            UTCTimestamp t = page.getTransactTime();
            // The three ints are always written, 0 included; the timestamp is added in its string
            // form and only when set.
            gr.setValue("9022", page.getPageID());
            gr.setValue("9023", page.getPageviewID());
            gr.setValue("9024", page.getPageviewLifetime());
            gr.setValue("9021", page.getNoSnapshot());
            if (t != null) gr.setValue("60", t.toString());
            grl.put(gr);
        }
        msg.setValue("9026", grl);

        return (msg);
    }

    public boolean update(IMessage aMsg) {
        return fill(aMsg);
    }

    public boolean isValid() {
        return mSubscriptionRequestType != null;
    }

    public ICode getType() {
        return (OBJ_TYPE);
    }


    /**
     * Replaces all state with the message contents. Returns false for a null message or one
     * without the tag 9026 list, true otherwise. Session IDs read from the message replace the
     * defaults that reset set.
     */
    public boolean fill(IMessage aMsg) {

        if (aMsg == null) return false;

        reset();

        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        setTestReqID(aMsg.getValueString("112"));
        ISubscriptionRequestType type = SubscriptionRequestTypeFactory.toCode(aMsg.getValueString("263"));
        setSubscriptionRequestType(type);

        IFieldGroupList grl = aMsg.getValueList("9026");
        if (grl == null) {
            // Resetting again discards the values just read, so a false result leaves the object
            // in its default state.
            reset();
            return false;
        }

        // Walks the groups with getFirst and getNext and turns each one into a new page; a group
        // without tag 60 leaves that page's timestamp null.
        for (IFieldGroup gr = grl.getFirst(); gr != null; gr = grl.getNext()) {
            String sPageID = gr.getValueString("9022");
            int iPageviewID = gr.getValueInt("9023");
            int iPageviewLifetime = gr.getValueInt("9024");
            String sTransactTime = gr.getValueString("60");
            int iFXCMNoSnapshot = gr.getValueInt("9021");

            FXCMNewsRequestPage page = new FXCMNewsRequestPage();
            page.setPageID(sPageID);
            page.setPageviewID(iPageviewID);
            page.setPageviewLifetime(iPageviewLifetime);
            if (sTransactTime != null) page.setTransactTime(new UTCTimestamp(sTransactTime));
            page.setNoSnapshot(iFXCMNoSnapshot);
            addPageIDNo(page);
        }

        return true;
    }

    /**
     * The request ID of this message is its test request ID.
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
