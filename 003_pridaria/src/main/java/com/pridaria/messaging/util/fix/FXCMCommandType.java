package com.pridaria.messaging.util.fix;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This class defines set of request types, that can be send to the server 
 * through <tt>UserSession</tt> instance.
 * <p>For constant details, see class fields documentation.</p>
 * <p></p>
 * Examples of parameter list for each command type:
 * <pre>
 *      // execute command 'GET_TRADER_ACCOUNTS'
 *      parameters = {FXCMCommandType.PARAMTAG_ACCTID,   FXCMCommandType.PARAMTAG_LOGINID,
 *                    FXCMCommandType.PARAMTAG_SID,      FXCMCommandType.PARAMTAG_TRADERID};
 *      values     = {accountID,                         loginID,
 *                    sessionID,                         traderID};
 *
 *      // execute command 'GET_TRADER_ORDERS', 'GET_TRADER_OPENPOSITIONS'
 *      parameters = {FXCMCommandType.PARAMTAG_ACCTID, FXCMCommandType.PARAMTAG_LOGINID,
 *                    FXCMCommandType.PARAMTAG_SID,    FXCMCommandType.PARAMTAG_TRADERID,
 *                    FXCMCommandType.PARAMTAG_BATCHSIZE};
 *      values     = {accountID,                       loginID,
 *                    sessionID,                       traderID,
 *                    batchSize};
 *
 *      // execute command 'IM_ALIVE' (to confirm connection status)
 *      parameters = {FXCMCommandType.PARAMTAG_LOGINID, FXCMCommandType.PARAMTAG_SID};
 *      values     = {loginID, sessionID};
 *
 *      // execute command 'RFQ'
 *      parameters = {FXCMCommandType.PARAMTAG_ACCTID,   FXCMCommandType.PARAMTAG_LOGINID,
 *                    FXCMCommandType.PARAMTAG_SID,      FXCMCommandType.PARAMTAG_TRADERID,
 *                    FXCMCommandType.PARAMTAG_BUYSELL,  FXCMCommandType.PARAMTAG_ORDERTYPE,
 *                    FXCMCommandType.PARAMTAG_SYMBOL,   FXCMCommandType.PARAMTAG_QUANTITY};
 *      values     = {accountID,                         loginID,
 *                    sessionID,                         traderID,
 *                    buyOrSell,                         orderType,
 *                    symbol,                            quantity};
 *
 *      // execute command 'ACCEPT_QUOTE', 'DELETE_QUOTE'
 *      parameters = {FXCMCommandType.PARAMTAG_ACCTID,   FXCMCommandType.PARAMTAG_LOGINID,
 *                    FXCMCommandType.PARAMTAG_SID,      FXCMCommandType.PARAMTAG_TRADERID,
 *                    FXCMCommandType.PARAMTAG_OFFERID };
 *      values     = {accountID,                         loginID,
 *                    sessionID,                         traderID,
 *                    offerID};
 *
 *      // execute command 'REJECT_REQUOTE'
 *      parameters = {FXCMCommandType.PARAMTAG_ACCTID,   FXCMCommandType.PARAMTAG_LOGINID,
 *                    FXCMCommandType.PARAMTAG_SID,      FXCMCommandType.PARAMTAG_TRADERID,
 *                    FXCMCommandType.PARAMTAG_ORDERID};
 *      values     = {accountID,                         loginID,
 *                    sessionID,                         traderID,
 *                    orderID};
 *
 *      // execute command 'CREATE_ORDER'
 *      parameters = {FXCMCommandType.PARAMTAG_ACCTID,   FXCMCommandType.PARAMTAG_LOGINID,
 *                    FXCMCommandType.PARAMTAG_SID,      FXCMCommandType.PARAMTAG_TRADERID,
 *                    FXCMCommandType.PARAMTAG_BUYSELL,  FXCMCommandType.PARAMTAG_ORDERTYPE,
 *                    FXCMCommandType.PARAMTAG_RATE,     FXCMCommandType.PARAMTAG_RATESTOP,
 *                    FXCMCommandType.PARAMTAG_RATELIMIT,FXCMCommandType.PARAMTAG_SYMBOL,
 *                    FXCMCommandType.PARAMTAG_QUANTITY, FXCMCommandType.PARAMTAG_GTC};
 *      values     = {accountID,                         loginID,
 *                    sessionID,                         traderID,
 *                    buyOrSell,                         orderType,
 *                    rate,                              rateStop,
 *                    rateLimit,                         symbol,
 *                    quantity,                          goodTillCancel};
 *
 *      // execute command 'CHANGE_ORDER_RATE', 'DELETE_ORDER'
 *      parameters = {FXCMCommandType.PARAMTAG_ACCTID, FXCMCommandType.PARAMTAG_LOGINID,
 *                    FXCMCommandType.PARAMTAG_SID,    FXCMCommandType.PARAMTAG_TRADERID,
 *                    FXCMCommandType.PARAMTAG_ORDERID };
 *      values     = {accountID,                       loginID,
 *                    sessionID,                       traderID,
 *                    orderID};
 *
 *      // execute command 'GET_SYSTEM_PARAMETERS', 'GET_OFFERS'
 *      parameters = {FXCMCommandType.PARAMTAG_LOGINID, FXCMCommandType.PARAMTAG_SID,
 *                    FXCMCommandType.PARAMTAG_TRADERID}
 *      values     = {loginID,                          sessionID,
 *                    traderID}
 *
 *      // execute command 'GET_DEALER_ORDERS', 'GET_DEALER_OPENPOSITIONS'
 *      parameters = {FXCMCommandType.PARAMTAG_LOGINID, FXCMCommandType.PARAMTAG_SID,
 *                    FXCMCommandType.PARAMTAG_TRADERID,FXCMCommandType.PARAMTAG_BATCHSIZE}
 *      values     = {loginID,                          sessionID,
 *                    traderID,                         batchSize}
 *
 *      // execute command 'ACCEPT_ORDER'
 *      parameters = {FXCMCommandType.PARAMTAG_LOGINID, FXCMCommandType.PARAMTAG_SID,
 *                    FXCMCommandType.PARAMTAG_TRADERID,FXCMCommandType.PARAMTAG_ORDERID }
 *      values     = {loginID,                          sessionID,
 *                    traderID,                         orderID}
 *
 *      // execute command 'CHANGE_PASSWORD'
 *      parameters = {FXCMCommandType.PARAMTAG_LOGINID,   FXCMCommandType.PARAMTAG_SID,
 *                    FXCMCommandType.PARAMTAG_PASSWORD};
 *      values     = {loginID,                            sessionID,
 *                    password}
 *
 *      // execute command 'CREATE_CLOSE_ORDER'
 *      parameters = {FXCMCommandType.PARAMTAG_ACCTID, FXCMCommandType.PARAMTAG_LOGINID,
 *                    FXCMCommandType.PARAMTAG_SID,    FXCMCommandType.PARAMTAG_TRADERID,
 *                    FXCMCommandType.PARAMTAG_TRADEID }
 *      values     = {accountID,                       loginID,
 *                    sessionID,                       traderID,
 *                    tradeID}
 * </pre>
 */
