package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A time in force (FIX tag 59), made by TimeInForceFactory.
 */
public interface ITimeInForce extends ICode {
}
