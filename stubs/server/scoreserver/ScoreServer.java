// Stand-in for the game's score server, which is not rebuilt: it answers the two SOAP methods
// that the app calls (FENVALIN_KINGOFMATH_POINT and FENVALIN_KINGOFMATH_SAVE_MARK) and serves the
// ranking page viewmark.aspx, on 127.0.0.1, keeping the players in memory by ANDROID_ID.
// Run alone: java stubs/server/scoreserver/ScoreServer.java 8080
package scoreserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public static class Player {
		public String name, country, city;
		public int best;

		public Player(String name, String country, String city, int best) {
			this.name = name;
			this.country = country;
			this.city = city;
			this.best = best;
		}
	}

	/** The players by ANDROID_ID, in the order they came; guarded by itself. */
	public final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final HttpServer server;

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/webservice.asmx", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				soap(exchange);
			}
		});
		server.createContext("/viewmark.aspx", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				send(exchange, 200, "text/html; charset=utf-8", ranking(query.get("androidid"), query.get("country")));
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void soap(HttpExchange exchange) throws IOException {
		try {
			InputStream in = exchange.getRequestBody();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
			Element request = children(body).get(0);
			String method = request.getLocalName();
			Map<String, String> values = new HashMap<String, String>();
			for (Element value : children(request)) {
				values.put(value.getLocalName(), value.getTextContent().trim());
			}
			String result;
			if (method.equals("FENVALIN_KINGOFMATH_POINT")) {
				result = point(values);
			} else if (method.equals("FENVALIN_KINGOFMATH_SAVE_MARK")) {
				result = saveMark(values);
			} else {
				throw new IllegalArgumentException("Unknown method " + method);
			}
			send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><"
					+ method + "Result>" + escape(result) + "</" + method + "Result></" + method + "Response>"));
		} catch (Exception e) {
			send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ escape(e.toString()) + "</faultstring></soap:Fault>"));
		}
	}

	/** Stores the player (an empty name or country keeps the stored one) and answers OK#name#country#city#rank#best#players. */
	private String point(Map<String, String> values) {
		synchronized (players) {
			Player player = player(values.get("ANDROID_ID"));
			if (!values.get("FULLNAME").isEmpty()) {
				player.name = values.get("FULLNAME");
			}
			if (!values.get("COUNTRY").isEmpty()) {
				player.country = values.get("COUNTRY");
			}
			if (!values.get("CITY").isEmpty()) {
				player.city = values.get("CITY");
			}
			player.best = Math.max(player.best, Integer.parseInt(values.get("SCORE")));
			int rank = ranked("").indexOf(player) + 1;
			return "OK#" + player.name + "#" + player.country + "#" + player.city + "#" + rank + "#" + player.best + "#" + players.size();
		}
	}

	private String saveMark(Map<String, String> values) {
		synchronized (players) {
			Player player = player(values.get("ANDROID_ID"));
			player.best = Math.max(player.best, Integer.parseInt(values.get("SCORE")));
			return "OK";
		}
	}

	private Player player(String androidId) {
		Player player = players.get(androidId);
		if (player == null) {
			player = new Player("", "", "", 0);
			players.put(androidId, player);
		}
		return player;
	}

	/** The players of a country (all when it is empty), highest best first. */
	private List<Player> ranked(String country) {
		List<Player> list = new ArrayList<Player>();
		for (Player player : players.values()) {
			if (country.isEmpty() || country.equals(player.country)) {
				list.add(player);
			}
		}
		Collections.sort(list, new Comparator<Player>() {
			@Override
			public int compare(Player a, Player b) {
				return b.best - a.best;
			}
		});
		return list;
	}

	private String ranking(String androidId, String country) {
		StringBuilder html = new StringBuilder("<html><body><h3>Ranking")
				.append(country == null || country.isEmpty() ? "" : ": " + escape(country))
				.append("</h3><table><tr><th>#</th><th>Name</th><th>Country</th><th>Best</th></tr>");
		synchronized (players) {
			Player asking = players.get(androidId);
			int rank = 0;
			for (Player player : ranked(country == null ? "" : country)) {
				rank++;
				html.append(player == asking ? "<tr style=\"background:#ffe082\">" : "<tr>")
						.append("<td>").append(rank).append("</td><td>").append(escape(player.name))
						.append("</td><td>").append(escape(player.country)).append("</td><td>")
						.append(player.best).append("</td></tr>");
			}
		}
		return html.append("</table></body></html>").toString();
	}

	private static List<Element> children(Node parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) child);
			}
		}
		return list;
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Score server stand-in at " + server.url() + "/webservice.asmx and " + server.url() + "/viewmark.aspx");
	}
}
