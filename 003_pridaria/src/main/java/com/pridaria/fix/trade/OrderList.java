/*
 * Holds a new order list (E): fill reads the list fields and turns each entry of repeating group
 * 73 into an OrderSingle, and toMessage writes them back with ListSeqNo (67) numbered from 1 in
 * list order. The orders live in mOrders in insertion order; reset replaces it with a new empty
 * list, and addOrder, getOrders, isValid and toMessage all work on that list. The request id is
 * the ListID unless toMessage is given another one.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.IContingencyType;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a new order list (E) message: the orders (73, each an OrderSingle with its
 * ListSeqNo 67) of the list ListID (66), the request id, with their ContingencyType (1385) and
 * custom contingency id (9079).
 */
public class OrderList extends ATradeTransportable {

    private static class OrderListType extends ACode {
        OrderListType() {
            super("E", "OrderListType", "");
        }
    }

    public static final ICode OBJ_TYPE = new OrderListType();

    protected String mListID;
    protected IContingencyType mContingencyType;
    protected String mFXCMContingencyID;
    protected List<OrderSingle> mOrders;

    public OrderList() {
        super();
    }

    /**
     * Fills the list; each entry of group 73 becomes an OrderSingle, in the order of the group.
     */
    @Override
    public boolean fill(IFieldGroup aGrp) {
        super.fill(aGrp);
        setListID(aGrp.getValueString("66"));
        setContingencyType(ContingencyTypeFactory.toCode(aGrp.getValueString("1385")));
        setFXCMContingencyID(aGrp.getValueString("9079"));
        IFieldGroupList list = aGrp.getValueList("73");
        // Without group 73 no order is added, so isValid returns false.
        if (list != null) {
            for (IFieldGroup group : list.values()) {
                OrderSingle order = new OrderSingle();
                order.fill(group);
                addOrder(order);
            }
        }
        return isValid();
    }

    public String getListID() {
        return mListID;
    }

    public void setListID(String aListID) {
        mListID = aListID;
    }

    public IContingencyType getContingencyType() {
        return mContingencyType;
    }

    public void setContingencyType(IContingencyType aContingencyType) {
        mContingencyType = aContingencyType;
    }

    public String getFXCMContingencyID() {
        return mFXCMContingencyID;
    }

    public void setFXCMContingencyID(String aFXCMContingencyID) {
        mFXCMContingencyID = aFXCMContingencyID;
    }

    public void addOrder(OrderSingle aOrder) {
        // mOrders must already hold the list that reset creates, or this throws a
        // NullPointerException.
        mOrders.add(aOrder);
    }

    public OrderSingle[] getOrders() {
        // Returns a new array each call, so changing the array does not change the list.
        return mOrders.toArray(new OrderSingle[mOrders.size()]);
    }

    public String getRequestID() {
        return getListID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Valid with a ListID and at least one order.
     */
    public boolean isValid() {
        return mListID != null && !mOrders.isEmpty();
    }

    @Override
    protected void reset() {
        super.reset();
        mListID = null;
        mContingencyType = null;
        mFXCMContingencyID = null;
        mOrders = new ArrayList<OrderSingle>();
    }

    /**
     * Writes the list: ListID (a given request id instead of the own), BidType 3 (no bidding
     * process), TotNoOrders (68) and each order as its whole message with its ListSeqNo.
     */
    @Override
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID,
        int aOptions, IMessageFactory aFactory) {
        IMessage ret = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions, aFactory);
        // A passed request id wins: with aRequestID "R7" and ListID "L1", tag 66 is "R7". With
        // both null, tag 66 is not written.
        String req = (aRequestID != null) ? aRequestID : getListID();
        if (req != null) {
            ret.setValue("66", req);
        }
        ret.setValue("394", 3);
        // TotNoOrders equals the number of entries put into group 73 below.
        ret.setValue("68", mOrders.size());
        IFieldGroupList list = aFactory.createFieldGroupList();
        for (int i = 0; i < mOrders.size(); i++) {
            // Each order is written with the two-argument toMessage, so the session and options
            // arguments given here are not passed on to it.
            IMessage order = mOrders.get(i).toMessage(aSID, aFactory);
            // The sequence number is the position plus 1: three orders get ListSeqNo 1, 2 and 3.
            order.setValue("67", i + 1);
            list.put(order);
        }
        ret.setValue("73", list);
        // The contingency fields are written only when they are set.
        if (mContingencyType != null) {
            ret.setValue("1385", mContingencyType.getCode());
        }
        if (mFXCMContingencyID != null) {
            ret.setValue("9079", mFXCMContingencyID);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "OrderList{" + super.toString() + ",mListID=" + mListID + ",mContingencyType=" + mContingencyType
            + ",mFXCMContingencyID=" + mFXCMContingencyID + ",mOrders=" + mOrders + "}";
    }
}
