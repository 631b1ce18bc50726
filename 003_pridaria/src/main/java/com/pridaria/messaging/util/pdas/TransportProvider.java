package com.pridaria.messaging.util.pdas;

import com.pridaria.GenericException;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.ITransportProvider;
import com.pridaria.messaging.util.ITransportSession;
import com.pridaria.messaging.util.pdas.session.PDasSessionAdapter;

import java.util.Properties;

/**
 * The "pdas" transport provider, loaded by name by TransportProviderFactory: it creates
 * PDasSessionAdapter sessions over HTTP and hands the connection properties on to them as
 * optional parameters of their ConParams.
 */
public class TransportProvider implements ITransportProvider {

    private static TransportProvider cInstance;

    private Properties mProperties;

    public TransportProvider() {
        synchronized (TransportProvider.class) {
            cInstance = this;
        }
    }

    /**
     * @return the provider created last, or a new one
     */
    public static synchronized TransportProvider getInstance() {
        return cInstance != null ? cInstance : new TransportProvider();
    }

    public synchronized boolean init(Properties aProperties) {
        mProperties = aProperties != null ? aProperties : new Properties();
        return true;
    }

    public synchronized void cleanup() {
        mProperties = null;
    }

    public synchronized boolean isInitiated() {
        return mProperties != null;
    }

    /**
     * @return a copy of the parameters with every connection property added as an optional
     *         parameter, unless the url already sets it
     */
    public synchronized ConParams addExtra(ConParams aConParams) {
        ConParams ret = new ConParams(aConParams);
        if (mProperties != null) {
            for (String name : mProperties.stringPropertyNames()) {
                ret.getOptionalParamters().putIfAbsent(name, mProperties.getProperty(name));
            }
        }
        return ret;
    }

    public boolean isValid(ConParams aConParams) {
        return aConParams != null && !aConParams.isEmpty();
    }

    public ITransportSession createSession(ConParams aConParams) throws GenericException {
        return new PDasSessionAdapter(aConParams);
    }
}
