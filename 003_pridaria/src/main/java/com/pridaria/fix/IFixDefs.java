package com.pridaria.fix;

/**
 * All FIX definitions in one: the field tags of IFixFieldDefs and the message types of
 * IFixMsgTypeDefs.
 */
public interface IFixDefs extends IFixFieldDefs, IFixMsgTypeDefs {
}
