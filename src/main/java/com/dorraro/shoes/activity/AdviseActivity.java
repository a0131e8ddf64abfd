/*
 * Collects feedback text, posts it with the user and device ids on a worker thread, and handles
 * the reply back on the UI thread. send checks the input and disables the button, the worker calls
 * HttpUtil, and done either closes the screen or re-enables the button and shows an error.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback form: posts the text with the user and device ids and closes when the service
 * answers "true".
 */
public class AdviseActivity extends Activity {

	/**
	 * Endpoint the worker posts to; its reply is read as plain text, not JSON.
	 */
	static final String FEEDBACK_URL = "http://inapi.shoefinder.example/shoefinder/phone/feedback.jsp";

	private EditText contentEdit;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advise_activity);
		contentEdit = (EditText) findViewById(R.id.advise_content);
		sendButton = (Button) findViewById(R.id.advise_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String content = contentEdit.getText().toString().trim();
		// Whitespace-only input is empty after trim, so nothing is sent.
		if (content.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		User user = new User(this);
		Map<String, String> toDealMap = new HashMap<String, String>();
		toDealMap.put("content", content);
		toDealMap.put("user_id", user.getUserId());
		toDealMap.put("device_id", user.getDeviceId());
		final Bundle params = HttpUtil.GetParserBundle(toDealMap, this);
		// Stays disabled until done runs, so repeated taps cannot start a second request while one
		// is pending.
		sendButton.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resp;
				try {
					resp = HttpUtil.httpContent(FEEDBACK_URL, params, AdviseActivity.this);
				} catch (Exception e) {
					resp = null;
				}
				final String result = resp;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						done(result);
					}
				});
			}
		}).start();
	}

	private void done(String resp) {
		// The reply can arrive after the user has left; a finishing activity is not touched.
		if (isFinishing()) {
			return;
		}
		if (resp != null && resp.contains("true")) {
			Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		sendButton.setEnabled(true);
		// An error reply shaped like "code|message" shows the text after the first bar:
		// "false|busy" splits into ["false","busy"] and "busy" is shown. A reply with no bar, or
		// null, gets the default text.
		String[] parts = resp == null ? new String[0] : resp.split("\\|");
		Toast.makeText(this, parts.length > 1 ? parts[1] : "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
}
