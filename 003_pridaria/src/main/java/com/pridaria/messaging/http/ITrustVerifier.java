package com.pridaria.messaging.http;

import java.net.URLConnection;
import java.security.GeneralSecurityException;

/** 
 *  Defines methods to establish "trust" HTTPS connection 
 *  with certificated access.<br>
 */
public interface ITrustVerifier
{
	/**
	 *  Binds this trust verifier to connection.
	 *
	 *  @param aConnection
	 *                     connection to bind verifier to.
	 */
	void bindToConnection(URLConnection aConnection) throws
			GeneralSecurityException;
	
	/**
	 *  Instructs connection to disable certificate host name verification procedure.
	 *
	 *  @param aConnection
	 *                     connection to disable verification on.
	 */
	void disableHostnameVerification(URLConnection aConnection) throws
			GeneralSecurityException;
	
}
