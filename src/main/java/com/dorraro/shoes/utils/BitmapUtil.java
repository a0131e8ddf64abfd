/*
 * Bitmap helpers that decode a resource in a compact format, decode a file subsampled to the
 * screen, render a view into a bitmap and crop a centred thumbnail; each returns a new bitmap.
 */
package com.dorraro.shoes.utils;

import java.io.File;
import java.io.InputStream;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.view.View;

public class BitmapUtil {
	/** Decodes a drawable resource in RGB_565, which halves the memory of a full-screen picture. */
	public static Bitmap readBitmapFromResource(Context context, Resources resources, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// The raw bytes are decoded directly, so no density scaling is applied; the stream is
		// closed even when decoding fails.
		InputStream in = resources.openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** Decodes a picture file, subsampled so that it is not much larger than the screen; null if unreadable. */
	public static Bitmap readBitmapFromSdCard(String path, Context context) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only the size; an unreadable file leaves it negative, so sample
		// stays 1 and the second decode returns null.
		BitmapFactory.decodeFile(path, opts);
		int limit = Math.max(ScreenHelper.getWidth(context), ScreenHelper.getHeight(context));
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// The sample doubles while halving again still leaves the longer side at or above the
		// longer screen side: 4000 px on a 1920 px screen gives 2 and decodes 2000 px. The limit >
		// 0 test keeps a zero screen size from looping forever.
		while (limit > 0 && side / (sample * 2) >= limit) {
			sample *= 2;
		}
		// Fresh options, so that the second pass decodes the pixels instead of only the bounds.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Draws a view, at its laid-out size, onto a new bitmap. */
	public static Bitmap convertBitmap(View view) {
		int w = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
		int h = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
		// Sides are at least 1 px because createBitmap rejects zero sizes, as for a view that has
		// not been measured yet; the white fill shows through the transparent parts of the view.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	/** The centre of the bitmap scaled to width x height. */
	public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
		// The same guard against zero sizes; the result is scaled and cropped around the centre.
		return ThumbnailUtils.extractThumbnail(source, Math.max(width, 1), Math.max(height, 1));
	}
}
