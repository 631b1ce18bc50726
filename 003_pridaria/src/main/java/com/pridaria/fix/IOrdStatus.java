package com.pridaria.fix;

import com.pridaria.entity.IStatus;

/**
 * An order status (FIX tag 39), made by OrdStatusFactory. Its constants also stand for the exec
 * types (FIX tag 150) of the same code.
 */
public interface IOrdStatus extends IStatus, IExecType {
}
