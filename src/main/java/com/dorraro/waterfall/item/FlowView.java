/*
 * Shows one waterfall image in an inflated ImageView and reports its scaled size to an outside
 * Handler. LoadImage or Reload posts a BitmapManager load to the UI thread, and BitmapManager is
 * built with imageViewLoaded, whose imageLoaded(width, height) resizes the image and this view on
 * a first load and sends a HANDLER_WHAT message. setItemWidth and setViewHandler should be called
 * before loading, since that callback scales by itemWidth and reads the handler.
 */
package com.dorraro.waterfall.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorraro.waterfall.Constants;
import com.dorraro.waterfall.R;

/**
 * 图片显示视图
 *
 */
public class FlowView extends LinearLayout {
	
	private Context context;
	/**
	 * 定义横向索引
	 */
	private int columnIndex;
	/**
	 * 定义纵向索引
	 */
	private int rowIndex;
	/**
	 * 加载文件名
	 */
	private String fileName;
	/**
	 * 定义是否需要保存本地,默认不保存
	 */
	private boolean saveTag = false;
	/**
	 * itemView 宽度
	 */
	private int itemWidth;
	public Bitmap bitmap;
	/**
	 * handler
	 */
	private Handler viewHandler;
	/**
	 * 是否重复加载
	 */
	private boolean reload = false;
	/**
	 * 图片显示,
	 */
	private ImageView imageView;
	/**
	 * 定制化的回调
	 */
	BitmapManager.ImageViewLoaded imageViewLoaded = new BitmapManager.ImageViewLoaded() {
			@Override
			public void imageLoaded(int width, int height) {
				// Reload sets reload true, so a repeated load skips resizing and sends no new
				// message to the handler.
				if (!reload) {
					// Keeps the aspect ratio at itemWidth: itemWidth 240 and a 400x600 image give
					// 240*600/400 = 360. A width of zero would throw ArithmeticException.
					int scaledHeight = itemWidth * height / width;
					// Image is 18 px narrower than its item; the message carries that width as
					// arg1, scaledHeight as arg2 and this view as obj.
					LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(itemWidth - 18 , scaledHeight);
					layoutParams.topMargin=2;
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_START);
					// The outer view keeps the full itemWidth at the same scaled height.
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(itemWidth, scaledHeight);
					setLayoutParams(linearParams);
					//交给外部 handler 处理
					Handler waterFallHandler =  getViewHandler();
					// getViewHandler returns null unless setViewHandler was called, which would
					// throw here.
					Message message = waterFallHandler.obtainMessage(Constants.HANDLER_WHAT,itemWidth-18,scaledHeight,FlowView.this);
					waterFallHandler.sendMessage(message);
				}
			}
		};
	/**
	 * 图片加载管理
	 */
	BitmapManager bitmapManager = new BitmapManager(imageViewLoaded);

	/**
	 * 构造函数
	 */
	public FlowView(Context context) {
		super(context);
		this.context = context;
		Init();
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Init();
	}

	private void Init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.flow_view, this, true);
		imageView = (ImageView) this.findViewById(R.id.imageview);
	}
	
	public void LoadImage(){
		reload = false;
		// Height wraps content until the size callback replaces it with the scaled height.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(itemWidth-18,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = 2;
		imageView.setLayoutParams(linearParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		// The worker thread only hands the load to runOnUiThread, so context must be an Activity
		// or the cast throws.
		new Thread(new Runnable() {
			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
					    // saveTag is passed on each first load; Reload leaves the manager's last
					    // setting.
					    bitmapManager.setSaveTag(saveTag);
						bitmapManager.loadBitmap(fileName, imageView);
					}
				});
			}
		}).start();
	}
	
	public void Reload(){
		reload = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bitmapManager.loadBitmap(fileName, imageView);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Clears the displayed bitmap from the ImageView; the public bitmap field is left unchanged.
	 */
	public void recycle(){
		imageView.setImageBitmap(null);
	}
	
	
	/**
	 * 定义横向索引
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * 定义纵向索引
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	/**
	 * 获取加载文件名
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 设置加载文件名
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	/**
	 * 是否要保存到本地
	 */
	public boolean isSaveTag() {
		return saveTag;
	}
	public void setSaveTag(boolean saveTag) {
		this.saveTag = saveTag;
	}

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public Handler getViewHandler() {
		return viewHandler;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public FlowView setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
		return this;
	}
}
