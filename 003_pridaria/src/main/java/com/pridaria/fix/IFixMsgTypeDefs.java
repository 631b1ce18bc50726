package com.pridaria.fix;

/**
 * Interface describing standard and FXCM FIX message types.
 */
public interface IFixMsgTypeDefs {

    /**
     * Field Tag - Representing FIX Message type - Logout.
     */
    public static final String MSGTYPE_LOGOUT    =    "5";

    /**
     * Field Tag - Representing FIX message type - Logon.
     */
    public static final String MSGTYPE_LOGON    =    "A";

    /**
     * Field Tag - Representing FIX message type - Email.
     */
    public static final String MSGTYPE_EMAIL    =    "C";

    /**
     * Field Tag - Representing FIX message type - Business Message Reject.
     */
    public static final String MSGTYPE_BUSINESSMESSAGEREJECT    =    "j";

    /**
     * Field Tag - Representing FIX message type - Quote.
     */
    public static final String MSGTYPE_QUOTE    =    "S";

    /**
     * Field Tag - Representing FIX message type - Quote Request.
     */
    public static final String MSGTYPE_QUOTE_REQUEST    =    "R";

    /**
     * Field Tag - Representing FIX message type - Quote Response.
     */
    public static final String MSGTYPE_QUOTE_RESPONSE    =    "AJ";

    /**
     * Field Tag - Representing FIX message type - Quote Request Reject.
     */
    public static final String MSGTYPE_QUOTE_REQUESTREJECT    =    "AG";

    /**
     * Field Tag - Representing FIX message type - Market Data Request.
     */
    public static final String MSGTYPE_MARKETDATAREQUEST    =    "V";

    /**
     * Field Tag - Representing FIX message type - Market Data Snapshot Full
     * Refresh.
     */
    public static final String MSGTYPE_MARKETDATASNAPSHOTFULLREFRESH    =    "W";

    /**
     * Field Tag - Representing FIX message type - Market Data Snapshot
     * Incremental Refresh.
     */
    public static final String MSGTYPE_MARKETDATASNAPSHOTINCREMENTALREFRESH    =    "X";

    /**
     * Field Tag - Representing FIX message type - Market Data Request Reject.
     */
    public static final String MSGTYPE_MARKETDATAREQUESTREJECT    =    "Y";

    /**
     * Field Tag - Representing FIX message type - Order Single.
     */
    public static final String MSGTYPE_ORDERSINGLE    =    "D";

    /**
     * Field Tag - Representing FIX message type - Order List.
     */
    public static final String MSGTYPE_ORDERLIST    =    "E";

    /**
     * Field Tag - Representing FIX message type - Trading session status
     * request.
     */
    public static final String MSGTYPE_TRADINGSESSIONSTATUSREQUEST    =    "g";

    /**
     * Field Tag - Representing FIX message type - Trading session status
     * message.
     */
    public static final String MSGTYPE_TRADINGSESSIONSTATUS    =    "h";

    /**
     * Field Tag - Representing FIX message type - Heartbeat.
     */
    public static final String MSGTYPE_HEARTBEAT    =    "0";

    /**
     * Field Tag - Representing FIX message type - Test Request.
     */
    public static final String MSGTYPE_TESTREQUEST    =    "1";

    /**
     * Field Tag - Representing FIX message type - Execution Report.
     */
    public static final String MSGTYPE_EXECUTION_REPORT    =    "8";

    /**
     * Field Tag - Representing FIX message type - News Request.
     */
    public static final String MSGTYPE_FXCMNEWSREQUEST    =    "U50";

    /**
     * Field Tag - Representing FIX message type - News message.
     */
    public static final String MSGTYPE_NEWS    =    "B";

    /**
     * Field Tag - Representing FIX message type - Quote Cancel message.
     */
    public static final String MSGTYPE_QUOTECANCEL    =    "Z";

    /**
     * Field Tag - Representing FIX message type - User Response.
     */
    public static final String MSGTYPE_USERRESPONSE    =    "BF";

    /**
     * Field Tag - Representing FIX message type - User Request.
     */
    public static final String MSGTYPE_USERREQUEST    =    "BE";

    /**
     * Field Tag - Representing FIX message type - Position Report.
     */
    public static final String MSGTYPE_POSITIONREPORT    =    "AP";

    /**
     * Field Tag - Representing FIX message type - Order Cancel Request.
     */
    public static final String MSGTYPE_ORDERCANCELREQUEST    =    "F";

