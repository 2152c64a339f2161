/*
 * Part of the stand-in for the shop's backend (see ShopServer): the catalogue, orders and their
 * payment, month orders (delivery calendar, stops, cancellation), credits and reviews,
 * on the state that Shop keeps. Order states follow the app's labels: 1 cancelled, 2 unpaid,
 * 3 to send, 4 to receive, 5 to review, 6 refund asked, 200 done; month orders 20 delivering,
 * 21 closing asked, 22 closed. Time moves an order on: a paid (or cash) order is sent when its
 * delivery time comes; a month order delivers each scheduled day once the day has passed.
 */
package com.melvitia.server;

import com.melvitia.server.Shop.Office;
import com.melvitia.server.Shop.Product;
import com.melvitia.server.Shop.Standard;
import com.melvitia.server.Shop.User;
import com.melvitia.server.Shop.UserCoupon;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.melvitia.server.Shop.blank;
import static com.melvitia.server.Shop.fail;
import static com.melvitia.server.Shop.map;
import static com.melvitia.server.Shop.ok;

final class Sales {
	/** Which order states each list tab of the app shows; other values name one state. */
	private static final Map<String, Set<String>> TABS = Map.of("31", Set.of("3", "4"), "32", Set.of("6", "7", "8"),
			"20", Set.of("2", "20", "21"), "200", Set.of("200", "22", "1"));

	static final class Line {
		Product product;
		Standard standard;
		long price;
		int quantity;
		boolean reviewed;
	}

	static final class Order {
		String id, no, user, office, type, state, payMethod, payLabel, methods, discount, pickup, advance, rule,
				remarks, consignee, mobile, address, isAuto = "1", refundRemarks, prepay;
		LocalDateTime created, paid;
		final List<Line> lines = new ArrayList<>();
		long goods, shipping, couponFace, payPrice;
		int credits, windowDays;
		UserCoupon coupon;
		List<LocalDate> days = List.of();
		final Map<LocalDate, String> stops = new HashMap<>();
		LocalDate cancelled;

		boolean month() {
			return "1".equals(type);
		}
	}

	/** The order as CommonUtil.OrderToJson writes ComplexPlayOrderData. */
	static final class OrderForm {
		String office_id, order_type, address_id, pay_method, coupon_id, is_credit, advance_date, advance_rule, remarks,
				order_price, pickup_type, order_days;
		List<Item> products;
	}

	static final class Item {
		String product_id, standard_id;
		int quantity;
	}

	static final class Review {
		String id, user, order, product, content, is_good, date;
		List<String> images;
	}

	private final Shop shop;
	private final List<Review> reviews = new ArrayList<>();

	Sales(Shop shop) {
		this.shop = shop;
	}

	static String str(long n) {
		return String.valueOf(n);
	}

	static String time(LocalDateTime t) {
		return t == null ? null : t.format(Shop.TIME);
	}

	// ---- the catalogue ----

	Product product(String id) {
		for (Product p : shop.data.products)
			if (p.id.equals(id))
				return p;
		return null;
	}

	private Office officeOr404(String id) {
		Office o = shop.office(id);
		if (o == null)
			throw fail("404", "该地区暂未开通服务");
		return o;
	}

	private static boolean sells(Office o, Product p) {
		return p.offices == null || p.offices.contains(o.id);
	}

	/** What the office sells, by category; goods with no category are only exchanged for credits. */
	private List<Product> catalogue(Office o) {
		List<String> order = new ArrayList<>();
		shop.data.categories.forEach(c -> order.add(c.id));
		List<Product> list = new ArrayList<>();
		for (Product p : shop.data.products)
			if (sells(o, p) && order.contains(p.category))
				list.add(p);
		list.sort(Comparator.comparingInt(p -> order.indexOf(p.category)));
		return list;
	}

	private List<Review> reviewsOf(String productId) {
		List<Review> list = new ArrayList<>();
		for (Review r : reviews)
			if (r.product.equals(productId))
				list.add(0, r);
		return list;
	}

