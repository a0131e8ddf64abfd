/*
 * Lets the user drag a straight line over a cached bitmap, then on finger lift hands the line's
 * start and end points plus the stored path to GoodCut.Process on a worker thread. The four ints
 * it returns are posted back through the handler, read as left, top, right and bottom, and drawn
 * as a rectangle onto a freshly reset cache bitmap. The fields lock, isLine, eventFlag and
 * touchCount are shared by onTouchEvent, onDraw, the worker and the handler, and switch the view
 * between line and rectangle drawing. initView, lock or clearPath must run before the first draw,
 * because cacheBitmap and paint stay null until initPub.
 */
package com.dorraro.shoes.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorraro.shoes.utils.GoodCut;

@SuppressLint({"DrawAllocation","HandlerLeak","FloatMath"})
public class ArtInterView extends View {
    // Replaced with a new blank bitmap on every initPub call, so whatever was drawn into it is
    // lost each time.
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private Paint paint;
    // 触摸计数，为0时记录起点
    private int touchCount = 0;
    // firstX/firstY hold the first touch seen while touchCount was 0, and these, not
    // beginX/beginY, are sent as the line's start; beginX/beginY follow every ACTION_DOWN and only
    // place the line drawn on screen.
    private float firstX,firstY,beginX = 0f,beginY = 0f;
    private float endX = 0f,endY = 0f;
    private int width = 250;
    private int height = 250;
    // 是否已经绘制过一次
    private boolean lock = false;
    // 是否绘制过画图
    private boolean hasDrawn = false;

    // Holds the last action seen; onDraw starts processing only when it equals ACTION_UP and then
    // resets it to 0.
    private int eventFlag = 0;//MotionEvent 标识

    private String path = "";
    // Filled from the GoodCut.Process result and read as left, top, right, bottom.
    private int points[] = new int[4];
    //默认为画线
    private boolean isLine = true;

    // Stays null until the first result reaches the handler or setRect is called.
    private Rect rect = null;


    public ArtInterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // The path is stored only to be passed unchanged to GoodCut.Process.
    public ArtInterView(Context context,String path) {
        super(context);
        this.path = path;
    }

    /**
     * 功能： 锁定画布
     */
    public void lock() {
        // initPub runs first and replaces the cache bitmap, so locking also discards the cached
        // drawing.
        this.initPub();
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
        // Uses width and height, 250 by 250 unless initView set them; a new Canvas and Paint are
        // made on each call too.
        cacheBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        cacheCanvas = new Canvas();
        cacheCanvas.setBitmap(cacheBitmap);
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
    }

    @SuppressLint("FloatMath")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        endX = event.getX();
        endY = event.getY();

        // Example: after a reset, a touch at (40, 60) fixes firstX=40 and firstY=60, and later
        // touches leave them alone until the worker sets touchCount back to 0.
        if (touchCount == 0) {
            firstX = endX;
            firstY = endY;
            touchCount++;
        }

        // While locked, coordinates and touchCount still update, but no action is recorded and no
        // redraw is requested.
        if (!lock) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    eventFlag = MotionEvent.ACTION_DOWN;
                    beginX = endX;
                    beginY = endY;
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    eventFlag = MotionEvent.ACTION_MOVE;
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    eventFlag = MotionEvent.ACTION_UP;
                    invalidate();
                    break;

                default :
                    break;
            }
            invalidate();
        }
        // Returns true even when locked, so the view keeps receiving the rest of each gesture.
        return true;
    }




    @Override
    protected void onDraw(Canvas canvas) {
        // In line mode the cached bitmap is painted first, then a rubber-band line from the last
        // ACTION_DOWN to the latest touch.
        if (isLine && !lock) {
            Paint bmpPaint = new Paint();
            canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
            canvas.drawLine(beginX, beginY, endX, endY, paint);
            // Matches only a finished drag.
            if (eventFlag == MotionEvent.ACTION_UP) {
                canvas.drawLine(beginX, beginY, endX, endY, paint);
                // Setting lock and clearing eventFlag here keep later onDraw calls and touches from
                // starting a second worker thread for the same line.
                lock = true;
                eventFlag = 0;
                final float[] pStart = beginXY();
                final float[] pEnd = endXY();
                Bundle bundle = new Bundle();
                bundle.putString("x1", "" + pStart[0]);
                bundle.putString("y1", "" + pStart[1]);
                bundle.putString("x2", "" + pEnd[0]);
                bundle.putString("y2", "" + pEnd[1]);

                Log.i("x1", "" + pStart[0]);
                Log.i("y1", "" + pStart[1]);
                Log.i("x2", "" + pEnd[0]);
                Log.i("y2", "" + pEnd[1]);
                // GoodCut.Process runs off the UI thread; its result goes back through the handler
                // so the cache is drawn on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int x1,y1,x2,y2;
                        // Each coordinate is rounded up and clamped at zero, e.g. -3.2 gives 0 and
                        // 12.1 gives 13.
                        x1 = (int) ((Math.ceil(pStart[0]) < 0.0) ? 0 : Math.ceil(pStart[0]));
                        y1 = (int) ((Math.ceil(pStart[1]) < 0.0) ? 0 : Math.ceil(pStart[1]));
                        x2 = (int) ((Math.ceil(pEnd[0]) < 0.0) ? 0 : Math.ceil(pEnd[0]));
                        y2 = (int) ((Math.ceil(pEnd[1]) < 0.0) ? 0 : Math.ceil(pEnd[1]));

                        int[] intResult = GoodCut.Process(path,x1,y1,x2,y2);

                        // With isLine false, the first onDraw after the result takes the rectangle
                        // branch.
                        isLine = false;
                        //重新初始化 touchCount;
                        touchCount = 0;
                        Message msg = new Message();
                        msg.obj = intResult;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        }else {
            // Draws the rectangle from points straight onto the screen canvas, then returns to
            // line mode and unlocks; this branch also runs after lock(), using whatever points
            // last held.
            canvas.drawRect(points[0],points[1],points[2],points[3],paint);
            isLine = true;
            lock = false;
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

    // The no-argument Handler binds to the Looper of the thread that constructs the view.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            points = (int[]) msg.obj;
            // clearPath replaces the bitmap and canvas, so the rectangle lands on a blank cache
            // and only the latest one is kept; it also clears hasDrawn, which is why hasDrawn is
            // set after it.
            clearPath();
            rect = new Rect(points[0],points[1],points[2],points[3]);
            cacheCanvas.drawRect(rect,paint);
            hasDrawn = true;
        }
    };

    // Both accessors return new arrays, so callers cannot change the view's coordinates through
    // them.
    public float[] beginXY() {
        return new float[]{firstX, firstY};
    }

    public float[] endXY() {
        return new float[]{endX, endY};
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
