// Stand-in for the ranking server, rank.plumber-scores.example (a game's server, not rebuilt here). It keeps the
// uploaded totals in memory and answers the two requests that RankingActivity makes:
//   /service/setusernews.php?id=&name=&top=&difficulty=&game=   keeps the player's total (400 when id, name or top is missing)
//   /app/index.php?id=&difficulty=&sort=desc&game=&packages=    the ranking page, best totals first
// The game reaches it through Java's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Run it alone with: java -cp target/classes rank.RankServer <port>
package rank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RankServer {
	private final Map<String, String> names = new ConcurrentHashMap<>();
	private final Map<String, Integer> totals = new ConcurrentHashMap<>();
	private final HttpServer server;

	private RankServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/service/setusernews.php", this::upload);
		server.createContext("/app/index.php", this::page);
		server.start();
	}

	public static RankServer start(int port) throws IOException {
		return new RankServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private void upload(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String id = query.get("id"), name = query.get("name"), top = query.get("top");
		if (id == null || id.isEmpty() || name == null || name.isEmpty() || top == null || !top.matches("\\d+")) {
			answer(exchange, 400, "refused");
			return;
		}
		names.put(id, name);
		totals.put(id, Integer.parseInt(top));
		answer(exchange, 200, "ok");
	}

	private void page(HttpExchange exchange) throws IOException {
		List<String> ids = new ArrayList<>(totals.keySet());
		ids.sort((a, b) -> totals.get(b) - totals.get(a));
		String you = query(exchange).get("id");
		StringBuilder html = new StringBuilder("<html><body><h1>Ranking</h1><ol>");
		for (String id : ids) {
			html.append(id.equals(you) ? "<li><b>" : "<li>").append(names.get(id).replace("<", "&lt;")).append(' ')
					.append(totals.get(id)).append(id.equals(you) ? "</b></li>" : "</li>");
		}
		answer(exchange, 200, html.append("</ol></body></html>").toString());
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		RankServer server = start(Integer.parseInt(args[0]));
		System.out.println("ranking stand-in on 127.0.0.1:" + server.port());
	}
}
