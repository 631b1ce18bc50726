/*
 * Checked exception thrown when an ISSLVerifier rejects trust material or when the trust code
 * wraps another failure; it keeps an optional cause and returns it from getCause.
 */
package com.pridaria.messaging.https;

import java.security.GeneralSecurityException;

/**
 * Something went wrong with your SSLVerifier
 */
public class SSLVerifierException
  extends GeneralSecurityException
{
  private Throwable cause;

  public SSLVerifierException() {
    super( "No trust material -- trust verification failed");
  }

  public SSLVerifierException( Throwable e) {
    // Copies the cause's message, so e must be non-null here.
    super( e.getMessage());
    cause = e;
  }

  public SSLVerifierException( String s) {
    super( s);
  }

  public SSLVerifierException( String s, Throwable e) {
    super( s);
    cause = e;
  }

  public Throwable getCause() {
    return cause;
  }
}
