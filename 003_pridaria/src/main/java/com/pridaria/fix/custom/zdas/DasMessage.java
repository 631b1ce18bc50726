/*
 * Holds one DAS message: a free-text body plus kind, code, session, service kind, ids and
 * locators, converted to and from IMessage key/value messages and parsed from a tab-separated raw
 * string. The body is also a ';'-separated record, and prepareFields reads its object type,
 * action, object id, offer id and account id lazily the first time one of those getters is called.
 * Setters that change a string also clear the integer derived from it, so getKindI, getCodeI and
 * getActionI recompute on their next call. Call setMessage before setting the parsed fields
 * directly, since it clears them.
 */
package com.pridaria.fix.custom.zdas;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.util.DateTimeFormatterMs;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * 
 * Class is used to process DAS message.<br> 
 **/
public class DasMessage implements ITransportable, IFixDefs {

	// --------------------------------------------------------------------------------
	// Kinds/ Codes/ Objects Constants
	// --------------------------------------------------------------------------------
	/* Message Kinds */
	public static final int KIND_UNKNOWN = 0;
	/**
	 * KIND_UNKNOWN (0) means both "not recognised" and "not yet derived", so getKindI retries the
	 * string mapping on every call while the value stays 0.
	 */
	public static final int KIND_REGULAR = 1;
	public static final int KIND_BROADCAST = 2;
	public static final int KIND_OBJECT = 3;
	public static final int KIND_DEBUG = 4;

	/* Object Types */
	public static final int OBJTYPE_UNKNOWN	= 0;
	/**
	 * setObjectType maps the first body token to these values; "OPTIONV"/"OPTIONE" map to the OPN
	 * variants and "ARDER" maps to OBJTYPE_ORDERE, while any other name leaves OBJTYPE_UNKNOWN.
	 */
	public static final int OBJTYPE_OFFER	= 1;
	public static final int OBJTYPE_MAIL	= 2;
	public static final int OBJTYPE_ACCT	= 3;
	public static final int OBJTYPE_ORDER	= 4;
	public static final int OBJTYPE_RFQ		= 5;
	public static final int OBJTYPE_TRADE	= 6;
	public static final int OBJTYPE_CLSDTRADE   = 7;
	public static final int OBJTYPE_LOGON	= 8;
	public static final int OBJTYPE_PARAM   = 9;
	public static final int OBJTYPE_INSTRMT   = 10;
	public static final int OBJTYPE_OPNOPTIONE   = 11;
	public static final int OBJTYPE_CLSDOPTIONE   = 12;
	public static final int OBJTYPE_OPNOPTIONV   = 13;
	public static final int OBJTYPE_CLSDOPTIONV   = 14;
	public static final int OBJTYPE_COMMIT   = 15;
	public static final int OBJTYPE_ORDERE	= 16;
	public static final int OBJTYPE_SESSN   = 17;

	/* Codes */
	public static final int CODE_UNKNOWN	= 0;
	/**
	 * getCodeI maps "OK", "Error", "Timeout" and "The End" to these values; any other code string
	 * stays CODE_UNKNOWN.
	 */
	public static final int CODE_OK		    = 1;
	public static final int CODE_END		= 2;
	public static final int CODE_ERROR	    = 3;
	public static final int CODE_TIMEOUT	= 4;

	/* Actions */
	public static final int ACTION_UNKNOWN	= 0;
	/**
	 * These equal the position of 'U', 'I' or 'D' in "UID" plus one, which is how getActionI turns
	 * a one-letter action into a number.
	 */
	public static final int ACTION_UPDATE	= 1;
	public static final int ACTION_INSERT	= 2;
	public static final int ACTION_DELETE	= 3;
	
	/* Options */ 
	public static final int OPTION_CLIENTEXTRA	= 1;
	/**
	 * Bit flags tested with '&' in toMessage, so OPTION_CLIENTEXTRA | OPTION_SERVEREXTRA (3)
	 * writes both sets of extra fields.
	 */
	public static final int OPTION_SERVEREXTRA	= 2;
	
