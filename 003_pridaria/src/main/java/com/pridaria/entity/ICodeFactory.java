package com.pridaria.entity;

/**
 * Defines interface for a service that translates code values
 * into {@link ICode} objects.
 */
public interface ICodeFactory {

    /**
     * Implementations map a raw value back to its shared constant.
     */
    ICode toCode(int aCode);

    ICode toCode(String aCode);

};
