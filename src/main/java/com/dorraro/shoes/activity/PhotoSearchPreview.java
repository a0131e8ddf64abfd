/*
 * Previews an image taken by the camera, picked from the album or drawn on the doodle screen, and
 * lets the user choose men's or women's shoes and a category before opening the search results.
 * The source extra decides where the image path comes from, what the retake button says and does,
 * and is passed on to the results screen. The chosen category is built by joining sexType with an
 * English type name. A retake comes back through onActivityResult and restarts the flow in
 * InteractiveActivity. The preview bitmap is recycled when the activity is destroyed.
 */
package com.dorraro.shoes.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.utils.ActivityManager;
import com.dorraro.shoes.utils.BitmapUtil;
import com.dorraro.shoes.utils.FileUtils;

import java.io.File;

@SuppressLint("HandlerLeak")
public class PhotoSearchPreview extends OptionsMenuActivity {

	/**
	 * Request codes that tell onActivityResult whether a camera or album result came back.
	 */
	private static final int CAMERA_PICKED_WITH_DATA = 3038;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private ImageView previewImage;
	private String source;
	private String path;
	private String original;

	/**
	 * Labels shown in the category dialog. The same index selects the matching entry in
	 * shoesTypes.
	 */
	private final String[] shoesItems = {"单鞋", "运动鞋", "凉鞋", "拖鞋", "靴子"};
	private final String[] shoesTypes = {"Pumps", "Sports", "Sandals", "Slippers", "Boots"};
	/**
	 * Set by the men's or women's button just before the category dialog opens.
	 */
	private String sexType = "man";
	private String shoesType = "mansport";
	private Bitmap bitmap;
	private String pathType; 
	private final Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_search_preview_activity);
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		// The source extra is required, since the equals calls below are made on it directly.
		source = bundle.getString("source");
		original = bundle.getString("original");
		
		previewImage = (ImageView) findViewById(R.id.photo_search_preview_img);
		Button buttonRetake = (Button) findViewById(R.id.button_retake_photo);
		Button buttonMenShoes = (Button) findViewById(R.id.button_men_shoes);
		Button buttonWomenShoes = (Button) findViewById(R.id.button_women_shoes);
		// For a source other than these three, path stays null and nothing is previewed.
		if (source.equals("photograph")) {
			path = bundle.getString("path");
			buttonRetake.setText("重新拍照");
		} else if (source.equals("album")) {
			path = bundle.getString("path");
			buttonRetake.setText("重选图片");
		} else if (source.equals("graffiti")) {
			// Doodles are read from the fixed to-deal image path and not from an extra.
			path = FileUtils.getToDealImageFullPath();
			buttonRetake.setText("重新涂鸦");
		}
		
		bitmap = BitmapUtil.readBitmapFromSdCard(path,getApplicationContext());
		previewImage.setImageBitmap(bitmap);
		buttonRetake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (source.equals("photograph")) {
					Intent intent= new Intent(PhotoSearchPreview.this, CameraActivity.class);  
					// mkdir creates only the last folder level, so the parent must already exist
					// for the camera to write there.
					File fileDir = new File(FileUtils.getToDealImageFolder());
					if (!fileDir.exists()) {
						fileDir.mkdir();
					}

					// The camera writes to the same fixed path that the CAMERA_PICKED_WITH_DATA
					// branch later forwards.
					intent.putExtra("imgPath", FileUtils.getToDealImageFullPath());
					startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
				} else if (source.equals("album")) {
					Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
					mIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    mIntent.setType("image/*");
                    // The picked image comes back in onActivityResult under
                    // PHOTO_PICKED_WITH_DATA.
                    startActivityForResult(mIntent, PHOTO_PICKED_WITH_DATA);
				} else if (source.equals("graffiti")) {
					ActivityManager.removeAllActivity();
					Intent intent = new Intent();
				    Bundle bundle = new Bundle();
					bundle.putString("source", "graffiti");
					intent.putExtras(bundle);
				    intent.setClass(PhotoSearchPreview.this, DoodleActivity.class);
				    startActivity(intent);
				    finish();
				}
				
			}
		});
		buttonMenShoes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexType = "man";
				buildListDialog(shoesItems);
			}
		});
		buttonWomenShoes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexType = "woman";
				buildListDialog(shoesItems);
			}
		});
	}
	
	private void buildListDialog(final String[] categoryItems) {
		ListView categoryListView =  (ListView) LayoutInflater.from(this).inflate(R.layout.search_option_listview, null);
		categoryListView.setAdapter(new myAdapter(this, categoryItems));
		final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final android.app.AlertDialog listDialog = builder.setView(categoryListView).setTitle("选择鞋子类别").show();
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// For example, the women's button and the third row give "woman" + "Sandals" =
				// "womanSandals".
				shoesType = sexType+shoesTypes[position];
				if (shoesType.equals("womanhighheeled")) {
					shoesType = "highheeled";
				}
				Intent jump_intent = new Intent();
				ActivityManager.removeAllActivity();
				jump_intent.setClass(PhotoSearchPreview.this, ShowSearchListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("actionPath", path);
				bundle.putString("original", original);
				bundle.putString("listshowtype", "image");
				bundle.putString("type", shoesType);
				bundle.putString("pathType", pathType);
				bundle.putString("source", source);
				jump_intent.putExtras(bundle);
				startActivity(jump_intent);
				// The dialog is dismissed only after the results screen has been started.
				listDialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed picker leaves this screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				Uri uri = data.getData();
				// The local variable shadows the field, so the field keeps the old preview path.
				String path = getRealPathFromURI(uri);
				// A content URI without a readable file path shows a failure toast and stays on
				// this screen.
				if (path == null) {
					Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
					break;
				}
				ActivityManager.removeAllActivity();
				Intent shoes = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("source", "album");
				bundle.putString("path", path);
				shoes.putExtras(bundle);
				shoes.setClass(PhotoSearchPreview.this, InteractiveActivity.class);
				startActivity(shoes);
				finish();
				break;
			case CAMERA_PICKED_WITH_DATA:
				// The camera result carries no data. The image is the fixed file the camera was
				// told to write.
				Intent camerashoes = new Intent();
				Bundle camerabundle = new Bundle();
				camerabundle.putString("source", "photograph");
				camerabundle.putString("path", FileUtils.getToDealImageFullPath());
				camerashoes.putExtras(camerabundle);
				camerashoes.setClass(PhotoSearchPreview.this, InteractiveActivity.class);
				startActivity(camerashoes);
				finish();
			default:
				break;
			}
		}
	}
	
	/**
	 * Reads the MediaStore DATA column of the first row. The cursor is managed by the activity; no
	 * cursor, no DATA column or no row gives null.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(column_index);
	}
	
	protected void toastTip(final String toastStrings) {
		// Posts to a Handler created on the main thread, so this can be called from any thread.
		// The toast appears near the top, 150 pixels down.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(PhotoSearchPreview.this, toastStrings, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		if(bitmap != null) {
			if(!bitmap.isRecycled()) {
				// Recycling frees the pixel memory. The bitmap is checked first because recycling
				// twice is not allowed.
				bitmap.recycle();
			}
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * One row per entry of the array it is given. getItem returns null, so the click handler
	 * relies on the position alone.
	 */
	private class myAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private ViewHolder holder;
		private final String[] items;

		public myAdapter(Context context, String[] its) {
			mInflater = LayoutInflater.from(context);
			items = its;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("position", Integer.toString(position));
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_option_listview_item, null);
			}
			holder = new ViewHolder();
			holder.list_item_name = (TextView) convertView.findViewById(R.id.category_name);
			holder.list_item_name.setText(items[position]);
			convertView.setTag(holder);
			return convertView;
		}
	}

	public static class ViewHolder {
		TextView list_item_name;
	}

}
