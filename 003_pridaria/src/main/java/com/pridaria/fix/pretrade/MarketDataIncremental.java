/*
 * Turns an incremental refresh message into a list of entry objects and back. fill reads the
 * request id (262) and session ids (336, 625), then builds one MarketDataEntryIncremental per
 * group of 268 through the entry's own fill. toMessage writes the same tags and turns each entry
 * back into a group through toGroup. update simply calls fill, so a later message replaces the
 * earlier state rather than merging into it. Entries keep the order in which they were added, and
 * that is the order in which they are written.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.pretrade.inner.MarketDataEntryIncremental;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a market data incremental refresh (X) message: the changed entries (268)
 * of the subscription MDReqID (262), each with its own instrument.
 */
public class MarketDataIncremental implements ITransportable, IFixDefs {

    private static class MarketDataIncrementalType extends ACode {
        MarketDataIncrementalType() {
            super("X", "MarketDataIncrementalType", "");
        }
    }

    public static final ICode OBJ_TYPE = new MarketDataIncrementalType();

    private String mMDReqID;
    private String mTradingSessionID;
    private String mTradingSessionSubID;
    /**
     * Kept in insertion order and may hold the same entry more than once; fill swaps in a new list
     * rather than clearing this one.
     */
    private List<MarketDataEntryIncremental> mEntries = new ArrayList<MarketDataEntryIncremental>();

    /**
     * Set once at construction; fill does not change it.
     */
    private long mMakingTime = System.currentTimeMillis();

    public String getMDReqID() {
        return mMDReqID;
    }

    public void setMDReqID(String aMDReqID) {
        mMDReqID = aMDReqID;
    }

    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    public void setTradingSessionID(String aTradingSessionID) {
        mTradingSessionID = aTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    public void setTradingSessionSubID(String aTradingSessionSubID) {
        mTradingSessionSubID = aTradingSessionSubID;
    }

    /**
     * Returns a copy of the entries, so entries can be removed while it is walked.
     */
    public MarketDataEntryIncremental[] getMDEntries() {
        return mEntries.toArray(new MarketDataEntryIncremental[mEntries.size()]);
    }

    public void addMDEntry(MarketDataEntryIncremental aEntry) {
        // Appends to the end, so toMessage writes this entry after all earlier ones.
        mEntries.add(aEntry);
    }

    public void removeMDEntry(MarketDataEntryIncremental aEntry) {
        // Removes only the first element equal to the argument; an entry not in the list leaves
        // the list unchanged.
        mEntries.remove(aEntry);
    }

    public String getRequestID() {
        return getMDReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with at least one entry.
     */
    public boolean isValid() {
        // The request id is not checked, so a message without 262 but with entries still fills as
        // valid.
        return !mEntries.isEmpty();
    }

    public long getMakingTime() {
        return mMakingTime;
    }

    /**
     * Replaces the whole state with the one of the message; every 268 entry is kept.
     */
    public boolean fill(IMessage aMsg) {
        setMDReqID(aMsg.getValueString("262"));
        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        // A fresh list drops all entries of a previous fill, so a message with no 268 group leaves
        // none and fill returns false.
        mEntries = new ArrayList<MarketDataEntryIncremental>();
        IFieldGroupList list = aMsg.getValueList("268");
        if (list != null) {
            for (IFieldGroup group : list.values()) {
                MarketDataEntryIncremental entry = new MarketDataEntryIncremental();
                // The entry's own result is ignored, so an entry that fails its check is still
                // added.
                entry.fill(group);
                addMDEntry(entry);
            }
        }
        return isValid();
    }

    public boolean update(IMessage aMsg) {
        return fill(aMsg);
    }

    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /**
     * Null arguments fall back to the own request and session ids; unset ones are left out.
     */
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        // For example, with own id r1, an argument r2 writes 262=r2, a null argument writes r1,
        // and with both null no 262 is written.
        String req = (aRequestID != null) ? aRequestID : getMDReqID();
        String tsid = (aTradingSessionID != null) ? aTradingSessionID : getTradingSessionID();
        String tssubid = (aTradingSessionSubID != null) ? aTradingSessionSubID : getTradingSessionSubID();
        IMessage ret = aFactory.createMessage(aSID, getType().getCode());
        if (req != null) {
            ret.setValue("262", req);
        }
        if (tsid != null) {
            ret.setValue("336", tsid);
        }
        if (tssubid != null) {
            ret.setValue("625", tssubid);
        }
        IFieldGroupList list = aFactory.createFieldGroupList();
        for (MarketDataEntryIncremental entry : mEntries) {
            list.put(entry.toGroup(aFactory));
        }
        // 268 is set even with no entries, as an empty group list.
        ret.setValue("268", list);
        return ret;
    }

    @Override
    public String toString() {
        return "MarketDataIncremental{mMDReqID=" + mMDReqID + ",mTradingSessionID=" + mTradingSessionID
            + ",mTradingSessionSubID=" + mTradingSessionSubID + ",mEntries=" + mEntries + "}";
    }
}
