/*
 * Loads the photo named by the "path" extra, scales it, saves the scaled copy and lays an
 * ArtInterView over it at exactly the bitmap's size, so view coordinates are bitmap pixels. On
 * next, the view's rectangle is clipped to the bitmap and cut out. The crop is saved and passed to
 * PhotoSearchPreview together with the source and the unscaled original path.
 */
package com.dorraro.shoes.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.ui.ArtInterView;
import com.dorraro.shoes.utils.BitmapUtil;
import com.dorraro.shoes.utils.FileUtils;
import com.dorraro.shoes.utils.ScaleHelper;
import com.dorraro.shoes.utils.ScreenHelper;

/**
 * Article-number search: the camera's picture of a label, a line dragged across the number, the
 * box GoodCut finds around it, and the box's crop handed on to the search.
 */
public class ArtInteractiveActivity extends OptionsMenuActivity {
	// The scaled picture, which GoodCut reads in the view's own coordinates.
	private final String original = FileUtils.getToDealImageFolder() + "original.jpg";
	/**
	 * The crop handed to the preview; it is overwritten on every tap of next.
	 */
	private final String result = FileUtils.getToDealImageFolder() + "result.jpg";
	private ArtInterView artView;
	private Bitmap originalBitmap;
	private String picPath, source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView runs before super.onCreate here, so the layout is already in place when
		// the base class's onCreate runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.art_interactive_activity);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		source = bundle.getString("source");
		picPath = bundle.getString("path");
		Bitmap temp = BitmapUtil.readBitmapFromSdCard(picPath, this);
		if (temp == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// scale[0] and scale[1] are the target width and height, bounded by the screen width less
		// 30 and by half the screen height.
		float[] scale = ScaleHelper.scale(temp.getWidth(), temp.getHeight(),
				ScreenHelper.getWidth(this) - 30, ScreenHelper.getHeight(this) / 2);
		originalBitmap = BitmapUtil.extractThumbnail(temp, (int) scale[0], (int) scale[1]);
		// extractThumbnail may return the same bitmap, so only a distinct source is recycled and
		// the displayed bitmap is never freed.
		if (temp != originalBitmap && !temp.isRecycled()) {
			temp.recycle();
		}
		FileUtils.saveBitmap(originalBitmap, original);

		artView = new ArtInterView(this, original);
		artView.setBackgroundDrawable(new BitmapDrawable(getResources(), originalBitmap));
		artView.initView(originalBitmap.getWidth(), originalBitmap.getHeight());
		artView.setLayoutParams(new LinearLayout.LayoutParams(originalBitmap.getWidth(), originalBitmap.getHeight()));
		((LinearLayout) findViewById(R.id.art_layout)).addView(artView);

		findViewById(R.id.button_next_step).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A copy, so that intersect below clips the copy and not the rectangle getRect
				// returned.
				Rect box = artView.getRect() == null ? null : new Rect(artView.getRect());
				// intersect clips the box to the bitmap and returns false when they do not
				// overlap, so createBitmap gets bounds inside the picture. For example, a box of
				// (-10, 5, 50, 40) on a 300×200 bitmap becomes (0, 5, 50, 40).
				if (box == null || !box.intersect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight())) {
					Toast toast = Toast.makeText(ArtInteractiveActivity.this, "亲，请至少画一笔哦~", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();
					return;
				}
				Bitmap cut = Bitmap.createBitmap(originalBitmap, box.left, box.top, box.width(), box.height());
				FileUtils.saveBitmap(cut, result);
				Intent intent = new Intent(ArtInteractiveActivity.this, PhotoSearchPreview.class);
				Bundle extras = new Bundle();
				extras.putString("source", source);
				extras.putString("path", result);
				extras.putString("original", picPath);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}
}
