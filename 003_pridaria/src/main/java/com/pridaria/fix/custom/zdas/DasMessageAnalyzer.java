package com.pridaria.fix.custom.zdas;

import com.pridaria.fix.IFixMsgTypeDefs;

/**
 * Tells which FIX message type a DAS push line turns into, by its object type.
 */
public class DasMessageAnalyzer {

	/**
	 * Returns the FIX message type of a DAS line, read from its first ';' token, or null when the
	 * object type does not turn into one.
	 */
	public static String getFixMsgType(String aDasMessage) {
		if (aDasMessage == null) {
			return null;
		}
		int pos = aDasMessage.indexOf(';');
		DasMessage msg = new DasMessage();
		msg.setObjectType((pos < 0 ? aDasMessage : aDasMessage.substring(0, pos)).trim());
		return getFixMsgType(msg.getObjectTypeI());
	}

	/**
	 * Returns the FIX message type of a DasMessage.OBJTYPE_ value, or null when it does not turn
	 * into one.
	 */
	public static String getFixMsgType(int aDasObjectType) {
		String ret = null;
		switch (aDasObjectType) {
			case DasMessage.OBJTYPE_OFFER:     ret = IFixMsgTypeDefs.MSGTYPE_MARKETDATASNAPSHOTFULLREFRESH; break;
			case DasMessage.OBJTYPE_MAIL:      ret = IFixMsgTypeDefs.MSGTYPE_EMAIL; break;
			case DasMessage.OBJTYPE_ACCT:      ret = IFixMsgTypeDefs.MSGTYPE_COLLATERALREPORT; break;
			case DasMessage.OBJTYPE_ORDER:
			case DasMessage.OBJTYPE_ORDERE:    ret = IFixMsgTypeDefs.MSGTYPE_EXECUTION_REPORT; break;
			case DasMessage.OBJTYPE_RFQ:       ret = IFixMsgTypeDefs.MSGTYPE_QUOTE; break;
			case DasMessage.OBJTYPE_TRADE:
			case DasMessage.OBJTYPE_CLSDTRADE: ret = IFixMsgTypeDefs.MSGTYPE_POSITIONREPORT; break;
			case DasMessage.OBJTYPE_PARAM:     ret = IFixMsgTypeDefs.MSGTYPE_TRADINGSESSIONSTATUS; break;
			case DasMessage.OBJTYPE_INSTRMT:   ret = IFixMsgTypeDefs.MSGTYPE_SECURITYSTATUS; break;
			case DasMessage.OBJTYPE_SESSN:     ret = IFixMsgTypeDefs.MSGTYPE_LOGOUT; break;
			default: break;
		}
		return ret;
	}
}
