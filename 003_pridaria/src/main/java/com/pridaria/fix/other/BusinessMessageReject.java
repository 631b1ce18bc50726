package com.pridaria.fix.other;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.BusinessRejectReasonFactory;
import com.pridaria.fix.IBusinessRejectReason;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Container for the 'j' (BusinessMessageReject) message.
 *
 *
 */
public class BusinessMessageReject implements ITransportable, IFixDefs {
	/**
	 * Type of the object. Object does not have dedicated type code, 
	 * but rather it is 'wrapper' around the j message. 
	 * 
	 */
	private static class BusinessMessageRejectType extends ACode {
		BusinessMessageRejectType() {
			// The code "j" equals the message type used in toMessage, so getType() and the built
			// message agree.
			super("j", "BusinessMessageRejectType", "");
		}
	}

	/**
	 * Default code for BusinessMessageReject
	 */
	public static final ICode OBJ_TYPE = new BusinessMessageRejectType();

	/** 9029 */
	private String mFXCMErrorDetails;

	/** 9025 */
	private int mFXCMRequestRejectReason;

	/** 380 */
	private IBusinessRejectReason mBusinessRejectReason;

	/** 379 */
	private String mBusinessRejectRefID;

	/** tag 372 */
	private String mRefMsgType;

	/** tag 58 */
	private String mText;

	/** tag 336 */
	private String mTradingSessionID;

	/**
	 * tag 625
	 */
	private String mTradingSessionSubID;

    /** MakingTime */
    private long mMakingTime = System.currentTimeMillis();

	/**
	 * Ctor with default field values
	 *
	 */
	public BusinessMessageReject() {
		// reset() does not touch mRefMsgType. A new object still starts with it null, so isValid()
		// is false until 372 is set.
		reset();
	}

	/**
	 * Fill from IMessage 'j'.
	 * <table BORDER CELLSPACING=0 CELLPADDING=2 >
	 *   <tr> <th><b>Message j</b></th>  <th><b>setters</b></th>  </tr>
	 *   <tr> <td>372</td>   <td><code>setRefMsgType()</code></td> </tr>
	 *   <tr> <td>379</td>   <td><code>setBusinessRejectRefID()</code></td> </tr>
	 *   <tr> <td>380</td>   <td><code>setBusinessRejectReason()</code></td> </tr>
	 *   <tr> <td>58</td>   	<td><code>setText()</code></td> </tr>
	 *   <tr> <td>9029</td>   <td><code>setFXCMErrorDetails()</code></td> </tr>
	 *   <tr> <td>9025</td>   <td><code>setFXCMRequestRejectReason()</code></td> </tr>
 	 *   <tr> <td>336</td>   <td><code>setTradingSessionID()</code></td> </tr>
 	 *   <tr> <td>625</td>   <td><code>setTradingSessionSubID()</code></td> </tr>    
	 * </table>
	 *
	 * @param aMsg j message
	 * @return validity of current instance after filling with aMsg values.
	 * @see #isValid
	 */
	@Override
	public boolean fill(IMessage aMsg) {
		// aMsg must not be null, because it is read directly. The result is true only when 372 and
		// 380 both yield non-null values.
		reset();
		setRefMsgType(aMsg.getValueString("372"));
		setBusinessRejectRefID(aMsg.getValueString("379"));
		// Tag 380 is read as an int and mapped to a reason object. If the factory gives null, the
		// object stays invalid and 380 is left out of toMessage.
		setBusinessRejectReason(BusinessRejectReasonFactory.toCode(
			aMsg.getValueInt("380")
		));
		setText(aMsg.getValueString("58"));
		setFXCMErrorDetails(aMsg.getValueString("9029"));
		// Tag 9025 is read as an int. A negative value means "not set" and keeps it out of
		// toMessage.
		setFXCMRequestRejectReason(aMsg.getValueInt("9025"));
		setTradingSessionID(aMsg.getValueString("336"));
		setTradingSessionSubID(aMsg.getValueString("625"));

		return isValid();
	}

	/////////////////////////////////////////////////
	// Getters
	/////////////////////////////////////////////////

	/**
	 * Reason of the rejection (tag 380).
	 *
	 * @return Reason.
	 */
	public IBusinessRejectReason getBusinessRejectReason() {
		return mBusinessRejectReason;
	}

	/**
	 * RequestID, for which j message is a response.
	 *
	 * @return for which j message is a response.
	 */
	public String getBusinessRejectRefID() {
		return mBusinessRejectRefID;
	}

	/** tag 9029 */
	public String getFXCMErrorDetails() {
		return mFXCMErrorDetails;
	}

	/** tag 9025 */
	public int getFXCMRequestRejectReason() {
		return mFXCMRequestRejectReason;
	}

	/**
	 * MsgType of the message which was rejected.
	 *
	 * @return MsgType of the message which was rejected.
	 */
	public String getRefMsgType() {
		return mRefMsgType;
	}
	@Override
	public String getRequestID() {
		return getBusinessRejectRefID();
	}
	
	/** tag 58 */
	public String getText() {
		return mText;
	}

	/** tag 336 */
	@Override
	public String getTradingSessionID() {
		return mTradingSessionID;
	}

	/** 625 */
	@Override
	public String getTradingSessionSubID() {
		return mTradingSessionSubID;
	}

   /** tag 336 */	
	public void setTradingSessionID(String aTradingSessionID) {
		mTradingSessionID = aTradingSessionID;
	}
    /** tag 625 */
	public void setTradingSessionSubID(String aTradingSessionSubID) {
		mTradingSessionSubID = aTradingSessionSubID;
	}

	@Override
	public ICode getType() {
		return OBJ_TYPE;
	}

