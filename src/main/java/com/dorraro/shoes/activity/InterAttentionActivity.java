/*
 * Shows a notice screen whose two buttons both open HomeNewActivity and close the notice; only the
 * never-show button first calls User.setTips.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorraro.shoes.bean.User;

public class InterAttentionActivity extends Activity {

	private Button neverShownButton;
	private Button knownButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inter_attention_activity);
		
		neverShownButton = (Button) findViewById(R.id.nerver_shown_button);
		knownButton = (Button)findViewById(R.id.known_button);
		
		neverShownButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// setTips runs before the home screen starts, so its stored change is in place
				// before this activity finishes.
				User user = new User(InterAttentionActivity.this);
				user.setTips();
				startActivity(new Intent(InterAttentionActivity.this,HomeNewActivity.class));
				finish();
			}
		});

		knownButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This button changes nothing stored, so it only moves on to the home screen.
				startActivity(new Intent(InterAttentionActivity.this,HomeNewActivity.class));
				finish();
			}
		});

	}

}
