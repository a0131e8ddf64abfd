/*
 * init must run before display or reload, because it creates the cache and loader they use. Each
 * request captures generation on the caller's thread, runs get on the shared executor and posts
 * the result back. clearMemoryCache raises generation, so any result carrying an older value is
 * dropped.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dorraro.shoes.bean.TrendItem;
import com.dorraro.shoes.utils.AsyncImageLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's cut of afinal's bitmap loader. Pictures load one after another on one shared worker thread
 * (so items reach the listener in the order given), through a memory cache; the results are
 * handed over on the main thread. Clearing the cache also drops results still on their way.
 */
public class FinalBitmap {

	public interface ImageLoadCompleteListener {
		void onLoadComplete(Bitmap bitmap, TrendItem info, AsyncImageLoader imageLoader);
	}

	/**
	 * Static, so every instance shares one daemon thread, which never keeps the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BitmapCache mImageCache;
	private AsyncImageLoader imageLoader;
	private ImageLoadCompleteListener completeListener;
	private volatile int generation;

	public FinalBitmap(Context context) {
		this.context = context;
	}

	public FinalBitmap init() {
		// One eighth of the heap limit: a 64 MB heap allows 8 MB of bitmaps.
		int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mImageCache = new BitmapCache(maxBytes);
		imageLoader = new AsyncImageLoader(context);
		return this;
	}

	public void setCompleteListener(ImageLoadCompleteListener listener) {
		this.completeListener = listener;
	}

	public BitmapCache getmImageCache() {
		return mImageCache;
	}

	public void display(final TrendItem item) {
		final int gen = generation;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = get(item.getImage_url());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is also called, with a null bitmap, when loading fails.
						if (gen == generation && completeListener != null) {
							completeListener.onLoadComplete(bitmap, item, imageLoader);
						}
					}
				});
			}
		});
	}

	public void reload(final String url, final FlowView view) {
		final int gen = generation;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = get(url);
				// A failed reload leaves the view unchanged.
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The picture is set only if the view is still empty and still holds this
						// URL, because its URL may have changed in the meantime.
						if (gen == generation && view.isBmRecycle() && url.equals(view.get_url())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap get(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = mImageCache.get(url);
		// A cached bitmap that has been recycled counts as a miss and is fetched again.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		bitmap = new com.dorraro.waterfall.item.AsyncImageLoader().aloadImageFromUrl(url);
		if (bitmap != null) {
			mImageCache.addBitmapToCache(url, bitmap);
		}
		return bitmap;
	}

	public class BitmapCache {
		private final LruCache<String, Bitmap> cache;

		BitmapCache(int maxBytes) {
			cache = new LruCache<String, Bitmap>(maxBytes) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Counts bytes held: 200x300 at ARGB_8888 is 800 bytes a row times 300 rows,
					// or 240,000.
					return value.getRowBytes() * value.getHeight();
				}
			};
		}

		public void addBitmapToCache(String url, Bitmap bitmap) {
			if (url != null && bitmap != null) {
				cache.put(url, bitmap);
			}
		}

		Bitmap get(String url) {
			return cache.get(url);
		}

		public void clearMemoryCache() {
			// Raised before the eviction, so results still on their way are dropped too.
			generation++;
			cache.evictAll();
		}
	}
}
