/*
 * Loads an SSL adapter, an all-trusting verifier and their interface by reflection from the https
 * package when the class initialises. It then forwards connection binding and disabling of
 * hostname verification to one adapter that all instances share. If any loading step fails, the
 * error is logged, canBeInstanced reports false and the methods whose handle is missing do
 * nothing.
 */
package com.pridaria.messaging.http;

import com.pridaria.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.security.GeneralSecurityException;

import org.apache.commons.logging.Log;

/**
 * Don't use this class explicitly but only via TrustVerifierFactory !!!!!!!!!!!!!
 * It trusts absolutely any certificate (but nothing Else) which is received over SSL protocol.
 * Beware of man-in-the-middle attacks. This class isn't safe.
 */

public class ALLTrustVerifier implements ITrustVerifier {
	private static final Log moLogger = Util.getLog(ALLTrustVerifier.class);
	/**
	 * Reflective handles set by the static block; those not reached before a failure stay null.
	 */
	private static Class cAllTrustVerifierClass;
	private static Class cTrustAdapterClass;
	private static Constructor cTrustAdapterConstructor;
	private static Method cTrustAdapterBindMethod;
	private static Method cTrustAdapterDisableHVMethod;
	/* true when the SSL adapter classes were loaded; reported by canBeInstanced()*/
	private static boolean cCanBeInstanced = false;
	/* object of sslAdapter instanced by this verifier*/
	private static Object cAdapter = null;

	static {
		// Each lookup throws when its class or method is missing, so the flag is set only after
		// all of them succeed.
		try {
			cTrustAdapterClass = Class.forName("com.pridaria.messaging.https.SSLAdapter");
			cAllTrustVerifierClass = Class.forName("com.pridaria.messaging.https.AllTrustVerifier");
			Class trustVerifierInterface;
			trustVerifierInterface = Class.forName("com.pridaria.messaging.https.ISSLVerifier");
			// The adapter is built from a verifier of that interface type and an int, and
			// checkAdpaterExistance supplies an AllTrustVerifier and 2.
			cTrustAdapterConstructor = cTrustAdapterClass.getConstructor(new Class[] { trustVerifierInterface,
					Integer.TYPE});
			cTrustAdapterBindMethod = cTrustAdapterClass.getMethod("bindToConnection", new Class[] { URLConnection.class });
			cTrustAdapterDisableHVMethod = cTrustAdapterClass.getMethod("disableHostnameVerification",
					new Class[] { URLConnection.class });
			cCanBeInstanced = true;
		} catch (Exception e) {
			moLogger.error("", e);
		}
	}
	
	public static boolean canBeInstanced(){
		return cCanBeInstanced;
	}
	
	/**
	 * Creates the shared adapter on first use, then invokes its bindToConnection. A
	 * GeneralSecurityException thrown inside is unwrapped and rethrown; any other failure is
	 * logged and the call returns normally.
	 */
	public void bindToConnection(URLConnection aConnection) throws GeneralSecurityException {
		try{
			if (cTrustAdapterBindMethod != null){
				checkAdpaterExistance();
				cTrustAdapterBindMethod.invoke(cAdapter, new Object[]{aConnection});
			}
		}catch (InvocationTargetException e) {
			Throwable thr = e.getTargetException();
			if (thr instanceof  GeneralSecurityException){
				throw (GeneralSecurityException)thr;
			}
			moLogger.error( "", thr );
		}catch (Exception e) {
			moLogger.error( "", e );
		}				
	}
	
	/**
	 * Works like bindToConnection but calls the adapter's disableHostnameVerification.
	 */
	public void disableHostnameVerification(URLConnection aConnection) throws GeneralSecurityException{
		try{
			if (cTrustAdapterDisableHVMethod != null){
				checkAdpaterExistance();
				cTrustAdapterDisableHVMethod.invoke(cAdapter, new Object[]{aConnection});
			}
		}catch (InvocationTargetException e) {
			Throwable thr = e.getTargetException();
			if (thr instanceof  GeneralSecurityException){
				throw (GeneralSecurityException)thr;
			}
			moLogger.error( "", thr );
		}catch (Exception e) {
			moLogger.error( "", e );
		}				
	}
	
	/**
	 * Static and synchronized, so concurrent first calls create a single adapter, which every
	 * instance then reuses.
	 */
	private static synchronized void checkAdpaterExistance() throws Exception{
		if (cAdapter == null){
			Object verifier = cAllTrustVerifierClass.getDeclaredConstructor().newInstance();
			cAdapter = cTrustAdapterConstructor.newInstance(new Object[]{verifier, new Integer(2)});
		}
	}
}
