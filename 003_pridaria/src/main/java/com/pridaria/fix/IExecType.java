package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * An execution type (FIX tag 150). The order status constants serve as exec types too, see IOrdStatus.
 */
public interface IExecType extends ICode {
}
