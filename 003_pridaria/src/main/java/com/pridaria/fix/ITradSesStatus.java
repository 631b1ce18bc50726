package com.pridaria.fix;

import com.pridaria.entity.IStatus;

/**
 * A trading session status (FIX tag 340), made by TradSesStatusFactory.
 */
public interface ITradSesStatus extends IStatus {
}