public class FXCMCommandType {

    // Registry of command types by code; declared first so it exists when the constants below register themselves
    private final static Map<String, FXCMCommandType> COMMANDS = new HashMap<String, FXCMCommandType>();

    /**
     * Command code name prefix (for 'naive' commands, that intended to change
     * rate only)
     */
    public static final String REQUOTE_PREFIX = "Requote-";


    /**
     * Server-side command parameter name. Represents account report ID,
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_TRADER_ACCOUNTS}</li>
     * <li>{@link #GET_DEALER_ACCOUNTS}</li>
     * </ul>
     */
    public static final String PARAMTAG_REPORTID = "AcctReportID";

    /**
     * Server-side command parameter name. Represents user account ID,
     * &lt;type:String&gt;
     * <p/>
     * Almost any command.
     */
    public static final String PARAMTAG_ACCTID = "AcctID";

    /**
     * Server-side command parameter name. Represents a login ID of any
     * <tt>UserSession</tt>,
     * &lt;type:String&gt;
     * <p/>
     * Almost any command
     */
    public static final String PARAMTAG_LOGINID = "LoginID";

    /**
     * Server-side command parameter name. Represent request id
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #RFQ}</li>
     * <li>{@link #ACCEPT_QUOTE}</li>
     * <li>{@link #DELETE_QUOTE}</li>
     * <li>{@link #ACCEPT_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_REQUESTID = "QID";

    /**
     * Server-side command parameter name. Represent session ID,
     * &lt;type: String&gt;
     * <p/>
     * Almost any command.
     */
    public static final String PARAMTAG_SID = "SID";

