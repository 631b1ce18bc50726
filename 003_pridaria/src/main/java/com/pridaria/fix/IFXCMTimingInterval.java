package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A market data timing interval (custom tags 9011/9075), made by FXCMTimingIntervalFactory.
 * Its code is the storage code of the interval.
 */
public interface IFXCMTimingInterval extends ICode {
}
