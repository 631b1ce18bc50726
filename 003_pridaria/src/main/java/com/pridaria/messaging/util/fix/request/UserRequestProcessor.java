/*
 * Routes a user request by its type. Type 3 becomes a password change carrying the new password as
 * Psw, and type 4 becomes a session check with no parameters. Any other type is forwarded to the
 * server unchanged.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.other.UserRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;

public class UserRequestProcessor extends ARequestProcessor {
    public UserRequestProcessor(ISessionStrategy aSession) {
        super(aSession);
    }

    public void process(ITransportable aObj) throws GenericException {
        UserRequest req = (UserRequest) aObj;
        if (req.getUserRequestType() == 3) {
            HashMap params = new HashMap();
            params.put("Psw", req.getNewPassword());
            request(FXCMCommandType.CHANGE_PASSWORD, params, aObj.getRequestID());
        } else if (req.getUserRequestType() == 4) {
            request(FXCMCommandType.GET_CHECK_SESSION, new HashMap(), aObj.getRequestID());
        } else {
            // Other types bypass the command mapping entirely, so the server sees the original
            // message.
            mSession.sendToServer(aObj);
        }
    }
}