    /**
     * Server-side command parameter name. Represents an ID of the user
     * currently logged in
     * &lt;type:String&gt;
     * <p/>
     * Almost any command.
     */
    public static final String PARAMTAG_TRADERID = "TraderID";

    /**
     * Server-side command parameter name. Represents an order ID
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #ACCEPT_QUOTE}</li>
     * <li>{@link #DELETE_QUOTE}</li>
     * <li>{@link #CREATE_ORDER}</li>
     * <li>{@link #CHANGE_ORDER_RATE}</li>
     * <li>{@link #ACCEPT_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_ORDERID = "OrderID";

    /**
     * Server-side command parameter name. Represent request
     * text,&lt;type: String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #RFQ}</li>
     * </ul>
     */
    public static final String PARAMTAG_REQUESTTEXT = "QTXT";

    /**
     * Server-side command parameter name. Represent rate
     * value,&lt;type: String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * <li>{@link #CHANGE_ORDER_RATE}</li>
     * </ul>
     */
    public static final String PARAMTAG_RATE = "Rate";
    /**
     * Server-side command parameter name. Represent rate value,&lt;type:
     * String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_RATE2 = "Rate2";

    /**
     * Server-side command parameter name. Represent rate
     * value,&lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_RATE3 = "Rate3";

    /**
     * Server-side command parameter name. Represents request ID of another
     * request
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #ACCEPT_QUOTE}</li>
     * <li>{@link #DELETE_QUOTE}</li>
     * </ul>
     */
    public static final String PARAMTAG_ORIGINREQUESTID = "OriginQID";

    /**
     * Server-side command parameter name. Represent request
     * text&lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #ACCEPT_QUOTE}</li>
     * <li>{@link #DELETE_QUOTE}</li>
     * </ul>
     */
    public static final String PARAMTAG_ORIGINREQUESTTXT = "OriginQTXT";

    /**
     * Server-side command parameter name. Represents offer ID of
     * order/requote
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #ACCEPT_QUOTE}</li>
     * <li>{@link #DELETE_QUOTE}</li>
     * <li>{@link #REJECT_REQUOTE}</li>
     * </ul>
     */
    public static final String PARAMTAG_OFFERID = "OfferID";

    /**
     * Server-side command parameter name. Represents offer IDs of
     * order/requote
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #ACCEPT_QUOTE}</li>
     * <li>{@link #DELETE_QUOTE}</li>
     * <li>{@link #REJECT_REQUOTE}</li>
     * </ul>
     */
    public static final String PARAMTAG_ALLOFFERIDS = "OfferIDs";

    /**
     * Server-side command parameter name. Represents order/requote
     * status&lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #ACCEPT_QUOTE}</li>
     * <li>{@link #DELETE_QUOTE}</li>
     * <li>{@link #REJECT_REQUOTE}</li>
     * </ul>
     */
    public static final String PARAMTAG_STATUS = "Status";

    /**
     * Server-side command parameter name. Represents instrument symbol (CCY1/CCY2)
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #RFQ}</li>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_SYMBOL = "CCY1CCY2";

    /**
     * Server-side command parameter name. Represents order BUY\SELL indicator.
     * &lt;type:char&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #RFQ}</li>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_BUYSELL = "BuySell";

    /**
     * Server-side command parameter name. Represents order qty value,
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #RFQ}</li>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_QUANTITY = "Quantity";

    /**
     * Server-side command parameter name. Represents order qty value,
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #RFQ}</li>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */

    public static final String PARAMTAG_ORDR_QTY = "ORDR_QTY";

    /**
     * Server-side command parameter name. Represents order type,
     *
     * Commands:
     * <ul>
     * <li>{@link #RFQ}</li>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_ORDERTYPE = "OrderType";

    /**
     * Server-side command parameter name. Represents RFQ/transaction request
     * stage, &lt;type:byte&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #RFQ}</li>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_STAGE = "Stage";

    /**
     * Server-side command parameter name. Represents trade ID,
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_CLOSE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_TRADEID = "TradeID";

    /**
     * Server-side command parameter name. Represents rate ID
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * <li>{@link #CHANGE_ORDER_RATE}</li>
     * </ul>
     */
    public static final String PARAMTAG_RATEID = "RateID";

