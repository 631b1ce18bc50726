/*
 * Collects FIX tag numbers as string constants, so that code building or parsing tag=value
 * messages can refer to a field by name and not by a bare number. Each value is the decimal tag
 * exactly as it appears before the '=' in a field. Standard tags come first. Custom tags in the
 * 9000 range follow, and several of them reuse a number already given to another name. The
 * interface holds no behaviour, so nothing here depends on call order or shared state.
 */
package com.pridaria.fix;

/**
 * Declares no methods, so implementing it only brings these names into a class's scope
 * unqualified. Each field is implicitly public, static and final even where the modifiers are left
 * out. Because each is a compile-time constant String, the compiler copies the literal into every
 * class that reads it. A changed value therefore takes effect in a dependent class only when that
 * class is recompiled.
 */
public interface IFixFieldDefs
{
    /**
     * ListSeqNo and TotNoOrders go with NoOrders (73), the count of the order group in a list
     * order. ListSeqNo numbers each order within the list, e.g. 1 to 3 when TotNoOrders is 3.
     */
    public static final String FLDTAG_LISTSEQNO = "67";
    public static final String FLDTAG_TOTNOORDERS = "68";
    public static final String FLDTAG_NOORDERS = "73";
    public static final String FLDTAG_BIDTYPE = "394";
    public static final String FLDTAG_LASTPX = "31";
    public static final String FLDTAG_LASTQTY = "32";
    public static final String FLDTAG_ORDERSTATUSREQID = "790";

    /**
     * RawDataLength must come right before RawData (96). A parser reads this byte count first and
     * then takes exactly that many bytes as the value, so RawData may contain the SOH delimiter
     * without ending the field early.
     */
    public static final String FLDTAG_RAWDATALENGTH = "95";
    public static final String FLDTAG_RAWDATA = "96";

    public static final String FLDTAG_SECURITYLISTREQUESTTYPE = "559";
    public static final String FLDTAG_SECURITYREQUESTRESULT   = "560";
    /**
     * SecurityReqID set on a request is echoed in the reply so the sender can match the two, while
     * SecurityResponseID (322) identifies the reply itself.
     */
    public static final String FLDTAG_SECURITYREQID     = "320";
    public static final String FLDTAG_SECURITYRESPONSEID= "322";
	public static final String FLDTAG_SECURITYSTATUSREQID	= "324";
	/**
	 * MsgType is the third header field, after BeginString (8) and BodyLength (9), and its value
	 * decides how the rest of the message is read. Compare any tag read from the wire with equals,
	 * because a parsed String is a separate object from these literals, so == would fail.
	 */
	public static final String FLDTAG_MSGTYPE               = "35";
    public static final String FLDTAG_QUOTETYPE             = "537";
    public static final String FLDTAG_SYMBOL                = "55";
    public static final String FLDTAG_TRANSACTTIME          = "60";
    public static final String FLDTAG_EXECTYPE         	 	= "150";
    /**
     * TradSesReqID ties a trading-session status reply to the request that asked for it.
     * UnsolicitedIndicator (325) is Y on status messages sent without such a request.
     */
    public static final String FLDTAG_TRADSESREQID         	= "335";
    public static final String FLDTAG_TRADINGSESSIONID      = "336";
	public static final String FLDTAG_TRADINGSESSIONSUBID	  = "625";

    public static final String FLDTAG_TRADSESMODE         	= "339";
    public static final String FLDTAG_UNSOLICITEDINDICATOR 	= "325";

    public static final String FLDTAG_TRADSESSTATUS         = "340";
    /**
     * TradSesStatusRejReason appears only when a session status request is refused. The session
     * time fields (341, 342, 344) carry UTC timestamps.
     */
    public static final String FLDTAG_TRADSESSTATUSREJREASON = "567";
    public static final String FLDTAG_TRADSESSTARTTIME      = "341";
    public static final String FLDTAG_TRADSESOPENTIME       = "342";
    public static final String FLDTAG_TRADSESCLOSETIME      = "344";

    public static final String FLDTAG_QUOTECANCELTYPE   = "298";
    public static final String FLDTAG_PRICE             = "44";
    public static final String FLDTAG_TEXT              = "58";
    /**
     * NoRelatedSym counts the instrument entries that follow it, each led by Symbol (55); 0 means
     * no entries follow.
     */
    public static final String FLDTAG_NORELATEDSYM      = "146";

