package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A position request result (FIX tag 728), made by PosReqResultFactory.
 */
public interface IPosReqResult extends ICode {
}
