/*
 * Stand-in for the AppGarden web service, which can't be reached from here: a small working
 * replacement on the JDK's HTTP server. It registers the apps given to it, answers checkApp and
 * startSession, keeps the device infos and records every event, and prints one line in clear for
 * each request. Run: WebServiceStub PORT KEY=NEWEST_VERSION ...
 */
package net.alremex.appgarden.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStub implements HttpHandler {
	private static final String[] BASE64_FIELDS = { "logs", "stacktrace", "content" };

	private final Map<String, String> newestVersions = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, JSONObject> infos = new HashMap<String, JSONObject>();
	private final List<JSONObject> received = new ArrayList<JSONObject>();
	private HttpServer server = null;

	/** Each app is given as KEY=NEWEST_VERSION. */
	public WebServiceStub(String... apps) {
		for(String app : apps) {
			String[] keyAndVersion = app.split("=", 2);
			newestVersions.put(keyAndVersion[0], keyAndVersion[1]);
		}
	}

	/** Listens on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	/** The requests received of one type (checkApp, infos, startSession, checkpoint, ...), in order, Base64 fields decoded. */
	public synchronized List<JSONObject> received(String type) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for(JSONObject request : received) {
			if(type.equals(request.optString("type"))) {
				found.add(request);
			}
		}
		return found;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getRawPath().split("/");
		JSONObject answer = null;
		int code = 200;
		try {
			JSONObject body = new JSONObject(readBody(exchange.getRequestBody()));
			if(path.length == 3 && "checkApp".equals(path[1])) {
				answer = checkApp(URLDecoder.decode(path[2], "UTF-8"), body);
			} else if(path.length == 2 && "infos".equals(path[1])) {
				record("infos", body);
			} else if(path.length >= 4 && "event".equals(path[1])) {
				answer = event(path, body);
			} else {
				code = 404;
			}
		} catch (JSONException e) {
			code = 400;
		}
		byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private synchronized JSONObject checkApp(String secretKey, JSONObject body) throws JSONException {
		record("checkApp", body.put("secretKey", secretKey));
		JSONObject answer = new JSONObject();
		String newest = newestVersions.get(secretKey);
		answer.put("status", newest != null);
		if(newest != null) {
			String appVersion = body.optString("appVersion", null);
			String token = UUID.randomUUID().toString();
			tokens.put(token, secretKey + "=" + appVersion);
			answer.put("needMoreInfo", !infos.containsKey(body.optString("deviceId", null)));
			answer.put("update", !newest.equals(appVersion));
			answer.put("appVersionToken", token);
		}
		return answer;
	}

	private synchronized JSONObject event(String[] path, JSONObject body) throws IOException, JSONException {
		String type = URLDecoder.decode(path[2], "UTF-8");
		if("checkpoint".equals(type) && path.length == 5) {
			body.put("name", URLDecoder.decode(path[3], "UTF-8"));
		}
		for(String field : BASE64_FIELDS) {
			if(body.has(field)) {
				body.put(field, new String(Base64.getMimeDecoder().decode(body.getString(field)), StandardCharsets.UTF_8));
			}
		}
		JSONObject answer = null;
		if("startSession".equals(type)) {
			answer = new JSONObject();
			if(tokens.containsKey(body.optString("appVersionToken", null))) {
				answer.put("hashkey", UUID.randomUUID().toString());
			}
			body.put("answer", answer);
		}
		record(type, body);
		return answer;
	}

	private synchronized void record(String type, JSONObject body) throws JSONException {
		if("infos".equals(type)) {
			infos.put(body.optString("dId", null), body);
		}
		received.add(body.put("type", type));
		System.out.println(body);
	}

	private static String readBody(InputStream is) throws IOException {
		try {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			is.close();
		}
	}

	public static void main(String[] args) throws IOException {
		String[] apps = new String[args.length - 1];
		System.arraycopy(args, 1, apps, 0, apps.length);
		int port = new WebServiceStub(apps).start(Integer.parseInt(args[0]));
		System.out.println("AppGarden web service stand-in listening on http://127.0.0.1:" + port);
	}
}
