/*
 * Each call builds its body from whatever setParams stored last; the map is kept by reference, so
 * changes to it before a call are sent too. A new OkHttpClient is made for every request. The body
 * and headers are read on OkHttp's thread before the listener is called on the activity's UI
 * thread, and only 2xx answers reach onResponse.
 */
package com.king.playvipclub;

import android.app.Activity;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Sends one request with the params set last, and answers its listener on the main thread.
 * REQUEST_PARAM sends them as a form, REQUEST_BODY as a JSON body. An HTTP error status is an
 * error answer, as a failed connection is.
 */
public class RequestNetwork {
    public static final int REQUEST_PARAM = 0;
    public static final int REQUEST_BODY = 1;

    private final Activity activity;
    /**
     * Starts empty, so a POST before any setParams sends an empty form.
     */
    private Map<String, Object> params = new HashMap<>();
    private int requestType = REQUEST_PARAM;

    public RequestNetwork(Activity activity) {
        this.activity = activity;
    }

    public void setParams(Map<String, Object> params, int requestType) {
        this.params = params;
        this.requestType = requestType;
    }

    public void startRequestNetwork(String method, String url, String tag, RequestListener listener) {
        RequestBody body = null;
        // GET never gets a body, since OkHttp refuses a body on GET; params are ignored for it.
        if (!"GET".equals(method)) {
            if (requestType == REQUEST_BODY) {
                // Gson turns the whole map into one JSON object, with nested maps and lists as
                // objects and arrays.
                body = RequestBody.create(new Gson().toJson(params), MediaType.get("application/json; charset=utf-8"));
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    // Each value is sent as its String.valueOf, so 10 becomes "10" and null
                    // becomes "null".
                    form.add(e.getKey(), String.valueOf(e.getValue()));
                }
                body = form.build();
            }
        }
        Request request = new Request.Builder().url(url).method(method, body).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> listener.onErrorResponse(tag, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before switching threads, since reading the body is blocking I/O that must
                // stay off the UI thread.
                String text = response.body().string();
                HashMap<String, Object> headers = new HashMap<>();
                for (String name : response.headers().names()) {
                    // OkHttp's header(name) gives the last value, so only one value of a repeated
                    // header is kept.
                    headers.put(name, response.header(name));
                }
                activity.runOnUiThread(() -> {
                    if (!response.isSuccessful()) {
                        // The message is the status code, a space and the body, e.g. "404 Not
                        // found".
                        listener.onErrorResponse(tag, response.code() + " " + text);
                        return;
                    }
                    try {
                        listener.onResponse(tag, text, headers);
                    } catch (JSONException e) {
                        listener.onErrorResponse(tag, e.getMessage());
                    }
                });
            }
        });
    }

    public interface RequestListener {
        void onResponse(String tag, String response, HashMap<String, Object> responseHeaders) throws JSONException;

        void onErrorResponse(String tag, String message);
    }
}
