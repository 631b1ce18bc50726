package com.pridaria.fix;

/**
 * A price stream of the server: its id and name. Two price streams are equal when both are.
 */
public class PriceStream {

	private final int mID;
	private final String mName;

	public PriceStream(int aID, String aName) {
		mID = aID;
		mName = aName;
	}

	@Override
	public boolean equals(Object aObj) {
		if (!(aObj instanceof PriceStream)) {
			return false;
		}
		PriceStream other = (PriceStream) aObj;
		return mID == other.mID && (mName == null ? other.mName == null : mName.equals(other.mName));
	}

	@Override
	public int hashCode() {
		return 31 * mID + (mName == null ? 0 : mName.hashCode());
	}

	@Override
	public String toString() {
		return "PriceStream{mID=" + mID + ",mName=" + mName + "}";
	}
}
