package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A quote type (FIX tag 537), made by QuoteTypeFactory.
 */
public interface IQuoteType extends ICode {
}
