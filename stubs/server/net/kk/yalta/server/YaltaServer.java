package net.kk.yalta.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server (no part of the app: compiled with the tests, started by them and
 * by the start command). HTTP on 127.0.0.1 with a free port: /v1 stands for RIO_URL, /v2 for
 * KEIV_URL and /files for RESOURCE_HOST. A request's GET query and POST form fields are decoded
 * once; its "action" picks the answering {@link Action}, which reads and writes {@link #store}.
 * The answer is the JSON envelope {action, code, msg, data}, code 1 on success.
 * <p>
 * Each area's actions stand in one class (e.g. {@link BaseActions}), registered by one line in
 * the constructor; a test seeds data through {@link #store}.
 */
public class YaltaServer {

	/** Answers one action: the envelope's code, msg and data (see {@link #ok} and {@link #error}). */
	public interface Action {
		JsonObject answer(Request request);
	}

	/** What the app sent. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	/** Codes the app reads: 1 success; 0 an error. */
	public static final int CODE_OK = 1, CODE_ERROR = 0;

	public final Store store = new Store();
	private final Map<String, Action> actions = new HashMap<>();
	private HttpServer http;
	private int uploads;

	public YaltaServer() {
		BaseActions.register(this);
		MeActions.register(this);
		PatientActions.register(this);
		OldActions.register(this);
		MainActions.register(this);
	}

	public void register(String action, Action answer) {
		actions.put(action, answer);
	}

	/** The answer registered under this action so far, or null. */
	public Action action(String name) {
		return actions.get(name);
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/v1", this::serveAction);
		http.createContext("/v2", this::serveAction);
		http.createContext("/files/", this::serveFile);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** This server's address of a path, e.g. url("/v2"). */
	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	public static JsonObject ok(JsonElement data) {
		JsonObject answer = error(CODE_OK, "success");
		answer.add("data", data);
		return answer;
	}

	public static JsonObject error(int code, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.addProperty("msg", msg);
		return answer;
	}

	private void serveAction(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(exchange.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9), params);
		}
		String name = params.get("action");
		Action action = actions.get(name);
		JsonObject answer;
		try {
			answer = action == null ? error(CODE_ERROR, "unknown action: " + name)
					: action.answer(new Request(exchange.getRequestURI().getPath(), params));
		} catch (RuntimeException e) {
			answer = error(CODE_ERROR, e.toString());
		}
		answer.addProperty("action", name);
		send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		byte[] file = store.file(exchange.getRequestURI().getPath().substring("/files/".length()));
		if (file == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, "application/octet-stream", file);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/**
	 * A multipart form's fields go to params; each file is kept in the store under a new name,
	 * which stands in params for the field.
	 */
	private void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String headers = part.substring(0, head);
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				String file = "upload" + (++uploads) + headers.replaceAll("(?s).*filename=\"[^\"]*?(\\.\\w+)?\".*", "$1");
				store.putFile(file, value);
				params.put(name, file);
			} else {
				params.put(name, new String(value, StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