    /**
     * EmailThreadID links the messages of one conversation, and EmailType (94) tells a new message
     * from a reply. Subject (147) and Headline (148) are the title fields of email and news
     * messages.
     */
    public static final String FLDTAG_EMAILTHREADID     = "164";
    public static final String FLDTAG_EMAILTYPE         = "94";

    public static final String FLDTAG_SUBJECT           = "147";
    public static final String FLDTAG_ORIGTIME          = "42";
    public static final String FLDTAG_URGENCY           = "61";
    public static final String FLDTAG_MDUPDATEACTION    = "279";
    /**
     * LinesOfText counts the body lines of email and news messages, each entry holding one Text
     * (58). For example, 33=2 is followed by two 58= fields.
     */
    public static final String FLDTAG_LINESOFTEXT       = "33";
    public static final String FLDTAG_CURRENCY          = "15";
    public static final String FLDTAG_ROUNDLOT          = "561";

    /**
     * In a market data request, SubscriptionRequestType 0 asks for a snapshot, 1 for a snapshot
     * plus updates and 2 to unsubscribe. To unsubscribe, the request must reuse the MDReqID (262)
     * that started the subscription.
     */
    public static final String FLDTAG_SUBSCRIPTIONREQUESTTYPE = "263";
    public static final String FLDTAG_QUOTE_REQ_ID 		    = "131";
    /**
     * QuoteRequestRejectReason explains why the request named by QuoteReqID (131) was refused.
     * QuoteRespID and QuoteRespType (693, 694) belong to a response to a quote.
     */
    public static final String FLDTAG_QUOTE_REQUEST_REJECT_REASON = "658";
    public static final String FLDTAG_QUOTE_RESP_ID    	    = "693";
    public static final String FLDTAG_QUOTE_RESP_TYPE 	    = "694";
    public static final String FLDTAG_QUOTE_BIDPX 	   	  	= "132";
    public static final String FLDTAG_QUOTE_OFFERPX  	  	  	  = "133";

    public static final String FLDTAG_HEADLINE          = "148";
    public static final String FLDTAG_MDREQID           = "262";
    /**
     * MarketDepth 0 asks for the full book and 1 for top of book only. A larger value limits the
     * number of price levels returned.
     */
    public static final String FLDTAG_MARKETDEPTH       = "264";
    public static final String FLDTAG_NOMDENTRYTYPES    = "267";
    /**
     * NoMDEntries counts market data entries. In each entry MDEntryType (269) must come first
     * because it marks where a new entry starts, e.g. 0 for bid and 1 for offer, followed by
     * MDEntryPx (270) and MDEntrySize (271).
     */
    public static final String FLDTAG_NOMDENTRIES       = "268";
    public static final String FLDTAG_MDENTRYTYPE       = "269";
    /**
     * A market data reject is matched to its request only through MDReqID (262); MDReqRejReason
     * itself just gives the cause.
     */
    public static final String FLDTAG_MDREQREJREASON    = "281";
    public static final String FLDTAG_MDENTRYPX         = "270";
    public static final String FLDTAG_MDENTRYDATE       = "272";
    public static final String FLDTAG_MDENTRYTIME       = "273";
    public static final String FLDTAG_MDENTRYORIGINATOR = "282";
    public static final String FLDTAG_QUOTECONDITION    = "276";
    /**
     * MDUpdateType 0 means full refresh and 1 means incremental. With incremental updates,
     * MDUpdateAction (279) marks each entry as new (0), changed (1) or deleted (2).
     */
    public static final String FLDTAG_MDUPDATETYPE      = "265";
    public static final String FLDTAG_NOTRADINGSESSIONS = "386";
    /**
     * OrdStatus gives an order's current state in an execution report, while ExecType (150) gives
     * the event the report describes.
     */
    public static final String FLDTAG_ORDERSTATUS       = "39";

    /** Field for counting pending orders */
    public static final String FLDTAG_LEAVESQTY         = "151";
    /** Field for counting executed traded volume */
    public static final String FLDTAG_CUMQTY            = "14";

