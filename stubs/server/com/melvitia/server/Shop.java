/*
 * Part of the stand-in for the shop's backend (see ShopServer): the shop's state, kept in memory
 * and seeded from shop-data.json, with the account, address, office, coupon, message, wallet and
 * upload rules. Sales holds the catalogue, order, credit and review rules.
 * Every answer is {"code", "msg", "data"} with the codes the app's screens test.
 */
package com.melvitia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Keeps the whole shop in memory: accounts, orders, coupons, uploads and feedback made through the
 * app live only as long as the process, and nothing is written back to the data file it was seeded
 * from.
 */
final class Shop {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String DATA_FILE = "stubs/server/com/melvitia/server/shop-data.json";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long SMS_LIFE = 10 * 60_000L, UPLOAD_LIFE = 60 * 60_000L;

	// ---- the data file: field names as in shop-data.json ----

	static final class Data {
		String app_key;
		Pay pay;
		List<String> service_phones;
		Version version;
		Map<String, String> pictures;
		List<Banner> banners;
		Map<String, String> act;
		List<Office> offices;
		List<Category> categories;
		List<Product> products;
		List<Promote> promotes;
		List<Ad> ads;
		List<Map<String, String>> recharge_rules;
		List<CouponKind> coupons;
		Map<String, String> pages;
		List<Account> users = List.of();
	}

	/** An account the data file opens with: a demo user with a wallet, credits and addresses. */
	static final class Account {
		String mobile, password, nickname;
		long balance;
		int credits;
		List<Map<String, String>> addresses = List.of();
		/** The wallet's history, newest first: type, amt (fen, signed), date, office_id. */
		List<Map<String, String>> records = List.of();
	}

	static final class Pay {
		String appid, mch_id, key;
	}

	static final class Version {
		int id;
		String name, package_file, note;
	}

	static final class Banner {
		String id, title, picture, link;
	}

	static final class Office {
		String id, name, province, city, district, detail, discount;
		double lng, lat, scope;
		long delivery_fee, free_shipping, lowest_price;
	}

	static final class Category {
		String id, name, remarks;
	}

	static final class Product {
		String id, name, code, category, type = "0", brand, presell = "0", pay_method = "0", delivery_time,
				unit, intro, detail;
		long sell_price, original_price;
		int stock, credits, convert_credits, get_num, sold;
		boolean top;
		List<String> tags = List.of(), pictures = List.of(), offices;
		List<Standard> standards = List.of();

		Standard standard(String id) {
			for (Standard s : standards)
				if (s.id.equals(id))
					return s;
			return null;
		}

		int stockTotal() {
			return standards.isEmpty() ? stock : standards.stream().mapToInt(s -> s.stock).sum();
		}
	}

	static final class Standard {
		String id, name, code;
		long sell_price, original_price;
		int stock;
	}

	static final class Promote {
		String product, picture;
	}

	static final class Ad {
		String id, picture, link, remarks;
		List<String> products = List.of();
	}

	static final class CouponKind {
		String id, name, type = "0", office_ids = "", product_ids = "", code, remarks;
		long face_value, full;
		int days;
		boolean on_register;
	}

	// ---- state that the app's calls create ----

	static final class User {
		final String id;
		String mobile, password, nickname, head_image, sex, openid_wx, channel_id, token;
		long balance;
		int credits;
		final List<Address> addresses = new ArrayList<>();
		final List<UserCoupon> coupons = new ArrayList<>();
		final List<Note> notes = new ArrayList<>();
		final List<Map<String, Object>> records = new ArrayList<>();
		final List<Map<String, Object>> exchanges = new ArrayList<>();
		final Set<String> redeemed = new HashSet<>();

		User(String id) {
			this.id = id;
		}

		Address address(String id) {
			for (Address a : addresses)
				if (a.id.equals(id))
					return a;
			return null;
		}

		UserCoupon coupon(String id) {
			for (UserCoupon c : coupons)
				if (c.id.equals(id))
					return c;
			return null;
		}
	}

