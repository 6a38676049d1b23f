/*
 * Shows a payment web page in a full-screen WebView under a grey title bar whose return button
 * closes the activity. onCreate builds the view tree, configures the WebView and its client, then
 * loads the URL from the launching intent only when its type extra equals OPEN_TYPE_MSDK. The
 * WebView client shows a progress dialog through baseFunction at each page start and hides it when
 * the page finishes or six seconds later on the shared timer. It also hands weixin: links to the
 * system and cancels loads that hit SSL errors. Back steps through page history before closing,
 * and onDestroy cancels the timer.
 */
package com.zallato.center.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zallato.center.ZallaToSDK;
import com.zallato.center.utils.PhoneWindowManagerUtils;
import com.zallato.center.utils.ZallaToLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户支付用网页
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	/**
	 * Compared against the intent's "type" extra in loadForURL; OPEN_TYPE_OTHERS opens the screen
	 * without loading anything.
	 */
	public static final int OPEN_TYPE_OTHERS = 10002;
	public static final int OPEN_TYPE_MSDK = 10001;

	/**
	 * Created in onCreate before the layout is built, because both layout builders add it as a
	 * child and resize it.
	 */
	ProgressWebView pWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView in setContentViews, since Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		pWebView = new ProgressWebView(this);

		// Order matters: initWebView creates baseFunction and the client before loadForURL starts
		// a load, and onPageStarted dereferences baseFunction.
		setContentViews();
		initWebView();
		loadForURL();
	}

	@Deprecated
	@SuppressLint("ResourceType")
	private void setContentViews() {
		// Builds a vertical column: a full-width title bar holding a right-aligned return button,
		// then the WebView, with no scrolling container.
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout relativeTitle = new RelativeLayout(
				getApplicationContext());
		LayoutParams relativeParamsTitle = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		RelativeLayout layoutBtnBack = new RelativeLayout(
				getApplicationContext());
		LayoutParams paramsBtnBack = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button btnBack = new Button(getApplicationContext());
		btnBack.setText("	return	");
		btnBack.setTextSize(16);
		btnBack.setTextColor(Color.WHITE);
		// The activity's onClick finishes it, so this button closes the page.
		btnBack.setOnClickListener(this);
		btnBack.setBackgroundColor(Color.parseColor("#999999"));
		// A fixed view id set by hand, with no resource behind it.
		btnBack.setId(0x00000026);

		paramsBtnBack.setMargins(5, 5, 5, 5);
		paramsBtnBack.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutBtnBack.setLayoutParams(paramsBtnBack);
		layoutBtnBack.addView(btnBack);

		relativeTitle.setLayoutParams(relativeParamsTitle);
		relativeTitle.setBackgroundColor(Color.parseColor("#666666"));
		relativeTitle.addView(layoutBtnBack);

		layout.addView(relativeTitle);
		// pWebView receives LinearLayout.LayoutParams here, which editWebViewHeight relies on when
		// it casts them.
		layout.addView(pWebView);
		layout.setBackgroundColor(Color.WHITE);

		setContentView(layout);

		// Runs only after pWebView has been added to a LinearLayout; called earlier,
		// getLayoutParams would not yield the LinearLayout type the cast needs.
		editWebViewHeight();
	}

	/**
	 * Same title bar as setContentViews, but wraps the WebView in a LinearLayout inside a
	 * ScrollView inside a RelativeLayout; the inner LinearLayout keeps the cast in
	 * editWebViewHeight valid.
	 */
	@SuppressLint("ResourceType")
	@SuppressWarnings("unused")
	private void setContentViews_withScroll() {
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout relativeTitle = new RelativeLayout(
				getApplicationContext());
		LayoutParams relativeParamsTitle = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		RelativeLayout layoutBtnBack = new RelativeLayout(
				getApplicationContext());
		LayoutParams paramsBtnBack = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button btnBack = new Button(getApplicationContext());
		btnBack.setText("	return	");
		btnBack.setTextSize(16);
		btnBack.setTextColor(Color.WHITE);
		btnBack.setOnClickListener(this);
		btnBack.setBackgroundColor(Color.parseColor("#999999"));
		btnBack.setId(0x00000026);

		paramsBtnBack.setMargins(5, 5, 5, 5);
		paramsBtnBack.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutBtnBack.setLayoutParams(paramsBtnBack);
		layoutBtnBack.addView(btnBack);

		relativeTitle.setLayoutParams(relativeParamsTitle);
		relativeTitle.setBackgroundColor(Color.parseColor("#666666"));
		relativeTitle.addView(layoutBtnBack);

		// ScrollView
		RelativeLayout srcolllayout = new RelativeLayout(
				getApplicationContext());
		LayoutParams srcollparams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		srcolllayout.setLayoutParams(srcollparams);

		ScrollView mScrollView = new ScrollView(getApplicationContext());
		LayoutParams scrollparams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mScrollView.setLayoutParams(scrollparams);

		LinearLayout webviewlayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams webviewparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webviewlayout.setLayoutParams(webviewparams);
		webviewlayout.addView(pWebView);
		mScrollView.addView(webviewlayout);
		srcolllayout.addView(mScrollView);

		layout.addView(relativeTitle);
		layout.addView(srcolllayout);

		layout.setBackgroundColor(Color.WHITE);

		setContentView(layout);

		editWebViewHeight();
	}

	/**
	 * 将WebView高度设为窗口高度
	 */
	private void editWebViewHeight() {
		// The height comes from the SDK's window helper. The WebView gets exactly this height, not
		// a weight, so together with the title bar the column can be taller than the screen.
		int height = PhoneWindowManagerUtils.getInstance(
				ZallaToSDK.getContext()).getWindowHeight();
		LinearLayout.LayoutParams _webViewParams = (LinearLayout.LayoutParams) pWebView
				.getLayoutParams();

		_webViewParams.height = height;

		pWebView.setLayoutParams(_webViewParams);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		pWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		pWebView.getSettings().setBuiltInZoomControls(true);

		// Required by the payment pages; the lint warning for it is suppressed on this method.
		pWebView.getSettings().setJavaScriptEnabled(true);
		pWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 是否支持使用Webview控件的<meta>标签里的viewport属性用来设置页面布局方式。该接口可用来为支持缩放的页面设置宽度
		pWebView.getSettings().setUseWideViewPort(true);
		// 是否以概览模式加载页面，即按宽屏并缩放页面以适应屏幕
		pWebView.getSettings().setLoadWithOverviewMode(true);
		// 缓存模式
		pWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 垂直滚动条
		pWebView.setVerticalScrollBarEnabled(false);
		pWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		pWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 启用DOM存储
		pWebView.getSettings().setDomStorageEnabled(true);

		// Downloads are not saved by the WebView; the URL is handed to whatever app views it. Any
		// failure, such as no app for the URI, is swallowed silently.
		pWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		// 根据屏幕密度设置默认缩放
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int densityDpi = dm.densityDpi;
		// Example: a 240 dpi screen (DENSITY_HIGH) gets FAR and 160 dpi gets MEDIUM; every other
		// density, 320 or 120 included, falls to CLOSE.
		if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			pWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			pWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			pWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
        ZallaToLogger.d( "-------------new BaseFunction()--------------");
		// Shared by the client callbacks below for showing and hiding the progress dialog.
		baseFunction = new BaseFunction();

		pWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading a weixin: URL itself, whether or
				// not an app took it.
				boolean ret = true;
				if (url.startsWith("weixin:")) {
					try {
						WebViewActivity.this.startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						// startActivity throws when no installed app handles the weixin: scheme;
						// the user is told to install WeChat before paying.
						Toast.makeText(WebViewActivity.this, "请先安装微信后再支付！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					// Every other URL keeps WebViewClient's default decision.
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {

                    ZallaToLogger.d( "-------------onPageFinished()--------------"+baseFunction);
					// Exceptions from hiding the dialog are caught and printed so a finished page
					// never crashes the activity.
					baseFunction.hideProgressDialog(WebViewActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					super.onPageStarted(view, url, favicon);
                    ZallaToLogger.d( "-------------onPageStarted()--------------"+baseFunction);
					// Every page start, redirects included, shows the dialog and queues another
					// hide task 6000 ms later on the shared timer. A page that never finishes
					// still loses its dialog after six seconds.
					baseFunction.showProgressDialog(WebViewActivity.this,
							"loading…");

					// 超时处理，6秒后会关闭进度条
					timer.schedule(new TimerTask() {
						public void run() {
                            ZallaToLogger.d( "baseFunction进度框在定时器作用下进行隐藏");
							baseFunction.hideProgressDialog(WebViewActivity.this);
						}
					}, 6000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// SSL 相关校验错误处理
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WebViewActivity.this);
				String message = "";
				// Only the primary error picks the message; example: SSL_EXPIRED gives "The
				// certificate has expired.", and any unlisted code gives the generic text.
				switch (error.getPrimaryError()) {
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
				case SslError.SSL_UNTRUSTED:
					message = "The certificate authority is not trusted.";
					break;
				case SslError.SSL_DATE_INVALID:
					message = "The date of the certificate is invalid";
					break;
				default:
					message = "A generic error occurred";
					break;
				}

				// The load is cancelled before the dialog appears, and no button can resume it;
				// cancel only dismisses the dialog.
				handler.cancel();
				builder.setTitle("SSL Certificate Error");
				builder.setMessage(message);
				builder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}

		});

		pWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private void loadForURL() {
		// The type extra defaults to 0 when missing, which matches neither constant and reaches
		// the toast branch. For OPEN_TYPE_MSDK the "urlMSDK" extra must be present, as trim is
		// called on it directly.
		if (getIntentTYPEData() == OPEN_TYPE_MSDK)
			pWebView.loadUrl(getIntentURLData().trim());
		else if (getIntentTYPEData() == OPEN_TYPE_OTHERS) {
			// 其它模式不做处理
		} else {
			Toast.makeText(getApplicationContext(),
					"The payment interface can not be invoked. Please contact a technician.",
                    Toast.LENGTH_SHORT).show();
		}
	}

	private String getIntentURLData() {
		// Returns null when the launching intent carries no "urlMSDK" string.
		return getIntent().getStringExtra("urlMSDK");
	}

	private Integer getIntentTYPEData() {
		// Boxed here, then unboxed again by the == comparisons in loadForURL.
		return getIntent().getIntExtra("type", 0);
	}

	/**
	 * back2Game finishes the enclosing WebViewActivity on the UI thread, not the stored context;
	 * the stored context only supplies runOnUiThread and guards against null.
	 */
	public class JavascriptInterface {
		private Activity context;

		public JavascriptInterface(Activity context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void back2Game() {
			if (context != null) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WebViewActivity.this.finish();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discards pending six-second hide tasks. Once cancelled, this Timer accepts no new tasks,
		// and a schedule call would throw.
		timer.cancel();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True marks the key as consumed when the WebView goes back a page.
		boolean ret = true;
		// Back steps through the WebView history while there is any. With no history left, back
		// finishes the activity; other keys keep their default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && pWebView.canGoBack()) {
			pWebView.goBack();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Finishing here does not stop the call below; super still receives the back key.
				finish();
			}
			// Non-back keys, and back with no history, return whatever the default Activity
			// handling reports.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Assigned in initWebView and read from both WebViewClient callbacks and timer tasks.
	 */
	BaseFunction baseFunction;
	// One timer for the page-load timeouts, cancelled when the activity is destroyed.
	private final Timer timer = new Timer();

	@Override
	public void onClick(View v) {
		// Every view that has this activity as click listener, here the return button, closes the
		// page.
		this.finish();
	}
}
