/*
 * Sets up HTTP access to one host. It creates an authenticator holding host, port and credentials
 * and installs it as the JVM-wide default Authenticator. It then opens requests backed by either
 * the Apache or the standard implementation, each given that same authenticator. Proxy credentials
 * can be added later through setProxyOptions, and close uninstalls the default.
 */
package com.pridaria.messaging.http;

import java.io.IOException;
import java.net.Authenticator;

public class HttpConnection {

	private HttpOrProxyAuthenticator mAuthenticator;

	/**
	 * Private; instances come from httpConnect. The default Authenticator is process-wide, so
	 * installing it here replaces whatever was installed before.
	 */
	private HttpConnection(String aHost, int aPort, String aHttpUid, String aHttpPwd) {
		mAuthenticator = new HttpOrProxyAuthenticator();
		Authenticator.setDefault(mAuthenticator);
		initAuthenticator(aHost, aPort, aHttpUid, aHttpPwd);
	}

	/**
	 * Setting the default to null removes whichever authenticator is installed JVM-wide at that
	 * moment. A second call does nothing, and requests opened after close receive a null
	 * authenticator.
	 */
	public void close() {
		if (mAuthenticator != null) {
			mAuthenticator = null;
			Authenticator.setDefault(mAuthenticator);
		}
	}

	public static HttpConnection httpConnect(String aHost, int aPort, String aHttpUid, String aHttpPwd) {
		return new HttpConnection(aHost, aPort, aHttpUid, aHttpPwd);
	}

	private void initAuthenticator(String aHost, int aPort, String aHttpUid, String aHttpPwd) {
		mAuthenticator.setHost(aHost);
		mAuthenticator.setPort(aPort);
		mAuthenticator.setHttpUid(aHttpUid);
		mAuthenticator.setHttpPwd(aHttpPwd);

	}

	private void initAuthenticatorProxy(String aProxyHost, int aProxyPort, String aProxyUid, String aProxyPwd) {
		mAuthenticator.setProxyHost(aProxyHost);
		mAuthenticator.setProxyPort(aProxyPort);
		mAuthenticator.setProxyUid(aProxyUid);
		mAuthenticator.setProxyPwd(aProxyPwd);
	}

	/**
	 * Only "Apache" in any letter case picks the Apache request; anything else, null included,
	 * picks the standard one.
	 */
	public IHttpRequest openRequest(String aMethod, String aResource, String aAcceptTypes, int aFlags, String aHttpImplementation, int aTimeout) throws IOException {
		if ("Apache".equalsIgnoreCase(aHttpImplementation)) {
			return new com.pridaria.messaging.http.apache.HttpRequest(aMethod, aResource, aAcceptTypes, aFlags, mAuthenticator, aTimeout);
		} else {
			return new com.pridaria.messaging.http.standard.HttpRequest(aMethod, aResource, aAcceptTypes, aFlags, mAuthenticator, aTimeout);
		}
	}

	/**
	 * Also takes the SSL trust-verifier name, which is passed on to the request.
	 */
	public IHttpRequest openRequest(String aMethod, String aResource, String aAcceptTypes, int aFlags, String aSSLTrustVerifier, String aHttpImplementation, int aTimeout) throws IOException {
		// A port of 0 is replaced once; flags with the secure bit give 443 and others give 80, and
		// later calls find it nonzero. A closed connection skips this.
		if (mAuthenticator != null && 0 == mAuthenticator.getPort()) {
			// secure-connection flag selects the default HTTPS port
			mAuthenticator.setPort((aFlags & IHttpRequest.INTERNET_FLAG_SECURE) == 0 ? 80 : 443);
		}
		if ("Apache".equalsIgnoreCase(aHttpImplementation)) {
			return new com.pridaria.messaging.http.apache.HttpRequest(aMethod, aResource, aAcceptTypes, aFlags, aSSLTrustVerifier, mAuthenticator, aTimeout);
		} else {
			return new com.pridaria.messaging.http.standard.HttpRequest(aMethod, aResource, aAcceptTypes, aFlags, aSSLTrustVerifier, mAuthenticator, aTimeout);
		}
	}

	/**
	 * Writes the proxy values into the authenticator that this connection holds.
	 */
	public void setProxyOptions(String aProxyHost, int aProxyPort, String aProxyUid, String aProxyPwd) {
		initAuthenticatorProxy(aProxyHost, aProxyPort, aProxyUid, aProxyPwd);
	}

}
