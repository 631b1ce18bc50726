package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A trading session status reject reason (FIX tag 567), made by TradSesStatusRejReasonFactory.
 */
public interface ITradSesStatusRejReason extends ICode {
}