	static final class Address {
		String id, consignee, contact_phone, consignee_sex, consignee_area, consignee_address, longitude, latitude,
				is_default, office_id;
	}

	static final class UserCoupon {
		String id, user, order;
		CouponKind kind;
		LocalDate start, end;
	}

	static final class Note {
		String id, type, title, content, date;
		boolean read;
	}

	/** An answer that fails: its code and message go back to the app in place of data. */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	final Data data;
	final String base;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<String, Sales.Order> orders = new LinkedHashMap<>();
	final List<Map<String, Object>> recharges = new ArrayList<>();
	final List<Map<String, String>> feedback = new ArrayList<>();
	private final Map<String, String[]> smsCodes = new HashMap<>(); // mobile -> {code, expiry}
	private final Map<String, String[]> uploadTokens = new HashMap<>(); // token -> {file name, expiry}
	private int serial = 1000;

	Shop(Data data, String base) {
		this.data = data;
		this.base = base;
		data.pictures.forEach((name, colour) -> files.put(name, picture(colour)));
		if (data.version != null)
			files.put(data.version.package_file, ("Stand-in package of version " + data.version.name + "\n")
					.getBytes(StandardCharsets.UTF_8));
		for (Account seed : data.users) {
			User u = newUser();
			u.mobile = seed.mobile;
			u.password = sha1(seed.password);
			u.nickname = seed.nickname;
			u.balance = seed.balance;
			u.credits = seed.credits;
			for (Map<String, String> address : seed.addresses)
				saveAddress(u, null, address);
			long after = seed.balance;
			for (Map<String, String> r : seed.records) {
				u.records.add(map("id", next(), "office_id", r.get("office_id"), "trade_no", null, "type", r.get("type"),
						"date", r.get("date"), "amt", r.get("amt"), "status", "1", "acc_balance", String.valueOf(after),
						"member_id", u.id));
				after -= number(r.get("amt"), "amt");
			}
		}
	}

