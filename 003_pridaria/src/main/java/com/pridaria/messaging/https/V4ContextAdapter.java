/*
 * Builds a TLS SSLContext for the javax.net.ssl API and hands out client and server socket
 * factories from it. Each constructor stores the verifier, mode and either a single key with its
 * chain or a key store before calling context.init, because getKeyManagers and getTrustManagers
 * read those fields. MyTrustManager wraps the default X509 trust manager seeded from the Java
 * cacerts store and combines it with the ISSLVerifier by mode. loadCaCerts is shared with
 * V3SSEContextAdapter, and disableHostnameVerification is reached through SSLAdapter.
 */
package com.pridaria.messaging.https;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * A SSLContext-based adapter for the JDK1.4 javax.net.ssl library.
 */
class V4ContextAdapter
  implements IContextAdapter
{
  private SSLContext context;
  private ISSLVerifier verifier;
  private int verifierMode;
  /**
   * Set only by the key-and-chain constructor; when non-null it wins over keyStore in
   * getKeyManagers.
   */
  private PrivateKey privateKey; // client key, optional
  private X509Certificate[] certChain; // with a cert!
  /**
   * Set only by the key-store constructor; keyStorePassword must then be non-null because
   * getKeyManagers calls toCharArray on it.
   */
  private KeyStore keyStore; // client key store, optional
  private String keyStorePassword; // password of the key store


  V4ContextAdapter( ISSLVerifier aVerifier, int aMode, PrivateKey privateKey, X509Certificate[] aCertChain)
    throws GeneralSecurityException
  {
    verifier = aVerifier;
    verifierMode = aMode;
    this.privateKey = privateKey;
    this.certChain = aCertChain;

    context = SSLContext.getInstance( "TLS");
    // A null SecureRandom lets the context choose its own randomness source.
    context.init( getKeyManagers(), getTrustManagers(), null);
  } // constructor

  V4ContextAdapter( ISSLVerifier aVerifier, int aMode, KeyStore aKeyStore, String aPassword)
    throws GeneralSecurityException
  {
    verifier = aVerifier;
    verifierMode = aMode;
    this.keyStore = aKeyStore;
    this.keyStorePassword = aPassword;

    context = SSLContext.getInstance( "TLS");
    context.init( getKeyManagers(), getTrustManagers(), null);
  } // constructor


  /**
   * Both factory getters draw from the single context, so every socket shares the key and trust
   * managers chosen at construction.
   */
  public SSLSocketFactory getSocketFactory()
    throws GeneralSecurityException
  {
    return context.getSocketFactory();
  } //getSocketFactory

  public SSLServerSocketFactory getServerSocketFactory()
    throws GeneralSecurityException
  {
    return context.getServerSocketFactory();
  } //getServerSocketFactory


  private KeyManager[] getKeyManagers()
    throws GeneralSecurityException
  {
    // Only support a sole user/cert arrangement for now
    if ( privateKey != null) {
      // A given key wins: MyKeyManager serves it under the single fixed alias and keyStore is not
      // consulted.
      return new KeyManager[] { new MyKeyManager()};
    }
    else if ( keyStore != null) {
      // Key managers for a key store use the platform default algorithm and unlock entries with
      // keyStorePassword.
      KeyManagerFactory factory = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm());
      factory.init( keyStore, keyStorePassword.toCharArray());
      KeyManager[] baseManagers = factory.getKeyManagers();
      return baseManagers;
    }
    // No key material: init receives null and the installed provider's default key managers are
    // used, so this adapter adds no client identity.
    return null;
  } //getKeyManagers

  private TrustManager[] getTrustManagers()
    throws GeneralSecurityException
  {
    // The default trust factory is seeded from loadCaCerts, so the base manager trusts the
    // authorities bundled with the JVM.
    TrustManagerFactory factory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm());
    //trust store contains trusted certificate authorities.
    factory.init( loadCaCerts());
    TrustManager[] managers = factory.getTrustManagers();

    // Someone out there has to support X509Managers or this is all for naught
    boolean foundX509 = false;
    // Only the first X509TrustManager is replaced by a MyTrustManager because the loop breaks
    // there; other managers stay as returned.
    for (int i = 0; i < managers.length; i++) {
      if ( managers[i] instanceof javax.net.ssl.X509TrustManager) {
        foundX509 = true;
        managers[i] = new MyTrustManager( (X509TrustManager)managers[i]);
        break;
      }
    }
    if ( ! foundX509) {
      // Construction fails when there is no X509 manager to wrap, since the verifier could not be
      // applied.
      throw new RuntimeException( "No default X509TrustManager available");
    }
    return managers;
  } //getTrustManagers


  /**
   * Create a KeyStore loaded with the Java CA certs.
   */
  static KeyStore loadCaCerts()
    throws GeneralSecurityException
  {
    // Attempt to load the java cacerts keystore
    try {
      // Reads java.home plus /lib/security/cacerts as a JKS store; the null password loads the
      // entries without checking the store's integrity.
      KeyStore ks = KeyStore.getInstance( "JKS");
      String fname = System.getProperty("java.home") + "/lib/security/cacerts";
      FileInputStream fis = new FileInputStream( fname);
      ks.load( new BufferedInputStream( fis), (char[])null);
      fis.close();
      return ks;
    } catch ( IOException ioe) {
      // Only the IOException's text is kept, so a missing or unreadable cacerts file reaches
      // callers as a GeneralSecurityException from either adapter's constructor.
      throw new GeneralSecurityException( ioe.toString());
    }
  }


  /**
   * Presents one identity under the fixed alias "OneAndOnly": both choosers return it, and the
   * chain and key lookups return certChain or privateKey for that alias and null for any other,
   * e.g. getPrivateKey("x") gives null.
   */
  private class MyKeyManager
    implements X509KeyManager
  {
    //alias is the name used to retrieve our certificate
    public String chooseClientAlias( String[] keyType,
                                     Principal[] issuers,
                                     Socket socket)
    {
      return "OneAndOnly";
    }


    public String chooseServerAlias( String keyType,
                                     Principal[] issuers,
                                     Socket socket)
    {
      return "OneAndOnly";
    }


    public String[] getClientAliases( String keyType,
                                      Principal[] issuers)
    {
      return IContextAdapter.ALIASES;
    }

    public String[] getServerAliases(String keyType,
                                     Principal[] issuers)
    {
      return IContextAdapter.ALIASES;
    }



    public X509Certificate[] getCertificateChain( String alias) {
      boolean isName = "OneAndOnly".equals( alias);
      return isName ? certChain : null;
    }


    public PrivateKey getPrivateKey( String alias)
    {
      boolean isName = "OneAndOnly".equals( alias);
      return isName ? privateKey : null;
    }
  } // MyKeyManager


  /**
   * Combines the verifier with the wrapped default manager for client and server chains; with a
   * null verifier only the default manager decides. verifierMode is only examined here, so an
   * unknown value fails with IllegalArgumentException during a handshake rather than at
   * construction.
   */
  private class MyTrustManager
    implements X509TrustManager
  {
    private X509TrustManager baseManager;

    private MyTrustManager( X509TrustManager aManager) {
      baseManager = aManager;
    }


    public void checkClientTrusted( X509Certificate[] chain, String authType)
      throws java.security.cert.CertificateException
    {
      if ( verifier != null) {
         switch( verifierMode) {

           // OR: if checkVerified throws, its exception is dropped and the default manager
           // decides, so a chain the verifier rejects but the cacerts store trusts is accepted.
           case  SSLAdapter.VERIFIER_OR :
             try {
               checkVerified( chain);
             }
             catch ( java.security.cert.CertificateException ce) {
               // fall back to the default trust manager
               baseManager.checkClientTrusted( chain, authType);
             }
             break;

           // AND: the verifier runs first, so its rejection stops the check before the default
           // manager is asked; both must pass.
           case SSLAdapter.VERIFIER_AND :
             checkVerified( chain);
             baseManager.checkClientTrusted( chain, authType);
             break;

          // ONLY: the default manager is never consulted.
          case  SSLAdapter.VERIFIER_ONLY :
            checkVerified( chain);
            break;

          default:
             throw new IllegalArgumentException("Unknown verifierMode: "
                + verifierMode);
        } // switch
      } // if not null
      else {
         baseManager.checkClientTrusted( chain, authType);
      }
    } // checkClientTrusted


    public void checkServerTrusted( X509Certificate[] chain, String authType)
      throws java.security.cert.CertificateException
    {
      // Same mode handling as checkClientTrusted, applied to the server's chain.
      if ( verifier != null) {
        switch( verifierMode) {

           case SSLAdapter.VERIFIER_OR :
             try {
               checkVerified( chain);
             }
             catch ( java.security.cert.CertificateException ce) {
               // fall back to the default trust manager
               baseManager.checkServerTrusted( chain, authType);
             }
             break;

           case SSLAdapter.VERIFIER_AND :
             checkVerified( chain);
             baseManager.checkServerTrusted( chain, authType);
             break;

          case  SSLAdapter.VERIFIER_ONLY :
            checkVerified( chain);
            break;

          default:
             throw new IllegalArgumentException("Unknown verifierMode: "
                + verifierMode);
        } // switch
      } // if not null
      else {
         baseManager.checkServerTrusted( chain, authType);
      }
    } // checkServerTrusted


    /**
     * Converts an SSLVerifierException into the CertificateException the trust-manager methods may
     * throw, carrying the original exception's text; unchecked exceptions from the verifier pass
     * through unchanged.
     */
    private void checkVerified( X509Certificate[] chain)
            throws java.security.cert.CertificateException {
      try {
        verifier.verifyTrust( chain);
      } catch( SSLVerifierException sslve ) {
         throw new java.security.cert.CertificateException( sslve.toString());
      }
    } // checkVerified


    /**
     * Issuers come only from the default manager, so the verifier neither widens nor narrows that
     * list.
     */
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
      return baseManager.getAcceptedIssuers();
    } // getAcceptedIssuers
  } // MyTrustManager


  /**
   * Called by SSLAdapter.disableHostnameVerification; afterwards this connection accepts any host
   * name.
   */
  static void disableHostnameVerification( HttpsURLConnection aConn) {
      aConn.setHostnameVerifier( new NullHostnameVerifier( ) );
  }


  /**
   * verify returns true for every host and session.
   */
  private static class NullHostnameVerifier
          implements HostnameVerifier
  {
     public boolean verify(String host, SSLSession sslSession) {
         return true;
     }
  } // NullHostnameVerifier

} //V4ContextAdapter
