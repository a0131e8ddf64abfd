/*
 * Keeps finished strokes as Path objects on an undo list and renders them onto a separate
 * off-screen layer, foreBitmap, which onSizeChanged creates and onDraw lays over the background
 * colour and picture. A touch sequence builds a Stroke that paints live onto that layer and joins
 * the undo list on ACTION_UP, which empties the redo list. Undo moves the last stroke to the redo
 * list, and repaintStrokes then redraws the layer from scratch. Because the eraser clears pixels
 * of that layer only, it removes strokes without touching the background picture. A preview
 * picture, once set, stays in front until setBkBitmap or clearAllStrokes drops it.
 */
package com.dorraro.shoes.ui;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorraro.shoes.interfaces.ISketchPadCallback;
import com.dorraro.shoes.interfaces.ISketchPadTool;
import com.dorraro.shoes.interfaces.IUndoCommand;

/**
 * Drawing pad: a background colour and picture, a layer of strokes drawn with the pen (1) or the
 * eraser (2) with undo of the last stroke, and a preview picture shown in place of both.
 */
public class DoodlePad extends View {
	public static final int STROKE_PEN = 1;
	public static final int STROKE_ERASER = 2;

	/**
	 * Finished strokes, oldest first; this order is the paint order that repaintStrokes uses.
	 */
	private final ArrayList<Stroke> undoStack = new ArrayList<Stroke>();
	/**
	 * Undone strokes; emptied whenever a new stroke is finished, so an undone stroke is lost once
	 * drawing continues.
	 */
	private final ArrayList<Stroke> redoStack = new ArrayList<Stroke>();
	/**
	 * Stroke being drawn between ACTION_DOWN and ACTION_UP; null otherwise, and not yet on either
	 * list.
	 */
	private Stroke current;
	/**
	 * foreBitmap holds the strokes only; bkBitmap and previewBitmap are drawn unscaled at the
	 * top-left corner.
	 */
	private Bitmap bkBitmap, foreBitmap, previewBitmap;
	private Canvas foreCanvas;
	private int bkColor = Color.WHITE;
	private int strokeColor = Color.RED;
	private int strokeType = STROKE_PEN;
	private boolean drawEnabled = true;
	private ISketchPadCallback callback;

	public DoodlePad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBkColor(int color) { bkColor = color; invalidate(); }

	public void setBkBitmap(Bitmap bitmap) { bkBitmap = bitmap; previewBitmap = null; invalidate(); }

	public void setStrokeColor(int color) { strokeColor = color; }

	public void setStrokeType(int type) { strokeType = type; }

	public void setDrawStrokeEnable(boolean enable) { drawEnabled = enable; }

	public void setCallback(ISketchPadCallback callback) { this.callback = callback; }

	public Bitmap getForeBitmap() { return foreBitmap; }

	public boolean canUndo() { return !undoStack.isEmpty(); }

	public void undo() { if (canUndo()) last().undo(); }

	/** True when the last stroke lies on the background picture. */
	public boolean canPreview() { return canUndo() && last().canPreview(); }

	/** Shows the picture at path in place of the background and strokes. */
	public void preview(String path) { if (canPreview()) last().preview(path); }

	private Stroke last() { return undoStack.get(undoStack.size() - 1); }

	/**
	 * Paths are reset before the lists are emptied, then the layer is repainted empty; the preview
	 * is dropped as well.
	 */
	public void clearAllStrokes() {
		for (Stroke s : undoStack) s.onDeleteFromUndoStack();
		for (Stroke s : redoStack) s.onDeleteFromRedoStack();
		undoStack.clear();
		redoStack.clear();
		previewBitmap = null;
		repaintStrokes();
	}

	/** What the pad shows, as a new bitmap of its size. */
	public Bitmap getCanvasSnapshot() {
		// Returns null before the first layout, since a bitmap needs sides of at least one pixel.
		if (getWidth() <= 0 || getHeight() <= 0) return null;
		Bitmap snapshot = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
		// draw runs onDraw, so the snapshot shows the preview picture when one is set; otherwise
		// it shows the colour, the picture and the strokes.
		draw(new Canvas(snapshot));
		return snapshot;
	}

