package com.api.oplyticanalytics.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the results the ad-network service sends back to one listener on the handler's thread.
 */
public class OplyticResultReceiver extends ResultReceiver {

    public interface Listener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Listener mListener;

    public OplyticResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mListener != null) {
            mListener.onReceiveResult(resultCode, resultData);
        }
    }
}
