/*
 * Every request goes through toUri, which prefixes relative addresses with HOST, and then through
 * execute, which runs it on a new client with 8 s connect and read timeouts and returns the body
 * only for status 200. Uploads build a UTF-8 multipart form whose picture parts come from
 * pictureBody. pictureBody reads a file or content URI and may shrink the picture to the size
 * limits stored in User. All calls block until an answer or a failure, so they must run off the
 * main thread.
 */
package com.dorraro.shoes.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.dorraro.shoes.bean.User;

/**
 * HTTP calls to the shoe service. Answers are handed back as the server's raw text.
 */
public class HttpUtil {
	/** Host that relative addresses such as "soxieke/phone/mch/barcode.jsp" are resolved against. */
	public static final String HOST = "http://api.shop.example/";
	/**
	 * Milliseconds, used both for connecting and for waiting on data.
	 */
	private static final int TIMEOUT = 8000;

	/**
	 * Null values become empty strings, and a null map gives an empty Bundle.
	 */
	public static Bundle GetParserBundle(Map<String, String> map, Context context) {
		Bundle bundle = new Bundle();
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				bundle.putString(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		return bundle;
	}

	/** GET. */
	public static String httpContent(String url, Context context) throws IOException, URISyntaxException {
		// Any status other than 200 throws HttpResponseException; an address that cannot be parsed
		// throws URISyntaxException before any connection is made.
		return execute(new HttpGet(toUri(url)));
	}

	/** Form POST of the bundle's values. */
	public static String httpContent(String url, Bundle params, Context context)
			throws IOException, URISyntaxException {
		HttpPost post = new HttpPost(toUri(url));
		// How the bundle is encoded is left to UrlUtils.createParams.
		post.setEntity(UrlUtils.createParams(params));
		return execute(post);
	}

	/** Multipart POST of the values, the picture at actionPath ("img") and the original one ("original"). */
	public static String httpImageUploadContent(String url, Bundle params, Context context,
			String actionPath, String original, String pathType, ContentResolver resolver)
			throws IOException, URISyntaxException {
		HttpPost post = new HttpPost(toUri(url));
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Consts.UTF_8);
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				// Every bundle value becomes a UTF-8 text/plain part, using toString for
				// non-string values and an empty string for null.
				entity.addPart(key, new StringBody(value == null ? "" : value.toString(), text));
			}
		}
		// The main picture is required: a null actionPath makes pictureBody throw IOException, and
		// nothing is sent. The original is added only when a non-empty path is given.
		entity.addPart("img", pictureBody(context, actionPath, pathType, resolver));
		if (original != null && original.length() > 0) {
			entity.addPart("original", pictureBody(context, original, pathType, resolver));
		}
		post.setEntity(entity);
		return execute(post);
	}

	public static String httpImageUploadContent(String url, Bundle params, Context context,
			String actionPath, String pathType, ContentResolver resolver)
			throws IOException, URISyntaxException {
		// The same upload without the original part.
		return httpImageUploadContent(url, params, context, actionPath, null, pathType, resolver);
	}

	/** MD5 of the UTF-8 text as hex. */
	public static String MD5Encode(String text, boolean upperCase) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Consts.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so byte -1 prints as ff (FF when
				// upperCase) and each byte always gives two digits.
				sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Unchecked because every Java platform must provide MD5.
			throw new IllegalStateException(e);
		}
	}

	static URI toUri(String url) throws URISyntaxException {
		if (url == null) {
			throw new URISyntaxException("null", "no address");
		}
		String u = url.trim();
		// A scheme followed by :// marks a full address; (?s) lets the dot also match line breaks
		// inside the trimmed text.
		if (!u.matches("(?s)^[A-Za-z][A-Za-z0-9+.-]*://.*")) {
			// Leading slashes are dropped so they don't follow HOST's own trailing slash:
			// "/a/b.jsp" becomes HOST + "a/b.jsp".
			while (u.startsWith("/")) {
				u = u.substring(1);
			}
			u = HOST + u;
		}
		return new URI(u);
	}

	private static String execute(HttpUriRequest request) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// The body is read before the status check, so the entity is consumed either way; a
			// missing entity reads as empty text.
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				// The body of a failed answer is dropped; only the status code and reason reach
				// the caller.
				throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
			}
			return body;
		} finally {
			// Each call has its own client; shutting down its connection manager frees the
			// connection on success and on failure.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * The picture's bytes; a picture larger than the upload size set by the service's config
	 * (User.getIncWidth/getIncHeight) is scaled down and re-encoded at quality getIncPro.
	 */
	private static ByteArrayBody pictureBody(Context context, String path, String pathType,
			ContentResolver resolver) throws IOException {
		if (path == null) {
			throw new IOException("no picture");
		}
		// The path is treated as a content URI when pathType says "uri" or the path has the
		// content scheme; anything else is opened as a file.
		boolean isUri = "uri".equals(pathType) || path.startsWith("content:");
		InputStream in = isUri ? resolver.openInputStream(Uri.parse(path))
				: new FileInputStream(new File(path));
		// openInputStream may return null, which becomes an IOException here.
		if (in == null) {
			throw new IOException("cannot open " + path);
		}
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream; the whole picture is held in memory.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} finally {
			in.close();
		}
		// The part's file name is the last path segment, such as shot.png for a path ending in
		// /shot.png, or picture.jpg when there is none.
		String name = Uri.parse(path).getLastPathSegment();
		if (name == null || name.length() == 0) {
			name = "picture.jpg";
		}
		// The content type and the re-encoding format follow the name's extension only, not the
		// bytes.
		boolean png = name.toLowerCase().endsWith(".png");
		User user = new User(context);
		// A missing or unparsable limit reads as 0, and 0 in either dimension turns scaling off.
		int maxW = parseInt(user.getIncWidth(), 0);
		int maxH = parseInt(user.getIncHeight(), 0);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// Bounds-only decode. The picture is re-encoded only when it exceeds a limit in either
		// dimension; otherwise the bytes are sent as read, including when they cannot be decoded
		// (outWidth not positive).
		if (maxW > 0 && maxH > 0 && opts.outWidth > 0
				&& (opts.outWidth > maxW || opts.outHeight > maxH)) {
			Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
			// If the full decode fails, the bytes are sent unchanged.
			if (src != null) {
				// The target size comes from ScaleHelper.scale, truncated to whole pixels.
				float[] size = ScaleHelper.scale(src.getWidth(), src.getHeight(), maxW, maxH);
				Bitmap scaled = Bitmap.createScaledBitmap(src, (int) size[0], (int) size[1], true);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
						quality(user.getIncPro()), out);
				data = out.toByteArray();
				// createScaledBitmap may hand back src itself, so this check recycles each bitmap
				// exactly once.
				if (scaled != src) {
					scaled.recycle();
				}
				src.recycle();
			}
		}
		return new ByteArrayBody(data, ContentType.create(png ? "image/png" : "image/jpeg"), name);
	}

	/** JPEG quality from the config's proportion: a fraction (0.8) or a percentage (80). */
	private static int quality(String proportion) {
		float p;
		try {
			p = Float.parseFloat(proportion.trim());
		} catch (Exception e) {
			// Null or non-numeric text falls back to 80, and so do zero and negative values below.
			return 80;
		}
		if (p <= 0) {
			return 80;
		}
		// Values up to 1 are fractions: "0.8" gives 80 and "1" gives 100, while "80" stays 80,
		// "150" is capped at 100, and "0.004" rounds to 0 and is raised to 1.
		int q = Math.round(p <= 1 ? p * 100 : p);
		return Math.min(100, Math.max(1, q));
	}

	private static int parseInt(String s, int def) {
		try {
			// Null or non-numeric text yields def; surrounding spaces are allowed.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