	/** A product as the app's Goods names its fields. */
	Map<String, Object> goods(Product p, String officeId) {
		List<Object> standards = new ArrayList<>();
		for (Standard s : p.standards)
			standards.add(map("id", s.id, "standard_id", s.id, "code", s.code, "name", s.name, "sell_price",
					str(s.sell_price), "original_price", str(s.original_price), "stock", s.stock));
		Shop.Category category = null;
		for (Shop.Category c : shop.data.categories)
			if (c.id.equals(p.category))
				category = c;
		List<Review> said = reviewsOf(p.id);
		List<String> images = new ArrayList<>();
		p.pictures.forEach(name -> images.add(shop.url(name)));
		return map("id", p.id, "name", p.name, "code", p.code, "cate_id", p.category, "office_id", officeId, "brand",
				p.brand, "presell", p.presell, "pay_method", p.pay_method, "get_num", p.get_num, "delivery_time",
				p.delivery_time, "market_able", "0", "is_top", p.top ? "1" : "0", "sell_price", str(p.sell_price),
				"original_price", str(p.original_price), "detail", blank(p.detail) ? null : "/pages/product/" + p.id,
				"standards", standards, "reviewTotal", String.valueOf(said.size()), "review",
				said.isEmpty() ? null : reviewSummary(said.get(0)), "category",
				category == null ? null : map("id", category.id, "name", category.name, "remarks", category.remarks),
				"type", p.type, "tag_01", tag(p, 0), "tag_02", tag(p, 1), "tag_03", tag(p, 2), "unit", p.unit,
				"virtual_num", String.valueOf(p.sold), "intro", p.intro, "stock", p.stockTotal(), "image", images,
				"convert_credits", String.valueOf(p.convert_credits));
	}

	private static String tag(Product p, int i) {
		return i < p.tags.size() ? p.tags.get(i) : "";
	}

	private Map<String, Object> reviewSummary(Review r) {
		User u = shop.users.get(r.user);
		List<String> urls = new ArrayList<>();
		r.images.forEach(name -> urls.add(shop.url(name)));
		return map("id", r.id, "content", r.content, "nickname", u.nickname, "head_image", shop.url(u.head_image),
				"order_id", r.order, "product_id", r.product, "image", urls, "images", String.join(",", r.images),
				"member_id", u.id, "is_approved", "1", "is_good", r.is_good);
	}

	private static Map<String, Object> delivery(Office o) {
		return map("delivery_fee", str(o.delivery_fee), "free_shipping", str(o.free_shipping), "discount", o.discount,
				"lowest_price", str(o.lowest_price), "isyouhui", !"1".equals(o.discount));
	}

	Object top(String officeId) {
		Office o = officeOr404(officeId);
		List<Object> top1 = new ArrayList<>(), top2 = new ArrayList<>(), ads = new ArrayList<>();
		for (Shop.Promote promote : shop.data.promotes) {
			Product p = product(promote.product);
			if (p != null && sells(o, p))
				top1.add(map("image", List.of(shop.url(promote.picture)), "id", p.id, "type", p.type));
		}
		for (Product p : catalogue(o))
			if (p.top)
				top2.add(goods(p, o.id));
		for (Shop.Ad ad : shop.data.ads)
			ads.add(map("sort", String.valueOf(ads.size() + 1), "activity_http", shop.link(ad.link), "image",
					List.of(shop.url(ad.picture)), "remarks", ad.remarks, "id", ad.id));
		return ok("200", "成功", map("banners", shop.banners(), "delivery", delivery(o), "act",
				map("ACT02", shop.link(shop.data.act.get("ACT02")), "ACT04", shop.link(shop.data.act.get("ACT04"))),
				"ads", ads, "top1", top1, "top2", top2));
	}

	/** Category "0" is everything the office sells. */
	Object list(String officeId, String categoryId) {
		Office o = officeOr404(officeId);
		List<Object> list = new ArrayList<>();
		for (Product p : catalogue(o))
			if ("0".equals(categoryId) || p.category.equals(categoryId))
				list.add(goods(p, o.id));
		return ok("200", "成功", map("date", list, "delivery", delivery(o)));
	}

	Object advert(String adId) {
		for (Shop.Ad ad : shop.data.ads)
			if (ad.id.equals(adId)) {
				List<Object> list = new ArrayList<>();
				for (String id : ad.products)
					if (product(id) != null)
						list.add(goods(product(id), null));
				return ok("200", "成功", list);
			}
		throw fail("404", "该活动已结束");
	}

	Object detail(String productId) {
		Product p = product(productId);
		if (p == null)
			throw fail("404", "商品不存在");
		return ok("200", "成功", goods(p, null));
	}

	Object stocks(String ids) {
		List<Object> list = new ArrayList<>();
		for (String id : blank(ids) ? new String[0] : ids.split(",")) {
			Product p = product(id.trim());
			if (p != null)
				list.add(map("productid", p.id, "pname", p.name, "stock", String.valueOf(p.stockTotal()), "sell_price",
						str(p.sell_price), "standards", goods(p, null).get("standards")));
		}
		return ok("200", "成功", list);
	}

