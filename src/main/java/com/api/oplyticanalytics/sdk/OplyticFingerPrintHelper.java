/*
 * Computes a device fingerprint in an off-screen WebView during construction. The constructor
 * loads a script page from OplyticFingerPrintStaticScript with the app id filled in. When a page
 * finishes, JavaScript calls getFingerPrint() and hands the result to a Java bridge registered as
 * FingerPrintCallBack, which holds the token receiver. A console error while loading reloads the
 * page. Because it builds and drives a WebView, it must be constructed on the main thread.
 */
package com.api.oplyticanalytics.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.api.oplyticanalytics.sdk.util.OplyticFingerPrintJSWrapper;

public class OplyticFingerPrintHelper
{

    private WebView webview = null;

    /**
     * True from onPageStarted to onPageFinished; console errors trigger a reload only inside this
     * window.
     */
    private boolean loading = false;
    private String appID;

    private OplyticFingerPrintJSWrapper fingerPrintCallback;
    private OplyticResultReceiver mReceiverForToken;

    public  OplyticFingerPrintHelper(Context context, String applicationId, OplyticResultReceiver receiverForToken)
    {
        appID = applicationId;
        mReceiverForToken = receiverForToken;

        webview = new WebView(context);

        fingerPrintCallback = new OplyticFingerPrintJSWrapper(context.getApplicationContext(), webview, mReceiverForToken);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onExceededDatabaseQuota(String url,
                                                String databaseIdentifier, long currentQuota,
                                                long estimatedSize, long totalUsedQuota,
                                                WebStorage.QuotaUpdater quotaUpdater) {
                // Doubles the requested size, so 3 MB asked gives 3 MB * 2 = 6 MB.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
                // Runs after every finished page, including the one reloaded after an error, so
                // the fingerprint may be echoed more than once.
                webview.loadUrl("javascript: var result = getFingerPrint(); FingerPrintCallBack.echoFingerPrint(result);");
            }
        });
        // setWebChromeClient keeps only the last client, so this one takes over from the one set
        // above and repeats its quota handling.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // an error while the page loads: reload the fingerprint page
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR && loading) {
                    webview.stopLoading();
                    // stopLoading halts the failing load before the same fingerprint page is
                    // loaded again.
                    webview.loadData(bodyForInbox(), "text/html", "UTF-8");
                }

                return false;
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier,long currentQuota, long estimatedSize,long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(estimatedSize * 2);
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        // Registered before loadData because an injected object becomes visible to pages only
        // after the next load.
        webview.addJavascriptInterface(fingerPrintCallback, "FingerPrintCallBack");
        String databasePath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webview.getSettings().setDatabasePath(databasePath);

        // Guarded because this setter exists only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            webview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        webview.loadData(bodyForInbox(), "text/html", "UTF-8");
    }

    private String bodyForInbox()
    {
        return OplyticFingerPrintStaticScript.script.replace("%%appid%%", appID);
    }
}
