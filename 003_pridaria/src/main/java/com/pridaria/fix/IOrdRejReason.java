package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * An order reject reason (FIX tag 103), made by OrdRejReasonFactory.
 */
public interface IOrdRejReason extends ICode {
}
