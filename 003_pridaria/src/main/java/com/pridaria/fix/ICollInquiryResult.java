package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A collateral inquiry result (FIX tag 946), made by CollInquiryResultFactory.
 */
public interface ICollInquiryResult extends ICode {
}
