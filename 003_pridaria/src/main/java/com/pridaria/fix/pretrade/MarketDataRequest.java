package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents the Market Data Request object.
 *
 */
public class MarketDataRequest implements ITransportable, IFixDefs {

    /** Identifies class type.
     *  Market Data Request object type - "V" */
    public static final ICode OBJ_TYPE = new MarketDataRequestType();

    /** Market Data Entry Types set */
    /* bit mask set for Market Data Entry Types */
    /** No entry types */
    public static final int MDENTRYTYPESET_UNKNOWN  = 0;
    /** Bid prices */
    public static final int MDENTRYTYPESET_BID      = 1;
    /** Ask prices */
    public static final int MDENTRYTYPESET_ASK      = 1 << 1;
    /** Trading session High / Low / Open (tick interval only) */
    public static final int MDENTRYTYPESET_HLO      = 1 << 2;
    /** Open / High / Low for bid and/or ask (tick interval only) */
    public static final int MDENTRYTYPESET_EXTRA    = 1 << 3;
    /** Volume (intervals other than tick only) */
    public static final int MDENTRYTYPESET_TICKVOLUME = 1 << 4;

    /** Bid + Ask */
    public static final int MDENTRYTYPESET_BIDASK   = 0x03;
    /** Bid + Ask + session High / Low / Open */
    public static final int MDENTRYTYPESET_ALL      = 0x07;
    /** Bid + Ask + session High / Low / Open */
    public static final int MDENTRYTYPESET_TICKRATIO = MDENTRYTYPESET_HLO | MDENTRYTYPESET_BIDASK;
    /** Bid + extra */
    public static final int MDENTRYTYPESET_BIDEXTRA = MDENTRYTYPESET_BID | MDENTRYTYPESET_EXTRA;
    /** Ask + extra */
    public static final int MDENTRYTYPESET_ASKEXTRA = MDENTRYTYPESET_ASK | MDENTRYTYPESET_EXTRA;
    /** Bid + Ask + extra */
    public static final int MDENTRYTYPESET_TICKEXTRA = MDENTRYTYPESET_BIDASK | MDENTRYTYPESET_EXTRA;
    /** Bid + Ask + session High / Low / Open + extra */
    public static final int MDENTRYTYPESET_TICKALL = MDENTRYTYPESET_BIDASK | MDENTRYTYPESET_HLO | MDENTRYTYPESET_EXTRA;

    /** Market Data Request ID (FIX4.4)
     *  for detail description see FIX 4.4 documentation:
     *  >> Unique identifier for Market Data Request
     */
    protected String                         mMDReqID = null;
    /** Subscription Request Type (FIX4.4)
     *  for detail description see FIX 4.4 documentation:
     *  >> Subscription Request Type
     */
    protected ISubscriptionRequestType       mSubscriptionRequestType;
    /** MDEntryTypeSet
     *  Bit set of requested Market Data Entry Types (see MDENTRYTYPESET_* constants).
     */
    protected int                            mMDEntryTypeSet;
    /** NoRelatedSymbols (FIX4.4)
     *  for detail description see FIX 4.4 documentation:
     *  >> Attributes of the symbol(s) of interest.
     */
    protected Vector                         mNoRelatedSym;
    /** TradingSessionID (FIX4.4)
     *  for detail description see FIX 4.4 documentation:
     *  >> Trading Session: FXCM
     */
    protected String                         mTradingSessionID;
    /**
     * TradingSessionSubID (FIX4.4)
     * for detail description see FIX 4.4 documentation:
     * Trading Session Sub ID
     * Empty string
     */
    protected String                         mTradingSessionSubID = "";

    /** Historical Time Interval (FXCM Private Fix Tag)
     *  Time unit for OHLC interval.
     */
    protected IFXCMTimingInterval            mFXCMTimingInterval;
    /** Historical Data Start Date (FXCM Private Fix Tag)
     *  >> Start date of data query.
     */
    protected UTCDate                        mFXCMStartDate;
    /** Historical Data Start time (FXCM Private Fix Tag)
     *  >> Start time of data query.
     */
    protected UTCTimeOnly                    mFXCMStartTime;
    /** Historical Data End Date (FXCM Private Fix Tag)
     *  >> End date of data query.
     */
    protected UTCDate                        mFXCMEndDate;
    /** Historical Data End time (FXCM Private Fix Tag)
     *  >> End time of data query.
     */
    protected UTCTimeOnly                    mFXCMEndTime;
    /** Number of snapshots before unsubscribe operation (FXCM Private Fix Tag)
     *  >> Limit number of snapshots before unsubscribe operation.
     */
    protected int						     mFXCMNoSnapshot;
    
