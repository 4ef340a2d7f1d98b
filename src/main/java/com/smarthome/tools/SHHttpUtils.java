/*
 * Runs each request on its own new thread with HttpURLConnection; doGet and doPost differ only in
 * whether a body is sent, and both go through request. The response is read fully into memory as
 * UTF-8 text only for status 200. A Handler on the main looper then delivers onFinish(String), or
 * onError with the status code, or -1 when no status was read. Nothing is queued or cancelled, and
 * the listener is always called later, never during the call.
 */
package com.smarthome.tools;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP GET and form POST on a worker thread; the listener is called on the main thread.
 */
public class SHHttpUtils {

    public interface HttpListener {
        void onError(int errorCode);

        void onFinish(String result);

        void onFinish(InputStream is);
    }

    /**
     * In seconds; it becomes 10000 ms for both the connect and read timeouts.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    public static void doGet(String url, HttpListener listener) {
        request(url, null, DEFAULT_TIMEOUT, listener);
    }

    /** timeout: connect and read timeout in seconds. */
    public static void doPost(String url, Map<String, String> params, int timeout, HttpListener listener) {
        StringBuilder body = new StringBuilder();
        try {
            // Builds key=value pairs joined by &, each part URL-encoded as UTF-8; for example, {a:
            // "x y", b: null} gives a=x+y&b=. The order follows the map's iteration order.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty map gives an empty body, which still makes the request a POST because the body
        // is not null.
        request(url, body.toString(), timeout, listener);
    }

    private static void request(final String url, final String body, final int timeout, final HttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the request fails before a status is read, for example on an
                // unknown host or a connect timeout.
                int code = -1;
                String result = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(timeout * 1000);
                    conn.setReadTimeout(timeout * 1000);
                    // A null body means GET, the default method of HttpURLConnection.
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream os = conn.getOutputStream();
                        os.write(body.getBytes("UTF-8"));
                        os.close();
                    }
                    // getResponseCode sends the request and waits for the status line; any status
                    // other than 200, such as 404, leaves result null.
                    code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = is.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        is.close();
                        // Decoded as UTF-8 whatever charset the server names.
                        result = out.toString("UTF-8");
                    }
                } catch (Exception e) {
                    SHLog.e("http " + url + " : " + e);
                } finally {
                    // disconnect releases the connection after both success and failure.
                    if (conn != null) conn.disconnect();
                }
                final int errorCode = code;
                final String json = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the body decides: a 200 with an empty body gives onFinish with "",
                        // while any other status gives onError with that status.
                        if (json != null) {
                            listener.onFinish(json);
                        } else {
                            listener.onError(errorCode);
                        }
                    }
                });
            }
        }).start();
    }
}
