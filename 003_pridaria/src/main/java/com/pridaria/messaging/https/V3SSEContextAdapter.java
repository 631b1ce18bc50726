/*
 * Builds one TLS SSLContext from client key material and a wrapped trust manager, then hands out
 * client and server socket factories from it. Each constructor stores the verifier, mode and
 * either a key with its chain or a key store before calling context.init, because getKeyManagers
 * and getTrustManagers read those fields. Trust checks go through MyTrustManager, which combines
 * the ISSLVerifier with the default X509 trust manager seeded from the Java cacerts store.
 * convertCertificates serves SSLTrustAdapter.verifySession when only JSSE is present, and
 * NullHostnameVerifier accepts every host.
 */
package com.pridaria.messaging.https;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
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
import javax.security.cert.CertificateException;

/**
 * A SSLContext-based adapter used when only JSSE (not JDK1.4) is present.
 */
class V3SSEContextAdapter
  implements IContextAdapter
{
  /**
   * Built once per adapter; both socket factory getters read from it, so every factory shares the
   * same key and trust managers.
   */
  private final SSLContext context;
  private final ISSLVerifier verifier;
  private final int verifierMode;
  /**
   * Set only by the key-and-chain constructor; when non-null it takes priority over keyStore in
   * getKeyManagers.
   */
  private PrivateKey privateKey; // client key, optional
  private X509Certificate[] certChain; // with a cert!
  /**
   * Set only by the key-store constructor and consulted only when privateKey is null.
   */
  private KeyStore keyStore; // client key store, optional
  private String keyStorePassword; // password of the key store

  V3SSEContextAdapter( ISSLVerifier aVerifier, int aMode, PrivateKey privateKey, X509Certificate[] aCertChain)
    throws GeneralSecurityException
  {
    verifier = aVerifier;
    verifierMode = aMode;
    this.privateKey = privateKey;
    this.certChain = aCertChain;

    context = SSLContext.getInstance( "TLS");
    // A null SecureRandom lets the context pick its own source of randomness.
    context.init( getKeyManagers(), getTrustManagers(), null);
  }

  V3SSEContextAdapter( ISSLVerifier aVerifier, int aMode, KeyStore aKeyStore, String aPassword)
    throws GeneralSecurityException
  {
    verifier = aVerifier;
    verifierMode = aMode;
    this.keyStore = aKeyStore;
    this.keyStorePassword = aPassword;

    context = SSLContext.getInstance( "TLS");
    context.init( getKeyManagers(), getTrustManagers(), null);
  }

  /**
   * Converts old javax.security.cert certificates into java.security.cert ones.
   */
  static X509Certificate[] convertCertificates( javax.security.cert.X509Certificate[] oldJSSECerts)
      throws GeneralSecurityException,
             CertificateException
  {
    // The output keeps the input's order and length; an empty input gives an empty array, and a
    // null input fails here, which is why verifySession checks for null before calling.
    X509Certificate[] newCerts = new X509Certificate[oldJSSECerts.length];
    for ( int i=0; i<newCerts.length; i++) {
      // Each certificate is rebuilt from its encoded bytes by an X.509 CertificateFactory, so one
      // certificate that fails to encode or parse stops the whole conversion with an exception.
      byte[] buffer = oldJSSECerts[ i].getEncoded();
      CertificateFactory cf = CertificateFactory.getInstance( "X.509");
      ByteArrayInputStream stream = new ByteArrayInputStream( buffer);
      newCerts[i] = (X509Certificate)cf.generateCertificate( stream);
    }
    return newCerts;
  }

  /**
   * Every call returns the factory of the one shared context, so sockets from separate calls
   * present and trust the same material.
   */
  public SSLSocketFactory getSocketFactory() {
    return context.getSocketFactory();
  } //getSocketFactory

  public SSLServerSocketFactory getServerSocketFactory() {
    return context.getServerSocketFactory();
  } //getServerSocketFactory


  private KeyManager[] getKeyManagers()
    throws GeneralSecurityException
  {
    // Only support a sole user/cert arrangement for now
    if ( privateKey != null) {
      // Serves privateKey and certChain under the single fixed alias; the key store is not looked
      // at when a key was given.
      return new KeyManager[] { new MyKeyManager()};
    }
    else if ( keyStore != null) {
      // Key managers for a key store use the platform default algorithm; keyStorePassword must be
      // non-null because it is turned into a char array.
      KeyManagerFactory factory = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm());
      factory.init( keyStore, keyStorePassword.toCharArray());
      KeyManager[] baseManagers = factory.getKeyManagers();
      return baseManagers;
    }
    // With neither key material given, SSLContext.init receives null and lets the installed
    // provider supply its default key managers.
    return null;
  } //getKeyManagers

  private TrustManager[] getTrustManagers()
    throws GeneralSecurityException
  {
    // The default trust factory is seeded with V4ContextAdapter.loadCaCerts, so the base checks
    // trust the certificate authorities bundled with the JVM.
    TrustManagerFactory factory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm());
    //trust store contains trusted certificate authorities.
    factory.init( V4ContextAdapter.loadCaCerts());
    TrustManager[] managers = factory.getTrustManagers();

    // Someone out there has to support X509Managers or this is all for naught
    boolean foundX509 = false;
    // Only the first X509TrustManager is swapped for a MyTrustManager wrapper because the loop
    // breaks there; any other managers stay in the array unchanged.
    for (int i = 0; i < managers.length; i++) {
      if ( managers[i] instanceof X509TrustManager) {
        foundX509 = true;
        managers[i] = new MyTrustManager( (X509TrustManager)managers[i]);
        break;
      }
    }
    if ( ! foundX509) {
      // With no X509 manager there is nothing to wrap, so construction fails instead of running
      // without the verifier.
      throw new RuntimeException( "No default X509TrustManager available");
    }
    return managers;
  } //getTrustManagers


  /**
   * Presents one fixed identity: each alias chooser, in both the two-argument and socket-taking
   * forms, returns "OneAndOnly", and the lookups return certChain or privateKey for that alias and
   * null for any other.
   */
  private class MyKeyManager
    implements X509KeyManager
  {
    // This is really just an adapter for X509KeyManager

    //alias is the name used to retrieve our certificate
    public String chooseClientAlias( String keyType,
                                     Principal[] issuers)
    {
      return "OneAndOnly";
    }


    public String chooseServerAlias( String keyType,
                                     Principal[] issuers)
    {
      return "OneAndOnly";
    }


    public String[] getClientAliases( String keyType,
                                      Principal[] issuers)
    {
      return IContextAdapter.ALIASES;
    }


    public String chooseClientAlias( String[] keyType,
                                     Principal[] issuers,
                                     Socket socket)
    {
      return "OneAndOnly";
    }


    public String[] getServerAliases(String keyType,
                                     Principal[] issuers)
    {
      return IContextAdapter.ALIASES;
    }


    public String chooseServerAlias( String keyType,
                                     Principal[] issuers,
                                     Socket socket)
    {
      return "OneAndOnly";
    }


    /**
     * For example, getCertificateChain("OneAndOnly") returns certChain while
     * getCertificateChain("other") returns null.
     */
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
   * Decides trust for client and server chains: with a null verifier only the wrapped default
   * manager is asked, otherwise verifierMode picks how the two are combined. The mode is only
   * examined here, so an unknown value surfaces as IllegalArgumentException during a handshake,
   * not at construction.
   */
  private class MyTrustManager
    implements X509TrustManager
  {
    private final X509TrustManager baseManager;

    private MyTrustManager( X509TrustManager aManager) {
      baseManager = aManager;
    }


    public void checkClientTrusted( X509Certificate[] chain, String authType)
      throws java.security.cert.CertificateException
    {
      if ( verifier != null) {
         // OR: if the verifier accepts, the default manager is never called; if it rejects, the
         // default manager decides and throws its own CertificateException on failure.
         if (verifierMode == SSLAdapter.VERIFIER_OR) {
           if ( ! isVerified( chain)) {
             baseManager.checkClientTrusted( chain, authType);
           }
         }
         else if (verifierMode == SSLAdapter.VERIFIER_AND) {
           // AND: a verifier rejection throws a CertificateException with no message before the
           // default manager runs, so a chain the cacerts store accepts is still refused.
           if ( ! isVerified( chain)) {
             throw new java.security.cert.CertificateException();
           }
           baseManager.checkClientTrusted( chain, authType);
         }
         else if (verifierMode == SSLAdapter.VERIFIER_ONLY) {
           // ONLY: the default manager is never consulted, so the verifier alone accepts or
           // rejects.
           if ( ! isVerified( chain)) {
             throw new java.security.cert.CertificateException();
           }
         }
         else {
           throw new IllegalArgumentException("Unknown verifierMode: "
              + verifierMode);
         }
      }
      else {
         baseManager.checkClientTrusted( chain, authType);
      }
    }// checkClientTrusted


    public void checkServerTrusted( X509Certificate[] chain, String authType)
      throws java.security.cert.CertificateException
    {
      // Same mode handling as checkClientTrusted, applied to the server's chain.
      if ( verifier != null) {
        if (verifierMode == SSLAdapter.VERIFIER_OR) {
          if ( ! isVerified( chain)) {
            baseManager.checkServerTrusted( chain, authType);
          }
        }
        else if (verifierMode == SSLAdapter.VERIFIER_AND) {
           if ( ! isVerified( chain)) {
             throw new java.security.cert.CertificateException();
           }
           baseManager.checkServerTrusted( chain, authType);
        }
        else if (verifierMode == SSLAdapter.VERIFIER_ONLY) {
          if ( ! isVerified( chain)) {
            throw new java.security.cert.CertificateException();
          }
        }
        else {
          throw new IllegalArgumentException("Unknown verifierMode: "
             + verifierMode);
        }
      }
      else {
        baseManager.checkServerTrusted( chain, authType);
      }
    } // checkServerTrusted


    /**
     * Reports the default manager's accepted issuers, so the verifier does not change that list.
     */
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
      return baseManager.getAcceptedIssuers();
    } // getAcceptedIssuers


    /**
     * Turns the verifier's exception into false; only SSLVerifierException is caught, so any
     * unchecked exception from the verifier leaves the trust check.
     */
    private boolean isVerified( X509Certificate[] chain) {
      try {
        verifier.verifyTrust( chain);
        return true;
      } catch( SSLVerifierException sslve ) {
        return false;
      }
    }
  } // MyTrustManager


  /**
   * Installs NullHostnameVerifier on this one connection, after which any host name is accepted
   * for it.
   */
  static void disableHostnameVerification( HttpsURLConnection aConn) {
      aConn.setHostnameVerifier( new NullHostnameVerifier( ) );
  }


  /**
   * Both verify forms return true for any host.
   */
  static class NullHostnameVerifier
          implements HostnameVerifier
  {
     public boolean verify(String urlHost, String certHost) {return true;}
     public boolean verify(String host, SSLSession sslSession) {return true;}
  } // NullHostnameVerifier

} //V3SSEContextAdapter
