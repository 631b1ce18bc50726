package com.pridaria.util.jmx.impl.gauges;

/**
 * Bandwidth of the outgoing direction; it measures as BandwidthIncoming does.
 */
public class BandwidthOutgoing extends BandwidthIncoming {
}
