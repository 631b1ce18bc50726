package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A collateral inquiry status (FIX tag 945), made by CollInquiryStatusFactory.
 */
public interface ICollInquiryStatus extends ICode {
}
