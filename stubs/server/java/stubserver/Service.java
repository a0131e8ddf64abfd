// Stand-in for the shoe web service (stub server): the answers of its phone paths, computed from
// the request and the catalogue; users, favourites, history, follows, comments, coupon codes,
// push registrations and feedback live in memory.
package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Catalog.Shoe;
import stubserver.Catalog.Shop;
import stubserver.ShoeServer.Reply;

final class Service {
	private static final Pattern SHOP_PATH = Pattern.compile("mch/(detail|comment|coupon|shoes)_(\\d+)\\.jsp");
	private static final int[] PRICES = { 0, 100, 200, 300, 500, 1000 };

	private final Catalog c;
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	private int lastUser;
	private final Map<String, List<String>> favourites = new HashMap<String, List<String>>();
	private final List<Map<String, String>> history = new ArrayList<Map<String, String>>();
	private int lastHistory;
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<String[]> follows = new ArrayList<String[]>();
	private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	private int lastComment;
	private final Map<String, ArrayDeque<Map<String, String>>> codesLeft = new HashMap<String, ArrayDeque<Map<String, String>>>();
	private final Map<String, List<String>> codesTaken = new HashMap<String, List<String>>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final List<String[]> feedback = new ArrayList<String[]>();

	Service(Catalog c) {
		this.c = c;
		for (Map<String, String> u : c.users) {
			users.put(u.get("login"), new String[] { u.get("id"), u.get("password") });
			lastUser = Math.max(lastUser, Integer.parseInt(u.get("id")));
		}
		for (Map<String, String> r : c.comments) {
			String who = r.get("user");
			comments.add(Json.obj("id", ++lastComment, "shop", Integer.valueOf(r.get("shop_id")),
					"user", who.startsWith("u:") ? who.substring(2) : "", "device", who.startsWith("d:") ? who.substring(2) : "",
					"score", Integer.valueOf(r.get("score")), "message", r.get("message"), "reply", r.get("reply"),
					"time", r.get("time")));
		}
		for (Map<String, String> b : c.barcodes) {
			queue(b.get("type")).add(b);
		}
	}

	private ArrayDeque<Map<String, String>> queue(String type) {
		ArrayDeque<Map<String, String>> q = codesLeft.get(type);
		if (q == null) {
			q = new ArrayDeque<Map<String, String>>();
			codesLeft.put(type, q);
		}
		return q;
	}

	/** The answer for a phone path ("list.jsp", "mch/search.jsp", "pin/list.jsp", ...); null if unknown. */
	synchronized Reply handle(String name, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		Matcher m = SHOP_PATH.matcher(name);
		if (m.matches()) {
			Shop shop = c.shopById.get(Integer.valueOf(m.group(2)));
			String what = m.group(1);
			if (what.equals("detail")) {
				return shop == null ? Reply.missing("no shop " + m.group(2)) : shopDetail(shop, p);
			} else if (what.equals("comment")) {
				return comment(shop, p);
			} else if (what.equals("coupon")) {
				return coupons(shop);
			}
			return shopShoes(shop);
		}
		switch (name) {
		case "config.jsp":
			return json(Json.obj("config", Json.obj("width", c.setting("upload.width"), "height",
					c.setting("upload.height"), "proportion", c.setting("upload.proportion"))));
		case "updateMsg.jsp":
			return json(Json.obj("update", Json.obj("release", release(), "must", num(c.setting("must"), 0),
					"message", c.setting("release.message"), "url", c.setting("release.url"))));
		case "update.jsp":
			return release() > num(v(p, "version"), 0) ? text("true|" + c.setting("release.url")) : text("false|已是最新版本");
		case "ad_andriod.jsp":
			return adverts(p);
		case "list.jsp":
			return list(p);
		case "xinpin.jsp":
			return newest(p);
		case "photograph.jsp":
			return photograph(p, files);
		case "detail.jsp":
			return detail(p);
		case "collect.jsp":
			return collect(p);
		case "mycollect.jsp":
			return myCollect(p);
		case "delcollect.jsp":
			return delCollect(p);
		case "history.jsp":
			return history(p);
		case "delhistory.jsp":
			return delHistory(p);
		case "category.jsp":
			return categories();
		case "mch/search.jsp":
			return searchShops(p);
		case "mch/nearby.jsp":
			return nearby(p);
		case "mch/interest_list.jsp":
			return followed(p);
		case "mch/interest_add.jsp":
			return follow(p, true);
		case "mch/interest_cancel.jsp":
			return follow(p, false);
		case "mch/barcode.jsp":
			return barcode(p);
		case "pin/list.jsp":
			return trend(p);
		case "login.jsp":
			return login(p);
		case "register.jsp":
			return register(p);
		case "register_device.jsp":
			return registerDevice(p, true);
		case "unregister_device.jsp":
			return registerDevice(p, false);
		case "feedback.jsp":
			return feedback(p);
		default:
			return null;
		}
	}

