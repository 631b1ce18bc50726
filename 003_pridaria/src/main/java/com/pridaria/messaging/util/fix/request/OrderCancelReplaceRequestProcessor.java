/*
 * Turns an order cancel/replace request into a server command, or into a cancel reject sent back
 * to the user when building or sending fails. process takes one of two paths. When the request
 * carries a contingency ID or type, it wraps a single CONTINGENCY_BULK request in a BatchRequest
 * and sends it straight to the server. Otherwise it collects the changed quantities, rates and peg
 * settings into a parameter map and issues CHANGE_ORDER_RATE through request. Both paths fill the
 * same map and end with the OrderID and AcctReportID entries, and any GenericException raised
 * along the way is caught and handed to sendReject.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.CxlRejReasonFactory;
import com.pridaria.fix.CxlRejResponseToFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.custom.BatchRequest;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.fix.trade.OrderCancelReject;
import com.pridaria.fix.trade.OrderCancelReplaceRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

public class OrderCancelReplaceRequestProcessor extends ARequestProcessor {

    public OrderCancelReplaceRequestProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aTransportable) throws GenericException {
        // The cast sits outside the try, so a message of another type throws ClassCastException to
        // the caller instead of producing a reject.
        OrderCancelReplaceRequest request = (OrderCancelReplaceRequest)aTransportable;

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("OrderCancelReplaceRequest to send: " + request);
        }

        try {

            Map<String, String> map = new HashMap<String, String>();
            
            // The markup flag is set before the branch, so it travels on both the contingency
            // command and the rate-change command.
            if (isDealer() && request.getOrdType().is(OrdTypeFactory.PREVIOUSLY_QUOTED)) {
                map.put("TraderMarkup", "Y");
            }

            if (request.getFXCMContingencyID() != null ||
                request.getContingencyType() != null) {

                BatchRequest br = new BatchRequest();
                br.setRefMsgType("U54");
                br.setFXCMCommandID(FXCMCommandType.CONTINGENCY_BULK.getType());
                if (request.getContingencyType() != null) {
                    // The contingency type's code is parsed as a decimal integer. A non-numeric
                    // code throws NumberFormatException, which the GenericException catch below
                    // does not turn into a reject.
                    br.setContingencyType(Integer.parseInt(request.getContingencyType().getCode()));
                }
                
                if (request.getAccount() != null) {
                    map.put("AcctReportID", request.getAccount());
                }
                map.put("OrderID", toStringSafe(request.getOrderID(), "Error: Must Supply OrderID"));
                map.put("AcctReportID", toStringSafe(request.getAccount(), "Error: Must Supply Account"));

                // CONTINGENCY_TYPE goes into the map only together with a contingency ID. A
                // request carrying just a type still takes this branch, but its type appears only
                // on the batch header.
                if (request.getContingencyType() != null && 
                    request.getFXCMContingencyID() != null) {
                    map.put("CONTINGENCY_TYPE", request.getContingencyType().getCode());
                }
                if (request.getFXCMContingencyID() != null) {
                    map.put("CONTINGENCY_ID", request.getFXCMContingencyID());
                }

                // A zero account ID counts as unset and is left out.
                if (request.getParties() != null && 
                    request.getParties().getFXCMAcctID() != 0) {
                    map.put("AcctID", String.valueOf(request.getParties().getFXCMAcctID()));
                }
                
                FXCMRequest req = buildFXCMRequest(FXCMCommandType.CONTINGENCY_BULK, map, request.getRequestID());

                br.addMessage(req);

                mLogger.debug("br = " + br);
                
                mSession.sendToServer(br);
                
            } else {

                if (request.getSecondaryClOrdID() != null) {
                    map.put("QTXT", request.getSecondaryClOrdID());
                }
                if (request.getOrigClOrdID() != null) {
                    map.put("OriginQID", request.getOrigClOrdID());
                }
                
                // Quantity is sent only when it is non-zero and an instrument is present, because
                // the symbol's offer ID is needed to format it. An unknown symbol yields offer ID
                // 0 and rejects the whole request. The ID that is found is also written back onto
                // the request's own instrument.
                if (request.getOrderQty() != 0.0 &&
                    request.getInstrument() != null) {
                    
                    int offerID = mSession.getParser().getOfferId(request.getInstrument().getSymbol());
                    
                    if (offerID == 0) {
                        throw new GenericException("Invalid currency pair: " + request.getInstrument());
                    }
                    request.getInstrument().setFXCMSymID(offerID);
                    String qty = toQuantityStringSafe(request.getOrderQty(), offerID, "No Quantity specified");
                    map.put("ORDR_QTY", qty);
                }
                
                // LeavesQty repeats the same lookup on its own, so a request with both quantities
                // resolves the offer ID twice and sends both ORDR_QTY and Quantity.
                if (request.getLeavesQty() != 0.0 &&
                    request.getInstrument() != null) {
                    
                    int offerID = mSession.getParser().getOfferId(request.getInstrument().getSymbol());
                    
                    if (offerID == 0) {
                        throw new GenericException("Invalid currency pair: " + request.getInstrument());
                    }
                    request.getInstrument().setFXCMSymID(offerID);
                    String qty = toQuantityStringSafe(request.getLeavesQty(), offerID, "No LeavesQuantity specified");
                    map.put("Quantity", qty);
                }

                PegInstruction pegInstructions = request.getPegInstructions();
               
                // A zero fluctuation counts as unset, so no TrailUpdatePips entry is sent.
                if (pegInstructions != null && pegInstructions.getFXCMPegFluctuatePts() != 0) {
                    map.put("TrailUpdatePips", String.valueOf(pegInstructions.getFXCMPegFluctuatePts()));
                }
                
                // When either price is set, stop and stop-limit orders send two rates for a range
                // or one chosen rate, and every other order type sends Price as Rate. When neither
                // price is set, only peg settings are sent.
                if (request.getStopPx() != 0.0 || request.getPrice() != 0.0) {
                    if (request.getOrdType() == OrdTypeFactory.STOP || request.getOrdType() == OrdTypeFactory.STOP_LIMIT) {
                        // Example: a stop order with Price 1.25 and StopPx 1.30 is a range and
                        // sends Rate2=1.25 and Rate3=1.30.
                        if (isRangeOrder(request)) {
                            map.put("Rate2", toStringSafe(request.getPrice(),"Error: No Price specified"));
                            map.put("Rate3", toStringSafe(request.getStopPx(),"Error: No StopPx specified"));
                        } else {
                            // The single rate falls back in the order peg offset, then StopPx,
                            // then Price, with each zero counting as unset. Example: no peg,
                            // StopPx 0 and Price 1.25 give Rate=1.25, while a non-zero peg offset
                            // would win over both prices.
                            double rate = 0;
                            if (pegInstructions != null) {
                                rate = pegInstructions.getPegOffsetValue();
                            }
                            if (rate == 0) {
                                rate = request.getStopPx();
                            }
                            if (rate == 0) {
                                rate = request.getPrice();
                            }
                            map.put("Rate", toStringSafe(rate,"Error: No Price specified"));
                        }
                    } else {
                        map.put("Rate", toStringSafe(request.getPrice(), "Error: No Price specified"));
                    }
                } else {
                    if (pegInstructions != null) {
                        // Only peg price types 3 and 4 map to a PEG_TYPE. Any other type still
                        // sends the offset, but without PEG_TYPE.
                        if (pegInstructions.getPegPriceType() == 3) {
                            map.put("PEG_TYPE", "0");
                        } else if (pegInstructions.getPegPriceType() == 4) {
                            map.put("PEG_TYPE", "1");
                        }
                        map.put("PRICE_OFFSET_PIPS", toStringSafe(pegInstructions.getPegOffsetValue(), "Error: Must Supply PegOffsetValue"));
                    }
                }

                // On this path the two identifying entries are added last, after all the optional
                // ones.
                map.put("OrderID", toStringSafe(request.getOrderID(), "Error: Must Supply OrderID"));
                map.put("AcctReportID", toStringSafe(request.getAccount(), "Error: Must Supply Account"));
                request(FXCMCommandType.CHANGE_ORDER_RATE, map, request.getRequestID());
            }
            
        } catch (GenericException e) {
            // Failures are reported to the user as a reject and are not rethrown, so for the
            // caller process returns normally.
            sendReject(request, e.getMessage());
        }
    }

    /**
     * A range needs both prices non-zero and different from each other. For example, Price 1.25
     * with StopPx 1.25 is not a range and takes the single-rate path.
     */
    private static boolean isRangeOrder(OrderCancelReplaceRequest aRequest) {
        return (aRequest.getPrice() != 0 && aRequest.getStopPx() != 0 && (aRequest.getPrice() != aRequest.getStopPx()));
    }
    
    /**
     * Builds the cancel reject from the failed request's own identifiers. It substitutes NONE for
     * a null or empty OrderID and [N/A] for a null or empty OrigClOrdID. It always marks the
     * reject REJECTED with reason OTHER and puts the error text in both the details field and the
     * Text field.
     */
    private void sendReject(OrderCancelReplaceRequest aRequest, String aError) {
        OrderCancelReject reject = new OrderCancelReject();

        String s = aRequest.getOrderID();
        if (s == null || s.length() == 0) {
            s = "NONE";
        }
        reject.setOrderID(s);

        s = aRequest.getOrigClOrdID();
        if (s == null || s.length() == 0) {
            s = "[N/A]";
        }
        reject.setOrigClOrdID(s);

        reject.setAccount(aRequest.getAccount());
        // The reject's ClOrdID carries the failed request's request ID.
        reject.setClOrdID(aRequest.getRequestID());
        reject.setSecondaryClOrdID(aRequest.getSecondaryClOrdID());
        reject.setTradingSessionID(mSession.getTradingSessionID());
        reject.setTradingSessionSubID(mSession.getTradingSessionSubID());
        // TransactTime is the moment the reject is built, not the time of the request.
        reject.setTransactTime(new UTCTimestamp());
        reject.setCxlRejReason(CxlRejReasonFactory.OTHER);
        reject.setCxlRejResponseTo(CxlRejResponseToFactory.ORDER_CANCEL_REPLACE_REQUEST);
        reject.setFXCMRequestRejectReason(0);

        reject.setOrdStatus(OrdStatusFactory.REJECTED);
        reject.setFXCMErrorDetails(aError);
        reject.setText(aError);

        mSession.sendBackToUser(reject);
    }

}
