/*
 * Shows an in-app message in a full-screen, transparent WebView. onCreate copies the app id and
 * token from the OplyticAnalytics singleton, sets up the WebView and loads an HTML shell from
 * bodyForInbox that pulls two scripts from the OplyticNetworking base URL. The page talks back by
 * navigating to custom-scheme URLs. The "done" URL makes executeJavaScript call the page's
 * showInAppMessage function with a fixed encoded payload. The "close" URL finishes the activity.
 */
package com.api.oplyticanalytics.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OplyticAdGenerationActivity extends Activity {

    /**
     * Placeholder defaults that onCreate overwrites with the singleton's values; getToken can
     * return null, and bodyForInbox then writes the text null into the page.
     */
    private String appID = "YOUR_APP_ID";

    private String adMessage = "";

    private String token = "YOUR_TOKEN";

    private WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appID = OplyticAnalytics.Instance.getApplicationId();
        token = OplyticAnalytics.Instance.getToken();
        // requestFeature must run before setContentView, which is called at the end of onCreate;
        // the platform throws if a window feature is requested after content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        webview = new WebView(this);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onExceededDatabaseQuota(String url,
                                                String databaseIdentifier, long currentQuota,
                                                long estimatedSize, long totalUsedQuota,
                                                WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the size the page asked for, so 5 MB requested gives a quota of 10
                // MB; currentQuota and totalUsedQuota are not consulted.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean callbackProcessed = false;
                if (url.equals("oplyticad://done?") || url.equals("oplyticad://close?")) {
                    callbackProcessed = true;
                    if (url.equals("oplyticad://done?")) {
                        try {
                            // A failed encode is only printed, and the activity stays open with
                            // the page as it was.
                            executeJavaScript();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (url.equals("oplyticad://close?")) {
                        closeActivity();
                    }
                }
                return callbackProcessed;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // JavaScript is needed both by the scripts loaded in bodyForInbox and by the javascript:
        // URL that executeJavaScript loads later.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        String databasePath = getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        // Points WebView database storage at an app-private directory obtained from getDir, which
        // creates it if absent.
        webview.getSettings().setDatabasePath(databasePath);

        // These two setters exist only from API 16, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webview.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        // The asset URL is only the base: it sets the page's origin and resolves relative links,
        // while the script sources in bodyForInbox are absolute. The final null means no history
        // URL is recorded.
        webview.loadDataWithBaseURL("file:///android_asset/test.html", bodyForInbox(), "text/html","UTF-8", null);
        webview.setBackgroundColor(Color.TRANSPARENT);

        setContentView(webview);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean callbackProcessed = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            callbackProcessed = true;
        } else {
            callbackProcessed = super.onKeyDown(keyCode, event);
        }
        return callbackProcessed;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Builds a javascript: URL that calls showInAppMessage on a global opl object in the loaded
     * page, passing the fixed payload as a double-quoted string literal. It therefore depends on
     * the page's scripts having defined opl.
     */
    private void executeJavaScript() throws UnsupportedEncodingException {
        URLEncoder.encode(adMessage, "utf-8");
        // fixed sample payload, already URL-encoded
        String encodedAdMessage = "%7B%22inboxMessages%22:%5B%7B%22messageId%22:5377800,%22engagementMessageId%22:235,%22subject%22:%22whatever%22,%22html%22:%22%3Chtml%3E%5Cr%5Cn%3Chead%3E%5Cr%5Cn%5Ct%3Ctitle%3E%3C/title%3E%5Cr%5Cn%3C/head%3E%5Cr%5Cn%3Cbody%3E%5Cr%5Cn%3Cp%3Eany%20text%3C/p%3E%5Cr%5Cn%3C/body%3E%5Cr%5Cn%3C/html%3E%5Cr%5Cn%22,%22isRead%22:false,%22utcCreateDate%22:%222015-06-09T09:10:19.503%22%7D%5D,%22adMessage%22:%7B%22messageId%22:5377803,%22engagementMessageId%22:401,%22placement%22:%22top%22,%22displayStyle%22:%22pop%22,%22maxWidthPercent%22:90,%22maxHeightPercent%22:30,%22marginPercent%22:5,%22html%22:%22%3Ca%20href=%5C%22http://oplytic.com%5C%22%3E%3Cimg%20id=%5C%22inAppImage%5C%22%20src=%5C%22http://oplytic.com/test/oplytic_preview_banner.png%5C%22%20alt=%5C%22ggggggggggggggggggggggg%5C%22%20height=%5C%22auto%5C%22%20width=%5C%22auto%5C%22%20/%3E%3C/a%3E%22,%22utcCreateDate%22:%222015-08-04T11:03:50.91%22%7D%7D";
        String javaScriptToRun="javascript:opl.showInAppMessage(\"" + encodedAdMessage + "\")";
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.loadUrl(javaScriptToRun);
    }

    private String bodyForInbox() {
        String scriptHeaders = "<html><head><script src=\"" + OplyticNetworking.Instance.getBaseUrl() + "opl/jquery-1.9.0.min.js\" type=\"text/javascript\"></script>"
                +"<script src=\"" + OplyticNetworking.Instance.getBaseUrl() + "opl/opl-1.0.5.min.js\" type=\"text/javascript\" appId=\""+appID+"\" token=\""+token+ "\""
                + "InboxMode=\"manual\" overwriteToken=\"true\" InAppMode=\"disabled\" isMobileSdk=\"true\"></script> </head> </html>";
        return scriptHeaders;
    }
}
