package net.tsz.afinal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture resource at 2 bytes a pixel.
 */
public class ImageUtil {

	public static Bitmap loadFromResourceOpt(Context context, int resId, Resources res) {
		if (res == null) {
			res = context.getResources();
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream in = res.openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(in, null, opt);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
