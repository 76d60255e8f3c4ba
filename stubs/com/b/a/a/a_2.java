package com.b.a.a;

import a.a.a.a.e_2;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the async HTTP client: posts the params as a form with HttpURLConnection on a
 * background thread (so the JVM's proxy settings apply) and answers on the main thread.
 */
public final class a_2 {

    public void a(final String url, final n params, final g handler) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(send(url, params, handler));
            }
        }).start();
    }

    /** Sends the request and returns the handler call that its outcome asks for. */
    static Runnable send(String url, n params, final g handler) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(params.b().getBytes("UTF-8"));
            out.close();
            final int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            final String body = in == null ? "" : read(in);
            if (status / 100 == 2) {
                final JSONObject response = new JSONObject(body);
                return new Runnable() {
                    @Override
                    public void run() {
                        handler.a(response);
                    }
                };
            }
            final e_2[] headers = headers(connection);
            final JSONObject errorResponse = body.trim().startsWith("{") ? new JSONObject(body) : null;
            return new Runnable() {
                @Override
                public void run() {
                    handler.a(status, headers, new IOException("HTTP " + status), errorResponse);
                }
            };
        } catch (final Exception e) {
            return new Runnable() {
                @Override
                public void run() {
                    handler.a(e);
                }
            };
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    static e_2[] headers(HttpURLConnection connection) {
        List<e_2> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.add(new e_2(field.getKey(), value));
                }
            }
        }
        return headers.toArray(new e_2[0]);
    }
}
