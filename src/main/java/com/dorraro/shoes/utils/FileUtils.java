/*
 * Fixed locations, on external storage, for the picture handed to a search, plus a helper that
 * writes a bitmap there; every new picture overwrites the same todeal.jpg.
 */
package com.dorraro.shoes.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

public class FileUtils {
	private static final String FOLDER = "shoes_todeal";
	private static final String TO_DEAL_NAME = "todeal.jpg";

	/** The folder of pictures waiting for a search, on external storage, ending with a separator. */
	public static String getToDealImageFolder() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + FOLDER + File.separator;
	}

	/** The picture a search starts from: camera shot or doodle. */
	public static String getToDealImageFullPath() {
		return getToDealImageFolder() + TO_DEAL_NAME;
	}

	/** Saves the bitmap at path: PNG for a ".png" name, JPEG otherwise. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// The result of mkdirs is not checked; if the folder cannot be made, opening the
			// stream fails and the error is logged below.
			parent.mkdirs();
		}
		// The format follows the file name only; quality 100 matters for JPEG, since PNG is
		// lossless.
		boolean png = path.toLowerCase().endsWith(".png");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			// Failures are only logged: callers get no signal, and the file may be partial or
			// absent.
			Log.e("FileUtils", "cannot save " + path, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
