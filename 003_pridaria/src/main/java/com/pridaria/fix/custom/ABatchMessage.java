/*
 * Holds a batch of embedded FIX-style messages together with batch-level header fields, and
 * converts between this object and an IMessage. The embedded content is kept in two forms.
 * mEmbMsgs is the field-group list, either as received or as last built. mResponses is the decoded
 * ITransportable list, which responses() builds from mEmbMsgs on first access. addMessage drops
 * mEmbMsgs so that the next toMessage rebuilds it from mResponses. fill replaces all state through
 * reset and reads field 9036 either as a list or as Java-serialized bytes, accepting only class
 * names that isAllowedClass passes.
 */
package com.pridaria.fix.custom;

import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.UniversalMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for batch messages.
 *
 * FIELDS<br/>
 *  - MDReqID(262)<br/>
 *  - TradingSessionID(336) optional<br/>
 *  - TradingSessionSubID(625) optional<br/>
 *  - FXCMCommandID(9028) optional<br/>
 *  - RefMsgType(372) optional<br/>
 *  - BatchResponseRequired(9073) optional<br/>
 *  - ContingencyType(1385) optional<br/>
 *  - TransactTime(60)<br/>
 *  - Embedded messages(9036)<br/>
 *  - RequestTopicID(9034) optional<br/>
 */
public abstract class ABatchMessage implements ITransportable {

    protected String mRequestTopicID;
    protected IFieldGroupList mEmbMsgs; // Embedded messages in message form.
    protected String mRefMsgType;
    /**
     * toMessage checks for values of 0 or more, so any negative value, not only -1, leaves field
     * 9073 out.
     */
    protected int mBatchResponseRequired;
    /**
     * Starts false and is not touched by reset, so the choice carries over across fill calls. It
     * selects whether toMessage writes 9036 as serialized bytes or as the list itself.
     */
    protected boolean mUseSerialization;
    protected String mSessionID;
    protected String msTradingSessionID;
    protected String msTradingSessionSubID;
    protected String mMDReqID;
    protected String msFXCMCommandID;
    /**
     * Null means not decoded yet; responses() fills it from mEmbMsgs on first use and keeps it
     * until reset.
     */
    protected List mResponses;
    /**
     * Only values above 0 are written as field 1385.
     */
    protected int mContingencyType;
    /**
     * When null, toMessage writes the current time into field 60 instead.
     */
    protected UTCTimestamp mTransactTime;


    protected static final Log cLog = LogFactory.getLog(ABatchMessage.class);

    /**
     * Set at construction only; neither reset nor the copy constructor carries over another
     * object's value.
     */
    private long mMakingTime = System.currentTimeMillis();	// when this object was created.

    protected ABatchMessage() {
        reset();
    }

    /**
     * Copies the header fields of another batch. It does not copy embedded messages, contingency
     * type or the serialization flag, so those keep their reset defaults.
     */
    protected ABatchMessage(ABatchMessage aBatchResponse) {
        reset();
        this.mRequestTopicID = aBatchResponse.mRequestTopicID;
        this.mRefMsgType=aBatchResponse.mRefMsgType;
        this.mBatchResponseRequired=aBatchResponse.mBatchResponseRequired;
        this.mSessionID = aBatchResponse.mSessionID;
        this.msTradingSessionID = aBatchResponse.msTradingSessionID;
        this.msTradingSessionSubID = aBatchResponse.msTradingSessionSubID;
        this.mMDReqID = aBatchResponse.mMDReqID;
        this.msFXCMCommandID = aBatchResponse.msFXCMCommandID;
        // The transact time is copied as a new UTCTimestamp only when both objects report equal
        // getType codes; otherwise it stays null and toMessage stamps the current time.
        if ( this.getType().equals( aBatchResponse.getType() ) &&
                null!= aBatchResponse.mTransactTime)
            this.mTransactTime = new UTCTimestamp(aBatchResponse.mTransactTime);
    }
    /**
     * TradingSessionID (336)
     */
    public String getTradingSessionID() {
        return msTradingSessionID;
    }

    /**
     * TradingSessionID (336)
     */
    public void setTradingSessionID(String aTradingSessionID) {
        msTradingSessionID = aTradingSessionID;
    }

    /**
     * TradingSessionSubID (625)
     */
    public String getTradingSessionSubID() {
        return msTradingSessionSubID;
    }