    /** Market Data Update Type
     *  (FIX Tag #265)
     * Market Data Update Type:
     * Indicates whether or not to send incremental updates to the market data snapshot.
     */
    protected int						     mMDUpdateType;

    /** Response format
     *  (Private FXCM Tag: 9074)
     */
    protected String                         mResponseFormat;

    // private
    /** Time of message creation. */
    private long                             mMakingTime = System.currentTimeMillis();

    /** Defines price stream of history.
     *  (Custom Tag 9072)
     */
    private String mPriceStream;

    /**
     * Defines the flag should weekend data be included into the history.
     */
    private boolean mIncludeWeekends;

    /**
     * Constructor.
     */
    public MarketDataRequest() {
        // The vector must exist before reset(), which clears it.
        mNoRelatedSym = new Vector();
        // reset() leaves response format and price stream as they are, so a freshly built object
        // has both null.
        reset();
    }

    // Public members

    /** Gives the type of object.
     *  @returns ICode object type */
    public ICode getType() {
        // "V"
        return OBJ_TYPE;
    }

    /** Set MDReqID.
     *  @param aMDReqID value of MDReqID */
    public void setMDReqID(final String aMDReqID) {
        mMDReqID = aMDReqID;
    }

    /** Set TradingSessionID.
     *  @param aTradingSessionID value of TradingSessionID */
    public void setTradingSessionID(final String aTradingSessionID) {
        mTradingSessionID = aTradingSessionID;
    }

    /** Set TradingSessionSubID.
     *  @param aTradingSessionSubID value of TradingSessionSubID */
    public void setTradingSessionSubID(final String aTradingSessionSubID) {
        mTradingSessionSubID = aTradingSessionSubID;
    }

    /** Set tag SubscriptionRequestType.
     *  @param aSubscriptionRequestType value of SubscriptionRequestType
     */
    public void setSubscriptionRequestType(final String aSubscriptionRequestType) {
        // The string form is turned into a code object through the factory.
        mSubscriptionRequestType = SubscriptionRequestTypeFactory.toCode(aSubscriptionRequestType);
    }

    /** Set tag SubscriptionRequestType.
     *  @param aSubscriptionRequestType MarketDataRequest SubscriptionRequestType
     */
    public void setSubscriptionRequestType(final ISubscriptionRequestType aSubscriptionRequestType) {
        mSubscriptionRequestType = aSubscriptionRequestType;
    }

    /** Set tag Market Data Entry Type
     * @param aMDEntryTypeSet Market Data Entry Type
     */
    public void setMDEntryTypeSet(final int aMDEntryTypeSet) {
        mMDEntryTypeSet = aMDEntryTypeSet;
    }

    /** Number of snapshots before unsubscribe operation.
     *  @param aFXCMNoSnapshot number of snapshots
     */
    public void setFXCMNoSnapshot(final int aFXCMNoSnapshot) {
        // Zero and negative counts both store 0, and toMessage() sends tag 9021 only for counts
        // above zero.
        if (aFXCMNoSnapshot > 0)
            mFXCMNoSnapshot = aFXCMNoSnapshot;
        else
            mFXCMNoSnapshot = 0; // reset to zero
    }

    /** Add symbol to MarketDataRequest.
     *  @param aSymbol - security name
     */
    public void addRelatedSymbol(final Instrument aSymbol) {
        // Duplicates are kept, and each added instrument becomes its own 146 group.
        mNoRelatedSym.add(aSymbol);
    }

    /** Set time interval for market data request.
     *  @param aFXCMTimingInterval FXCMTimingInterval
     */
    public void setFXCMTimingInterval(final IFXCMTimingInterval aFXCMTimingInterval) {
        mFXCMTimingInterval = aFXCMTimingInterval;
    }

    /** Set StartDate for HistMarketDataRequest.
     *  @param aFXCMStartDate start date
     */
    public void setFXCMStartDate(final UTCDate aFXCMStartDate) {
        mFXCMStartDate = aFXCMStartDate;
    }

    /** Set StartTime for HistMarketDataRequest.
     *  @param aFXCMStartTime start time
     */
    public void setFXCMStartTime(final UTCTimeOnly aFXCMStartTime) {
        mFXCMStartTime = aFXCMStartTime;
    }

