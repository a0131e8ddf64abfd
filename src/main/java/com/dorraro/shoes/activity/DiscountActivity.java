/*
 * Lets the user pick one of two coupon types, fetches a coupon from the server and saves it to the
 * gallery as an image. On creation the activity reads the "url" extra and shows a dialog; each
 * brand button sets the shared type field and calls getDataFromServer, which posts the request on
 * a worker thread. A "barcode" reply goes to generateCode, which draws the barcode off the main
 * thread and posts the view updates and the snapshot through the handler. A "msg" reply or any
 * listed network or parse failure goes to showAlert, whose only button opens HomeNewActivity.
 */
package com.dorraro.shoes.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.utils.BarCodeGenerator;
import com.dorraro.shoes.utils.BitmapUtil;
import com.dorraro.shoes.utils.HttpUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountActivity extends OptionsMenuActivity {

	private ImageView imageView;
	private ScrollView scrollView;
	private TextView titleTextView;
	private TextView decriptionTextView;
	/**
	 * Created on the main thread in onCreate, so anything posted here runs on the UI thread; the
	 * worker threads use it to reach the views.
	 */
	private Handler handler = new Handler();
	private AlertDialog dialog;
	private String url;
	/**
	 * Written by the dialog buttons just before getDataFromServer reads it: 1 for the positive
	 * button, 2 for the neutral one.
	 */
	private int type = 1;
	private Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discount_activity);
		super.onCreate(savedInstanceState);

		// The intent must carry extras with a "url" entry; with no extras getExtras returns null
		// and this line throws.
		url = getIntent().getExtras().getString("url");
		viewProcessor();
	}

	private void viewProcessor() {
		imageView = (ImageView) findViewById(R.id.discount);
		titleTextView = (TextView) findViewById(R.id.title_descript);
		decriptionTextView = (TextView) findViewById(R.id.description);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// Needed so generateCode can later build a drawing cache of the scroll view and turn it
		// into a bitmap.
		scrollView.setDrawingCacheEnabled(true);

		dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage("请选择优惠券种类,选择后优惠券会自动保存到您的相册，使用时请出示相册中的优惠券！\n"
				+ "江苏省内300多家李宁和安踏实体店打折基础上还可以使用此优惠券!"
				+ "每人每次只能使用一张优惠券!优惠券有效截止日期：2013-8-31。"
				+ "每部手机可下载三张优惠券，请选择您要下载哪种品牌的优惠券?");

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "安 踏",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						type = 1;
						getDataFromServer();
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "李 宁",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						type = 2;
						getDataFromServer();
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取 消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the home screen without finishing this activity.
						startActivity(new Intent(DiscountActivity.this,
								HomeNewActivity.class));
					}
				});
		// Back cannot dismiss the dialog, so the user has to choose one of the three buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void generateCode(String code, final String title,
			final String descript) {

		// Runs on the worker thread started by getDataFromServer. Any exception from the barcode
		// generator is only printed, so the views stay empty and no alert appears.
		final Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		try {
			BarCodeGenerator.generateCode128(canvas, code);
			handler.post(new Runnable() {

				@Override
				public void run() {
					imageView.setImageBitmap(bitmap);
					titleTextView.setText(title);
					decriptionTextView.setText(descript);
					// UNSPECIFIED in both directions measures the full content size, so the layout
					// below makes the scroll view as large as its whole content and the snapshot
					// includes the parts that are scrolled out of view.
					scrollView.measure(
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					scrollView.layout(0, 0, scrollView.getMeasuredWidth(), scrollView.getMeasuredHeight());
					scrollView.buildDrawingCache();
					final Bitmap tbitmap = BitmapUtil.convertBitmap(scrollView);
					// The MediaStore write runs on its own thread to keep disk I/O off the main
					// thread. The toast is posted once it is done and tells whether it worked.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							final String url = MediaStore.Images.Media.insertImage(
									getContentResolver(), tbitmap, "", "");
		
							// Asks the media scanner to rescan external storage so the gallery
							// lists the new image.
							sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_MOUNTED,
											Uri.parse("file://"
													+ Environment
															.getExternalStorageDirectory())));
							handler.post(new Runnable() {

								@Override
								public void run() {
									// insertImage returns the new image's URI string, or null when
									// the insert fails, and that choice sets which toast is shown.
									Toast.makeText(DiscountActivity.this, url != null ? "保存到相册成功~" : "保存到相册失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}).start();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDataFromServer() {
		// The map is a field, so every request overwrites the same two keys; the type goes in as
		// "1" or "2".
		map.put("uid", new User(this).getDeviceId());
		map.put("type", type + "");
		// The parameter bundle is built on the main thread and captured as final for the worker
		// thread.
		final Bundle bundles = HttpUtil.GetParserBundle(map, this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Blocking network call, which is why the whole request runs on its own
					// thread.
					String result = HttpUtil.httpContent(url, bundles, DiscountActivity.this);
					JSONObject jsonObject = new JSONObject(result);
					// The reply must hold either a "barcode" object with code, description and
					// title, or a "msg" string. A "msg" of "enough" gives alert 1 and any other
					// msg gives alert 2. If neither key is present nothing happens, and the coupon
					// dialog has already been dismissed.
					if (jsonObject.has("barcode")) {

						JSONObject object = jsonObject.getJSONObject("barcode");
						String barcode = object.getString("code");
						String descript = object.getString("description");
						String title = object.getString("title");
						generateCode(barcode, title, descript);

					} else if (jsonObject.has("msg")) {
						if (jsonObject.getString("msg").equals("enough")) {
							showAlert(1);
						} else {
							showAlert(2);
						}
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					showAlert(3);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					showAlert(3);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					showAlert(3);
				} catch (IOException e) {
					e.printStackTrace();
					showAlert(3);
				} catch (JSONException e) {
					e.printStackTrace();
					showAlert(3);
				}
			}
		}).start();

	}

	/**
	 * This type parameter hides the field: 1 shows the limit message, 2 the sold-out one, and
	 * anything else the network error. It is posted to the handler because callers run on a worker
	 * thread.
	 */
	private void showAlert(final int type) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog tdialog = new AlertDialog.Builder(
						DiscountActivity.this).setTitle("提示")
						.setMessage(
								type == 1 ? "亲，您已经领过三张啦，下次再来吧~"
										: type == 2 ? "亲，优惠券太抢手，都被抢光啦，下次早点来哦~"
										: "网络异常,请稍后再试").create();

				tdialog.setButton(DialogInterface.BUTTON_POSITIVE, "确 定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(DiscountActivity.this,
										HomeNewActivity.class));
							}
						});

				tdialog.setCancelable(false);
				tdialog.show();
			}
		});
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size with the source drawn over the full
	 * rectangle, or null for a null source.
	 */
	public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
		if (null == bmpSrc) {
			return null;
		}

		int bmpSrcWidth = bmpSrc.getWidth();
		int bmpSrcHeight = bmpSrc.getHeight();

		Bitmap bmpDest = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight, Bitmap.Config.ARGB_8888);
		if (null != bmpDest) {
			Canvas canvas = new Canvas(bmpDest);
			final Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);

			canvas.drawBitmap(bmpSrc, rect, rect, null);
		}

		return bmpDest;
	}

}
