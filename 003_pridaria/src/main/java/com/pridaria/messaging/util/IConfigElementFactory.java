/*
 * Declares a factory contract that builds a ConfigElement for a given element name.
 */
package com.pridaria.messaging.util;

public interface IConfigElementFactory {
    public ConfigElement createElement(String aElementName);
}
