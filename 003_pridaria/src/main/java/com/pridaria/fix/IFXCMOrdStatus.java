package com.pridaria.fix;

import com.pridaria.entity.IStatus;

/**
 * A custom order status (custom tag 9051), made by FXCMOrdStatusFactory.
 */
public interface IFXCMOrdStatus extends IStatus {
}
