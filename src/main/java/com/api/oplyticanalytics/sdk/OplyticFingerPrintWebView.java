/*
 * A WebView subclass that adds no behavior; each constructor passes its arguments straight to
 * WebView, so it can be built in code or inflated from layout XML.
 */
package com.api.oplyticanalytics.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class OplyticFingerPrintWebView extends WebView {

	public OplyticFingerPrintWebView(Context context) {
		super(context);
	}
	
	public OplyticFingerPrintWebView(Context context, AttributeSet attrs) {
	super(context, attrs);
	}
	
	public OplyticFingerPrintWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

}
