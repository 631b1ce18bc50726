package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A business message reject reason (FIX tag 380), made by BusinessRejectReasonFactory.
 */
public interface IBusinessRejectReason extends ICode {
}
