package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A position request status (FIX tag 729), made by PosReqStatusFactory.
 */
public interface IPosReqStatus extends ICode {
}
