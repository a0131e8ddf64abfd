/*
 * Shows a live camera preview, takes one JPEG photo, writes it to the file path passed in the
 * "imgPath" extra, and returns RESULT_OK to the caller. Each onResume posts initCamera to run 10
 * ms later, and each onPause releases the camera again. The take button only fires once clicktag
 * is set by initCamera. The shot goes through shutterCallback and then the jpeg callback, which
 * shrinks and recompresses the image, saves it, and finishes the activity. The return button
 * finishes with RESULT_CANCELED instead.
 */
package com.dorraro.shoes.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraActivity extends Activity {

	private Button takePhone;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Handler handler;
	private Camera camera;
	private String imgPath;
	private Button return_home;
	/**
	 * Gates the take button: set true when initCamera gets past Camera.open, and cleared as soon
	 * as a shot starts, so repeated taps cannot start a second takePicture.
	 */
	private Boolean clicktag = false;
	/**
	 * When true, FocusHandler stops requesting focus; it is false from onResume until onPause,
	 * onDestroy or a shot sets it true.
	 */
	private boolean isFocus = false;
	private ToneGenerator tg;
	
	/**
	 * Runs after the camera delivers the compressed image; it re-encodes the image to imgPath and
	 * always ends the activity, on success or failure.
	 */
	private Camera.PictureCallback jpeg = new Camera.PictureCallback(){

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes at a quarter of each dimension, e.g. a 4000x3000 capture becomes a 1000x750
			// bitmap, which is 1/16 of the pixels.
			opts.inSampleSize = 4;
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	        //创建图片文件
	        File file = new File(imgPath);		        
	        BufferedOutputStream bos = null;
	        try {
	        	//把图片缓冲到文件并存储
			    bos = new BufferedOutputStream(
			    new FileOutputStream(file));				        
				// Re-encodes as JPEG at quality 80 through the buffered stream; flush and close
				// must run before the file is complete.
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);//压缩后调用BufferedOutputStream缓冲到file
		
		        bos.flush();
		        bos.close();
		        bm.recycle();
			} catch (Exception e) {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e1) {
					}
				}
				Toast.makeText(CameraActivity.this, "照片存储失败", Toast.LENGTH_SHORT).show();
				CameraActivity.this.finish();
				return;
			}
	        // The result intent carries no data; the photo exists only at imgPath.
	        Intent intent = new Intent();
	        setResult(RESULT_OK,intent);
			CameraActivity.this.finish();
		}
	};
	
	private Camera.ShutterCallback shutterCallback =new Camera.ShutterCallback(){

		@Override
		public void onShutter() {
			// The tone generator is created lazily on the first shutter, reused for later shots
			// and released in onDestroy.
			if (null == tg) {
				tg =new ToneGenerator(AudioManager.STREAM_DTMF,
				    0);
			}
				tg.startTone(ToneGenerator.TONE_PROP_BEEP);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		takePhone = (Button) super.findViewById(R.id.takepicture);
		surfaceView = (SurfaceView) super.findViewById(R.id.surfaceView);
		return_home = (Button) super.findViewById(R.id.return_home);
		surfaceHolder = surfaceView.getHolder();
		// Push buffers are required for camera preview surfaces on old Android versions; newer
		// ones ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		return_home.setText("返回");
		//接受intent传递的imgPath信息
		Intent it = getIntent();
		imgPath = it.getStringExtra("imgPath");
		// These surface callbacks do nothing; the preview is attached in initCamera after the
		// delayed post instead.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
								
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int w,
				    int h) {
				
			}
		});
		surfaceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the preview requests a single autofocus; the result is only logged.
				if (null != camera) { 
					camera.autoFocus(new Camera.AutoFocusCallback() {  
							
				    @Override  
				    public void onAutoFocus(boolean success, Camera camera) {  
				    	Log.v("Bob", "success"+success);
				    }  
				}); 
				} 
			}
		});
		takePhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(clicktag){
					isFocus = true;
					takePic();
					clicktag = false;
				}
			}
		});
		return_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        setResult(RESULT_CANCELED,intent);
				CameraActivity.this.finish();
			}
		});
	}
	
	
	/**
	 * Posts initCamera 10 ms later on the main thread, so it runs after onResume returns; the
	 * handler is created once and reused on later resumes.
	 */
	private void initHandler(){
		if (null == handler) {
			handler = new Handler();
		}
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				initCamera();
				Toast.makeText(CameraActivity.this, "点击屏幕自动聚焦", Toast.LENGTH_SHORT).show();
			}
		}, 10);
	}
	
    @SuppressLint("NewApi")
	private void initCamera() {
		try {
	    	try {
	    		// If the camera is busy or absent, Camera.open throws; the activity finishes with
	    		// a toast and clicktag stays false.
	    		camera = Camera.open();
	    	} catch (Exception e) {
	    		finish();
	    		Toast.makeText(this, "Camera 启动失败", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	        Camera.Parameters parameters = camera.getParameters();
	        List<Size> reviewSize = parameters.getSupportedPreviewSizes();
	        // Takes the first supported preview and picture size; the order of these lists depends
	        // on the device, so the size is not guaranteed to be the largest.
	        parameters.setPreviewSize(reviewSize.get(0).width, reviewSize.get(0).height);
	        List<Size> pictureSize = parameters.getSupportedPictureSizes();
	        parameters.setPictureSize(pictureSize.get(0).width,
	                pictureSize.get(0).height);
	        // Rotates only the on-screen preview for portrait display; the saved JPEG data is not
	        // rotated.
	        camera.setDisplayOrientation(90);
	        camera.setParameters(parameters);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			Log.v("Bob", "OK");
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("Bob", "e"+ e);
			if (null != camera) {
				camera.stopPreview();
				camera.release();				
				camera = null;
			}
		}
		clicktag = true;
	}
	
	@Override  
	protected void onPause() { 
		isFocus = true;
		if (null != camera) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	  super.onPause();  
	}
	
	@Override
	protected void onDestroy() {
		isFocus = true;
		if (null != tg) {
			tg.release();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		isFocus = false;
		initHandler();
		super.onResume();
	}
	
	/**
	 * 拍照
	 */
	private void takePic() {
		// Does nothing if no camera is open. Raw data is not requested; only the shutter and JPEG
		// callbacks run.
		if (null != camera) {
			camera.takePicture(shutterCallback,  //在拍照快门按下的时候被调用    
					null,  //在获得未压缩过的图像数据时被调用的CallBack class           
					jpeg);  //在获得已经被JPEG图像压缩格式压缩后的图像数据时被调用    
		}
	}
	
	/**
	 * Uses message 10 as a repeating focus loop: each message requests autofocus while a camera is
	 * open and isFocus is false, then reschedules itself 1000 ms later. removeMessages keeps at
	 * most one message pending.
	 */
	class FocusHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			if (null != camera) {
				if (!isFocus) {
					camera.autoFocus(new Camera.AutoFocusCallback() {
						
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							 
						}
					});
				}
			}			
			if (!isFocus) {
				focus();
			}
		}
		
		public void focus(){
			removeMessages(10);
			sendMessageDelayed(obtainMessage(10),1000);
		}
	}
}
