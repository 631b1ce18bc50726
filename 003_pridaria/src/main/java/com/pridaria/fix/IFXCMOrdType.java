package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A custom order type (custom tag 9050), made by FXCMOrdTypeFactory.
 */
public interface IFXCMOrdType extends ICode {
}