	Object creditGoods(String officeId) {
		Office o = officeOr404(officeId);
		List<Object> list = new ArrayList<>();
		for (Product p : shop.data.products)
			if (p.convert_credits > 0 && sells(o, p))
				list.add(goods(p, o.id));
		return ok("200", "成功", list);
	}

	/** Goods whose name holds the term; sortby "price" (cheapest first), "sales" (best sold first), else as listed. */
	Object search(String officeId, String term, String sortBy) {
		Office o = officeOr404(officeId);
		if (blank(term))
			throw fail("422", "请输入要搜索的商品");
		List<Product> found = new ArrayList<>();
		for (Product p : catalogue(o))
			if (p.name.toLowerCase().contains(term.trim().toLowerCase()))
				found.add(p);
		if ("price".equals(sortBy))
			found.sort(Comparator.comparingLong(p -> p.sell_price));
		else if ("sales".equals(sortBy))
			found.sort(Comparator.comparingInt((Product p) -> p.sold).reversed());
		if (found.isEmpty())
			throw fail("404", "没有找到相关商品");
		List<Object> list = new ArrayList<>();
		found.forEach(p -> list.add(goods(p, o.id)));
		return ok("200", "成功", list);
	}

	String productPage(String productId) {
		Product p = product(productId);
		if (p == null)
			throw fail("404", "商品不存在");
		StringBuilder html = new StringBuilder("<h2>" + p.name + "</h2>");
		p.pictures.forEach(name -> html.append("<img src=\"").append(shop.url(name)).append("\" width=\"100%\">"));
		return html.append(blank(p.detail) ? "<p>" + p.intro + "</p>" : p.detail).toString();
	}

	// ---- orders ----

	/** Delivery days of a month order: the window from its start, filtered by the day rule (d of "d;t"). */
	static List<LocalDate> schedule(LocalDate start, int windowDays, String dayRule) {
		List<LocalDate> days = new ArrayList<>();
		for (int i = 0; i < windowDays; i++) {
			LocalDate d = start.plusDays(i);
			boolean weekend = d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
			boolean take = switch (dayRule) {
			case "1" -> !weekend;
			case "2" -> weekend;
			case "3" -> d.getDayOfMonth() % 2 == 1;
			case "4" -> d.getDayOfMonth() % 2 == 0;
			default -> true;
			};
			if (take)
				days.add(d);
		}
		return days;
	}