    /**
     * TradingSessionSubID (625)
     */
    public void setTradingSessionSubID(String aTradingSessionSubID) {
        msTradingSessionSubID = aTradingSessionSubID;
    }

    /**
     * FXCMCommandID(9028).
     * This is FXCM custom field used in the commands (to process).
     *
     * @return  value
     */
    public String getFXCMCommandID() {
        return msFXCMCommandID;
    }

    /**
     * FXCMCommandID(9028).
     * This is FXCM custom field used in the commands (to process).
     *
     * @param aFXCMCommandID
     */
    public void setFXCMCommandID(String aFXCMCommandID) {
        msFXCMCommandID = aFXCMCommandID;
    }

    /**
     * MDReqID(262).
     * In batch message as RequestID
     *
     * @param aMDReqID
     */
    public void setMDReqID(String aMDReqID) {
        mMDReqID = aMDReqID;
    }

    /**
     * MDReqID(262).
     * In batch message as RequestID
     *
     * @return mMDReqID
     */
    public String getMDReqID() {
        return mMDReqID;
    }

    /**
     * Gets the embedded messages.
     */
    public Iterator getMessages() {
        // Iterates the live decoded list, so the first call decodes mEmbMsgs.
        return responses().iterator();
    }

    /**
     * Gets the embedded messages.
     */
    public IMessage[] getIMessages() {
        // Wraps each group without decoding or caching it. It returns an empty array whenever
        // mEmbMsgs is null, including after addMessage until the next toMessage rebuilds the list.
        ArrayList list = new ArrayList();
        if(mEmbMsgs != null) {
            for( IFieldGroup fg = mEmbMsgs.getFirst(); fg != null; fg = mEmbMsgs.getNext() ) {
                list.add(new UniversalMessage(fg));
            }
        }
        return (IMessage[]) list.toArray(new IMessage[list.size()]);
    }

    /**
     * Gets the embedded ITransportable.
     */
    public ITransportable[] getITransportables() {
        // Backed by responses(), so an empty batch yields a zero-length array rather than null.
        return (ITransportable[]) responses().toArray(new ITransportable[0]);
    }

    /**
     * Gets the responses.
     */
    private List responses() {
        // Lazy decode: once built, this list is the source of truth until reset, and later
        // replacement of mEmbMsgs does not refresh it.
        if(mResponses == null) {
            mResponses = new ArrayList();
            if(mEmbMsgs != null) {
                for( IFieldGroup fg = mEmbMsgs.getFirst(); fg != null; fg = mEmbMsgs.getNext() ) {
                    IMessage embMsg = new UniversalMessage(fg);
                    // Each group is wrapped and converted through FixObjectFactory, and the result
                    // is added even if the conversion yields null.
                    ITransportable fixMsg = FixObjectFactory.toObject(embMsg);
                    mResponses.add(fixMsg);
                }
            }
        }
        return mResponses;
    }

    /**
     * Gets the message count.
     */
    public int getMsgCount() {
        // Prefers the decoded list's size and falls back to the raw group count, so counting does
        // not force a decode; it returns 0 when neither form exists.
        if(mResponses != null)
            return mResponses.size();
        else if(mEmbMsgs != null)
            return mEmbMsgs.size();

        return 0;
    }

    /**
     * Add message.
     */
    public void addMessage(ITransportable aMessage) {
        // Going through responses() first decodes any received groups, so they are kept alongside
        // the new one. Clearing mEmbMsgs forces toMessage to rebuild field 9036.
        responses().add(aMessage);
        mEmbMsgs = null;
    }

    /**
     * Reset the object.
     */
    public void reset() {

        // Defaults mean toMessage emits 336 as FXCM and 625 as an empty string unless they are
        // overwritten. fill may overwrite them with null, which drops both fields.
        msTradingSessionID = "FXCM";
        msTradingSessionSubID = "";

        mResponses = null;
        mEmbMsgs = null;

        mMDReqID = null;
        msFXCMCommandID = null;

        mSessionID = null;
        mRefMsgType = null;
        mBatchResponseRequired = -1;
        mContingencyType = 0;
        mTransactTime = null;
    }

