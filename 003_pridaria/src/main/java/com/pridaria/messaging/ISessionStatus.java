package com.pridaria.messaging;

import java.util.Map;

public interface ISessionStatus {
    /**
     * Status equals reason of error
     */    
    static final int STATUSCODE_ERROR = -2;
    
    /**
     * Status equals disconnected
     */
    static final int STATUSCODE_DISCONNECTED = -1;
    
    /**
     * Status equals the connection
     * is in ready state 
     */    
    static final int STATUSCODE_READY = 0;
    
    /**
     * Status equals that it is
     * in process of Connecting
     */
    static final int STATUSCODE_CONNECTING = 1;
    
    /**
     * Status equals that user
     * is sending some request.
     */   
    static final int STATUSCODE_SENDING = 2;    
    
    /**
     * <br>Status equals that user
     * is receiving some response.
     */   
    static final int STATUSCODE_RECIEVING = 3;
    
    /**
     * Status equals that user
     * is processing response.
     */  
    static final int STATUSCODE_PROCESSING = 4;
    
    /**
     * Status equals that user
     * is discconecting from server.
     */  
    static final int STATUSCODE_DISCONNECTING = 5;
    
    /**
     * Status equals that user
     * is logged in.
     */
    static final int STATUSCODE_LOGGEDIN = 6;
    
    /**
     * Status equals that user
     * is in waiting state.
     */    
    static final int STATUSCODE_WAIT = 7;
    
    /**
     * Status equals that user
     * is suddenly disconnectec
     * from server.
     */
    static final int STATUSCODE_EXPIRED = 8;   
    
    /**
     * Status equals that user
     * is shut down.
     */  
    static final int STATUSCODE_SHUTDOWN = 9;
    
    /**
     * Status equals that user
     * is logged in after logged 
     * out from server..
     */  
    static final int STATUSCODE_FORCED_RELOGIN = 10;
    
    /**
     * Status equals that user
     * is connected to server
     */
    static final int STATUSCODE_CONNECTED = 11;
    
    /**
     * Status equals that user
     * in logging in.
     */  
    static final int STATUSCODE_LOGGINGIN = 12;
    
    /**
     * Status equals that user
     * has attached.
     */   
    static final int STATUSCODE_ATTACHING = 13;
    
    /**
     * Status equals that user
     * has executed extra authorization.
     */  
    static final int STATUSCODE_EXTRA_AUTH_PASSED = 14;
    
    /**
     * Status equals that user
     * has goten critical error from server.
     */      
    static final int STATUSCODE_CRITICAL_ERROR = 15;
    
    /**
     * Status message id equals none
     */     
    static final int MSGCODE_NONE = 0;
    
    /**
     * Status message id equals sending request
     */    
    static final int MSGCODE_SENDINGREQUEST = 1;
    
    /**
     * Status message id equals server communication error
     */    
    static final int MSGCODE_COMMBROKEN = 2;
    
    /**
     * Status message id equals response timeout
     */    
    static final int MSGCODE_TIMEOUT = 3;

    /**
     * Status equals request failes
     */    
    static final int MSGCODE_REQFAILED = 4;
    
    /**
     * Status message id equals request is sent
     */    
    static final int MSGCODE_REQSENT = 5;
    
    /**
     * Status message id equals command failed
     */        
    static final int MSGCODE_CMDFAILED = 6;
    
    /**
     * Status message id equals trying to restore communication
     */        
    static final int MSGCODE_COMMRESTORE = 7;
    
    /**
     * Status message id equals communication has been restored
     */        
    static final int MSGCODE_COMMRESTORED = 8;
    
    /**
     * Status message id equals trying to establish connection
     */       
    static final int MSGCODE_CONNECTING = 9;
    
    /**
     * Status message id equals connection failed
     */       
    static final int MSGCODE_CONNFAILED = 10;

    /**
     * Status message id equals login failed
     */   
    static final int MSGCODE_LOGINFAILED = 11;

    /**
     * Status message id equals connection has been established
     */   
    static final int MSGCODE_CONNECTED = 12;
    
    /**
     * Status message id equals disconnection
     */     
    static final int MSGCODE_DISCONNECTING = 13;
    
    /**
     * Status message id equals session has been closed
     */       
    static final int MSGCODE_SESSNCLOSED = 14;
    
    /**
     * Status message id equals back end not initialized
     */     
    static final int MSGCODE_COMMNOTINIT = 15;
    
    /**
     * Status message id equals IUserSession asynchronous execution failed
     */       
    static final int MSGCODE_ASYNCFAILD = 16;
    
    /**
     * Status message id equals session expired
     */       
    static final int MSGCODE_SESSIONEXPIRED = 17;
    
    /**
     * Status message id equals wrong messages sequence
     */       
    static final int MSGCODE_WRONGSEQNO = 18;
    
    /**
     * Status message id equals authorization with extra information failed
     */
    static final int MSGCODE_EXTRA_AUTH_FAILED = 19;
    
    /**
     * Status message id equals authorization with extra information has been started
     */
    static final int MSGCODE_EXTRA_AUTH_STARTED = 20;

    /**
     * Identifier of SECURE protocol.
     */
    static final String CONNECT_SECURE = "S";

    /**
     * Identifier of NONSECURE protocol.
     */
    static final String CONNECT_NONSECURE = " ";
    
    /**
     * Identifier of Socket protocol.
     */
    static final String CONNECT_TCP = "TCP";

    /**
     * Identifier of HTTP protocol.
     */
    static final String CONNECT_HTTP = "HTTP";

    /**
     * Gets String value of connection (Allowed: TCP, HTTP).
     * @return String value
     */    
    String getConnectionName();

    /**
     * Gets String value of status of current protocol (HTTP or TCP)
     * @return String value
     */      
    String getProtocolName();
    
    /**
     * Gets Queue size.
     * @return size of queue
     */      
    int getQueueSize();

    /**
     * Gets String value of protocol to be used to sending Message (Allowed: SECURE or
     * NONSECURE).
     * @return String value
     */    
    String getSecureProtocolString();


    /**
     * Gets int value of status general.
     * @return int value
     */    
    int getStatusCode();

    /**
     * Gets String value of status message.
     * @return String value
     */    
    String getStatusMessage();

    /**
     * Gets int value of status message id.
     * @return int value
     */
    int getStatusMessageID();

    /**
    * Gets String value of status name.
    * @return String value
    */    
    String getStatusName();
    
    /**
     * Gets fields map with name-value pairs of string representation
     */
    Map getFields();
    
    /**
     * Updates this object with data from aStatus parameter
     */
    void update(ISessionStatus aStatus);
    
}
