/*
 * Sends url-encoded form fields by HTTP POST and reads the reply back as UTF-8 text. post does the
 * blocking work. loginpost runs it on a fresh thread for each call and reports to a Handler, so
 * the caller gets the outcome on the Handler's thread without blocking.
 */
package com.meltavio.sdk.library.app;

import android.os.Handler;
import android.os.Message;

import com.meltavio.sdk.library.asynchttp.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Form POSTs to the SDK server.
 */
public class AppHttpClient {

    /**
     * Posts on a background thread; the handler then gets what=1 with the response body in obj,
     * or what=-1 when the request failed.
     */
    public static void loginpost(final String url, final RequestParams params, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    msg.obj = post(url, params);
                    msg.what = 1;
                } catch (Exception e) {
                    msg.obj = e.toString();
                    msg.what = -1;
                }
                // Delivered on the thread whose Looper the handler belongs to, not on this
                // background thread.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Blocking form POST; returns the body of a 200 answer and throws otherwise.
     */
    public static String post(String url, RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // With 10000 ms connect and read timeouts, a silent server fails the call after about
            // ten seconds per stage.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 becomes an IOException, which loginpost reports as
            // what=-1.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on success and failure alike, so the connection is always released.
            conn.disconnect();
        }
    }
}
