/*
 * Makes HTTP GET calls in the background and hands the parsed answer over on the Android main
 * thread. A static ApiConfig supplies the host and a shared param object, and setApiConfig must
 * fill it before any request. requestGet builds the URL on the caller's thread. A pooled thread
 * then reads the body, parses it with Gson into the response's own class and posts it to the
 * listener.
 */
package com.work.api.open;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each request as a GET of hostName + method, with the request's fields and the shared
 * param object's fields as query parameters, and hands the JSON answer to the listener on the
 * main thread.
 */
public class ApiClient {
    private static final Gson GSON = new Gson();
    /**
     * A cached pool starts a new thread when all of its threads are busy, so concurrent requests
     * do not wait on each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static ApiConfig apiConfig;

    public static void setApiConfig(ApiConfig config) {
        apiConfig = config;
    }

    public static ApiConfig getApiConfig() {
        return apiConfig;
    }

    protected void requestGet(String method, RequestWork req, ResponseWork resp, OnResultDataListener listener) {
        // The method text is appended straight after the host name, so any separator between them
        // must already be part of one of them.
        StringBuilder url = new StringBuilder(apiConfig.getHostName()).append(method);
        appendQuery(url, req);
        appendQuery(url, apiConfig.getParamObj());
        EXECUTOR.execute(() -> {
            ResponseWork result = resp;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop; with a
                    // non-empty buffer it never returns 0.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    // Parsing into resp.getClass() yields a new object of the caller's concrete
                    // response type, not resp itself.
                    result = GSON.fromJson(body.toString("UTF-8"), resp.getClass());
                    result.setSuccess(true);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // On any failure the caller's own resp carries the outcome, with the method name
                // and the exception text as its message.
                resp.setSuccess(false);
                resp.setMessage(method + ": " + e);
            }
            // Copied into an effectively final local so that the posted lambda can capture it.
            ResponseWork answer = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    listener.onResult(req, answer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    private static void appendQuery(StringBuilder url, Object fields) {
        if (fields == null) {
            return;
        }
        // By default Gson leaves out null fields, so an unset string adds no parameter. Each value
        // is read with getAsString and URL-encoded as UTF-8, e.g. a field imei holding "12 3" adds
        // &imei=12+3.
        JsonObject json = GSON.toJsonTree(fields).getAsJsonObject();
        try {
            for (Map.Entry<String, JsonElement> field : json.entrySet()) {
                url.append('&').append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue().getAsString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Its setters return the config itself, so the host and the param object can be set in one
     * chain.
     */
    public static class ApiConfig {
        private String hostName;
        private Object paramObj;

        public String getHostName() {
            return hostName;
        }

        public ApiConfig setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public Object getParamObj() {
            return paramObj;
        }

        public ApiConfig setParamObj(Object paramObj) {
            this.paramObj = paramObj;
            return this;
        }
    }
}
