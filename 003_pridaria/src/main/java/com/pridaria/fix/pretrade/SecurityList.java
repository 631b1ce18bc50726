/*
 * Holds a security list message: request and response IDs, a result code, trading session IDs, and
 * a list of TradingSecurity entries, and converts it to and from an IMessage. The constructor and
 * fill both call reset, which restores the defaults and empties the security list in place. fill
 * turns each entry of the repeating group under tag 146 into a TradingSecurity through toSecurity.
 * toMessage writes each list element back through toGroup into a new group list. isValid always
 * returns true, so fill does too.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for one Fix 35=y message 
 *
 */
public class SecurityList implements ITransportable, IFixDefs {	
	/**
	 * Type descriptor for getType. toMessage passes the literal "y" to createMessage instead of
	 * reading this code, so the two must be kept equal.
	 */
	private static class SecurityListType extends ACode {
		private static final long serialVersionUID = 3493870687263127973L;

		SecurityListType() {
            super("y", "SecurityListType", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    public static final ICode OBJ_TYPE = new SecurityListType();

	// SecurityRequestResult values
	
	public static final int SECURITY_REQUEST_RESULT_VALID = 0;
	/**
	 * These result codes are not checked by fill or toMessage; the int is copied through
	 * unchanged.
	 */
	public static final int SECURITY_REQUEST_RESULT_INVALID = 1;
	public static final int SECURITY_REQUEST_RESULT_NO_INSTRUMENTS_MATCH = 2;
	public static final int SECURITY_REQUEST_RESULT_UNAUTHORIZED = 3;
	public static final int SECURITY_REQUEST_RESULT_TEMP_UNAVAILABLE = 4;
	public static final int SECURITY_REQUEST_RESULT_UNSUPPORTED = 5;
		
	// Fix 35=y message tags
	
	private List mSecurities = new ArrayList();
	private String mSecurityReqID;
	/**
	 * reset sets this to 0, the same value as SECURITY_REQUEST_RESULT_VALID.
	 */
	private int  mSecurityRequestResult;
	private String mSecurityResponseID;
	private String mTradingSessionID;
	private String mTradingSessionSubID;
    /**
     * Set at construction; reset and fill do not change it.
     */
    private long mMakingTime = System.currentTimeMillis();

	
	public SecurityList() {
		super();
		// Calling reset here gives a new object the default session IDs and an empty list before
		// any fill.
		reset();	
	}

	@Override
	public boolean fill(IMessage aMsg) {
		// reset clears the current list object in place, so a list passed to setSecurities or
		// returned by getSecurities earlier is emptied too.
		reset();		
		setSecurityReqID(aMsg.getValueString("320"));
		setSecurityRequestResult(aMsg.getValueInt("560"));
		setSecurityResponseID(aMsg.getValueString("322"));
		setTradingSessionID(aMsg.getValueString("336"));
		setTradingSessionSubID(aMsg.getValueString("625"));
		// Entries are appended in the order values() yields them; with no 146 group the list stays
		// empty.
		IFieldGroupList grl = aMsg.getValueList( "146" );
		if ( grl != null )
		{
			for ( IFieldGroup gr : grl.values() )
			{
				mSecurities.add(toSecurity(gr));
			}
		}
		// isValid is constant, so the caller always gets true, even for a message with no fields.
		return isValid();
	}

 	/**
 	 * The count of entries held, not a value read from the message.
 	 */
 	public int getNoRelatedSym()
 	{
 		return mSecurities.size();
 	}

	@Override
	public String getRequestID() {
		return getSecurityResponseID();
	}

 	/**
 	 * Returns the live list, not a copy; changes to it show up in toMessage.
 	 */
 	public List getSecurities() {
		return mSecurities;
	}

	/**
	 * The reference is stored as given. A null list makes the next reset, and so the next fill,
	 * throw NullPointerException at clear().
	 */
	public void setSecurities(List aSecurities) {
		mSecurities = aSecurities;
	}

	public String getSecurityReqID() {
		return mSecurityReqID;
	}

	public void setSecurityReqID(String aSecurityReqID) {
		mSecurityReqID = aSecurityReqID;
	}

	public int getSecurityRequestResult() {
		return mSecurityRequestResult;
	}

	public void setSecurityRequestResult(int aSecurityRequestResult) {
		mSecurityRequestResult = aSecurityRequestResult;
	}

	public String getSecurityResponseID() {
		return mSecurityResponseID;
	}

	public void setSecurityResponseID(String aSecurityResponseID) {
		mSecurityResponseID = aSecurityResponseID;
	}

	@Override
	public  String getTradingSessionID() {
		return mTradingSessionID;
	}

	public void setTradingSessionID(String aTradingSessionID) {
		mTradingSessionID = aTradingSessionID;
	}

	@Override
	public String getTradingSessionSubID() {
		return mTradingSessionSubID;
	}

	public void setTradingSessionSubID(String aTradingSessionSubID) {
		mTradingSessionSubID = aTradingSessionSubID;
	}

	@Override
	public ICode getType() {
		return OBJ_TYPE;
	}

	@Override
	public boolean isValid() {
		return true;
	}
	
	/**
	 * Does not reassign mSecurities, so the same list object is reused across fills.
	 */
	private void reset() {
		setSecurityReqID(null);
		setSecurityRequestResult(0);
		setSecurityResponseID(null);
		getSecurities().clear();
		setTradingSessionID("FXCM"); //$NON-NLS-1$
		setTradingSessionSubID(""); //$NON-NLS-1$
	}

	/**
	 * Appends to the list; it does not replace earlier entries.
	 */
	public void setSecurity(TradingSecurity aSecurity) {
		 mSecurities.add(aSecurity);		
	}
	
	@Override
	public IMessage toMessage(String aSID, IMessageFactory aFactory) {
		return toMessage(aSID, null, null, null, 0, aFactory);
	}

	@Override
	public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions, IMessageFactory aFactory) {
		// Arguments passed in take precedence over the stored request and session IDs.
		if (aRequestID == null)
			aRequestID = getSecurityReqID();
		if (aTradingSessionID == null)
			aTradingSessionID = getTradingSessionID();
		if (aTradingSessionSubID == null)
			aTradingSessionSubID = getTradingSessionSubID();
		IMessage ret = aFactory.createMessage(aSID, "y"); //$NON-NLS-1$
		ret.setValue( "320", aRequestID );
		// The result code and response ID are written without conditions, unlike the optional
		// fields in QuoteResponse.
		ret.setValue( "560", getSecurityRequestResult() );
		ret.setValue( "322", getSecurityResponseID() );
		ret.setValue( "336", aTradingSessionID );
		ret.setValue( "625", aTradingSessionSubID );
		// The group list is created and set under tag 146 even when there are no securities.
		IFieldGroupList grl = aFactory.createFieldGroupList();
		for ( int i = 0; i < mSecurities.size(); ++i )
		{
			try {
				// Every element must be a TradingSecurity. Any other type throws
				// ClassCastException, which this catch does not handle.
				TradingSecurity ts = (TradingSecurity)mSecurities.get( i );
				IFieldGroup gr = aFactory.createFieldGroup();
				toGroup( ts, gr );
				// An entry is added only after toGroup finishes. An entry whose toGroup throws
				// NotDefinedException is left out, along with any fields it had already written.
				grl.put( gr );
			} catch (NotDefinedException e) {
				// ignore
			}	
		}
		ret.setValue( "146", grl );		
		return ret;
	}	
	
	/**
	 * Reads a security from the fields of a 146 entry, or of a message that holds one security.
	 */
	static TradingSecurity toSecurity( IFieldGroup gr )
	{
		TradingSecurity ts = new TradingSecurity();
		ts.setSymbol( gr.getValueString( "55" ));
		ts.setFXCMSymID( gr.getValueInt( "9000" ));
		ts.setFXCMSymPrecision( gr.getValueInt( "9001" ));
		ts.setFXCMSymPointSize( gr.getValueDouble( "9002" ));
		ts.setFXCMSymSortOrder( gr.getValueInt( "9005" ));
		ts.setCurrency( gr.getValueString( "15" ));
		ts.setRoundLot( gr.getValueDouble( "561" ));
		ts.setFXCMSymInterestBuy( gr.getValueDouble( "9003" ));
		ts.setFXCMSymInterestSell( gr.getValueDouble( "9004" ));
		int product = gr.getValueInt( "460" );
		// Only product codes 1 to 13 are copied. Any other value leaves the
		// TradingSecurity's own default. toGroup applies the same range when writing.
		if (product >= 1 && product <= 13)
			ts.setProduct( product );
		ts.setContractMultiplier( gr.getValueDouble( "231" ));
		ts.setFactor( gr.getValueInt( "228" ));
		ts.setCFICode( gr.getValueString( "461" ));
		ts.setSecurityType( gr.getValueString( "167" ));
		ts.setFXCMProductID( gr.getValueInt( "9080" ));
		ts.setFXCMCondDistStop( gr.getValueDouble( "9090" ));
		ts.setFXCMCondDistLimit( gr.getValueDouble( "9091" ));
		ts.setFXCMCondDistEntryStop( gr.getValueDouble( "9092" ));
		ts.setFXCMCondDistEntryLimit( gr.getValueDouble( "9093" ));
		ts.setFXCMMaxQuantity( gr.getValueDouble( "9094" ));
		ts.setFXCMMinQuantity( gr.getValueDouble( "9095" ));
		ts.setFXCMTradingStatus( gr.getValueString( "9096" ));
		return ts;
	}

	/**
	 * Writes a security into the fields of a 146 entry or of a message. A NotDefinedException leaves
	 * the fields written before it.
	 */
	static void toGroup( TradingSecurity ts, IFieldGroup gr ) throws NotDefinedException
	{
		gr.setValue( "55", ts.getSymbol() );
		gr.setValue( "9000", ts.getFXCMSymID() );
		gr.setValue( "9001", ts.getFXCMSymPrecision() );
		gr.setValue( "9002", ts.getFXCMSymPointSize() );
		gr.setValue( "9005", ts.getFXCMSymSortOrder() );
		gr.setValue( "15", ts.getCurrency() );
		gr.setValue( "561", ts.getRoundLot() );
		gr.setValue( "9003", ts.getFXCMSymInterestBuy() );
		gr.setValue( "9004", ts.getFXCMSymInterestSell() );
		// For example, a product of 0 or 14 is not written, so the entry has no tag 460.
		int product = ts.getProduct();
		if (product >= 1 && product <= 13)
			gr.setValue( "460", product );
		gr.setValue( "231", ts.getContractMultiplier() );
		gr.setValue( "228", ts.getFactor() );
		gr.setValue( "461", ts.getCFICode() );
		gr.setValue( "167", ts.getSecurityType() );
		gr.setValue( "9080", ts.getFXCMProductID() );
		gr.setValue( "9090", ts.getFXCMCondDistStop() );
		gr.setValue( "9091", ts.getFXCMCondDistLimit() );
		gr.setValue( "9092", ts.getFXCMCondDistEntryStop() );
		gr.setValue( "9093", ts.getFXCMCondDistEntryLimit() );
		gr.setValue( "9094", ts.getFXCMMaxQuantity() );
		gr.setValue( "9095", ts.getFXCMMinQuantity() );
		gr.setValue( "9096", ts.getFXCMTradingStatus() );
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("SecurityList"); //$NON-NLS-1$
		sb.append("{mSecurities=").append(mSecurities); //$NON-NLS-1$
		sb.append(", mSecurityReqID='").append(mSecurityReqID).append('\''); //$NON-NLS-1$
		sb.append(", mSecurityRequestResult=").append(mSecurityRequestResult); //$NON-NLS-1$
		sb.append(", mSecurityResponseID='").append(mSecurityResponseID).append('\''); //$NON-NLS-1$
		sb.append(", mTradingSessionID='").append(mTradingSessionID).append('\''); //$NON-NLS-1$
		sb.append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\''); //$NON-NLS-1$
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean update(IMessage aMsg) {
		// Update replaces all fields and the whole security list, exactly as fill does.
		return fill(aMsg);	
	}

	@Override
	public long getMakingTime() {
	    return mMakingTime;
	}
}
