package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * An FXCM order type (FXCM tag 9050), made by FXCMOrdTypeFactory.
 */
public interface IFXCMOrdType extends ICode {
}