    /**
     * For a live order, OrderQty (38) equals CumQty (14) plus LeavesQty (151). For example, an
     * order of 100 with 30 filled reports CumQty 30 and LeavesQty 70. OrdRejReason is filled when
     * an order is rejected.
     */
    public static final String FLDTAG_ORDER_REJECTION_REASON = "103";
    /**
     * MsgSeqNum rises by one for each message sent in a session. A gap seen on receipt leads to
     * resend handling, so this tag is checked on every inbound message.
     */
    public static final String FLDTAG_MSGSEQNUM            = "34";
    public static final String FLDTAG_PARTYSUBID           = "523";
    public static final String FLDTAG_PARTYSUBIDTYPE       = "803";
    /**
     * NoPartySubIDs is nested inside the NoPartyIDs (453) group. Each party entry may carry its
     * own count of sub-ID entries, each led by PartySubID (523) with PartySubIDType (803).
     */
    public static final String FLDTAG_NOPARTYSUBIDS        = "802";
    public static final String FLDTAG_NOPARTYIDS           = "453";

    /**
     * UserRequestID pairs a user request with its reply, and UserRequestType (924) selects the
     * action. UserStatus (926) with UserStatusText (927) carries the outcome.
     */
    public static final String FLDTAG_USERREQUESTID        = "923";
    public static final String FLDTAG_USERREQUESTTYPE      = "924";
    public static final String FLDTAG_USERNAME             = "553";
    public static final String FLDTAG_PASSWORD             = "554";
    public static final String FLDTAG_OPENTOKEN            = "556";

    /**
     * NewPassword is read together with Password (554), which holds the current password, in a
     * change-password user request.
     */
    public static final String FLDTAG_NEWPASSWORD          = "925";
    /** Encrypted new password */
    public static final String FLDTAG_ENCRYPTEDNEWPASSWORD = "1404";
    public static final String FLDTAG_USERSTATUS           = "926";
    public static final String FLDTAG_USERSTATUSTEXT       = "927";
    /**
     * ValidUntilTime bounds how long a quote may be acted on. A TestReqID received in a test
     * request is echoed in the Heartbeat that answers it.
     */
    public static final String FLDTAG_VALIDUNTILTIME       = "62";
    public static final String FLDTAG_TESTREQID            = "112";
    /**
     * ClOrdID is chosen by the sender and must be new for each order request. On cancel or
     * replace, OrigClOrdID (41) carries the previous one, so in a chain 1, 2, 3 the last request
     * has ClOrdID 3 and OrigClOrdID 2.
     */
    public static final String FLDTAG_CLORDID              = "11";
    public static final String FLDTAG_QUOTE_ID             = "117";
    public static final String FLDTAG_EXECID               = "17";
    public static final String FLDTAG_ACCOUNT              = "1";
    public static final String FLDTAG_SETTLDATE            = "64";
	/**
	 * PartyID, PartyIDSource and PartyRole form one entry of the NoPartyIDs (453) group, with
	 * PartyID first as the delimiter.
	 */
	public static final String FLDTAG_PARTYID 				= "448";
	public static final String FLDTAG_PARTYID_SOURCE  		= "447";
	public static final String FLDTAG_PARTY_ROLE 			= "452";
    public static final String FLDTAG_SIDE                 = "54";
    public static final String FLDTAG_ORDER_QTY            = "38";
    public static final String FLDTAG_ORDER_QTY2           = "192";
    public static final String FLDTAG_QUOTEENTRYID         = "299";
    /**
     * OrdType 1 is market, 2 limit and 3 stop. A limit order needs Price (44) and a stop order
     * needs StopPx (99).
     */
    public static final String FLDTAG_ORDTYPE              = "40";
    public static final String FLDTAG_ACCTIDSOURCE         = "660";
    /**
     * PosReqID (710) links a position request to its reports. TotNumPosReports (727) says how many
     * reports answer it, and PosReqResult (728) with PosReqStatus (729) says whether it succeeded.
     */
    public static final String FLDTAG_POSMAINTRPTID        = "721";
    public static final String FLDTAG_SETTLPRICE           = "730";
    public static final String FLDTAG_TOTNUMPOSREPORTS     = "727";
    /**
     * RefMsgType and BusinessRejectRefID identify the message a Business Message Reject refers to,
     * and BusinessRejectReason (380) gives why it was refused.
     */
    public static final String FLDTAG_REFMSGTYPE           = "372";
    public static final String FLDTAG_BUSINESSREJECTREFID  = "379";
    public static final String FLDTAG_BUSINESSREJECTREASON = "380";
    public static final String FLDTAG_POSREQID             = "710";
    public static final String FLDTAG_POSREQTYPE           = "724";
    public static final String FLDTAG_POSREQRESULT         = "728";
    public static final String FLDTAG_POSREQSTATUS         = "729";
    public static final String FLDTAG_SECONDARYCLORDID     = "526";
    public static final String FLDTAG_CLEARINGBUSINESSDATE = "715";
    public static final String FLDTAG_ACCTTYPE             = "581";
    public static final String FLDTAG_PRIORSETTLPRICE      = "734";
    public static final String FLDTAG_SETTLPRICETYPE       = "731";
    public static final String FLDTAG_COMMISSION           = "12";
    /**
     * NoPositions counts position entries, each led by PosType (703) with LongQty (704) and
     * ShortQty (705). NoPosAmt (753) likewise counts PosAmtType (707) and PosAmt (708) pairs.
     */
    public static final String FLDTAG_NOPOSITIONS          = "702";
    public static final String FLDTAG_POSTYPE              = "703";
    public static final String FLDTAG_LONGQTY              = "704";
    public static final String FLDTAG_SHORTQTY             = "705";
    /* Pegged order fields */
    public static final String FLDTAG_PEGOFFSETVALUE       = "211";
    /**
     * PegOffsetValue (211) shifts the pegged price from its reference. The move, offset, limit and
     * rounding types decide how that offset is read and applied.
     */
    public static final String FLDTAG_PEGMOVETYPE          = "835";
    public static final String FLDTAG_PEGOFFSETTYPE        = "836";
    public static final String FLDTAG_PEGLIMITTYPE         = "837";
    public static final String FLDTAG_PEGROUNDDIRECTION    = "838";
    public static final String FLDTAG_PEGSCOPE             = "840";
    public static final String FLDTAG_PEGPRICETYPE = "1094";
    public static final String FLDTAG_NOPOSAMT             = "753";
    public static final String FLDTAG_POSAMTTYPE           = "707";
    public static final String FLDTAG_POSAMT               = "708";
    
