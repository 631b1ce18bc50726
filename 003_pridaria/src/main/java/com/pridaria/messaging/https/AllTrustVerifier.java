package com.pridaria.messaging.https;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * AllTrustVerifier says that everything is valid.
 * Use at your own risk!
 */
public class AllTrustVerifier implements ISSLVerifier {

  public void verifyTrust() throws SSLVerifierException {
  }

  public void verifyTrust(PublicKey aServerKey) throws SSLVerifierException {
  }

  public void verifyTrust( PublicKey aServerKey, String aHostname)
          throws SSLVerifierException
  {
  }

  public void verifyTrust( X509Certificate[] aCertChain) throws SSLVerifierException {
  }

}