	private void repaintStrokes() {
		if (foreBitmap != null) {
			// Clears the whole layer and redraws every stroke still on the undo list in order, so
			// undone strokes vanish and eraser strokes clear again only what was drawn before
			// them; before the first size change there is no layer, and only a redraw is
			// requested.
			foreBitmap.eraseColor(Color.TRANSPARENT);
			for (Stroke s : undoStack) s.draw(foreCanvas);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A fresh layer of the new size replaces the old one; the strokes survive because they are
		// kept as paths and are repainted onto it.
		if (w > 0 && h > 0) {
			foreBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			foreCanvas = new Canvas(foreBitmap);
			repaintStrokes();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(bkColor);
		if (previewBitmap != null) {
			canvas.drawBitmap(previewBitmap, 0, 0, null);
			return;
		}
		if (bkBitmap != null) canvas.drawBitmap(bkBitmap, 0, 0, null);
		if (foreBitmap != null) canvas.drawBitmap(foreBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false before the first size change (no layer yet) or while drawing is disabled
		// lets the touch go to other views, and the later events of that gesture don't arrive
		// here.
		if (!drawEnabled || foreCanvas == null) return false;
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke(strokeType, strokeColor);
			// The background picture's bounds, starting at (0,0) because it is drawn unscaled at
			// the corner, become the stroke's area for canPreview; without a picture the area
			// stays empty.
			if (bkBitmap != null) current.setArea(new float[] { 0, 0, bkBitmap.getWidth(), bkBitmap.getHeight() });
			current.touchDown(x, y);
			if (callback != null) callback.onTouchDown(this, event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) current.touchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (current == null) break;
			current.touchUp(x, y);
			// Finishing a stroke discards everything that was undone, resetting those paths before
			// dropping them.
			for (Stroke s : redoStack) s.onDeleteFromRedoStack();
			redoStack.clear();
			undoStack.add(current);
			current = null;
			if (callback != null) callback.onTouchUp(this, event);
			break;
		}
		// Redraws after every action, including actions not handled above.
		invalidate();
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (callback != null) callback.onDestroy(this);
		super.onDetachedFromWindow();
	}

	/** One pen or eraser stroke: the tool that draws it and its entry on the undo stack. */
	private class Stroke implements ISketchPadTool, IUndoCommand {
		/**
		 * The whole stroke from touch down to touch up; it is redrawn in full after each new
		 * point.
		 */
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		private final RectF area = new RectF();
		private float lastX, lastY;

		Stroke(int type, int color) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// Eraser: CLEAR mode sets the touched layer pixels to transparent, 30 px wide, so the
			// background shows through. Pen: the chosen colour, 8 px wide. Both widths are in
			// pixels and are not scaled by density.
			if (type == STROKE_ERASER) {
				paint.setStrokeWidth(30);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			} else {
				paint.setStrokeWidth(8);
				paint.setColor(color);
			}
		}

		public void touchDown(float x, float y) {
			path.moveTo(x, y);
			// A zero-length segment, together with the round cap, makes a tap without movement
			// still paint a dot.
			path.lineTo(x, y);
			lastX = x;
			lastY = y;
			draw(foreCanvas);
		}

		public void touchMove(float x, float y) {
			// Curve with the previous touch point as control point and the midpoint towards the
			// new point as end, which smooths the line; moving from (0,0) to (10,4) ends the path
			// at (5,2) until the next move or up.
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			draw(foreCanvas);
		}

		public void touchUp(float x, float y) {
			// Closes the gap between the last midpoint and the final touch point with a straight
			// segment.
			path.lineTo(x, y);
			draw(foreCanvas);
		}

		/**
		 * Draws the whole path each time, so live painting also repaints the earlier parts of the
		 * stroke.
		 */
		public void draw(Canvas canvas) { canvas.drawPath(path, paint); }

		public void cleanAll() { path.reset(); }

		public boolean hasDraw() { return !path.isEmpty(); }

		public boolean hasDrawInArea() {
			RectF bounds = new RectF();
			path.computeBounds(bounds, true);
			// A stroke reaches half its width beyond its path, so the bounds grow by 4 px for the
			// pen and 15 px for the eraser before the overlap test.
			bounds.inset(-paint.getStrokeWidth() / 2, -paint.getStrokeWidth() / 2);
			return hasDraw() && RectF.intersects(bounds, area);
		}

		public void setArea(float[] a) { area.set(a[0], a[1], a[2], a[3]); }

		/**
		 * An entry can be undone while it sits on the undo list and redone while it sits on the
		 * redo list.
		 */
		public boolean canUndo() { return undoStack.contains(this); }

		public boolean canRedo() { return redoStack.contains(this); }

		public void undo() {
			// remove returns false when the stroke is not on the list, so a repeated undo does
			// nothing.
			if (undoStack.remove(this)) {
				redoStack.add(this);
				repaintStrokes();
			}
		}

		public void redo() {
			if (redoStack.remove(this)) {
				undoStack.add(this);
				repaintStrokes();
			}
		}

		public boolean canPreview() { return bkBitmap != null && hasDrawInArea(); }

		public void preview(String path) {
			// decodeFile gives null for an unreadable file, which leaves the normal background and
			// strokes shown.
			previewBitmap = BitmapFactory.decodeFile(path);
			invalidate();
		}

		/**
		 * Both deletions only reset the path, leaving the stroke empty.
		 */
		public void onDeleteFromUndoStack() { cleanAll(); }

		public void onDeleteFromRedoStack() { cleanAll(); }
	}
}