    /** Set EndDate for HistMarketDataRequest.
      * @param aFXCMEndDate end date
     */
    public void setFXCMEndDate(final UTCDate aFXCMEndDate) {
        mFXCMEndDate = aFXCMEndDate;
    }

    /** Set EndTime for HistMarketDataRequest.
     * @param aFXCMEndTime end time
     */
    public void setFXCMEndTime(final UTCTimeOnly aFXCMEndTime) {
        mFXCMEndTime = aFXCMEndTime;
    }

    /** Get Market Data Entry Type set */
    public int getMDEntryTypeSet() {
        return mMDEntryTypeSet;
    }

    /** Number of snapshots before unsubscribe operation */
    public int getFXCMNoSnapshot() {
        return mFXCMNoSnapshot;
    }

    /** Get related security */
    public Enumeration getRelatedSymbols() {
        // The enumeration walks the live vector, so symbols added afterwards may show up while
        // iterating.
        return mNoRelatedSym.elements();
    }

    /** Gets tag 265 - MD Update Type */
    public int getMDUpdateType() {
        return mMDUpdateType;
    }

    /** Sets tag 265 - MD Update Type */
    public void setMDUpdateType(final int aMDUpdateType) {
        mMDUpdateType = aMDUpdateType;
    }

    /** Get Market Data Request ID */
    public String getMDReqID() {
        return mMDReqID;
    }

    /** Gets Trading Session ID */
    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    /** Gets Trading Session Sub ID */
    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    /** Gets Subscription Request Type */
    public ISubscriptionRequestType getSubscriptionRequestType() {
        return mSubscriptionRequestType;
    }

    /** Gets time interval for market data request */
    public IFXCMTimingInterval getFXCMTimingInterval() {
        return mFXCMTimingInterval;
    }

    /** Gets Start Date for HistMarketDataRequest */
    public UTCDate getFXCMStartDate() {
        return mFXCMStartDate;
    }

    /** Gets Start Time for HistMarketDataRequest */
    public UTCTimeOnly getFXCMStartTime() {
        return mFXCMStartTime;
    }

    /** Gets EndDate for HistMarketDataRequest */
    public UTCDate getFXCMEndDate() {
        return mFXCMEndDate;
    }

    /** Gets EndTime for HistMarketDataRequest */
    public UTCTimeOnly getFXCMEndTime() {
        return mFXCMEndTime;
    }

    /** Gets merged EndDate/Time for HistMarketDataRequest.
     *  Returns null if EndDate is not set.
     */
    public UTCTimestamp getFXCMEndTimestamp() {
        // The end time may be null while the date is set. It is passed to UTCTimestamp as it is.
        UTCTimestamp ret = null;
        if (getFXCMEndDate() != null) {
            ret = new UTCTimestamp(getFXCMEndDate(), getFXCMEndTime());
        }
        return ret;
    }

    /** Sets EndDate/Time from one timestamp; null clears both. */
    public void setFXCMEndTimestamp(final UTCTimestamp aTimestamp) {
        setFXCMEndDate(aTimestamp == null ? null : new UTCDate(aTimestamp));
        setFXCMEndTime(aTimestamp == null ? null : new UTCTimeOnly(aTimestamp));
    }

    /** Gets merged StartDate/Time for HistMarketDataRequest.
     *  Returns null if StartDate is not set.
     */
    public UTCTimestamp getFXCMStartTimestamp() {
        // The start time may be null while the date is set. It is passed to UTCTimestamp as it is.
        UTCTimestamp ret = null;
        if (getFXCMStartDate() != null) {
            ret = new UTCTimestamp(getFXCMStartDate(), getFXCMStartTime());
        }
        return ret;
    }

    /** Sets StartDate/Time from one timestamp; null clears both. */
    public void setFXCMStartTimestamp(final UTCTimestamp aTimestamp) {
        setFXCMStartDate(aTimestamp == null ? null : new UTCDate(aTimestamp));
        setFXCMStartTime(aTimestamp == null ? null : new UTCTimeOnly(aTimestamp));
    }

    /**
     * Gets MarketDataRequest priceStream.
     * @return price stream
     */
    public String getPriceStream() {
        return mPriceStream;
    }

    /**
     * Sets MarketDataRequest priceStream. 
     * @param aPriceStream price stream
     */
    public void setPriceStream(final String aPriceStream) {
        mPriceStream = aPriceStream;
    }

