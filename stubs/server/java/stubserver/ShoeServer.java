// Stand-in for the shoe web service the app calls (its .example hosts, mapped to 127.0.0.1 by
// stubs/hosts): an HTTP server on 127.0.0.1:80 on the JDK's com.sun.net.httpserver, reading its
// catalogue from stubs/data (relative to the working directory, or -Dshoeserver.data).
// Paths are matched by their last segments whatever the host; repeated slashes are collapsed.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ShoeServer {
	static final int PORT = 80;
	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
	private static HttpServer server;

	private final Catalog catalog;
	private final Service service;
	private final boolean log = Boolean.getBoolean("shoeserver.log");

	private ShoeServer(Catalog catalog) {
		this.catalog = catalog;
		this.service = new Service(catalog);
	}

	/** Serves until the process is killed. */
	public static void main(String[] args) throws IOException {
		start(false);
		System.out.println("shoe service on http://127.0.0.1:" + PORT + "/");
	}

	/** Starts the service once per JVM on daemon threads; does nothing if 127.0.0.1:80 already serves. */
	public static synchronized void ensureStarted() {
		if (server != null || serving()) {
			return;
		}
		final CountDownLatch started = new CountDownLatch(1);
		final Exception[] failure = new Exception[1];
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					start(true);
				} catch (Exception e) {
					failure[0] = e;
				}
				started.countDown();
			}
		}, "shoe-server-start");
		t.setDaemon(true);
		t.start();
		try {
			started.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null && !serving()) {
			throw new IllegalStateException("shoe service could not start", failure[0]);
		}
	}

	private static boolean serving() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Threads made here inherit the caller's daemon flag, the server's dispatcher included. */
	private static void start(final boolean daemon) throws IOException {
		final ShoeServer handler = new ShoeServer(new Catalog(new File(System.getProperty("shoeserver.data", "stubs/data"))));
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), PORT), 50);
		s.createContext("/", handler::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shoe-server");
			t.setDaemon(daemon);
			return t;
		}));
		s.start();
		server = s;
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(String s) {
			return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply missing(String why) {
			return new Reply(404, "text/plain; charset=UTF-8", why.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		String path = "/";
		try {
			URI uri = ex.getRequestURI();
			path = ("/" + (uri.getPath() == null ? "" : uri.getPath())).replaceAll("/+", "/");
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			form(uri.getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				multipart(body, type, params, files);
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8), params);
			}
			r = answer(path, params, files);
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (log) {
			System.out.println("shoe service: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path
					+ " -> " + r.status);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(r.status, r.body.length == 0 || head ? -1 : r.body.length);
		if (!head && r.body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(r.body);
		}
		ex.close();
	}

	private Reply answer(String path, Map<String, String> params, Map<String, byte[]> files) throws IOException {
		String[] seg = path.split("/");
		String last = seg.length == 0 ? "" : seg[seg.length - 1];
		String lower = last.toLowerCase();
		if (lower.endsWith(".jsp")) {
			String parent = seg.length > 1 ? seg[seg.length - 2] : "";
			Reply r = service.handle(parent.equals("mch") || parent.equals("pin") ? parent + "/" + last : last, params, files);
			return r != null ? r : Reply.missing("no such service: " + path);
		}
		if (lower.matches(".*\\.(png|jpg|jpeg|gif)")) {
			byte[] img = service.picture(path);
			if (img == null) {
				return Reply.missing("no picture " + path);
			}
			String type = img[0] == (byte) 0x89 ? "image/png" : img[0] == 'G' ? "image/gif" : "image/jpeg";
			return new Reply(200, type, img);
		}
		if (path.equals(Catalog.path(catalog.setting("release.url")))) {
			return new Reply(200, "application/vnd.android.package-archive", release());
		}
		String[] page = catalog.pages.get(path);
		if (page != null) {
			return Reply.text(html(page[0], "<p>" + esc(page[1]) + "</p>"));
		}
		if (path.equals("/")) {
			StringBuilder sb = new StringBuilder("<ul>");
			for (Map.Entry<String, String[]> e : catalog.pages.entrySet()) {
				sb.append("<li><a href=\"").append(esc(e.getKey())).append("\">").append(esc(e.getValue()[0])).append("</a></li>");
			}
			return Reply.text(html("商品与活动", sb.append("</ul>").toString()));
		}
		return Reply.missing("no page " + path);
	}

	/** The release package: a zip naming the release it stands for. */
	private byte[] release() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The body sent under the Android package-archive type is a zip holding only release.txt,
		// so unlike a real APK, which must carry an AndroidManifest.xml, it cannot be installed on
		// a device.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("release.txt"));
			zip.write(("release " + service.release() + "\n" + catalog.setting("release.message") + "\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void form(String s, Map<String, String> params) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) {
				params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
	}

	/** Text parts go to params, parts with a filename to files (by part name). */
	private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find()) {
			return;
		}
		byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, blank, start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				Matcher n = NAME.matcher(head);
				if (n.find()) {
					if (head.contains("filename=")) {
						files.put(n.group(1), content);
					} else {
						params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