    /**
     * An order with TimeInForce 6 (good till date) also needs ExpireDate (432) or ExpireTime
     * (126).
     */
    public static final String FLDTAG_TIMEINFORCE          = "59";
    public static final String FLDTAG_STOPPX               = "99";
    /**
     * MassStatusReqID pairs an order mass status request with the execution reports sent back for
     * each matching order. MassStatusReqType (585) selects which orders are included.
     */
    public static final String FLDTAG_MASSSTATUSREQID      = "584";
	public static final String FLDTAG_MASSSTATUSREQTYPE	   = "585";
    /**
     * AvgPx is the quantity-weighted price of the fills so far. For example, 30 filled at 1.10 and
     * 70 at 1.20 give (33 + 84) / 100 = 1.17.
     */
    public static final String FLDTAG_AVGPX                = "6";
    /**
     * CollInquiryID ties collateral reports to their inquiry. TotNumReports (911) says how many
     * reports follow, and LastRptRequested (912) is Y on the final one.
     */
    public static final String FLDTAG_COLLRPTID            = "908";
    public static final String FLDTAG_COLLINQUIRYID        = "909";
    public static final String FLDTAG_COLLINQUIRYRESULT    = "946";
    public static final String FLDTAG_COLLINQUIRYSTATUS    = "945";
    public static final String FLDTAG_COLLSTATUS           = "910";
    public static final String FLDTAG_TOTNUMREPORTS        = "911";
    public static final String FLDTAG_LASTRPTREQUESTED     = "912";
    public static final String FLDTAG_CASHOUTSTANDING      = "901";
    public static final String FLDTAG_STARTCASH  	   	   = "921";
    public static final String FLDTAG_ORIGCLORDID          = "41";
    /**
     * OrderID is assigned by the side receiving the order, unlike ClOrdID (11), which the sender
     * chooses.
     */
    public static final String FLDTAG_ORDERID              = "37";
    public static final String FLDTAG_SECONDARYORDERID     = "198";
    public static final String FLDTAG_CLORDLINKID          = "583";
    public static final String FLDTAG_WORKINGINDICATOR     = "636";
    public static final String FLDTAG_ORIGORDMODTIME       = "586";
    public static final String FLDTAG_LISTID               = "66";
    public static final String FLDTAG_TRADEORIGINATIONDATE = "229";
    public static final String FLDTAG_TRADEDATE            = "75";
    /**
     * CxlRejResponseTo tells whether the refused request was a cancel (1) or a cancel/replace (2),
     * and CxlRejReason (102) gives the cause.
     */
    public static final String FLDTAG_CXLREJRESPONSETO     = "434";
    public static final String FLDTAG_CXLREJREASON         = "102";
    public static final String FLDTAG_EXPIREDATE 		   = "432";
    public static final String FLDTAG_EXPIRETIME 		   = "126";
    public static final String FLDTAG_MDENTRYSIZE          = "271";
    /**
     * MDEntryID names a book entry so that later incremental updates can change or delete it by
     * that id.
     */
    public static final String FLDTAG_MDENTRYID            = "278";
    public static final String FLDTAG_OPENCLOSESETTLFLAG   = "286";
    public static final String FLDTAG_QUANTITY             = "53";
    public static final String FLDTAG_CONTINGENCYTYPE      = "1385";
    public static final String FLDTAG_PRODUCT              = "460";
    public static final String FLDTAG_CONTRACTMULTIPLIER   = "231";
    public static final String FLDTAG_FACTOR               = "228";
    public static final String FLDTAG_LEGPRICE             = "566";
    /**
     * NoLegs counts the legs of a multileg instrument, and LegPrice (566) appears inside each leg
     * entry.
     */
    public static final String FLDTAG_NOLEGS               = "555";
    public static final String FLDTAG_CFICODE              = "461";
    public static final String FLDTAG_SECURITYTYPE         = "167";
    public static final String FLDTAG_EFFECTIVETIME        = "168";
    public static final String FLDTAG_MARGINRATIO          = "898";
    public static final String FLDTAG_ORDERPERCENT         = "516";
    public static final String FLDTAG_EXECINSTR            = "18";
    public static final String FLDTAG_ENDCASH   		   = "922";
    public static final String FLDTAG_PREVCLOSEPX    	   = "140";


/******************************************************************************/
/* FXCM specific FIX field definitions (tags are between 9000 and 9999).  */
/******************************************************************************/
    public static final String FLDTAG_FXCMSTART      			= "9000";
   	/**
   	 * FIX leaves tags 5000 to 9999 for user-defined fields, and from here on the tags are drawn
   	 * from the 9000 part of that range, so their meaning is agreed between the two sides and not
   	 * set by the standard. This name shares 9000 with the start marker above. A reverse lookup
   	 * from number to name therefore returns one or the other, and a switch on these constants
   	 * cannot use both as case labels.
   	 */
   	public static final String FLDTAG_FXCMSYMID      			= "9000";
   	public static final String FLDTAG_FXCMSYMPRECISION 		= "9001";
    public static final String FLDTAG_FXCMSYMPOINTSIZE 		= "9002";
	public static final String FLDTAG_FXCMSYMINTERESTBUY    = "9003";
    public static final String FLDTAG_FXCMSYMINTERESTSELL   = "9004";
   	public static final String FLDTAG_FXCMSYMSORTORDER      = "9005";
   	public static final String FLDTAG_FXCMSYMMARGINRATIO    = "9006";