    /**
     * Gets weekendsIncluded flag.
     * This will return true if weekend data should be included into History response. Otherwise false.
     * @return weekendsIncluded flag.
     */
    public boolean isIncludeWeekends() {
        return mIncludeWeekends;
    }

    /**
     * Sets weekendsIncluded flag by value aIncludeWeekends.
     * If True, weekend data will be included into History response.
     * @param aIncludeWeekends weekendsIncluded flag
     */
    public void setIncludeWeekends(final boolean aIncludeWeekends) {
        mIncludeWeekends = aIncludeWeekends;
    }


    // Methods from ITransportable

    /** Creates an IMessage object that represents the current state of the
     *  entity.
     *  @param aSID the session ID that the message should assume
     *  @param aFactory the message factory from which the message object
     *      will be created
     *  @return IMessage that represents current state of entity
     */
    public IMessage toMessage(final String aSID, final IMessageFactory aFactory) {
        // All overrides are null, so request ID and trading session IDs come from this object.
        return toMessage(aSID, null, null, null, 0, aFactory);
    }

    /** Creates an IMessage object that represents the current state of the
     *  entity.
     *  @param aSID the session ID that the message should assume
     *  @param aTradingSessionID the trading session ID for resubscribe
     *         operation (can be null then trading session ID of this object
     *         will be used)
     *  @param aTradingSessionSubID the trading session sub ID for resubscribe
     *         operation (can be null then trading session sub ID of this object
     *         will be used)
     *  @param aRequestID request id for this message (can be null then requestID
     *         of this object will be used)
     *  @param aOptions subscription options (not used here)
     *  @param aFactory the message factory from which the message object
     *      will be created
     *  @return IMessage that represents current state of entity
     */
    public IMessage toMessage(final String aSID, final String aTradingSessionID, final String aTradingSessionSubID,
        final String aRequestID, final int aOptions, final IMessageFactory aFactory) {
        // Each null argument falls back to this object's own value. A non-null argument, even an
        // empty string, overrides it. aOptions is not read.
        String req = aRequestID;
        if (req == null)
            req = getMDReqID();
        String tsid = aTradingSessionID;
        if (tsid == null)
            tsid = getTradingSessionID();
        String tssubid = aTradingSessionSubID;
        if (tssubid == null)
            tssubid = getTradingSessionSubID();

        // Message type "V" matches OBJ_TYPE.
        IMessage ret = aFactory.createMessage(aSID, "V"); // Market Data Request

        // 262 - MD Req id
        ret.setValue("262", req);

        // 263 - subscription request type
        ret.setValue("263", getSubscriptionRequestType().getCode());

        // 264 - market depth
        ret.setValue("264", 1);

        // 265 - MD Update Type
        ret.setValue("265", getMDUpdateType());

        // 9011 - interval type
        // 9075 - interval
        ICode interval = getFXCMTimingInterval();
        // A null interval (possible through setFXCMTimingInterval(null)) is treated as TICK for
        // both the entry types and tags 9011/9075.
        if (interval == null) {
            interval = FXCMTimingIntervalFactory.TICK;
        }

        // 267 - number of MD Entry types
        IFieldGroupList grl = aFactory.createFieldGroupList();
        // On ticks bid maps to the single entry "0". On any other interval it expands to four bar
        // entries: open "4", close "5", high "D", low "E".
        if ((mMDEntryTypeSet & MDENTRYTYPESET_BID) != 0) {
            // Bid
            if (interval.equals(FXCMTimingIntervalFactory.TICK)) {
                // MDIR
                IFieldGroup gr = aFactory.createFieldGroup();
                gr.setValue("269", "0");
                grl.put(gr);
            }
            else {
                // Open
                IFieldGroup gr = aFactory.createFieldGroup();
                gr.setValue("269", "4");
                grl.put(gr);
                // Close
                gr = aFactory.createFieldGroup();
                gr.setValue("269", "5");
                grl.put(gr);
                // High
                gr = aFactory.createFieldGroup();
                gr.setValue("269", "D");
                grl.put(gr);
                // Low
                gr = aFactory.createFieldGroup();
                gr.setValue("269", "E");
                grl.put(gr);
            }
        }
        // Same pattern for ask: "1" on ticks, otherwise open "B", close "C", high "F", low "G".
        if ((mMDEntryTypeSet & MDENTRYTYPESET_ASK) != 0) {
            // Ask
            if (interval.equals(FXCMTimingIntervalFactory.TICK)) {
                // Offer
                IFieldGroup gr = aFactory.createFieldGroup();
                gr.setValue("269", "1");
                grl.put(gr);
            }
            else {
                // Open
                IFieldGroup gr = aFactory.createFieldGroup();
                gr.setValue("269", "B");
                grl.put(gr);
                // Close
                gr = aFactory.createFieldGroup();
                gr.setValue("269", "C");
                grl.put(gr);
                // High
                gr = aFactory.createFieldGroup();
                gr.setValue("269", "F");
                grl.put(gr);
                // Low
                gr = aFactory.createFieldGroup();
                gr.setValue("269", "G");
                grl.put(gr);
            }
        }
        // Session High/Low/Open is sent only for tick requests that also carry both bid and ask.
        // Otherwise the HLO bit is dropped, e.g. BID|HLO (0x05) on ticks sends just "0" and reads
        // back as 0x01.
        if ((mMDEntryTypeSet & MDENTRYTYPESET_HLO) != 0) {
            // High/Low/Open
            if ((interval.equals(FXCMTimingIntervalFactory.TICK) == true) &&
               ((mMDEntryTypeSet & MDENTRYTYPESET_BID) != 0) &&
               ((mMDEntryTypeSet & MDENTRYTYPESET_ASK) != 0)) {

                // session High
                IFieldGroup gr = aFactory.createFieldGroup();
                gr.setValue("269", "7");
                grl.put(gr);
                // session Low
                gr = aFactory.createFieldGroup();
                gr.setValue("269", "8");
                grl.put(gr);
                // session open if doesn't overlap with MDENTRYTYPESET_EXTRA
                if ((mMDEntryTypeSet & MDENTRYTYPESET_EXTRA) == 0) {
                    // Open
                    gr = aFactory.createFieldGroup();
                    gr.setValue("269", "4");
                    grl.put(gr);
                }
            }
        }
        // EXTRA applies to ticks only and always sends "4" when BID is set. That is why the HLO
        // block above skips its own "4". Example: TICKALL (0x0F) on ticks yields
        // 0,1,7,8,4,D,E,B,F,G, eleven groups with no duplicate "4".
        if ((mMDEntryTypeSet & MDENTRYTYPESET_EXTRA) != 0) {
            // Open/High/Low
            if ((interval.equals(FXCMTimingIntervalFactory.TICK)) == true) {
                if ((mMDEntryTypeSet & MDENTRYTYPESET_BID) != 0) {
                    // Open
                    IFieldGroup gr = aFactory.createFieldGroup();
                    gr.setValue("269", "4");
                    grl.put(gr);
                    // High
                    gr = aFactory.createFieldGroup();
                    gr.setValue("269", "D");
                    grl.put(gr);
                    // Low
                    gr = aFactory.createFieldGroup();
                    gr.setValue("269", "E");
                    grl.put(gr);
                }
                if ((mMDEntryTypeSet & MDENTRYTYPESET_ASK) != 0) {
                    // Open (ask)
                    IFieldGroup gr = aFactory.createFieldGroup();
                    gr.setValue("269", "B");
                    grl.put(gr);
                    // High (ask)
                    gr = aFactory.createFieldGroup();
                    gr.setValue("269", "F");
                    grl.put(gr);
                    // Low (ask)
                    gr = aFactory.createFieldGroup();
                    gr.setValue("269", "G");
                    grl.put(gr);
                }
            }
        }

        // Volume "H" is sent only for intervals other than tick and is silently dropped for tick
        // requests.
        if ((mMDEntryTypeSet & MDENTRYTYPESET_TICKVOLUME) != 0) {
            // Add Volume option in MarketDataRequest on FXCM specific tag
            if ((interval.equals(FXCMTimingIntervalFactory.TICK)) != true) 
            {
                // Volume
                IFieldGroup gr = aFactory.createFieldGroup();        
                gr.setValue("269", "H");
                grl.put(gr);
            }
        }
            
        // With an UNKNOWN set this list is empty, and 267 is still sent with no entries.
        ret.setValue("267", grl);

        // 146 - number of related symbol
        Enumeration enumeration = getRelatedSymbols();
        grl = aFactory.createFieldGroupList();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                Instrument instr = (Instrument)enumeration.nextElement();
                IFieldGroup gr = aFactory.createFieldGroup();
                // If a getter throws, the tags set before it stay and the rest are skipped. A
                // failing getSymbol() leaves no 55, so the instrument is dropped below. A later
                // failure keeps the group with only some of its tags.
                try {
                    gr.setValue("55", instr.getSymbol());
                    gr.setValue("9000", instr.getFXCMSymID());
                    gr.setValue("9001", instr.getFXCMSymPrecision());
                } catch (NotDefinedException ex) {
                }
                // Groups without tag 55 are left out of 146.
                if (gr.getValueString("55") != null) grl.put(gr);
            }
        }
        ret.setValue("146", grl);

        // Trading Session ID, Sub ID
        grl = aFactory.createFieldGroupList();
        IFieldGroup gr = aFactory.createFieldGroup();
        gr.setValue("336", tsid);
        // 625 - Sub ID
        gr.setValue("625", tssubid);
        grl.put(gr);
        ret.setValue("386", grl);

        // FXCM Private tag
        String[] messageCodes = FXCMTimingIntervalFactory.storageToMessageIntervalCodes(interval.getCode());
        // Index 0 is the main interval code for 9011 and index 1 the auxiliary code for 9075. A
        // request with no interval goes out as TICK.
        ret.setValue("9011", messageCodes[0]); //main timing interval
        ret.setValue("9075", messageCodes[1]); //auxiliary primitive interval if needed

        // HistoricalDataRequest StartDate/Time
        if (getFXCMStartDate() != null) ret.setValue("9012", getFXCMStartDate().toString());
        if (getFXCMStartTime() != null) ret.setValue("9013", getFXCMStartTime().toString());
        // HistoricalDataRequest EndDate/Time
        if (getFXCMEndDate() != null) ret.setValue("9014", getFXCMEndDate().toString());
        if (getFXCMEndTime() != null) ret.setValue("9015", getFXCMEndTime().toString());
        // Number of snapshots before unsubscribe operation
        if (getFXCMNoSnapshot() > 0) ret.setValue("9021", getFXCMNoSnapshot());

        // Which format to use for responses.
        if (mResponseFormat != null && mResponseFormat.length() > 0)
            ret.setValue("9074", mResponseFormat);

        // An empty price stream is treated like an unset one and no 9072 is sent. 9074 follows the
        // same rule.
        if (getPriceStream() != null && getPriceStream().length() > 0)
            ret.setValue("9072", getPriceStream());

        // 9100 is always sent, as "true" or "false". fill() reads it back.
        ret.setValue("9100", Boolean.toString(isIncludeWeekends()));

        return ret;

    } // toMessage()

    /** Reset entity */
    public void reset() {
        setMDEntryTypeSet(MDENTRYTYPESET_UNKNOWN);
        mNoRelatedSym.clear();
        // Default trading session, kept unless a 386 group or setter replaces it.
        setTradingSessionID("FXCM");
        setTradingSessionSubID("");
		
        // Requests subscribe unless told otherwise.
        setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
        setMDReqID(null);

        // Tick is the default interval, so a new request builds tick entry codes.
        setFXCMTimingInterval(FXCMTimingIntervalFactory.TICK);
        setFXCMStartDate(null);
        setFXCMStartTime(null);
        setFXCMEndDate(null);
        setFXCMEndTime(null);
        setFXCMNoSnapshot(0);
        setMDUpdateType(0);
        setIncludeWeekends(false);
    }

    /** Check object integrity 
     *  @return true if MDEntryTypeSet is valid and there are related symbols, otherwise false */
    public boolean isValid() {
        boolean ret = false;
        // Only these exact combinations pass. TICKRATIO equals ALL (0x07), BIDEXTRA is 0x09,
        // ASKEXTRA 0x0A, TICKEXTRA 0x0B and TICKALL 0x0F. A lone HLO or any set with the
        // TICKVOLUME bit, e.g. BIDASK|TICKVOLUME (0x13), returns false.
        switch (getMDEntryTypeSet()) {
            case MDENTRYTYPESET_BID:
            case MDENTRYTYPESET_ASK:
            case MDENTRYTYPESET_BIDASK:
            case MDENTRYTYPESET_ALL:
            case MDENTRYTYPESET_BIDEXTRA:
            case MDENTRYTYPESET_ASKEXTRA:
            case MDENTRYTYPESET_TICKEXTRA:
            case MDENTRYTYPESET_TICKALL:
                ret = !mNoRelatedSym.isEmpty();
                break;
        } // switch
        return ret;
    } // isValid()

    /** Adds the bit for the given MDEntryType to the entry type set; unknown types reset the set. */
    private void collectMDEntryTypeSet(final String aEntryType) {
        // The entry codes mean different things per interval ("4" is a session open on ticks but
        // the bid open on bars), so this relies on the timing interval already being set. fill()
        // sets it from 9011/9075 before reading the 267 list.
        if (getFXCMTimingInterval().equals(FXCMTimingIntervalFactory.TICK)) {
            
            if (aEntryType.equals("0")) {
                // Bid tick
                mMDEntryTypeSet |= MDENTRYTYPESET_BID;
            }
            else if (aEntryType.equals("1")) {
                // Offer tick
                mMDEntryTypeSet |= MDENTRYTYPESET_ASK;
            }
            else if (aEntryType.equals("7") ||
                     aEntryType.equals("8") )
            {
                // Trading session High and Low
                mMDEntryTypeSet |= MDENTRYTYPESET_HLO;
            }
            else if (aEntryType.equals("B") ||
                     aEntryType.equals("F") ||
                     aEntryType.equals("G"))
            {
                // Open, High and Low for ask
                mMDEntryTypeSet |= MDENTRYTYPESET_EXTRA;
            }
            else if (aEntryType.equals("D") ||
                     aEntryType.equals("E") )
            {
                // High and Low for bid
                mMDEntryTypeSet |= MDENTRYTYPESET_EXTRA;
            }
            else if (!aEntryType.equals("4") )
            {
                // not BID/ASK/OPEN
                setMDEntryTypeSet(MDENTRYTYPESET_UNKNOWN);
            }
        }
        else { // not MDIR

            if (aEntryType.equals("4") ||
                aEntryType.equals("5") ||
                aEntryType.equals("D") ||
                aEntryType.equals("E"))
            {
                // Bid for timing interval other than tick
                mMDEntryTypeSet |= MDENTRYTYPESET_BID;
            }
            else if ( aEntryType.equals("B") ||
                    aEntryType.equals("C") ||
                    aEntryType.equals("F") ||
                    aEntryType.equals("G") )
            {
                // Ask for timing interval other than tick
                mMDEntryTypeSet |= MDENTRYTYPESET_ASK;
            }
            else if (aEntryType.equals("H")) {
                // Volume
                mMDEntryTypeSet |= MDENTRYTYPESET_TICKVOLUME;
            }
            else {
                setMDEntryTypeSet(MDENTRYTYPESET_UNKNOWN);
            }
        }
    }

    /** Fill object from message
     *  @param aMsg message
     *  @return true if the fill was successful, otherwise false */
    public boolean fill(final IMessage aMsg) {
        // Clears earlier state so tags missing from the message do not keep old values. Response
        // format and price stream are overwritten directly below, becoming null when their tags
        // are absent.
        reset();
        // Market Data Request entity type
        boolean ret = false;
        if ( aMsg != null )
        {
            // Mandatory values
            // 262 - MD Req id
            setMDReqID(aMsg.getValueString("262"));
            // 263 - subscription request type
            setSubscriptionRequestType(aMsg.getValueString("263"));
            setMDUpdateType(aMsg.getValueInt("265"));
            // 9011 and 9075
            // 9011 - interval type + 9075 - interval
            // can merge interval code from two tags in one integer
            int mainTICode = aMsg.getValueInt("9011");
            String auxTICode = aMsg.getValueString("9075");
            // A missing 9075 is passed on as an empty auxiliary code, never as null.
            if(auxTICode ==null) auxTICode = "";
            // Merges the main code from 9011 and the auxiliary code from 9075 into one stored
            // interval code. toMessage() splits it back with storageToMessageIntervalCodes().
            int interval = FXCMTimingIntervalFactory.messageToStorageIntervalCode(mainTICode, auxTICode);
            setFXCMTimingInterval(FXCMTimingIntervalFactory.toCode(interval));

            // Optional fields
            String s;
            // Start day and time
            s = aMsg.getValueString("9012");
            if (s != null) setFXCMStartDate(new UTCDate(s));
            s = aMsg.getValueString("9013");
            if (s != null) setFXCMStartTime(new UTCTimeOnly(s));
            // End day and Time
            s = aMsg.getValueString("9014");
            if (s != null) setFXCMEndDate(new UTCDate(s));
            s = aMsg.getValueString("9015");
            if (s != null) setFXCMEndTime(new UTCTimeOnly(s));

            // Response format - 9074
            setResponseFormat(aMsg.getValueString("9074"));

            // Number of snapshots before unsubscribe operation
            setFXCMNoSnapshot(aMsg.getValueInt("9021"));
 
            // "9072" - what stream to use on History calls
            setPriceStream(aMsg.getValueString("9072"));

            // Related symbols
            // 146 - number of related symbol
            IFieldGroupList grl = aMsg.getValueList("146");
            if (grl != null) {
                IFieldGroup gr;
                // Symbol groups without tag 55 are skipped.
                for (gr = grl.getFirst() ; gr != null ; gr = grl.getNext()) {
                    s = gr.getValueString("55");
                    if (s != null) {
                        Instrument instr = new Instrument(s);
                        // FXCM Private Tag
                        // 9000 - FXCM Instrument ID
                        instr.setFXCMSymID(gr.getValueInt("9000"));
                        // 9001 - FXCM Symbol precision
                        instr.setFXCMSymPrecision(gr.getValueInt("9001"));
                        // Add instrument
                        addRelatedSymbol(instr);
                    }
                }

                // MDEntryTypes
                // 267 - MDEntryType group list
                grl = aMsg.getValueList("267");
                // Entry types are read only when the message has a 146 list. Without it the set
                // stays UNKNOWN, and isValid() would fail anyway for lack of symbols.
                if (grl != null) {
                    for (gr = grl.getFirst() ; gr != null ; gr = grl.getNext()) {
                        // 269 - MDEntryType
                        s = gr.getValueString("269");
                        collectMDEntryTypeSet(s);
                    } // for
                } // if
            }

            // Trading session ID, Sub ID
            grl = aMsg.getValueList("386");
            // The trading session comes from the first 386 group only. The fill result is decided
            // here, so a message without a 386 group returns false even with symbols and entry
            // types present.
            if (grl != null) {
                IFieldGroup gr = grl.getFirst();
                if (gr != null) {
                    // 336 - TradingSessionID
                    setTradingSessionID(gr.getValueString("336"));
                    // 625 - Sub ID
                    setTradingSessionSubID(gr.getValueString("625"));
                    // Check the fill result
                    ret = isValid();
                } // if
            } // if

            // Only the exact lowercase string "true" turns the flag on. A missing tag or any other
            // text leaves it false.
            setIncludeWeekends("true".equals(aMsg.getValueString("9100")));
        }

        return ret;
    } // fill()

    /** Same as fill. */
    public boolean update(final IMessage aMsg) {
        // Replaces the whole state as fill() does. Fields are not merged with earlier values.
        return fill(aMsg);
    }

    /** Uses the Market Data Request ID as request ID.
     */
    public String getRequestID() {
        return getMDReqID();
    }

    /** Gets response format.
     * @return response format
     */
    public String getResponseFormat() {
        return mResponseFormat;
    }

    /** Sets response format.
     * @param aResponseFormat response format
     */
    public void setResponseFormat(final String aResponseFormat) {
        mResponseFormat = aResponseFormat;
    }

    /**
     * Gets message making time.
     * @return making time in milliseconds
     */
    public long getMakingTime() {
        // Set once at construction. Neither reset() nor fill() changes it, so a reused object
        // keeps its first time.
        return mMakingTime;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("MarketDataRequest");
        sb.append("{mMDReqID='").append(mMDReqID).append('\'');
        sb.append(", mSubscriptionRequestType=").append(mSubscriptionRequestType);
        sb.append(", mMDEntryTypeSet=").append(mMDEntryTypeSet);
        sb.append(", mNoRelatedSym=").append(mNoRelatedSym);
        sb.append(", mTradingSessionID='").append(mTradingSessionID).append('\'');
        sb.append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\'');
        sb.append(", mFXCMTimingInterval=").append(mFXCMTimingInterval);
        sb.append(", mFXCMStartDate=").append(mFXCMStartDate);
        sb.append(", mFXCMStartTime=").append(mFXCMStartTime);
        sb.append(", mFXCMEndDate=").append(mFXCMEndDate);
        sb.append(", mFXCMEndTime=").append(mFXCMEndTime);
        sb.append(", mFXCMNoSnapshot=").append(mFXCMNoSnapshot);
        sb.append(", mResponseFormat='").append(mResponseFormat).append('\'');
        sb.append(", mMakingTime=").append(mMakingTime);
        sb.append(", mPriceStream=").append(mPriceStream);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Inner class Market Data Request Entity type.
     */
    private static class MarketDataRequestType extends ACode {
        // Constructor
        MarketDataRequestType() {
            // MsgType - "V"
            super("V", "MarketDataRequestType", "");
        }
    } // class MarketDataRequestType
} // class MarketDataRequest
