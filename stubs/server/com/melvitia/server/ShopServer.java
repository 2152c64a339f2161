/*
 * Stand-in for the shop's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the app's service layer (service/UserService, service/AboutProductService) from state
 * kept in memory and seeded from shop-data.json beside this file (Shop: accounts, addresses, offices,
 * coupons, messages, wallet and uploads; Sales: catalogue, orders, month orders, credits, reviews).
 * It checks the signature of each signed request, reads the AES bodies the app sends, serves the
 * upload form that the Qiniu stand-in posts to and the stored files, and prints SMS codes on its
 * console in place of an SMS gateway. Tests start it in-process; main starts it alone.
 */
package com.melvitia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopServer {
	private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Shop shop;
	private final Sales sales;
	private final List<Route> routes = new ArrayList<>();

	/** Starts the server on 127.0.0.1 at this port (0: a free one). */
	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	private ShopServer(int port) throws IOException {
		Shop.Data data = Shop.load();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		shop = new Shop(data, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
		sales = new Sales(shop);
		routes();
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** The address the app starts from (its server.url); init's answer names the same one. */
	public String url() {
		return shop.base;
	}

	/** The upload form that the Qiniu stand-in posts to (its qiniu.up). */
	public String uploadUrl() {
		return shop.base + "upload";
	}

	/** The last SMS code sent to this mobile, as printed on the console. */
	public String smsCode(String mobile) {
		synchronized (shop) {
			return shop.smsCode(mobile);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Shop server listening on " + server.url() + " (upload form: " + server.uploadUrl() + ")");
	}

	// ---- routing ----

	private interface Handler {
		Object answer(Req r);
	}

	private record Route(String method, String[] pattern, boolean signed, Handler handler) {
	}

	/** A request: the variables of its path, its query and its body. */
	static final class Req {
		final Map<String, String> vars = new HashMap<>();
		final Map<String, String> query;
		final byte[] body;

		Req(Map<String, String> query, byte[] body) {
			this.query = query;
			this.body = body;
		}

		String v(String name) {
			return vars.get(name);
		}

		String q(String name) {
			return query.get(name);
		}

		/** A form body as wrapRequestParams sends it. */
		Map<String, String> form() {
			return Shop.form(new String(body, StandardCharsets.UTF_8));
		}

		/** The text of the encrypted body {"data": ...}, opened with the first key that fits; else 401. */
		String secret(String... keys) {
			Object sealed = null;
			try {
				sealed = Shop.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class).get("data");
			} catch (RuntimeException notJson) {
				// no {"data": ...} body: no key opens it
			}
			for (String key : keys)
				if (key != null && sealed instanceof String s) {
					String text = Shop.open(s, key);
					if (text != null)
						return text;
				}
			throw Shop.fail("401", null);
		}

		Map<String, String> secretForm(String... keys) {
			return Shop.form(secret(keys));
		}
	}

	private void on(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern.split("/", -1), true, handler));
	}

	private void open(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern.split("/", -1), false, handler));
	}

	private Shop.User user(Req r) {
		return shop.active(r.v("id"));
	}

	private void routes() {
		String appKey = shop.data.app_key;
		open("GET", "", r -> shop.init(r.query));
		open("GET", "app/help", r -> shop.html("help"));
		open("GET", "app/about_us", r -> shop.html("about_us"));
		open("GET", "app/add_feedback", r -> shop.feedbackForm(r.q("mobile")));
		open("POST", "app/add_feedback", r -> shop.saveFeedback(query(new String(r.body, StandardCharsets.UTF_8))));
		open("GET", "pages/product/{id}", r -> sales.productPage(r.v("id")));

		on("GET", "app/{mobile}/sms", r -> shop.sms(r.v("mobile")));
		on("POST", "consumers", r -> shop.register(r.secretForm(appKey), r.q("sms_code")));
		on("POST", "consumers/login", r -> shop.login(r.secretForm(appKey)));
		on("POST", "consumers/passwd", r -> shop.resetPassword(r.secretForm(appKey), r.q("sms_code")));
		on("POST", "consumers/wx", r -> shop.wxLogin(r.secretForm(appKey)));
		on("GET", "consumers/{id}", r -> shop.profile(r.v("id")));
		on("DELETE", "consumers/{id}", r -> shop.logout(r.v("id")));
		on("POST", "consumers/{id}/edit", r -> shop.editProfile(user(r), r.secretForm(user(r).token)));
		on("GET", "consumers/{id}/address", r -> shop.addresses(user(r)));
		on("POST", "consumers/{id}/address", r -> shop.saveAddress(user(r), null, r.secretForm(user(r).token)));
		on("POST", "consumers/{id}/setAds", r -> shop.saveAddress(user(r),
				shop.ownAddress(user(r), r.q("address_id") != null ? r.q("address_id") : r.q("id")),
				r.secretForm(user(r).token)));
		on("DELETE", "consumers/{id}/address", r -> shop.deleteAddress(user(r), r.q("address_id")));
		on("POST", "consumers/{id}/changOffice", r -> shop.changeOffice(user(r), r.q("address_id"), r.q("office_id")));
		on("GET", "consumers/{id}/near", r -> shop.nearOffices(r.v("id")));
		on("GET", "offices/{id}", r -> shop.officeInfo(r.v("id")));
		on("GET", "coupons/face_fee/{id}", r -> shop.coupon(r.v("id")));
		on("GET", "coupons/{id}/list", r -> shop.coupons(user(r), r.query));
		on("GET", "coupons/{id}/{code}/invitation", r -> shop.redeem(user(r), r.v("code")));
		on("GET", "notifys/{id}/list", r -> shop.notes(user(r), r.query));
		on("GET", "balance/{office}/recharge", r -> shop.rechargeRules(r.v("office")));
		on("GET", "balance/{id}", r -> shop.records(user(r), r.query));
		on("POST", "balance/alipay/{office}/{user}/{fen}", r -> shop.recharge(r.v("office"), r.v("user"), r.v("fen"), true));
		on("POST", "balance/{office}/{user}/{fen}", r -> shop.recharge(r.v("office"), r.v("user"), r.v("fen"), false));
		on("GET", "helper/qiniu_token/upload", r -> shop.uploadToken(r.q("filename")));

		on("GET", "products/advert/{id}", r -> sales.advert(r.v("id")));
		on("GET", "products/sign/{id}", r -> sales.detail(r.v("id")));
		on("GET", "products/stocks", r -> sales.stocks(r.q("productid")));
		on("GET", "products/{office}/top", r -> sales.top(r.v("office")));
		on("GET", "products/{office}/credits", r -> sales.creditGoods(r.v("office")));
		on("GET", "products/{office}/{category}/list", r -> sales.list(r.v("office"), r.v("category")));
		on("GET", "searchs/{office}", r -> sales.search(r.v("office"), r.q("q"), r.q("sortby")));
		on("POST", "orders/{id}/to_buy", r -> sales.buy(user(r), r.secret(user(r).token)));
		on("GET", "orders/{id}/list_order", r -> sales.orders(user(r), r.query));
		on("POST", "orders/", r -> sales.delete(sender(r), r.secretForm(sender(r).token)));
		on("GET", "orders/{order}", r -> sales.order(r.v("order"), r.q("user_id")));
		on("POST", "orders/{order}", r -> sales.cancel(sender(r), r.v("order")));
		on("POST", "orders/balancepay/{order}", r -> sales.payByBalance(r.v("order"), r.q("user_id")));
		on("POST", "orders/{order}/usecoupon", r -> sales.useCoupon(r.v("order"), r.q("user_id"), r.q("coupon_id")));
		on("POST", "orders/{order}/give", r -> sales.confirmReceipt(r.v("order"), r.q("user_id")));
		on("POST", "orders/{order}/back", r -> sales.refund(r.v("order"), r.q("consumer_id"), r.form().get("remarks")));
		on("GET", "orders/{order}/month", r -> sales.calendar(r.v("order")));
		on("POST", "orders/{order}/month", r -> sales.stop(r.v("order"), r.form()));
		on("POST", "orders/{order}/monthauto", r -> sales.autoRenew(r.v("order"), r.q("is_auto")));
		on("POST", "orders/{order}/monthclose", r -> sales.close(r.v("order")));
		on("GET", "orders/{order}/getback", r -> sales.settlement(r.v("order")));
		on("POST", "orders/{order}/monthback", r -> sales.cancelMonth(r.v("order"), r.q("remarks")));
		on("POST", "pays/{order}", r -> sales.wxPay(r.v("order")));
		on("GET", "credits/{id}", r -> sales.credits(user(r)));
		on("GET", "credits/{id}/list", r -> sales.exchanges(user(r)));
		on("POST", "credits/{id}/{product}", r -> sales.exchange(user(r), r.v("product"), r.q("address_id")));
		on("GET", "reviews/{product}", r -> sales.reviews(r.v("product"), r.query));
		on("POST", "reviews/{id}/create", r -> sales.review(user(r), r.secret(appKey, user(r).token)));
	}

	/** The signed-in user whose token opens the encrypted body (for calls whose path names no user). */
	private Shop.User sender(Req r) {
		for (Shop.User u : shop.users.values())
			if (u.token != null)
				try {
					r.secret(u.token);
					return u;
				} catch (Shop.Fail notThisUser) {
					// another user's key
				}
		throw Shop.fail("401", null);
	}

	private Route match(String method, String[] path, Map<String, String> vars) {
		for (Route route : routes) {
			if (!route.method.equals(method) || route.pattern.length != path.length)
				continue;
			vars.clear();
			boolean fits = true;
			for (int i = 0; i < path.length && fits; i++) {
				String part = route.pattern[i];
				if (part.startsWith("{"))
					vars.put(part.substring(1, part.length() - 1), unescape(path[i], false));
				else
					fits = part.equals(path[i]);
			}
			if (fits)
				return route;
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath().substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("files/") && ex.getRequestMethod().equals("GET")) {
				sendFile(ex, unescape(path.substring(6), false));
				return;
			}
			if (path.equals("upload") && ex.getRequestMethod().equals("POST")) {
				upload(ex, body);
				return;
			}
			Req r = new Req(query(uri.getRawQuery()), body);
			Route route = match(ex.getRequestMethod(), path.split("/", -1), r.vars);
			if (route == null) {
				send(ex, 404, JSON, Shop.GSON.toJson(Shop.ok("404", "没有这个接口", null)));
				return;
			}
			if (route.signed && !shop.signed(r.query)) {
				send(ex, 403, JSON, Shop.GSON.toJson(Shop.ok("403", "签名错误", null)));
				return;
			}
			Object answer;
			try {
				synchronized (shop) {
					answer = route.handler.answer(r);
				}
			} catch (Shop.Fail f) {
				answer = f.code.equals("401") ? Map.of("code", 401, "msg", "登录已过期,请重新登录") : Shop.ok(f.code, f.getMessage(), null);
			}
			if (answer instanceof String page)
				send(ex, 200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + page
						+ "</body></html>");
			else
				send(ex, 200, JSON, Shop.GSON.toJson(answer));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, JSON, Shop.GSON.toJson(Shop.ok("500", e.toString(), null)));
		} finally {
			ex.close();
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					m.put(unescape(pair.substring(0, eq), true), unescape(pair.substring(eq + 1), true));
			}
		return m;
	}

	/** Percent-decoding (and "+" as a space in queries); text that isn't well encoded stays as it came. */
	static String unescape(String s, boolean plusIsSpace) {
		try {
			return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8), 0);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes, int from) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length - from == 0 ? -1 : bytes.length - from);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes, from, bytes.length - from);
		}
	}

	// ---- the Qiniu stand-in's upload form and the stored files ----

	/** A stored file, whole or from the offset that a "Range: bytes=N-" header asks for. */
	private void sendFile(HttpExchange ex, String key) throws IOException {
		byte[] bytes = shop.files.get(key);
		if (bytes == null) {
			send(ex, 404, JSON, "{\"error\":\"no such file\"}");
			return;
		}
		String type = key.endsWith(".png") ? "image/png" : key.matches(".*\\.jpe?g") ? "image/jpeg"
				: key.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		int from = range.find() ? (int) Math.min(bytes.length, Long.parseLong(range.group(1))) : 0;
		if (from > 0)
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
		send(ex, from > 0 ? 206 : 200, type, bytes, from);
	}

	/** The multipart form (file, key, token): stores the file under its key when the token was issued here. */
	private void upload(HttpExchange ex, byte[] body) throws IOException {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(
				String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		Map<String, byte[]> parts = new HashMap<>();
		Map<String, String> fileNames = new HashMap<>();
		if (boundary.find())
			multipart(body, boundary.group(1), parts, fileNames);
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : fileNames.get("file");
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
		boolean allowed;
		synchronized (shop) {
			allowed = shop.mayUpload(token, key);
		}
		if (parts.get("file") == null || Shop.blank(key))
			send(ex, 400, JSON, "{\"error\":\"file or key missing\"}");
		else if (!allowed)
			send(ex, 401, JSON, "{\"error\":\"bad token\"}");
		else {
			shop.files.put(key, parts.get("file"));
			// The hash here is the plain hex SHA-1 of the file, unlike Qiniu, whose form upload
			// answers with its own etag in URL-safe Base64.
			send(ex, 200, JSON, Shop.GSON.toJson(Shop.map("hash", Shop.hex(Shop.digest("SHA-1", parts.get("file"))),
					"key", key)));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> fileNames) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
		int at = indexOf(body, delimiter, 0);
		while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
			int head = at + delimiter.length + 2, content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int end = content < 0 ? -1 : indexOf(body, next, content + 4);
			if (end < 0)
				return;
			String headers = new String(body, head, content - head, StandardCharsets.UTF_8);
			Matcher n = name.matcher(headers), f = file.matcher(headers);
			if (n.find()) {
				parts.put(n.group(1), Arrays.copyOfRange(body, content + 4, end));
				if (f.find())
					fileNames.put(n.group(1), f.group(1));
			}
			at = end + 2;
		}
	}

	private static int indexOf(byte[] bytes, byte[] part, int from) {
		outer: for (int i = Math.max(0, from); i <= bytes.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (bytes[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
