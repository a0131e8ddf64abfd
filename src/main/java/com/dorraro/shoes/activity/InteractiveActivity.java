/*
 * Shows a picture from the path passed in the intent, scaled to fit about the upper third of the
 * screen, inside an InteractiveView framed by four 7-pixel border images, and lets the user draw
 * strokes on it. Preview and next step both need at least one stroke. They save the scaled picture
 * and the view's cache bitmap to two fixed files and run WaterShed.process on them. Preview then
 * shows result.jpg and locks the view, while next step passes the file paths to
 * PhotoSearchPreview. Redraw restores the picture and clears the strokes, resetting the two flags
 * that track preview state.
 */
package com.dorraro.shoes.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.ui.InteractiveView;
import com.dorraro.shoes.utils.BitmapUtil;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.FileUtils;
import com.dorraro.shoes.utils.ScaleHelper;
import com.dorraro.shoes.utils.ScreenHelper;
import com.dorraro.shoes.utils.WaterShed;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/*
 * 互动板
 * */
public class InteractiveActivity extends OptionsMenuActivity {
	private Button previewButton;//预览按钮
	private Button redrawButton;//重画按钮
	private LinearLayout linearLayout;
	private Button nextStepButton;//下一步按钮
	private InteractiveView interactiveView;
	/**
	 * Created during field initialisation on the UI thread, so posted runnables run on the main
	 * looper.
	 */
	private Handler handler = new Handler();
	
	/* 边框图片 */
	private ImageView topImageView,rightImageView,buttomImageView,leftImageView;
	private String picPath,source;
	private Bundle bundle;
	
	private Bitmap originalBitmap;
	private RelativeLayout relativeLayout;
	/**
	 * View ids that the RelativeLayout rules use to place the frame strips around the picture;
	 * they must stay distinct.
	 */
	private int INTER_VIEW=1;
	private int TOP_VIEW=2;
	private int RIGHT_VIEW=3;
	private int BUTTOM_VIEW=4;
	private int LEFT_VIEW=5;

	// 前处理图片
	private final String original = FileUtils.getToDealImageFolder() + "original.jpg";
	// 后处理图片
	private final String result = FileUtils.getToDealImageFolder() + "result.jpg";
	
