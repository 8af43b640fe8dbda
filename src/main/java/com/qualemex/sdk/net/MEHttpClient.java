/*
 * Sends form-encoded POST requests. post encodes the Bundle, writes it over HttpURLConnection and
 * reads the body on the calling thread. postAsync runs post on a new thread and hands the
 * MEResponse to the delegate on the main thread.
 */
package com.qualemex.sdk.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qualemex.game.atme.MEDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 表单方式（application/x-www-form-urlencoded）POST，Bundle 中的值都按字符串发送。
 * 连接失败时也有应答（正文为空），调用方据此走失败分支。
 */
public class MEHttpClient {
    private static final int TIMEOUT = 15 * 1000;

    /**
     * 同步请求，在调用线程上执行
     */
    public MEResponse post(String url, Bundle params) {
        HttpURLConnection conn = null;
        try {
            byte[] form = encode(params).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form);
            out.close();
            int status = conn.getResponseCode();
            // Bodies of error statuses are read from the error stream, so a server's error reply
            // still reaches the caller. A null error stream reads as "".
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new MEResponse(read(in));
        } catch (IOException e) {
            e.printStackTrace();
            // Every IOException, including a timeout after TIMEOUT milliseconds, becomes an empty
            // body; post never throws it.
            return new MEResponse("");
        } finally {
            // Runs on both the success and the failure path, releasing the connection after the
            // body has been read.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * 异步请求：在后台线程发送，应答在主线程交给 delegate.response
     */
    public void postAsync(final String url, final Bundle params, final MEDelegate.HttpRequestDelegate delegate) {
        // Bound to the main looper, whichever thread calls postAsync, so delegate code can touch
        // the UI.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MEResponse response = post(url, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null delegate only drops the reply; the request itself has still been
                        // sent.
                        if (delegate != null) delegate.response(response);
                    }
                });
            }
        }, "MEHttpClient").start();
    }

    private static String encode(Bundle params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Pairs follow the Bundle's key order. Values go through String.valueOf, so
            // {"username":"a b","type":1} encodes as "username=a+b&type=1", and a null value is
            // sent as an empty string.
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return buf.toString("UTF-8");
    }
}
