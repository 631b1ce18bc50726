package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A position request type (FIX tag 724), made by PosReqTypeFactory.
 */
public interface IPosReqType extends ICode {
}