    /**
     * Convert to message.
     * Returns object in FIX protocol.
     */
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /**
     * Convert to message.
     * Returns object in FIX protocol.
     */
    public IMessage toMessage(String aSID,
            String aTradingSessionID, String aTradingSessionSubID,
            String aRequestID, int aOptions, IMessageFactory aFactory) {
        // Each argument that is null falls back to the value stored on this object.
        String sid = aSID;
        if (sid == null) sid = getSessionID();

        String req = aRequestID;
        if(req == null) req = getMDReqID();

        String tsid = aTradingSessionID;
        if(tsid == null) tsid = msTradingSessionID;

        String tssubid = aTradingSessionSubID;
        if(tssubid == null) tssubid = msTradingSessionSubID;

        // The message type comes from the concrete type's code.
        IMessage msg = aFactory.createMessage(sid,getType().getCode());

        // Field 262 is written unconditionally, even when both the argument and the stored MDReqID
        // are null.
        msg.setValue("262", req);

        if(tsid != null)
            msg.setValue("336", tsid);
        if(tssubid != null)
            msg.setValue("625", tssubid);

        if( msFXCMCommandID != null ) msg.setValue( "9028", msFXCMCommandID );

        if( getRefMsgType() != null )
            msg.setValue( "372", getRefMsgType());

        // For example, a stored 5 is sent as 1, a stored 0 as 0, and -1 is omitted.
        if( this.mBatchResponseRequired >= 0 )
            msg.setValue( "9073", this.mBatchResponseRequired == 0 ? 0 : 1 );

        //this is an optional Field so will only accept contigency type other then 0.
        if ( this.mContingencyType > 0 )
            msg.setValue( "1385", this.mContingencyType );

        // Falls back to the current time when no transact time is set.
        if(this.mTransactTime != null ) msg.setValue( "60", getTransactTime().toStringMs() );
        else
            msg.setValue( "60", new UTCTimestamp().toStringMs());

        // The list is built only when none is cached and is then reused. Edits made to embedded
        // objects after the first toMessage do not appear until addMessage or reset clears
        // mEmbMsgs.
        if(mEmbMsgs == null) {
            IFieldGroupList grl = aFactory.createFieldGroupList();
            // An epoch timestamp shared by every embedded message that lacks its own transact time
            // during this conversion.
            UTCTimestamp dummy = new UTCTimestamp( new Date(0) );
            for (Iterator it = responses().iterator(); it.hasNext();){
                ITransportable tobj = (ITransportable)it.next();
                // Remembers whether the dummy was applied, so the time can be put back to null
                // after conversion and the caller's object is not left altered.
                boolean dummyset = false;
                // Messages without a transact time get a dummy one while being converted.
                if ( tobj instanceof AFXCMMessage &&
                        ((AFXCMMessage)tobj).getTransactTime() == null  ) {
                    ((AFXCMMessage)tobj).setTransactTime(dummy);
                    dummyset = true;
                }
                // Embedded messages receive the caller's original arguments, not the fallbacks
                // resolved above.
                IMessage m = tobj.toMessage(aSID,aTradingSessionID,aTradingSessionSubID, aRequestID, aOptions, aFactory);
                // adding message count to indicate more messages to come.
                if(it.hasNext())
                    m.setValue( "9020", 1 );
                else
                    m.setValue( "9020", 2 );
                grl.put(m);
                if( dummyset )
                    ((AFXCMMessage)tobj).setTransactTime(null);
            }
            // The cached list lets repeated toMessage calls skip conversion.
            mEmbMsgs = grl;
        }
        // Serializes the whole list object into a byte value. On IOException the error is logged
        // and 9036 is left unset, while the rest of the message is still returned.
        if( mUseSerialization ) {
            ByteArrayOutputStream bufValue = new ByteArrayOutputStream();
            try
            {
                ObjectOutputStream os = new ObjectOutputStream(bufValue);
                os.writeObject(mEmbMsgs);
                msg.setValue("9036", bufValue.toByteArray());
            }
            catch(IOException e)
            {
                cLog.error("BatchMessage.toMessage()", e);
            }
        }
        else
            msg.setValue("9036", mEmbMsgs);

        // The topic id is written only when set.
        if(this.mRequestTopicID != null ) msg.setValue( "9034", this.mRequestTopicID);

        return msg;
    }

