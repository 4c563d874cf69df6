/*
 * Takes a fingerprint string reported by WebView JavaScript, stores it in a static field, and
 * requests a token for it through OptlyticAdNetworkIntentService with the stored receiver.
 */
package com.api.oplyticanalytics.sdk.util;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.api.oplyticanalytics.sdk.OplyticResultReceiver;
import com.api.oplyticanalytics.sdk.OptlyticAdNetworkIntentService;

public class OplyticFingerPrintJSWrapper {
	private Context mContext;
	private WebView mAppView;
    /**
     * Shared by all instances; stays empty until echoFingerPrint runs.
     */
    public static String savedFingerPrint = "";
    OplyticResultReceiver mReceiverForToken;
    public OplyticFingerPrintJSWrapper(Context context, WebView appView, OplyticResultReceiver receiverForToken) {
        mAppView = appView;
        mContext = context;
        mReceiverForToken = receiverForToken;
    }
    @JavascriptInterface
    public void echoFingerPrint(String fingerPrint) {     
    	Log.d("OpAPI", fingerPrint);
    	savedFingerPrint = fingerPrint;
    	testToken();
        
    }
    
    public void testToken(){
    	// With a null context the fingerprint is stored but no token is requested.
    	if(mContext  != null){
			OptlyticAdNetworkIntentService.startActionGetToken(mContext, savedFingerPrint, mReceiverForToken);
		}
    }
}
