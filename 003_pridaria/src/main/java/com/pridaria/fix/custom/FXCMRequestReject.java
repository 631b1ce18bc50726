/*
 * Models a reject message on top of AFXCMMessage. It adds four values: a reject code, a text,
 * error details and a referenced message type. toMessage and fill move these values to and from an
 * IMessage after the superclass has written or read its own part, and copy and deepCopy take them
 * from another instance of the same type. fill(Throwable) builds the reject from an exception and
 * keeps the stack trace as the details. reset clears all four values, so a reused instance carries
 * nothing over.
 */
package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class FXCMRequestReject extends AFXCMMessage {

    /**
     * Type descriptor that every instance shares through OBJ_TYPE; getType returns it, and copy
     * and deepCopy compare it by reference.
     */
    private static class FXCMRequestRejectType extends ACode {

        FXCMRequestRejectType() {
            super("U52", "FXCMRequestReject", "");
        }
    }

    public static final ICode OBJ_TYPE = new FXCMRequestRejectType();

    /**
     * Reject reason, starting at 0 (REJECT_UNKNOWN) and returned to 0 by reset; the REJECT_
     * constants are the values this class itself assigns.
     */
    private int miFXCMRequestReject;
    private String msText;
    private String msFXCMErrorDetails;
    private String mRefMsgType;
    public static final int REJECT_UNKNOWN = 0;
    public static final int REJECT_GENERIC = 1;
    public static final int REJECT_NODATA = 2;
    public static final int REJECT_TRADING_SESSION_NOT_FOUND = 3;


    public FXCMRequestReject() {
    }

    public FXCMRequestReject(AFXCMMessage aMessage) {
        super(aMessage);
    }

    public int getRequestReject() {
        return miFXCMRequestReject;
    }

    public String getText() {
        return msText;
    }

    public String getErrorDetails() {
        return msFXCMErrorDetails;
    }

    public void setRequestReject(int aiFXCMRequestReject) {
        miFXCMRequestReject = aiFXCMRequestReject;
    }

    public void setText(String asText) {
        msText = asText;
    }

    public void setErrorDetails(String asFXCMErrorDetails) {
        msFXCMErrorDetails = asFXCMErrorDetails;
    }
    
    public void setRefMsgType(String aRefMsgType) {
        mRefMsgType = aRefMsgType;
    }

    public String getRefMsgType() {
        return mRefMsgType;
    }
    
    public void reset() {
        super.reset();
        miFXCMRequestReject = 0;
        msText = null;
        msFXCMErrorDetails = null;
        mRefMsgType = null;
    }

    /**
     * Lets the superclass build the message first and adds the reject fields only when one comes
     * back; a null from the superclass is returned unchanged.
     */
    public IMessage toMessage(String aSID, String aTradingSessionID, String aTradingSessionSubID, String aRequestID, int aOptions, IMessageFactory aFactory) {
        IMessage msg = super.toMessage(aSID, aTradingSessionID, aTradingSessionSubID, aRequestID, aOptions,aFactory);

        if (msg != null) {
            // Codes from zero up are written, so REJECT_UNKNOWN goes out as 0 and a negative code
            // is left out; each string tag is added only when its value is non-null.
            if (miFXCMRequestReject >= 0) msg.setValue("9025", miFXCMRequestReject);
            if (msText != null) msg.setValue("58" ,msText);
            if (msFXCMErrorDetails != null) msg.setValue("9029", msFXCMErrorDetails);
            if (this.getRefMsgType() != null) msg.setValue("372", getRefMsgType());
        }

        return (msg);
    }
    
    /**
     * The reject fields are read only when the superclass accepted the message; on false they keep
     * their earlier values.
     */
    public boolean fill(IMessage aMsg) {
        boolean ret = super.fill(aMsg);
        if(ret){
            setRequestReject(aMsg.getValueInt("9025"));
            setText(aMsg.getValueString("58"));
            setErrorDetails(aMsg.getValueString("9029"));
            setRefMsgType(aMsg.getValueString("372"));
        }
        return ret;
    }

    /**
     * Turns an exception into reject content and always returns true. A code that is already set
     * is kept, and only the unknown value 0 is raised to REJECT_GENERIC, so a caller can set a
     * code such as REJECT_NODATA before calling. An exception with no message gets the fixed text
     * rather than a null text.
     */
    public boolean fill(Throwable aThrowable){
        if (getRequestReject() == REJECT_UNKNOWN) setRequestReject(REJECT_GENERIC);
        if(aThrowable.getMessage()==null){
            setText("Null pointer exception");
        } else {
            setText(aThrowable.getMessage());
        }
        
        // Keep the full stack trace as the error details
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            sw.getBuffer().setLength(0);
            aThrowable.printStackTrace(pw);
            setErrorDetails(sw.toString());
            pw.close();
            // StringWriter.close is declared to throw IOException, which is why the block catches
            // it; by then the details are already stored.
            sw.close();
        }catch (IOException e){
            //ignore
        }        
        return true;
    }
    
    /**
     * Copies the superclass part, then copies the four reject fields only when the source returns
     * the same type object, which is what makes the casts sound. The result comes from isValid on
     * this object rather than from ret.
     */
    public boolean copy(AFXCMMessage aMessage) {
        boolean ret = super.copy(aMessage);
    
        // Check type
        if (ret && aMessage.getType() == getType()) {
            miFXCMRequestReject = ((FXCMRequestReject) aMessage).miFXCMRequestReject;
            msText = ((FXCMRequestReject) aMessage).msText;
            msFXCMErrorDetails = ((FXCMRequestReject) aMessage).msFXCMErrorDetails;
            mRefMsgType = ((FXCMRequestReject) aMessage).mRefMsgType;
        }
    
        return isValid();
    }
    
    /**
     * Follows the same steps as copy but starts from super.deepCopy; the fields here are an int
     * and String references, and Strings are immutable, so sharing them is enough.
     */
    public boolean deepCopy(AFXCMMessage aMessage) {
        boolean ret = super.deepCopy(aMessage);
    
        // Check type
        if (ret && aMessage.getType() == getType()) {
            miFXCMRequestReject = ((FXCMRequestReject) aMessage).miFXCMRequestReject;
            msText = ((FXCMRequestReject) aMessage).msText;
            msFXCMErrorDetails = ((FXCMRequestReject) aMessage).msFXCMErrorDetails;
            mRefMsgType = ((FXCMRequestReject) aMessage).mRefMsgType;
        }
    
        return isValid();
    }

    public ICode getType() {
        return (OBJ_TYPE);
    }

    /**
     * Appends the four fields to the superclass text as name=value pairs; a null string prints as
     * null.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(super.toString());
        buf.append(",miFXCMRequestReject=").append(miFXCMRequestReject);
        buf.append(",msText=").append(msText);
        buf.append(",msFXCMErrorDetails=").append(msFXCMErrorDetails);
        buf.append(",mRefMsgType=").append(mRefMsgType);

        return (buf.toString());
    }

}
