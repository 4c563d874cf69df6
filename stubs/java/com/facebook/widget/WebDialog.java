// Stand-in for the Facebook SDK's WebDialog: there is no Facebook here to send app requests to,
// so showing the requests dialog reports it cancelled.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(listener);
        }
    }

    private final OnCompleteListener listener;

    private WebDialog(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null)
            listener.onComplete(new Bundle(), new FacebookOperationCanceledException("no Facebook here"));
    }
}
