/*
 * Holds one news item as plain fields plus an ordered list of text lines, and converts it to and
 * from a generic message of type B. toMessage copies the fields into a factory-built message,
 * using the request and session IDs from its arguments when they are non-null. fill clears the
 * object with reset, then copies every field back from a message; on an unparsable timestamp or a
 * missing text list it returns false and leaves the object reset. update simply calls fill, so
 * each update replaces all earlier content rather than merging into it.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.Enumeration;
import java.util.Vector;

public class News implements ITransportable, IFixDefs  {

    /**
     * Fixed code object for this kind of object; its code is the same B that toMessage passes to
     * the factory as the message type.
     */
    private static class NewsType extends ACode {
        NewsType() {
            super("B", "News", "");
        }
    }

    /**
     * One shared instance, returned by getType for every News object.
     */
    public static final ICode OBJ_TYPE = new NewsType();
    private String msTestReqID;
    private String msTradingSessionID;
    private String msTradingSessionSubID;
    private String msPageID;
    private int miPageviewID;
    private UTCTimestamp mdtTransactTime;
    private int miContinuousFlag;
    private int miUpdateAction;
    private UTCTimestamp mdtOrigTime;
    private int miUrgency;
    private String msHeadline;
    /**
     * Raw Vector holding Strings; the order of addTextLine calls is the order in which lines are
     * written by toMessage and read back by fill.
     */
    private Vector mTextLines;
    /**
     * Taken from the wall clock once, at construction; reset and fill never touch it, so a reused
     * object keeps its first creation time.
     */
    private long mMakingTime = System.currentTimeMillis();

    public News() {
        // The Vector must exist before reset runs, because reset clears it.
        mTextLines = new Vector();
        this.reset();
    }

    public String getTestReqID() {
        return this.msTestReqID;
    }

    public String getTradingSessionID() {
        return this.msTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return this.msTradingSessionSubID;
    }

    public String getPageID() {
        return this.msPageID;
    }

    public int getPageviewID() {
        return this.miPageviewID;
    }

    public UTCTimestamp getTransactTime() {
        return this.mdtTransactTime;
    }

    public int getContinuousFlag() {
        return this.miContinuousFlag;
    }

    public int getUpdateAction() {
        return this.miUpdateAction;
    }

    public UTCTimestamp getOrigTime() {
        return this.mdtOrigTime;
    }

    public int getUrgency() {
        return this.miUrgency;
    }

    public String getHeadline() {
        return this.msHeadline;
    }

    public Enumeration getTextLines() {
        return this.mTextLines.elements();
    }

    public void setTestReqID(String asTestReqID) {
        this.msTestReqID = asTestReqID;
    }

    public void setTradingSessionID(String asTradingSessionID) {
        this.msTradingSessionID = asTradingSessionID;
    }

    public void setTradingSessionSubID(String asTradingSessionSubID) {
        this.msTradingSessionSubID = asTradingSessionSubID;
    }

    public void setPageID(String asPageID) {
        this.msPageID = asPageID;
    }

    public void setPageviewID(int aiPageviewID) {
        this.miPageviewID = aiPageviewID;
    }

    public void setTransactTime(UTCTimestamp adtTransactTime) {
        this.mdtTransactTime = adtTransactTime;
    }

    public void setContinuousFlag(int aiContinuousFlag) {
        this.miContinuousFlag = aiContinuousFlag;
    }

    public void setUpdateAction(int aiUpdateAction) {
        this.miUpdateAction = aiUpdateAction;
    }

    public void setOrigTime(UTCTimestamp adtOrigTime) {
        this.mdtOrigTime = adtOrigTime;
    }

    public void setUrgency(int aiUrgency) {
        this.miUrgency = aiUrgency;
    }

    public void setHeadline(String asHeadline) {
        this.msHeadline = asHeadline;
    }

    public void addTextLine(String asLineOfText) {
        this.mTextLines.add(asLineOfText);
    }

    /**
     * Restores the starting state: the two session IDs get non-null defaults, other references
     * become null, numbers become 0 and all text lines are removed. The creation time is kept.
     */
    public void reset() {
        this.msTestReqID = null;
        this.msTradingSessionID = "FXCM";
        this.msTradingSessionSubID = "NewsServer";
        this.msPageID = null;
        this.miPageviewID = 0;
        this.mdtTransactTime = null;
        this.miContinuousFlag = 0;
        this.miUpdateAction = 0;
        this.mdtOrigTime = null;
        this.miUrgency = 0;
        this.msHeadline = null;
        this.mTextLines.clear();
    }

    @Override
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        // Passes no overrides and zero options, so the stored request and session IDs are used.
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions, IMessageFactory aFactory) {
        // Each argument wins when non-null; for example, aRequestID "R1" is written under 112 even
        // if a test request ID is stored, while a null argument falls back to the stored value.
        String req = aRequestID;
        if (req == null) {
            req = getTestReqID();
        }
        String tsid = aTradingSessionID;
        if (tsid == null) {
            tsid = getTradingSessionID();
        }
        String tssubid = aTradingSessionSubID;
        if (tssubid == null) {
            tssubid = getTradingSessionSubID();
        }
        IMessage msg = aFactory.createMessage(aSID, "B");
        if (req != null) {
            msg.setValue("112", req);
        }
        if (tsid != null) {
            msg.setValue("336", tsid);
        }
        if (tssubid != null) {
            msg.setValue("625", tssubid);
        }
        // Page ID and pageview ID are written as they are; a null headline becomes an empty
        // string, so tag 148 always carries a value.
        msg.setValue("9022", this.msPageID);
        msg.setValue("9023", this.miPageviewID);
        msg.setValue("148", (this.msHeadline != null) ? this.msHeadline : "");
        // Timestamps are written in their string form only when set, and fill parses that same
        // string back.
        if (this.mdtTransactTime != null) {
            msg.setValue("60", this.mdtTransactTime.toString());
        }
        if (this.mdtOrigTime != null) {
            msg.setValue("42", this.mdtOrigTime.toString());
        }
        msg.setValue("9020", this.miContinuousFlag);
        msg.setValue("279", this.miUpdateAction);
        msg.setValue("61", this.miUrgency);
        // Builds one group per text line, in insertion order. The list is written under 33 even
        // when there are no lines.
        IFieldGroupList grl = aFactory.createFieldGroupList();
        for (int i = 0; i < this.mTextLines.size(); ++i) {
            String sText = (String)this.mTextLines.get(i);
            IFieldGroup gr = aFactory.createFieldGroup();
            gr.setValue("58", sText);
            grl.put(gr);
        }
        msg.setValue("33", grl);
        return msg;
    }

    @Override
    public boolean fill(IMessage aMsg) {
        if (aMsg == null) {
            return false;
        }
        // Clears text lines left by an earlier fill. The setters below then overwrite every field
        // with what the message returns, so a missing session tag replaces the reset default with
        // whatever getValueString gives for it.
        this.reset();
        this.setTradingSessionID(aMsg.getValueString("336"));
        this.setTradingSessionSubID(aMsg.getValueString("625"));
        this.setTestReqID(aMsg.getValueString("112"));
        this.setPageID(aMsg.getValueString("9022"));
        this.setPageviewID(aMsg.getValueInt("9023"));
        this.setContinuousFlag(aMsg.getValueInt("9020"));
        this.setUpdateAction(aMsg.getValueInt("279"));
        this.setUrgency(aMsg.getValueInt("61"));
        this.setHeadline(aMsg.getValueString("148"));
        String sTransactTime = aMsg.getValueString("60");
        if (sTransactTime != null) {
            // A timestamp that fails to parse aborts the whole fill: the object is reset and false
            // returned, so no half-filled item is left behind.
            try {
                this.setTransactTime(new UTCTimestamp(sTransactTime));
            } catch (Exception e) {
                this.reset();
                return false;
            }
        }
        String sOrigTime = aMsg.getValueString("42");
        if (sOrigTime != null) {
            try {
                this.setOrigTime(new UTCTimestamp(sOrigTime));
            } catch (Exception e) {
                this.reset();
                return false;
            }
        }
        // Text lines are accepted under tag 33 first, which is the tag toMessage writes, then under
        // 215. A message with neither is rejected.
        IFieldGroupList grl = aMsg.getValueList("33");
        if (grl == null) {
            grl = aMsg.getValueList("215");
        }
        if (grl == null) {
            this.reset();
            return false;
        }
        // Walks the groups with getFirst and getNext until null, appending each group's 58 value
        // in order; a group without 58 adds whatever getValueString returns for it.
        for (IFieldGroup gr = grl.getFirst(); gr != null; gr = grl.getNext()) {
            String sText = gr.getValueString("58");
            this.addTextLine(sText);
        }
        return true;
    }

    @Override
    public boolean update(IMessage aMsg) {
        // Same as fill, so every field and text line from before is replaced.
        return this.fill(aMsg);
    }

    public boolean isValid() {
        return true;
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Dumps only the pageview ID, transaction time and continuous flag; a null time prints as
     * "null".
     */
    public String toString() {
        UTCTimestamp dt = this.getTransactTime();
        String ret = "=News Dump Begin===================================\n";
        ret = ret + "PageviewID = " + this.getPageviewID() + "\n";
        ret = ret + "TransactTime (GMT) = " + dt + "\n";
        ret = ret + "ContinuousFlag = " + this.getContinuousFlag() + "\n";
        ret = ret + "=end===============================================\n";
        return ret;
    }

    @Override
    public String getRequestID() {
        return this.getTestReqID();
    }

    @Override
    public long getMakingTime() {
        return mMakingTime;
    }
}