    /**
     * Fill the object.
     *
     * @param aMsg the source message
     * @return true if the fill operation was successful
     */
    public boolean fill(IMessage aMsg) {
        // A null message returns false before reset, so the existing state is kept.
        if(aMsg == null) return false;
        // Reset first so that fields absent from the message return to their defaults and any
        // cached decoded list is discarded.
        reset();

        setSessionID(aMsg.getSessionID());
        setTradingSessionID(aMsg.getValueString("336"));
        setTradingSessionSubID(aMsg.getValueString("625"));
        setMDReqID(aMsg.getValueString("262"));
        this.mRequestTopicID = aMsg.getValueString("9034");
        setFXCMCommandID( aMsg.getValueString("9028") );
        setRefMsgType(aMsg.getValueString("372"));
        setContingencyType( aMsg.getValueInt("1385") );

        // Any non-empty value other than "0" maps to 1; for example "Y" becomes 1. A missing or
        // empty value keeps -1.
        String s = aMsg.getValueString("9073");
        if(s != null && s.length() > 0)
            setBatchResponseRequired( "0".equals(s) ? 0 : 1 );

        s = aMsg.getValueString("60");
        if (s != null)
            setTransactTime(new UTCTimestamp(s));

        // Field 9036 is expected as either a list or bytes. Any other datatype leaves mEmbMsgs
        // null, and the method returns false.
        IField value = aMsg.getField("9036");
        if (value.getDatatype() == IField.DATATYPE_LIST)
            mEmbMsgs = value.getValueList();
        else if(value.getDatatype().equals(IField.DATATYPE_BYTES))
        {
            byte[] bytesValue = aMsg.getValueBytes("9036");
            if(bytesValue != null)
            {
                try
                {
                    // Resolution of each class named in the stream, including every interface of a
                    // dynamic proxy, goes through isAllowedClass. A rejected name throws
                    // InvalidClassException, an IOException, which is logged below and leaves
                    // mEmbMsgs null.
                    ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(bytesValue)) {
                        protected Class resolveClass(ObjectStreamClass aDesc)
                                throws IOException, ClassNotFoundException {
                            if (!isAllowedClass(aDesc.getName()))
                                throw new InvalidClassException(aDesc.getName(), "class not allowed in batch message");
                            return super.resolveClass(aDesc);
                        }

                        protected Class resolveProxyClass(String[] aInterfaces)
                                throws IOException, ClassNotFoundException {
                            for (int i = 0; i < aInterfaces.length; i++) {
                                if (!isAllowedClass(aInterfaces[i]))
                                    throw new InvalidClassException(aInterfaces[i], "class not allowed in batch message");
                            }
                            return super.resolveProxyClass(aInterfaces);
                        }
                    };
                    mEmbMsgs = (IFieldGroupList) is.readObject();
                }
                catch(IOException e)
                {
                    cLog.error("BatchMessage.fill()", e);
                }
                catch(ClassNotFoundException e)
                {
                    cLog.error("BatchMessage.fill()", e);
                }
            }
        }

