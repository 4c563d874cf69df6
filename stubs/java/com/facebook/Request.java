// Stand-in for the Facebook SDK's Request: the "me" request, answered by the graph stand-in whose
// base URL is the system property "facebook.graph".
package com.facebook;

import android.os.AsyncTask;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Runs each request on its own task here, while the SDK sends them as one batch.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request r : requests)
            r.executeAsync();
    }

    public void executeAsync() {
        new AsyncTask<Void, Void, GraphUser>() {
            @Override
            protected GraphUser doInBackground(Void... params) {
                if (session == null || !session.isOpened())
                    return null;
                try {
                    String base = System.getProperty("facebook.graph", "http://127.0.0.1:8321/facebook/");
                    HttpURLConnection c = (HttpURLConnection) new URL(base + "me").openConnection();
                    try (InputStream in = c.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        int n;
                        while ((n = in.read(b)) > 0)
                            out.write(b, 0, n);
                        return new GraphUser(new JSONObject(out.toString("UTF-8")));
                    } finally {
                        c.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure gives a null user and a Response with no error object, unlike
                    // the SDK's FacebookRequestError.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GraphUser user) {
                callback.onCompleted(user, new Response(user));
            }
        }.execute();
    }
}
