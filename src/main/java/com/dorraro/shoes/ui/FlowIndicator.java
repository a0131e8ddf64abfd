/*
 * Draws count filled circles in one centred row, sized in dp and measured from count so that
 * layouts can wrap it. setCount and setSeletion change what is drawn and keep the selection within
 * 0..count-1.
 */
package com.dorraro.shoes.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots; the selected one is drawn white, the others grey.
 */
public class FlowIndicator extends View {

	private int count;
	private int selection;
	private final float radius;
	private final float space;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		space = 8 * density;
	}

	public void setCount(int count) {
		this.count = count;
		// The selection falls back to the first dot when the new count no longer contains it; a
		// count of 0 leaves selection at 0 and draws nothing.
		if (selection >= count) {
			selection = 0;
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Indexes outside 0..count-1 are ignored, without a redraw.
	 */
	public void setSeletion(int index) {
		if (index >= 0 && index < count) {
			selection = index;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is count diameters plus count-1 gaps: at density 2 with 3 dots, 3*16 + 2*16 = 80
		// px plus padding. The max keeps a count of 0 from giving a negative gap.
		int w = (int) (count * 2 * radius + Math.max(count - 1, 0) * space) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = count * 2 * radius + Math.max(count - 1, 0) * space;
		// Centre of the first dot: half of the spare width, plus one radius.
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selection ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + space;
		}
	}
}
