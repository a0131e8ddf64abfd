package com.dorraro.waterfall.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Loads a picture off the main thread, from its saved copy when saving is on and one exists, else
 * from its URL (saving it when saving is on), then sets it on the ImageView and reports its size.
 */
public class BitmapManager {

	public interface ImageViewLoaded {
		void imageLoaded(int width, int height);
	}

	private final ImageViewLoaded imageViewLoaded;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AsyncImageLoader loader = new AsyncImageLoader();
	private volatile boolean saveTag = false;

	public BitmapManager(ImageViewLoaded imageViewLoaded) {
		this.imageViewLoaded = imageViewLoaded;
	}

	public void setSaveTag(boolean saveTag) {
		this.saveTag = saveTag;
	}

	public void loadBitmap(final String fileName, final ImageView imageView) {
		if (fileName == null) {
			return;
		}
		final boolean save = saveTag;
		final File saved = new File(new File(imageView.getContext().getCacheDir(), "waterfall"), hash(fileName));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (save && saved.exists()) {
					bitmap = BitmapFactory.decodeFile(saved.getPath());
				}
				if (bitmap == null) {
					bitmap = loader.aloadImageFromUrl(fileName);
					if (bitmap != null && save) {
						store(bitmap, saved);
					}
				}
				if (bitmap == null) {
					return;
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(result);
						if (imageViewLoaded != null) {
							imageViewLoaded.imageLoaded(result.getWidth(), result.getHeight());
						}
					}
				});
			}
		}).start();
	}

	private static void store(Bitmap bitmap, File file) {
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			file.delete();
		}
	}

	private static String hash(String name) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return Integer.toHexString(name.hashCode());
		}
	}
}
