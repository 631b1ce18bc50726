package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * An order side (FIX tag 54), made by SideFactory.
 */
public interface ISide extends ICode {
}
