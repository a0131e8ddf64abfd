/*
 * loadDrawable first checks a static LruCache; on a miss it queues a download on a static pool of
 * four daemon threads shared by every instance. Results come back through a Handler on the main
 * looper, so callbacks always run on the UI thread. Downloads go through the waterfall package's
 * loader, and only non-null pictures are cached.
 */
package com.dorraro.shoes.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;

/**
 * Loads pictures by URL on worker threads, keeps them in a memory cache shared by all loaders,
 * and hands them (null on failure) to the callback on the main thread.
 */
public class AsyncImageLoader {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Each entry costs its pixel bytes, at least 1, which makes the budget above a byte
			// count.
			return Math.max(1, value.getRowBytes() * value.getHeight());
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler handler;

	public AsyncImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Returns the cached picture at once, or null while it is being loaded; either way the callback
	 * gets it later, on the main thread, never before this call returns.
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		// A null address skips the lookup, since LruCache refuses null keys.
		final Bitmap cached = imageUrl == null ? null : cache.get(imageUrl);
		// A recycled cached bitmap counts as a miss and is loaded again.
		if (cached != null && !cached.isRecycled()) {
			handler.post(new Runnable() {
				public void run() {
					callback.imageLoaded(cached, imageUrl);
				}
			});
			return cached;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = new com.dorraro.waterfall.item.AsyncImageLoader().aloadImageFromUrl(imageUrl);
				if (bitmap != null) {
					cache.put(imageUrl, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		});
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
