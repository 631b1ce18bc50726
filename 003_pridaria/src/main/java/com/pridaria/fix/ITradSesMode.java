package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A trading session mode (FIX tag 339), made by TradSesModeFactory.
 */
public interface ITradSesMode extends ICode {
}
