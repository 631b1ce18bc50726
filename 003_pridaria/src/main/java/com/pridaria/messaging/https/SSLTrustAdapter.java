package com.pridaria.messaging.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * A wrapper around Java's JSSE 1.0 and JDK1.4 security and lets you
 * create client sockets you can trust.
 */
public class SSLTrustAdapter {

  private IContextAdapter adapter; // under the hood

  // == Statics ==

  static boolean isJDK14Available = false; // jdk1.4 is available
  static boolean isJSSEAvailable  = false; // jdk1.3+jsse is available

  private static final Class[] NO_CLASSES = new Class[0];

  static final String NO_SSL_MESSAGE = "Neither JSSE nor JDK1.4 are present so SSL is not available";

  static {
    try {
      Class.forName("javax.net.ssl.HttpsURLConnection");
      isJDK14Available = true;
    } catch ( ClassNotFoundException gse) {
      try {
        Class.forName("com.sun.net.ssl.HttpsURLConnection");
        isJSSEAvailable = true;
      } catch ( ClassNotFoundException gse2) {
        // neither is available
      }
    }
  }

  /**
   * Creates an adapter for the given verifier and mode.
   *
   * Parameters:
   *    the verifier:
   *    mode: 0 means OR; if the verifier rejects the chain, the default
   *      Java trust handling is tried as well.
   *    mode: 1 means AND; the verifier and the default Java trust handling
   *      must both accept the chain.
   *    mode: 2 means ONLY; only the verifier decides.
   */
  public SSLTrustAdapter( ISSLVerifier aVerifier, int aMode)
    throws GeneralSecurityException
  {
    this( aVerifier, aMode, (PrivateKey)null, (X509Certificate[])null);
  }


  /**
   * When you have a server could use some client authentication.
   * The given privateKey and certificate will be made available
   * to the server.
   */
  public SSLTrustAdapter( ISSLVerifier aVerifier, int aMode, PrivateKey privateKey, X509Certificate[] aCertChain)
    throws GeneralSecurityException
  {
    if (isJDK14Available ) {
      adapter = new V4ContextAdapter( aVerifier, aMode, privateKey, aCertChain);
    }
    else if (isJSSEAvailable ) {
      adapter = new V3SSEContextAdapter( aVerifier, aMode, privateKey, aCertChain);
    }
    else {
      throw new RuntimeException( NO_SSL_MESSAGE);
    }
  }


  public SSLTrustAdapter( ISSLVerifier aVerifier, int aMode, KeyStore aKeyStore, String aPassword)
    throws GeneralSecurityException
  {
    if (isJDK14Available ) {
      adapter = new V4ContextAdapter( aVerifier, aMode, aKeyStore, aPassword);
    }
    else if (isJSSEAvailable ) {
      adapter = new V3SSEContextAdapter( aVerifier, aMode, aKeyStore, aPassword);
    }
    else {
      throw new RuntimeException( NO_SSL_MESSAGE);
    }
  }

  /**
   * Verify the given SSLSession, whose structure depends on the java version
   * we are running with.  Will do something, or throw, or die.
   * Useful after an SSLSocket.startHandshake(), the session should be available then!
   */
  public static void verifySession( SSLSession aSession, ISSLVerifier aVerifier)
      throws SSLVerifierException,
             SSLPeerUnverifiedException
  {
    X509Certificate[] chain = null;

    if (isJDK14Available ) {
      chain = (X509Certificate[])aSession.getPeerCertificates();
    }
    else if (isJSSEAvailable  ) {
      // v3sse style
      javax.security.cert.X509Certificate[] certArray;
      certArray = aSession.getPeerCertificateChain();
      try {
        if ( certArray != null) {
          chain = V3SSEContextAdapter.convertCertificates( certArray);
        }
      }
      catch( Exception e ) {
        throw new SSLVerifierException( e );
      }
    }
    else {
      throw new RuntimeException( NO_SSL_MESSAGE);
    }

    if ( chain != null) {
      aVerifier.verifyTrust( chain);
    }
    else {
      throw new SSLVerifierException();
    }
  }

  /**
   * The workhorse interface
   */
  public SSLSocketFactory getSocketFactory()
    throws GeneralSecurityException
  {
    return adapter.getSocketFactory();
  }

  public SSLServerSocketFactory getServerSocketFactory()
    throws GeneralSecurityException
  {
    return adapter.getServerSocketFactory();
  }

} //SSLTrustAdapter
