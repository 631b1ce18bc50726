package com.pridaria.messaging.util.ss;

import com.pridaria.GenericException;
import com.pridaria.messaging.IUserSession;

/**
 * Supplies SSO tokens and the user session they belong to.
 */
public interface ISsoTokenRequester {

    /**
     * Request a SSO token from Login Web Service
     * @param loginOnBehalf Login on behalf of "other user"
     * @throws GenericException
     */
    String requestSsoToken(String loginOnBehalf) throws GenericException;

    /**
     * Returns IUserSession instance
     * @return IUserSession instance
     * @throws GenericException
     */
    IUserSession getUserSession() throws GenericException;

}
