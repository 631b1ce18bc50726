package com.pridaria.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.UniversalMessageFactory;

/**
 * Test helper: sends a FIX object through a message and back the way a session does.
 */
public final class RoundTrip {

	public static final IMessageFactory FACTORY = new UniversalMessageFactory();

	private RoundTrip() {
	}

	/**
	 * Writes the object, reads the message back through FixObjectFactory, checks that the copy is
	 * of the same class and writes the same message, and returns the copy.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ITransportable> T of(T aObject) {
		IMessage msg = aObject.toMessage("SID", FACTORY);
		ITransportable copy = FixObjectFactory.toObject(msg);
		assertSame(aObject.getClass(), copy.getClass());
		assertEquals(msg, copy.toMessage("SID", FACTORY));
		return (T) copy;
	}
}
