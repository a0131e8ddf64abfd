/*
 * Fills the about screen from the package manager: the application label from the app's info, and
 * the versionName from the package's own info shown after a fixed prefix.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the app's name and version as the package manager reports them.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView or the platform throws, so it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		PackageManager pm = getPackageManager();
		((TextView) findViewById(R.id.about_name)).setText(pm.getApplicationLabel(getApplicationInfo()));
		String version;
		try {
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package leaves only the prefix on screen instead of failing the screen.
			version = "";
		}
		((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
	}
}
