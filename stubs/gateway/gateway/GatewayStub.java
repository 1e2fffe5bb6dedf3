package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sync gateway (not the real server): a JDK HttpServer on a loopback port that
 * answers the app's connection test, project download, result upload, the survey-data proxy (from
 * the files in survey-data/) and, for the OpenID Connect profile, its token endpoint (a plain
 * password sign-in). Users and passwords are read from users.properties beside this file, the
 * projects from the folder projects.
 * Start: java stubs/gateway/gateway/GatewayStub.java PORT, then set the app's server to http://127.0.0.1:PORT.
 */
public class GatewayStub {

	private static final String DIR = "stubs/gateway/gateway";

	private final Properties users = new Properties();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

	public static HttpServer start(int port) throws IOException {
		GatewayStub stub = new GatewayStub();
		try (FileReader in = new FileReader(new File(DIR, "users.properties"), StandardCharsets.UTF_8)) {
			stub.users.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ServiceGateway/SyncService/v1/test", stub::test);
		server.createContext("/ServiceGateway/SyncService/v1/projects", stub::projects);
		server.createContext("/ServiceGateway/SyncService/v1/results", stub::results);
		server.createContext("/ServiceGateway/auth/token", stub::token);
		server.createContext("/ServiceGateway/SyncService/v1/survey-data-proxy", stub::surveyData);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Gateway stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** GET ?mandator=X with Basic user:password or a Bearer token of the token endpoint. */
	private void test(HttpExchange exchange) throws IOException {
		String user = user(exchange);
		if (user == null) {
			return;
		}
		String query = exchange.getRequestURI().getQuery();
		send(exchange, 200, "{\"details\":\"gateway stand-in, user " + user + ", " + (query == null ? "" : query) + "\"}");
	}

	/** The user of the request's Basic user:password or Bearer token; null, after answering 401, for none. */
	private String user(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String user = null;
		if (auth != null && auth.startsWith("Bearer ") && accessTokens.contains(auth.substring(7))) {
			user = "token";
		} else if (auth != null && auth.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			user = credentials.length == 2 && credentials[1].equals(users.getProperty(credentials[0])) ? credentials[0] : null;
		}
		if (user == null) {
			send(exchange, 401, "{\"details\":\"wrong user or password\"}");
		}
		return user;
	}

	/**
	 * GET ?query_key=K&query_value=V... answers {"response": ...} with the content of the file
	 * survey-data/K=V.json (pairs joined by '&'), 404 without one.
	 */
	private void surveyData(HttpExchange exchange) throws IOException {
		if (user(exchange) == null) {
			return;
		}
		StringBuilder name = new StringBuilder();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			name.append(kv[0].equals("query_key") ? (name.length() == 0 ? "" : "&") + kv[1] : "=" + kv[1]);
		}
		File file = new File(DIR + "/survey-data", name + ".json");
		if (file.exists()) {
			send(exchange, 200, "{\"response\":" + Files.readString(file.toPath()) + "}");
		} else {
			send(exchange, 404, "{\"details\":\"no data for " + name + "\"}");
		}
	}

	/**
	 * GET: the projects of the folder projects beside this file, each a folder of its name with its
	 * tasks.json, its questionnaires (the other files) and its folder attachments: per questionnaire
	 * a folder with the questionnaire's attachment files and a folder per task id with the task's.
	 */
	private void projects(HttpExchange exchange) throws IOException {
		if (user(exchange) == null) {
			return;
		}
		StringBuilder json = new StringBuilder("{\"projects\":[");
		for (File project : sorted(new File(DIR, "projects"))) {
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"name\":\"").append(project.getName())
					.append("\",\"tasks\":").append(Files.readString(new File(project, "tasks.json").toPath())).append(",\"questionnaires\":{");
			String separator = "";
			for (File questionnaire : sorted(project)) {
				if (questionnaire.isFile() && !questionnaire.getName().equals("tasks.json")) {
					json.append(separator).append('"').append(questionnaire.getName()).append("\":").append(Files.readString(questionnaire.toPath()));
					separator = ",";
				}
			}
			json.append("},\"attachments\":[");
			separator = "";
			File attachments = new File(project, "attachments");
			for (File questionnaire : attachments.isDirectory() ? sorted(attachments) : new File[0]) {
				for (File file : sorted(questionnaire)) {
					for (File attachment : file.isDirectory() ? sorted(file) : new File[] { file }) {
						json.append(separator).append("{\"questionnaire\":\"").append(questionnaire.getName())
								.append(file.isDirectory() ? "\",\"task\":\"" + file.getName() : "").append("\",\"name\":\"")
								.append(attachment.getName()).append("\",\"data\":\"")
								.append(Base64.getEncoder().encodeToString(Files.readAllBytes(attachment.toPath()))).append("\"}");
						separator = ",";
					}
				}
			}
			json.append("]}");
		}
		send(exchange, 200, json.append("]}").toString());
	}

	/** POST: the results, a JSON list; the stand-in only counts them. */
	private void results(HttpExchange exchange) throws IOException {
		String user = user(exchange);
		if (user != null) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("Results received from " + user + ": " + body.length() + " bytes");
			send(exchange, 200, "{\"details\":\"results received\"}");
		}
	}

	private static File[] sorted(File folder) {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		return files;
	}

	/** POST grant_type=password (username, password) or grant_type=refresh_token (refresh_token). */
	private void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String user = "password".equals(form.get("grant_type"))
				? (form.getOrDefault("password", "-").equals(users.getProperty(form.get("username"))) ? form.get("username") : null)
				: refreshTokens.remove(String.valueOf(form.get("refresh_token")));
		if (user == null) {
			send(exchange, 401, "{\"error\":\"invalid_grant\"}");
			return;
		}
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		accessTokens.add(access);
		refreshTokens.put(refresh, user);
		send(exchange, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
				+ "\",\"token_type\":\"Bearer\",\"expires_in\":300,\"refresh_expires_in\":1800}");
	}

	private static void send(HttpExchange exchange, int code, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
