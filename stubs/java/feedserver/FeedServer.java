/*
 * Stand-in for the app's feed server and push endpoint (not the real server): serves the JSON
 * files of a data folder, the PNGs under its Images folder, and records push registrations.
 *   GET or POST /<Handler>.ashx?myCheck=..&p=<package>&<extras>
 *       -> <data>/<Handler>/<p>/<extras made file-safe>.json, else <data>/<Handler>/<p>.json,
 *          else an empty body
 *   GET /Images/...                      -> <data>/Images/..., else 404
 *   POST /Pusher/AndroidRegisterToken.ashx -> keeps the registration by token, answers 200
 * Run alone: java stubs/java/feedserver/FeedServer.java [port] [data folder]
 * (defaults 8089 and stubs/data).
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedServer {

	/** Registrations received by the push endpoint, by token. */
	public final Map<String, String> registrations = new ConcurrentHashMap<>();
	/** Every feed request as "<Handler>/<p>/<extras>", in order of arrival. */
	public final List<String> requests = new ArrayList<>();

	private final HttpServer _server;
	private final Path _data;

	public FeedServer(int port, Path data) throws IOException {
		_data = data;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	/** Turns extras such as "round=1/8&gt=15" into a file name part: "round=1_8_gt=15". */
	public static String fileSafe(String extras) {
		return extras.replaceAll("[^A-Za-z0-9._=-]", "_");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		byte[] answer = new byte[0];
		int status = 200;
		if (path.startsWith("/Pusher/")) {
			// PushAndroid's token is its field "a"
			String token = body.replaceAll("(?s).*\"a\"\\s*:\\s*\"([^\"]*)\".*", "$1");
			registrations.put(token, body);
			System.out.println("push registration: " + body);
		} else if (path.startsWith("/Images/")) {
			Path file = _data.resolve(path.substring(1)).normalize();
			if (file.startsWith(_data) && Files.isRegularFile(file)) {
				answer = Files.readAllBytes(file);
			} else {
				status = 404;
			}
		} else if (path.endsWith(".ashx")) {
			String handler = path.substring(1, path.length() - ".ashx".length());
			String query = exchange.getRequestURI().getRawQuery();
			String form = (query == null ? "" : query) + "&" + body;
			String packageId = "";
			StringBuilder extras = new StringBuilder();
			for (String pair : form.split("&")) {
				if (pair.isEmpty() || pair.startsWith("myCheck=")) {
					continue;
				}
				String decoded = URLDecoder.decode(pair, StandardCharsets.UTF_8);
				if (decoded.startsWith("p=")) {
					packageId = decoded.substring(2);
				} else {
					extras.append(extras.length() == 0 ? "" : "&").append(decoded);
				}
			}
			synchronized (requests) {
				requests.add(handler + "/" + packageId + "/" + extras);
			}
			Path specific = _data.resolve(handler).resolve(packageId).resolve(fileSafe(extras.toString()) + ".json");
			Path general = _data.resolve(handler).resolve(packageId + ".json");
			if (extras.length() > 0 && Files.isRegularFile(specific)) {
				answer = Files.readAllBytes(specific);
			} else if (Files.isRegularFile(general)) {
				answer = Files.readAllBytes(general);
			}
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data").toAbsolutePath().normalize();
		new FeedServer(port, data);
		System.out.println("feed stand-in on http://127.0.0.1:" + port + "/ serving " + data);
	}
}
