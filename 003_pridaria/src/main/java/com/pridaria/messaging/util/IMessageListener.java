package com.pridaria.messaging.util;

import com.pridaria.messaging.IMessage;

/**
 * Listener interface for processing incoming {@link IMessage}'s.
 */
public interface IMessageListener {
	/**
	 * When called in parameter will contains incoming message that needs to be processed.
	 * @param newMessage message that needs to be processed.
	 */
	void update(final IMessage newMessage);
}