	/* Msg Kind Service */
	public static final String SERVICEKIND_SERVICE = "S";
	/**
	 * parse takes the service kind from the second ';' field of the header, and isService is true
	 * only for SERVICEKIND_SERVICE.
	 */
	public static final String SERVICEKIND_TRADING = "T";
	public static final String SERVICEKIND_DUMMY = "D";
	public static final String SERVICEKIND_DELIVERED = "X";
	
	/**
	 * Supplies the code that toMessage passes to the factory as the message type and that getType
	 * returns through OBJ_TYPE.
	 */
	private static class DasMessageType extends ACode {
		DasMessageType() {
			super("U60", DasMessage.class.getSimpleName(), "");
		}
	}
	public static final ICode OBJ_TYPE = new DasMessageType();

	// --------------------------------------------------------------------------------
	// Field Members
	// --------------------------------------------------------------------------------
	private String msMsg;
	/**
	 * Date text carried in the header line of field 58 ahead of the body; it is kept as a string
	 * and not parsed.
	 */
	private String mDt;
	private String msSess;
	private String msKind;
	/**
	 * miKind, miCode, miAction and miObjectType cache the numeric form of their string fields and
	 * are cleared whenever those strings change.
	 */
	private int miKind;
	private String msCode;
	private int miCode;
	private String msAction;
	private int miAction;
	/**
	 * The object id, type, offer id and account id come either from explicit setters and fill, or
	 * from prepareFields reading the body tokens.
	 */
	private String msObjectID;
	private String msObjectType;
	private int miObjectType;
	private String msOfferID;
	private String msAcctID;
	private String mTradingSessionID; 
	private String mTradingSessionSubID;
	private String mServiceKind = null;
	private Long mMsgID = null;
	private Long mMsgIDExternal = null;
	private String mLocatorID1 = null;
	private String mLocatorID2 = null;
	private String mPriceStream = null;
	/**
	 * A negative value means the channel code has not been looked up yet; prepareFields and
	 * getObjectCode fill it once.
	 */
	private long mObjectCode = -1;
	// making time nên lấy là lúc hiện tại.
	private long mMakingTime = System.currentTimeMillis(); 
		
	/**
	 * Clears every field except mObjectCode and mMakingTime; fill calls it so that no value from
	 * an earlier message survives.
	 */
	public void reset() {
		msMsg = null;
		mDt = null;
		msSess = null;
		msKind = null;
		msCode = null;
		msAction = null;
		miKind = KIND_UNKNOWN;
		miCode = CODE_UNKNOWN;
		miAction = ACTION_UNKNOWN;
		miObjectType = OBJTYPE_UNKNOWN;
		msObjectID = null;
		msObjectType = null;
		msOfferID = null;
		msAcctID = null;
		miPosition = 0;
		miMaxPosition = 0;
		mTradingSessionID = null;
		mTradingSessionSubID = null;
		mServiceKind = null;
		mMsgID = null;
		mMsgIDExternal = null;
		mLocatorID1 = null;
		mLocatorID2 = null;
		mPriceStream = null;
	}

	public DasMessage() {
		reset();
	}

	/**
	 * Derives the kind number from msKind on first use and caches it; setKind and setMessage reset
	 * the cache to KIND_UNKNOWN.
	 */
	public int getKindI() {
		if (miKind == KIND_UNKNOWN) {
			if ("Regular".equals(msKind)) 
				miKind = KIND_REGULAR;
			else if ("Object".equals(msKind))
				miKind = KIND_OBJECT;
			else if ("Broadcast".equals(msKind))
				miKind = KIND_BROADCAST;
			else if ("Debug".equals(msKind))
				miKind = KIND_DEBUG;
		}
		return miKind;
	}

	public int getCodeI() {
		if (miCode == CODE_UNKNOWN) {
			if ("OK".equals(msCode))
				miCode = CODE_OK;
			else if ("Error".equals(msCode))
				miCode = CODE_ERROR;
			else if ("Timeout".equals(msCode))
				miCode = CODE_TIMEOUT;
			else if ("The End".equals(msCode))
				miCode = CODE_END;
		}
		return miCode;
	}

