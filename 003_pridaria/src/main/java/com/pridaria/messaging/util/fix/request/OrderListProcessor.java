/*
 * Sends a list of orders to the server as one BatchRequest, choosing how to batch them from the
 * list's contingency settings. process dispatches to one of five inner processors: NONE when the
 * list has neither a contingency ID nor a type, OTO, ELS and OTOCO by their contingency type, and
 * OCO for every remaining case, including a contingency ID with no type. Each order is converted
 * with buildFXCMRequest. An order that fails to convert is rejected to the user on its own while
 * the others stay in the batch, and a failed send rejects the whole list once through the
 * list-level buildReject. The three linked types share processContingency, which places the
 * primary order first and ties the others to it.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.custom.BatchRequest;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderList;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.ArrayList;
import java.util.List;

public class OrderListProcessor extends OrderSingleProcessor {
    
    /**
     * The five strategies are instances of inner classes bound to this processor, so they use its
     * session, logger and build helpers.
     */
    private IProcessor mELS; 
    private IProcessor mOCO;
    private IProcessor mNONE = new NONE();
    private IProcessor mOTO = new OTO();
    private IProcessor mOTOCO;
    
    public OrderListProcessor(ISessionStrategy aSession) {
        super(aSession);
        mELS = new ELS();
        mOCO = new OCO();
        mOTOCO = new OTOCO();
    }

    public void process(ITransportable aObj) throws GenericException {
        OrderList orderList = (OrderList)aObj;
        mLogger.debug(orderList);

        // Contingency types are matched by reference against the factory constants.
        if (orderList.getFXCMContingencyID() == null && orderList.getContingencyType() == null) {
            mNONE.process(orderList);
        } else if (orderList.getContingencyType() == ContingencyTypeFactory.OTO) {
            mOTO.process(orderList);
        } else if (orderList.getContingencyType() == ContingencyTypeFactory.ELS) {
            mELS.process(orderList);
        } else if (orderList.getContingencyType() == ContingencyTypeFactory.OTOCO) {
            mOTOCO.process(orderList);
        } else {
            mOCO.process(orderList);
        }
    }
    
    private final class OCO implements IProcessor {
        
        /**
         * OCO puts every order into one CONTINGENCY_BULK batch keyed by the list ID. Each order
         * carries the list's contingency type and ID, plus its own account, its order ID and any
         * non-zero account ID.
         */
        public void process(ITransportable aObj) {
            OrderList orderList = (OrderList)aObj;
            
            BatchRequest batchRequest = new BatchRequest();
            batchRequest.setRefMsgType("U54");
            batchRequest.setFXCMCommandID(FXCMCommandType.CONTINGENCY_BULK.getType());
            batchRequest.setMDReqID(orderList.getListID());
            batchRequest.setTransactTime(orderList.getTransactTime());
            
            // Whenever the list has any type, the batch header gets the OCO code, while each order
            // below carries the list's actual type code.
            if (orderList.getContingencyType() != null) {
                batchRequest.setContingencyType(Integer.parseInt(ContingencyTypeFactory.OCO.getCode()));
            }
            
            OrderSingle[] orders = orderList.getOrders();
            for (OrderSingle order : orders) {
                try {
                    FXCMRequest request = buildFXCMRequest(order);

                    if (orderList.getContingencyType() != null) {
                        request.setParam("CONTINGENCY_TYPE", orderList.getContingencyType().getCode());
                    }
                    if (orderList.getFXCMContingencyID() != null) {
                        request.setParam("CONTINGENCY_ID", orderList.getFXCMContingencyID());
                    }
                    
                    if (order.getAccount() != null) {
                        request.setParam("AcctReportID", order.getAccount());
                    }
                    if (order.getOrderID() != null) {
                        request.setParam("OrderID", order.getOrderID());
                    }
                    
                    if (order.getParties() != null && 
                        order.getParties().getFXCMAcctID() != 0) {
                        request.setParam("AcctID", String.valueOf(order.getParties().getFXCMAcctID()));
                    }
                    
                    // An order is added only after all its parameters are set. If building it
                    // throws, the order is left out of the batch and a reject tagged with the list
                    // ID goes to the user.
                    batchRequest.addMessage(request);
                } catch (Exception e) {
                    mLogger.error(e.getMessage(), e);
                    
                    ExecutionReport report = buildReject(order, e);
                    report.setListID(orderList.getListID());
                    
                    mSession.sendBackToUser(report);
                }
            }
            
            mLogger.debug("sending batchrequest = " + batchRequest);
            
            try {
                // The batch is sent after the loop even when some or all of its orders were
                // rejected.
                mSession.sendToServer(batchRequest);
            } catch (GenericException e) {
                mLogger.error(e.getMessage(), e);
                
                ExecutionReport report = buildReject(orderList, e);
                mSession.sendBackToUser(report);
            }
        }
    }
    
    private final class NONE implements IProcessor {
        
        /**
         * NONE sends the orders unlinked, in a CREATE_ORDER batch with no contingency type.
         */
        public void process(ITransportable aObj) {
            OrderList orderList = (OrderList)aObj;
            
            BatchRequest batchRequest = new BatchRequest();
            batchRequest.setRefMsgType("U54");
            batchRequest.setFXCMCommandID(FXCMCommandType.CREATE_ORDER.getType());
            batchRequest.setMDReqID(orderList.getListID());
            batchRequest.setTransactTime(orderList.getTransactTime());
            
            OrderSingle[] orders = orderList.getOrders();
            for (OrderSingle os : orders) {
                // instanceof is false for a null array element, so null entries are skipped
                // instead of causing a failure.
                if (os instanceof OrderSingle) {
                    try {
                        FXCMRequest request = buildFXCMRequest(os);
                        batchRequest.addMessage(request);
                    } catch (Exception e) {
                        mLogger.error(e.getMessage(), e);
                        
                        ExecutionReport report = buildReject(os, e);
                        report.setListID(orderList.getListID());
                        
                        mSession.sendBackToUser(report);
                    }                
                }
            }
            
            mLogger.debug("sending batchrequest = " + batchRequest);
            
            try {
                mSession.sendToServer(batchRequest);
            } catch (GenericException e) {
                mLogger.error(e.getMessage(), e);
                
                ExecutionReport report = buildReject(orderList, e);
                mSession.sendBackToUser(report);
            }
        }
    }
    
    /**
     * OTO, ELS and OTOCO differ only in the fixed contingency number each one passes to
     * processContingency for the batch header.
     */
    private final class OTO implements IProcessor {
        
        public void process(ITransportable aObj) {
            OrderListProcessor.this.processContingency((OrderList)aObj, 2);
        }
    }
    
    private final class ELS implements IProcessor {
        
        public void process(ITransportable aObj) {
            OrderListProcessor.this.processContingency((OrderList)aObj, 3);
        }
    }
    
    private final class OTOCO implements IProcessor {
        
        public void process(ITransportable aObj) {
            OrderListProcessor.this.processContingency((OrderList)aObj, 4);
        }
    }
    
    /**
     * Builds a CREATE_ORDER batch with the given contingency number. The order whose ClOrdLinkID
     * is "1" goes in first, and every other order follows with PRIMARY_QID set to the primary's
     * request ID. Example: orders A (link 2), B (link 1) and C (no link) go out as B, A, C, with A
     * and C carrying B's request ID.
     */
    private void processContingency(OrderList aOrderList, int aContingencyType) {

        BatchRequest batchRequest = new BatchRequest();
        batchRequest.setRefMsgType("U54");
        batchRequest.setFXCMCommandID(FXCMCommandType.CREATE_ORDER.getType());
        batchRequest.setMDReqID(aOrderList.getListID());
        batchRequest.setContingencyType(aContingencyType);
        batchRequest.setTransactTime(aOrderList.getTransactTime());
        
        OrderSingle[] orders = aOrderList.getOrders();
        List<OrderSingle> list = new ArrayList<OrderSingle>();
        // This stays null when no order has link ID 1, and the secondaries are then sent with a
        // null PRIMARY_QID. If several orders have link ID 1, each is added as a primary and the
        // last one's request ID is used.
        String primaryQID = null;
        
        for (OrderSingle os : orders) {
            if ("1".equals(os.getClOrdLinkID())) {
                mLogger.debug("primary order = " + os);
                
                primaryQID = os.getRequestID();
                try {
                    FXCMRequest request = buildFXCMRequest(os);
                    batchRequest.addMessage(request);
                } catch (Exception e) {
                    mLogger.error(e.getMessage(), e);
                    
                    ExecutionReport report = buildReject(os, e);
                    report.setListID(aOrderList.getListID());
                    
                    mSession.sendBackToUser(report);
                    
                    // If the primary fails to build, nothing is sent and every other order in
                    // the list is rejected as well.
                    for (OrderSingle other : orders) {
                        // The comparison is by reference, so every array entry except the failed
                        // primary gets a reject carrying the primary's error message, including
                        // orders the loop has not reached yet.
                        if (other != os) {
                            ExecutionReport otherReport = buildReject(other, e);
                            otherReport.setListID(aOrderList.getListID());
                            mSession.sendBackToUser(otherReport);
                        }
                    }
                    return;
                }                
            } else {
                list.add(os);
            }
        }
        
        for (OrderSingle os : list) {

            mLogger.debug("secondary order = " + os);
            
            try {
                FXCMRequest request = buildFXCMRequest(os);
                // Secondaries are handled only after the primary loop has finished, so primaryQID
                // no longer changes at this point.
                request.setParam("PRIMARY_QID", primaryQID);
                batchRequest.addMessage(request);
            } catch (Exception e) {
                mLogger.error(e.getMessage(), e);
                
                ExecutionReport report = buildReject(os, e);
                report.setListID(aOrderList.getListID());
                
                mSession.sendBackToUser(report);
            }
        }
        
        mLogger.debug("sending batchrequest = " + batchRequest);
        
        try {
            mSession.sendToServer(batchRequest);
        } catch (GenericException e) {
            mLogger.error(e.getMessage(), e);
            
            ExecutionReport report = buildReject(aOrderList, e);
            mSession.sendBackToUser(report);
        }
    }

    /**
     * Builds the list-level reject used when the whole batch fails to send. It carries only the
     * list ID and placeholder values (NONE for OrderID, [N/A] for the instrument, ExecID 0)
     * because no single order applies. The loops above call the single-order overload instead.
     */
    protected ExecutionReport buildReject(OrderList aFixOrder, Exception aException) {
        ExecutionReport report = new ExecutionReport();

        report.setOrderID("NONE");
        report.setInstrument(new Instrument("[N/A]"));
        report.setListID(aFixOrder.getListID());

        report.setTradingSessionID(mSession.getTradingSessionID());
        report.setTradingSessionSubID(mSession.getTradingSessionSubID());

        report.setTransactTime(new UTCTimestamp());
        report.setExecID("0");
        report.setExecType(ExecTypeFactory.REJECTED);
        report.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
        report.setFXCMErrorDetails(aException.getMessage());
        report.setFXCMRequestRejectReason(0);
        report.setLastRptRequested(true); //always send last report for rejects
        report.setOrdStatus(OrdStatusFactory.REJECTED);
        report.setSide(SideFactory.UNDISCLOSED);
        report.setText(aException.getMessage());
        report.setTotNumReports(0);

        return report;
    }
}
