/*
 * Freehand drawing surface: touches build a red Path smoothed with quadratic segments, and each
 * finished stroke is painted into a cache bitmap. onDraw shows the cached strokes plus the stroke
 * in progress. initView must run before touch input, since the path, paint and bitmap are created
 * only by initPub. lock freezes both input and drawing until clearPath resets everything to a
 * blank canvas.
 */
package com.dorraro.shoes.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class InteractiveView extends View {
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private Paint paint;
	private Path path;
	private int width = 250;
	private int height = 250;
	// 是否已经绘制过一次
	private boolean lock = false;
	// 是否绘制过画图
	private boolean hasDrawn = false;
	// [***临时变量***]
	private float preX;
	private float preY;
	// 画笔容忍度
	private float TOUCH_TOLERANCE = 4;

	/**
	 * [两个构造方法]
	 */
	public InteractiveView(Context context) {
		super(context);

	}

	public InteractiveView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * 功能： 锁定画布
	 */
	public void lock() {
		// Once locked, touches are dropped and onDraw paints nothing; only clearPath unlocks.
		lock = true;
	}

	/**
	 * 功能： 清空画布
	 */
	public void clearPath() {
		lock = false;
		hasDrawn = false;
		this.initPub();
		invalidate();
	}

	/**
	 * 功能：初始化画布的大小
	 * 
	 * @param width
	 * @param height
	 */
	public void initView(int width, int height) {
		this.width = width;
		this.height = height;
		this.initPub();
		
	}

	@SuppressWarnings("deprecation")
	private void initPub() {
		this.setLongClickable(true);
		// Every call starts a new blank bitmap, empty path and fresh paint, discarding earlier
		// strokes.
		cacheBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		cacheCanvas = new Canvas();
		path = new Path();
		cacheCanvas.setBitmap(cacheBitmap);
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
	}

	/**
	 * 功能：获取触碰事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!lock) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				preX = x;
				preY = y;

				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(x - preX);
				float dy = Math.abs(y - preY);

				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					// The previous point becomes the control point and the midpoint the end, e.g.
					// previous (10,10) and current (20,14) add a curve ending at (15,12), which
					// smooths corners.
					path.quadTo(preX, preY, (x + preX) / 2, (y + preY) / 2);
					preX = x;
					preY = y;
					// Set only after a move passes the tolerance, so a tap alone does not count as
					// drawing.
					hasDrawn = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Commits the stroke to the cache, then resets the path so onDraw does not paint
				// it twice.
				cacheCanvas.drawPath(path, paint);
				path.reset();
				break;
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!lock) {
			Paint bmpPaint = new Paint();
			canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * 功能： 画布缓存的图片
	 * 
	 * @return
	 */
	public Bitmap getCacheBitmap() {
		return this.cacheBitmap;
	}

	/**
	 * 功能： 是否有绘画过
	 * 
	 * @return
	 */
	public boolean isHasDrawn() {
		return this.hasDrawn;
	}

}
