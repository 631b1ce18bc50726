/*
 * Authenticator that stores one target server and one proxy, each with host, port, user ID and
 * password. When the JVM asks for credentials, it returns the pair whose host and port match the
 * request. The package-private setters serve HttpConnection; the public setsX/setiX methods assign
 * the same fields for callers outside the package.
 */
package com.pridaria.messaging.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class HttpOrProxyAuthenticator extends Authenticator {

	private String mHost;
	private String mHttpPwd;
	private String mHttpUid;
	/**
	 * Stays 0 until set; HttpConnection's secure-aware openRequest turns 0 into 80 or 443.
	 */
	private int mPort;
	private String mProxyHost;
	private int mProxyPort;
	private String mProxyPwd;
	private String mProxyUid;

	public String getHost() {
		return mHost;
	}

	void setHost(String aHost) {
		mHost = aHost;
	}

	public String getHttpPwd() {
		return mHttpPwd;
	}

	void setHttpPwd(String aHttpPwd) {
		mHttpPwd = aHttpPwd;
	}

	public String getHttpUid() {
		return mHttpUid;
	}

	void setHttpUid(String aHttpUid) {
		mHttpUid = aHttpUid;
	}

	/**
	 * Supplies the http or the proxy credentials depending on the requesting host and port
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Host names are compared exactly, case included, along with the port. The server is
		// checked before the proxy, so when both share a host and port the server credentials win.
		// For server h:8080, a request from h:80 gets null unless the proxy matches.
		String sRequestingHost = getRequestingHost();
		if (sRequestingHost != null) {
			if (sRequestingHost.equals(mHost) && getRequestingPort() == mPort) {
				return new PasswordAuthentication(mHttpUid, mHttpPwd.toCharArray());
			} else if (sRequestingHost.equals(mProxyHost) && getRequestingPort() == mProxyPort) {
				return new PasswordAuthentication(mProxyUid, mProxyPwd.toCharArray());
			}
		}
		return null;
	}

	public int getPort() {
		return mPort;
	}

	void setPort(int aPort) {
		mPort = aPort;
	}

	public String getProxyHost() {
		return mProxyHost;
	}

	void setProxyHost(String aProxyHost) {
		mProxyHost = aProxyHost;
	}

	public int getProxyPort() {
		return mProxyPort;
	}

	void setProxyPort(int aProxyPort) {
		mProxyPort = aProxyPort;
	}

	public String getProxyPwd() {
		return mProxyPwd;
	}

	void setProxyPwd(String aProxyPwd) {
		mProxyPwd = aProxyPwd;
	}

	public String getProxyUid() {
		return mProxyUid;
	}

	void setProxyUid(String aProxyUid) {
		mProxyUid = aProxyUid;
	}

	/**
	 * Public twin of setPort; like the other setsX/setiX methods, it writes the same field as its
	 * package-private counterpart.
	 */
	public void setiPort(int aPort) {
		mPort = aPort;
	}

	public void setiProxyPort(int aProxyPort) {
		mProxyPort = aProxyPort;
	}

	public void setsHost(String aHost) {
		mHost = aHost;
	}

	public void setsHttpPwd(String aHttpPwd) {
		mHttpPwd = aHttpPwd;
	}

	public void setsHttpUid(String aHttpUid) {
		mHttpUid = aHttpUid;
	}

	public void setsProxyHost(String aProxyHost) {
		mProxyHost = aProxyHost;
	}

	public void setsProxyPwd(String aProxyPwd) {
		mProxyPwd = aProxyPwd;
	}

	public void setsProxyUid(String aProxyUid) {
		mProxyUid = aProxyUid;
	}
}
