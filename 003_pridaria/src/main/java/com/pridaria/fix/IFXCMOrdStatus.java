package com.pridaria.fix;

import com.pridaria.entity.IStatus;

/**
 * An FXCM order status (FXCM tag 9051), made by FXCMOrdStatusFactory.
 */
public interface IFXCMOrdStatus extends IStatus {
}
