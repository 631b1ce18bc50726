package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * An order list contingency type (FIX tag 1385), made by ContingencyTypeFactory.
 */
public interface IContingencyType extends ICode {
}
