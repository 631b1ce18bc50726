package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A quote response type (FIX tag 694), made by QuoteRespTypeFactory.
 */
public interface IQuoteRespType extends ICode {
}
