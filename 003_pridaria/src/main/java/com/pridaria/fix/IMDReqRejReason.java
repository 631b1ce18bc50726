package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A market data request reject reason (FIX tag 281), made by MDReqRejReasonFactory.
 */
public interface IMDReqRejReason extends ICode {
}