	int release() {
		return num(c.setting("release"), 0);
	}

	// ---- shoes ----

	private Reply adverts(Map<String, String> p) {
		String prop = v(p, "prop").isEmpty() ? "1" : v(p, "prop");
		List<Object> ads = new ArrayList<Object>();
		for (Map<String, String> a : c.adverts) {
			if (a.get("prop").equals(prop)) {
				ads.add(Json.obj("id", Integer.valueOf(a.get("id")), "title", a.get("title"), "img", a.get("img"), "url", a.get("url")));
			}
		}
		return json(Json.obj("ads", ads));
	}

	private Reply list(Map<String, String> p) {
		List<Shoe> found = new ArrayList<Shoe>(c.shoes);
		if (p.containsKey("uukey")) {
			final Shoe base = c.shoeByKey.get(v(p, "uukey"));
			found.clear();
			if (base != null) {
				for (Shoe s : c.shoes) {
					if (s != base && s.get("type").equals(base.get("type")) && s.get("style").equals(base.get("style"))) {
						found.add(s);
					}
				}
				byColour(found, c.colour(base));
			}
		}
		String words = v(p, "kwords").toLowerCase(Locale.ROOT);
		if (!words.isEmpty()) {
			for (Iterator<Shoe> it = found.iterator(); it.hasNext();) {
				Shoe s = it.next();
				String hay = (s.get("title") + " " + s.get("brand") + " " + s.get("style") + " " + s.get("sub") + " "
						+ s.get("type") + "鞋 " + s.get("arno")).toLowerCase(Locale.ROOT);
				for (String w : words.split("\\s+")) {
					if (!hay.contains(w)) {
						it.remove();
						break;
					}
				}
			}
		}
		return json(results(found, p));
	}

	private void byColour(List<Shoe> shoes, final double[] colour) {
		Collections.sort(shoes, new Comparator<Shoe>() {
			public int compare(Shoe a, Shoe b) {
				return Double.compare(Catalog.distance(c.colour(a), colour), Catalog.distance(c.colour(b), colour));
			}
		});
	}

