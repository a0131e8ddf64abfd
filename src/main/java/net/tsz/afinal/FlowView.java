/*
 * Holds each picture's layout state for the wall's code, and tracks in bmRecycle whether a picture
 * is shown. FinalBitmap.reload puts a picture back only while bmRecycle is true.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One picture of the trend wall: remembers its picture address, its target address, its column
 * and the height it added there, and can drop its picture while far off screen.
 */
public class FlowView extends ImageView {

	private String url;
	private String clickUrl;
	private int columnIndex;
	private int addedHeight;
	private boolean bmRecycle;

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Setting null also counts as recycled, the same as recycle().
		bmRecycle = bm == null;
	}

	public void recycle() {
		// Drops the drawable but keeps url, so reload can restore the same picture.
		setImageDrawable(null);
		bmRecycle = true;
	}

	public boolean isBmRecycle() {
		return bmRecycle;
	}

	public String get_url() {
		return url;
	}

	public void set_url(String url) {
		this.url = url;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getAddedHeight() {
		return addedHeight;
	}

	public void setAddedHeight(int addedHeight) {
		this.addedHeight = addedHeight;
	}
}