    /**
     * Field Tag - Representing FIX message type - Order Cancel Reject.
     */
    public static final String MSGTYPE_ORDERCANCELREJECT    =    "9";

    /**
     * Field Tag - Representing FIX message type - Order Status Request.
     */
    public static final String MSGTYPE_ORDERSTATUSREQUEST    =    "H";

    /**
     * Field Tag - Representing FIX message type - Order Mass Status Request.
     */
    public static final String MSGTYPE_ORDERMASSSTATUSREQUEST    =    "AF";

    /**
     * Field Tag - Representing FIX message type - Request for Positions Ack.
     */
    public static final String MSGTYPE_REQUESTFORPOSITIONSACK    =    "AO";

    /**
     * Field Tag - Representing FIX message type - Request for Positions.
     */
    public static final String MSGTYPE_REQUESTFORPOSITIONS    =    "AN";

    /**
     * Field Tag - Representing FIX message type - Security Status.
     */
    public static final String MSGTYPE_SECURITYSTATUS    =    "f";

    /**
     * Field Tag - Representing FIX message type - Security Status Request.
     */
    public static final String MSGTYPE_SECURITYSTATUSREQUEST    =    "e";

    /**
     * Field Tag - Representing FIX message type - Security List Request.
     */
    public static final String MSGTYPE_SECURITYLISTREQUEST    =    "x";

    /**
     * Field Tag - Representing FIX message type - Security List.
     */
    public static final String MSGTYPE_SECURITYLIST    =    "y";

    /**
     * Field Tag - Representing FIX message type - Collateral Report.
     */
    public static final String MSGTYPE_COLLATERALREPORT    =    "BA";

    /**
     * Field Tag - Representing FIX message type - Collateral Inquiry.
     */
    public static final String MSGTYPE_COLLATERALINQUIRY    =    "BB";

    /**
     * Field Tag - Representing FIX message type - Collateral Inquiry Ack.
     */
    public static final String MSGTYPE_COLLATERALINQUIRYACK    =    "BG";

    /**
     * Field Tag - Representing FIX message type - Order Cancel Replace Request.
     */
    public static final String MSGTYPE_ORDERCANCELREPLACEREQUEST    =    "G";

    /**
     * Field Tag - Representing FIX message type - Fxcm unified message -
     * News Topic Request.
     */
    public static final String MSGTYPE_FXCMNEWSTOPICREQUEST    =    "U51";

    /**
     * Field Tag - Representing FIX message type - Fxcm unified message -
     * Request Reject.
     */
    public static final String MSGTYPE_FXCMREQUESTREJECT    =    "U52";

    /**
     * Field Tag - Representing FIX message type - Fxcm unified message -
     * News Topic Response.
     */
    public static final String MSGTYPE_FXCMNEWSTOPICRESPONSE    =    "U53";

    /**
     * Field Tag - Representing FIX message type - Fxcm unified message -
     * Generic Request.
     */
    public static final String MSGTYPE_FXCMREQUEST    =    "U54";

    /**
     * Field Tag - Representing FIX message type - Fxcm unified message -
     * Generic Response.
     */
    public static final String MSGTYPE_FXCMRESPONSE    =    "U55";

    /**
     * Field Tag - Representing FIX message type - Fxcm unified message -
     * Generic Response Batch.
     */
    public static final String MSGTYPE_FXCMRESPONSEBATCH    =    "U54.Batch";

    /**
     * Field Tag - Representing FIX message type - Fxcm unified message -
     * Generic Request Batch.
     */
    public static final String MSGTYPE_FXCMREQUESTBATCH    =    "U54.Batch.Req";
    /**
     * Three batch types extend the text of MSGTYPE_FXCMREQUEST: "U54.Batch", "U54.Batch.Req" and
     * this one. A prefix test on "U54" or "U54.Batch" matches several of them, so only exact
     * string equality picks one. The response batch constant also begins with "U54", not with the
     * "U55" of MSGTYPE_FXCMRESPONSE, so grouping types by their leading code puts it with the
     * requests. FIX reserves message types starting with "U" for user-defined messages, which is
     * why every custom type here begins with that letter.
     */
    public static final String MSGTYPE_FXCMMDSRESPONSEBATCH    =    "U54.Batch.MDS";

    /**
     * Field Tag - Representing FIX message type - FXCM Dealing Server.
     */
    public static final String MSGTYPE_FXCMDASMESSAGE    =    "U60";


}