	/** The shoes narrowed by the request's filters, with total, the page from/to and the facets ("sorts"). */
	private Map<String, Object> results(List<Shoe> shoes, Map<String, String> p) {
		List<Shoe> hits = new ArrayList<Shoe>();
		for (Shoe s : shoes) {
			if (eq(p, "brand", s.get("brand")) && eq(p, "heel", s.get("heel")) && eq(p, "type", s.get("type"))
					&& styleMatches(v(p, "style"), s) && (v(p, "size").isEmpty() || s.sizes.contains(v(p, "size")))
					&& priceMatches(v(p, "price"), s.price)) {
				hits.add(s);
			}
		}
		Map<String, Object> sorts = new LinkedHashMap<String, Object>();
		if (!hits.isEmpty()) {
			String[] keys = { "brand", "heel", "price", "size", "style", "type" };
			for (String k : keys) {
				Map<String, Integer> counts = k.equals("size") ? new TreeMap<String, Integer>()
						: k.equals("price") ? new TreeMap<String, Integer>(new Comparator<String>() {
							public int compare(String a, String b) {
								return num(a.substring(1, a.indexOf(' ')), 0) - num(b.substring(1, b.indexOf(' ')), 0);
							}
						}) : new LinkedHashMap<String, Integer>();
				for (Shoe s : hits) {
					List<String> vals = new ArrayList<String>();
					if (k.equals("size")) {
						vals.addAll(s.sizes);
					} else if (k.equals("price")) {
						vals.add(priceBucket(s.price));
					} else {
						vals.add(s.get(k));
					}
					for (String val : vals) {
						Integer n = counts.get(val);
						counts.put(val, n == null ? 1 : n + 1);
					}
				}
				List<Object> beans = new ArrayList<Object>();
				for (Map.Entry<String, Integer> e : counts.entrySet()) {
					beans.add(Json.obj("value", e.getKey(), "count", e.getValue()));
				}
				sorts.put(k, Json.obj("countBeans", beans));
			}
		}
		List<Object> page = new ArrayList<Object>();
		for (Shoe s : page(hits, p, "to")) {
			page.add(item(s));
		}
		return Json.obj("total", String.valueOf(hits.size()), "shoes", Json.obj("shoes", page), "sorts", sorts);
	}

	private static boolean eq(Map<String, String> p, String key, String value) {
		String want = v(p, key);
		return want.isEmpty() || want.equals("null") || want.equals(value);
	}

	private static boolean styleMatches(String q, Shoe s) {
		return q.isEmpty() || q.equals("null") || q.equals(s.get("style")) || q.equals(s.get("sub"))
				|| q.equals(s.get("style") + s.get("sub"));
	}

	private static String priceBucket(int price) {
		for (int i = PRICES.length - 1; i >= 0; i--) {
			if (price >= PRICES[i]) {
				return "[" + PRICES[i] + " TO " + (i + 1 < PRICES.length ? String.valueOf(PRICES[i + 1]) : "*") + "]";
			}
		}
		return "[0 TO " + PRICES[1] + "]";
	}

	/** "100-200", "1000-*" or "[100 TO 200]": from inclusive, to exclusive. */
	private static boolean priceMatches(String q, int price) {
		if (q.isEmpty()) {
			return true;
		}
		String[] r = q.replaceAll("[\\s\\[\\]]", "").replace("TO", "-").split("-");
		double from = r.length > 0 && !r[0].equals("*") && !r[0].isEmpty() ? num(r[0], 0) : 0;
		double to = r.length > 1 && !r[1].equals("*") ? num(r[1], Integer.MAX_VALUE) : Double.MAX_VALUE;
		return price >= from && price < to;
	}

	private Map<String, Object> item(Shoe s) {
		return Json.obj("id", s.get("id"), "uukey", s.get("uukey"), "title", s.get("title"), "brand", s.get("brand"),
				"type", s.get("type"), "style", s.get("style"), "heel", s.get("heel"), "arno", s.get("arno"),
				"price", String.valueOf(s.price), "max_price", String.valueOf(s.max), "imagePath", s.imgs.get(0),
				"list_img", s.imgs.get(0), "good", s.get("good"), "xinpin", s.get("new"));
	}

	private Reply newest(Map<String, String> p) {
		List<Shoe> found = new ArrayList<Shoe>();
		for (Shoe s : c.shoes) {
			if ("1".equals(s.get("new"))) {
				found.add(s);
			}
		}
		Collections.sort(found, new Comparator<Shoe>() {
			public int compare(Shoe a, Shoe b) {
				return b.get("added").compareTo(a.get("added"));
			}
		});
		List<Object> l = new ArrayList<Object>();
		for (Shoe s : page(found, p, "to")) {
			l.add(item(s));
		}
		return json(Json.obj("total", String.valueOf(found.size()), "list", l));
	}

