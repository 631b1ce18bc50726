package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A security trading status (FIX tag 326), made by SecurityTradingStatusFactory.
 */
public interface ISecurityTradingStatus extends ICode {
}
