package com.pridaria.messaging.https;

import java.security.cert.X509Certificate;

/**
 * Decides whether the server's SSL credentials are trusted.
 */
public interface ISSLVerifier {

    void verifyTrust() throws SSLVerifierException;

    void verifyTrust(X509Certificate[] aCertChain) throws SSLVerifierException;
}
