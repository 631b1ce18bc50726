package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * The request an order cancel reject answers (FIX tag 434), made by CxlRejResponseToFactory.
 */
public interface ICxlRejResponseTo extends ICode {
}
