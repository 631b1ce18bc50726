/*
 * Describes one instrument subscription: offer id (returned as its key), symbol, optional extended
 * symbol, stream id, status, and the response format and entry types it was requested with. It is
 * filled by constructors or by parsing a semicolon-separated row. Status and format then decide
 * whether it is accessible, subscribed, or delivered as raw DAS text.
 */
package com.pridaria.messaging.util.ss;

import com.pridaria.util.Util;

public class InstrumentDesc implements ISubscriptionEntry {
	protected String mSymbol;  
	protected int mStreamId;   
	protected String mStatus; 
	protected int mOfferId;  
	protected String mSymbolEx;
	protected String mMsgType;
	protected int mEntryTypeSet;
		

	public InstrumentDesc(){
	}
	
	/**
	 * Leaves the entry type set at 0 until setRequest is called.
	 */
	public InstrumentDesc(int aOfferId, String aSymbol, int aStreamId, String aStatus, String aSymbolEx, String aMsgType){
		mOfferId = aOfferId;
		mSymbol = aSymbol;
		mStreamId = aStreamId;
		mStatus = aStatus;
		mSymbolEx = aSymbolEx;
		mMsgType = aMsgType;
		
	}
	public InstrumentDesc(InstrumentDesc aDesc){
		mOfferId = aDesc.mOfferId;
		mSymbol = aDesc.mSymbol;
		mStreamId = aDesc.mStreamId;
		mStatus = aDesc.mStatus;
		mSymbolEx = aDesc.mSymbolEx;
		mMsgType = aDesc.mMsgType;
		mEntryTypeSet = aDesc.mEntryTypeSet;
	}

	
	public void setStatus(String status) {
		mStatus = status;
	}
	
	/**
	 * Keeps the response format and entry types a subscription was made with.
	 */
	public void setRequest(String aMsgType, int aEntryTypeSet) {
		mMsgType = aMsgType;
		mEntryTypeSet = aEntryTypeSet;
	}
	
	
	/**
	 * Example: "12;AAA;x;y;3;T" sets offer id 12, symbol "AAA", stream 3 and status "T", and
	 * returns true. A blank seventh field clears the extended symbol.
	 */
	public boolean parseRow(String row) {
		boolean ret = false;
		if (row != null) {
			String[] fields =  Util.splitToArray(row, ";");
			String offerId = null;
			if (fields.length >= 6) {
					offerId = fields[0];
					mSymbol= fields[1];
					mStreamId= Integer.parseInt(fields[4]);
					mStatus= fields[5];
			}
			if (fields.length >= 7) {
				mSymbolEx = fields[6];
				if (mSymbolEx.trim().isEmpty()) {
					mSymbolEx = null;
				}
			}
			if (offerId != null)
				mOfferId = Integer.parseInt(offerId);
			// With fewer than six fields nothing is parsed, and the result reflects the offer id
			// already held.
			ret = mOfferId > 0;
		}
		return ret;
	}
	
	public boolean accessible() {
		boolean ret = false;
		if (mStatus != null && mStatus.length() > 0)
			switch (mStatus.charAt(0)) {
			case 'T' : // Trading
			case 'V' : // Only quotes
			case 'D' : // Demo
				ret = true;
			}
		return ret;
	}	
	
	public int getOfferId() {
		return mOfferId;
	}
	
	public int getStreamId() {
		return mStreamId;
	}
	
	public String getSymbol() {
		return mSymbol;
	}
	
	public String getSymbolEx() {
		// Falls back to the plain symbol when no extended symbol is set.
		return mSymbolEx == null ? mSymbol : mSymbolEx;
	}
	
	public String getMsgType() {
		return mMsgType;
	}
	
	public int getEntryTypeSet() {
		return mEntryTypeSet;
	}
	
	public String toString() {
		// Example: "AAA(5)@2:T", or "AAA(BBB,5)@2:T" when the extended symbol is "BBB".
		return mSymbol + (mSymbolEx == null ? "(":"("+mSymbolEx+",") + mOfferId + ")@" + mStreamId+":"+mStatus;
	}

	@Override
	public int getKey() {
		return mOfferId;
	}

	@Override
	public boolean isSubscribed() {
		// Compares the whole string, so a status such as "Trading" is accessible but not
		// subscribed.
		return "T".equals(mStatus) || "V".equals(mStatus);
	}
	
	public boolean isDasMessage() {
		// A null or "U60" format makes process re-send the raw text instead of converting it.
		return mMsgType == null || "U60".equals(mMsgType);
	}
}