	public String getMessage() {
		return msMsg;
	}

	public String getDate() {
		return mDt;
	}

	public String getSession() {
		return msSess;
	}

	public String getKind() {
		return msKind;
	}

	public String getCode() {
		return msCode;
	}


	public String getPriceStream() {
		return mPriceStream;
	}

	/**
	 * @return Debug string representation of the message fields
	 */
	public String toString() {
		// Calls getOfferID and getObjectType, which run prepareFields, so printing a message can
		// parse its body.
		String ret = "==========";
		ret += "\nMsg: " + getMessage();
		ret += "\nDt: " + getDate();
		ret += "\nSess: " + getSession();
		ret += "\nKind: " + getKind();
		ret += "\nCode: " + getCode();
		ret += "\nTreadingSessionID: " + getTradingSessionID();
		ret += "\nTreadingSessionSubID: " + getTradingSessionSubID();
		ret += "\nServiceKind: " + getServiceKind();
		ret += "\nMsgID: " + getMsgID();
		ret += "\nMsgIDExt: " + getMsgIDExternal();
		ret += "\nLocatorID1: " + getLocatorID1();
		ret += "\nLocatorID2: " + getLocatorID2();
		ret += "\nOffer: " + getOfferID();
		ret += "\nStream: " + getPriceStream();
		ret += "\nObjectType: " + getObjectType() + "[" + getObjectTypeI() + "]";
		ret += "\n==========\n";
		return ret;
	}

	/**
	 * Runs the lazy body parse first, so the id comes from the text unless setObjectID and the
	 * parse guard already supplied it.
	 */
	public String getObjectID() {
		prepareFields();
		return msObjectID;
	}

	public String getAction() {
		prepareFields();
		return msAction;
	}

	/**
	 * Example: action "I" gives "UID".indexOf("I") + 1 = 2, ACTION_INSERT; a letter not in "UID"
	 * gives -1 + 1 = 0, which stays ACTION_UNKNOWN.
	 */
	public int getActionI() {
		prepareFields();
		if ((miAction == 0) && (msAction != null)) {
			miAction = "UID".indexOf(msAction) + 1;
		}
		return miAction;
	}

	public String getObjectType() {
		prepareFields();
		return msObjectType;
	}

	public int getObjectTypeI() {
		prepareFields();
		return miObjectType;
	}

	public String getOfferID() {
		prepareFields();
		return msOfferID;
	}

	public String getAcctID() {
		prepareFields();
		return msAcctID;
	}

	private String formatDASDate(Date aDt) {
		return DateTimeFormatterMs.formatDASDate(aDt);
	}

	// ----------------------------------------------------------------------------------
	// Conversion
	// ----------------------------------------------------------------------------------
	public IMessage toMessage(String aSID, IMessageFactory aFactory) {
		// Uses no session ids or request id and writes only the server extra fields.
		return toMessage(aSID, null, null, null, DasMessage.OPTION_SERVEREXTRA, aFactory);
	}
	
