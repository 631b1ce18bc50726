/*
 * Holds one market data snapshot for an instrument, either a single tick or a consolidated bar,
 * and converts it to and from a message of type "W". In that message a repeating group carries one
 * entry per price. fill resets the object, reads the instrument and header fields, then passes
 * each group entry through updateEntry, which routes its price to a bid, ask, low, high, open or
 * close field by entry type and by the current timing interval. toMessage walks the same fields in
 * reverse, filtered by a bitmask of wanted entry kinds. Both directions branch on whether the
 * timing interval equals the tick interval, so it must be set first. As an entity, the snapshot
 * derives a cached key from session, sub-session, symbol, interval and, for bars, date and time,
 * and each setter of those fields drops the cache.
 */
package com.pridaria.fix.entity;

import com.pridaria.GenericException;
import com.pridaria.entity.GenericPK;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.entity.IStatus;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.pretrade.inner.MarketDataEntry;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

import java.io.PrintStream;
import java.text.ParseException;
import java.util.Date;

/**
 * Snapshot of market data
 */
public class MarketDataSnapshot
	extends com.pridaria.fix.pretrade.MarketDataSnapshot
	implements IEntity {

	private static final long serialVersionUID = 5855439086243789648L;

	/**
	 * Cached key built lazily by getPK; it is set back to null whenever a field it is built from
	 * changes, so the next getPK call rebuilds it.
	 */
	private IPK mPK;
	/**
	 * Wall-clock milliseconds of the last touch() call; both constructors set it.
	 */
	private long mTouchTime;

	/**
	 * Prices start at 0, and 0 means absent: toMessage skips any entry whose price is 0, and
	 * updateEntry ignores incoming zero prices.
	 */
	private double mAskLow;
	private double mAskHigh;
	private double mAskOpen;
	private double mAskClose;

	/**
	 * Overall low and high, read and written only in tick mode, as entry types "8" and "7".
	 */
	private double mLow;
	private double mHigh;

	private double mBidLow;
	private double mBidHigh;
	private double mBidOpen;
	private double mBidClose;

	private String mBidId;
	private String mBidQuoteCondition;
	/**
	 * -1 marks a quote type that was not received; toMessage then leaves the field out.
	 */
	private int mBidQuoteType;
	/**
	 * One timestamp holds both the expiry date and the expiry time; the date setters and time
	 * setters each replace only their own part of it.
	 */
	private UTCTimestamp mBidExpireTimeStamp;
	private String mBidOriginator;
	private String mBidCurrency;
	/**
	 * -1 marks a size that was not received; toMessage then leaves the field out.
	 */
	private double mBidEntrySize;

	private String mAskId;
	private String mAskQuoteCondition;
	private int mAskQuoteType;
	private UTCTimestamp mAskExpireTimeStamp;
	private String mAskOriginator;
	private String mAskCurrency;
	private double mAskEntrySize;

	/**
	 * Sent only in bar mode, and only when bit 0x10 of the entry mask is set.
	 */
	private int mTickVolume;

	/**
	 * Instantiates a new Market data snapshot.
	 */
	public MarketDataSnapshot() {

		super();

		// Records construction as the first touch, so lastTouch reports when the object was
		// created.
		touch();

	}

	/**
	 * Instantiates a new Market data snapshot.
	 *
	 * @param aMarketDataSnapshot the market data snapshot
	 */
	public MarketDataSnapshot(com.pridaria.fix.pretrade.MarketDataSnapshot aMarketDataSnapshot) {

		super(aMarketDataSnapshot);

		// Stamps the copy with the current time rather than the source's touch time.
		touch();

	}

	/**
	 * Copy.
	 *
	 * @param aMarketDataSnapshot the market data snapshot
	 */
	@Override
	protected void copy(com.pridaria.fix.pretrade.MarketDataSnapshot aMarketDataSnapshot) {

		super.copy(aMarketDataSnapshot);

		// Only the key is carried over here, and it is the source's own IPK object, so both
		// snapshots share that reference until one of them changes a key field.
		if (aMarketDataSnapshot instanceof MarketDataSnapshot) {
			mPK = ((MarketDataSnapshot)aMarketDataSnapshot).mPK;
		}

	}

	@Override
	public long lastTouch() {
		return mTouchTime;
	}

	@Override
	public void touch() {
		mTouchTime = System.currentTimeMillis();
	}

	@Override
	public void setTradingSessionID(String aTradingSessionID) {
		super.setTradingSessionID(aTradingSessionID);
		// Each of these six setters changes a field that getPK builds the key from, so each one
		// discards the cached key.
		mPK = null;
	}

	@Override
	public void setTradingSessionSubID(String aTradingSessionSubID) {
		super.setTradingSessionSubID(aTradingSessionSubID);
		mPK = null;
	}

	@Override
	public void setInstrument(Instrument aInstrument) {
		super.setInstrument(aInstrument);
		mPK = null;
	}

	@Override
	public void setTime(UTCTimeOnly aTime) {
		super.setTime(aTime);
		mPK = null;
	}

	@Override
	public void setDate(UTCDate aDate) {
		super.setDate(aDate);
		mPK = null;
	}

	@Override
	public void setFXCMTimingInterval(IFXCMTimingInterval aInterval) {
		super.setFXCMTimingInterval(aInterval);
		mPK = null;
	}

	/**
	 * Sets ask low.
	 *
	 * @param aAskLow the ask low
	 */
	@Override
	public void setAskLow(double aAskLow) {
		mAskLow = aAskLow;
	}

	/**
	 * Sets ask high.
	 *
	 * @param aAskHigh the ask high
	 */
	@Override
	public void setAskHigh(double aAskHigh) {
		mAskHigh = aAskHigh;
	}

	/**
	 * Sets ask open prices.
	 *
	 * @param aAskOpen the ask open price
	 */
	@Override
	public void setAskOpen(double aAskOpen) {
		mAskOpen = aAskOpen;
	}

	/**
	 * Sets ask close.
	 *
	 * @param aAskClose the ask close
	 */
	@Override
	public void setAskClose(double aAskClose) {
		mAskClose = aAskClose;
	}

	/**
	 * Sets low.
	 *
	 * @param aLow the low
	 */
	@Override
	public void setLow(double aLow) {
		mLow = aLow;
	}

	/**
	 * Sets high.
	 *
	 * @param aHigh the high
	 */
	@Override
	public void setHigh(double aHigh) {
		mHigh = aHigh;
	}

	/**
	 * Sets bid low.
	 *
	 * @param aBidLow the bid low
	 */
	@Override
	public void setBidLow(double aBidLow) {
		mBidLow = aBidLow;
	}

	/**
	 * Sets bid high.
	 *
	 * @param aBidHigh the bid high
	 */
	@Override
	public void setBidHigh(double aBidHigh) {
		mBidHigh = aBidHigh;
	}

	/**
	 * Sets bid open price.
	 *
	 * @param aBidOpen the bid open
	 */
	@Override
	public void setBidOpen(double aBidOpen) {
		mBidOpen = aBidOpen;
	}

	/**
	 * Sets bid close.
	 *
	 * @param aBidClose the bid close
	 */
	@Override
	public void setBidClose(double aBidClose) {
		mBidClose = aBidClose;
	}

	/**
	 * These protected readers return the stored prices as they are, zeros included; toMessage
	 * tests them against 0 to decide which entries to emit.
	 */
	@Override
	protected double _getAskLow() { return mAskLow; }

	@Override
	protected double _getAskHigh() { return mAskHigh; }

	@Override
	protected double _getAskOpen() { return mAskOpen; }

	@Override
	protected double _getAskClose() { return mAskClose; }

	@Override
	protected double _getLow() { return mLow; }

	@Override
	protected double _getHigh() { return mHigh; }

	@Override
	protected double _getBidLow() { return mBidLow; }

	@Override
	protected double _getBidHigh() { return mBidHigh; }

	@Override
	protected double _getBidOpen() { return mBidOpen; }

	@Override
	protected double _getBidClose() { return mBidClose; }

	@Override
	protected int _getTickVolume() { return mTickVolume; }

	/**
	 * Fills the entry time, trading session, quote and condition fields of the group.
	 *
	 * @param aGroup the group
	 * @param aTradingSessionID the trading session id
	 * @param aTradingSessionSubID the trading session sub id
	 */
	protected void fillEntryTime(
			IFieldGroup aGroup,
			String aTradingSessionID,
			String aTradingSessionSubID) {

		// Date and time are written only when present; the date comes from getDate in both modes.
		if (getDate() != null) {
			aGroup.setValue("272", getDate().toString());
		}

		// A tick entry carries the tick's own time, and a bar entry carries the bar time from
		// getTime.
		if (FXCMTimingIntervalFactory.TICK.equals(getFXCMTimingInterval())) {
			if (getTickTime() != null) {
				aGroup.setValue("273", getTickTime().toString());
			}
		}
		else {
			if (getTime() != null) {
				aGroup.setValue("273", getTime().toString());
			}
		}

		// An empty session string is treated like null and left out.
		if (aTradingSessionID != null && aTradingSessionID.length() > 0) {
			aGroup.setValue("336", aTradingSessionID);
		}

		if (aTradingSessionSubID != null && aTradingSessionSubID.length() > 0) {
			aGroup.setValue("625", aTradingSessionSubID);
		}

		if (getQuoteID() != null) {
			aGroup.setValue("299", getQuoteID());
		}

		// Only tick entries get the originator and a condition of "A" when tradeable or "B"
		// otherwise. fill maps any condition containing "A" back to tradeable, so the flag
		// survives a round trip.
		if (getFXCMTimingInterval().equals(FXCMTimingIntervalFactory.TICK)) {

			if (getOriginator() != null) {
				aGroup.setValue("282", getOriginator());
			}

			aGroup.setValue("276", isTradeable() ? "A" : "B");

		}

	}

	@Override
	public IMessage toMessage(String aSID, IMessageFactory aFactory) {

		// Default mask 7 sets bits 1, 2 and 4. In tick mode this yields bid, ask, overall low and
		// overall high entries. In bar mode it yields the four bid and four ask bar prices but no
		// tick volume, since bit 0x10 is clear.
		return toMessage(aSID, null, null, null, 7, aFactory);

	}

	@Override
	public IMessage toMessage(
			String aSID,
			String aTradingSessionID,
			String aTradingSessionSubID,
			String aRequestID,
			int aMDEntryTypeSet,
			IMessageFactory aFactory) {

		IMessage ret = null;

		// An explicit argument wins, and null falls back to the value stored on the snapshot; the
		// same rule applies to both session IDs below.
		String req = aRequestID;
		if (req == null) {
			req = getMDReqID();
		}

		String tsid = aTradingSessionID;
		if (tsid == null) {
			tsid = getTradingSessionID();
		}

		String tssubid = aTradingSessionSubID;
		if (tssubid == null) {
			tssubid = getTradingSessionSubID();
		}

		try {

			// Any exception from here on, such as a null instrument or interval, is caught below
			// and turns the result into null.
			ret = aFactory.createMessage(aSID, "W");

			if (getFXCMMsgID() != null) {
				ret.setValue("9039", getFXCMMsgID().longValue());
			}
			ret.setValue("55", getInstrument().getSymbol());
			ret.setValue("9000", getInstrument().getFXCMSymID());
			ret.setValue("9001", getInstrument().getFXCMSymPrecision());
			ret.setValue("9002", getInstrument().getFXCMSymPointSize());
			int product = getInstrument().getProduct();
			// Product is written only when it lies in 1..13; fill applies the same range when
			// reading, so an out-of-range value is dropped in both directions.
			if (product >= 1 && product <= 13) {
				ret.setValue("460", product);
			}
			ret.setValue("231", getInstrument().getContractMultiplier());
			ret.setValue("228", getInstrument().getFactor());
			ret.setValue("461", getInstrument().getCFICode());
			ret.setValue("167", getInstrument().getSecurityType());
			ret.setValue("9005", getInstrument().getFXCMSymSortOrder());
			ret.setValue("9080", getInstrument().getFXCMProductID());
			ret.setValue("9090", getInstrument().getFXCMCondDistStop());
			ret.setValue("9091", getInstrument().getFXCMCondDistLimit());
			ret.setValue("9092", getInstrument().getFXCMCondDistEntryStop());
			ret.setValue("9093", getInstrument().getFXCMCondDistEntryLimit());
			ret.setValue("9094", getInstrument().getFXCMMaxQuantity());
			ret.setValue("9095", getInstrument().getFXCMMinQuantity());
			ret.setValue("9096", getInstrument().getFXCMTradingStatus());
			ret.setValue("262", req);
			ret.setValue("9072", getPriceStream());

			IFieldGroup gr;
			// Entries are appended to this list in the order they are built below, and the list is
			// attached to the message at the end.
			IFieldGroupList grl = aFactory.createFieldGroupList();

			if (getFXCMTimingInterval().equals(FXCMTimingIntervalFactory.TICK)) {

				/*
				 * Tick data mode
				 */
				if (_getBidClose() != 0 && (aMDEntryTypeSet & 1) != 0) {

					gr = aFactory.createFieldGroup();

					// The entry ID is built from the symbol ID, entry type, 0 and the side's
					// originator; the aggregate entries further down pass null as originator.
					gr.setValue("278" , MarketDataEntry.createEntryID(
							getInstrument().getFXCMSymID(),
							"0",
							0,
							getBidOriginator()));

					gr.setValue("269", "0");

					// The instrument formats the price, so its precision settings decide the
					// number of decimals.
					gr.setValue("270", getInstrument().priceToString(_getBidClose()));

					fillEntryTime(gr, tsid, tssubid);

					// This runs after fillEntryTime, so a stored bid quote condition replaces the
					// "A"/"B" value written there, and a bid originator likewise replaces the
					// snapshot originator.
					if (getBidQuoteCondition() != null) {
						gr.setValue("276", getBidQuoteCondition());
					}

					// Only -1 suppresses the field; any other value, 0 included, is written.
					if (getBidQuoteType() != -1) {
						gr.setValue("537", getBidQuoteType());
					}

					// The expiry timestamp supplies two fields: its date part alone and its full
					// text.
					if (getBidExpireTimestamp() != null) {
						gr.setValue("432", getBidExpireTimestamp().toStringDateOnly());
						gr.setValue("126", getBidExpireTimestamp().toString());
					}

					if (getBidOriginator() != null) {
						gr.setValue("282", getBidOriginator());
					}

					// For a TradingSecurity that is not forex, the currency is its own; otherwise
					// it is the first three characters of the symbol, e.g. "EUR/USD" gives "EUR".
					if (getInstrument() != null && getInstrument().getSymbol() != null) {
						boolean set = false;
						if (getInstrument() instanceof TradingSecurity) {
							TradingSecurity ts = (TradingSecurity)getInstrument();
							if (!ts.isForex()) {
								gr.setValue("15", ts.getCurrency());
								set = true;
							}
						}
						if (!set) {
							gr.setValue("15", getInstrument().getSymbol().substring(0, 3));
						}
					}

					// -1 marks a missing size and suppresses the field.
					if (getBidEntrySize() != -1) {
						gr.setValue("271", getBidEntrySize());
					}

					grl.put(gr);

				}

				// Mirrors the bid block with bit 2, entry type "1" and the ask-side fields.
				if (_getAskClose() != 0 && (aMDEntryTypeSet & 2) != 0) {

					gr = aFactory.createFieldGroup();

					gr.setValue("278" , MarketDataEntry.createEntryID(
							getInstrument().getFXCMSymID(),
							"1",
							0,
							getAskOriginator()));

					gr.setValue("269", "1");

					gr.setValue("270", getInstrument().priceToString(_getAskClose()));

					fillEntryTime(gr, tsid, tssubid);

					if (getAskQuoteCondition() != null) {
						gr.setValue("276", getAskQuoteCondition());
					}

					if (getAskQuoteType() != -1) {
						gr.setValue("537", getAskQuoteType());
					}

					if (getAskExpireTimestamp() != null) {
						gr.setValue("432", getAskExpireTimestamp().toStringDateOnly());
						gr.setValue("126", getAskExpireTimestamp().toString());
					}

					if (getAskOriginator() != null) {
						gr.setValue("282", getAskOriginator());
					}

					if (getInstrument() != null && getInstrument().getSymbol() != null) {
						boolean set = false;
						if (getInstrument() instanceof TradingSecurity) {
							TradingSecurity ts = (TradingSecurity)getInstrument();
							if (!ts.isForex()) {
								gr.setValue("15", ts.getCurrency());
								set = true;
							}
						}
						if (!set) {
							gr.setValue("15", getInstrument().getSymbol().substring(0, 3));
						}
					}

					if (getAskEntrySize() != -1) {
						gr.setValue("271", getAskEntrySize());
					}

					grl.put(gr);

				}

				// Overall low ("8") and high ("7") need bits 1, 2 and 4 all set, so mask 3 skips
				// them. These aggregate entries carry only ID, type and price, with no time or
				// session fields.
				if ((aMDEntryTypeSet & 1) != 0 &&
					(aMDEntryTypeSet & 2) != 0 &&
					(aMDEntryTypeSet & 4) != 0) {

					if (_getLow() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"8",
								0,
								null));

						gr.setValue("269", "8");

						gr.setValue("270", getInstrument().priceToString(_getLow()));

						grl.put(gr);

					}

					if (_getHigh() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"7",
								0,
								null));

						gr.setValue("269", "7");

						gr.setValue("270", getInstrument().priceToString(_getHigh()));

						grl.put(gr);

					}

				}

				// Bid open, high and low need bits 1 and 8; e.g. mask 9 emits them and mask 7 does
				// not.
				if ((aMDEntryTypeSet & 1) != 0 &&
					(aMDEntryTypeSet & 8) != 0) {

					if (_getBidOpen() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"4",
								0,
								null));

						gr.setValue("269", "4");

						gr.setValue("270", getInstrument().priceToString(_getBidOpen()));

						grl.put(gr);

					}

					if (_getBidHigh() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"D",
								0,
								null));

						gr.setValue("269", "D");

						gr.setValue("270", getInstrument().priceToString(_getBidHigh()));

						grl.put(gr);

					}

					if (_getBidLow() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"E",
								0,
								null));

						gr.setValue("269", "E");

						gr.setValue("270", getInstrument().priceToString(_getBidLow()));

						grl.put(gr);

					}

				}

				// Ask open, low and high need bits 2 and 8; e.g. mask 10 emits them without any
				// bid aggregates.
				if ((aMDEntryTypeSet & 2) != 0 &&
					(aMDEntryTypeSet & 8) != 0) {

					if (_getAskOpen() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"B",
								0,
								null));

						gr.setValue("269", "B");

						gr.setValue("270", getInstrument().priceToString(_getAskOpen()));

						grl.put(gr);

					}

					if (_getAskLow() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"G",
								0,
								null));

						gr.setValue("269", "G");

						gr.setValue("270", getInstrument().priceToString(_getAskLow()));

						grl.put(gr);

					}

					if (_getAskHigh() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"F",
								0,
								null));

						gr.setValue("269", "F");

						gr.setValue("270", getInstrument().priceToString(_getAskHigh()));

						grl.put(gr);

					}

				}

			}
			else {

				/*
				 * Consolidated bar data mode
				 */

				if ((aMDEntryTypeSet & 1) != 0) {

					// In bar mode, bit 1 selects all four bid prices, each sent only if non-zero.
					// Bid close uses entry type "5" here instead of the tick-mode "0".
					if (_getBidOpen() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"4",
								0,
								null));

						gr.setValue("269", "4");

						gr.setValue("270", getInstrument().priceToString(_getBidOpen()));

						// Only the open entry of each side gets the date, time and session fields;
						// the close, low and high entries carry price only.
						fillEntryTime(gr, tsid, tssubid);

						grl.put(gr);
					}

					if (_getBidClose() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"5",
								0,
								null));

						gr.setValue("269", "5");

						gr.setValue("270", getInstrument().priceToString(_getBidClose()));

						grl.put(gr);

					}

					if (_getBidLow() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"E",
								0,
								null));

						gr.setValue("269", "E");

						gr.setValue("270", getInstrument().priceToString(_getBidLow()));

						grl.put(gr);

					}

					if (_getBidHigh() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"D",
								0,
								null));

						gr.setValue("269", "D");

						gr.setValue("270", getInstrument().priceToString(_getBidHigh()));

						grl.put(gr);

					}

				}

				if ((aMDEntryTypeSet & 2) != 0) {

					if (_getAskOpen() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"B",
								0,
								null));

						gr.setValue("269", "B");

						gr.setValue("270", getInstrument().priceToString(_getAskOpen()));

						fillEntryTime(gr, tsid, tssubid);

						grl.put(gr);

					}

					// Ask close is type "C" in bar mode, matching the bar branch of updateEntry.
					if (_getAskClose() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"C",
								0,
								null));

						gr.setValue("269", "C");

						gr.setValue("270", getInstrument().priceToString(_getAskClose()));

						grl.put(gr);

					}

					if (_getAskLow() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"G",
								0,
								null));

						gr.setValue("269", "G");

						gr.setValue("270", getInstrument().priceToString(_getAskLow()));

						grl.put(gr);

					}

					if (_getAskHigh() != 0) {

						gr = aFactory.createFieldGroup();

						gr.setValue("278" , MarketDataEntry.createEntryID(
								getInstrument().getFXCMSymID(),
								"F",
								0,
								null));

						gr.setValue("269", "F");

						gr.setValue("270", getInstrument().priceToString(_getAskHigh()));

						grl.put(gr);

					}

				}

				// Tick volume is sent as a decimal integer string whenever bit 0x10 is set, even
				// when it is 0.
				if ((aMDEntryTypeSet & 0x10) != 0) {

					gr = aFactory.createFieldGroup();

					gr.setValue("278" , MarketDataEntry.createEntryID(
							getInstrument().getFXCMSymID(),
							"H",
							0,
							null));

					gr.setValue("269", "H");

					gr.setValue("270", Integer.toString(_getTickVolume()));

					grl.put(gr);

				}

			}

			// The group list is attached even when it is empty, e.g. when the mask is 0 or every
			// price is 0.
			ret.setValue("268", grl);

			/*
			 * Format time interval according to the protocol
			 */

			if (getFXCMTimingInterval() != null) {
				// The stored interval code maps to two message codes: element 0 goes to 9011 and
				// element 1 to 9075. fill reverses this with messageToStorageIntervalCode.
				String[] messageCodes = FXCMTimingIntervalFactory.storageToMessageIntervalCodes(
						getFXCMTimingInterval().getCode());
				ret.setValue("9011", messageCodes[0]);
				ret.setValue("9075", messageCodes[1]);
			}

			// The continuous flag is written in both modes.
			ret.setValue("9020", getFXCMContinuousFlag());

		}
		catch (Exception e) {
			// A message that could not be completed is not returned.
			ret = null;
		}

		// ret is null if any step of building the message failed.
		return ret;

	}

	@Override
	public void reset() {

		// Clears the parent state, then every price and quote field here. Quote type and entry
		// size become 0 rather than the -1 that fill uses for missing values, so toMessage would
		// write them.
		super.reset();

		mAskLow = 0;
		mAskHigh = 0;
		mAskOpen = 0;
		mAskClose = 0;

		mLow = 0;
		mHigh = 0;

		mBidLow = 0;
		mBidHigh = 0;
		mBidOpen = 0;
		mBidClose = 0;

		mBidId = null;
		mBidQuoteCondition = null;
		mBidQuoteType = 0;
		mBidExpireTimeStamp = null;
		mBidOriginator = null;
		mBidCurrency = null;
		mBidEntrySize = 0;

		mAskId = null;
		mAskQuoteCondition = null;
		mAskQuoteType = 0;
		mAskExpireTimeStamp = null;
		mAskOriginator = null;
		mAskCurrency = null;
		mAskEntrySize = 0;

	}

	/**
	 * Stores one incoming price by entry type and returns whether the type was recognised. Tick
	 * mode uses "0"/"1" for bid/ask close plus "8"/"7" for overall low/high. Bar mode uses "5"/"C"
	 * for the closes and has no overall low/high. The open, low and high letters are the same in
	 * both modes. E.g. in bar mode, type "0" returns false and changes nothing.
	 */
	private boolean updateEntry(
			String aType,
			double aPx,
			String aDate,
			String aTime,
			String aQuoteID,
			String aOriginator,
			String aCondition) {

		boolean ret = false;

		// A null type or a zero price is ignored, which is why 0 also serves as the absent marker
		// on output.
		if (aType != null && aPx != 0) {

			// The interval must already be set; fill sets it before looping over the entries.
			if (getFXCMTimingInterval().equals(FXCMTimingIntervalFactory.TICK)) {

				if (aType.equals("0")) {
					setBidClose(aPx);
					ret = true;
				}
				else if (aType.equals("1")) {
					setAskClose(aPx);
					ret = true;
				}
				else if (aType.equals("8")) {
					setLow(aPx);
					ret = true;
				}
				else if (aType.equals("7")) {
					setHigh(aPx);
					ret = true;
				}
				else if (aType.equals("4")) {
					setBidOpen(aPx);
					ret = true;
				}
				else if (aType.equals("B")) {
					setAskOpen(aPx);
					ret = true;
				}
				else if (aType.equals("E")) {
					setBidLow(aPx);
					ret = true;
				}
				else if (aType.equals("G")) {
					setAskLow(aPx);
					ret = true;
				}
				else if (aType.equals("D")) {
					setBidHigh(aPx);
					ret = true;
				}
				else if (aType.equals("F")) {
					setAskHigh(aPx);
					ret = true;
				}

			}
			else {
				if (aType.equals("4")) {
					setBidOpen(aPx);
					ret = true;
				}
				else if (aType.equals("B")) {
					setAskOpen(aPx);
					ret = true;
				}
				else if (aType.equals("5")) {
					setBidClose(aPx);
					ret = true;
				}
				else if (aType.equals("C")) {
					setAskClose(aPx);
					ret = true;
				}
				else if (aType.equals("E")) {
					setBidLow(aPx);
					ret = true;
				}
				else if (aType.equals("G")) {
					setAskLow(aPx);
					ret = true;
				}
				else if (aType.equals("D")) {
					setBidHigh(aPx);
					ret = true;
				}
				else if (aType.equals("F")) {
					setAskHigh(aPx);
					ret = true;
				}
			}
			// Date, time, quote ID, originator and condition are applied only for a recognised
			// entry. When several entries are recognised, the last one's values win.
			if (ret) {
				if (aDate != null) {
					setDate(aDate);
				}
				if (aTime != null) {
					setTime(aTime);
				}
				if (aQuoteID != null && aQuoteID.length() > 0) {
					setQuoteID(aQuoteID);
				}
				if (aOriginator != null && aOriginator.length() > 0) {
					setOriginator(aOriginator);
				}
				if (aCondition != null && aCondition.length() > 0) {
					// Any condition containing "A" marks the snapshot tradeable, and any other
					// non-empty condition marks it not tradeable.
					setTradeable(aCondition.contains("A"));
				}
			}

		}

		return ret;

	}

	@Override
	public boolean fill(IMessage aMsg) {

		boolean ret = false;

		// Starts from a clean state, so no price or quote field survives from a previous message.
		reset();

		// A message ID of 0 is treated as absent and leaves the ID unset.
		long id = aMsg.getValueLong("9039");
		if (id != 0) {
			setFXCMMsgID(id);
		}

		setMDReqID(aMsg.getValueString("262"));

		/*
		 * Parse time interval for a message
		 */
		int mainTICode = aMsg.getValueInt("9011");
		// A missing auxiliary interval code is passed on as an empty string.
		String auxTICode = aMsg.getValueString("9075");
		if (auxTICode == null) {
			auxTICode = "";
		}

		int interval = FXCMTimingIntervalFactory.messageToStorageIntervalCode(
				mainTICode,
				auxTICode);

		// Setting the interval, and the instrument just below, also drops any cached key.
		setFXCMTimingInterval(FXCMTimingIntervalFactory.toCode(interval));

		// A new Instrument is built from symbol, symbol ID and precision, and the remaining
		// instrument fields are then set one by one on it.
		setInstrument(new Instrument(
				aMsg.getValueString("55"),
				aMsg.getValueInt("9000"),
				aMsg.getValueInt("9001")));

		getInstrument().setFXCMSymPointSize(aMsg.getValueDouble("9002"));
		getInstrument().setFXCMSymSortOrder(aMsg.getValueInt("9005"));

		// Same 1..13 product range that toMessage applies when writing.
		int product = aMsg.getValueInt("460");
		if (product >= 1 && product <= 13) {
			getInstrument().setProduct(product);
		}

		getInstrument().setContractMultiplier(aMsg.getValueDouble("231"));
		getInstrument().setFactor(aMsg.getValueInt("228"));
		getInstrument().setCFICode(aMsg.getValueString("461"));
		getInstrument().setSecurityType(aMsg.getValueString("167"));

		getInstrument().setFXCMProductID(aMsg.getValueInt("9080"));
		getInstrument().setFXCMCondDistStop(aMsg.getValueDouble("9090"));
		getInstrument().setFXCMCondDistLimit(aMsg.getValueDouble("9091"));
		getInstrument().setFXCMCondDistEntryStop(aMsg.getValueDouble("9092"));
		getInstrument().setFXCMCondDistEntryLimit(aMsg.getValueDouble("9093"));
		getInstrument().setFXCMMaxQuantity(aMsg.getValueDouble("9094"));
		getInstrument().setFXCMMinQuantity(aMsg.getValueDouble("9095"));
		getInstrument().setFXCMTradingStatus(aMsg.getValueString("9096"));

		setFXCMContinuousFlag(aMsg.getValueInt("9020"));
		setPriceStream(aMsg.getValueString("9072"));

		IFieldGroupList grl = aMsg.getValueList("268");

		if (grl != null) {

			for (IFieldGroup gr: grl.values()) {

				String sType = gr.getValueString("269");
				double dPx = gr.getValueDouble("270");
				String sDate = gr.getValueString("272");
				String sTime = gr.getValueString("273");
				String sQuoteID = gr.getValueString("299");
				String sOriginator = gr.getValueString("282");
				String sCondition = gr.getValueString("276");

				// The return value is ignored, so an entry of type "0" or "1" still fills the
				// side-specific quote fields below even when updateEntry did not recognise it,
				// e.g. type "0" in bar mode.
				updateEntry(
						sType,
						dPx,
						sDate,
						sTime,
						sQuoteID,
						sOriginator,
						sCondition);

				// Only types "0" and "1" carry quote details; a missing quote type or size is
				// stored as -1 so toMessage omits it.
				if ("0".equals(sType)) {
					setBidId(gr.getValueString("299"));
					setBidQuoteCondition(gr.getValueString("276"));
					setBidQuoteType(
							gr.getValueString("537") == null ?
									-1 :
									gr.getValueInt("537"));
					// Date is applied before time, both onto the same timestamp; a null time
					// string clears that timestamp, date part included.
					setBidExpireDate(gr.getValueString("432"));
					setBidExpireTime(gr.getValueString("126"));
					setBidOriginator(gr.getValueString("282"));
					setBidCurrency(gr.getValueString("15"));
					setBidEntrySize(
							gr.getValueString("271") == null ?
									-1 :
									gr.getValueDouble("271"));
				}
				else if ("1".equals(sType)) {
					setAskId(gr.getValueString("299"));
					setAskQuoteCondition(gr.getValueString("276"));
					setAskQuoteType(
							gr.getValueString("537") == null ?
									-1 :
									gr.getValueInt("537"));
					setAskExpireDate(gr.getValueString("432"));
					setAskExpireTime(gr.getValueString("126"));
					setAskOriginator(gr.getValueString("282"));
					setAskCurrency(gr.getValueString("15"));
					setAskEntrySize(
							gr.getValueString("271") == null ?
									-1 :
									gr.getValueDouble("271"));
				}

				// Any entry may carry session IDs; non-empty values overwrite earlier ones, so the
				// last entry that has one wins.
				String s = gr.getValueString("336");
				if (s != null && s.length() > 0) {
					setTradingSessionID(s);
				}

				s = gr.getValueString("625");
				if (s != null && s.length() > 0) {
					setTradingSessionSubID(s);
				}

			}

			// The result is isValid() only when a group list exists; a message without one yields
			// false.
			ret = isValid();

		}

		return ret;

	}

	@Override
	public Date getCreationTime() {

		Date ret = null;

		// Creation time comes from getOpenTimestampRef, and is null when that returns null.
		UTCTimestamp td = getOpenTimestampRef();
		if (td != null) {
			ret = td.toDate();
		}

		return ret;

	}

	@Override
	public String getDesc() {
		return getName();
	}

	@Override
	public Date getModificationTime() {
		// No separate modification time is kept, so it always equals the creation time.
		return getCreationTime();
	}

	@Override
	public String getName() {

		String ret = null;

		// The name is the key's string ID, or null while the key cannot be built.
		IPK pk = getPK();
		if (pk != null) {
			ret = pk.getStringID();
		}

		return ret;

	}

	@Override
	public IPK getPK() {

		// The key is built once and cached. It needs interval, instrument, session ID and sub ID
		// all non-null; otherwise null is returned and building is tried again on the next call.
		if (mPK == null &&
				getFXCMTimingInterval() != null &&
				getInstrument() != null &&
				getTradingSessionID() != null &&
				getTradingSessionSubID() != null) {

			// If building throws NotDefinedException, the key stays null and the next call tries
			// again.
			try {

				// E.g. session "S", sub "T", symbol "EUR/USD" and interval code C give "STEUR/USD"
				// followed by C. Bars then append date text and time text, so each bar gets its
				// own key, while all ticks of one instrument and session share one key.
				String s = getTradingSessionID() +
						getTradingSessionSubID() +
						getInstrument().getSymbol() +
						getFXCMTimingInterval().getCode();

				if (!getFXCMTimingInterval().equals(FXCMTimingIntervalFactory.TICK) &&
						getTime() != null &&
						getDate() != null) {
					s += (getDate().toString() + getTime().toString());
				}

				mPK = new GenericPK(s);

			}
			catch (NotDefinedException e) {
				// Do nothing
			}

		}

		return mPK;

	}

	@Override
	public IStatus getStatus() {
		// No status is kept, so this is always null; setStatus below does nothing.
		return null;
	}

	/**
	 * These entity setters are no-ops: name, description and key are derived, and times come from
	 * the open timestamp.
	 */
	@Override
	public void setCreationTime(Date aTime) {
		// Do nothing
	}

	@Override
	public void setDesc(String aDesc) {
		// Do nothing
	}

	@Override
	public void setModificationTime(Date aTime) {
		// Do nothing
	}

	@Override
	public void setName(String aName) {
		// Do nothing
	}

	@Override
	public void setPK(IPK aPk) {
		// Do nothing
	}

	@Override
	public void setStatus(IStatus aStatus)
		throws GenericException {
		// Do nothing
	}

	@Override
	public void printState(PrintStream aOut) {
		// A null stream falls back to standard output.
		if (aOut != null) {
			aOut.println(toString());
		} else {
			System.out.println(toString());
		}
	}

	@Override
	public boolean isNew() {
		// Always reported as new and never as deleted; setNew and setDeleted do nothing, so
		// neither flag can change.
		return true;
	}

	@Override
	public void setNew() {
		// Do nothing
	}

	@Override
	public boolean isDeleted() {
		return false;
	}

	@Override
	public void setDeleted() {
		// Do nothing
	}

	@Override
	public String getBidId() { return mBidId; }

	@Override
	public void setBidId(String aBidId) { mBidId = aBidId; }

	@Override
	public String getAskId() { return mAskId; }

	@Override
	public void setAskId(String aAskId) { mAskId = aAskId; }

	@Override
	public String getBidQuoteCondition() { return mBidQuoteCondition; }

	@Override
	public void setBidQuoteCondition(String aBidQuoteCondition) { mBidQuoteCondition = aBidQuoteCondition; }

	@Override
	public int getBidQuoteType() { return mBidQuoteType; }

	@Override
	public void setBidQuoteType(int aBidQuoteType) { mBidQuoteType = aBidQuoteType; }

	/**
	 * Builds a new UTCDate from the shared expiry timestamp on each call, or returns null when no
	 * expiry is set.
	 */
	@Override
	public UTCDate getBidExpireDate() {
		if (mBidExpireTimeStamp == null) {
			return null;
		}
		return new UTCDate(mBidExpireTimeStamp);
	}

	/**
	 * Null clears the whole expiry timestamp, time part included; otherwise a timestamp is created
	 * if needed and only its date part is replaced.
	 */
	@Override
	public void setBidExpireDate(UTCDate aBidExpireDate) {
		if (aBidExpireDate == null) {
			mBidExpireTimeStamp = null;
			return;
		}
		if (mBidExpireTimeStamp == null) {
			mBidExpireTimeStamp = new UTCTimestamp();
		}
		mBidExpireTimeStamp.setDateOnly(aBidExpireDate);
	}

	/**
	 * In the string form, a parse failure is swallowed, leaving the timestamp as it was, or newly
	 * created if it was null.
	 */
	@Override
	public void setBidExpireDate(String aBidExpireDate) {
		if (aBidExpireDate == null) {
			mBidExpireTimeStamp = null;
			return;
		}
		if (mBidExpireTimeStamp == null) {
			mBidExpireTimeStamp = new UTCTimestamp();
		}
		try {
			mBidExpireTimeStamp.setDateOnly(aBidExpireDate);
		}
		catch (ParseException e) {
		}
	}

	/**
	 * Builds a new UTCTimeOnly from the shared expiry timestamp on each call, or returns null when
	 * no expiry is set.
	 */
	@Override
	public UTCTimeOnly getBidExpireTime() {
		if (mBidExpireTimeStamp == null) {
			return null;
		}
		return new UTCTimeOnly(mBidExpireTimeStamp);
	}

	/**
	 * Null clears the whole expiry timestamp, date part included; otherwise only the time part is
	 * replaced.
	 */
	@Override
	public void setBidExpireTime(UTCTimeOnly aBidExpireTime) {
		if (aBidExpireTime == null) {
			mBidExpireTimeStamp = null;
			return;
		}
		if (mBidExpireTimeStamp == null) {
			mBidExpireTimeStamp = new UTCTimestamp();
		}
		mBidExpireTimeStamp.setTimeOnly(aBidExpireTime);
	}

	/**
	 * A parse failure is swallowed the same way as in the string date setter.
	 */
	@Override
	public void setBidExpireTime(String aBidExpireTime) {
		if (aBidExpireTime == null) {
			mBidExpireTimeStamp = null;
			return;
		}
		if (mBidExpireTimeStamp == null) {
			mBidExpireTimeStamp = new UTCTimestamp();
		}
		try {
			mBidExpireTimeStamp.setTimeOnly(aBidExpireTime);
		}
		catch (ParseException e) {
		}
	}

	@Override
	public UTCTimestamp getBidExpireTimestamp() {
		// Returns the stored object itself, so changes made to it also change this snapshot's
		// expiry.
		return mBidExpireTimeStamp;
	}

	@Override
	public void setBidExpireTimestamp(UTCTimestamp aBidExpireTimestamp) {
		// Stores the given object by reference; both the date and time getters read from it
		// afterwards.
		mBidExpireTimeStamp = aBidExpireTimestamp;
	}

	@Override
	public String getBidOriginator() { return mBidOriginator; }

	@Override
	public void setBidOriginator(String aBidOriginator) { mBidOriginator = aBidOriginator; }

	@Override
	public String getBidCurrency() { return mBidCurrency; }

	@Override
	public void setBidCurrency(String aBidCurrency) { mBidCurrency = aBidCurrency; }

	@Override
	public double getBidEntrySize() { return mBidEntrySize; }

	@Override
	public void setBidEntrySize(double aBidEntrySize) { mBidEntrySize = aBidEntrySize; }

	@Override
	public String getAskQuoteCondition() { return mAskQuoteCondition; }

	@Override
	public void setAskQuoteCondition(String aAskQuoteCondition) { mAskQuoteCondition = aAskQuoteCondition; }

	@Override
	public int getAskQuoteType() { return mAskQuoteType; }

	@Override
	public void setAskQuoteType(int aAskQuoteType) { mAskQuoteType = aAskQuoteType; }

	@Override
	public UTCDate getAskExpireDate() {
		// The ask expiry accessors follow the same rules as the bid ones: one shared timestamp,
		// with null clearing both parts.
		if (mAskExpireTimeStamp == null) {
			return null;
		}
		return new UTCDate(mAskExpireTimeStamp);
	}

	@Override
	public void setAskExpireDate(UTCDate aAskExpireDate) {
		if (aAskExpireDate == null) {
			mAskExpireTimeStamp = null;
			return;
		}
		if (mAskExpireTimeStamp == null) {
			mAskExpireTimeStamp = new UTCTimestamp();
		}
		mAskExpireTimeStamp.setDateOnly(aAskExpireDate);
	}

	@Override
	public void setAskExpireDate(String aAskExpireDate) {
		// A null string clears the ask expiry entirely; a parse failure leaves it unchanged.
		if (aAskExpireDate == null) {
			mAskExpireTimeStamp = null;
			return;
		}
		if (mAskExpireTimeStamp == null) {
			mAskExpireTimeStamp = new UTCTimestamp();
		}
		try {
			mAskExpireTimeStamp.setDateOnly(aAskExpireDate);
		}
		catch (ParseException e) {
		}
	}

	@Override
	public UTCTimeOnly getAskExpireTime() {
		if (mAskExpireTimeStamp == null) {
			return null;
		}
		return new UTCTimeOnly(mAskExpireTimeStamp);
	}

	@Override
	public void setAskExpireTime(UTCTimeOnly aAskExpireTime) {
		if (aAskExpireTime == null) {
			mAskExpireTimeStamp = null;
			return;
		}
		if (mAskExpireTimeStamp == null) {
			mAskExpireTimeStamp = new UTCTimestamp();
		}
		mAskExpireTimeStamp.setTimeOnly(aAskExpireTime);
	}

	@Override
	public void setAskExpireTime(String aAskExpireTime) {
		// Same null and parse-failure handling as the ask date string setter above.
		if (aAskExpireTime == null) {
			mAskExpireTimeStamp = null;
			return;
		}
		if (mAskExpireTimeStamp == null) {
			mAskExpireTimeStamp = new UTCTimestamp();
		}
		try {
			mAskExpireTimeStamp.setTimeOnly(aAskExpireTime);
		}
		catch (ParseException e) {
		}
	}

	@Override
	public void setAskExpireTimestamp(UTCTimestamp aAskExpireTimeStamp) {
		mAskExpireTimeStamp = aAskExpireTimeStamp;
	}

	@Override
	public UTCTimestamp getAskExpireTimestamp() {
		return mAskExpireTimeStamp;
	}

	@Override
	public String getAskOriginator() { return mAskOriginator; }

	@Override
	public void setAskOriginator(String aAskOriginator) { mAskOriginator = aAskOriginator; }

	@Override
	public String getAskCurrency() { return mAskCurrency; }

	@Override
	public void setAskCurrency(String aAskCurrency) { mAskCurrency = aAskCurrency; }

	@Override
	public double getAskEntrySize() { return mAskEntrySize; }

	@Override
	public void setAskEntrySize(double aAskEntrySize) { mAskEntrySize = aAskEntrySize; }

	@Override
	public int getTickVolume() { return mTickVolume; }

	@Override
	public void setTickVolume(int aTickVolume) { mTickVolume = aTickVolume; }

	@Override
	public String toString() {

		// Builds the one-line dump printed by printState, listing key fields, all ten prices and
		// the bid and ask quote details.
		StringBuilder sb = new StringBuilder();
		sb.append("MarketDataSnapshot");
		sb.append("{QuoteID='").append(getQuoteID()).append('\'');

		if (getInstrument() != null) {
			sb.append(",Instrument={").append(getInstrument().getFXCMSymID());
			// A symbol lookup that throws is shown as null instead of aborting the dump.
			try {
				sb.append(",").append(getInstrument().getSymbol());
			}
			catch (Exception e) {
				sb.append(",null");
			}
			sb.append("}");
		} else {
			sb.append(",Instrument=null");
		}

		sb.append(", Time=").append(getTime());
		sb.append(", Date=").append(getDate());

		sb.append(", AskLow=").append(_getAskLow());
		sb.append(", AskHigh=").append(_getAskHigh());
		sb.append(", AskOpen=").append(_getAskOpen());
		sb.append(", AskClose=").append(_getAskClose());

		sb.append(", Low=").append(_getLow());
		sb.append(", High=").append(_getHigh());

		sb.append(", BidLow=").append(_getBidLow());
		sb.append(", BidHigh=").append(_getBidHigh());
		sb.append(", BidOpen=").append(_getBidOpen());
		sb.append(", BidClose=").append(_getBidClose());

		sb.append(", Interval=").append(getFXCMTimingInterval());
		sb.append(", Complete=").append(isComplete());

		sb.append(", MDReqID='").append(getMDReqID()).append('\'');
		sb.append(", TradingSessionID='").append(getTradingSessionID()).append('\'');
		sb.append(", TradingSessionSubID='").append(getTradingSessionSubID()).append('\'');
		sb.append(", Originator='").append(getOriginator()).append('\'');
		sb.append(", IsTradeable=").append(isTradeable());
		sb.append(", ContinuousFlag=").append(getFXCMContinuousFlag());
		sb.append(", BidId='").append(getBidId()).append('\'');
		sb.append(", BidQuoteCondition='").append(getBidQuoteCondition()).append('\'');
		sb.append(", BidQuoteType=").append(getBidQuoteType());
		sb.append(", BidExpireTimestamp=").append(getBidExpireTimestamp());
		sb.append(", BidOriginator='").append(getBidOriginator()).append('\'');
		sb.append(", BidCurrency='").append(getBidCurrency()).append('\'');
		sb.append(", BidEntrySize=").append(getBidEntrySize());
		sb.append(", AskId='").append(getAskId()).append('\'');
		sb.append(", AskQuoteCondition='").append(getAskQuoteCondition()).append('\'');
		sb.append(", AskQuoteType=").append(getAskQuoteType());
		sb.append(", AskExpireTimestamp=").append(getAskExpireTimestamp());
		sb.append(", AskOriginator='").append(getAskOriginator()).append('\'');
		sb.append(", AskCurrency='").append(getAskCurrency()).append('\'');
		sb.append(", AskEntrySize=").append(getAskEntrySize());
		sb.append(", TickVolume=").append(getTickVolume());
		sb.append('}');

		return sb.toString();
	}

}
