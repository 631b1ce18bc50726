package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * A subscription request type (FIX tag 263), made by SubscriptionRequestTypeFactory.
 */
public interface ISubscriptionRequestType extends ICode {
}
