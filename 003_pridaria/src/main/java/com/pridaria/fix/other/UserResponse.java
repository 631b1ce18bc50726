/*
 * Converts a user response to and from a "BF" message of numbered tag fields and keeps it as a
 * plain object in between. The fields hold a request ID, status, username, status text, request
 * type, key/value params, trading session descriptors, a reject reason and error details.
 * toMessage and fill(IMessage) share one split on status: statuses 2, 3, 4 and 6 carry the reject
 * reason and error details, and every other status carries params and sessions. Sessions come from
 * field group "386" or are parsed from status text made of "0\n" plus one "subID;ID;name;desc"
 * line per session, and toMessage writes that same text back.
 */
package com.pridaria.fix.other;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.TradingSessionDesc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class 	UserResponse
        	implements ITransportable, IFixDefs {

    private static class 	UserResponseType
					extends ACode  {

    	UserResponseType() {
    		// Passes the same "BF" code that toMessage uses as the message type, so getType and
    		// the built message agree.
    		super("BF", "UserResponseType", "");
    	}
    }

    /**
     * Built once and shared by every instance; getType returns it as this object's type code.
     */
    public static final ICode OBJ_TYPE = new UserResponseType();


    protected String mUserRequestID;
    protected int mUserStatus;
    protected String mUsername;
    protected String mUserStatusText;
    protected int mUserRequestType;
    protected Hashtable mParams;
    protected TradingSessionDesc[] mTradingSessionDescs;
    protected String mFXCMErrorDetails;
    /**
     * Holds -1 after reset, and -1 means no reason was set: toMessage writes tag 9025 only when
     * the value is 0 or more.
     */
    protected int mFXCMRequestRejectReason;
    
    /**
     * Creation time in milliseconds, set once by the no-argument constructor; reset leaves it
     * alone, so fill does not change it.
     */
    private long		mMakingTime;



    public UserResponse() {
    		mMakingTime = System.currentTimeMillis();
        // Puts the fields into their empty state, including a reject reason of -1 rather than the
        // int default of 0.
        reset();
    }




    /**
     * Copies the identifying fields from the request, so a reply built this way carries the same
     * request ID, type and username.
     */
    public UserResponse(UserRequest aRequest) {
        this();
        this.mUserRequestID = aRequest.getUserRequestID();
        this.mUserRequestType = aRequest.getUserRequestType();
        this.mUsername = aRequest.getUsername();
        this.mParams = aRequest.getParams();
        // Builds a single session only when both the session ID and the sub ID are present. The
        // sub ID is passed first, then the ID, then their join twice; for ID "A" and sub ID "B"
        // both last arguments are "AB".
        if(aRequest.getTradingSessionID() != null && aRequest.getTradingSessionSubID() != null) {
            this.mTradingSessionDescs = new TradingSessionDesc[1];
            this.mTradingSessionDescs[0] = new TradingSessionDesc(
                aRequest.getTradingSessionSubID(),
                aRequest.getTradingSessionID(),
                aRequest.getTradingSessionID()+aRequest.getTradingSessionSubID(),
                aRequest.getTradingSessionID()+aRequest.getTradingSessionSubID());
        }
    }




   public int getUserRequestType() {
        return this.mUserRequestType;
    }




   public void setUserRequestType(int aUserRequestType) {
        this.mUserRequestType = aUserRequestType;
    }




    public ICode getType() {
        return OBJ_TYPE;
    }




    public String getFXCMErrorDetails() {
        return mFXCMErrorDetails;
    }




    public void setFXCMErrorDetails(String aFXCMErrorDetails) {
        this.mFXCMErrorDetails = aFXCMErrorDetails;
    }




   public int getFXCMRequestRejectReason() {
        return mFXCMRequestRejectReason;
    }




   public void setFXCMRequestRejectReason(int aFXCMRequestRejectReason) {
        this.mFXCMRequestRejectReason = aFXCMRequestRejectReason;
    }




   public void setUserRequestID(String aUserRequestID) {
        this.mUserRequestID = aUserRequestID;
    }




    public String getUserRequestID() {
        return this.mUserRequestID;
    }




   public void setUserStatus(int aUserStatus) {
        this.mUserStatus = aUserStatus;
    }




    public int getUserStatus() {
        return this.mUserStatus;
    }




    public void setUsername(String aUsername) {
        this.mUsername = aUsername;
    }




   public String getUsername() {
        return this.mUsername;
    }




   /**
    * Besides storing the text, this setter may rebuild the session list, so the status and request
    * type must be set before it for the parse to happen.
    */
   public void setUserStatusText(String aUserStatusText) {
        this.mUserStatusText = aUserStatusText;
        // status 1 with request type 5: the text carries the trading session list
        if(getUserStatus() == 1 &&
        	getUserRequestType() == 5) {

            // Drops the old sessions so the list reflects only the new text, even when that text
            // yields no sessions.
            this.mTradingSessionDescs = null;
            this.fillTradingSessions();
        }
    }

    /**
     * @return UserStatusText field.
     */
    public String getUserStatusText() {
        return this.mUserStatusText;
    }




    /**
     * Gets all available key/value additional  properties. 
     */
    public Hashtable getParams() {
        return this.mParams;
    }




   public void setParams(Hashtable aParams) {
        this.mParams = aParams;
    }




   /**
     * Sets one more key/value additional property.
     */
    public void setParam(String aName, String aValue) {
        // A null name is ignored, and a null value is stored as "" because Hashtable rejects null
        // values.
        if(aName != null) {
            if(this.mParams == null)
                this.mParams = new Hashtable();
            this.mParams.put(aName, (aValue == null) ? "" : aValue);
        }
    }




    /**
     * Gets additional property (String) value via its string key. 
     * 
     * @param aName  -- property name (key). 
     */
    public String getParam(String aName) {
        String ret = null;
        if(this.mParams != null && aName != null)
            ret = (String)this.mParams.get(aName);
        return ret;
    }



   /**
     * Creates and fills appropriate IMessage instance with fields, taken from this object. 
     * 
     * @param aSID -- sender id for created message. 
     * @param aFactory --  Factory for IMessage instances creation. 
     */
    public IMessage toMessage(String aSID, IMessageFactory aFactory) {
        // Passes a null request ID, so the stored user request ID is written to tag 923.
        return this.toMessage(aSID, null, null, null, 0, aFactory);
    }



   public IMessage toMessage(String    aSID,
                              String     aTradingSessionID,
                              String     aTradingSessionSubID,
                              String     aRequestID,
                              int        aOptions,
                                  IMessageFactory aFactory) {

        // A non-null aRequestID overrides the stored ID in the message without changing this
        // object.
        String req = (aRequestID == null) ? this.getUserRequestID() : aRequestID;

        IMessage ret = aFactory.createMessage(aSID, "BF");

        ret.setValue("923", req);
        ret.setValue("926", this.getUserStatus());
        ret.setValue("553", this.getUsername());
        ret.setValue("924", this.getUserRequestType());
        // Statuses 2, 3, 4 and 6 take the reject branch and write text, reason and details. Every
        // other status takes the default branch and writes sessions and params.
        switch(this.getUserStatus()) {
            case 2:
            case 3:
            case 4:
            case 6: {
                String text = this.getUserStatusText();
                // When no status text is set, a valid reason number stands in as text; a reason of
                // 4 with null text writes "4" to tag 927.
                text = (text == null && this.getFXCMRequestRejectReason() != -1) ?
                		String.valueOf(this.getFXCMRequestRejectReason()) :
                		text;
                if(text != null) {
                	ret.setValue("927", text);
                }
                if(this.getFXCMRequestRejectReason() >= 0) {
                    ret.setValue("9025", this.getFXCMRequestRejectReason());
                }
                if(this.getFXCMErrorDetails() != null) {
                    ret.setValue("9029", this.getFXCMErrorDetails());
                }
                break;
            }

            default: {
                // Request type 5 may have text that was never parsed into sessions, so this parses
                // it before writing.
                if(this.getUserRequestType() == 5 &&
                    this.mTradingSessionDescs == null) {

                    this.fillTradingSessions();
                }


                if(this.mTradingSessionDescs != null) {
                    // Starts with the "0\n" header that fillTradingSessions() requires, so the
                    // text written here can be read back into the same sessions.
                    String statusText = "0\n";
                    IFieldGroupList list = aFactory.createFieldGroupList();
                    for(int i = 0; i < this.mTradingSessionDescs.length; i++) {
                        IFieldGroup group = aFactory.createFieldGroup();
                        // Each session also goes out as a group of ID (336), sub ID (625) and
                        // param line (9018), which is the form fill reads back from list 386.
                        group.setValue("336", this.mTradingSessionDescs[i].getID());
                        group.setValue("625", this.mTradingSessionDescs[i].getSubID());
                        group.setValue("9018",
                            this.mTradingSessionDescs[i].getParamLine());
                        list.put(group);

                        // Appends "subID;ID;name;desc" and a newline; a session with sub ID "S",
                        // ID "A", name "n" and desc "d" adds "S;A;n;d\n".
                        statusText +=
                            (this.mTradingSessionDescs[i].getSubID()+";"+
                            this.mTradingSessionDescs[i].getID()+";"+
                            this.mTradingSessionDescs[i].getName()+";"+
                            this.mTradingSessionDescs[i].getDesc()+"\n");
                    }
                    ret.setValue("386", list);
                    // For request type 5 the text is rebuilt from the sessions and replaces any
                    // stored status text.
                    if(this.getUserRequestType() == 5) {
                        ret.setValue("927", statusText);
                    } else {
                        ret.setValue("927", this.getUserStatusText());
                    }
                } else {
                    ret.setValue("927", this.getUserStatusText());
                }

                // Params are written in Hashtable enumeration order, not in the order they were
                // added.
                if(this.mParams != null && !this.mParams.isEmpty()) {
                    IFieldGroupList list = aFactory.createFieldGroupList();
                    for(Enumeration e = this.mParams.keys(); e.hasMoreElements();) {
                        IFieldGroup group = aFactory.createFieldGroup();
                        String key = (String)e.nextElement();
                        String value = (String)this.mParams.get(key);
                        group.setValue("9017", key);
                        group.setValue("9018", value);
                        list.put(group);
                    }
                    ret.setValue("9016", list);
                }
                break;
            }
        }

        return ret;
    }




    public void reset() {
        this.setUserRequestID(null);
        // Status is set to 0 before the text is cleared, so setUserStatusText does not try to
        // parse sessions during reset.
        this.setUserStatus(0);
        this.setUsername(null);
        this.setUserStatusText(null);
        this.mParams = null;
        // Cleared after the setters run, so the session list always ends up null here.
        this.mTradingSessionDescs = null;
        this.mFXCMErrorDetails = null;
        this.mFXCMRequestRejectReason = -1;
    }



    /**
     * Fills this object from a FIX message.
     * 
     * @param aMsg -- FIX Message with data for this object filling. 
     * @return True if this object now contains valid data 
     */
    public boolean fill(IMessage aMsg) {
        // Starts from the reset state, so nothing from a previous fill survives except the request
        // type and the creation time.
        this.reset();
        if(aMsg != null) {
            this.setUserRequestID(aMsg.getValueString("923"));
            this.setUserStatus(aMsg.getValueInt("926"));
            this.setUsername(aMsg.getValueString("553"));
            this.setUserStatusText(aMsg.getValueString("927"));
            // The request type is read after the status text, so the text setter checks type 5
            // against the type already held.
            this.setUserRequestType(aMsg.getValueInt("924"));

            switch(this.getUserStatus()) {
                case 2:
                case 3:
                case 4:
                case 6: {
                    this.setFXCMErrorDetails(aMsg.getValueString("9029"));
                    this.setFXCMRequestRejectReason(aMsg.getValueInt("9025"));
                    // In the reject branch sessions come only from group list 386; params are not
                    // read.
                    this.fillTradingSessions(aMsg.getValueList("386"));
                    break;
                }

                default: {
                    // Each group's key (9017) and value (9018) go through setParam, so groups with
                    // a null key are skipped.
                    IFieldGroupList list = aMsg.getValueList("9016");
                    if(list != null) {
                        for(IFieldGroup group = list.getFirst(); group != null; group = list.getNext()) {
                            String key = group.getValueString("9017");
                            String value = group.getValueString("9018");
                            this.setParam(key, value);
                        }
                    }
                    // Reads sessions from group list 386 first and falls back to parsing the
                    // status text only when that gives none.
                    if(!this.fillTradingSessions(aMsg.getValueList("386"))) {
                        this.fillTradingSessions();
                    }
                    break;
                }
            }
        }
        // isValid always returns true, so fill reports success whenever it returns without an
        // exception.
        return this.isValid();
    }



    public boolean update(IMessage aMsg) {
        // A full refill: update does not merge with the current state, because fill resets first.
        return this.fill(aMsg);
    }




    /**
     * No field is checked; every state counts as valid.
     */
    public boolean isValid() {
        boolean ret = true;

        return ret;
    }




    /**
     * Compares only the status, request ID, status text and username. Params, sessions, request
     * type, reject reason and error details do not affect equality.
     */
    public boolean equals(Object aObject) {
        if(this == aObject) return true;
        if(aObject == null || getClass() != aObject.getClass()) return false;

        UserResponse that = (UserResponse)aObject;

        if(this.mUserStatus != that.mUserStatus) return false;
        if(this.mUserRequestID != null ?
        	!this.mUserRequestID.equals(that.mUserRequestID) : that.mUserRequestID != null) return false;
        if(this.mUserStatusText != null ?
        	!this.mUserStatusText.equals(that.mUserStatusText) : that.mUserStatusText != null) return false;
        if(this.mUsername != null ?
        	!this.mUsername.equals(that.mUsername) : that.mUsername != null) return false;
        return true;
    }




    public int hashCode() {
        // A constant hash stays consistent with equals for any field values, but every instance
        // falls into the same hash bucket.
        return 0;
    }




   public String getRequestID() {
        return this.getUserRequestID();
    }




    /**
     * Reports the first session only; with no sessions it returns null.
     */
    public String getTradingSessionID() {
        String ret = null;
        if(this.mTradingSessionDescs != null && this.mTradingSessionDescs.length > 0)
            ret = this.mTradingSessionDescs[0].getID();
        return ret;
    }




    public String getTradingSessionSubID() {
        String ret = null;
        if(this.mTradingSessionDescs != null && this.mTradingSessionDescs.length > 0)
            ret = this.mTradingSessionDescs[0].getSubID();
        return ret;
    }




    /**
     * Parses the status text on first access when no sessions are held, so a getter call can
     * change mTradingSessionDescs.
     */
    public TradingSessionDesc[] getTradingSessions() {
        if(this.mTradingSessionDescs == null)
            this.fillTradingSessions();
        return this.mTradingSessionDescs;
    }




    private boolean fillTradingSessions(IFieldGroupList aFieldGroupList) {
        // Does nothing when sessions are already held, so an earlier parse from status text takes
        // precedence over the group list.
        if(this.mTradingSessionDescs == null && aFieldGroupList != null) {
            for(IFieldGroup group = aFieldGroupList.getFirst(); group != null; group = aFieldGroupList.getNext()) {
                // Grows the array by one for each group and copies the earlier entries, so the
                // order of the groups is kept.
                if(this.mTradingSessionDescs == null) {
                    this.mTradingSessionDescs = new TradingSessionDesc[1];
                } else {
                    TradingSessionDesc[] tsds = this.mTradingSessionDescs;
                    this.mTradingSessionDescs = new TradingSessionDesc[tsds.length+1];
                    for(int i = 0; i < tsds.length; i++)
                        this.mTradingSessionDescs[i] = tsds[i];
                }

                String id = group.getValueString("336");
                String subid = group.getValueString("625");
                String params = group.getValueString("9018");
                params = (params == null) ? "" : params;
                // Builds the same "subID;ID;params" line format that the text parser passes to
                // TradingSessionDesc. A null ID or sub ID becomes the text "null" through string
                // concatenation.
                this.mTradingSessionDescs[this.mTradingSessionDescs.length-1] =
                    new TradingSessionDesc(subid+";"+id+";"+params);
            }

        }
        return this.mTradingSessionDescs != null;
    }




    private boolean fillTradingSessions() {
        // Clears first, so a false return always leaves the session list null.
        this.mTradingSessionDescs = null;
        if(this.getUserStatus() == 1) {
            String userText = this.getUserStatusText();
            // Only text that starts with the "0\n" header and has something after it is parsed,
            // and only for status 1.
            if(userText != null && userText.length() > 2 && userText.startsWith("0\n")) {
                Vector v = new Vector();
                StringTokenizer st = new StringTokenizer(userText, "\n");
                while(st.hasMoreTokens()) {
                    String s = st.nextToken();
                    // Skips lines of one character or fewer, which drops the "0" header.
                    // "0\nS;A;n;d\n" yields one session from "S;A;n;d", and StringTokenizer never
                    // returns empty lines.
                    if(s.length() > 1)
                        v.add(new TradingSessionDesc(s));
                }
                if(!v.isEmpty()) {
                    this.mTradingSessionDescs = new TradingSessionDesc[v.size()];
                    for(int i = 0; i < v.size(); i++) {
                        this.mTradingSessionDescs[i] = (TradingSessionDesc)v.get(i);
                    }
                }
            }
        }
        return this.mTradingSessionDescs != null;
    }




    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("UserResponse");
        sb.append("{mUserRequestID='").append(mUserRequestID).append('\'');
        sb.append(", mUserStatus=").append(mUserStatus);
        sb.append(", mUsername='").append(mUsername).append('\'');
        sb.append(", mUserStatusText='").append(mUserStatusText).append('\'');
        sb.append(", mParams=").append(mParams);
        sb.append(", mTradingSessionDescs=")
        .append(
            mTradingSessionDescs == null ? "null" : Arrays.asList(mTradingSessionDescs).toString())
            .append(", mFXCMErrorDetails='").append(mFXCMErrorDetails).append('\'');
        sb.append(", mFXCMRequestRejectReason=").append(mFXCMRequestRejectReason);
        sb.append('}');
        return sb.toString();
    }


	    /**
     * Fills this object with a failure status, the throwable's message
     * and its stack trace as FXCMErrorDetails.
     * @param aThrowable
     * @return always true
     */
    public boolean fill(Throwable aThrowable)	{

		// Status 2 falls in the reject branch of toMessage, so the reason, text and details set
		// here are what gets written. Status is set before the text, so the text setter does not
		// parse sessions.
		this.setUserStatus(2);
		this.setFXCMRequestRejectReason(4);
		// A throwable without a message still gets non-null status text.
		if(aThrowable.getMessage() == null) {
			this.setUserStatusText("Null pointer exception");
	    } else {
	    	this.setUserStatusText(aThrowable.getMessage());
		}
		// The full stack trace goes into the error details, which toMessage writes to tag 9029.
		// Other fields are not reset first, so the request ID and username stay as they were.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		try {
		    sw.getBuffer().setLength(0);
		    aThrowable.printStackTrace(pw);
		    this.setFXCMErrorDetails(sw.toString());
		} finally {
		    try {pw.close();} catch(Exception e) {}
		    try {sw.close();} catch (Exception e) {}
		}
		return true;
	}


    
    public long getMakingTime() {
    		return mMakingTime;
    } 

}
