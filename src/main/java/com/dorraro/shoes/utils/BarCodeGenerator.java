/*
 * Encodes the text into one row of Code 128 modules with ZXing, then paints each run of dark
 * modules as one black rectangle scaled to the canvas width over a white fill, and centres the
 * text below the bars.
 */
package com.dorraro.shoes.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

public class BarCodeGenerator {
	/** Draws code as a Code 128 barcode filling the canvas, with the code's text under the bars. */
	public static void generateCode128(Canvas canvas, String code) throws WriterException {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		int textSize = Math.max(12, height / 8);
		// Example with height 160: textSize is 20, bars run from y 10 to 130, and the text
		// baseline sits at 150.
		int barHeight = height - textSize * 2;
		// Encoding comes before any drawing, so a WriterException leaves the canvas untouched.
		BitMatrix matrix = new Code128Writer().encode(code, BarcodeFormat.CODE_128, width, 1);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		int x = 0;
		int w = matrix.getWidth();
		// Maps matrix columns to canvas pixels; the matrix can be wider than requested when the
		// code needs more modules.
		float unit = (float) width / w;
		while (x < w) {
			if (matrix.get(x, 0)) {
				int start = x;
				while (x < w && matrix.get(x, 0)) {
					x++;
				}
				canvas.drawRect(start * unit, textSize / 2, x * unit, textSize / 2 + barHeight, paint);
			} else {
				x++;
			}
		}
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(code, width / 2f, height - textSize / 2f, paint);
	}
}