	/** Reads the data file: the system property shop.data names it, else the default path, else the class path. */
	static Data load() throws IOException {
		Path file = Path.of(System.getProperty("shop.data", DATA_FILE));
		if (Files.isRegularFile(file))
			return GSON.fromJson(Files.readString(file), Data.class);
		try (InputStream in = Shop.class.getResourceAsStream("shop-data.json")) {
			if (in == null)
				throw new IOException("shop data not found: " + file.toAbsolutePath());
			return GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Data.class);
		}
	}

	// ---- small helpers shared with Sales ----

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String code, String msg, Object data) {
		return map("code", code, "msg", msg, "data", data);
	}

	static Fail fail(String code, String msg) {
		return new Fail(code, msg);
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String yuan(long fen) {
		return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
	}

	static long number(String s, String what) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			throw fail("422", what + "格式不正确");
		}
	}

	String next() {
		return String.valueOf(++serial);
	}

	String url(String file) {
		return file == null || file.contains("://") ? file : base + "files/" + file;
	}

	/** A link of the data file: a page of this server unless it is "#", empty or a whole address. */
	String link(String link) {
		return blank(link) || link.equals("#") || link.contains("://") ? link : base + link;
	}

	/** One page of a list, as asked by page and per_page; null when the page is empty. */
	static <T> List<T> page(List<T> all, Map<String, String> query, int perPage) {
		int page = (int) Math.max(1, number(query.getOrDefault("page", "1"), "page"));
		int per = (int) Math.max(1, number(query.getOrDefault("per_page", String.valueOf(perPage)), "per_page"));
		int from = (page - 1) * per;
		return from >= all.size() ? null : all.subList(from, Math.min(all.size(), from + per));
	}

	/** The user with this id and an open session; an unknown user or a closed session answers {"code":401}. */
	User active(String id) {
		User u = users.get(id);
		if (u == null || u.token == null)
			throw fail("401", null);
		return u;
	}

	Office office(String id) {
		for (Office o : data.offices)
			if (o.id.equals(id))
				return o;
		return null;
	}

	void note(User u, String type, String title, String content) {
		Note n = new Note();
		n.id = next();
		n.type = type;
		n.title = title;
		n.content = content;
		n.date = now();
		u.notes.add(0, n);
	}

	/** Moves money in or out of the balance and keeps the record that the wallet lists. */
	void book(User u, String officeId, String type, long fen, String tradeNo) {
		u.balance += fen;
		u.records.add(0, map("id", next(), "office_id", officeId, "trade_no", tradeNo, "type", type, "date", now(),
				"amt", String.valueOf(fen), "status", "1", "acc_balance", String.valueOf(u.balance), "member_id", u.id));
	}

	// ---- crypto: the app's signing and its AES text scheme ----

	static String sha1(String text) {
		return hex(digest("SHA-1", text.getBytes(StandardCharsets.UTF_8)));
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	static byte[] digest(String algorithm, byte[] bytes) {
		try {
			return MessageDigest.getInstance(algorithm).digest(bytes);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	/** The signature NetUtils.getRequsetURL adds: SHA-1 hex of the sorted app key, timestamp and nonce. */
	boolean signed(Map<String, String> query) {
		String[] parts = { data.app_key, query.get("timestamp"), query.get("nonce") };
		if (parts[1] == null || parts[2] == null)
			return false;
		Arrays.sort(parts);
		return sha1(String.join("", parts)).equals(query.get("signature"));
	}

	/** AES/ECB/PKCS5Padding keyed by the MD5 of the key text, as the app's AesCipher. */
	private static byte[] aes(int mode, String key, byte[] input) throws java.security.GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(digest("MD5", key.getBytes(StandardCharsets.UTF_8)), "AES"));
		return cipher.doFinal(input);
	}

	/** What NetUtils.decryptData reads back: AES of the Base64 of the text, as Base64 text. */
	static String seal(String text, String key) {
		try {
			byte[] inner = Base64.getEncoder().encode(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, inner));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Inverts NetUtils.encryptData: AES with the key, then the Base64 that the app wrapped in lines,
	 * with "/" written as "_" and its "=" padding dropped. Null when the key does not fit.
	 */
	static String open(String sealed, String key) {
		try {
			String inner = new String(aes(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(sealed)),
					StandardCharsets.UTF_8).replace('_', '/').replaceAll("\\s", "");
			inner += "===".substring(0, (4 - inner.length() % 4) % 4);
			byte[] plain = Base64.getDecoder().decode(inner);
			String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
			return text.startsWith("{") || text.contains("=") ? text : null;
		} catch (java.security.GeneralSecurityException | IllegalArgumentException | CharacterCodingException e) {
			return null;
		}
	}

	/** "k1=v1&k2=v2", as CommonUtil.ModelToEncrypt and wrapRequestParams join it (nothing URL-encoded). */
	static Map<String, String> form(String text) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return m;
	}

	/** A plain picture of one colour ("RRGGBB"): the shop's product pictures are placeholders. */
	static byte[] picture(String colour) {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++)
			image.setRGB(i % 64, i / 64, Integer.parseInt(colour, 16));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- start-up ----

	/** The init request (unsigned): the nearest office, or the office of the given address, and where to call next. */
	Object init(Map<String, String> q) {
		double[] at = coordinates(q.get("longitude"), q.get("latitude"));
		User owner = addressOwner(q.get("address_id"));
		Address a = owner == null ? null : owner.address(q.get("address_id"));
		Office office = a == null ? null : office(a.office_id);
		if (office == null)
			office = nearest(at);
		Map<String, Object> d = map("server_time", System.currentTimeMillis() / 1000, "app_key", data.app_key,
				"banners", banners(), "server_url", base, "qiniu_url", base + "files/",
				"custmer_service_phone", data.service_phones, "app_version",
				data.version == null ? null : data.version.name);
		long vCode = q.get("vCode") == null ? Long.MAX_VALUE : number(q.get("vCode"), "vCode");
		if (data.version != null && data.version.id > vCode)
			d.put("version", map("id", String.valueOf(data.version.id), "version_id", String.valueOf(data.version.id),
					"version_code", data.version.name, "package_url", url(data.version.package_file), "device_id",
					"android", "upgrade_point", data.version.note));
		if (a != null)
			d.put("address", map("id", a.id, "consignee_address", a.consignee_address, "consignee_area",
					a.consignee_area, "contact_phone", a.contact_phone, "office_id", a.office_id, "office_name",
					officeName(a.office_id)));
		d.put("office", map("province", office.province, "city", office.city, "district", office.district, "detail",
				office.detail, "loc", List.of(String.valueOf(office.lng), String.valueOf(office.lat)), "dis",
				at == null ? null : km(distance(office, at)), "discount", office.discount, "office_id", office.id,
				"office_name", office.name));
		return ok("200", "成功", d);
	}

	List<Map<String, Object>> banners() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Banner b : data.banners)
			list.add(map("id", b.id, "activity_name", b.title, "activity_type", "1", "activity_title", b.title,
					"activity_http", link(b.link), "attach_ids", List.of(url(b.picture))));
		return list;
	}

	static double[] coordinates(String lng, String lat) {
		try {
			return new double[] { Double.parseDouble(lng), Double.parseDouble(lat) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Kilometres on the earth's surface between an office and {lng, lat}. */
	static double distance(Office o, double[] at) {
		double dLat = Math.toRadians(at[1] - o.lat), dLng = Math.toRadians(at[0] - o.lng);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(o.lat)) * Math.cos(Math.toRadians(at[1])) * Math.pow(Math.sin(dLng / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	static String km(double d) {
		return String.format("%.2f", d);
	}

	Office nearest(double[] at) {
		Office best = data.offices.get(0);
		if (at != null)
			for (Office o : data.offices)
				if (distance(o, at) < distance(best, at))
					best = o;
		return best;
	}

	/** The nearest office whose delivery scope holds the place, or null. */
	Office serving(double[] at) {
		Office o = at == null ? null : nearest(at);
		return o != null && distance(o, at) <= o.scope ? o : null;
	}

	String officeName(String id) {
		Office o = office(id);
		return o == null ? "暂无门店" : o.name;
	}

	// ---- accounts ----

	Object sms(String mobile) {
		if (!mobile.matches("1\\d{10}"))
			throw fail("422", "手机号码格式不正确");
		String code = String.format("%06d", RANDOM.nextInt(1_000_000));
		smsCodes.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis() + SMS_LIFE) });
		// No text message is sent: the code only reaches the server console, so a tester reads it
		// there or through smsCode.
		System.out.println("[shop] SMS to " + mobile + ": your verification code is " + code);
		return ok("200", "验证码已发送", null);
	}

	/** The last SMS code sent to this mobile, as the console shows it (for tests in-process). */
	String smsCode(String mobile) {
		String[] sent = smsCodes.get(mobile);
		return sent == null ? null : sent[0];
	}

	private void checkSms(String mobile, String code) {
		String[] sent = mobile == null ? null : smsCodes.get(mobile);
		if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < System.currentTimeMillis())
			throw fail("415", "验证码不正确");
		smsCodes.remove(mobile);
	}

	User byMobile(String mobile) {
		for (User u : users.values())
			if (mobile != null && mobile.equals(u.mobile))
				return u;
		return null;
	}

	/** The user as UserModel names it; with a fresh session token, sealed as NetUtils.decryptData reads it. */
	Map<String, Object> userView(User u, boolean signIn) {
		if (signIn)
			u.token = randomHex(16);
		int coupons = 0, unread = 0;
		for (UserCoupon c : u.coupons)
			if (unusable(c, null, null, -1) == null)
				coupons++;
		for (Note n : u.notes)
			if (!n.read)
				unread++;
		return map("id", u.id, "mobile", u.mobile, "nickname", u.nickname, "head_image", u.head_image, "sex", u.sex,
				"openid_wx", u.openid_wx, "channel_id", u.channel_id, "balance", String.valueOf(u.balance), "coupon",
				String.valueOf(coupons), "credits", String.valueOf(u.credits), "usertype", "1", "userlevel", "1",
				"new_notify", unread, "token", signIn ? seal(u.token, data.app_key) : null);
	}

	private User newUser() {
		User u = new User(next());
		users.put(u.id, u);
		for (CouponKind k : data.coupons)
			if (k.on_register)
				giveCoupon(u, k);
		note(u, "6", "欢迎加入", "欢迎您成为我们的会员，新人优惠券已放入您的账户，可在“我的-优惠券”中查看，结算时选用。"
				+ "下单时请选择收货地址与配送时间；月卡订单可随时申请停送或退订结算；余额在“我的钱包”充值。如有疑问，请在“帮助”页联系客服。");
		return u;
	}

	Object register(Map<String, String> f, String smsCode) {
		checkSms(f.get("mobile"), smsCode);
		if (byMobile(f.get("mobile")) != null)
			throw fail("422", "该手机号已注册");
		if (blank(f.get("password")))
			throw fail("422", "密码不能为空");
		User u = newUser();
		u.mobile = f.get("mobile");
		u.password = sha1(f.get("password"));
		u.nickname = "用户" + u.mobile.substring(u.mobile.length() - 4);
		u.channel_id = f.get("channel_id");
		return ok("201", "注册成功", userView(u, true));
	}

	Object login(Map<String, String> f) {
		User u = byMobile(f.get("mobile"));
		if (u == null)
			throw fail("404", "用户不存在");
		if (f.get("password") == null || !sha1(f.get("password")).equals(u.password))
			throw fail("422", "密码错误");
		u.channel_id = f.get("channel_id");
		return ok("200", "登录成功", userView(u, true));
	}

	Object resetPassword(Map<String, String> f, String smsCode) {
		User u = byMobile(f.get("mobile"));
		if (u == null)
			throw fail("404", "用户不存在");
		if (blank(f.get("password")))
			throw fail("422", "密码不能为空");
		checkSms(f.get("mobile"), smsCode);
		u.password = sha1(f.get("password"));
		return ok("201", "密码已重置", userView(u, true));
	}

	Object wxLogin(Map<String, String> f) {
		if (blank(f.get("openid")))
			throw fail("422", "缺少微信用户标识");
		User u = null;
		for (User each : users.values())
			if (f.get("openid").equals(each.openid_wx))
				u = each;
		if (u == null) {
			u = newUser();
			u.openid_wx = f.get("openid");
			u.nickname = f.get("nickname");
			u.head_image = f.get("head_image");
			u.sex = f.get("sex");
		}
		u.channel_id = f.get("channel_id");
		return ok("201", "登录成功", userView(u, true));
	}

	Object logout(String id) {
		User u = users.get(id);
		if (u == null)
			throw fail("404", "用户不存在");
		u.token = null;
		return ok("204", "退出成功", null);
	}

	Object profile(String id) {
		return ok("200", "成功", userView(active(id), false));
	}

	Object editProfile(User u, Map<String, String> f) {
		if (f.containsKey("nickname")) {
			if (blank(f.get("nickname")))
				throw fail("422", "昵称不能为空");
			u.nickname = f.get("nickname");
		}
		if (!blank(f.get("head_image")))
			u.head_image = f.get("head_image");
		if (!blank(f.get("sex")))
			u.sex = f.get("sex");
		return ok("201", "修改成功", userView(u, false));
	}

	// ---- addresses and offices ----

	Map<String, Object> addressView(User u, Address a) {
		return map("id", a.id, "office_id", a.office_id, "member_id", u.id, "consignee", a.consignee, "contact_phone",
				a.contact_phone, "consignee_area", a.consignee_area, "consignee_address", a.consignee_address,
				"consignee_sex", a.consignee_sex, "longitude", a.longitude, "latitude", a.latitude, "is_default",
				a.is_default, "office_name", officeName(a.office_id));
	}

	Object addresses(User u) {
		if (u.addresses.isEmpty())
			throw fail("404", "还没有收货地址");
		List<Object> list = new ArrayList<>();
		for (Address a : u.addresses)
			list.add(addressView(u, a));
		return ok("200", "成功", list);
	}

	/** Adds an address (a == null) or changes one; a place that moved gets the office that serves it now. */
	Object saveAddress(User u, Address a, Map<String, String> f) {
		boolean added = a == null;
		if (added) {
			a = new Address();
			a.id = next();
			a.is_default = u.addresses.isEmpty() ? "1" : "0";
		}
		for (String field : List.of("consignee", "contact_phone", "consignee_address"))
			if (f.containsKey(field) ? blank(f.get(field)) : added)
				throw fail("422", "请填写完整的收货信息");
		a.consignee = f.getOrDefault("consignee", a.consignee);
		a.contact_phone = f.getOrDefault("contact_phone", a.contact_phone);
		a.consignee_sex = f.getOrDefault("consignee_sex", a.consignee_sex);
		a.consignee_area = f.getOrDefault("consignee_area", a.consignee_area);
		a.consignee_address = f.getOrDefault("consignee_address", a.consignee_address);
		if (f.containsKey("longitude") && f.containsKey("latitude") || added) {
			a.longitude = f.get("longitude");
			a.latitude = f.get("latitude");
			Office o = serving(coordinates(a.longitude, a.latitude));
			a.office_id = o == null ? "-1" : o.id;
		}
		if (added)
			u.addresses.add(a);
		return ok("201", added ? "添加成功" : "修改成功", addressView(u, a));
	}

	Address ownAddress(User u, String id) {
		Address a = u.address(id);
		if (a == null)
			throw fail("404", "收货地址不存在");
		return a;
	}

	Object deleteAddress(User u, String id) {
		u.addresses.remove(ownAddress(u, id));
		return ok("201", "删除成功", null);
	}

	User addressOwner(String addressId) {
		for (User u : users.values())
			if (addressId != null && u.address(addressId) != null)
				return u;
		return null;
	}

	/** The offices whose delivery scope holds the address, nearest first; its own office is marked isBang 1. */
	Object nearOffices(String addressId) {
		User owner = addressOwner(addressId);
		if (owner == null)
			throw fail("404", "收货地址不存在");
		Address a = active(owner.id).address(addressId);
		double[] at = coordinates(a.longitude, a.latitude);
		List<Office> near = new ArrayList<>();
		for (Office o : data.offices)
			if (at != null && distance(o, at) <= o.scope)
				near.add(o);
		if (near.isEmpty())
			throw fail("404", "该地址附近没有合适的门店");
		near.sort((x, y) -> Double.compare(distance(x, at), distance(y, at)));
		List<Object> nears = new ArrayList<>();
		for (Office o : near)
			nears.add(map("office_id", o.id, "office_name", o.name, "detail", o.detail, "dis", km(distance(o, at)),
					"province", o.province, "city", o.city, "district", o.district, "isBang",
					o.id.equals(a.office_id) ? 1 : 0, "loc", List.of(String.valueOf(o.lng), String.valueOf(o.lat)),
					"deliveryScope", km(o.scope)));
		return ok("200", "成功", map("id", a.id, "name", a.consignee, "address",
				(a.consignee_area == null ? "" : a.consignee_area) + a.consignee_address, "address_id", a.id,
				"nears", nears));
	}

	Object changeOffice(User u, String addressId, String officeId) {
		Address a = ownAddress(u, addressId);
		if (office(officeId) == null)
			throw fail("404", "门店不存在");
		a.office_id = officeId;
		return ok("201", "门店已切换", addressView(u, a));
	}

	Object officeInfo(String id) {
		Office o = office(id);
		if (o == null)
			throw fail("404", "门店不存在");
		return ok("200", "成功", map("name", o.name, "address", o.province + o.city + o.district + o.detail,
				"longitude", String.valueOf(o.lng), "latitude", String.valueOf(o.lat)));
	}

	// ---- coupons ----

	UserCoupon giveCoupon(User u, CouponKind k) {
		UserCoupon c = new UserCoupon();
		c.id = next();
		c.user = u.id;
		c.kind = k;
		c.start = LocalDate.now();
		c.end = c.start.plusDays(k.days);
		u.coupons.add(c);
		return c;
	}

	/** Why the coupon can't pay for this office, these products and this goods total (-1: not asked); null when it can. */
	String unusable(UserCoupon c, String officeId, Set<String> productIds, long total) {
		CouponKind k = c.kind;
		if (c.order != null)
			return "已使用";
		if (LocalDate.now().isAfter(c.end))
			return "已过期";
		if (officeId != null && !blank(k.office_ids) && !List.of(k.office_ids.split(",")).contains(officeId))
			return "本门店不可用";
		if (productIds != null && !blank(k.product_ids)
				&& Collections.disjoint(List.of(k.product_ids.split(",")), productIds))
			return "所选商品不可用";
		if (total >= 0 && total < k.full)
			return "未满" + yuan(k.full) + "元";
		return null;
	}

	Map<String, Object> couponView(UserCoupon c, String why) {
		CouponKind k = c.kind;
		return map("id", c.id, "name", k.name, "cut", yuan(k.face_value), "face_value", String.valueOf(k.face_value),
				"start_date", c.start.format(DAY), "end_date", c.end.format(DAY), "full", String.valueOf(k.full),
				"state", c.order == null ? "0" : "1", "type", k.type, "code", k.code, "office_ids", k.office_ids,
				"product_ids", k.product_ids, "member_id", c.user, "remarks", k.remarks, "isUseable",
				why == null ? "1" : "0", "message", why == null ? "满" + yuan(k.full) + "元可用" : why);
	}

	/** The user's unused coupons; product_id may name products or an order (whose products count). */
	Object coupons(User u, Map<String, String> q) {
		Set<String> products = blank(q.get("product_id")) ? null : new HashSet<>();
		if (products != null) {
			for (String id : q.get("product_id").split(",")) {
				Sales.Order o = orders.get(id);
				if (o != null && o.user.equals(u.id))
					o.lines.forEach(l -> products.add(l.product.id));
				else
					products.add(id);
			}
		}
		List<Object> list = new ArrayList<>();
		for (UserCoupon c : u.coupons)
			if (c.order == null)
				list.add(couponView(c, unusable(c, blank(q.get("office_id")) ? null : q.get("office_id"), products, -1)));
		List<Object> page = page(list, q, 10);
		if (page == null)
			throw fail("404", "没有更多优惠券");
		return ok("200", "成功", page);
	}

	Object coupon(String id) {
		for (User u : users.values())
			if (u.coupon(id) != null)
				return ok("200", "成功", couponView(u.coupon(id), unusable(u.coupon(id), null, null, -1)));
		throw fail("404", "优惠券不存在");
	}

	Object redeem(User u, String code) {
		for (CouponKind k : data.coupons)
			if (!blank(k.code) && k.code.equalsIgnoreCase(code.trim())) {
				if (!u.redeemed.add(k.id))
					throw fail("422", "您已兑换过该优惠码");
				giveCoupon(u, k);
				return ok("200", "兑换成功", null);
			}
		throw fail("404", "优惠码无效");
	}

	// ---- messages ----

	Object notes(User u, Map<String, String> q) {
		List<Note> page = page(u.notes, q, 10);
		if (page == null)
			throw fail("404", "没有更多消息");
		List<Object> list = new ArrayList<>();
		for (Note n : page) {
			list.add(map("id", n.id, "member_id", u.id, "title", n.title, "content", n.content, "create_date", n.date,
					"type", n.type, "status", n.read ? "1" : "0"));
			n.read = true;
		}
		return ok("200", "成功", list);
	}

	// ---- wallet ----

	Object rechargeRules(String officeId) {
		if (office(officeId) == null)
			throw fail("404", "门店不存在");
		return ok("200", "成功", map("rules", data.recharge_rules, "order_id", null));
	}

	Object records(User u, Map<String, String> q) {
		List<Map<String, Object>> page = page(u.records, q, 10);
		if (page == null)
			throw fail("404", "没有更多记录");
		return ok("200", "成功", page);
	}

	/** A pending recharge; the balance grows only when a payment confirms it, which no stand-in does. */
	Object recharge(String officeId, String userId, String fen, boolean alipay) {
		User u = active(userId);
		long amount = number(fen, "充值金额");
		if (office(officeId) == null)
			throw fail("404", "门店不存在");
		if (amount <= 0)
			throw fail("422", "充值金额不正确");
		String tradeNo = "R" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + next();
		recharges.add(map("trade_no", tradeNo, "member_id", u.id, "office_id", officeId, "total_fee", amount,
				"channel", alipay ? "alipay" : "wx", "paid", false));
		return ok("201", "充值订单已创建", alipay ? map("trade_no", tradeNo, "total_fee", String.valueOf(amount))
				: prepay(tradeNo));
	}

	/** The WeChat prepay answer (WXPayModel), signed with the merchant key as WeChat signs it. */
	Map<String, Object> prepay(String tradeNo) {
		// prepay_id is built here from the trade number, so no WeChat Pay order exists behind it
		// and no payment through it can complete.
		Map<String, Object> m = new java.util.TreeMap<>(map("appid", data.pay.appid, "mch_id", data.pay.mch_id,
				"nonce_str", randomHex(16), "prepay_id", "wx" + tradeNo, "trade_type", "APP"));
		StringBuilder sb = new StringBuilder();
		m.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
		m.put("sign", hex(digest("MD5", (sb + "key=" + data.pay.key).getBytes(StandardCharsets.UTF_8))).toUpperCase());
		return m;
	}

	// ---- uploads ----

	Object uploadToken(String fileName) {
		String token = randomHex(20);
		uploadTokens.put(token, new String[] { fileName, String.valueOf(System.currentTimeMillis() + UPLOAD_LIFE) });
		return ok("200", "成功", map("uploadToken", token));
	}

	/** Whether the token was issued here, is still valid and covers this key. */
	boolean mayUpload(String token, String key) {
		String[] t = token == null ? null : uploadTokens.get(token);
		return t != null && Long.parseLong(t[1]) > System.currentTimeMillis() && (t[0] == null || t[0].equals(key));
	}

	// ---- pages that the app's web views open ----

	String html(String name) {
		String body = data.pages.get(name);
		if (body == null)
			throw fail("404", "页面不存在");
		return body;
	}

	String feedbackForm(String mobile) {
		return html("add_feedback") + "<form method=\"post\"><input type=\"hidden\" name=\"mobile\" value=\""
				+ (mobile == null ? "" : mobile.replaceAll("[^0-9]", "")) + "\"><textarea name=\"content\"></textarea>"
				+ "<button type=\"submit\">提交</button></form>";
	}

	String saveFeedback(Map<String, String> f) {
		if (blank(f.get("content")))
			return feedbackForm(f.get("mobile")) + "<p>请填写反馈内容</p>";
		feedback.add(Map.of("mobile", f.getOrDefault("mobile", ""), "content", f.get("content"), "date", now()));
		System.out.println("[shop] feedback from " + f.getOrDefault("mobile", "?") + ": " + f.get("content"));
		return "<p>感谢您的反馈，我们会尽快处理。</p>";
	}
}
