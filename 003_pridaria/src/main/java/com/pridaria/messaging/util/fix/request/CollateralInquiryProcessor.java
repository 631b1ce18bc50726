/*
 * Turns a collateral inquiry into a server command and sends it under the inquiry's own request id
 * through the base request method. The command starts from the user kind and is then narrowed by
 * the inquiry's parties and account. AcctID, LoginID and AcctReportID parameters are added as the
 * chosen branches require.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.posttrade.CollateralInquiry;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;

public class CollateralInquiryProcessor extends ARequestProcessor {

    private static final int cFLAG = 1;

    public CollateralInquiryProcessor(ISessionStrategy aSession) {

        super(aSession);
    }

    @Override
    public void process(ITransportable aObj) throws GenericException {

        CollateralInquiry ci = (CollateralInquiry) aObj;

        FXCMCommandType cmd = FXCMCommandType.GET_TRADER_ACCOUNTS;

        HashMap params = new HashMap();

        // if dealer
        if (mSession.getUserKind() == 24) {

            // User kind 24 is the dealer case, the same test isDealer uses.
            cmd = FXCMCommandType.GET_DEALER_ACCOUNTS;
        }

        if (ci.getParties() != null) {

            // An account id of 0 or 1 skips this branch, so with a login id present the login
            // branch is taken instead.
            if (ci.getParties().getFXCMAcctID() != 0 && ci.getParties().getFXCMAcctID() != cFLAG) {

                cmd = FXCMCommandType.GET_ACCT_ACCOUNTS;

                params.put("AcctID", String.valueOf(ci.getParties().getFXCMAcctID()));

            } else if (ci.getParties().getFXCMTraderLoginId() != null) {

                params.put("LoginID", ci.getParties().getFXCMTraderLoginId());

                cmd = FXCMCommandType.GET_LOGIN_ACCOUNTS;
            }
        }

        if (ci.getAccount() != null) {

            // Trace: account id 1 with account "A" gives GET_ACCT_ACCOUNTS with AcctReportID "A".
            // A LoginID added above stays in the parameters.
            if (ci.getParties() != null && ci.getParties().getFXCMAcctID() == cFLAG) {

                cmd = FXCMCommandType.GET_ACCT_ACCOUNTS;
            }

            params.put("AcctReportID", ci.getAccount());
        }

        request(cmd, params, aObj.getRequestID());
    }

}
