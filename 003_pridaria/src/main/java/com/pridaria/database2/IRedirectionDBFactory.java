/*
 * Object factory that wraps inner factories registered under their DB aliases.
 */
package com.pridaria.database2;

public interface IRedirectionDBFactory extends IObjectDBFactory
{
    IObjectDBFactory getInnerFactory(final String aDBAlias);
    void addInnerFactory(final IObjectDBFactory aFactory, final String aDBAlias);
}
