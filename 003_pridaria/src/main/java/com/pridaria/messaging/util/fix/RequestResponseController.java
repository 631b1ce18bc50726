/*
 * Routes FIX messages to processors keyed by message-type string, using one map for requests and
 * one for responses. The constructor fills both maps with processors that all share the given
 * ISessionStrategy. processRequest and processResponse look up a processor by type, convert the
 * message with FixObjectFactory.toObject, run it, and report the outcome as one of the four shared
 * Status constants. The add and remove methods change the routing at any time after construction.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.entity.ACode;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.IllegalRequestException;
import com.pridaria.messaging.util.fix.request.CollateralInquiryProcessor;
import com.pridaria.messaging.util.fix.request.MarketDataRequestProcessor;
import com.pridaria.messaging.util.fix.request.OrderCancelReplaceRequestProcessor;
import com.pridaria.messaging.util.fix.request.OrderCancelRequestProcessor;
import com.pridaria.messaging.util.fix.request.OrderListProcessor;
import com.pridaria.messaging.util.fix.request.OrderMassStatusRequestProcessor;
import com.pridaria.messaging.util.fix.request.OrderSingleProcessor;
import com.pridaria.messaging.util.fix.request.OrderStatusRequestProcessor;
import com.pridaria.messaging.util.fix.request.PassThruReqProcessor;
import com.pridaria.messaging.util.fix.request.QuoteRequestProcessor;
import com.pridaria.messaging.util.fix.request.QuoteResponseProcessor;
import com.pridaria.messaging.util.fix.request.RequestForPositionsProcessor;
import com.pridaria.messaging.util.fix.request.SecurityListProcessor;
import com.pridaria.messaging.util.fix.request.SecurityStatusProcessor;
import com.pridaria.messaging.util.fix.request.TradingSessionStatusProcessor;
import com.pridaria.messaging.util.fix.request.UserRequestProcessor;
import com.pridaria.messaging.util.fix.response.DasMsgProcessor;
import com.pridaria.messaging.util.fix.response.MarketDataIncrementalProcessor;
import com.pridaria.messaging.util.fix.response.MarketDataSnapshotProcessor;
import com.pridaria.messaging.util.fix.response.PassThruRespProcessor;
import com.pridaria.messaging.util.fix.response.RejectProcessor;
import com.pridaria.messaging.util.fix.response.ResponseProcessor;
import com.pridaria.util.logging.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class RequestResponseController {

    /**
     * Fixed outcome constants with codes 0 to 3. Status.equals compares identity, so callers must
     * test results against these instances.
     */
    public static final Status SUCCESS = new Status(0, "Success");
    public static final Status FAILURE = new Status(1, "Failure");
    public static final Status UNKNOWN = new Status(2, "Unknown");
    public static final Status ILLEGAL = new Status(3, "Illegal");

    private final Log mLogger = Utils.getLog(RequestResponseController.class);

    /**
     * Assigned in the constructor only after the response processors are registered. An
     * addRequestProcessor call placed before that assignment would hit a null map.
     */
    private final Map<String, IProcessor> mRequestProcessors;
    /**
     * Initialized at declaration so the map already exists when the constructor's first lines
     * register response processors.
     */
    private final Map<String, IProcessor> mResponseProcessors = new HashMap<String, IProcessor>();

    public RequestResponseController(ISessionStrategy aStrategy) {
        addResponseProcessor("U60", new DasMsgProcessor(aStrategy));
        addResponseProcessor("U55", new ResponseProcessor(aStrategy));
        addResponseProcessor("U52", new RejectProcessor(aStrategy));
        addResponseProcessor("W", new MarketDataSnapshotProcessor(aStrategy));
        addResponseProcessor("X", new MarketDataIncrementalProcessor(aStrategy));
        addResponseProcessor("Y", new PassThruRespProcessor(aStrategy));

        // REQUESTS:
        mRequestProcessors = new HashMap<String, IProcessor>();
        // One PassThruReqProcessor instance serves all six keys below, so they share whatever
        // state it holds.
        IProcessor passThru = new PassThruReqProcessor(aStrategy);
        addRequestProcessor("1", passThru);
        addRequestProcessor("U54", passThru);
        addRequestProcessor("0", passThru);
        addRequestProcessor("U50", passThru);
        addRequestProcessor("U51", passThru);
        addRequestProcessor("U54.Batch.Req", passThru);
        addRequestProcessor("BE", new UserRequestProcessor(aStrategy));
        addRequestProcessor("BB", new CollateralInquiryProcessor(aStrategy));
        addRequestProcessor("AN", new RequestForPositionsProcessor(aStrategy));
        addRequestProcessor("g", new TradingSessionStatusProcessor(aStrategy));
        addRequestProcessor("V", new MarketDataRequestProcessor(aStrategy));
        addRequestProcessor("R", new QuoteRequestProcessor(aStrategy));
        addRequestProcessor("e", new SecurityStatusProcessor(aStrategy));
        addRequestProcessor("x", new SecurityListProcessor(aStrategy));
        addRequestProcessor("AF", new OrderMassStatusRequestProcessor(aStrategy));
        addRequestProcessor("F", new OrderCancelRequestProcessor(aStrategy));
        addRequestProcessor("G", new OrderCancelReplaceRequestProcessor(aStrategy));
        addRequestProcessor("D", new OrderSingleProcessor(aStrategy));
        addRequestProcessor("E", new OrderListProcessor(aStrategy));
        addRequestProcessor("AJ", new QuoteResponseProcessor(aStrategy));
        addRequestProcessor("H", new OrderStatusRequestProcessor(aStrategy));
    }

    /**
     * put replaces any processor already registered for the type, so a later call overrides a
     * constructor default.
     */
    public void addRequestProcessor(String aMsgType, IProcessor aProcessor) {
        mRequestProcessors.put(aMsgType, aProcessor);
    }

    public void addResponseProcessor(String aMsgType, IProcessor aProcessor) {
        mResponseProcessors.put(aMsgType, aProcessor);
    }

    /**
     * Returns UNKNOWN when no processor matches the type or the factory returns null. It returns
     * ILLEGAL for IllegalRequestException, FAILURE for any other exception, and SUCCESS otherwise.
     * For example, type "D" goes to OrderSingleProcessor.
     */
    public Status processRequest(IMessage aMessage) {
        Status processed = UNKNOWN;
        IProcessor processor = mRequestProcessors.get(aMessage.getMsgType());
        if (processor != null) {
            // Conversion happens only after a processor is found, so unrouted types are never
            // converted.
            ITransportable transportable = FixObjectFactory.toObject(aMessage);
            if (transportable != null) {
                try {
                    processor.process(transportable);
                    processed = SUCCESS;
                }
                catch (IllegalRequestException e) {
                    // Caught before the general handler, so a rejected request maps to ILLEGAL
                    // without being logged. Every other exception becomes a logged FAILURE.
                    processed = ILLEGAL;
                }
                catch (Exception e) {
                    mLogger.error(e.getMessage(), e);
                    processed = FAILURE;
                }
            }
        }
        return processed;
    }

    /**
     * Same flow as processRequest, but there is no ILLEGAL outcome: any exception from a response
     * processor is logged and reported as FAILURE.
     */
    public Status processResponse(IMessage aMessage) {
        Status processed = UNKNOWN;
        IProcessor processor = mResponseProcessors.get(aMessage.getMsgType());
        if (processor != null) {
            ITransportable transportable = FixObjectFactory.toObject(aMessage);
            if (transportable != null) {
                try {
                    processor.process(transportable);
                    processed = SUCCESS;
                }
                catch (Exception e) {
                    mLogger.error(e.getMessage(), e);
                    processed = FAILURE;
                }
            }
        }
        return processed;
    }

    /**
     * Overload for an already converted object: it routes by the code of the object's type and
     * skips the factory step. A null object yields UNKNOWN.
     */
    public Status processResponse(ITransportable aObject) {
        Status processed = UNKNOWN;
        if (aObject != null) {
            IProcessor processor = mResponseProcessors.get(aObject.getType().getCode());
            if (processor != null) {
                try {
                    processor.process(aObject);
                    processed = SUCCESS;
                }
                catch (Exception e) {
                    mLogger.error(e.getMessage(), e);
                    processed = FAILURE;
                }
            }
        }
        return processed;
    }

    /**
     * After removal, messages of this type return UNKNOWN until a processor is added again.
     */
    public void removeRequestProcessor(String aMsgType) {
        mRequestProcessors.remove(aMsgType);
    }

    public void removeResponseProcessor(String aMsgType) {
        mResponseProcessors.remove(aMsgType);
    }

    /**
     * The code string is the decimal form of the int code, and the label is passed to ACode in
     * both label positions.
     */
    public static final class Status extends ACode {

        Status(int aCode, String aLabel) {
            super(String.valueOf(aCode), aLabel, aLabel);
        }

        @Override
        public boolean equals(Object aObj) {
            // Two Status objects built with the same code are not equal unless they are the same
            // instance. The constructor is package-private, so only code in this package can
            // create new ones.
            return this == aObj;
        }

        @Override
        public String toString() {
            // Prefixes the class name so log lines show which controller produced the status.
            return "RequestResponseController:" + this.getLabel() + " (" + getCode() + ")";
        }
    }
}
