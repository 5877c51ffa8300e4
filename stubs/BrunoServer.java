package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the Bruno REST server, which cannot be had here: it holds accounts in memory and
 * answers every call the app's BrunoApi makes, on this machine only.
 * Run: java stubs/BrunoServer.java PORT EMAIL:PASSWORD...
 */
public class BrunoServer {

	public static class Account {
		public String email, password;
		public Double coupon; // the offered coupon's amount, or none
		public final Map<Long, String> books = new LinkedHashMap<>(); // order items: id, title
		public final Map<Long, String> cards = new LinkedHashMap<>(); // payment methods: id, number
		public Long lastRead;
	}

	public final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Set<String> journalCookies = new HashSet<>();
	private final HttpServer http;
	private long nextId = 1;

	public BrunoServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		BrunoServer server = new BrunoServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++)
			server.add(args[i].split(":", 2)[0], args[i].split(":", 2)[1]);
		System.out.println("Bruno stand-in at http://localhost:" + server.port() + "/");
	}

	public synchronized Account add(String email, String password) {
		Account a = new Account();
		a.email = email;
		a.password = password;
		accounts.put(email, a);
		return a;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			if (pair.contains("="))
				form.put(URLDecoder.decode(pair.split("=", 2)[0], "UTF-8"), URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
		String path = x.getRequestURI().getPath();
		String route = x.getRequestMethod() + " " + path;
		String here = "http://" + x.getRequestHeaders().getFirst("Host");
		Account a = tokens.get(x.getRequestHeaders().getFirst("Authorization"));
		int status = 200;
		String body;
		if (route.equals("POST /login")) {
			a = accounts.get(form.get("email"));
			if (a == null || !a.password.equals(form.get("password"))) {
				status = 401;
				body = "Wrong email or password";
			} else {
				String token = UUID.randomUUID().toString();
				tokens.put(token, a);
				body = "{\"token\":" + q(token) + ",\"email\":" + q(a.email) + ",\"paymentMethod\":" + card(a, null)
						+ ",\"offeredCoupons\":[" + (a.coupon == null ? "" : "{\"coupon\":{\"amount\":" + a.coupon + "}}")
						+ "],\"orderItems\":" + books(a) + "}";
			}
		} else if (route.equals("POST /password_reset")) {
			status = accounts.containsKey(form.get("email")) ? 200 : 404;
			body = status == 200 ? "{}" : "No account for " + form.get("email");
		} else if (route.equals("GET /printers_row")) {
			String cookie = "journal=" + UUID.randomUUID();
			journalCookies.add(cookie);
			body = "{\"location\":" + q(here + "/journal") + ",\"cookies\":" + q(cookie) + "}";
		} else if (route.equals("GET /journal")) {
			boolean valid = journalCookies.contains(x.getRequestHeaders().getFirst("Cookie"));
			status = valid ? 302 : 403;
			body = valid ? "" : "No valid journal cookie";
			if (valid)
				x.getResponseHeaders().set("Location", here + "/articles/printers-row");
		} else if (a == null) {
			status = 401;
			body = "Not logged in";
		} else if (route.equals("GET /last_read")) {
			body = "{\"lastRead\":" + a.lastRead + ",\"orderItems\":" + books(a) + "}";
		} else if (route.equals("POST /last_read")) {
			a.lastRead = Long.valueOf(form.get("id"));
			body = "{}";
		} else if (route.equals("POST /payment_methods")) {
			body = refusal(form);
			status = body == null ? 200 : 400;
			if (body == null) {
				long id = nextId++;
				a.cards.put(id, form.get("ccNumber"));
				body = card(a, id);
			}
		} else if (route.startsWith("DELETE /payment_methods/")) {
			boolean found = a.cards.remove(Long.valueOf(path.substring(path.lastIndexOf('/') + 1))) != null;
			status = found ? 200 : 404;
			body = found ? "{}" : "No such payment method";
		} else {
			status = 404;
			body = "No such call: " + route;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
	}

	// Why a card is refused, or null: a number that fails its Luhn check digit, a past expiry.
	private static String refusal(Map<String, String> card) {
		String number = card.getOrDefault("ccNumber", "");
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
		}
		if (!number.matches("\\d{13,19}") || sum % 10 != 0)
			return "Card number fails its check digit";
		try {
			YearMonth expiry = YearMonth.of(2000 + Integer.parseInt(card.get("expireYy")), Integer.parseInt(card.get("expireMm")));
			return expiry.isBefore(YearMonth.now()) ? "Card has expired" : null;
		} catch (RuntimeException e) {
			return "Card expiry is not a month and year";
		}
	}

	// The card with that id, or the account's latest one, its number cut to the last four digits.
	private static String card(Account a, Long id) {
		List<Long> ids = new ArrayList<>(a.cards.keySet());
		if (id == null && ids.isEmpty())
			return "null";
		id = id != null ? id : ids.get(ids.size() - 1);
		String number = a.cards.get(id);
		return "{\"id\":" + id + ",\"ccNumber\":" + q("*" + number.substring(number.length() - 4)) + "}";
	}

	private static String books(Account a) {
		List<String> items = new ArrayList<>();
		a.books.forEach((id, title) -> items.add("{\"id\":" + id + ",\"title\":" + q(title) + "}"));
		return "[" + String.join(",", items) + "]";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
