/*
 * Lets the user draw on a DoodlePad in one of two modes, chosen by the "source" extra. With
 * "graffiti" the pad is a blank sketch with black strokes. Any other source loads the image at
 * "path", scales it to fit the screen, uses it as the background and saves the scaled copy as
 * original.jpg. Button clicks route through onClick. In image mode the undo button runs WaterShed
 * on original.jpg and the strokes saved as result.jpg, then previews the result. Save writes the
 * output through dealJNI and opens PhotoSearchPreview, and touch-down callbacks from the pad
 * enable clear and undo.
 */
package com.dorraro.shoes.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.interfaces.ISketchPadCallback;
import com.dorraro.shoes.ui.ColorSelector;
import com.dorraro.shoes.ui.DoodlePad;
import com.dorraro.shoes.utils.BitmapUtil;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.FileUtils;
import com.dorraro.shoes.utils.ScaleHelper;
import com.dorraro.shoes.utils.ScreenHelper;
import com.dorraro.shoes.utils.WaterShed;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DoodleActivity extends OptionsMenuActivity implements
		View.OnClickListener, ISketchPadCallback {
	/**
	 * Both paths are fixed when the activity is constructed and are shared by onCreate, dealJNI
	 * and the preview call.
	 */
	private final String original = FileUtils.getToDealImageFolder()
			+ "original.jpg";
	private final String result = FileUtils.getToDealImageFolder()
			+ "result.jpg";

	private DoodlePad m_sketchPad = null;
	private Bitmap originalBitmap;
	private final ColorSelector m_penColorSelector = null;
	private String source = null;
	private Button m_penBtn = null;
	private Button m_eraserBtn = null;
	private Button m_clearBtn = null;
	private Button m_undoBtn = null;
	private Button m_saveBtn = null;

	private Bundle bundle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doodle_activity);
		super.onCreate(savedInstanceState);
		
		bundle = this.getIntent().getExtras();
		source = bundle.getString("source");

		m_sketchPad = (DoodlePad) findViewById(R.id.doodle_pad);
		m_penBtn = (Button) findViewById(R.id.pen);
		m_eraserBtn = (Button) findViewById(R.id.eraser);
		m_clearBtn = (Button) findViewById(R.id.clear);
		m_undoBtn = (Button) findViewById(R.id.undo);
		m_saveBtn = (Button) findViewById(R.id.save);
		// source must be present, since equals is called on it here and in every handler.
		if (!source.equals("graffiti")) {
			m_sketchPad.setBkColor(getResources().getColor(R.color.white));

			String picPath = bundle.getString("path");
			Bitmap temp = BitmapUtil.readBitmapFromSdCard(picPath, getApplicationContext());
			// The image is fitted within the screen width minus 30 and the height minus 200. On a
			// 720x1280 screen the bounds passed are 690 and 1080, and the returned width and
			// height are taken from scale[0] and scale[1].
			final float[] scale = ScaleHelper.scale(temp.getWidth(), temp.getHeight(), ScreenHelper.getWidth(getApplicationContext()) - 30, ScreenHelper.getHeight(getApplicationContext()) - 200);

			originalBitmap = BitmapUtil.extractThumbnail(temp,
					(int)scale[0], (int)scale[1]);

			m_sketchPad.setBkBitmap(originalBitmap);

			// The scaled copy on disk is the input WaterShed later reads from the original path.
			FileUtils.saveBitmap(originalBitmap, original);
		} else {
			m_sketchPad.setStrokeColor(Color.BLACK);
		}
		m_penBtn.setOnClickListener(this);
		m_eraserBtn.setOnClickListener(this);
		m_clearBtn.setOnClickListener(this);
		m_undoBtn.setOnClickListener(this);
		m_saveBtn.setOnClickListener(this);
		m_sketchPad.setCallback(this);

		// The pen is the active tool, so its button is disabled, and clear and undo stay off until
		// onTouchDown reports the first stroke.
		m_penBtn.setEnabled(false);
		m_clearBtn.setEnabled(false);
		m_undoBtn.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			onSaveClick(v);
			break;
		case R.id.pen:
			onPenClick(v);
			break;
		case R.id.eraser:
			onEraseClick(v);
			break;
		case R.id.undo:
			onUndoClick(v);
			break;
		case R.id.clear:
			onClearClick(v);
			break;
		}
	}

	protected void onPenClick(View v) {
		m_sketchPad.setStrokeType(DoodlePad.STROKE_PEN);
		m_penBtn.setEnabled(false);
		m_eraserBtn.setEnabled(true);
		// In image mode this restores the background and re-enables drawing, which leaves the
		// preview state set by onUndoClick.
		if (!source.equals("graffiti")) {
			m_sketchPad.setBkBitmap(originalBitmap);
			m_sketchPad.setDrawStrokeEnable(true);
		}
	}

	protected void onEraseClick(View v) {
		m_sketchPad.setStrokeType(DoodlePad.STROKE_ERASER);
		m_penBtn.setEnabled(true);
		m_eraserBtn.setEnabled(false);
		if (!source.equals("graffiti")) {
			m_sketchPad.setBkBitmap(originalBitmap);
			m_sketchPad.setDrawStrokeEnable(true);
		}
	}

	protected void onClearClick(View v) {
		m_sketchPad.clearAllStrokes();
		m_sketchPad.setStrokeType(DoodlePad.STROKE_PEN);
		m_penBtn.setEnabled(false);
		m_eraserBtn.setEnabled(true);
		m_clearBtn.setEnabled(false);
		m_undoBtn.setEnabled(false);
		if (!source.equals("graffiti")) {
			m_sketchPad.setBkBitmap(originalBitmap);
			m_sketchPad.setDrawStrokeEnable(true);
		}
	}

	/**
	 * In graffiti mode this removes the last stroke and keeps both buttons enabled only while more
	 * strokes remain. In image mode it runs the segmentation and shows the result instead.
	 */
	protected void onUndoClick(View v) {
		if (source.equals("graffiti")) {
			m_sketchPad.undo();
			m_undoBtn.setEnabled(m_sketchPad.canUndo());
			m_clearBtn.setEnabled(m_sketchPad.canUndo());
			return;
		} else {
			dealJNI();
			m_sketchPad.preview(result);
			m_undoBtn.setEnabled(m_sketchPad.canPreview());
			// Drawing is locked while the preview is shown. Enabling only the pen button makes
			// onPenClick the way back, since it restores the background and re-enables drawing.
			m_sketchPad.setDrawStrokeEnable(false);
			m_undoBtn.setEnabled(false);
			m_penBtn.setEnabled(true);
			m_eraserBtn.setEnabled(false);
		}
	}

	/**
	 * Chooses the output by mode. Graffiti saves the canvas snapshot to
	 * FileUtils.getToDealImageFullPath(). Image mode saves the foreground strokes to result.jpg
	 * and then calls WaterShed with the original and result paths. If the bitmap is null nothing
	 * is written, but the path is still returned.
	 */
	private String dealJNI() {
		String path;
		if (source.equals("graffiti")) {
			path = FileUtils.getToDealImageFullPath();
		} else {
			path = result;
		}

		Bitmap bitmap;
		if (!source.equals("graffiti")) {
			bitmap = m_sketchPad.getForeBitmap();
		} else {
			bitmap = m_sketchPad.getCanvasSnapshot();
		}
		if (bitmap != null) {
			FileUtils.saveBitmap(bitmap, path);
		}
		
		if (!source.equals("graffiti")) {
			WaterShed.process(original, result);
		}

		return path;
	}

	protected void onSaveClick(View v) {
		// canUndo stands for "at least one stroke drawn". Without one, a toast is shown near the
		// top, 50 px down, and nothing is saved.
		if(!m_sketchPad.canUndo()) {
			Toast toast = Toast.makeText(this, "亲，不要太懒哦~", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,50);
			toast.show();
		} else {
			 String path = dealJNI();
			  Intent shoes = new Intent();
			  Bundle bundle = new Bundle();
			  // PhotoSearchPreview receives the same source together with the path that dealJNI
			  // wrote.
			  bundle.putString("source", source); bundle.putString("path", path);
			  shoes.setClass(this, PhotoSearchPreview.class);
			  
			  shoes.putExtras(bundle); 
			  this.startActivity(shoes);
		  
			  // Finishing means back from the preview does not return to this pad.
			  finish(); 
		}
	}

	protected void onPenColorClick(View v) {
		if (m_penColorSelector != null) {
			m_penColorSelector.setVisibility(View.VISIBLE);
		}
	}

	protected void onBkColorClick(View v) {
		if (m_penColorSelector != null) {
			m_penColorSelector.setVisibility(View.VISIBLE);
		}
	}

	protected void onPenSizeClick(View v) {
	}

	@Override
	public void onDestroy(DoodlePad obj) {
	}

	@Override
	public void onTouchDown(DoodlePad obj, MotionEvent event) {
		// Any touch on the pad counts as a stroke, so clear and undo become available.
		m_clearBtn.setEnabled(true);
		m_undoBtn.setEnabled(true);
	}

	@Override
	public void onTouchUp(DoodlePad obj, MotionEvent event) {
	}

	@Override
	protected void onStart() {
		// Logs an analytics event each time the activity starts, including when the user returns
		// to it, with HOME_ENTER mapped to DOODLE_MODEL.
		HashMap<String, String> eventHashMap = new HashMap<String, String>();
		eventHashMap.put(EventStat.HOME_ENTER, EventStat.DOODLE_MODEL);
		MobclickAgent.onEvent(this, EventStat.EVENT_ID,
				eventHashMap);
		super.onStart();
	}
}
