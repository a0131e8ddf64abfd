/*
 * Shows a web page in an SxkWebView with back, forward and refresh buttons and a loading dialog.
 * onCreate reads the url from the intent, shows the dialog and calls dealEvent, which wires the
 * buttons and clients and then starts the load. When progress reaches 100, eventCheck syncs the
 * button states and handler dismisses the dialog half a second later. Links with a "vnd." prefix
 * go through EventController and come back to onWebEvent, which opens them outside the WebView.
 * The listener is added in onCreate and removed in onDestroy.
 */
package com.dorraro.shoes.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.bean.NotificationSession;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.ui.EventController;
import com.dorraro.shoes.ui.IWebEventListener;
import com.dorraro.shoes.ui.SxkWebView;

/**
 * Suppresses the lint warning for the anonymous Handler subclass held in handler.
 */
@SuppressLint("HandlerLeak")
public class SoxiekeWebActivity extends OptionsMenuActivity implements IWebEventListener {

	private CustomProgressDialog progressDialog;
	private Button webBackButton;
	private Button webGoButton;
	
	private Button webRefeshButton;
	private String url;
	/**
	 * True when the url arrived with a "url" prefix; releasing Back then opens HomeNewActivity and
	 * finishes.
	 */
	private boolean doHome=false;
	private SxkWebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_activity_layout);
		super.onCreate(savedInstanceState);
		new NotificationSession(this).setType("1");
		// The starting intent must carry extras with a non-null "url"; otherwise onCreate throws
		// here or at startsWith.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		// When opened from the trend wall, the return_home button is relabelled and only closes
		// this screen.
		if("trend".equals(bundle.getString("from"))){
			((Button)findViewById(R.id.return_home)).setText("返回");
			((Button)findViewById(R.id.return_home)).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					finish();	
				}
			});
		}
		// The first "url:" is stripped, so "url:page" loads "page" with doHome set.
		if(url.startsWith("url")){
			doHome=true;
			url=url.replaceFirst("url:", "");
		}
		startProgressDialog();
		// startProgressDialog must run first, because it creates the dialog this line uses.
		progressDialog.setCancelable(true);
		webGoButton = (Button) findViewById(R.id.web_go);
		webBackButton = (Button) findViewById(R.id.web_back);
		webRefeshButton=(Button)findViewById(R.id.web_refresh);
		webView = (SxkWebView) findViewById(R.id.soxieke_webview);
		dealEvent();
		EventController.getInstance().addWebEventListener(this);

	}

	/**
	 * Only EVT_VND_URL is handled. Its data is taken as a URL string and opened with ACTION_VIEW;
	 * if no app can handle it, the exception is swallowed and nothing happens.
	 */
	public void onWebEvent(String event, Object data) {
		if ("EVT_VND_URL".equals(event)) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) data)));
			} catch (ActivityNotFoundException e) {

			}
		}
	}

	@Override
	protected void onDestroy() {
		EventController.getInstance().removeWebEventListener(this);
		super.onDestroy();
	}

	private void dealEvent() {
		
		// Both navigation buttons start disabled; eventCheck enables them once a page finishes.
		webBackButton.setEnabled(false);
		webBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		webGoButton.setEnabled(false);
		webGoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}

			}
		});
		
		webRefeshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.reload();
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("vnd.")) {
					EventController.getInstance().fireWebEvent("EVT_VND_URL",url);
					return true;
				}
				((SxkWebView) view).resetLoadedUrl();

				EventController.getInstance().fireWebEvent("EVT_WEB_ON_URL_LOADING", url);
				return false;
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Progress can report 100 more than once. Each time re-checks the buttons and
				// queues another dismiss, and stopProgressDialog tolerates that through its null
				// check.
				if (progress == 100)
					try {
						eventCheck();
						handler.sendMessageDelayed(handler.obtainMessage(1), 500);
					} catch (Exception e) {

					}

				super.onProgressChanged(view, progress);
			};

			public boolean onCreateWindow(WebView view, boolean dialog,
					boolean userGesture, android.os.Message resultMsg) {
				// No new window is created: the request is handed this same webView, so the target
				// page opens here.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(webView);
				resultMsg.sendToTarget();
				return false;
			};
		});
		webView.loadUrl(url);
	}

	
	/**
	 * Message 1 is the only one handled; it closes the loading dialog.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				stopProgressDialog();
			}
		};
	};

	
	private void eventCheck() {
		if (webView.canGoBack()) {
			webBackButton.setEnabled(true);
		} else {
			webBackButton.setEnabled(false);
		}
		if (webView.canGoForward()) {
			webGoButton.setEnabled(true);
		} else {
			webGoButton.setEnabled(false);
		}
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("数据加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets startProgressDialog build a fresh dialog and makes repeated
			// dismiss messages harmless.
			progressDialog = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Acts only on key release and still passes the event to super, so the normal Back
		// handling runs as well.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP&&doHome){
			startActivity(new Intent(this,HomeNewActivity.class));
			finish();
		}
		return super.dispatchKeyEvent(event);
		
	}

}