	/** Ranks the shoes of img_type by closeness of colour to the uploaded picture (or the stored one named by "img"). */
	private Reply photograph(Map<String, String> p, Map<String, byte[]> files) throws IOException {
		byte[] pic = files.get("img");
		if (pic == null && !files.isEmpty()) {
			pic = files.values().iterator().next();
		}
		double[] colour;
		if (pic != null) {
			colour = Catalog.colour(pic);
			if (colour != null) {
				String path = "upload/" + (lastHistory + 1) + (pic[0] == (byte) 0x89 ? ".png" : ".jpg");
				uploads.put(path, pic);
				history.add(0, stringMap("history_id", String.valueOf(++lastHistory), "device", v(p, "device_id"),
						"user", v(p, "user_id"), "img_type", v(p, "img_type"), "date", now(), "img", path, "thumb", path,
						"source", v(p, "source")));
			}
		} else {
			colour = Catalog.colour(picture(v(p, "img")));
		}
		List<Shoe> found = new ArrayList<Shoe>();
		if (colour != null) {
			for (Shoe s : c.shoes) {
				if (v(p, "img_type").isEmpty() || s.get("img_type").equals(v(p, "img_type"))) {
					found.add(s);
				}
			}
			byColour(found, colour);
		}
		return json(results(found, p));
	}

	/** A stored upload or catalogue picture for an image path; null if none. */
	synchronized byte[] picture(String path) throws IOException {
		for (String v : Catalog.variants(path)) {
			if (uploads.containsKey(v)) {
				return uploads.get(v);
			}
		}
		return c.picture(path);
	}

	private Shoe shoe(Map<String, String> p) {
		Shoe s = c.shoeByKey.get(v(p, "uukey"));
		if (s == null) {
			for (Shoe x : c.shoes) {
				if (x.get("id").equals(v(p, "shoes_id")) || x.get("id").equals(v(p, "id"))) {
					return x;
				}
			}
		}
		return s;
	}

	private Reply detail(Map<String, String> p) {
		Shoe s = shoe(p);
		if (s == null) {
			return Reply.missing("no shoe " + v(p, "uukey"));
		}
		Map<String, Object> shoe = Json.obj("id", s.get("id"), "uukey", s.get("uukey"), "title", s.get("title"),
				"brand", s.get("brand"), "arno", s.get("arno"), "type", s.get("type"), "style", s.get("style"),
				"heel", s.get("heel"), "size", s.sizes, "min_price", String.valueOf(s.price), "max_price",
				String.valueOf(s.max), "store_num", String.valueOf(s.offers.size()), "list_img", s.imgs.get(0),
				"all_img", s.imgs);
		List<Object> stores = new ArrayList<Object>();
		for (String[] o : s.offers) {
			Map<String, String> st = c.stores.get(o[0]);
			stores.add(Json.obj("is_shelf", o[2], "sprice", o[1], "url", st.get("url") + s.get("uukey") + ".html",
					"store", Json.obj("id", Integer.valueOf(o[0]), "name", st.get("name"), "fare", st.get("fare"),
							"payment", st.get("payment"))));
		}
		List<Object> shops = new ArrayList<Object>();
		for (Shop sh : c.shops) {
			Integer price = sh.shoes.get(s.get("uukey"));
			if (price != null) {
				int[] score = score(sh);
				shops.add(Json.obj("shop_id", sh.id, "name", sh.f.get("name"), "price", String.valueOf(price),
						"open_time", sh.f.get("open_time"), "phone", sh.f.get("phone"), "address", sh.f.get("address"),
						"latitude", sh.lat, "longitude", sh.lon, "num", score[0], "total", score[1]));
			}
		}
		return json(Json.obj("shoes", shoe, "stores", stores.isEmpty() ? null : stores, "shoeShop",
				shops.isEmpty() ? null : shops));
	}

