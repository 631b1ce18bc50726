package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * An order cancel reject reason (FIX tag 102), made by CxlRejReasonFactory.
 */
public interface ICxlRejReason extends ICode {
}
