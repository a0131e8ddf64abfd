/*
 * box samples the pixels along the dragged line and takes the one of median brightness as the
 * background colour. From the line pixels that differ from it by more than a threshold, it floods
 * breadth-first through differing pixels within a window around the line. The flood's bounds,
 * padded by 2 px, become the box. Process only decodes the file into a pixel array and falls back
 * to the line's own box when decoding fails.
 */
package com.dorraro.shoes.utils;

import java.util.Arrays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Finds the box of the printed marks (an article number on a label) around a line dragged across
 * them: the pixels that differ from the label's background, grown out from the line.
 */
public class GoodCut {
	/** Gap, in pixels, that the growth steps over between parts of the marks. */
	private static final int GAP = 3;

	/** Returns left, top, right, bottom of the marks' box in the picture at imagePath. */
	public static int[] Process(String imagePath, int x1, int y1, int x2, int y2) {
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			return new int[] { Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2) };
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// The pixels have already been copied, so the bitmap can be freed at once.
		bitmap.recycle();
		return box(pixels, w, h, x1, y1, x2, y2);
	}

	static int[] box(int[] pixels, int w, int h, int x1, int y1, int x2, int y2) {
		x1 = clamp(x1, w - 1); y1 = clamp(y1, h - 1); x2 = clamp(x2, w - 1); y2 = clamp(y2, h - 1);
		// One sample per pixel along the longer axis: a line from (10,5) to (20,8) gives 11
		// samples, and sample 5 lands on (15,7).
		int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) + 1;
		int[] line = new int[steps];
		long[] byLuma = new long[steps];
		for (int s = 0; s < steps; s++) {
			int x = x1 + Math.round((x2 - x1) * (float) s / Math.max(1, steps - 1));
			int y = y1 + Math.round((y2 - y1) * (float) s / Math.max(1, steps - 1));
			line[s] = y * w + x;
			// Brightness goes in the high 32 bits and the pixel index in the low bits, so sorting
			// orders by brightness and the int cast recovers the index.
			byLuma[s] = ((long) luma(pixels[line[s]]) << 32) | line[s];
		}
		// Most of the line crosses the label's background, so its median pixel is that background.
		Arrays.sort(byLuma);
		int background = pixels[(int) byLuma[steps / 2]];
		int most = 0;
		for (int s = 0; s < steps; s++) {
			most = Math.max(most, diff(pixels[line[s]], background));
		}
		// Half of the strongest contrast on the line, never below 40: a contrast of 200 gives 100,
		// and one of 60 gives 40.
		int threshold = Math.max(40, most / 2);
		// The flood may reach margin pixels beyond the line's box, a third of its length but at
		// least 8: a 30-sample line allows 10.
		int margin = Math.max(8, steps / 3);
		int minX = Math.max(0, Math.min(x1, x2) - margin), maxX = Math.min(w - 1, Math.max(x1, x2) + margin);
		int minY = Math.max(0, Math.min(y1, y2) - margin), maxY = Math.min(h - 1, Math.max(y1, y2) + margin);
		boolean[] seen = new boolean[w * h];
		// The seen flags let each pixel enter the queue at most once, so the window's area bounds
		// the queue.
		int[] queue = new int[(maxX - minX + 1) * (maxY - minY + 1)];
		int head = 0, tail = 0;
		for (int s = 0; s < steps; s++) {
			if (!seen[line[s]] && diff(pixels[line[s]], background) > threshold) {
				seen[line[s]] = true;
				queue[tail++] = line[s];
			}
		}
		// When no pixel on the line stands out, the line's own box is returned, with right and
		// bottom exclusive.
		if (tail == 0) {
			return new int[] { Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + 1, Math.max(y1, y2) + 1 };
		}
		int left = w, top = h, right = 0, bottom = 0;
		while (head < tail) {
			int i = queue[head++], x = i % w, y = i / w;
			left = Math.min(left, x); right = Math.max(right, x);
			top = Math.min(top, y); bottom = Math.max(bottom, y);
			// Every pixel up to 3 away in x and y counts as a neighbour, a 7x7 block, so marks
			// separated by up to 2 background pixels are joined.
			for (int ny = Math.max(minY, y - GAP); ny <= Math.min(maxY, y + GAP); ny++) {
				for (int nx = Math.max(minX, x - GAP); nx <= Math.min(maxX, x + GAP); nx++) {
					int j = ny * w + nx;
					if (!seen[j] && diff(pixels[j], background) > threshold) {
						seen[j] = true;
						queue[tail++] = j;
					}
				}
			}
		}
		// Adds 2 px of padding on each side; right and bottom are exclusive, hence +3.
		return new int[] { Math.max(0, left - 2), Math.max(0, top - 2), Math.min(w, right + 3), Math.min(h, bottom + 3) };
	}

	private static int clamp(int v, int max) {
		return Math.max(0, Math.min(max, v));
	}

	private static int luma(int c) {
		// Integer brightness with the usual 0.299/0.587/0.114 weights; alpha is ignored.
		return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
	}

	private static int diff(int a, int b) {
		// The largest difference of any one colour channel: (200,100,50) against (190,130,45)
		// gives 30.
		return Math.max(Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)),
				Math.max(Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff)), Math.abs((a & 0xff) - (b & 0xff))));
	}
}
