// Stand-in for the shoe web service (stub server): the catalogue read from stubs/data
// (tab-separated tables with a header row, settings.properties, pictures under img/).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

final class Catalog {
	static final class Shoe {
		Map<String, String> f;
		List<String> imgs;
		List<String> sizes;
		int price;
		int max;
		List<String[]> offers = new ArrayList<String[]>();
		double[] colour;

		String get(String k) {
			return f.get(k);
		}
	}

	static final class Shop {
		Map<String, String> f;
		int id;
		double lat;
		double lon;
		Map<String, Integer> shoes = new LinkedHashMap<String, Integer>();
	}

	final File dir;
	final File imgDir;
	final Properties settings = new Properties();
	final List<Shoe> shoes = new ArrayList<Shoe>();
	final Map<String, Shoe> shoeByKey = new HashMap<String, Shoe>();
	final Map<String, Map<String, String>> stores = new HashMap<String, Map<String, String>>();
	final List<Shop> shops = new ArrayList<Shop>();
	final Map<Integer, Shop> shopById = new HashMap<Integer, Shop>();
	final List<Map<String, String>> categories;
	final List<Map<String, String>> adverts;
	final List<Map<String, String>> trendCates;
	final List<Map<String, String>> trendItems;
	final List<Map<String, String>> coupons;
	final List<Map<String, String>> barcodes;
	final List<Map<String, String>> comments;
	final List<Map<String, String>> users;
	/** Web pages the data hands out: path -> {title, text}. */
	final Map<String, String[]> pages = new LinkedHashMap<String, String[]>();

	Catalog(File dir) throws IOException {
		this.dir = dir;
		this.imgDir = new File(dir, "img");
		try (Reader r = new InputStreamReader(Files.newInputStream(new File(dir, "settings.properties").toPath()),
				StandardCharsets.UTF_8)) {
			settings.load(r);
		}
		adverts = table("adverts");
		for (Map<String, String> a : adverts) {
			pages.put(path(a.get("url")), new String[] { a.get("title"), a.get("title") });
		}
		for (Map<String, String> s : table("stores")) {
			stores.put(s.get("id"), s);
		}
		for (Map<String, String> row : table("shoes")) {
			Shoe s = new Shoe();
			s.f = row;
			s.imgs = split(row.get("imgs"));
			s.sizes = split(row.get("sizes"));
			s.price = Integer.parseInt(row.get("price"));
			s.max = Integer.parseInt(row.get("max_price"));
			for (String o : split(row.get("offers"))) {
				String[] p = o.split(":");
				s.offers.add(p);
				Map<String, String> st = stores.get(p[0]);
				pages.put(path(st.get("url") + s.get("uukey") + ".html"),
						new String[] { st.get("name") + " - " + row.get("title"), "价格：" + p[1] + "元　邮费：" + st.get("fare")
								+ "　支付方式：" + st.get("payment") + ("1".equals(p[2]) ? "" : "　（已下架）") });
			}
			shoes.add(s);
			shoeByKey.put(row.get("uukey"), s);
		}
		for (Map<String, String> row : table("shops")) {
			Shop s = new Shop();
			s.f = row;
			s.id = Integer.parseInt(row.get("id"));
			s.lat = Double.parseDouble(row.get("lat"));
			s.lon = Double.parseDouble(row.get("lon"));
			for (String o : split(row.get("shoes"))) {
				String[] p = o.split(":");
				s.shoes.put(p[0], Integer.valueOf(p[1]));
			}
			shops.add(s);
			shopById.put(s.id, s);
		}
		categories = table("categories");
		trendCates = table("trend_cates");
		trendItems = table("trend_items");
		coupons = table("coupons");
		barcodes = table("barcodes");
		comments = table("comments");
		users = table("users");
		for (Map<String, String> t : trendItems) {
			pages.put(path(trendUrl(t)), new String[] { t.get("title"), t.get("title") });
		}
	}

	String setting(String key) {
		return System.getProperty("shoeserver." + key, settings.getProperty(key, ""));
	}

	String trendUrl(Map<String, String> item) {
		return setting("trend.url") + item.get("id") + ".html";
	}

	/** The path part of an address, without the scheme and host. */
	static String path(String url) {
		String p = url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		return p.isEmpty() ? "/" : p.replaceAll("/+", "/");
	}

