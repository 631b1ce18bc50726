/*
 * Tests DasMessageProcessor.process and SubscriptionMap.checksum without a server. The first test
 * gives process a U60 message whose field 58 holds DAS text, a map with one subscribed instrument,
 * and an IUserSession proxy. It checks that process turns the INSTRMT line into a message of the
 * type stored on the InstrumentDesc ("f") and hands it to the out::add consumer. The second test
 * shows how the checksum follows the state of each entry in the map.
 */
package com.pridaria.messaging.util.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.util.UniversalMessageFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The subscription map and the DAS line conversion that the market-data jobs rest on.
 */
public class DasMessageProcessorTest {

    @Test
    public void anUnchangedSellInterestStaysUnset() throws Exception {
        IMessageFactory factory = new UniversalMessageFactory();
        // The proxy answers only getMessageFactory and getSessionID; every other call on it
        // returns null.
        IUserSession session = (IUserSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IUserSession.class},
                (proxy, method, args) -> "getMessageFactory".equals(method.getName()) ? factory : "getSessionID".equals(method.getName()) ? "S1" : null);
        SubscriptionMap<InstrumentDesc> subscriptions = new SubscriptionMap<InstrumentDesc>();
        subscriptions.put(new InstrumentDesc(1, "EUR/USD", 0, "T", "EUR/USD", "f"));
        IMessage u60 = factory.createMessage("S1", "U60");
        // A header line followed by one INSTRMT line for id 1, the id the subscription was put
        // with. The test expects 9003 to carry the -3 and 9004 to read 0.
        u60.setValue("58", "INSTRMT:1;12172026101010000;5\nINSTRMT;U;1;;;;-3;!=;;;;EUR/USD;EUR;1000;5;0.0001;1");
        List<IMessage> out = new ArrayList<IMessage>();
        assertTrue(DasMessageProcessor.process(DasMessageProcessor.DasObjectType.INSTRMT, u60, subscriptions, session, out::add));
        assertEquals("f", out.get(0).getMsgType());
        assertEquals(-3, out.get(0).getValueDouble("9003"), 0);
        assertEquals(0, out.get(0).getValueDouble("9004"), 0);
    }

    @Test
    public void checksumFollowsAnEntryThatIsNoLongerSubscribed() {
        SubscriptionMap<InstrumentDesc> map = new SubscriptionMap<InstrumentDesc>();
        map.put(new InstrumentDesc(3, "A", 1, "T", null, null));
        SubscriptionMap<InstrumentDesc> only3 = new SubscriptionMap<InstrumentDesc>();
        // only3 copies the map while it holds just entry 3, so its checksum is the one the map
        // should match once entry 7 stops counting.
        only3.putAll(map);
        map.put(new InstrumentDesc(7, "B", 1, "T", null, null));
        String both = map.checksum();
        // Putting id 7 again with "D" in place of "T" replaces the entry. The asserts show that
        // the checksum changes and then equals that of the map holding only entry 3, so entry 7 in
        // this state is left out of the sum.
        map.put(new InstrumentDesc(7, "B", 1, "D", null, null));
        assertNotEquals(both, map.checksum());
        assertEquals(only3.checksum(), map.checksum());
    }
}
