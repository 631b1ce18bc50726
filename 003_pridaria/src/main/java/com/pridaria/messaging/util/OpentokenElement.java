package com.pridaria.messaging.util;

/**
 * The "opentoken" element of the descriptor's hosts list.
 */
public class OpentokenElement extends ConfigElement implements IHostXDefs {

    public OpentokenElement() {
        super(CFX_OPENTOKEN_TAG);
    }
}
