package com.dorraro.shoes.interfaces;

import android.graphics.Canvas;

/**
 * A drawing tool that receives touch coordinates, draws onto a canvas, and reports whether it has
 * drawn anything.
 */
public interface ISketchPadTool {
	/**
	 * The Touch Down Event
	 * @param x
	 * @param y
	 */
	void touchDown(float x, float y);
	/**
	 * The Touch Move Event
	 * @param x
	 * @param y
	 */
	void touchMove(float x, float y);
	/**
	 * The Touch Up Event
	 * @param x
	 * @param y
	 */
	void touchUp(float x, float y);
	/**
	 * Draw method
	 * @param canvas
	 */
	void draw(Canvas canvas);
	/**
	 * 清除 tool 的所有数据
	 */
	void cleanAll();
	/**
	 * Checks whether the tool has drawn anything
	 * @return the result flag
	 */
	boolean hasDraw();
	
	boolean hasDrawInArea();
	/**
	 * Set the Area for a Tool
	 * @param area the four edges of the rect area
	 */
	void setArea(final float[] area);
}
