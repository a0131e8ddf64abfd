/*
 * process reads the picture and the stroke image, builds the marker mask and passes it to segment.
 * segment computes gradients, seeds the labels and floods them through pushNeighbours. The strokes
 * at resultPath are read before that file is overwritten, so the strokes must be saved first. With
 * no strokes, every pixel becomes BACKGROUND and the result is all white.
 */
package com.dorraro.shoes.utils;

import java.util.PriorityQueue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Marker-based watershed. The red strokes saved at the result path mark the shoe, the picture's
 * border marks the background, and both flood the picture in order of its colour gradient. The
 * result path then gets the shoe's pixels on a white background.
 */
public class WaterShed {
	public static final int SHOE = 1;
	public static final int BACKGROUND = 2;
	private static final int WHITE = 0xffffffff;

	public static void process(String originalPath, String resultPath) {
		Bitmap picture = BitmapFactory.decodeFile(originalPath);
		if (picture == null) {
			return;
		}
		int w = picture.getWidth(), h = picture.getHeight();
		int[] pixels = new int[w * h];
		picture.getPixels(pixels, 0, w, 0, 0, w, h);
		picture.recycle();
		boolean[] shoe = new boolean[w * h];
		Bitmap strokes = BitmapFactory.decodeFile(resultPath);
		if (strokes != null) {
			// Only the overlap of strokes and picture is marked; pixels outside the stroke image
			// stay unmarked.
			int sw = Math.min(w, strokes.getWidth()), sh = Math.min(h, strokes.getHeight());
			int[] marks = new int[sw * sh];
			strokes.getPixels(marks, 0, sw, 0, 0, sw, sh);
			strokes.recycle();
			for (int y = 0; y < sh; y++) {
				for (int x = 0; x < sw; x++) {
					shoe[y * w + x] = isStroke(marks[y * sw + x]);
				}
			}
		}
		int[] labels = segment(pixels, w, h, shoe);
		for (int i = 0; i < pixels.length; i++) {
			if (labels[i] != SHOE) {
				pixels[i] = WHITE;
			}
		}
		Bitmap out = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		FileUtils.saveBitmap(out, resultPath);
		out.recycle();
	}

	/** A stroke pixel is opaque and clearly red (the stroke views paint in red on transparent). */
	static boolean isStroke(int c) {
		int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
		// 0x80c04040 passes: its alpha of 128 is above 127, and red 192 beats max(64, 64) by 128.
		return (c >>> 24) > 127 && r - Math.max(g, b) > 80;
	}

	/** Labels every pixel SHOE or BACKGROUND, flooding from the markers by lowest gradient first. */
	static int[] segment(int[] pixels, int w, int h, boolean[] shoe) {
		int n = w * h;
		int[] grad = new int[n];
		int[] labels = new int[n];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				// The gradient sums the colour difference across the left and right neighbours and
				// across the ones above and below. At an edge the pixel stands in for its missing
				// neighbour.
				grad[i] = diff(pixels[x > 0 ? i - 1 : i], pixels[x < w - 1 ? i + 1 : i])
						+ diff(pixels[y > 0 ? i - w : i], pixels[y < h - 1 ? i + w : i]);
				// Strokes are checked first, so a stroke on the border stays SHOE.
				if (shoe[i]) {
					labels[i] = SHOE;
				} else if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
					labels[i] = BACKGROUND;
				}
			}
		}
		// Entries pack gradient, label and pixel index, so the queue pops the lowest gradient first.
		PriorityQueue<Long> queue = new PriorityQueue<Long>();
		for (int i = 0; i < n; i++) {
			if (labels[i] != 0) {
				pushNeighbours(queue, labels, grad, w, h, i);
			}
		}
		while (!queue.isEmpty()) {
			long e = queue.poll();
			int i = (int) (e & 0xffffffffL);
			// A pixel can be queued several times; the first entry popped decides its label and
			// later ones are skipped.
			if (labels[i] == 0) {
				labels[i] = (int) ((e >> 32) & 3);
				pushNeighbours(queue, labels, grad, w, h, i);
			}
		}
		return labels;
	}

	private static void pushNeighbours(PriorityQueue<Long> queue, int[] labels, int[] grad, int w, int h, int i) {
		int x = i % w, y = i / w;
		long label = (long) labels[i] << 32;
		// The gradient sits from bit 34 up, the label in bits 32-33 and the index in the low 32
		// bits. Gradient 5, SHOE and index 10 give (5<<34)|(1<<32)|10. At equal gradients SHOE
		// pops before BACKGROUND. The largest possible gradient is 1530.
		if (x > 0 && labels[i - 1] == 0) queue.add(((long) grad[i - 1] << 34) | label | (i - 1));
		if (x < w - 1 && labels[i + 1] == 0) queue.add(((long) grad[i + 1] << 34) | label | (i + 1));
		if (y > 0 && labels[i - w] == 0) queue.add(((long) grad[i - w] << 34) | label | (i - w));
		if (y < h - 1 && labels[i + w] == 0) queue.add(((long) grad[i + w] << 34) | label | (i + w));
	}

	private static int diff(int a, int b) {
		return Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)) + Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff))
				+ Math.abs((a & 0xff) - (b & 0xff));
	}
}