    /**
     * Server-side command parameter name. Represents stop rate
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * <li>{@link #CHANGE_ORDER_RATE}</li>
     * </ul>
     */
    public static final String PARAMTAG_RATESTOP = "RateS";
    /**
     * Server-side command parameter name. Represents limit rate
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * <li>{@link #CHANGE_ORDER_RATE}</li>
     * </ul>
     */
    public static final String PARAMTAG_RATELIMIT = "RateL";

    /**
     * Server-side command parameter name. Represents order side
     * &lt;type:byte&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * <li>{@link #CHANGE_ORDER_RATE}</li>
     * </ul>
     */
    public static final String PARAMTAG_SIDE = "SIDE";

    /**
     * Server-side command parameter name. Represents order action type
     * &lt;type:char&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_ATMARKET = "AtMarket";

    /**
     * Server-side command parameter name. Represents order trail step
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_TRAILSTEP = "TrailStep";

    /**
     * Server-side command parameter name. Represents order trail distance
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_TRAILDISTANCE = "TrailDistance";

    /**
     * Server-side command parameter name. Represents order good till cancel
     * indicator,
     * &lt;type:boolean&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_GTC = "GTC";

    /**
     * Server-side command parameter name. Represents FXCM date-time (string, formatted according to the FXCM date-time format)
     * report period [start]  <p/> Commands:
     * <ul> <li>{@link #GET_TRADER_CLOSEDPOSITIONS}</li> <li>{@link
     * #GET_DEALER_CLOSEDPOSITIONS}</li> </ul>
     */
    public static final String PARAMTAG_FXCMSTARTDATE = "DtFrom";

    /**
     * Server-side command parameter name. Represents FXCM date-time (string, formatted according to the FXCM date-time format)
     * report period end  <p/> Commands:
     * <ul> <li>{@link #GET_TRADER_CLOSEDPOSITIONS}</li> <li>{@link
     * #GET_DEALER_CLOSEDPOSITIONS}</li> </ul>
     */
    public static final String PARAMTAG_FXCMENDDATE = "DtTo";

    /**
     * Server-side command parameter name. Represents order request
     * ID
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #RFQ}</li>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_ORDERREQUESTID = "OrderQID";

    /**
     * Server-side command parameter name. Represents order
     * request text
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #RFQ}</li>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_ORDERREQUESTTXT = "OrderQTXT";

    /**
     * Server-side command parameter name. Represents record count to return
     * &lt;type: int&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_TRADER_ORDERS}</li>
     * <li>{@link #GET_TRADER_OPENPOSITIONS}</li>
     * <li>{@link #GET_DEALER_ORDERS}</li>
     * <li>{@link #GET_DEALER_OPENPOSITIONS}</li>
     * </ul>
     */
    public static final String PARAMTAG_BATCHSIZE = "BatchSize";

    /**
     * Server-side command parameter name. Represents the number of the instrument
     * &lt;type: int&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #CREATE_ORDER}</li>
     * </ul>
     */
    public static final String PARAMTAG_INSTRUMENTID = "INSTRUMENTID";


    /**
     * Server-side command parameter name. Represents ID of account grouping list
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ACCOUNTS}</li>
     * <li>{@link #GET_ACCT_OPENPOSITIONS}</li>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * <li>{@link #GET_ACCT_CLOSEDPOSITIONS}</li>
     * </ul>
     */
    public static final String PARAMTAG_LISTID = "LIST_ID";

    /**
     * Server-side command parameter name. Represents sender (who started command)
     * &lt;type:String&gt;
     * <p/>
     */
    public static final String PARAMTAG_SID2 = "aSession";

    /**
     * Server-side command parameter name. Represents client's transport (FIX)
     * &lt;type:String&gt;
     * <p/>
     */
    public static final String PARAMTAG_CLIENTTRANSPORT = "aClientTransport";

    /**
     * Server-side command parameter name. Represents client's IP address
     * &lt;type:String&gt;
     * <p/>
     */
    public static final String PARAMTAG_REMOTEADDRESS = "aRemoteAddress";

    /**
     * Server-side command parameter name. Represents remote client application's name
     * &lt;type:String&gt;
     * <p/>
     */
    public static final String PARAMTAG_REMOTEAPPNAME = "aRemoteAppName";

    /**
     * Server-side command parameter name. Represents remote client application's code
     * &lt;type:String&gt;
     * <p/>
     */
    public static final String PARAMTAG_REMOTEAPPCODE = "aRemoteAppCode";

