/*
 * Holds the status of a trading session and converts it to and from a message. fill, and update
 * which calls it, replace every field, the 9016 parameters and the 146 securities with those of
 * the message; toMessage writes them back through the given factory. Parameters and securities
 * live in synchronized maps that keep insertion order, keyed by name and by symbol. getParameters
 * and getSecurities copy the values while holding the map's lock, and toMessage walks those
 * copies, so changes made during the walk do not reach the message. The scalar fields are plain
 * fields with no locking.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.ITradSesMode;
import com.pridaria.fix.ITradSesStatus;
import com.pridaria.fix.ITradSesStatusRejReason;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.TradSesModeFactory;
import com.pridaria.fix.TradSesStatusFactory;
import com.pridaria.fix.TradSesStatusRejReasonFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class represents a trading session status (h) message: the mode (339), status (340) or
 * reject reason (567) and times (341, 342, 344) of the trading session, the server time zone
 * (9019, 9030), the system parameters (9016, name 9017 and value 9018) and the securities (146,
 * written as a SecurityList writes them). Its request id is the TradSesReqID (335).
 */
public class TradingSessionStatus implements ITransportable, IFixDefs {

    private static class TradingSessionStatusType extends ACode {
        TradingSessionStatusType() {
            super("h", "TradingSessionStatusType", "");
        }
    }

    /**
     * getType returns this object, and toMessage uses its code "h" as the message type.
     */
    public static final ICode OBJ_TYPE = new TradingSessionStatusType();

    /** Securities by symbol, in the order they were set. */
    protected Map<String, TradingSecurity> mSecurities =
        Collections.synchronizedMap(new LinkedHashMap<String, TradingSecurity>());

    /**
     * Filled from 9030; fill assigns the field directly rather than through its setter, and
     * toMessage writes it only when it is not null.
     */
    protected String mFXCMServerTimeZoneName;

    /** Parameters by name, in the order they were first set. */
    private Map<String, Parameter> mParameters = Collections.synchronizedMap(new LinkedHashMap<String, Parameter>());

    /**
     * Read from 335 and returned by getRequestID; toMessage falls back to it when no request id
     * argument is given.
     */
    private String mTradSesReqID;
    private String mTradingSessionID;
    private String mTradingSessionSubID;
    private ITradSesMode mTradSesMode;
    private ITradSesStatus mTradSesStatus;
    private ITradSesStatusRejReason mTradSesStatusRejReason;
    private UTCTimestamp mTradSesStartTime;
    private UTCTimestamp mTradSesOpenTime;
    private UTCTimestamp mTradSesCloseTime;
    private UTCTimestamp mTransactTime;
    private String mText;
    private String mUnsolicitedIndicator;
    /**
     * Defaults to 0. fill reads 9019 with no presence check, and toMessage always writes it, so an
     * unset offset goes out as 0.
     */
    private int mFXCMServerTimeZone;

    /**
     * Set once at construction; fill does not change it.
     */
    private long mMakingTime = System.currentTimeMillis();

    /**
     * Sets a parameter, replacing the one of the same name.
     */
    public void setParameter(Parameter aParameter) {
        // A second parameter of the same name replaces the value but keeps the original position:
        // setting A, then B, then A again leaves the order A, B. A null parameter throws a
        // NullPointerException from getName.
        mParameters.put(aParameter.getName(), aParameter);
    }

    /**
     * Returns the parameters as they are now; later changes do not reach the enumeration.
     */
    public Enumeration getParameters() {
        // Copying the values iterates the synchronized map, so the map's own lock must be held for
        // that walk; without it a concurrent put could break the copy.
        synchronized (mParameters) {
            // The enumeration is untyped, so callers cast each element to Parameter, as toMessage
            // does.
            return Collections.enumeration(new ArrayList<Parameter>(mParameters.values()));
        }
    }

    /**
     * Returns the value of the parameter of the name, or null when there is none.
     */
    public String getParameterValue(String aName) {
        // A single get on the synchronized map needs no extra lock.
        Parameter ret = mParameters.get(aName);
        return (ret == null) ? null : ret.getValue();
    }

