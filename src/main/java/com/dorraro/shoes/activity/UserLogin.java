/*
 * Lets the user log in or register against the server, switching between two panels in one layout.
 * Both commit handlers read their fields and build a parameter map that includes the device id.
 * HttpUtil.GetParserBundle turns the map into a Bundle, and the handler waits for
 * HttpUtil.httpContent to return the response text. The text is split on "|". A response
 * containing "true" counts as success, and its second field is stored as the user id along with
 * the username. On failure the second field, if present, is shown as the message. Success finishes
 * the activity.
 */
package com.dorraro.shoes.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class UserLogin extends OptionsMenuActivity {
	private RelativeLayout loginPanelRegister, loginPanelLogin;
	private Button registerButton, registerLoginBackButton,
			registerButtonCommit, loginButton;

	private EditText loginAccount, loginPassword, registerAccount,
			registerPassword, registerPasswordConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login_activity);
		super.onCreate(savedInstanceState);
		loginPanelRegister = (RelativeLayout) findViewById(R.id.login_panel_register);
		loginPanelLogin = (RelativeLayout) findViewById(R.id.login_panel_login);

		registerButton = (Button) findViewById(R.id.login_user_register_btn);
		registerLoginBackButton = (Button) findViewById(R.id.login_back_btn);
		registerButtonCommit = (Button) findViewById(R.id.register_commit_btn);
		loginButton = (Button) findViewById(R.id.login_commit_btn);

		loginAccount = (EditText) findViewById(R.id.login_account_edittext);
		// Prefills the login field with the last stored username.
		loginAccount.setText(new User(this).getUsername());
		loginPassword = (EditText) findViewById(R.id.login_password_edittext);

		registerAccount = (EditText) findViewById(R.id.register_account);
		registerPassword = (EditText) findViewById(R.id.register_password);
		registerPasswordConfirm = (EditText) findViewById(R.id.register_confirm_password);

		registerAccount.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter moves focus to the next field; returning false leaves the key to default
				// handling too.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					registerPassword.requestFocus();
				}

				return false;

			}
		});

		registerPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					registerPasswordConfirm.requestFocus();
				}
				return false;
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login and register share the screen, and only one panel is visible at a time.
				loginPanelLogin.setVisibility(View.GONE);
				loginPanelRegister.setVisibility(View.VISIBLE);

			}
		});

		registerLoginBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginPanelLogin.setVisibility(View.VISIBLE);
				loginPanelRegister.setVisibility(View.GONE);

			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = loginAccount.getText().toString();
				String password = loginPassword.getText().toString();
				Map<String, String> toDealMap = new HashMap<String, String>();
				toDealMap.put("login", username);
				toDealMap.put("password", password);
				// The device id comes from the stored User data and is sent with every login.
				toDealMap.put("device_id", new User(UserLogin.this).getDeviceId());
				Bundle bundles = HttpUtil.GetParserBundle(toDealMap,UserLogin.this);
				try {
					String resp = HttpUtil.httpContent(
							"http://api.shop.example//app/phone/login.jsp", bundles,
							UserLogin.this);
					Log.i("resp", " " + resp + username);
					// For example, "true|42" stores user id "42". A success without a "|" throws
					// on index 1 and falls to the generic failure toast.
					if (resp.contains("true")) {
						new User(UserLogin.this).setUsername(username);
						new User(UserLogin.this).setUserId(resp.split("\\|")[1]);
						Toast.makeText(UserLogin.this, "登录成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// For example, "false|msg" shows "msg"; a response with no "|" shows the
						// generic failure text.
						if (resp.split("\\|").length > 1) {
							Toast.makeText(UserLogin.this, resp.split("\\|")[1], Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(UserLogin.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Any exception from the request or from parsing the response ends here with
					// the generic failure toast.
					e.printStackTrace();
					Toast.makeText(UserLogin.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}

			}
		});

		registerButtonCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = registerAccount.getText().toString();
				String password = registerPassword.getText().toString();
				String passwordConfirm = registerPasswordConfirm.getText()
						.toString();
				Map<String, String> toDealMap = new HashMap<String, String>();
				toDealMap.put("login", username);
				// The password and its confirmation go to the server as pwd and cpwd; this handler
				// does not compare them.
				toDealMap.put("pwd", password);
				toDealMap.put("cpwd", passwordConfirm);
				toDealMap.put("device_id", new User(UserLogin.this).getDeviceId());
				Bundle bundles = HttpUtil.GetParserBundle(toDealMap,UserLogin.this);
				try {
					String resp = HttpUtil.httpContent(
							"http://api.shop.example//app/phone/register.jsp",
							bundles, UserLogin.this);
					Log.i("resp", " " + resp);
					// Parsed the same way as the login response: "true|42" saves user id "42" and
					// closes the screen.
					if (resp.contains("true")) {
						Toast.makeText(UserLogin.this, "注册成功", Toast.LENGTH_SHORT).show();
						new User(UserLogin.this).setUsername(username);
						new User(UserLogin.this).setUserId(resp.split("\\|")[1]);
						finish();
					} else {
						if (resp.split("\\|").length > 1) {
							Toast.makeText(UserLogin.this, resp.split("\\|")[1], Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(UserLogin.this, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UserLogin.this, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