    /**
     * Server-side command parameter name. Represents trader list (TRADER:DEALER)
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_DEALER_ACCOUNTS}</li>
     * <li>{@link #GET_DEALER_OPENPOSITIONS}</li>
     * <li>{@link #GET_DEALER_ORDERS}</li>
     * <li>{@link #GET_DEALER_CLOSEDPOSITIONS}</li>
     * </ul>
     */
    public static final String PARAMTAG_PARTIES = "PARTIES";

    /**
     * Server-side command parameter name. Represents trading user's password
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * <li>{@link #GET_ACCT_OPENPOSITIONS}</li>
     * <li>{@link #GET_ACCT_CLOSEDPOSITIONS}</li>
     * <li>{@link #GET_LOGIN_ORDERS}</li>
     * <li>{@link #GET_LOGIN_OPENPOSITIONS}</li>
     * <li>{@link #GET_LOGIN_CLOSEDPOSITIONS}</li>
     * </ul>
     */
    public static final String PARAMTAG_PASSWORD = "Psw";

    /**
     * Server-side command parameter name. Represents related orders OCO/OSO ID
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * <li>{@link #GET_DEALER_OPENPOSITIONS}</li>
     * <li>{@link #GET_TRADER_CLOSEDPOSITIONS}</li>
     * </ul>
     */
    public static final String PARAMTAG_CONTINGENCYID = "CONTINGENCY_ID";

    /**
     * Server-side command parameter name. Represents related linkage among
     * orders OCO/OSO
     * &lt;type:char&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_CONTINGENCYTYPE = "CONTINGENCY_TYPE";

    /**
     * Server-side command parameter name. Represents order change number
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_CHANGENO = "CHANGE_NO";

    /**
     * Server-side command parameter name. Represents execution instructions
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_EXECINSTR = "EXEC_INSTR";

    /**
     * Server-side command parameter name. Represents order expire date
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * <li>{@link #GET_LOGIN_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_EXPIREDATE = "EXPIRE_DT";

    /**
     * Server-side command parameter name. Represents either or both flags:
     * 'net position' (Trading Setting for the account) and 'P' (attached to some particular trade)
     * &lt;type:char&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_NETQTYFLG = "NET_QTY_FLG";

    /**
     * Server-side command parameter name. Represents offset pips (for pegging)
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_PRICEOFFSETPIPS = "PRICE_OFFSET_PIPS";

    /**
     * Server-side command parameter name. Represents offset pips (for pegging)
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_PRICEOFFSETPIPS_S = "PRICE_OFFSET_PIPS_S";

    /**
     * Server-side command parameter name. Represents offset pips (for pegging)
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_PRICEOFFSETPIPS_L = "PRICE_OFFSET_PIPS_L";

    /**
     * Server-side command parameter name. Represents pegging type
     * &lt;type:char&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_PEGTYPE = "PEG_TYPE";

    /**
     * Server-side command parameter name. Represents pegging type
     * &lt;type:char&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_PEGTYPE_S = "PEG_TYPES";

    /**
     * Server-side command parameter name. Represents pegging type
     * &lt;type:char&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_PEGTYPE_L = "PEG_TYPEL";

    /**
     * Server-side command parameter name. Represents trail update pips (for pegging)
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_TRAILUPDATEPIPS = "TrailUpdatePips";

    /**
     * Server-side command parameter name. Represents trail update pips (for pegging)
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_TRAILUPDATEPIPS_S = "TrailUpdatePipsS";

    /**
     * Server-side command parameter name. Represents trail update pips (for pegging)
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_TRAILUPDATEPIPS_L = "TrailUpdatePipsL";

    /**
     * Server-side command parameter name. Represents id of order
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_TRADER_CLOSEDPOSITIONS}</li>
     * <li>{@link #GET_DEALER_CLOSEDPOSITIONS}</li>
     * </ul>
     */
    public static final String PARAMTAG_PRIMARY_QID = "PRIMARY_QID";

    /**
     * Server-side command parameter name. Represent FXCM's final bid and ask rate
     * &lt;type:String&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #ACCEPT_QUOTE}</li>
     * <li>{@link #DELETE_QUOTE}</li>
     * <li>{@link #REJECT_REQUOTE}</li>
     * </ul>
     */
    public static final String PARAMTAG_CLIENTRATE = "CLIENTRATE";

