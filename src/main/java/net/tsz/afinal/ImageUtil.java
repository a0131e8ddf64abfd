/*
 * Passes the decoding to BitmapUtil with the given Resources, falling back to the context's own
 * when that is null.
 */
package net.tsz.afinal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.dorraro.shoes.utils.BitmapUtil;

/**
 * Decodes a picture resource at 2 bytes a pixel.
 */
public class ImageUtil {

	public static Bitmap loadFromResourceOpt(Context context, int resId, Resources res) {
		return BitmapUtil.readBitmapFromResource(context, res != null ? res : context.getResources(), resId);
	}
}