	private Reply collect(Map<String, String> p) {
		if (!knownUser(v(p, "user_id"))) {
			return text("false|请先登录");
		}
		Shoe s = shoe(p);
		if (s == null) {
			return text("false|没有找到这件商品");
		}
		List<String> mine = favourites(v(p, "user_id"));
		if (mine.contains(s.get("uukey"))) {
			return text("false|您已经收藏过这件商品了");
		}
		mine.add(0, s.get("uukey"));
		return text("true|" + mine.size());
	}

	private Reply myCollect(Map<String, String> p) {
		List<String> mine = favourites(v(p, "user_id"));
		if (mine.isEmpty()) {
			return text("");
		}
		List<Object> l = new ArrayList<Object>();
		for (String k : page(mine, p, "to")) {
			Shoe s = c.shoeByKey.get(k);
			l.add(Json.obj("id", s.get("id"), "uukey", k, "title", s.get("title"), "min_price", String.valueOf(s.price),
					"max_price", String.valueOf(s.max), "list_img", s.imgs.get(0)));
		}
		return json(Json.obj("total", mine.size(), "list", l));
	}

	private Reply delCollect(Map<String, String> p) {
		if (!knownUser(v(p, "user_id"))) {
			return text("false|请先登录");
		}
		Shoe s = shoe(p);
		if (s == null || !favourites(v(p, "user_id")).remove(s.get("uukey"))) {
			return text("false|该商品不在您的收藏中");
		}
		return text("true|");
	}

	private List<String> favourites(String user) {
		List<String> l = favourites.get(user);
		if (l == null) {
			l = new ArrayList<String>();
			if (knownUser(user)) {
				favourites.put(user, l);
			}
		}
		return l;
	}