	/**
	 * BusinesMessageReject object is valid when at least
	 * MsgType of the message, which was rejected, and
	 * the reject reason are defined.
	 *
	 * @return BusinesMessageReject object validity
	 */
	@Override
	public boolean isValid() {
		// Only 372 and 380 are checked. 379, 58 and the session fields may all be null on a valid
		// object.
		return mRefMsgType != null && mBusinessRejectReason != null;
	}

	/**
	 * Returns fields to default values.
	 *
	 */
	private void reset() {
		setBusinessRejectRefID(null);
		setBusinessRejectReason(null);
		setText(null);
		// -1 marks 9025 as absent. Because toMessage writes 9025 when the value is >= 0, a reason
		// of 0 is still sent.
		setFXCMRequestRejectReason(-1);
		setFXCMErrorDetails(null);
		mTradingSessionID = null;
		mTradingSessionSubID = null;
	}

	/////////////////////////////////////////////////
	// Setters
	/////////////////////////////////////////////////

	public void setBusinessRejectReason(IBusinessRejectReason aBusinessRejectReason) {
		mBusinessRejectReason = aBusinessRejectReason;
	}

	public void setBusinessRejectRefID(String aBusinessRejectRefID) {
		mBusinessRejectRefID = aBusinessRejectRefID;
	}

	public void setFXCMErrorDetails(String aFXCMErrorDetails) {
		mFXCMErrorDetails = aFXCMErrorDetails;
	}

	public void setFXCMRequestRejectReason(int aFXCMRequestRejectReason) {
		mFXCMRequestRejectReason = aFXCMRequestRejectReason;
	}

	public void setRefMsgType(String aRefMsgType) {
		mRefMsgType = aRefMsgType;
	}

	public void setText(String aText) {
		mText = aText;
	}
	
	@Override
	public IMessage toMessage(String aSID, IMessageFactory aFactory) {
		// With no overrides, the request ID and session IDs all come from the stored fields.
		return toMessage(aSID, null, null, null, 0, aFactory);
	}

	@Override
	public IMessage toMessage(
		String aSID,
		String aTradingSessionID,
		String aTradingSessionSubID,
		String aRequestID,
		int aOptions,
		IMessageFactory aFactory) {

		// {do not clear the current value}
		if (aRequestID == null)
			aRequestID = getBusinessRejectRefID();

		// {do not clear the current value}
		if (aTradingSessionID == null)
			aTradingSessionID = getTradingSessionID();

		// {do not clear the current value}
		if (aTradingSessionSubID == null)
			aTradingSessionSubID = getTradingSessionSubID();

		// A non-null argument overrides the stored value for this message only; the object itself
		// is left unchanged. aOptions is not read.
		IMessage ret = aFactory.createMessage(aSID, "j");
		// 380 is written only when a reason is set. 372, 379 and 58 are written whether or not
		// they hold a value.
		if (getBusinessRejectReason() != null)
			ret.setValue("380", getBusinessRejectReason().getCode());
		ret.setValue("372", getRefMsgType());
		ret.setValue("379", aRequestID);
		ret.setValue("58", getText());
		if (getFXCMRequestRejectReason() >= 0)
			ret.setValue("9025", getFXCMRequestRejectReason());
		if (getFXCMErrorDetails() != null)
			ret.setValue("9029", getFXCMErrorDetails());
		// 625 is sent only together with 336, and only when a session ID was passed or is stored.
		if (aTradingSessionID != null) {
			ret.setValue("336", aTradingSessionID);
			ret.setValue("625", aTradingSessionSubID);
		}
		return ret;
	}

	/**
	 * Long textual representation of the
	 * 'j' contents.
	 *
	 * @return Contents description.
	 */
	@Override
	public String toString() {
		// After fill(Throwable), mFXCMErrorDetails holds a full stack trace, so this string can be
		// long.
		StringBuffer buf = new StringBuffer();
		buf.append(BusinessMessageReject.class.getSimpleName());
		buf.append("{mBusinessRejectReason=").append(mBusinessRejectReason);
		buf.append(",mFXCMErrorDetails=").append(mFXCMErrorDetails);
		buf.append(",mFXCMRequestRejectReason=").append(mFXCMRequestRejectReason);
		buf.append(",mBusinessRejectRefID=").append(mBusinessRejectRefID);
		buf.append(",mRefMsgType=").append(mRefMsgType);
		buf.append(",mText=").append(mText);
		buf.append(",mTradingSessionID=").append(mTradingSessionID);
		buf.append(",mTradingSessionSubID=").append(mTradingSessionSubID);
		buf.append('}');
		return buf.toString();
	}

	@Override
	public boolean update(IMessage aMsg) {
		return fill(aMsg);
	}

	/**
	 * This does not call reset(), and it does not set 372. Values from earlier fills remain, and
	 * the method returns true even when isValid() is false. aThrowable must not be null.
	 */
	public boolean fill(Throwable aThrowable) {
			setBusinessRejectReason(BusinessRejectReasonFactory.OTHER);
			if(aThrowable.getMessage() == null)
			setText("Null pointer exception");
			else
				setText(aThrowable.getMessage());

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			try {
				sw.getBuffer().setLength(0);
				// The whole stack trace, including causes, goes into 9029.
				aThrowable.printStackTrace(pw);
				setFXCMErrorDetails(sw.toString());
			} finally {
				// StringWriter.close() is declared to throw IOException, which is why the catch is
				// here. The text has already been copied out by this point.
				try {
					pw.close();
					sw.close();
				} catch (IOException ex) {
					// ignore
				}
			}
			return true;
	}
	
	@Override
	public long getMakingTime() {
		// This is fixed when the object is created. fill and update do not change it.
		return mMakingTime;
	}
}
