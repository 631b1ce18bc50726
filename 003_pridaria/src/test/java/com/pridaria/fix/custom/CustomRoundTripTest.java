/*
 * Each test builds a custom message and passes it to RoundTrip.of. That helper writes it, reads it
 * back through FixObjectFactory, and checks that the copy is of the same class and writes an equal
 * message. The tests then read single fields from the copy, so a field lost on both write and read
 * still shows up. Responses and rejects are built from an already round-tripped request, and the
 * tests check that they carry that request's id and free parameters forward.
 */
package com.pridaria.fix.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.RoundTrip;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.admin.Heartbeat;
import com.pridaria.fix.custom.news.FXCMNewsRequest;
import com.pridaria.fix.custom.news.FXCMNewsRequestPage;
import com.pridaria.fix.custom.news.FXCMNewsTopicRequest;
import com.pridaria.fix.custom.news.FXCMNewsTopicResponse;
import com.pridaria.fix.custom.news.FXCMNewsTopicResponsePage;
import com.pridaria.fix.custom.session.SessionSupport;
import com.pridaria.fix.custom.zdas.DasMessage;
import com.pridaria.messaging.ITransportable;

import org.junit.Test;

/**
 * The custom messages through an IMessage and back: requests and answers with their 9016
 * parameters, batches with embedded messages, news, session support and DAS pushes.
 */
public class CustomRoundTripTest {

	/**
	 * Returns a new request on each call, so a batch can hold two distinct objects. Its SID
	 * parameter has the same text that RoundTrip passes as the first argument of toMessage.
	 */
	private static FXCMRequest request() {
		FXCMRequest request = new FXCMRequest();
		request.setTestReqID("Q1");
		request.setFXCMCommandID("9");
		request.setParam("symbols", "EUR/USD");
		request.setParam("SID", "SID");
		return request;
	}

	@Test
	public void requestResponseAndRejectKeepTheirParameters() {
		FXCMRequest request = RoundTrip.of(request());
		assertEquals("EUR/USD", request.getParam("symbols"));
		assertEquals("9", request.getFXCMCommandID());

		// The response is built from the round-tripped request and takes the request's TestReqID,
		// Q1, as its request id, as asserted below.
		FXCMResponse response = new FXCMResponse(request);
		response.setRefMsgType("V");
		// The value set under PARAMNAME_DASRESPONSE is read back below with getParam("DAS"), so
		// the constant names that parameter.
		response.setParam(FXCMResponse.PARAMNAME_DASRESPONSE, "a;b");
		response = RoundTrip.of(response);
		assertEquals("a;b", response.getParam("DAS"));
		assertEquals("V", response.getRefMsgType());
		assertEquals("Q1", response.getRequestID());

		// The reject also keeps the request's parameters: symbols is set only on the request, yet
		// it is read back from the reject copy.
		FXCMRequestReject reject = new FXCMRequestReject(request);
		reject.setRequestReject(FXCMRequestReject.REJECT_NODATA);
		reject.setText("no data");
		reject = RoundTrip.of(reject);
		assertEquals(FXCMRequestReject.REJECT_NODATA, reject.getRequestReject());
		assertEquals("EUR/USD", reject.getParam("symbols"));
	}

	@Test
	public void batchesKeepTheirEmbeddedMessages() {
		BatchRequest batch = new BatchRequest();
		batch.setMDReqID("B1");
		batch.setContingencyType(2);
		batch.addMessage(request());
		batch.addMessage(request());
		batch = RoundTrip.of(batch);
		assertEquals(2, batch.getMsgCount());
		// Embedded messages keep their order and concrete class, so the second entry can be cast
		// back to the request type and still holds its parameters.
		assertEquals("EUR/USD", ((FXCMRequest) batch.getITransportables()[1]).getParam("symbols"));

		BatchResponse answer = new BatchResponse();
		answer.setMDReqID("B1");
		answer.addResponse(new FXCMResponse(request()));
		// A batch response may mix message kinds. A heartbeat sits beside the response, and each
		// comes back as its own class in insertion order.
		answer.addResponse(new Heartbeat("H1"));
		ITransportable[] embedded = RoundTrip.of(answer).getITransportables();
		assertEquals("9", ((FXCMResponse) embedded[0]).getFXCMCommandID());
		assertEquals("H1", ((Heartbeat) embedded[1]).getTestReqID());
	}

	@Test
	public void newsRequestsAndTopics() {
		FXCMNewsRequest request = new FXCMNewsRequest();
		request.setTestReqID("N1");
		request.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
		FXCMNewsRequestPage page = new FXCMNewsRequestPage();
		page.setPageID("p1");
		page.setPageviewID(2);
		// The page is a repeating-group entry. getPageIDNo returns an enumeration whose first
		// element, after the trip, still has pageview id 2.
		request.addPageIDNo(page);
		request = RoundTrip.of(request);
		assertEquals(SubscriptionRequestTypeFactory.SUBSCRIBE, request.getSubscriptionRequestType());
		assertEquals(2, ((FXCMNewsRequestPage) request.getPageIDNo().nextElement()).getPageviewID());

		FXCMNewsTopicRequest topics = new FXCMNewsTopicRequest();
		topics.setTestReqID("T1");
		// The topic request reports its TestReqID as its request id.
		assertEquals("T1", RoundTrip.of(topics).getRequestID());

		FXCMNewsTopicResponse answer = new FXCMNewsTopicResponse();
		answer.setTestReqID("T1");
		FXCMNewsTopicResponsePage topic = new FXCMNewsTopicResponsePage();
		topic.setPageID("p1");
		topic.setHeadline("headline");
		answer.addPage(topic);
		// Topic pages come back as a list; the headline survives inside the first page.
		answer = RoundTrip.of(answer);
		assertEquals("headline", ((FXCMNewsTopicResponsePage) answer.getPages().nextElement()).getHeadline());
	}

	@Test
	public void sessionSupport() {
		SessionSupport support = new SessionSupport();
		support.setTradingSessionSubID("S");
		support.setUserRequestType(3);
		support.setSessionManagerID("SM");
		// Free parameters travel with session support the same way they do with requests.
		support.setParam("a", "b");

		SessionSupport copy = RoundTrip.of(support);
		assertEquals(3, copy.getUserRequestType());
		assertEquals("SM", copy.getSessionManagerID());
		assertEquals("b", copy.getParam("a"));
	}

	@Test
	public void dasMessage() {
		DasMessage push = new DasMessage();
		push.setMessage("OFFER;U;7;1.1");
		push.setDate("20240101-00:00:00");
		push.setSession("S");
		push.setKind("Object");
		push.setMsgID(5L);

		DasMessage copy = RoundTrip.of(push);
		assertEquals("OFFER;U;7;1.1", copy.getMessage());
		// The offer id and object code are never set here. The copy derives them from the
		// semicolon-separated message text: the offer id is its third field, 7, and getObjectCode
		// gives 1.
		assertEquals("7", copy.getOfferID());
		assertEquals(Long.valueOf(5), copy.getMsgID());
		assertEquals(1L, copy.getObjectCode());
		// With every setter above used, the copy passes isValid.
		assertTrue(copy.isValid());
	}
}
