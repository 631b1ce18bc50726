package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * An order type (FIX tag 40), made by OrdTypeFactory.
 */
public interface IOrdType extends ICode {
}
