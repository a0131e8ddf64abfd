package com.dorraro.shoes.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches. A tap picks the swatch under it, tells the listener and hides the row.
 */
public class ColorSelector extends View {
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private static final int[] COLORS = { Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE };
	private final Paint paint = new Paint();
	private OnColorSelectedListener listener;

	public ColorSelector(Context context) {
		super(context);
	}

	public ColorSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / (float) COLORS.length;
		for (int i = 0; i < COLORS.length; i++) {
			paint.setColor(COLORS[i]);
			canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
			int i = Math.max(0, Math.min(COLORS.length - 1, (int) (event.getX() * COLORS.length / getWidth())));
			if (listener != null) {
				listener.onColorSelected(COLORS[i]);
			}
			setVisibility(View.GONE);
		}
		return true;
	}
}
