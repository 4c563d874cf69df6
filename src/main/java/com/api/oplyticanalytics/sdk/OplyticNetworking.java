package com.api.oplyticanalytics.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Synchronous calls to the Oplytic server, made from the SDK's worker threads. The server's base
 * URL is a setting: the system property "oplytic.baseurl".
 */
public enum OplyticNetworking {
    Instance;

    private String mToken;

    public String getBaseUrl() {
        return System.getProperty("oplytic.baseurl", "http://127.0.0.1:8321/oplytic/");
    }

    public void setToken(String token) {
        mToken = token;
    }

    /** Posts the device fingerprint and returns the token the server gives for it. */
    public String getToken(String fingerprintJson) {
        return request("token", fingerprintJson).trim();
    }

    /** Posts a payload of queued events and returns the server's JSON answer. */
    public String uploadData(String payloadJson) {
        return request("events", payloadJson);
    }

    public String getCampaign(String appid, String token) {
        return request("campaigns?appid=" + encode(appid) + "&token=" + encode(token), null);
    }

    public String getEngagement(String appid, String token) {
        return request("engagements?appid=" + encode(appid) + "&token=" + encode(token), null);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** GET when body is null, else POST; "" when the server cannot be reached. */
    private String request(String path, String body) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Accept", "application/json");
            if (mToken != null)
                c.setRequestProperty("x-oplytic-token", mToken);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-type", "application/json");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.getBytes("UTF-8"));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while (in != null && (n = in.read(b)) > 0)
                    out.write(b, 0, n);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (c != null)
                c.disconnect();
        }
    }
}