	private Reply history(Map<String, String> p) {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : history) {
			if (same(p, h.get("user"), h.get("device"))) {
				mine.add(h);
			}
		}
		if (mine.isEmpty()) {
			return text("");
		}
		List<Object> l = new ArrayList<Object>();
		for (Map<String, String> h : page(mine, p, "to")) {
			l.add(Json.obj("history_id", h.get("history_id"), "img_type", h.get("img_type"), "date", h.get("date"),
					"img", h.get("img"), "thumb", h.get("thumb"), "source", h.get("source")));
		}
		return json(Json.obj("total", mine.size(), "historylist", l));
	}

	private Reply delHistory(Map<String, String> p) {
		for (Iterator<Map<String, String>> it = history.iterator(); it.hasNext();) {
			Map<String, String> h = it.next();
			if (h.get("history_id").equals(v(p, "history_id")) && same(p, h.get("user"), h.get("device"))) {
				it.remove();
				return text("true|");
			}
		}
		return text("false|没有找到这条搜索记录");
	}

	private Reply categories() {
		Map<String, List<Object>> tops = new LinkedHashMap<String, List<Object>>();
		for (Map<String, String> r : c.categories) {
			List<Object> styles = tops.get(r.get("top"));
			if (styles == null) {
				styles = new ArrayList<Object>();
				tops.put(r.get("top"), styles);
			}
			List<Object> subs = new ArrayList<Object>();
			for (String sub : Catalog.split(r.get("subs"))) {
				subs.add(Json.obj("name", sub));
			}
			styles.add(Json.obj("name", r.get("style"), "childs", subs));
		}
		List<Object> l = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : tops.entrySet()) {
			l.add(Json.obj("name", e.getKey(), "list", e.getValue()));
		}
		return json(Json.obj("list", l));
	}

	// ---- shops ----

	/** Comment count and score sum of a shop. */
	private int[] score(Shop shop) {
		int[] r = new int[2];
		for (Map<String, Object> cm : comments) {
			if (cm.get("shop").equals(shop.id)) {
				r[0]++;
				r[1] += (Integer) cm.get("score");
			}
		}
		return r;
	}

	private Map<String, Object> shopJson(Shop s, double[] from) {
		int[] score = score(s);
		Map<String, Object> m = Json.obj("id", s.id, "name", s.f.get("name"), "address", s.f.get("address"), "lat", s.lat,
				"lon", s.lon, "phone", s.f.get("phone"), "open_time", s.f.get("open_time"), "notice", s.f.get("notice"),
				"summary", s.f.get("summary"), "logo", s.f.get("logo"), "num", score[0], "total", score[1]);
		if (from != null) {
			m.put("distance", Math.round(metres(from[0], from[1], s.lat, s.lon)));
		}
		return m;
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double[] position(Map<String, String> p) {
		double lat, lon;
		try {
			lat = Double.parseDouble(v(p, "lat"));
			lon = Double.parseDouble(v(p, "lon"));
		} catch (NumberFormatException e) {
			return null;
		}
		return lat == 0 && lon == 0 ? null : new double[] { lat, lon };
	}

	private void byDistance(List<Shop> shops, final double[] at) {
		if (at != null) {
			Collections.sort(shops, new Comparator<Shop>() {
				public int compare(Shop a, Shop b) {
					return Double.compare(metres(at[0], at[1], a.lat, a.lon), metres(at[0], at[1], b.lat, b.lon));
				}
			});
		}
	}

	private Reply shopPage(List<Shop> shops, Map<String, String> p, double[] at) {
		List<Object> l = new ArrayList<Object>();
		for (Shop s : page(shops, p, "perpage")) {
			l.add(shopJson(s, at));
		}
		return json(Json.obj("total", shops.size(), "list", l));
	}

	private Reply searchShops(Map<String, String> p) {
		String words = v(p, "words").toLowerCase(Locale.ROOT);
		List<Shop> found = new ArrayList<Shop>();
		if (!words.isEmpty()) {
			for (Shop s : c.shops) {
				String hay = (s.f.get("name") + " " + s.f.get("address") + " " + s.f.get("summary") + " " + s.f.get("notice"))
						.toLowerCase(Locale.ROOT);
				boolean all = true;
				for (String w : words.split("\\s+")) {
					all &= hay.contains(w);
				}
				if (all) {
					found.add(s);
				}
			}
		}
		if (found.isEmpty()) {
			return text("null");
		}
		double[] at = position(p);
		byDistance(found, at);
		return shopPage(found, p, at);
	}

	private Reply nearby(Map<String, String> p) {
		double[] at = position(p);
		List<Shop> found = new ArrayList<Shop>();
		double radius = num(c.setting("nearby.radius"), 50000);
		if (at != null) {
			for (Shop s : c.shops) {
				if (metres(at[0], at[1], s.lat, s.lon) <= radius) {
					found.add(s);
				}
			}
		}
		byDistance(found, at);
		return shopPage(found, p, at);
	}

	private Reply followed(Map<String, String> p) {
		List<Object> l = new ArrayList<Object>();
		for (String[] f : follows) {
			if (same(p, f[1], f[2])) {
				l.add(shopJson(c.shopById.get(Integer.valueOf(f[0])), position(p)));
			}
		}
		return json(Json.obj("list", l));
	}

	private boolean follows(Map<String, String> p, Shop s) {
		for (String[] f : follows) {
			if (f[0].equals(String.valueOf(s.id)) && same(p, f[1], f[2])) {
				return true;
			}
		}
		return false;
	}

	private Reply follow(Map<String, String> p, boolean add) {
		Shop s = c.shopById.get(num(v(p, "id"), -1));
		if (s == null) {
			return text("false|没有找到该商户");
		}
		if (v(p, "user_id").isEmpty() && v(p, "device_id").isEmpty()) {
			return text("false|无法识别您的设备");
		}
		boolean on = follows(p, s);
		if (add) {
			if (on) {
				return text("false|您已经关注了该商户");
			}
			follows.add(new String[] { String.valueOf(s.id), v(p, "user_id"), v(p, "device_id") });
			return text("true|");
		}
		if (!on) {
			return text("false|您还没有关注该商户");
		}
		for (Iterator<String[]> it = follows.iterator(); it.hasNext();) {
			String[] f = it.next();
			if (f[0].equals(String.valueOf(s.id)) && same(p, f[1], f[2])) {
				it.remove();
			}
		}
		return text("true|");
	}

	private boolean commented(Map<String, String> p, Shop s) {
		for (Map<String, Object> cm : comments) {
			if (cm.get("shop").equals(s.id) && same(p, (String) cm.get("user"), (String) cm.get("device"))) {
				return true;
			}
		}
		return false;
	}

	private Reply shopDetail(Shop s, Map<String, String> p) {
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> cm : comments) {
			if (cm.get("shop").equals(s.id)) {
				mine.add(Json.obj("id", cm.get("id"), "score", cm.get("score"), "message", cm.get("message"), "reply",
						cm.get("reply"), "time", cm.get("time")));
			}
		}
		Collections.sort(mine, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return ((String) b.get("time")).compareTo((String) a.get("time"));
			}
		});
		Map<String, Object> shop = shopJson(s, position(p));
		shop.put("interest", follows(p, s));
		shop.put("commented", commented(p, s));
		shop.put("list", mine);
		return json(Json.obj("shop", shop));
	}

	private Reply comment(Shop s, Map<String, String> p) {
		int score = num(v(p, "score"), 0);
		if (s == null) {
			return text("false|没有找到该商户");
		} else if (v(p, "user_id").isEmpty() && v(p, "device_id").isEmpty()) {
			return text("false|无法识别您的设备");
		} else if (score < 1) {
			return text("false|请给商户打分");
		} else if (v(p, "content").isEmpty()) {
			return text("false|评论内容不能为空");
		} else if (commented(p, s)) {
			return text("false|您已经评论过该商户了");
		}
		comments.add(Json.obj("id", ++lastComment, "shop", s.id, "user", v(p, "user_id"), "device", v(p, "device_id"),
				"score", score, "message", v(p, "content"), "reply", "", "time", now()));
		return text("true|" + lastComment);
	}

	private Reply coupons(Shop s) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, String> cp : c.coupons) {
			if (s != null && cp.get("shop_id").equals(String.valueOf(s.id))) {
				l.add(Json.obj("id", Integer.valueOf(cp.get("id")), "name", cp.get("name"), "content", cp.get("content"),
						"start_time", cp.get("start_time"), "end_time", cp.get("end_time")));
			}
		}
		return l.isEmpty() ? text("null") : json(Json.obj("list", l));
	}

	private Reply shopShoes(Shop s) {
		List<Object> l = new ArrayList<Object>();
		if (s != null) {
			for (Map.Entry<String, Integer> e : s.shoes.entrySet()) {
				Shoe shoe = c.shoeByKey.get(e.getKey());
				l.add(Json.obj("uukey", e.getKey(), "id", shoe.get("id"), "title", shoe.get("title"), "price",
						String.valueOf(e.getValue()), "xinpin", "1".equals(shoe.get("new")), "list_img", shoe.imgs.get(0)));
			}
		}
		return json(Json.obj("shoes", l));
	}

	/** A coupon code of brand "type" for device "uid": three per device, while the brand has codes left. */
	private Reply barcode(Map<String, String> p) {
		String device = v(p, "uid");
		if (device.isEmpty()) {
			return json(Json.obj("msg", "nodevice"));
		}
		List<String> taken = codesTaken.get(device);
		if (taken == null) {
			taken = new ArrayList<String>();
			codesTaken.put(device, taken);
		}
		if (taken.size() >= 3) {
			return json(Json.obj("msg", "enough"));
		}
		Map<String, String> code = queue(v(p, "type")).poll();
		if (code == null) {
			return json(Json.obj("msg", "none"));
		}
		taken.add(code.get("code"));
		return json(Json.obj("barcode", Json.obj("code", code.get("code"), "title", code.get("title"), "description",
				code.get("description"), "brand", code.get("brand"))));
	}

	private Reply trend(Map<String, String> p) {
		List<Object> cates = new ArrayList<Object>();
		for (Map<String, String> t : c.trendCates) {
			cates.add(Json.obj("id", Integer.valueOf(t.get("id")), "pid", Integer.valueOf(t.get("pid")), "name", t.get("name")));
		}
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : c.trendItems) {
			if (t.get("cid").equals(v(p, "cid"))) {
				items.add(t);
			}
		}
		List<Object> l = new ArrayList<Object>();
		for (Map<String, String> t : page(items, p, "perpage")) {
			l.add(Json.obj("id", Integer.valueOf(t.get("id")), "cid", Integer.valueOf(t.get("cid")), "title", t.get("title"),
					"list_img", c.setting("trend.img") + t.get("img"), "url", c.trendUrl(t)));
		}
		return json(Json.obj("map", Json.obj("cate", cates, "total", items.size(), "list", l)));
	}

	// ---- users, devices, feedback ----

	private boolean knownUser(String id) {
		for (String[] u : users.values()) {
			if (u[0].equals(id)) {
				return true;
			}
		}
		return false;
	}

	private Reply login(Map<String, String> p) {
		String name = v(p, "login");
		if (name.isEmpty()) {
			return text("false|请输入用户名");
		}
		String[] u = users.get(name);
		if (u == null) {
			return text("false|用户名不存在");
		}
		if (!u[1].equals(p.get("password"))) {
			return text("false|密码错误");
		}
		return text("true|" + u[0]);
	}

	private Reply register(Map<String, String> p) {
		String name = v(p, "login"), pwd = p.containsKey("pwd") ? p.get("pwd") : "";
		if (name.isEmpty() || pwd.isEmpty()) {
			return text("false|用户名和密码不能为空");
		}
		if (!pwd.equals(p.get("cpwd"))) {
			return text("false|两次输入的密码不一致");
		}
		if (users.containsKey(name)) {
			return text("false|该用户名已被注册");
		}
		String id = String.valueOf(++lastUser);
		users.put(name, new String[] { id, pwd });
		return text("true|" + id);
	}

	private Reply registerDevice(Map<String, String> p, boolean on) {
		String reg = v(p, "regId");
		if (reg.isEmpty()) {
			return new Reply(400, "text/plain; charset=UTF-8", "false|缺少注册号".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		if (on) {
			devices.put(reg, v(p, "device_id"));
			return text("true|" + devices.size());
		}
		return devices.remove(reg) != null ? text("true|") : text("false|该设备没有注册");
	}

	private Reply feedback(Map<String, String> p) {
		if (v(p, "content").isEmpty()) {
			return text("false|反馈内容不能为空");
		}
		feedback.add(new String[] { v(p, "user_id"), v(p, "device_id"), v(p, "content"), now() });
		return text("true|" + feedback.size());
	}

	// ---- helpers ----

	/** Whether a record of (user, device) belongs to the requester (user_id, device_id). */
	private static boolean same(Map<String, String> p, String user, String device) {
		return (!v(p, "user_id").isEmpty() && v(p, "user_id").equals(user))
				|| (!v(p, "device_id").isEmpty() && v(p, "device_id").equals(device));
	}

	/** The slice from "from" to "to" (end) or of "perpage" items. */
	private static <T> List<T> page(List<T> all, Map<String, String> p, String end) {
		int from = Math.max(0, num(v(p, "from"), 0));
		int to = end.equals("to") ? num(v(p, "to"), all.size()) : from + num(v(p, "perpage"), 20);
		from = Math.min(from, all.size());
		return all.subList(from, Math.max(from, Math.min(to, all.size())));
	}

	private static Map<String, String> stringMap(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s.trim();
	}

	static int num(String s, int def) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Reply text(String s) {
		return Reply.text(s);
	}

	private static Reply json(Object o) {
		return Reply.text(Json.write(o));
	}
}