        // Header fields stay filled, but the result is false when no embedded list was obtained.
        if (null == mEmbMsgs)
            return false;
        return true;
    }

    /**
     * Checks whether a class may be read from embedded message bytes.
     */
    private static boolean isAllowedClass(String aName) {
        // Strips leading array markers and then unwraps the L...; form. A remaining
        // single-character name, as with primitive element codes, is accepted. For example,
        // "[Ljava.lang.String;" becomes "java.lang.String" and is allowed, while "[I" becomes "I"
        // and is allowed.
        String name = aName;
        while (name.startsWith("[")) name = name.substring(1);
        if (name.startsWith("L") && name.endsWith(";"))
            name = name.substring(1, name.length() - 1);
        else if (name.length() == 1)
            return true;
        // Anything else must start with one of these two package prefixes.
        return name.startsWith("java.") || name.startsWith("com.pridaria.");
    }

    /**
     * Update the object.
     *
     * @param aMsg the source message
     */
    public boolean update(IMessage aMsg) {
        // A full refill through fill, with no merging into the current state.
        return fill(aMsg);
    }

    /**
     * Checks the object validity.
     *
     * @return <code>true</code> if valid.
     */
    public boolean isValid() {
        // Always true; validity is instead reflected in fill's return value.
        return true;
    }

    /** @copydoc ITransportable#toString() */
    public String toString() {
        // mResponses prints as null unless something has already triggered decoding.
        return new StringBuffer()
            .append("msTradingSessionID='").append(msTradingSessionID).append("'")
            .append(", msTradingSessionSubID='").append(msTradingSessionSubID ).append("'")
            .append(", msFXCMCommandID='").append( msFXCMCommandID ).append("'")
            .append(", mMDReqID='").append(mMDReqID).append("'")
            .append(", mRefMsgType='").append(mRefMsgType).append("'")
            .append(", mBatchResponseRequired='").append(mBatchResponseRequired).append("'")
            .append(", mContingencyType=").append(mContingencyType)
            .append(", mTransactTime=").append(mTransactTime == null ? "null" : mTransactTime.toStringMs())
            .append(", mResponses=").append(mResponses)
            .append(", mEmbMsgs=").append(mEmbMsgs)
            .toString();
    }

    /** @copydoc ITransportable#equals(Object) */
    public boolean equals( Object o ) {
        // Only the decoded embedded lists and the two trading session ids are compared. Calling
        // responses() here decodes both objects as a side effect.
        if (this == o)
            return true;
        if ( !(o instanceof ABatchMessage) )
            return false;

        final ABatchMessage batchResponse = (ABatchMessage) o;

        if ( responses() != null ? !responses().equals( batchResponse.responses() ) : batchResponse.responses() != null)
            return false;
        if ( msTradingSessionID != null ? !msTradingSessionID.equals( batchResponse.msTradingSessionID ) : batchResponse.msTradingSessionID != null )
            return false;

        if ( msTradingSessionSubID != null ? !msTradingSessionSubID.equals( batchResponse.msTradingSessionSubID ) : batchResponse.msTradingSessionSubID != null )
            return false;

        return true;
    }

    public int hashCode() {
        // Uses the two session ids that equals also compares, so equal objects get equal hashes.
        int result = msTradingSessionID != null ? msTradingSessionID.hashCode() : 0;
        return 31 * result + (msTradingSessionSubID != null ? msTradingSessionSubID.hashCode() : 0);
    }

    /**
     * Returs the getMDReqID.
     */
    public String getRequestID() {
        // The batch request id is the MDReqID field.
        return getMDReqID();
    }

    /**
     * Returs the mRequestTopicID.
     */
    public String getRequestTopicID() {
        return mRequestTopicID;
    }

    /**
     * Sets the mRequestTopicID.
     *
     * @param aRequestTopicID
     */
    public void setRequestTopicID(String aRequestTopicID) {
        this.mRequestTopicID = aRequestTopicID;
    }

    /**
     * Sets the mUseSerialization.
     *
     * @param aUseSerialization
     */
    public void useSerialization(boolean aUseSerialization) {
        // Kept across reset and fill; it affects only how toMessage writes 9036.
        this.mUseSerialization = aUseSerialization;
    }

    /**
     * Returns the SessionID.
     * @return mSessionID
     */
    public String getSessionID() {
        return mSessionID;
    }

    /**
     * Sets the mSessionID.
     * @param aSessionID
     */
    public void setSessionID(String aSessionID) {
        mSessionID = aSessionID;
    }

    /**
     * RefMsgType(372).
     * @return mRefMsgType
     */
    public String getRefMsgType() {
        return mRefMsgType;
    }

    /**
     * RefMsgType(372).
     *
     * @param aRefMsgType The RefMsgType to set.
     */
    public void setRefMsgType(String aRefMsgType) {
        mRefMsgType = aRefMsgType;
    }

    /**
     * BatchResponseRequired(9073).
     * = -1, not set
     * = 0, sent as 0
     * > 0, sent as 1
     * @return mBatchResponseRequired
     */
    public int getBatchResponseRequired() {
        return mBatchResponseRequired;
    }

    /**
     * BatchResponseRequired(9073).
     * = -1, not set
     * = 0, sent as 0
     * > 0, sent as 1
     *
     * @param aBatchResponseRequired The BatchResponseRequired to set.
     */
    public void setBatchResponseRequired(int aBatchResponseRequired) {
        // Stored as given; the mapping to 0 or 1 happens only in toMessage.
        mBatchResponseRequired = aBatchResponseRequired;
    }

    /**
     * Returns the mMakingTime.
     * @return long
     */
    public long getMakingTime() {
        return mMakingTime;
    }

    /**
     * Returns the mContingencyType.
     */
    public int getContingencyType() {
        return mContingencyType;
    }

    /**
     * Sets the ContingencyType.
     *
     * @param aContingencyType
     */
    public void setContingencyType(int aContingencyType) {
        this.mContingencyType = aContingencyType;
    }

    /**
     * Sets the mTransactTime.
     *
     * @param aTransactTime
     */
    public void setTransactTime(UTCTimestamp aTransactTime) {
        // Stores the reference as given; toMessage reads it when writing field 60.
        this.mTransactTime = aTransactTime;
    }

    /**
     * Gets the mTransactTime.
     */
    public UTCTimestamp getTransactTime() {
        return mTransactTime;
    }

}
