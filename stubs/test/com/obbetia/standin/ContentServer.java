// Stand-in for the content and update server behind http://*.example/NewSmartHome/... (port 80): the
// SmartHome.* services answered from the catalogues in stubs/server-data, and the files kept there.
package com.obbetia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ContentServer {

	private static final String API = "/NewSmartHome/Public/SmartHome/";
	public static final File DATA = new File("stubs/server-data").getAbsoluteFile();

	/** The feedback received, one map of the posted parameters each. */
	public static final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();

	/** While true, files are answered 503 (a failing download). */
	public static volatile boolean filesDown;

	/** The next this many requests are closed unanswered (a failing connection). */
	public static volatile int drop;

	/** While set, the market's goods are these instead of market.json's. */
	public static volatile JsonArray market;

	private static HttpServer server;

	/** Starts the server on port 80 once per JVM. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(80), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "content-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", ContentServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			if (drop > 0) {
				drop--;
				return;
			}
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (path.equals(API) && params.containsKey("service")) {
				byte[] body = answer(params).toString().getBytes(StandardCharsets.UTF_8);
				send(exchange, 200, "application/json; charset=utf-8", body);
				return;
			}
			Path file = DATA.toPath().resolve("." + path).normalize();
			if (filesDown) {
				send(exchange, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
			} else if (file.startsWith(DATA.toPath().resolve("NewSmartHome")) && Files.isRegularFile(file)) {
				send(exchange, 200, type(file.toString()), Files.readAllBytes(file));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private static JsonObject answer(Map<String, String> params) throws IOException {
		JsonObject reply = new JsonObject();
		JsonArray data = new JsonArray();
		String service = params.get("service");
		if (service.equals("SmartHome.getAppUpdateInfoApi")) {
			boolean all = "all".equals(params.get("other"));
			for (JsonElement e : catalogue("apps.json")) {
				JsonObject app = e.getAsJsonObject();
				if (all) {
					data.add(pick(app, "package", "appurl", "forceupdate", "versioncode"));
				} else if (app.get("appId").getAsString().equals(params.get("appId"))) {
					data.add(pick(app, "versioncode", "currentversion", "appurl", "content"));
				}
			}
			if (data.size() == 0) {
				reply.addProperty("ret", 404);
				reply.addProperty("msg", "no app with appId " + params.get("appId"));
				reply.add("data", data);
				return reply;
			}
		} else if (service.equals("SmartHome.getHomeMicroVideoInfoApi")) {
			data = catalogue("microvideos.json");
		} else if (service.equals("SmartHome.getHomeDeviceMarketInfoApi")) {
			data = market != null ? market : catalogue("market.json");
		} else if (service.equals("SmartHome.saveUserFeedBackInfoApi")) {
			feedback.add(params);
			reply.addProperty("ret", 200);
			reply.addProperty("data", "successsful");
			return reply;
		} else {
			reply.addProperty("ret", 400);
			reply.addProperty("msg", "unknown service " + service);
			return reply;
		}
		reply.addProperty("ret", 200);
		reply.add("data", data);
		return reply;
	}

	private static JsonArray catalogue(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
	}

	private static JsonObject pick(JsonObject from, String... names) {
		JsonObject to = new JsonObject();
		for (String name : names)
			to.add(name, from.get(name));
		return to;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null)
			return params;
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String type(String name) {
		if (name.endsWith(".png"))
			return "image/png";
		if (name.endsWith(".mp4"))
			return "video/mp4";
		if (name.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "text/html; charset=utf-8";
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