    /**
     * Tags 9007 to 9010 have no name here, so this block is not contiguous with the symbol block
     * above.
     */
    public static final String FLDTAG_FXCMTIMINGINTERVAL = "9011";
    public static final String FLDTAG_FXCMSTARTDATE      = "9012";
    public static final String FLDTAG_FXCMSTARTTIME      = "9013";
    public static final String FLDTAG_FXCMENDDATE        = "9014";
    public static final String FLDTAG_FXCMENDTIME        = "9015";
    public static final String FLDTAG_FXCMNOPARAM        = "9016";
    public static final String FLDTAG_FXCMPARAMNAME      = "9017";
    public static final String FLDTAG_FXCMPARAMVALUE     = "9018";

    public static final String FLDTAG_FXCMSERVERTIMEZONE   	   = "9019";
    public static final String FLDTAG_FXCMCONTINUOUSFLAG   	   = "9020";

    public static final String FLDTAG_FXCMNOSNAPSHOT           = "9021";
    public static final String FLDTAG_FXCMPAGEID               = "9022";
    public static final String FLDTAG_FXCMPAGEVIEWID           = "9023";
    public static final String FLDTAG_FXCMPAGEVIEWLIFETIME     = "9024";
    public static final String FLDTAG_FXCMREQUESTREJECT        = "9025";
    public static final String FLDTAG_FXCMPAGEIDNO             = "9026";
    public static final String FLDTAG_FXCMCLIENTEXTRA          = "9027";
    public static final String FLDTAG_FXCMCOMMANDID            = "9028";
    public static final String FLDTAG_FXCMERRORDETAILS         = "9029";
    public static final String FLDTAG_FXCMSERVERTIMEZONENAME   = "9030";
    public static final String FLDTAG_FXCMSESSIONMANAGERID     = "9031";
    public static final String FLDTAG_FXCMTOPICID1             = "9032";
    public static final String FLDTAG_FXCMTOPICID2             = "9033";
    public static final String FLDTAG_FXCMTOPICID3             = "9034";
    public static final String FLDTAG_FXCMTOPICID4             = "9035";
    /**
     * EMBMSG sits at 9036 between topic IDs 9035 and 9037, so code stepping through the topic IDs
     * by number would meet this tag among them.
     */
    public static final String FLDTAG_EMBMSG                   = "9036";
    public static final String FLDTAG_FXCMTOPICID5             = "9037";
    public static final String FLDTAG_FXCMUSEDMARGIN           = "9038";
    public static final String FLDTAG_FXCMMSGID                = "9039";
    public static final String FLDTAG_FXCMPOSINTEREST          = "9040";
    public static final String FLDTAG_FXCMPOSID                = "9041";
    public static final String FLDTAG_FXCMPOSOPENTIME          = "9042";
    public static final String FLDTAG_FXCMCLOSESETTLPRICE  	   = "9043";
    public static final String FLDTAG_FXCMPOSCLOSETIME         = "9044";
    public static final String FLDTAG_FXCMMARGINCALL       	   = "9045";
    public static final String FLDTAG_FXCMUSEDMARGIN3          = "9046";
    public static final String FLDTAG_FXCMCASHDAILY            = "9047";
    public static final String FLDTAG_FXCMCLOSECLORDID         = "9048";
    public static final String FLDTAG_FXCMCLOSESECONDARYCLORDID= "9049";
    public static final String FLDTAG_FXCMORDTYPE              = "9050";
    public static final String FLDTAG_FXCMORDSTATUS            = "9051";
    public static final String FLDTAG_FXCMPOSCLOSEPNL          = "9052";
    public static final String FLDTAG_FXCMPOSCOMMISSION        = "9053";
    public static final String FLDTAG_FXCMCLOSEORDERID         = "9054";
    public static final String FLDTAG_FXCMNOADDON              = "9055";
    public static final String FLDTAG_FXCMNADDONTEXT           = "9056";
    public static final String FLDTAG_FXCMDBALIAS              = "9057";
    public static final String FLDTAG_ENTITYCODE               = "9058";
    public static final String FLDTAG_RESPONSEENCODING         = "9059";
    public static final String FLDTAG_FXCMMAXNORESULTS         = "9060";
    /** Distance for automatic pegged orders. */
    public static final String FLDTAG_FXCMPEGFLUCTUATEPTS      = "9061";

/******************************************************************************/
/* DAS 2 specific fields                                                      */
/******************************************************************************/
 	public static final String FLDTAG_FXCMDASMESSAGE_SID       = "9062";
  	/**
  	 * Each tag from 9062 to 9071 has exactly one name. From 9072 onward, some numbers are given to
  	 * two names.
  	 */
  	public static final String FLDTAG_FXCMDASMESSAGE_KIND      = "9063";
   	public static final String FLDTAG_FXCMDASMESSAGE_CODE      = "9064";
   	public static final String FLDTAG_FXCMDASMESSAGE_ACTION    = "9065";
 	public static final String FLDTAG_FXCMDASMESSAGE_OBJID     = "9066";
 	public static final String FLDTAG_FXCMDASMESSAGE_OBJTYPE   = "9067";
 	public static final String FLDTAG_FXCMDASMESSAGE_ACCTID    = "9068";
 	public static final String FLDTAG_FXCMDASMESSAGE_SRVKIND   = "9069";
 	public static final String FLDTAG_FXCMDASMESSAGE_LID1      = "9070";
 	public static final String FLDTAG_FXCMDASMESSAGE_LID2      = "9071";
  	public static final String FLDTAG_FXCMDASMESSAGE_PRICESTREAM = "9072";
  	public static final String FLDTAG_BATCHREQUEST_BATCHRESPONSE = "9073";
  	public static final String FLDTAG_RESPONSE_FORMAT = "9074";
  	/**
  	 * SETTLTYPE and the TIMINGINTERVAL_AUX constant below both use 9075, so a field with tag 9075
  	 * matches both names. Which meaning applies depends on the message being built or read.
  	 */
  	public static final String FLDTAG_SETTLTYPE = "9075";
  	public static final String FLDTAG_FXCMTIMINGINTERVAL_AUX = "9075";
  	/**
  	 * This name repeats 9072, the value of the _PRICESTREAM constant above.
  	 */
  	public static final String FLDTAG_FXCMPRICESTREAMNAME = "9072";
  	public static final String FLDTAG_FXCMSUBSCRIPTIONSTATUS = "9076";
  	public static final String FLDTAG_FXCMPRICESTREAMID = "9077";
  	/**
  	 * REPEAT_COUNTER shares 9077 with the price stream ID above, and the next pair shares 9078 the
  	 * same way. A map keyed by tag number built from these constants keeps only one name per
  	 * number.
  	 */
  	public static final String FLDTAG_REPEAT_COUNTER = "9077";
  	public static final String FLDTAG_FXCMNOPRICESTREAM = "9078";
  	public static final String FLDTAG_FXCMPOSIDREF = "9078";
  	public static final String FLDTAG_FXCMCONTINGENCYID = "9079";
  	public static final String FLDTAG_FXCMPRODUCTID = "9080";