    /**
     * Server-side command parameter name. Represent FXCM's marketable signal indicator
     * &lt;type:char&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #ACCEPT_QUOTE}</li>
     * <li>{@link #DELETE_QUOTE}</li>
     * <li>{@link #REJECT_REQUOTE}</li>
     * </ul>
     */
    public static final String PARAMTAG_EE = "EE";

    /**
     * Server-side command parameter name. Represents trader's markup (for pricing)
     * &lt;type:float&gt;
     * <p/>
     * Commands:
     * <ul>
     * <li>{@link #GET_ACCT_ORDERS}</li>
     * </ul>
     */
    public static final String PARAMTAG_TRADERMARKUP = "TraderMarkup";

    /**
     * Server-side command: "get system parameters"
     */
    public static final FXCMCommandType GET_SYSTEM_PARAMETERS = new FXCMCommandType("3");

    /**
     * Server-side command: "get trader accounts"
     */
    public static final FXCMCommandType GET_TRADER_ACCOUNTS = new FXCMCommandType("5");

    /**
     * Server-side command: "get trader orders"
     */
    public static final FXCMCommandType GET_TRADER_ORDERS = new FXCMCommandType("8");

    /**
     * Server-side command: "get offers"
     */
    public static final FXCMCommandType GET_OFFERS = new FXCMCommandType("9");

    /**
     * Server-side command: "get open positions for trader"
     */
    public static final FXCMCommandType GET_TRADER_OPENPOSITIONS = new FXCMCommandType("10");

    /**
     * Server-side command: "create close order"
     */
    public static final FXCMCommandType CREATE_CLOSE_ORDER = new FXCMCommandType("12");

    /**
     * Server-side command: "reject variable quote"
     */
    public static final FXCMCommandType REJECT_REQUOTE = new FXCMCommandType("15");

    /**
     * Server-side command: "request for quote"
     */
    public static final FXCMCommandType RFQ = new FXCMCommandType("16");

    /**
     * Server-side command: "accept quote"
     */
    public static final FXCMCommandType ACCEPT_QUOTE = new FXCMCommandType("17");

    /**
     * Server-side command: "delete quote"
     */
    public static final FXCMCommandType DELETE_QUOTE = new FXCMCommandType("18");

    /**
     * Server-side command: "delete/cancel order"
     */
    public static final FXCMCommandType DELETE_ORDER = new FXCMCommandType("19");

    /**
     * Server-side command: "change order/requote rate"
     */
    public static final FXCMCommandType CHANGE_ORDER_RATE = new FXCMCommandType("20");

    /**
     * Server-side command: "set subscribed instruments"
     */
    public static final FXCMCommandType SET_INSTRUMENTS = new FXCMCommandType("24");

    /**
     * Server-side command: "get subscribed instrument list"
     */
    @Deprecated
    public static final FXCMCommandType GET_INSTRUMENTS = new FXCMCommandType("25");

    /**
     * Server-side command: "get orders for all traders at dealer's station"
     */
    public static final FXCMCommandType GET_DEALER_ORDERS = new FXCMCommandType("27");

    /**
     * Server-side command: "get open positions for all traders at dealer's
     * station"
     */
    public static final FXCMCommandType GET_DEALER_OPENPOSITIONS = new FXCMCommandType("28");

    /**
     * Server-side command: "accept order"
     */
    public static final FXCMCommandType ACCEPT_ORDER = new FXCMCommandType("31");

    /**
     * Server-side command: "create stop/limit order"
     */
    public static final FXCMCommandType CREATE_ORDER = new FXCMCommandType("34");

    /**
     * Server-side command: "check connection"
     */
    public static final FXCMCommandType IM_ALIVE = new FXCMCommandType("37");

    /**
     * Server-side command: "change password"
     */
    public static final FXCMCommandType CHANGE_PASSWORD = new FXCMCommandType("39");

    /**
     * Server-side command: "get open positions by login"
     */
    public static final FXCMCommandType GET_LOGIN_OPENPOSITIONS = new FXCMCommandType("43");

    /**
     * Server-side command: "get open positions by account id"
     */
    public static final FXCMCommandType GET_ACCT_OPENPOSITIONS = new FXCMCommandType("44");

    /**
     * Server-side command: "get orders by login"
     */
    public static final FXCMCommandType GET_LOGIN_ORDERS = new FXCMCommandType("45");

