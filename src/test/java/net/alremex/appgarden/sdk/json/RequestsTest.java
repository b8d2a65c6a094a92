/*
 * Builds request and response objects of the SDK's JSON layer directly and checks their fields,
 * without a server.
 */
package net.alremex.appgarden.sdk.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	/**
	 * The strict basic decoder fails on line breaks, so these checks also require the Base64
	 * fields to be written without them.
	 */
	private static String decode(JSONObject body, String field) throws Exception {
		return new String(Base64.getDecoder().decode(body.getString(field)), StandardCharsets.UTF_8);
	}

	@Test
	public void crashRequestCarriesTraceWithCauseAndReason() throws Exception {
		Exception cause = new IllegalStateException("disk full");
		JSONObject body = new Crash.CrashRequest("HK", new RuntimeException("save failed", cause)).getJSONObject();

		assertEquals("HK", body.getString("hashkey"));
		// errorName has the form of Throwable.toString(): class name, colon, message.
		assertEquals("java.lang.RuntimeException: save failed", body.getString("errorName"));
		assertEquals("disk full", body.getString("reason"));
		assertEquals("0", body.getString("errorCode"));
		String trace = decode(body, "stacktrace");
		assertTrue(trace, trace.startsWith("java.lang.RuntimeException: save failed"));
		assertTrue(trace, trace.contains("Caused by: java.lang.IllegalStateException: disk full"));
		assertEquals("", decode(body, "logs"));

		// Without a cause, reason becomes "none", and a null hashkey leaves the field out instead
		// of writing null.
		JSONObject withoutCause = new Crash.CrashRequest(null, new RuntimeException("plain")).getJSONObject();
		assertEquals("none", withoutCause.getString("reason"));
		assertFalse(withoutCause.has("hashkey"));
	}

	@Test
	public void endSessionRequestCarriesHashkeyAndLog() throws Exception {
		JSONObject body = new EndSession.EndSessionRequest("HK").getJSONObject();

		assertEquals("HK", body.getString("hashkey"));
		assertEquals("", decode(body, "logs"));
	}

	@Test
	public void checkAppResponseFallsBackFieldByField() throws Exception {
		CheckApp.CheckAppResponse resp = new CheckApp.CheckAppResponse(
				new JSONObject("{\"status\":true,\"needMoreInfo\":\"maybe\",\"appVersionToken\":\"T1\"}"));
		assertTrue(resp.status);
		assertFalse(resp.needMoreInfo);
		assertFalse(resp.availableUpdate);
		assertEquals("T1", resp.appVersionToken);

		// With only "update" present, status falls back to false, availableUpdate reads the
		// "update" key, and the missing token gives null.
		CheckApp.CheckAppResponse missing = new CheckApp.CheckAppResponse(new JSONObject("{\"update\":true}"));
		assertFalse(missing.status);
		assertTrue(missing.availableUpdate);
		assertNull(missing.appVersionToken);
	}
}
