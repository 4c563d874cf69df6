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
    public static String savedFingerPrint = "";
    OplyticResultReceiver mRecieverForToken;
    public OplyticFingerPrintJSWrapper(Context context, WebView appView, OplyticResultReceiver recieverForToken) {
        mAppView = appView;
        mContext = context;
        mRecieverForToken = recieverForToken;
    }
    /**
     * Page JavaScript calls this through the WebView bridge, on a background thread rather than
     * the UI thread. It overwrites the static value shared by all instances, then requests a
     * token.
     */
    @JavascriptInterface
    public void echoFingerPrint(String fp_) {     
    	Log.d("OpAPI", fp_);
    	savedFingerPrint = fp_;
    	testToken();
        
    }
    
    public void testToken(){
    	// With a null context, no token request is sent, but the fingerprint stays saved.
    	if(mContext  != null){
			new OptlyticAdNetworkIntentService();
			OptlyticAdNetworkIntentService.startActionGetToken(mContext, savedFingerPrint, mRecieverForToken);
		}
    }
}