    /**
     * Server-side command: "get orders by account id"
     */
    public static final FXCMCommandType GET_ACCT_ORDERS = new FXCMCommandType("46");

    /**
     * Server-side command: "get spread by account id"
     */
    public static final FXCMCommandType GET_SPREAD_BY_ACCTID = new FXCMCommandType("62");

    /**
     * Server-side command: "get closed positions by trader id"
     */
    public static final FXCMCommandType GET_TRADER_CLOSEDPOSITIONS = new FXCMCommandType("67");

    /**
     * Server-side command: "get closed positions for all traders"
     */
    public static final FXCMCommandType GET_DEALER_CLOSEDPOSITIONS = new FXCMCommandType("68");

    /**
     * Server-side command: "get closed positions by login id"
     */
    public static final FXCMCommandType GET_LOGIN_CLOSEDPOSITIONS = new FXCMCommandType("69");

    /**
     * Server-side command: "get closed positions by account id"
     */
    public static final FXCMCommandType GET_ACCT_CLOSEDPOSITIONS = new FXCMCommandType("70");

    /**
     * Server-side command: "check user session status"
     */
    public static final FXCMCommandType GET_CHECK_SESSION = new FXCMCommandType("71");

    /**
     * Codes 79 through 89 have no gaps and no description. Each constructor call still registers
     * them, so getCommandType(79) returns GET_ACCT_ACCOUNTS and getCommandType("89") returns
     * GET_DEALER_ACCOUNTS.
     */
    public static final FXCMCommandType GET_ACCT_ACCOUNTS = new FXCMCommandType("79");

    public static final FXCMCommandType GET_LOGIN_ACCOUNTS = new FXCMCommandType("80");

    /**
     * Codes 81 to 84 are the open-positions commands named POSID, ORDERID, QID and QTXT, in that
     * order.
     */
    public static final FXCMCommandType GET_POSID_OPENPOSITIONS = new FXCMCommandType("81");

    public static final FXCMCommandType GET_ORDERID_OPENPOSITIONS = new FXCMCommandType("82");

    /**
     * The QID in this name matches the value of PARAMTAG_REQUESTID, which is "QID".
     */
    public static final FXCMCommandType GET_QID_OPENPOSITIONS = new FXCMCommandType("83");

    public static final FXCMCommandType GET_QTXT_OPENPOSITIONS = new FXCMCommandType("84");

    /**
     * Codes 85 to 88 use the same four names for closed positions, in the same order. Each
     * closed-positions code is therefore its open-positions code plus 4; for example,
     * GET_QID_OPENPOSITIONS is 83 and GET_QID_CLOSEDPOSITIONS is 87.
     */
    public static final FXCMCommandType GET_POSID_CLOSEDPOSITIONS = new FXCMCommandType("85");

    public static final FXCMCommandType GET_ORDERID_CLOSEDPOSITIONS = new FXCMCommandType("86");

    public static final FXCMCommandType GET_QID_CLOSEDPOSITIONS = new FXCMCommandType("87");

    public static final FXCMCommandType GET_QTXT_CLOSEDPOSITIONS = new FXCMCommandType("88");

    /**
     * The dealer account lookup is 89, while GET_TRADER_ACCOUNTS is 5. Codes are not grouped by
     * name, so one command's code cannot be worked out from a sibling's.
     */
    public static final FXCMCommandType GET_DEALER_ACCOUNTS = new FXCMCommandType("89");

    /**
     * Server-side command: "get status for order"
     */
    public static final FXCMCommandType GET_ORDER_STATUS = new FXCMCommandType("117");

    /**
     * Server-side command: "get snapshot of closed positions"
     */
    public static final FXCMCommandType GET_SNAPSHOT_CLOSEDPOSITIONS = new FXCMCommandType("118");

    /**
     * Server-side command: "get all trader's selected offers"
     */
    public static final FXCMCommandType GET_SELECTED_OFFERS = new FXCMCommandType("123");

    /**
     * Server-side command: "get subscription info about all trader's
     * sessions"
     */
    public static final FXCMCommandType GET_SESSION_SUBSCRIPTION = new FXCMCommandType("125");

    /**
     * Server-side command: "get session login ID"
     */
    public static final FXCMCommandType GET_SESSION_LID = new FXCMCommandType("126");

    /**
     * Server-side command: "create, modify or cancel a group of orders that are connected to each other"
     */
    public static final FXCMCommandType CONTINGENCY_BULK = new FXCMCommandType("131");

