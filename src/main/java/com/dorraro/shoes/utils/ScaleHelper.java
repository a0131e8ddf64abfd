/*
 * Fits a picture into a box using one factor, the smaller of the two axis ratios: 400x200 into
 * 100x100 uses 0.25 and gives 100x50.
 */
package com.dorraro.shoes.utils;

public class ScaleHelper {
	/**
	 * Size of a srcW x srcH picture fitted into maxW x maxH with its proportions kept:
	 * [0] width, [1] height.
	 */
	public static float[] scale(int srcW, int srcH, int maxW, int maxH) {
		if (srcW <= 0 || srcH <= 0 || maxW <= 0 || maxH <= 0) {
			return new float[] { Math.max(srcW, 1), Math.max(srcH, 1) };
		}
		float ratio = Math.min((float) maxW / srcW, (float) maxH / srcH);
		return new float[] { Math.max(1, srcW * ratio), Math.max(1, srcH * ratio) };
	}
}
