/*
 * Round-trips the session admin messages, the business message reject and the user request and
 * response pair through RoundTrip.of, then checks values on each copy. The user response is
 * created from the round-tripped request, so it must inherit the request's id and parameters.
 */
package com.pridaria.fix.other;

import static org.junit.Assert.assertEquals;

import com.pridaria.fix.BusinessRejectReasonFactory;
import com.pridaria.fix.RoundTrip;
import com.pridaria.fix.admin.Heartbeat;
import com.pridaria.fix.admin.Logout;
import com.pridaria.fix.admin.TestRequest;

import org.junit.Test;

/**
 * Admin and other messages through an IMessage and back: heartbeat, test request, logout,
 * business message reject, user request and response.
 */
public class AdminAndOtherRoundTripTest {

	@Test
	public void adminMessages() {
		// Each admin message takes its one value in the constructor: the test request id for the
		// first two, and the text for logout.
		assertEquals("H1", RoundTrip.of(new Heartbeat("H1")).getTestReqID());
		assertEquals("T1", RoundTrip.of(new TestRequest("T1")).getTestReqID());
		assertEquals("bye", RoundTrip.of(new Logout("bye")).getText());
	}

	@Test
	public void businessMessageReject() {
		BusinessMessageReject reject = new BusinessMessageReject();
		reject.setBusinessRejectReason(BusinessRejectReasonFactory.UNSUPPORTED_MESSAGE_TYPE);
		reject.setBusinessRejectRefID("X1");
		reject.setRefMsgType("D");
		reject.setFXCMRequestRejectReason(1);

		BusinessMessageReject copy = RoundTrip.of(reject);
		assertEquals(BusinessRejectReasonFactory.UNSUPPORTED_MESSAGE_TYPE, copy.getBusinessRejectReason());
		// The reject's BusinessRejectRefID, X1, serves as its request id.
		assertEquals("X1", copy.getRequestID());
		assertEquals("D", copy.getRefMsgType());
	}

	@Test
	public void userRequestAndResponse() {
		UserRequest request = new UserRequest();
		request.setUserRequestID("U1");
		request.setUserRequestType(1);
		request.setUsername("bob");
		request.setPassword("secret");
		request.setParam("k", "v");
		request = RoundTrip.of(request);
		// The password and the free k parameter both survive the trip.
		assertEquals("secret", request.getPassword());
		assertEquals("v", request.getParam("k"));

		// The response copies the request's UserRequestID U1 and its k parameter; both are
		// asserted after a second trip.
		UserResponse response = new UserResponse(request);
		response.setUserStatus(1);
		response.setUserStatusText("ok");
		response = RoundTrip.of(response);
		assertEquals("U1", response.getRequestID());
		assertEquals(1, response.getUserStatus());
		assertEquals("v", response.getParam("k"));
	}
}
