package com.pridaria.messaging.https;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Gives the SSL socket factories of one SSL implementation.
 */
interface IContextAdapter {

    /** The one alias that the key managers choose. */
    String[] ALIASES = {"OneAndOnly"};

    SSLSocketFactory getSocketFactory() throws GeneralSecurityException;

    SSLServerSocketFactory getServerSocketFactory() throws GeneralSecurityException;
}
