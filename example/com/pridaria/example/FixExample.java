/*
 * Sets ConnectionManagerEx to use FIXConnectionManager before any session is created, then opens a
 * user session from a descriptor URL, login and password and takes the first trading session. The
 * listener gets decoded objects and prints execution reports, position reports and trading session
 * statuses. After open it sends a trading session status request, then a market order to buy 10000
 * EUR/USD, waits three seconds and closes. Both requests are built as typed objects and turned
 * into messages with the session id and the session's message factory.
 */
package com.pridaria.example;

import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.pretrade.TradingSessionStatus;
import com.pridaria.fix.pretrade.TradingSessionStatusRequest;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.messaging.ConnectionManagerEx;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.IUserTransportableListener;

import java.util.Properties;

/**
 * The FIX session example: opens a FIX session on the trading server, places a market order and
 * prints the execution reports and the position report that come back. Arguments: host
 * descriptor URL, login, password.
 */
public class FixExample {
    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        // The property names the connection manager class that ConnectionManagerEx uses; init must
        // come before createUserSession.
        props.setProperty("com.pridaria.messaging.IConnectionManager.ClassName", "com.pridaria.messaging.util.fix.FIXConnectionManager");
        ConnectionManagerEx.init(props);
        IUserSession session = ConnectionManagerEx.createUserSession(args[0], "Demo", args[1], args[2], "EXAMPLE");
        // The result of loadStationDescriptor is not checked here; if no trading session is
        // listed, the [0] below throws.
        session.loadStationDescriptor();
        session.setTradingSession(session.retrieveTradingSessions()[0]);
        // The cast makes the lambda an IUserTransportableListener, so it receives objects that are
        // then told apart with instanceof.
        session.setMessageListener((IUserTransportableListener) (s, object) -> {
            if (object instanceof ExecutionReport) {
                ExecutionReport er = (ExecutionReport) object;
                System.out.println("Execution report: order " + er.getOrderID() + " " + er.getOrdStatus().getLabel()
                        + ", filled " + er.getCumQty() + " at " + er.getLastPx());
            } else if (object instanceof PositionReport) {
                PositionReport pr = (PositionReport) object;
                System.out.println("Position " + pr.getFXCMPosID() + ": " + pr.getPositionQty() + " at " + pr.getSettlPrice());
            } else if (object instanceof TradingSessionStatus) {
                System.out.println("Trading session status: " + ((TradingSessionStatus) object).getTradSesStatus().getLabel());
            }
        });
        System.out.println("Opened: " + session.open());

        // a FIX client asks for the trading session status first
        TradingSessionStatusRequest status = new TradingSessionStatusRequest();
        // Each getNextRequestID call gives a new id, used here for TradSesReqID and below for
        // ClOrdID.
        status.setTradSesReqID(session.getNextRequestID());
        session.send(status.toMessage(session.getSessionID(), session.getMessageFactory()));

        OrderSingle order = new OrderSingle();
        order.setClOrdID(session.getNextRequestID());
        order.setInstrument(new Instrument("EUR/USD"));
        order.setSide(SideFactory.BUY);
        order.setOrdType(OrdTypeFactory.MARKET);
        // The order is for 10000 units of EUR/USD at market.
        order.setOrderQty(10000);
        session.send(order.toMessage(session.getSessionID(), session.getMessageFactory()));
        // Replies have three seconds to arrive before the session is closed.
        Thread.sleep(3000);

        session.close();
        ConnectionManagerEx.cleanup();
    }
}