	/**
	 * A null trading session id or sub id argument falls back to the value stored on this message;
	 * aRequestID is not read.
	 */
	public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID
		, String aRequestID, int aOptions, IMessageFactory aFactory) {
		String tsid = aTradingSessionID;
		if (tsid == null) {
			tsid = mTradingSessionID;
		}
		String tssubid = aTradingSessionSubID;
		if (tssubid == null) {
			tssubid = mTradingSessionSubID;
		}
		IMessage msg = aFactory.createMessage(aSID, OBJ_TYPE.getCode());
		if (tsid != null) {
			msg.setValue("336", tsid);
		}
		if (tssubid != null) {
			msg.setValue("625", tssubid);
		}
		if (msMsg != null) {
			// With date d and body b, field 58 becomes "0;" + d + "\n" + b; fill strips the
			// two-character prefix to get d back.
			String s = "0;" + getDate() + "\n";
			s += msMsg;
			msg.setValue("58", s);
		}
		
		// Tạo các extra field cho client.
		if ((aOptions & OPTION_CLIENTEXTRA) > 0) {
			// Example: session null, kind "Regular", code "OK" gives " ;Regular;OK;"; the blank
			// keeps the positions that fill reads by token index.
			String s = "";
			if (getSession() == null) s += " ;"; else s += getSession() + ";";
			if (getKind() == null) s += " ;"; else s += getKind() + ";";
			if (getCode() == null) s += " ;"; else s += getCode() + ";";
			msg.setValue("9027", s);
		}
		
		// Tạo các extra field cho Server.
		if ((aOptions & OPTION_SERVEREXTRA) > 0) {
			// Each server extra field is written only when non-null, and the getters used here
			// trigger the body parse, so parsed ids are sent as fields too.
			if (getSession() != null)  				msg.setValue("9062", getSession());
			if (getKind() != null)  				msg.setValue("9063", getKind());
			if (getCode() != null) 					msg.setValue("9064", getCode());
			if (getAction() != null) 				msg.setValue("9065", getAction());
			if (getObjectID() != null) 				msg.setValue("9066", getObjectID());
			if (getObjectType() != null) 			msg.setValue("9067", getObjectType());
			if (getOfferID() != null) 				msg.setValue("9000", getOfferID());
			if (getAcctID() != null)  				msg.setValue("9068", getAcctID());
			if (getServiceKind() != null) 			msg.setValue("9069", getServiceKind());
			if (getMsgID() != null) 				msg.setValue("9039", getMsgID().longValue());
			if (getLocatorID1() != null)			msg.setValue("9070", getLocatorID1());
			if (getLocatorID2() != null)			msg.setValue("9071", getLocatorID2());
			if (getPriceStream() != null)			msg.setValue("9072", getPriceStream());
			if (getMsgIDExternal() != null)			msg.setValue("9097", getMsgIDExternal().longValue());
		}
		return msg;
	}

	/**
	 * Fill in the message fields from IMessage instance.  
	 * This instance is reset first.
	 * @param aMsg
	 */
	public boolean fill(IMessage aMsg) {
		// Returns false only for a null message; every other input returns true, even when field
		// 58 is missing.
		if (aMsg == null) return false;
		// Xoá hết thông tin cũ.
		reset();
		String s = aMsg.getValueString("58");
		// With no newline the whole text is the body. Example: "0;X\nbody" has its newline at 3,
		// so the date is "X" and the body is "body".
		int iMsg = (s == null) ? -1 : s.indexOf('\n');
		if (iMsg < 0) {  
		  setMessage(s);
		}
		else if (iMsg > 2) {
		  setDate(s.substring(2, iMsg));
			iMsg++;
			setMessage(s.substring(iMsg));
		}
		else {
			// When the first newline is at index 0 or 1, the date runs from index 2 up to the next
			// newline found at or after index 2.
			int  endIndex = s.indexOf("\n", 2);
			setDate(s.substring(2, endIndex));
			setMessage(s.substring(endIndex + 1));
		}
		
		// Fill DAS Extra Field.
		s = aMsg.getValueString("9063");
		if (s != null) {
			setKind(s);
			setSession(aMsg.getValueString("9062"));
			setCode(aMsg.getValueString("9064"));
			
			setAction(aMsg.getValueString("9065"));
			setObjectID(aMsg.getValueString("9066"));
			setObjectType(aMsg.getValueString("9067"));
			setOfferID(aMsg.getValueString("9000"));
			setAcctID(aMsg.getValueString("9068"));
			setServiceKind(aMsg.getValueString("9069"));
			setMsgID(aMsg.getValueLong("9039"));
			setLocatorID1(aMsg.getValueString("9070"));
			setLocatorID2(aMsg.getValueString("9071"));
			setPriceStream(aMsg.getValueString("9072"));
			setTradingSessionID(aMsg.getValueString("336"));
			setTradingSessionSubID(aMsg.getValueString("625"));
			// The string is checked first so that a missing external id leaves the field null.
			if (aMsg.getValueString("9097") != null) {
				setMsgIDExternal(aMsg.getValueLong("9097"));
			}
		}
		else {
			// Reads up to three ';' tokens in session, kind, code order; a blank token, such as
			// the " " written for a null, becomes null again.
			s = aMsg.getValueString("9027");
			if (s != null) {
				StringTokenizer st = new StringTokenizer(s, ";");
				for (int i = 0; st.hasMoreTokens() && (i < 3); i++) {
					s = st.nextToken().trim();
					if (s.length() == 0) s = null;
					switch (i) {
						case 0: setSession(s); break;
						case 1: setKind(s); break;
						case 2: setCode(s); break;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Fill in the message fields from DasMessage instance.
	 * This instance is reset first.
	 * @param aMsg
	 */
	public boolean fill(DasMessage aMsg) {
		// Sets the message before the parsed fields because setMessage clears action, ids and
		// object type; the other order would lose the copied values.
		reset();
		setDate(aMsg.getDate());
		setMessage(aMsg.getMessage());
		
		setKind(aMsg.getKind());
		setSession(aMsg.getSession());
		setCode(aMsg.getCode());
		
		setAction(aMsg.getAction());
		setObjectID(aMsg.getObjectID());
		setObjectType(aMsg.getObjectType());
		setOfferID(aMsg.getOfferID());
		setAcctID(aMsg.getAcctID());
		setServiceKind(aMsg.getServiceKind());
		setMsgID(aMsg.getMsgID());
		setLocatorID1(aMsg.getLocatorID1());
		setLocatorID2(aMsg.getLocatorID2());
		setPriceStream(aMsg.getPriceStream());
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#update(com.pridaria.messaging.IMessage)
	 */
	public boolean update(IMessage aMsg) {
		// An update replaces the whole state through fill, including the reset.
		return fill(aMsg);
	}

	/**
	 * Always true; no field is checked.
	 */
	public boolean isValid() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#getType()
	 */
	public ICode getType() {
		return OBJ_TYPE;
	}

	/** Message tokenizer **/
	private int miPosition;
	/**
	 * Cursor over msMsg for nextToken: miPosition is the next start index and miMaxPosition the
	 * text length, set by setMessage.
	 */
	private int miMaxPosition;

	/**
	 * Parses the object type, action and ids from the ';'-separated message text.
	 * The token positions depend on the object type.
	 */
	protected synchronized void prepareFields() {
		// Parsing runs only while the object type or action is still null and text remains. When
		// both are already set, as fill sets them from fields 9065 and 9067, the body is not
		// parsed.
		if (((msObjectType == null) || (msAction == null)) && hasMoreTokens()) {
			synchronized (this) {
				if (((msObjectType == null) || (msAction == null)) && hasMoreTokens()) {
					// Restarts at the first token because a partial earlier parse may have moved
					// the cursor.
					miPosition = 0;

					/* First token is the object type */
					String s = nextToken();
					setObjectType(s.trim());
					// The channel code is looked up from the object type just parsed and cached
					// for getObjectCode.
					if (mObjectCode < 0 ) {
						mObjectCode = FixObjectFactory.getMessageChannel(DasMessageAnalyzer.getFixMsgType(miObjectType));
					}
					switch (miObjectType) {
						case OBJTYPE_OFFER:
						// OFFER layout: token 1 is the action and token 2 serves as both object id
						// and offer id.
						for (int i = 1; (i > 0) && hasMoreTokens(); i++) {
							String token = nextToken();
							switch (i) {
								case 1:
									msAction = token;
									break;
								case 2:
									msObjectID = token;
									msOfferID = token;
									// Setting i to -1 makes the loop's i++ yield 0, so the (i > 0)
									// test ends the loop; the same device is used in each case
									// below.
									i = -1; // exit
									break;
							}
						}
						break;
						
						case OBJTYPE_ACCT:
							for (int i = 1; (i > 0) && hasMoreTokens(); i++) {
								String token = nextToken();
								switch (i) {
									case 1:
										msAction = token;
										break;
									case 2:
										msObjectID = token;
										msAcctID = token;
										i = -1; // exit
										break;
								}
							}
							break;
							
						// Order layout, for both ORDER and ARDER: action, then object id, account
						// id at token 12 and offer id at token 14, with the tokens in between
						// skipped.
						case OBJTYPE_ORDER:
						case OBJTYPE_ORDERE:
							for (int i = 1; (i > 0) && hasMoreTokens(); i++) {
								String token = nextToken();
								switch (i) {
									case 1:
										msAction = token;
										break;
									case 2:
										msObjectID = token;
										break;
									case 12:
										msAcctID = token;
										break;
									case 14:
										msOfferID = token;
										i = -1; // exit
										break;
								}
							}
							break;
						// RFQ, trade and option records share one layout: action, object id,
						// account id at token 6 and offer id at token 8.
						case OBJTYPE_RFQ:
						case OBJTYPE_TRADE:
						case OBJTYPE_CLSDTRADE:
						case OBJTYPE_OPNOPTIONE:
						case OBJTYPE_CLSDOPTIONE:
						case OBJTYPE_OPNOPTIONV:
						case OBJTYPE_CLSDOPTIONV:
							for (int i = 1; (i > 0) && hasMoreTokens(); i++) {
								String token = nextToken();
								switch (i) {
									case 1:
										msAction = token;
										break;
									case 2:
										msObjectID = token;
										break;
									case 6:
										msAcctID = token;
										break;
									case 8:
										msOfferID = token;
										i = -1; // exit
										break;
								}
							}
							break;
						// PARAM carries only an action after the type.
						case OBJTYPE_PARAM:
							for (int i = 1; (i > 0) && hasMoreTokens(); i++) {
								String token = nextToken();
								switch (i) {
									case 1:
										msAction = token;
										i = -1; // exit
										break;
								}
							}
							break;
						case OBJTYPE_INSTRMT:
							for (int i = 1; (i > 0) && hasMoreTokens(); i++) {
								String token = nextToken();
								switch (i) {
									case 1:
										msAction = token;
										break;
									case 2:
										msObjectID = token;
										msOfferID = token;
										i = -1; // exit
										break;
								}
							}
							break;
						// COMMIT layout: action, object id, then account id at token 3.
						case OBJTYPE_COMMIT:
							for (int i = 1; (i > 0) && hasMoreTokens(); i++) {
								String token = nextToken();
								switch (i) {
									case 1:
										msAction = token;
										break;
									case 2:
										msObjectID = token;
										break;
									case 3:
										msAcctID = token;
										i = -1; // exit
										break;
								}
							}
							break;
						// SESSN layout: action, then object id.
						case OBJTYPE_SESSN:
							for (int i = 1; (i > 0) && hasMoreTokens(); i++) {
								String token = nextToken();
								switch (i) {
									case 1:
										msAction = token;
										break;
									case 2:
										msObjectID = token;
										i = -1; // exit
										break;
								}
							}
							break;
					}
				}
			}
		}
	}

	public String getRequestID() {
		return null;
	}
	
	/**
	 * False when no text is set, because setMessage leaves miMaxPosition at 0 for null.
	 */
	protected boolean hasMoreTokens() {
		return miPosition < miMaxPosition;
	}

	/**
	 * Example: for "OFFER;U;42" successive calls return "OFFER", "U" and "42"; the last finds no
	 * ';' and moves the cursor to the end. It returns "" once the text is used up.
	 */
	protected String nextToken() {
		String ret = "";
		if (hasMoreTokens()) {
			int nextPosition = msMsg.indexOf(';', miPosition);
			if (nextPosition < 0) {
				ret = msMsg.substring(miPosition);
				miPosition = miMaxPosition;
			}
			else {
				ret = msMsg.substring(miPosition, nextPosition);
				miPosition = nextPosition + 1;
			}
		}
		return ret;
	}

	public String getTradingSessionID() {
		return mTradingSessionID;
	}
	
	public String getTradingSessionSubID() {
		return mTradingSessionSubID;
	}
	
	public String getServiceKind() {
		return mServiceKind;
	}
	
	public boolean isService() {
		return SERVICEKIND_SERVICE.equals(getServiceKind());
	}
	
	public Long getMsgID() {
		return mMsgID;
	}
	
	public String getLocatorID1() {
		return mLocatorID1;
	}
	
	public String getLocatorID2() {
		return mLocatorID2;
	}

	/**
	 * The raw form is a header and a body separated by a tab; the header holds ';' fields: kind,
	 * service kind, date, message id, then optional locators, session, offer, stream, external id
	 * and trading session sub id.
	 */
	public boolean parse(String aRawPalmoDasMsg) {
		String[] parts = aRawPalmoDasMsg.split("\t");
		
		boolean ret = false;
		if (parts.length >= 2) {
			setMessage(parts[1]);
			// String.split drops trailing empty strings, so "Object;T;D;17;;;S1" gives seven
			// fields: the empty locators are skipped and the session is "S1".
			String[] fields = parts[0].split(";");
			if (fields.length >= 4) {
				setKind(fields[0]);
				setServiceKind(fields[1]);
				setDate(fields[2]);
				// A non-numeric message id or external id makes parse return false, leaving the
				// fields set so far in place.
				try {
					setMsgID(Long.valueOf(fields[3]));
				} catch (NumberFormatException e) {
					return false;
				}
				if ((fields.length > 4) && (fields[4].length() > 0)) {
					setLocatorID1(fields[4]);
				}
				if ((fields.length > 5) && (fields[5].length() > 0)) {
					setLocatorID2(fields[5]);
				}
				// Unlike the other optional fields, the session is stored even when empty.
				if (fields.length > 6) {
					setSession(fields[6]);
				}
				if ((fields.length > 7) && (fields[7].length() > 0)) {
					setOfferID(fields[7]);
				}
				if ((fields.length > 8) && (fields[8].length() > 0)) {
					setPriceStream(fields[8]);
				}
				if ((fields.length > 9) && (fields[9].length() > 0)) {
					try {
						setMsgIDExternal(Long.valueOf(fields[9]));
					} catch (NumberFormatException e) {
						return false;
					}
				}
				
				// A non-empty eleventh field sets the sub id and pairs it with a fixed trading
				// session id.
				if ((fields.length > 10) && (fields[10].length() > 0)) {
					setTradingSessionID("FXCM");
					setTradingSessionSubID(fields[10]);
				}
				ret = true;
			}
		}
		return ret;
	}

	// --------------------------------------------------------------------------
	// Setters
	// --------------------------------------------------------------------------
	public void setMessage(String asMsg) {
		// Replacing the body clears every value parsed from it and its cached numbers, so the next
		// getter parses the new text.
		msMsg = asMsg;
		
		msAction = null;
		msObjectID = null;
		msObjectType = null;
		msOfferID = null;
		msAcctID = null;
		miPosition = 0;
		miMaxPosition = 0;
		miKind = KIND_UNKNOWN;
		miCode = CODE_UNKNOWN;
		miAction = ACTION_UNKNOWN;
		miObjectType = OBJTYPE_UNKNOWN;
		
		if (msMsg != null) {
			miMaxPosition = msMsg.length(); 
		}
	}

	public void setDate(String aDt) {
		mDt = aDt;
	}

	public void setSession(String asSess) {
		msSess = asSess;
	}

	/**
	 * Clearing the cached number makes getKindI map the new string on its next call.
	 */
	public void setKind(String asKind) {
		msKind = asKind;
		miKind = KIND_UNKNOWN;
	}

	public void setCode(String asCode) {
		msCode = asCode;
		miCode = CODE_UNKNOWN;
	}

	public void setAction(String aAction) {
		msAction = aAction;
		miAction = ACTION_UNKNOWN;
	}

	public void setObjectID(String aObjectID) {
		msObjectID = aObjectID;
	}
	
	/**
	 * Matches names exactly and case-sensitively, so " ORDER" or "order" gives OBJTYPE_UNKNOWN;
	 * prepareFields trims the token first.
	 */
	public void setObjectType(String aObjectType) {
		msObjectType = aObjectType;
		miObjectType = OBJTYPE_UNKNOWN;
		if ("OFFER".equals(msObjectType))				miObjectType = OBJTYPE_OFFER; 			
		else if ("MAIL".equals(msObjectType)) 			miObjectType = OBJTYPE_MAIL;
		else if ("ACCT".equals(msObjectType))  			miObjectType = OBJTYPE_ACCT;
		else if ("ORDER".equals(msObjectType))  		miObjectType = OBJTYPE_ORDER;			
		else if ("RFQ".equals(msObjectType))			miObjectType = OBJTYPE_RFQ;	
		else if ("OPTIONV".equals(msObjectType))		miObjectType = OBJTYPE_OPNOPTIONV;
		else if ("CLSDOPTIONV".equals(msObjectType))	miObjectType = OBJTYPE_CLSDOPTIONV;
		else if ("OPTIONE".equals(msObjectType))		miObjectType = OBJTYPE_OPNOPTIONE;
		else if ("CLSDOPTIONE".equals(msObjectType))	miObjectType = OBJTYPE_CLSDOPTIONE;
		else if ("TRADE".equals(msObjectType))			miObjectType = OBJTYPE_TRADE;
		else if ("CLSDTRADE".equals(msObjectType))		miObjectType = OBJTYPE_CLSDTRADE;
		else if ("LOGON".equals(msObjectType))			miObjectType = OBJTYPE_LOGON;
		else if ("PARAM".equals(msObjectType))			miObjectType = OBJTYPE_PARAM;
		else if ("INSTRMT".equals(msObjectType))		miObjectType = OBJTYPE_INSTRMT;
		else if ("COMMIT".equals(msObjectType))			miObjectType = OBJTYPE_COMMIT;
		else if ("ARDER".equals(msObjectType))			miObjectType = OBJTYPE_ORDERE;
		else if ("SESSN".equals(msObjectType))			miObjectType = OBJTYPE_SESSN;
	}

	public void setOfferID(String aOfferID) {
		msOfferID = aOfferID;
	}

	public void setAcctID(String aAcctID) {
		msAcctID = aAcctID;
	}

	public void setTradingSessionID(String aTradingSessionID) {
		mTradingSessionID = aTradingSessionID;
	}
	
	public void setTradingSessionSubID(String aTradingSessionSubID) {
		mTradingSessionSubID = aTradingSessionSubID;
	}
	
	public void setServiceKind(String aServiceKind) {
		this.mServiceKind = aServiceKind;
	}
	
	public void setMsgID(Long aMsgID) {
		this.mMsgID = aMsgID;
	}

	public void setLocatorID1(String aLocatorID1) {
		mLocatorID1 = aLocatorID1;
	}
	
	public void setLocatorID2(String aLocatorID2) {
		mLocatorID2 = aLocatorID2;
	}
	
	/**
	 * Stored in lower case, so "EUR" becomes "eur"; null is kept as null.
	 */
	public void setPriceStream(String aStreamName) {
		mPriceStream = aStreamName;
		if (mPriceStream != null) {
			mPriceStream = mPriceStream.toLowerCase();
		}
	}

	/**
	 * Parses the body first so that the object type is known, then looks up the channel code if it
	 * is still negative.
	 */
	public long getObjectCode() {
		prepareFields();
		if (mObjectCode < 0) {
			mObjectCode = FixObjectFactory.getMessageChannel(DasMessageAnalyzer.getFixMsgType(miObjectType));
		}
		return mObjectCode;
	}
	
	/**
	 * Creation time in milliseconds, set when the object is constructed and not changed by reset
	 * or fill.
	 */
	public long getMakingTime() {
		return mMakingTime;
	}

	public Long getMsgIDExternal() {
		return mMsgIDExternal;
	}

	public void setMsgIDExternal(Long aMsgIDExternal) {
		mMsgIDExternal = aMsgIDExternal;
	}
}
