/*
 * Builds the dialog's whole content in code at construction: a white, padded horizontal row
 * holding an indeterminate ProgressBar and a black TextView. setMessage can replace that text at
 * any time after creation.
 */
package com.dorraro.shoes.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Untitled dialog with a spinning progress bar and one line of message text.
 */
public class CustomProgressDialog extends Dialog {

	private TextView messageView;

	public CustomProgressDialog(Context context) {
		super(context);
		// Must run before setContentView below, since Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels; at density 2.0 this is 32 px, used around the row and between the
		// spinner and the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setTextColor(Color.BLACK);
		messageView.setPadding(pad, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
