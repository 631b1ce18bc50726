/*
 * Wraps another transportable object together with default trading-session ID, sub-ID, request ID
 * and options, and records when it was created. toMessage passes the work to the wrapped object
 * and uses the stored defaults wherever the caller supplies none. The container only produces
 * messages; filling or updating from a message throws.
 */
package com.pridaria.messaging;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;

public class TransportableContainer implements ITransportable {

	/**
	 * Type code for containers; its single instance, OBJ_TYPE, is what getType returns.
	 */
	private static class TransportableContainerType extends ACode {

		TransportableContainerType() {
			super("TrCo", "TransportableContainer", "");
		}
	}

	public static final ICode OBJ_TYPE = new TransportableContainerType();
	private ITransportable mTransportable = null;
	private String mTradingSessionID = null;
	private String mTradingSessionSubID = null;
	private String mRequestID = null;
	private int mOptions = 0;
	/**
	 * Creation time in milliseconds since the epoch, taken when the instance is built.
	 */
	private long mMakingTime = System.currentTimeMillis();

	public TransportableContainer(ITransportable aObject, String aTradingSessionID, String aTradingSessionSubID,
			String aRequestID, int aOptions) {
		mTransportable = aObject;
		mTradingSessionID = aTradingSessionID;
		mTradingSessionSubID = aTradingSessionSubID;
		mRequestID = aRequestID;
		mOptions = aOptions;
	}

	/**
	 * Passing nulls and zero means every stored default is used.
	 */
	public IMessage	toMessage(String aSID, IMessageFactory aFactory) {
		return toMessage(aSID, null, null, null, 0, aFactory);
	}
	
	/**
	 * A null string argument or zero options selects the stored value, so stored options 4 with a
	 * caller's 0 gives 4. A caller cannot force options to 0 over a nonzero default. Returns null
	 * when nothing is wrapped.
	 */
	public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID,
			String aRequestID, int aOptions, IMessageFactory aFactory) {
		IMessage ret = null;
		if (mTransportable != null) {
			ret = mTransportable.toMessage(aSID,
					(aTradingSessionID == null ? mTradingSessionID : aTradingSessionID),
					(aTradingSessionSubID == null ? mTradingSessionSubID : aTradingSessionSubID),
					(aRequestID == null ? mRequestID : aRequestID),
					(aOptions == 0 ? mOptions : aOptions), aFactory);
		}
		return ret;
	}

	/**
	 * Throws a RuntimeException on every call, as update does.
	 */
	public boolean fill(IMessage aMsg) {
		throw new RuntimeException("TransportableContainer does not support this methods");
	}

	public boolean update(IMessage aMsg) {
		throw new RuntimeException("TransportableContainer does not support this methods");
	}

	public boolean isValid() {
		return (mTransportable != null);
	}

	public ICode getType() {
		return OBJ_TYPE;
	}

	public String getTradingSessionID() {
		return mTradingSessionID;
	}

	public String getTradingSessionSubID() {
		return mTradingSessionSubID;
	}

	public String getRequestID() {
		return mRequestID;
	}

	public int getOptions() {
		return mOptions;
	}

	public ITransportable getTransportable() {
		return mTransportable;
	}

	public long getMakingTime() {
		return mMakingTime;
	}
}
