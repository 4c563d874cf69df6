package com.api.oplyticanalytics.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;

public class OplyticInboxActivity extends Activity {

	private String appID;
	private String token;
	private WebView webview;

	public OplyticInboxActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		appID = OplyticAnalytics.Instance.getApplicationId();
		token = OplyticAnalytics.Instance.getToken();
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this call stays ahead of
		// setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		webview = new WebView(this);

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(estimatedSize * 2);
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the size the page estimates, so an estimate of 5 MB raises the
				// quota to 10 MB.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}
		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true tells the WebView the app handled the URL, so it is not loaded.
				// Only these exact strings, trailing "?" included, are caught; every other URL
				// returns false and loads normally.
				boolean result = false;

				if (url.equals("oplyticinbox://done?")
						|| url.equals("oplyticinbox://close?")) {
					result = true;
					if (url.equals("oplyticinbox://done?")) {

						try {
							executeJavaScript();
						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
						}
					} else if (url.equals("oplyticinbox://close?")) {
						closeActivity();
					}
				} else if (url.equals("oplyticad://done?")) {
					result = true;
					try {
						executeJavaScript();
					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
					}
				}
				return result;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		// Web SQL data goes to a directory private to this app, which getDir creates if it is
		// missing.
		String databasePath = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webview.getSettings().setDatabasePath(databasePath);

		// These two setters exist only from API 16, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webview.getSettings().setAllowFileAccessFromFileURLs(false);
		}

		// The base URL becomes the page's origin, so the SDK script's requests and DOM storage
		// belong to the server's origin rather than a blank data page.
		webview.loadDataWithBaseURL(OplyticNetworking.Instance.getBaseUrl(),
				this.bodyForInbox(), "text/html", "UTF-8", null);

		setContentView(webview);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the activity only when there is
		// no page to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity() {

		this.finish();
	}

	private void executeJavaScript() throws UnsupportedEncodingException {
	}

	private String bodyForInbox() {

		// The appId and token attributes carry the values read in onCreate; a null value would be
		// written as the text "null". The remaining attributes put the SDK script in inbox mode
		// with in-app messages disabled.
		return "<html>"
				+ "<head><script src=\"" + OplyticNetworking.Instance.getBaseUrl() + "lib/jquery-1.9.0.min.js\" type=\"text/javascript\"></script><script src=\"" + OplyticNetworking.Instance.getBaseUrl() + "lib/sdk-1.0.5.min.js\""
				+ " type=\"text/javascript\" appId=\"" + appID
				+ "\" token=\"" + token
				+ "\""
				+ "InboxMode=\"Always\" InAppMode=\"disabled\" "
				+ "overwriteToken=\"true\" "
				+ "isMobileSdk=\"true\">" + "</script>"
				+ " </head>" + " </html>";
	}

}
