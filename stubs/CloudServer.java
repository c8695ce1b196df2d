/*
 * Stand-in for the Photixo cloud storage server, which can't be had here: a small working server
 * for trying and testing the app on this machine, not the real one.
 * Users come from the command line as id:password; each sign-in gives a fresh token, kept in memory.
 * It serves a folder on disk: its top-level folders are the repositories, ids are paths ("/" is the root).
 *
 * Run: java stubs/CloudServer.java <port> <data folder> <id:password>...
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CloudServer {

	static final Map<String, String> users = new HashMap<>();
	static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	static File root;

	public static void main(String[] args) throws IOException {
		root = new File(args[1]).getCanonicalFile();
		root.mkdirs();
		for (int i = 2; i < args.length; i++) {
			String[] user = args[i].split(":", 2);
			users.put(user[0], user[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/api/", CloudServer::handle);
		server.start();
		System.out.println("Serving " + root + " on http://127.0.0.1:" + args[0] + "/api/");
	}

	static void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring(5);
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String reply;
		if (action.equals("login")) {
			Map<String, String> login = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			String password = users.get(login.get("UserID"));
			if (password == null || !password.equals(login.get("Password")))
				reply = error("unauthorized", "Wrong user ID or password.");
			else {
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				reply = "{\"Authentication\":{\"AuthenticationIdentifier\":" + json(login.get("UserID"))
						+ ",\"AuthenticationToken\":" + json(token) + "}}";
			}
		} else if (!tokens.contains(exchange.getRequestHeaders().getFirst("AuthenticationToken")))
			reply = error("auth_expired", "Please sign in again.");
		else {
			File folder = folder(query.get("id"));
			if (folder == null)
				reply = error("resource_not_found", "The folder does not exist.");
			else if (action.equals("content"))
				reply = "{\"Content\":" + content(folder) + "}";
			else if (action.equals("upload"))
				reply = upload(folder, exchange);
			else
				reply = error("resource_not_found", "Unknown request.");
		}
		byte[] body = reply.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<>();
		if (text != null)
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		return values;
	}

	static File folder(String id) throws IOException {
		if (id == null || id.equals("/"))
			return root;
		File folder = new File(root, id).getCanonicalFile();
		return folder.isDirectory() && folder.getPath().startsWith(root.getPath() + File.separator) ? folder : null;
	}

	static String item(File file) {
		String id = "/" + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
		return "{\"Id\":" + json(id) + ",\"Name\":" + json(file.getName()) + "}";
	}

	static String content(File folder) {
		List<String> repositories = new ArrayList<>(), folders = new ArrayList<>(), files = new ArrayList<>();
		File[] children = folder.listFiles();
		Arrays.sort(children);
		for (File child : children)
			if (!child.isDirectory())
				files.add(item(child));
			else if (folder.equals(root))
				repositories.add(item(child));
			else
				folders.add(item(child));
		String self = folder.equals(root) ? "{\"Id\":\"/\",\"Name\":\"Repositories\"}" : item(folder);
		return self.substring(0, self.length() - 1) + ",\"Repositories\":" + repositories + ",\"Folders\":" + folders + ",\"Files\":" + files + "}";
	}

	// keeps the multipart file part only when the whole request arrived
	static String upload(File folder, HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.replaceAll(".*boundary=([^;]+).*", "$1");
		String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
		int end = body.indexOf(boundary + "--");
		for (String part : body.substring(0, Math.max(end, 0)).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, Math.max(head, 0)));
			if (name.find()) {
				File file = new File(folder, new File(name.group(1)).getName());
				Files.write(file.toPath(), part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
				return "{\"File\":" + item(file) + "}";
			}
		}
		return error("bad_request", "No file in the upload.");
	}

	static String error(String code, String message) {
		return "{\"error\":{\"code\":" + json(code) + ",\"message\":" + json(message) + "}}";
	}

	static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
