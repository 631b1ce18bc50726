package com.pridaria.messaging.util;

import com.pridaria.messaging.ISessionStatus;

/**
 * Listener interface for transport session statuses.
 * <p>
 * When registered with a {@link ITransportSession} it is being sent notifications whenever
 * session status changed.
 *   
 */
public interface ISessionStatusListener {
	/**
	 * When called indicates session status change.
	 */
	void update(ISessionStatus sessionStatus);
}