	/** Checks the order against stock, prices, coupon, credits, address and office; stores it and answers its pay data. */
	Object buy(User u, String text) {
		OrderForm f;
		try {
			f = Shop.GSON.fromJson(text, OrderForm.class);
		} catch (RuntimeException e) {
			throw fail("422", "订单格式不正确");
		}
		Office office = shop.office(f.office_id);
		if (office == null)
			throw fail("422", "该地址暂未开通服务");
		Shop.Address address = u.address(f.address_id);
		if (address == null)
			throw fail("422", "请选择收货地址");
		if (f.products == null || f.products.isEmpty())
			throw fail("422", "请选择要购买的商品");
		Order o = new Order();
		o.type = "1".equals(f.order_type) ? "1" : "0";
		o.payMethod = f.pay_method == null ? "1" : f.pay_method;
		// the pay code each product must allow: balance 3, online 1 (WeChat) or 2 (Alipay), cash 4
		String payCode = switch (o.payMethod) {
		case "0" -> "3";
		case "1" -> "1";
		default -> "4";
		};
		if (o.month()) {
			LocalDate start;
			try {
				start = LocalDate.parse(f.advance_date, Shop.DAY);
			} catch (RuntimeException e) {
				throw fail("422", "请选择配送开始日期");
			}
			o.windowDays = (int) Shop.number(String.valueOf(f.order_days), "配送天数");
			o.rule = blank(f.advance_rule) ? "0;0" : f.advance_rule;
			if (!start.isAfter(LocalDate.now()) || o.windowDays < 1 || o.windowDays > 400)
				throw fail("422", "配送日期不正确");
			o.days = schedule(start, o.windowDays, o.rule.split(";")[0]);
			if (o.days.isEmpty())
				throw fail("422", "所选日期内没有配送日");
		}
		Set<String> methods = new LinkedHashSet<>(List.of("1", "2", "3", "4"));
		for (Item item : f.products) {
			Product p = product(item.product_id);
			if (p == null || !sells(office, p) || p.category == null)
				throw fail("422", "商品已下架");
			if (o.month() == "0".equals(p.type))
				throw fail("422", p.name + (o.month() ? "不是月卡商品" : "是月卡商品，请单独下单"));
			Standard s = p.standards.isEmpty() ? null : p.standard(item.standard_id);
			if (!p.standards.isEmpty() && s == null)
				throw fail("422", "请选择" + p.name + "的规格");
			if (item.quantity < 1 || p.get_num > 0 && item.quantity > p.get_num)
				throw fail("422", p.name + (item.quantity < 1 ? "数量不正确" : "限购" + p.get_num + p.unit));
			if (!"1".equals(p.presell) && (s == null ? p.stock : s.stock) < item.quantity)
				throw fail("422", p.name + "库存不足");
			if (!"0".equals(p.pay_method))
				methods.retainAll(List.of(p.pay_method.split(",")));
			Line line = new Line();
			line.product = p;
			line.standard = s;
			line.price = s == null ? p.sell_price : s.sell_price;
			line.quantity = item.quantity;
			o.lines.add(line);
			o.goods += line.price * line.quantity * Math.max(1, o.days.size());
		}
		if (!methods.contains(payCode) && !(payCode.equals("1") && methods.contains("2")))
			throw fail("422", "所选商品不支持该支付方式");
		o.methods = String.join(",", methods);
		o.pickup = "1".equals(f.pickup_type) ? "1" : "2";
		if (!o.month() && o.pickup.equals("2")) {
			if (o.goods < office.lowest_price)
				throw fail("422", "未满起送价" + Shop.yuan(office.lowest_price) + "元");
			o.shipping = o.goods < office.free_shipping ? office.delivery_fee : 0;
		}
		String discount = blank(office.discount) ? "1" : office.discount;
		long due = o.goods + o.shipping;
		if (o.payMethod.equals("0"))
			due -= discountOff(o.goods, discount);
		o.discount = o.payMethod.equals("0") || o.month() && payCode.equals("4") ? discount : "1";
		if (!blank(f.coupon_id) && !"0".equals(f.coupon_id)) {
			UserCoupon c = u.coupon(f.coupon_id);
			String why = c == null ? "优惠券不存在" : shop.unusable(c, office.id, productIds(o), o.goods);
			if (why != null)
				throw fail("422", "优惠券不可用：" + why);
			o.coupon = c;
			o.couponFace = c.kind.face_value;
			due -= o.couponFace;
		}
		if ("1".equals(f.is_credit)) {
			o.credits = (int) Math.min(u.credits, Math.max(0, due));
			due -= o.credits;
		}
		o.payPrice = Math.max(0, due);
		if (o.payMethod.equals("0") && u.balance < o.payPrice)
			throw fail("422", "余额不足，请先充值");

		o.id = shop.next();
		o.created = LocalDateTime.now();
		o.no = o.created.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id;
		o.user = u.id;
		o.office = office.id;
		o.advance = f.advance_date;
		o.remarks = f.remarks;
		o.consignee = address.consignee;
		o.mobile = address.contact_phone;
		o.address = (address.consignee_area == null ? "" : address.consignee_area) + address.consignee_address;
		for (Line line : o.lines) {
			if (!o.month() && !"1".equals(line.product.presell)) {
				if (line.standard != null)
					line.standard.stock -= line.quantity;
				else
					line.product.stock -= line.quantity;
			}
			line.product.sold += line.quantity;
		}
		if (o.coupon != null)
			o.coupon.order = o.id;
		u.credits -= o.credits;
		o.state = o.month() ? "20" : "3";
		if (o.payMethod.equals("0")) {
			shop.book(u, office.id, "消费", -o.payPrice, o.no);
			o.payLabel = "余额支付";
			o.paid = o.created;
		} else if (o.payMethod.equals("1")) {
			o.payLabel = "在线支付";
			if (o.payPrice > 0)
				o.state = "2";
			else
				o.paid = o.created;
		} else
			o.payLabel = o.month() ? "后付款" : "货到付款";
		shop.orders.put(o.id, o);
		if (f.order_price != null && !f.order_price.replaceAll("\\.0*$", "").equals(str(o.payPrice)))
			System.out.println("[shop] order " + o.no + ": the app asked " + f.order_price + ", the shop charges " + o.payPrice);
		shop.note(u, "1", "订单提醒",
				"您的订单" + o.no + "已提交" + (o.state.equals("2") ? "，请尽快完成支付。" : "，我们会尽快为您配送。"));
		List<Object> names = new ArrayList<>();
		o.lines.forEach(line -> names.add(map("name", line.product.name)));
		return ok("201", "下单成功", map("order_no", o.no, "id", o.id, "pay_price", str(o.payPrice), "balance",
				str(u.balance), "orderProducts", names));
	}

