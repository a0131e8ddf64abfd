/*
 * Draws faint grid lines over the view, picking the column and row counts from its aspect ratio
 * and capping the rows at four.
 */
package com.dorraro.shoes.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws a grid.
 */
public class GridOverlayView extends View {

    /**
     * Alpha 65 out of 255 keeps the lines translucent.
     */
    private static final int ALPHA = 65;

    private static final int MAX_HORIZ_BOXES = 4;

    private final Paint paint = new Paint();

    public GridOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GridOverlayView(Context context) {
        super(context);
        init();
    }

    /**
     * Euclid's algorithm, swapping first so p is the smaller value.
     */
    private int gcd(int p, int q) {
        if (p > q) {
            int temp = p;
            p = q;
            q = temp;
        }

        if (p == 0) return q;
        return gcd(q % p, p);
    }

    private void init() {
        paint.setAlpha(ALPHA);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: 1080x1920 gives gcd 120, so n=16 and s=9; the cap then sets n=4 and
        // s=round(4*1080/1920)=2, drawing one vertical line at 540 and horizontal lines at 480,
        // 960 and 1440.
        int boxWidth = gcd(width, height);
        int s;
        int n;
        n = getHeight() / boxWidth;
        s = getWidth() / boxWidth;

        // Very coarse ratios are doubled so at least one line is drawn each way.
        if (n <= 2 || s <= 2) {
            n = 2 * n;
            s = 2 * s;
        }

        if (n > MAX_HORIZ_BOXES) {
            n = MAX_HORIZ_BOXES;
            s = Math.round((MAX_HORIZ_BOXES * (float) getWidth()) / getHeight());
        }

        // Spacing uses integer division, so any remainder widens the last cell.
        for (int i = 1; i <= s - 1; i++) {
            canvas.drawLine(i * (getWidth() / s), 0, i * (getWidth() / s),
                    getHeight(), paint);
        }
        for (int i = 1; i <= n - 1; i++) {
            canvas.drawLine(0, i * (getHeight() / n), getWidth(), i
                            * (getHeight() / n), paint);
        }
    }
}
