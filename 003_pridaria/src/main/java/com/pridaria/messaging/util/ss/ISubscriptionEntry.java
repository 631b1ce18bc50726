/*
 * Contract for subscription entries: a numeric key, a subscribed flag and a raw-DAS flag.
 */
package com.pridaria.messaging.util.ss;

public interface ISubscriptionEntry {

	int getKey();
	boolean isSubscribed();
	boolean isDasMessage();
}