	/**
	 * True once result.jpg holds the output for the current strokes, so next step can skip
	 * reprocessing.
	 */
	private boolean hasPreview = false;
	/**
	 * Blocks repeated previews until redraw resets it.
	 */
	private boolean clicked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.interactive_pad_activity);
		super.onCreate(savedInstanceState);
		// The extras must carry "source" and "path"; initView reads the path from this bundle.
		bundle = this.getIntent().getExtras();
		source = bundle.getString("source");
		initView();
				
		previewButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!clicked) {
					if(interactiveView.isHasDrawn()){
						HashMap<String,String> eventHashMap=new HashMap<String, String>();
						eventHashMap.put(EventStat.LINE_PIC, EventStat.LINE_PIC_PRE);
						MobclickAgent.onEvent(InteractiveActivity.this, EventStat.EVENT_ID, eventHashMap);
						dealJNI();
						hasPreview = true;
						clicked = true;
						// Decoded only after dealJNI has run, so the posted runnable shows the
						// processed image rather than the raw strokes.
						final Bitmap tempBitmap = BitmapFactory.decodeFile(result);
						handler.post(new Runnable() {
							
							public void run() {
								interactiveView.setBackgroundDrawable(new BitmapDrawable(tempBitmap));
								interactiveView.lock();
							}
						});
						
					}else{
						Toast toast=Toast.makeText(InteractiveActivity.this, "亲，请至少画一笔哦~", Toast.LENGTH_LONG);
		                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
		                toast.show();
					}
				}
				
			}
		});
		
		redrawButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HashMap<String,String> eventHashMap=new HashMap<String, String>();
				eventHashMap.put(EventStat.LINE_PIC, EventStat.LINE_PIC_RED);
				MobclickAgent.onEvent(InteractiveActivity.this, EventStat.EVENT_ID, eventHashMap);
				handler.post(new Runnable() {
					
					public void run() {
						hasPreview = false;
						clicked = false;
						// originalBitmap stays unrecycled until onDestroy, so it can be shown
						// again here.
						interactiveView.setBackgroundDrawable(new BitmapDrawable(originalBitmap));
						interactiveView.clearPath();
					}
				});
				
			}
		});
		nextStepButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(interactiveView.isHasDrawn()){
					// After a preview, result.jpg already matches the current strokes; otherwise
					// it is processed now.
					if(!hasPreview) {
						dealJNI();
					}
						
					Intent intent = new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("source", source);
					// "original" is the unscaled source path from the intent, not the scaled
					// original.jpg.
					bundle.putString("path", result);
					bundle.putString("original", picPath);
					intent.setClass(InteractiveActivity.this, PhotoSearchPreview.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast toast=Toast.makeText(InteractiveActivity.this, "亲，请至少画一笔哦~", Toast.LENGTH_LONG);
	                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
	                toast.show();
				}
				
			}
		});
		
	}

	private void initView(){
		picPath = bundle.getString("path");
		previewButton=(Button)findViewById(R.id.button_preview);
		redrawButton=(Button)findViewById(R.id.button_redraw);
		nextStepButton=(Button)findViewById(R.id.button_next_step);
		linearLayout=(LinearLayout)findViewById(R.id.inter_layout);
		int width=ScreenHelper.getWidth(this);
		int height=ScreenHelper.getHeight(this);
		Bitmap temp=BitmapUtil.readBitmapFromSdCard(picPath, this);
		// The fit box is screen width minus 30 by height/3+70; for example, a 720x1280 screen
		// gives 690x496. scale[0] and scale[1] are used as the target width and height.
		float[] scale=ScaleHelper.scale(temp.getWidth(),temp.getHeight(), width-30,height/3+70);
		originalBitmap=BitmapUtil.extractThumbnail(temp, (int)scale[0], (int)scale[1]);
		// Only the scaled copy is kept; the full-size source is freed at once.
		if(!temp.isRecycled()){
			temp.recycle();
		}
		
		
		relativeLayout=new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayout.setLayoutParams(layoutParams);
		// Matches the fit box height, so the row keeps its size even with a short picture.
		relativeLayout.setMinimumHeight(height/3+70);
		
		interactiveView=new InteractiveView(this);
		interactiveView.setId(INTER_VIEW);
		interactiveView.setBackgroundDrawable(new BitmapDrawable(originalBitmap));
		// Given the same size as its layout params below, so the drawing surface matches the shown
		// picture.
		interactiveView.initView(originalBitmap.getWidth(), originalBitmap.getHeight());
		RelativeLayout.LayoutParams interLayoutParams=new RelativeLayout.LayoutParams(originalBitmap.getWidth(),originalBitmap.getHeight());
		interLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Sits under the top strip, which occupies the first 7 pixels.
		interLayoutParams.addRule(RelativeLayout.BELOW, TOP_VIEW);
		interactiveView.setLayoutParams(interLayoutParams);
		
		Resources resources=getResources();
		
		topImageView=new ImageView(this);
		topImageView.setId(TOP_VIEW);
		topImageView.setScaleType(ScaleType.FIT_XY);
		topImageView.setBackgroundDrawable(resources.getDrawable(R.drawable.photo_frame_top));
		// The top strip is as wide as the picture and placed right of the left strip, so it lines
		// up with the picture's columns.
		RelativeLayout.LayoutParams topLayoutParams=new RelativeLayout.LayoutParams(originalBitmap.getWidth(), 7);
		topLayoutParams.addRule(RelativeLayout.RIGHT_OF, LEFT_VIEW);
		topImageView.setLayoutParams(topLayoutParams);
		
		leftImageView=new ImageView(this);
		leftImageView.setId(LEFT_VIEW);
		leftImageView.setScaleType(ScaleType.FIT_XY);
		leftImageView.setBackgroundDrawable(resources.getDrawable(R.drawable.photo_frame_left));
		// Side strips are the picture height plus 14, covering the 7-pixel top and bottom strips.
		RelativeLayout.LayoutParams leftLayoutParams=new RelativeLayout.LayoutParams(7, originalBitmap.getHeight()+14);
		leftLayoutParams.addRule(RelativeLayout.LEFT_OF, INTER_VIEW);
		leftImageView.setLayoutParams(leftLayoutParams);
		
		rightImageView=new ImageView(this);
		rightImageView.setId(RIGHT_VIEW);
		rightImageView.setScaleType(ScaleType.FIT_XY);
		rightImageView.setBackgroundDrawable(resources.getDrawable(R.drawable.photo_frame_right));
		RelativeLayout.LayoutParams rightLayoutParams=new RelativeLayout.LayoutParams(7, originalBitmap.getHeight()+14);
		rightLayoutParams.addRule(RelativeLayout.RIGHT_OF, INTER_VIEW);
		rightImageView.setLayoutParams(rightLayoutParams);
		
		buttomImageView=new ImageView(this);
		buttomImageView.setId(BUTTOM_VIEW);
		buttomImageView.setScaleType(ScaleType.FIT_XY);
		buttomImageView.setBackgroundDrawable(resources.getDrawable(R.drawable.photo_frame_bottom));
		RelativeLayout.LayoutParams buttomLayoutParams=new RelativeLayout.LayoutParams(originalBitmap.getWidth(), 7);
		buttomLayoutParams.addRule(RelativeLayout.RIGHT_OF, LEFT_VIEW);
		// The bottom strip goes under the picture and is aligned like the top strip.
		buttomLayoutParams.addRule(RelativeLayout.BELOW, INTER_VIEW);
		buttomImageView.setLayoutParams(buttomLayoutParams);
		
		
		// Add order does not matter; the rules resolve by id among these siblings.
		relativeLayout.addView(interactiveView);
		relativeLayout.addView(topImageView);
		relativeLayout.addView(leftImageView);
		relativeLayout.addView(rightImageView);
		relativeLayout.addView(buttomImageView);

		linearLayout.addView(relativeLayout);
	}

	// 处理JNI 水滴处理
	private void dealJNI() {

		//  水滴处理
		FileUtils.saveBitmap(originalBitmap, original);
		// result.jpg first holds the drawn strokes. After process returns, the activity reads the
		// same file as the processed image.
		FileUtils.saveBitmap(interactiveView.getCacheBitmap(), result);
		WaterShed.process(original, result);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}
	@Override
	protected void onDestroy() {
		// The check prevents recycling twice or touching a null bitmap if initView failed early.
		if(originalBitmap!=null&&!originalBitmap.isRecycled()){
			originalBitmap.recycle();
		}
		super.onDestroy();
	}

}