	static List<String> split(String s) {
		List<String> l = new ArrayList<String>();
		if (s != null && !s.trim().isEmpty()) {
			l.addAll(Arrays.asList(s.trim().split("\\s*,\\s*")));
		}
		return l;
	}

	private List<Map<String, String>> table(String name) throws IOException {
		List<String> lines = Files.readAllLines(new File(dir, name + ".tsv").toPath(), StandardCharsets.UTF_8);
		String[] head = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < head.length; i++) {
				row.put(head[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	/** A picture file under img/ for the path, allowing the size variants the app asks for. */
	byte[] picture(String p) throws IOException {
		for (String c : variants(p)) {
			File f = new File(imgDir, c);
			if (!c.contains("..") && f.isFile()) {
				return Files.readAllBytes(f.toPath());
			}
		}
		return null;
	}

	/** "x_100_75.png" and "x_200_150.png" stand for "x_default_size.png"; "x.png_200x200.jpg" for "x.png". */
	static List<String> variants(String p) {
		String s = p.replaceAll("/+", "/").replaceFirst("^/", "");
		List<String> l = new ArrayList<String>();
		l.add(s);
		String t = s.replaceFirst("_\\d+x\\d+\\.(jpg|jpeg|png)$", "");
		l.add(t);
		l.add(t.replaceFirst("_\\d+_\\d+\\.(png|jpg|jpeg)$", "_default_size.$1"));
		return l;
	}

	/** The shoe's colour: that of its list picture. */
	double[] colour(Shoe s) {
		if (s.colour == null) {
			try {
				s.colour = colour(picture(s.imgs.get(0)));
			} catch (IOException e) {
				s.colour = null;
			}
		}
		return s.colour;
	}

	/**
	 * Mean colour of a picture's subject: when the border is plain, pixels of the border's colour
	 * count as background and are left out. Null when the bytes are no picture.
	 */
	static double[] colour(byte[] data) throws IOException {
		if (data == null) {
			return null;
		}
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		if (img == null) {
			return null;
		}
		int w = img.getWidth(), h = img.getHeight();
		int step = Math.max(1, Math.max(w, h) / 200);
		double[] bg = new double[3];
		List<int[]> border = new ArrayList<int[]>();
		for (int x = 0; x < w; x += step) {
			border.add(rgb(img, x, 0));
			border.add(rgb(img, x, h - 1));
		}
		for (int y = 0; y < h; y += step) {
			border.add(rgb(img, 0, y));
			border.add(rgb(img, w - 1, y));
		}
		for (int[] c : border) {
			for (int i = 0; i < 3; i++) {
				bg[i] += c[i] / (double) border.size();
			}
		}
		int plain = 0;
		for (int[] c : border) {
			if (distance(c, bg) < 40) {
				plain++;
			}
		}
		boolean dropBg = plain > border.size() * 0.8;
		double[] sum = new double[3], all = new double[3];
		int n = 0, na = 0;
		for (int y = 0; y < h; y += step) {
			for (int x = 0; x < w; x += step) {
				int[] c = rgb(img, x, y);
				na++;
				for (int i = 0; i < 3; i++) {
					all[i] += c[i];
				}
				if (!dropBg || distance(c, bg) >= 40) {
					n++;
					for (int i = 0; i < 3; i++) {
						sum[i] += c[i];
					}
				}
			}
		}
		double[] r = n * 50 >= na ? sum : all;
		int d = n * 50 >= na ? n : na;
		return new double[] { r[0] / d, r[1] / d, r[2] / d };
	}

	private static int[] rgb(BufferedImage img, int x, int y) {
		int v = img.getRGB(x, y);
		return new int[] { (v >> 16) & 255, (v >> 8) & 255, v & 255 };
	}

	static double distance(int[] c, double[] d) {
		return distance(new double[] { c[0], c[1], c[2] }, d);
	}

	static double distance(double[] c, double[] d) {
		if (c == null || d == null) {
			return Double.MAX_VALUE;
		}
		double s = 0;
		for (int i = 0; i < 3; i++) {
			s += (c[i] - d[i]) * (c[i] - d[i]);
		}
		return Math.sqrt(s);
	}
}
