/*
 * Filters repeated calls of the one-argument loadUrl by remembering the last address passed to it,
 * so loading that address again is skipped until resetLoadedUrl clears it.
 */
package com.dorraro.shoes.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that remembers the address it was last asked to load and skips loading that same
 * address again while it is still the page shown; resetLoadedUrl forgets it once the page
 * navigates elsewhere.
 */
public class SxkWebView extends WebView {

	private String loadedUrl;

	public SxkWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void loadUrl(String url) {
		// A null address is never treated as a repeat, so it always reaches the WebView.
		if (url != null && url.equals(loadedUrl)) {
			return;
		}
		loadedUrl = url;
		super.loadUrl(url);
	}

	public void resetLoadedUrl() {
		loadedUrl = null;
	}
}
