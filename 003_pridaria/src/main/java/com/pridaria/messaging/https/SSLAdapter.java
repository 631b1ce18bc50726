package com.pridaria.messaging.https;

import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.cert.CertificateException;

/**
 * A wrapper around Java's JSSE
 * which attempts to reduce the effort needed to get SSL connectivity
 * to Servers.
 */
public class SSLAdapter {

  // Verifier modes.
  public static final int VERIFIER_OR = 0;  // call verify- if it does not throw, then we are good
  public static final int VERIFIER_AND = 1; // call verify, and continue with default java handling
  public static final int VERIFIER_ONLY = 2; // call verify only

  private ISSLVerifier verifier;
  private SSLTrustAdapter sslAdapter; // under the hood

  // ===================================
  // PUBLIC
  // ===================================

  public SSLAdapter(ISSLVerifier aVerifier, int aMode)
    throws GeneralSecurityException
  {
    this( aVerifier, aMode, (PrivateKey)null, (X509Certificate[])null);
  }

  public SSLAdapter( ISSLVerifier aVerifier, int aMode, PrivateKey privateKey, X509Certificate[] aCertChain)
      throws GeneralSecurityException
  {
    verifier = aVerifier;
    sslAdapter = new SSLTrustAdapter( aVerifier, aMode, privateKey, aCertChain);
  }

  public SSLAdapter( ISSLVerifier aVerifier, int aMode, KeyStore aKeyStore, String aPassword)
      throws GeneralSecurityException
  {
    verifier = aVerifier;
    sslAdapter = new SSLTrustAdapter( aVerifier, aMode, aKeyStore, aPassword);
  }




  /**
   * Verify the given connection with the given verifier.
   * Mainly useful for plain ol' non-SSL connections.
   *
   * No exception is the same as "good".
   */
  public static void verifyConnection( URLConnection aConnection, ISSLVerifier aVerifier)
        throws SSLVerifierException,
               SSLPeerUnverifiedException
  {
    // First, figure out if we have a plain kinda one
    String protocol = aConnection.getURL().getProtocol();
    if ( ! "https".equals( protocol)) {
      aVerifier.verifyTrust();
      return;
    }

    // Next, see if we have newfangled jdk1.4 stuff
    X509Certificate[] chain;
    try {
    	chain = getServerCertificates(aConnection);
    } catch( Exception gse) {
      throw new SSLVerifierException(gse);
    }
    if ( chain != null) {
      aVerifier.verifyTrust( chain);
      return;
    }

    throw new SSLPeerUnverifiedException( "No server certs available");
  }


  /**
   * Get an array of ServerCertificates from the given connection, if they exist.
   */
  public static X509Certificate[] getServerCertificates( URLConnection aConnection)
        throws java.security.GeneralSecurityException,
               javax.net.ssl.SSLPeerUnverifiedException,
               CertificateException
  {
    // only JDK1.4
    if ( SSLTrustAdapter.isJDK14Available && aConnection instanceof HttpsURLConnection) {
      HttpsURLConnection httpsConn = (HttpsURLConnection)aConnection;
      Certificate[] certs = httpsConn.getServerCertificates();
      if ( certs != null) {
        X509Certificate[] x509Certs = new X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
           x509Certs[i] = (X509Certificate)certs[i];
        }
        return x509Certs;
      }
    }

    return null;
  }

  // =============================
  // Client support. Use at your own risk!
  // =============================

  public static void disableHostnameVerification( URLConnection aConnection)
  {
    if ( SSLTrustAdapter.isJDK14Available && aConnection instanceof HttpsURLConnection) {
      HttpsURLConnection httpsConn = (HttpsURLConnection)aConnection;
      V4ContextAdapter.disableHostnameVerification( httpsConn);
    }
  }


  // =============================
  // Client Support.
  // =============================

  /**
   * Bind the given URL Conn to our wrapped SSL.
   * Non-https connections will simply be verified as is.
   */
  public void bindToConnection( URLConnection aConnection)
    throws java.security.GeneralSecurityException,
           SSLVerifierException
  {
    // First, figure out if we have a plain kinda one
    String protocol = aConnection.getURL().getProtocol();
    if ( ! "https".equals( protocol)) {
      verifier.verifyTrust();
      // continue as is.
      return;
    }

    // At this point, we have a connection that should support HttpsURLConnection.
    if ( SSLTrustAdapter.isJDK14Available && aConnection instanceof HttpsURLConnection) {
      HttpsURLConnection httpsConn = (HttpsURLConnection)aConnection;
      httpsConn.setSSLSocketFactory( sslAdapter.getSocketFactory());
    }
  } // bindToConnection



  public SSLTrustAdapter getSSLTrustAdapter() {
      return sslAdapter;
  }

} //SSLAdapter