	private static Set<String> productIds(Order o) {
		Set<String> ids = new HashSet<>();
		o.lines.forEach(line -> ids.add(line.product.id));
		return ids;
	}

	/** When a paid (or cash) order leaves the office: its delivery time, "立即配送", "HH:mm" or "MM-dd HH:mm". */
	private static LocalDateTime dispatchTime(Order o) {
		Matcher m = Pattern.compile("(?:(\\d{1,2})-(\\d{1,2})\\s+)?(\\d{1,2}):(\\d{2})").matcher(String.valueOf(o.advance));
		if (!m.find())
			return o.created;
		try {
			LocalDate day = m.group(1) == null ? o.created.toLocalDate()
					: LocalDate.of(o.created.getYear(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
			return (day.isBefore(o.created.toLocalDate()) ? day.plusYears(1) : day)
					.atTime(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
		} catch (java.time.DateTimeException e) {
			return o.created;
		}
	}

	/** The state of one delivery day as the app's calendars read it: 0/4 to come (4 the first), 1 delivered, 2 stop asked, 5 not delivered. */
	private static String dayCode(Order o, LocalDate d) {
		LocalDate today = LocalDate.now();
		if (o.cancelled != null && !d.isBefore(o.cancelled))
			return "5";
		if (o.stops.containsKey(d))
			return d.isBefore(today) ? "5" : "2";
		if (d.isBefore(today) && !o.state.equals("2") && !o.state.equals("1"))
			return "1";
		return d.equals(o.days.get(0)) ? "4" : "0";
	}

	private static int count(Order o, String code) {
		int n = 0;
		for (LocalDate d : o.days)
			if (dayCode(o, d).equals(code))
				n++;
		return n;
	}

	/** Lets time move the order on: sent at its delivery time; a month order done after its last day. */
	private void advance(Order o) {
		if (!o.month() && o.state.equals("3") && !LocalDateTime.now().isBefore(dispatchTime(o)))
			o.state = "4";
		if (o.month() && (o.state.equals("20") || o.state.equals("21"))
				&& o.days.get(o.days.size() - 1).isBefore(LocalDate.now())) {
			o.state = "200";
			shop.users.get(o.user).credits += o.lines.get(0).product.credits * o.lines.get(0).quantity * count(o, "1");
		}
	}

	/** The order, when it exists and (if a user is named) is that user's; its owner must be signed in. */
	private Order own(String orderId, String userId) {
		Order o = shop.orders.get(orderId);
		if (o == null || userId != null && !o.user.equals(userId))
			throw fail("404", "订单不存在");
		shop.active(o.user);
		advance(o);
		return o;
	}

	private Order month(String orderId) {
		Order o = own(orderId, null);
		if (!o.month())
			throw fail("404", "月卡订单不存在");
		return o;
	}

	private List<Object> lines(Order o, boolean whole) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < o.lines.size(); i++) {
			Line l = o.lines.get(i);
			list.add(map("id", o.id + "-" + (i + 1), "product_id", l.product.id, "product_type", l.product.type,
					"product_standard", l.standard == null ? "" : l.standard.name, "sell_price", str(l.price), "quantity",
					String.valueOf(l.quantity), "pay_price",
					str(whole ? l.price * l.quantity * Math.max(1, o.days.size()) : l.price), "head_image",
					l.product.pictures.isEmpty() ? null : shop.url(l.product.pictures.get(0)), "name", l.product.name,
					"isReview", l.reviewed ? "1" : "0"));
		}
		return list;
	}

	private Map<String, Object> item(Order o) {
		return map("pay_method", o.payLabel, "id", o.id, "order_no", o.no, "sell_price", str(o.goods), "discount",
				o.discount, "pay_price", str(o.payPrice), "pay_time", time(o.paid), "order_state", o.state, "order_type",
				o.type, "coupon_id", o.coupon == null ? "0" : o.coupon.id, "coupon_face", str(o.couponFace), "office_id",
				o.office, "methods", o.methods, "create_date", time(o.created), "orderProducts", lines(o, false));
	}

	Object orders(User u, Map<String, String> q) {
		String type = q.getOrDefault("order_type", "0"), state = q.getOrDefault("order_state", "0");
		List<Object> list = new ArrayList<>();
		for (Order o : shop.orders.values())
			if (o.user.equals(u.id)) {
				advance(o);
				if (o.type.equals(type) && (state.equals("0") || TABS.getOrDefault(state, Set.of(state)).contains(o.state)))
					list.add(0, item(o));
			}
		List<Object> page = Shop.page(list, q, 5);
		if (page == null)
			throw fail("404", "没有更多订单了");
		return ok("200", "成功", page);
	}

	Object order(String orderId, String userId) {
		Order o = own(orderId, userId);
		LocalDate first = o.days.isEmpty() ? null : o.days.get(0), last = o.days.isEmpty() ? null : o.days.get(o.days.size() - 1);
		return ok("200", "成功", map("id", o.id, "order_no", o.no, "order_days", o.month() ? str(o.windowDays) : null,
				"order_type", o.type, "order_state", o.state, "pay_time", time(o.paid), "pay_method", o.payLabel,
				"pay_price", str(o.payPrice), "pay_credits", String.valueOf(o.credits), "delivery_date",
				o.month() ? first.format(Shop.DAY) : o.advance, "delivery_rules", o.rule, "remarks", o.remarks,
				"sell_price", str(o.goods), "coupon_id", o.coupon == null ? "0" : o.coupon.id, "coupon_face",
				str(o.couponFace), "discount", o.discount, "end_date", o.month() ? last.format(Shop.DAY) : null,
				"pickup_type", o.pickup, "methods", o.methods, "consignee", o.consignee, "address", o.address, "mobile",
				o.mobile, "is_auto", o.isAuto, "office_id", o.office, "create_date", time(o.created), "actual_shipping",
				String.format("%.2f", o.shipping / 100.0), "orderProducts", lines(o, true)));
	}

	/** Unpaid: online orders before payment, and cash (后付款) month orders until they are settled. */
	private static boolean payable(Order o) {
		return o.state.equals("2") || o.month() && o.paid == null && (o.state.equals("20") || o.state.equals("21"));
	}

	private static void paid(Order o, String label) {
		o.paid = LocalDateTime.now();
		o.payLabel = label;
		if (o.state.equals("2"))
			o.state = o.month() ? "20" : "3";
	}

	Object useCoupon(String orderId, String userId, String couponId) {
		Order o = own(orderId, userId);
		User u = shop.users.get(o.user);
		if (!payable(o))
			throw fail("422", "订单已支付");
		if (o.coupon != null)
			throw fail("422", "该订单已使用过优惠券");
		UserCoupon c = u.coupon(couponId);
		String why = c == null ? "优惠券不存在" : shop.unusable(c, o.office, productIds(o), o.goods);
		if (why != null)
			throw fail("422", "优惠券不可用：" + why);
		o.coupon = c;
		c.order = o.id;
		o.couponFace = c.kind.face_value;
		o.payPrice = Math.max(0, o.payPrice - o.couponFace);
		return ok("201", "优惠券已使用", map("order_id", o.id, "face_value", str(o.couponFace), "pay_price", str(o.payPrice)));
	}

	/** What the balance discount takes off, as the app works it: price − price × discount, half up to the fen. */
	private static long discountOff(long price, String discount) {
		BigDecimal p = BigDecimal.valueOf(price);
		return p.subtract(p.multiply(new BigDecimal(discount))).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	/** Pays from the balance when it covers the price (less the order's balance discount), else refuses. */
	Object payByBalance(String orderId, String userId) {
		Order o = own(orderId, userId);
		User u = shop.users.get(o.user);
		if (!payable(o))
			throw fail("422", "该订单无需支付");
		long charge = o.discount.equals("1") ? o.payPrice
				: Math.max(0, o.payPrice - discountOff(o.payPrice + o.couponFace, o.discount));
		if (u.balance < charge)
			throw fail("422", "余额不足，请先充值");
		shop.book(u, o.office, "消费", -charge, o.no);
		o.payPrice = charge;
		paid(o, "余额支付");
		return ok("201", "支付成功", map("discount", o.discount, "pay_price", str(charge), "balance", str(u.balance)));
	}

	/** A WeChat prepay for the stand-in, which never pays it. */
	Object wxPay(String orderId) {
		Order o = own(orderId, null);
		if (!payable(o))
			throw fail("422", "该订单无需支付");
		Map<String, Object> prepay = shop.prepay(o.no);
		o.prepay = (String) prepay.get("prepay_id");
		return ok("201", "支付订单已创建", prepay);
	}

	Object confirmReceipt(String orderId, String userId) {
		Order o = own(orderId, userId);
		if (o.month() || !o.state.equals("4"))
			throw fail("422", "订单当前不能确认收货");
		User u = shop.users.get(o.user);
		o.state = "5";
		if (o.paid == null)
			o.paid = LocalDateTime.now(); // cash on delivery
		for (Line l : o.lines)
			u.credits += l.product.credits * l.quantity;
		shop.note(u, "7", "订单完成提醒", "您的订单" + o.no + "已签收，欢迎评价。");
		return ok("204", "确认收货成功", null);
	}

	Object refund(String orderId, String userId, String remarks) {
		Order o = own(orderId, userId);
		if (o.month() || !Set.of("3", "4", "8").contains(o.state))
			throw fail("422", "该订单不能申请退款");
		if (blank(remarks))
			throw fail("422", "请填写退款理由");
		o.state = "6";
		o.refundRemarks = remarks;
		return ok("201", "退款申请已提交", null);
	}

	Object cancel(User u, String orderId) {
		Order o = own(orderId, u.id);
		if (!o.state.equals("2"))
			throw fail("422", "该订单不能取消");
		o.state = "1";
		for (Line l : o.lines) {
			if (!o.month() && !"1".equals(l.product.presell)) {
				if (l.standard != null)
					l.standard.stock += l.quantity;
				else
					l.product.stock += l.quantity;
			}
			l.product.sold -= l.quantity;
		}
		if (o.coupon != null)
			o.coupon.order = null;
		u.credits += o.credits;
		return ok("201", "订单已取消", null);
	}

	Object delete(User u, Map<String, String> f) {
		Order o = own(f.containsKey("order_id") ? f.get("order_id") : f.get("id"), u.id);
		if (!Set.of("1", "7", "200", "22").contains(o.state))
			throw fail("422", "订单进行中，不能删除");
		shop.orders.remove(o.id);
		return ok("204", "订单已删除", null);
	}

	// ---- month orders ----

	Object calendar(String orderId) {
		Order o = month(orderId);
		Map<String, String> days = new TreeMap<>();
		for (LocalDate d : o.days)
			days.put(d.format(Shop.DAY), dayCode(o, d));
		return ok("201", "成功", days);
	}

	/** Asks to stop delivery on some days ("d1;d2"); from the day after tomorrow on, days still to come. */
	Object stop(String orderId, Map<String, String> f) {
		Order o = month(orderId);
		if (!o.state.equals("20"))
			throw fail("422", "订单当前不能申请停送");
		if (blank(f.get("dates")))
			throw fail("422", "请选择要停送的日期");
		List<LocalDate> asked = new ArrayList<>();
		for (String day : f.get("dates").split(";")) {
			LocalDate d;
			try {
				d = LocalDate.parse(day.trim(), Shop.DAY);
			} catch (RuntimeException e) {
				throw fail("422", "日期格式不正确");
			}
			if (!o.days.contains(d) || !d.isAfter(LocalDate.now().plusDays(1)) || !Set.of("0", "4").contains(dayCode(o, d)))
				throw fail("422", day + "不能申请停送");
			asked.add(d);
		}
		asked.forEach(d -> o.stops.put(d, f.getOrDefault("remarks", "")));
		return ok("201", "停送申请已提交", null);
	}

	Object autoRenew(String orderId, String isAuto) {
		Order o = month(orderId);
		if (!"0".equals(isAuto) && !"1".equals(isAuto))
			throw fail("422", "参数不正确");
		o.isAuto = isAuto;
		return ok("201", isAuto.equals("0") ? "已开启自动续订" : "已关闭自动续订", null);
	}

	Object close(String orderId) {
		Order o = month(orderId);
		if (!o.state.equals("20"))
			throw fail("422", "订单当前不能申请关闭");
		o.state = "21";
		return ok("201", "关闭申请已提交", null);
	}

	private long deliveredCost(Order o) {
		Line l = o.lines.get(0);
		return count(o, "1") * l.price * l.quantity;
	}

	/** What cancelling settles: delivered days; money back (paid) or owed (后付款, unpaid). */
	Object settlement(String orderId) {
		Order o = month(orderId);
		if (!o.state.equals("20") && !o.state.equals("21"))
			throw fail("422", "该订单不能退订结算");
		Line l = o.lines.get(0);
		long cost = deliveredCost(o);
		return ok("200", "成功", map("quantity", String.valueOf(l.quantity), "method", o.paid == null ? "付款" : "预付款",
				"start_date", o.days.get(0).format(Shop.DAY), "stop_date", o.days.get(o.days.size() - 1).format(Shop.DAY),
				"totalday", String.valueOf(o.days.size()), "nosendday", String.valueOf(count(o, "0") + count(o, "4")),
				"sendday", String.valueOf(count(o, "1")), "single", str(l.price), "money",
				str(o.paid == null ? cost : Math.max(0, o.payPrice - cost)), "sell_price", str(o.goods)));
	}

	/** Cancels the rest of a month order; what was paid for days not delivered goes back to the balance. */
	Object cancelMonth(String orderId, String remarks) {
		Order o = month(orderId);
		if (!o.state.equals("20") && !o.state.equals("21"))
			throw fail("422", "该订单不能退订");
		long cost = deliveredCost(o);
		if (o.paid == null && cost > 0)
			throw fail("422", "请先支付已配送的费用");
		User u = shop.users.get(o.user);
		long back = o.paid == null ? 0 : Math.max(0, o.payPrice - cost);
		if (back > 0)
			shop.book(u, o.office, "退款", back, o.no);
		o.cancelled = LocalDate.now();
		o.refundRemarks = remarks;
		o.state = "22";
		shop.note(u, "1", "订单提醒", "您的月卡订单" + o.no + "已退订" + (back > 0 ? "，" + Shop.yuan(back) + "元已退回余额。" : "。"));
		return ok("200", "退订成功", null);
	}

	// ---- credits ----

	Object credits(User u) {
		return ok("200", "成功", map("credits", String.valueOf(u.credits), "isUse", u.credits > 0));
	}

	Object exchange(User u, String productId, String addressId) {
		Product p = product(productId);
		if (p == null || p.convert_credits <= 0)
			throw fail("404", "该商品不能兑换");
		Shop.Address a = u.address(addressId);
		if (a == null)
			throw fail("422", "请选择收货地址");
		if (p.stockTotal() < 1)
			throw fail("422", "该商品已兑完");
		if (u.credits < p.convert_credits)
			throw fail("422", "积分不足");
		u.credits -= p.convert_credits;
		if (p.standards.isEmpty())
			p.stock--;
		else
			p.standards.stream().filter(s -> s.stock > 0).findFirst().get().stock--;
		p.sold++;
		u.exchanges.add(0, map("name", p.name, "image", p.pictures.isEmpty() ? null : shop.url(p.pictures.get(0)),
				"address", (a.consignee_area == null ? "" : a.consignee_area) + a.consignee_address, "create_date",
				Shop.now(), "status", "0", "convert_credits", String.valueOf(p.convert_credits), "consignee", a.consignee));
		return ok("200", "兑换成功", null);
	}

	Object exchanges(User u) {
		if (u.exchanges.isEmpty())
			throw fail("404", "您还没有兑换过商品");
		return ok("200", "成功", u.exchanges);
	}

	// ---- reviews ----

	Object reviews(String productId, Map<String, String> q) {
		List<Object> list = new ArrayList<>();
		for (Review r : reviewsOf(productId)) {
			User u = shop.users.get(r.user);
			list.add(map("is_good", r.is_good, "content", r.content, "head_image", shop.url(u.head_image), "images",
					r.images, "nickname", u.nickname, "create_date", r.date));
		}
		List<Object> page = Shop.page(list, q, 5);
		if (page == null)
			throw fail("404", "暂无更多评价");
		return ok("200", "成功", page);
	}

	/** Stores a review (AddEvaluateModel as JSON, or a form), marks the product reviewed and moves the order on. */
	Object review(User u, String text) {
		Map<String, Object> f = new HashMap<>();
		if (text.startsWith("{"))
			((Map<?, ?>) Shop.GSON.fromJson(text, Map.class)).forEach((k, v) -> f.put(String.valueOf(k), v));
		else
			f.putAll(Shop.form(text));
		Object images = f.get("images");
		List<String> names = new ArrayList<>();
		if (images != null)
			for (Object name : images instanceof List<?> list ? list : List.of(String.valueOf(images).split(",")))
				if (!blank(String.valueOf(name)))
					names.add(String.valueOf(name).trim());
		String content = (String) f.get("content");
		if (blank(content))
			throw fail("422", "请填写评价内容");
		Order o = own(String.valueOf(f.get("order_id")), u.id);
		Line line = null;
		for (Line l : o.lines)
			if (l.product.id.equals(f.get("product_id")))
				line = l;
		if (line == null)
			throw fail("422", "订单中没有该商品");
		if (line.reviewed)
			throw fail("422", "该商品已评价");
		if (o.month() ? Set.of("1", "2").contains(o.state) : !o.state.equals("5"))
			throw fail("422", "订单还不能评价");
		Review r = new Review();
		r.id = shop.next();
		r.user = u.id;
		r.order = o.id;
		r.product = line.product.id;
		r.content = content;
		r.is_good = f.get("is_good") == null ? "1" : String.valueOf(f.get("is_good"));
		r.images = names;
		r.date = Shop.now();
		reviews.add(r);
		line.reviewed = true;
		if (!o.month() && o.lines.stream().allMatch(l -> l.reviewed))
			o.state = "200";
		return ok("201", "评价成功", null);
	}
}