  	/**
  	 * From 9081 to 9104 each number is used by one name only.
  	 */
  	public static final String FLDTAG_FXCMMDORIGINATOR = "9081";
  	public static final String FLDTAG_FXCMMDQUOTEDATETIME = "9082";
  	public static final String FLDTAG_FXCMMDQUOTEEXPIREDATETIME = "9083";
  	public static final String FLDTAG_FXCMMDQUOTES = "9084";
  	public static final String FLDTAG_FXCMMDPRICELADDERS = "9085";
  	public static final String FLDTAG_FXCMMDLADDERID = "9086";
  	public static final String FLDTAG_FXCMATTACHSESSION_SID = "9087";
  	public static final String FLDTAG_FXCMMDENTRYLIST = "9088";
  	public static final String FLDTAG_FXCMMDENTRYAMOUNT = "9089";
  	public static final String FLDTAG_FXCMCONDDISTSTOP = "9090";
  	public static final String FLDTAG_FXCMCONDDISTLIMIT = "9091";
  	public static final String FLDTAG_FXCMCONDDISTENTRYSTOP = "9092";
  	public static final String FLDTAG_FXCMCONDDISTENTRYLIMIT = "9093";
  	public static final String FLDTAG_FXCMMAXQUANTITY = "9094";
  	public static final String FLDTAG_FXCMMINQUANTITY = "9095";
  	public static final String FLDTAG_FXCMTRADINGSTATUS = "9096";
  	public static final String FLDTAG_FXCMDASMESSAGE_MSGIDEXT = "9097";
  	public static final String FLDTAG_CURRENTVOLUME = "9098";
  	public static final String FLDTAG_CURRENTVOLUME_TIME = "9099";
  	public static final String FLDTAG_FXCMINCLUDEWEEKENDS = "9100";
  	public static final String FLDTAG_FXCMCANDLEOPENPRICETYPE = "9101";
    public static final String FLDTAG_FXCMINSTANCEID = "9102";
    public static final String FLDTAG_FXCMSECONDSPRECISION = "9103";
    /**
     * At 9104, this is the highest custom tag defined here.
     */
    public static final String FLDTAG_FXCMFORCERESET= "9104";

    /**
     * SecurityTradingStatus is a standard tag even though it sits after the custom block. It gives
     * the trading state of an instrument, such as halted or resumed.
     */
    public static final String FLDTAG_SECURITYTRADINGSTATUS	= "326";
}
