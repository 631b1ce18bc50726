package com.pridaria.fix.pretrade.inner;

import com.pridaria.fix.PriceStream;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The trading session status as the session keeps it: the message's status plus the marker the
 * server sends for a value that did not change (parameter NON_CHANGED_VALUE) and the server's price
 * streams.
 */
public class TradingSessionStatus extends com.pridaria.fix.pretrade.TradingSessionStatus {

    private String mNonChangedValue;

    /** The price streams, each once. */
    private Set<PriceStream> mPriceStreams = Collections.synchronizedSet(new LinkedHashSet<PriceStream>());

    public void setNonChangedValue(String aNonChangedValue) {
        mNonChangedValue = aNonChangedValue;
    }

    /**
     * Adds a price stream; an equal one already held is kept.
     */
    public void setPriceStream(PriceStream aPriceStream) {
        mPriceStreams.add(aPriceStream);
    }

    @Override
    public String toString() {
        return super.toString() + "{mNonChangedValue=" + mNonChangedValue + ",mPriceStreams=" + mPriceStreams + "}";
    }
}
