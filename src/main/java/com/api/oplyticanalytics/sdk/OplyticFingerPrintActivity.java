/*
 * Activity that fills its window with a plain WebView and lets the back key step through that
 * WebView's history before leaving the activity.
 */
package com.api.oplyticanalytics.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.api.oplyticanalytics.sdk.util.OplyticFingerPrintJSWrapper;

public class OplyticFingerPrintActivity extends Activity{

    private boolean loading = false;
    private String mApplicationId;

    private String token;

    private WebView webview;
    private OplyticFingerPrintJSWrapper fingerPrintCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = new WebView(this);
        setContentView(webview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean callbackProcessed = false;
        // Returning true for a handled back press stops the activity from finishing; other keys,
        // and back with no history, get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            callbackProcessed = true;
        } else {
            callbackProcessed = super.onKeyDown(keyCode,event);
        }
        return callbackProcessed;
    }

    private String bodyForInbox()
    {
        // String.replace substitutes every "%%appid%%" in the shared script template, not just the
        // first.
        return OplyticFingerPrintStaticScript.script.replace("%%appid%%", mApplicationId);
    }
}