    /**
     * Server-side command: "get order's history"
     */
    public static final FXCMCommandType GET_ORDER_HISTORY = new FXCMCommandType("132");

    /**
     * Server-side command: "get prices history"
     */
    public static final FXCMCommandType GET_PRICESTREAMS = new FXCMCommandType("133");

    /**
     * Server-side command: "get trader's profiles by trader ID"
     */
    public static final FXCMCommandType GET_TPROFILES = new FXCMCommandType("136");

    /**
     * Server-side command: "get full set of listed instruments"
     */
    public static final FXCMCommandType GET_INSTRUMENTS_EX = new FXCMCommandType("139");

    /**
     * Server-side command: "get all leverage profiles by account ID"
     */
    public static final FXCMCommandType GET_LEVERAGE_PROFILE_BY_ACCOUNT = new FXCMCommandType("143");

    /**
     * Server-side command: Get Security List
     */
    public static final FXCMCommandType GET_SECURITY_LIST = new FXCMCommandType("166");

    /**
     * Server-side command: Get Instrument definitions
     */
    public static final FXCMCommandType GET_INSTRUMENT_DEFINITIONS = new FXCMCommandType("167");

    /**
     * Holds the code as the server uses it, such as "34" for CREATE_ORDER. It is the registry key
     * and the value toString returns. It is never null, because a null code makes Integer.parseInt
     * throw in the constructor before registration.
     */
    private final String mType;

    /**
     * Holds the same code parsed once at construction, so is(int) and getTypeCode do no parsing
     * per call; "34" is held here as 34.
     */
    private final int mIType;

    /**
     * The constructor is private, so the registry holds exactly the constants declared in this
     * class and no caller can add codes at run time. Every code in the class appears on exactly
     * one constant.
     */
    private FXCMCommandType(String aType) {
        mType = aType;
        // The code must be a decimal integer within int range. A value like "3a" throws
        // NumberFormatException, and because this runs during static initialization the whole
        // class would then fail to initialize. Leading zeros do parse, so "034" would give 34 here
        // but be stored under the key "034".
        mIType = Integer.parseInt(mType);
        // A repeated code would replace the earlier map entry, so getCommandType would return only
        // the constant declared later. If COMMANDS moved below the constants, it would still be
        // null when this runs and the class would fail to initialize. All writes happen during
        // class initialization, which the JVM completes before any other thread can read the map.
        // The plain HashMap therefore needs no locking, since nothing else writes to it.
        COMMANDS.put(aType, this);
    }

    /**
     * Looks up by exact string. "34" finds CREATE_ORDER, but "034", " 34", a null argument or a
     * code with no constant, such as "4", all return null.
     */
    public static FXCMCommandType getCommandType(String aType) {
        return COMMANDS.get(aType);
    }

    /**
     * The int is converted with String.valueOf, so 34 finds CREATE_ORDER. Negative values and
     * unused numbers such as 1, 2 or 4 return null, so callers must check the result before using
     * it.
     */
    public static FXCMCommandType getCommandType(int aType) {
        return COMMANDS.get(String.valueOf(aType));
    }

    /**
     * Compares codes rather than references and returns false for null. Since each code belongs to
     * exactly one constant, this agrees with identity for the constants here. The class does not
     * override equals, so equals itself is identity.
     */
    public boolean is(FXCMCommandType aFXCMCommandType) {
        // Objects.equals would tolerate a null code, although the constructor never leaves mType
        // null.
        return (aFXCMCommandType != null) && Objects.equals(mType, aFXCMCommandType.getType());
    }

    /**
     * Compares the parsed code, so CREATE_ORDER.is(34) is true. An unused number simply gives
     * false rather than failing.
     */
    public boolean is(int aCode) {
        return mIType == aCode;
    }

    /**
     * Returns only the bare code, so a log line built from CREATE_ORDER shows "34", not the
     * constant name.
     */
    @Override
    public String toString() {
        return mType;
    }

    /**
     * Returns the integer form of the code, for example 139 for GET_INSTRUMENTS_EX;
     * getCommandType(getTypeCode()) returns this same constant.
     */
    public int getTypeCode() {
        return mIType;
    }

    /**
     * Returns the string form of the code, which equals toString(); getCommandType(getType())
     * returns this same constant.
     */
    public String getType() {
        return mType;
    }
}
