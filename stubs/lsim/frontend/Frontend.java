// Stand-in for the LSim frontend web app: answers every post under /lsim-frontend/experiments/
// on a loopback port (args[0]) with 200 and prints its path and decoded form fields.
package lsim.frontend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import com.sun.net.httpserver.HttpServer;

public class Frontend {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), (path, fields) -> System.out.println(path + " " + fields));
		System.out.println("LSim frontend stand-in on http://127.0.0.1:" + args[0] + "/lsim-frontend/experiments");
	}

	// Hands each post's path and decoded form fields to onPost
	public static HttpServer start(int port, BiConsumer<String, Map<String, String>> onPost) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/lsim-frontend/experiments/", exchange -> {
			Map<String, String> fields = new LinkedHashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] keyValue = pair.split("=", 2);
				fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
			onPost.accept(exchange.getRequestURI().getPath(), fields);
			byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
