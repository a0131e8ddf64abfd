/*
 * Each loadBitmap call starts its own thread. The thread tries the saved copy, then the network,
 * and posts the result to mainHandler, so the view and the ImageViewLoaded callback are touched
 * only on the main thread.
 */
package com.dorraro.waterfall.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dorraro.shoes.utils.FileUtils;
import com.dorraro.shoes.utils.HttpUtil;

import java.io.File;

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
		// saveTag is read once here, so a later change affects only loads started after it.
		final boolean save = saveTag;
		// The file name is the MD5 of the URL under the cache's waterfall folder, so one URL
		// always maps to one file.
		final File saved = new File(new File(imageView.getContext().getCacheDir(), "waterfall"), HttpUtil.MD5Encode(fileName, false) + ".png");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (save && saved.exists()) {
					bitmap = BitmapFactory.decodeFile(saved.getPath());
				}
				// A saved copy that fails to decode falls back to the network.
				if (bitmap == null) {
					bitmap = loader.aloadImageFromUrl(fileName);
					if (bitmap != null && save) {
						FileUtils.saveBitmap(bitmap, saved.getPath());
					}
				}
				// On failure neither the view nor the callback hears anything.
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
}