    /**
     * Sets a security, replacing the one of the same symbol; one without a symbol is left out.
     */
    public void setSecurity(TradingSecurity aSecurity) {
        try {
            // getSymbol throws NotDefinedException when there is no symbol, and the catch drops
            // such a security. A null security throws a NullPointerException that is not caught.
            // Replacing a symbol keeps that symbol's first position.
            mSecurities.put(aSecurity.getSymbol(), aSecurity);
        } catch (NotDefinedException e) {
            // a security needs a symbol
        }
    }

    public TradingSecurity getSecurity(String aSymbol) {
        // Returns null for a symbol that was never set or was dropped for lacking one.
        return mSecurities.get(aSymbol);
    }

    /**
     * Returns the securities as they are now; later changes do not reach the enumeration.
     */
    public Enumeration<TradingSecurity> getSecurities() {
        // Same locking as getParameters, for the same reason.
        synchronized (mSecurities) {
            return Collections.enumeration(new ArrayList<TradingSecurity>(mSecurities.values()));
        }
    }

    /**
     * Counts distinct symbols held; toMessage can write fewer 146 entries, because it skips
     * securities whose group cannot be built.
     */
    public int getNoRelatedSym() {
        return mSecurities.size();
    }

    public String getTradSesReqID() {
        return mTradSesReqID;
    }

    public void setTradSesReqID(String aTradSesReqID) {
        mTradSesReqID = aTradSesReqID;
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

    public ITradSesMode getTradSesMode() {
        return mTradSesMode;
    }

    public void setTradSesMode(ITradSesMode aTradSesMode) {
        mTradSesMode = aTradSesMode;
    }

    public ITradSesStatus getTradSesStatus() {
        return mTradSesStatus;
    }

    public void setTradSesStatus(ITradSesStatus aTradSesStatus) {
        mTradSesStatus = aTradSesStatus;
    }

    public ITradSesStatusRejReason getTradSesStatusRejReason() {
        return mTradSesStatusRejReason;
    }

    public void setTradSesStatusRejReason(ITradSesStatusRejReason aTradSesStatusRejReason) {
        mTradSesStatusRejReason = aTradSesStatusRejReason;
    }

    public UTCTimestamp getTradSesStartTime() {
        return mTradSesStartTime;
    }

    public void setTradSesStartTime(UTCTimestamp aTradSesStartTime) {
        mTradSesStartTime = aTradSesStartTime;
    }

    public UTCTimestamp getTradSesOpenTime() {
        return mTradSesOpenTime;
    }

    public void setTradSesOpenTime(UTCTimestamp aTradSesOpenTime) {
        mTradSesOpenTime = aTradSesOpenTime;
    }

    public UTCTimestamp getTradSesCloseTime() {
        return mTradSesCloseTime;
    }

    public void setTradSesCloseTime(UTCTimestamp aTradSesCloseTime) {
        mTradSesCloseTime = aTradSesCloseTime;
    }

    public UTCTimestamp getTransactTime() {
        return mTransactTime;
    }

    public void setTransactTime(UTCTimestamp aTransactTime) {
        mTransactTime = aTransactTime;
    }

    public String getText() {
        return mText;
    }

    public void setText(String aText) {
        mText = aText;
    }

    /**
     * "Y" for a status the server sends on its own.
     */
    public String getUnsolicitedIndicator() {
        return mUnsolicitedIndicator;
    }

    public void setUnsolicitedIndicator(String aUnsolicitedIndicator) {
        mUnsolicitedIndicator = aUnsolicitedIndicator;
    }

    /**
     * The offset of the server time zone from UTC, in whole hours.
     */
    public int getFXCMServerTimeZone() {
        return mFXCMServerTimeZone;
    }

    public void setFXCMServerTimeZone(int aFXCMServerTimeZone) {
        mFXCMServerTimeZone = aFXCMServerTimeZone;
    }

    public String getFXCMServerTimeZoneName() {
        return mFXCMServerTimeZoneName;
    }

    public void setFXCMServerTimeZoneName(String aFXCMServerTimeZoneName) {
        mFXCMServerTimeZoneName = aFXCMServerTimeZoneName;
    }

    /**
     * The request id of this message is the TradSesReqID.
     */
    public String getRequestID() {
        return getTradSesReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a status or a reject reason.
     */
    public boolean isValid() {
        // For example, a message carrying only 567 is valid, while one with neither 340 nor 567 is
        // not, even though fill still keeps all its other fields.
        return mTradSesStatus != null || mTradSesStatusRejReason != null;
    }

    /**
     * The time in milliseconds at which this object was constructed.
     */
    public long getMakingTime() {
        return mMakingTime;
    }

    /**
     * Replaces the fields, parameters and securities with the ones of the message.
     */
    public boolean fill(IMessage aMsg) {
        // Every field is assigned from the message in turn, so no value from an earlier fill or
        // setter survives.
        setTradSesReqID(aMsg.getValueString("335"));
        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        // The string presence check guards each integer read, so the mode, status and reject
        // reason stay null when their tag is absent rather than being converted from a missing
        // value.
        setTradSesMode(aMsg.getValueString("339") == null ? null : TradSesModeFactory.toCode(aMsg.getValueInt("339")));
        setTradSesStatus(aMsg.getValueString("340") == null ? null : TradSesStatusFactory.toStatus(aMsg.getValueInt("340")));
        setTradSesStatusRejReason(aMsg.getValueString("567") == null ? null
            : TradSesStatusRejReasonFactory.toCode(aMsg.getValueInt("567")));
        // toTimestamp keeps an absent time null instead of creating an empty timestamp.
        setTradSesStartTime(toTimestamp(aMsg.getValueString("341")));
        setTradSesOpenTime(toTimestamp(aMsg.getValueString("342")));
        setTradSesCloseTime(toTimestamp(aMsg.getValueString("344")));
        setTransactTime(toTimestamp(aMsg.getValueString("60")));
        setText(aMsg.getValueString("58"));
        setUnsolicitedIndicator(aMsg.getValueString("325"));
        // Unlike 339, 340 and 567, 9019 is read as an integer without checking whether it is
        // present.
        setFXCMServerTimeZone(aMsg.getValueInt("9019"));
        mFXCMServerTimeZoneName = aMsg.getValueString("9030");
        // Clearing first makes fill a replacement, not a merge; if the message repeats a name, the
        // later entry's value wins.
        mParameters.clear();
        IFieldGroupList list = aMsg.getValueList("9016");
        if (list != null) {
            for (IFieldGroup group : list.values()) {
                // Each 9016 entry becomes a Parameter built from its name (9017) and value (9018).
                setParameter(new Parameter(group.getValueString("9017"), group.getValueString("9018")));
            }
        }
        // Securities are cleared and rebuilt the same way; SecurityList.toSecurity converts each
        // 146 entry, and setSecurity drops any entry that has no symbol.
        mSecurities.clear();
        list = aMsg.getValueList("146");
        if (list != null) {
            for (IFieldGroup group : list.values()) {
                setSecurity(SecurityList.toSecurity(group));
            }
        }
        // Returns isValid, but the state just read is kept either way.
        return isValid();
    }

    /**
     * Converts one time field, keeping null for a missing tag.
     */
    private static UTCTimestamp toTimestamp(String aValue) {
        return (aValue == null) ? null : new UTCTimestamp(aValue);
    }

    /**
     * An update is a full fill, so fields missing from the new message are not kept from the old
     * state.
     */
    public boolean update(IMessage aMsg) {
        return fill(aMsg);
    }

    /**
     * With every override null and options 0, all ids come from this object's own fields.
     */
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /**
     * Null arguments fall back to the own request and session ids. 9019 is always written, the
     * parameters and securities when there are any, the other fields when they are set.
     */
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        // An argument wins over the own value. For example, a null session id argument with own
        // session "S1" writes 336 as "S1".
        String req = (aRequestID != null) ? aRequestID : getTradSesReqID();
        String tsid = (aTradingSessionID != null) ? aTradingSessionID : getTradingSessionID();
        String tssubid = (aTradingSessionSubID != null) ? aTradingSessionSubID : getTradingSessionSubID();
        // The message type is this class's code "h".
        IMessage ret = aFactory.createMessage(aSID, getType().getCode());
        if (req != null) ret.setValue("335", req);
        if (tsid != null) ret.setValue("336", tsid);
        if (tssubid != null) ret.setValue("625", tssubid);
        if (mTradSesMode != null) ret.setValue("339", mTradSesMode.getCode());
        if (mTradSesStatus != null) ret.setValue("340", mTradSesStatus.getCode());
        if (mTradSesStatusRejReason != null) ret.setValue("567", mTradSesStatusRejReason.getCode());
        if (mTradSesStartTime != null) ret.setValue("341", mTradSesStartTime.toString());
        if (mTradSesOpenTime != null) ret.setValue("342", mTradSesOpenTime.toString());
        if (mTradSesCloseTime != null) ret.setValue("344", mTradSesCloseTime.toString());
        if (mTransactTime != null) ret.setValue("60", mTransactTime.toString());
        if (mText != null) ret.setValue("58", mText);
        if (mUnsolicitedIndicator != null) ret.setValue("325", mUnsolicitedIndicator);
        // Written even when never set, as 0.
        ret.setValue("9019", mFXCMServerTimeZone);
        if (mFXCMServerTimeZoneName != null) ret.setValue("9030", mFXCMServerTimeZoneName);
        // The 9016 group is added only when at least one parameter exists, and each one becomes an
        // entry holding 9017 and 9018.
        Enumeration params = getParameters();
        if (params.hasMoreElements()) {
            IFieldGroupList list = aFactory.createFieldGroupList();
            while (params.hasMoreElements()) {
                Parameter param = (Parameter) params.nextElement();
                IFieldGroup group = aFactory.createFieldGroup();
                group.setValue("9017", param.getName());
                group.setValue("9018", param.getValue());
                list.put(group);
            }
            ret.setValue("9016", list);
        }
        // Works on a copy of the securities; 146 is set whenever at least one security was held,
        // even if every one of them was skipped.
        Enumeration<TradingSecurity> securities = getSecurities();
        if (securities.hasMoreElements()) {
            IFieldGroupList list = aFactory.createFieldGroupList();
            while (securities.hasMoreElements()) {
                IFieldGroup group = aFactory.createFieldGroup();
                // The group is added to the list only after toGroup succeeds, so a security that
                // fails is not written as a partial entry.
                try {
                    SecurityList.toGroup(securities.nextElement(), group);
                    list.put(group);
                } catch (NotDefinedException e) {
                    // a security without its currency or round lot is left out, as in SecurityList
                }
            }
            ret.setValue("146", list);
        }
        return ret;
    }

    @Override
    public String toString() {
        // The parameters are printed in full, but the securities only as their count.
        return "TradingSessionStatus{mTradSesReqID=" + mTradSesReqID + ",mTradingSessionID=" + mTradingSessionID
            + ",mTradingSessionSubID=" + mTradingSessionSubID + ",mTradSesMode=" + mTradSesMode
            + ",mTradSesStatus=" + mTradSesStatus + ",mTradSesStatusRejReason=" + mTradSesStatusRejReason
            + ",mTradSesStartTime=" + mTradSesStartTime + ",mTradSesOpenTime=" + mTradSesOpenTime
            + ",mTradSesCloseTime=" + mTradSesCloseTime + ",mTransactTime=" + mTransactTime + ",mText=" + mText
            + ",mUnsolicitedIndicator=" + mUnsolicitedIndicator + ",mFXCMServerTimeZone=" + mFXCMServerTimeZone
            + ",mFXCMServerTimeZoneName=" + mFXCMServerTimeZoneName + ",mParameters=" + mParameters
            + ",NoRelatedSym=" + getNoRelatedSym() + "}";
    }
}
