package com.pelbenor.vts.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The one way every call reaches the server: a Volley JSON request on one shared queue. The
 * listener gets the JSONObject. The system property vts.server (e.g. http://127.0.0.1:8080)
 * points the calls made to the app's server at another one.
 */
public class WebApis {
    private static final String SERVER = "http://203.0.113.10";
    private static RequestQueue queue;

    public static void ApiCall(Context context, String url, JSONObject params, final Map<String, String> headers,
                               int method, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        JsonObjectRequest request = new JsonObjectRequest(method, serverUrl(url), params, listener::onResponse, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers != null ? headers : super.getHeaders();
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * The URL as it goes out: on the server that vts.server names, when set, and with the
     * characters a URL can't hold as they are (spaces, quotes, braces, '#') percent-encoded.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("vts.server");
        if (server != null && url.startsWith(SERVER)) {
            url = server + url.substring(SERVER.length());
        }
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            if (b <= ' ' || "\"#<>[\\]^`{|}".indexOf(b) >= 0) {
                out.append(String.format("%%%02X", b & 0xff));
            } else {
                out.append((char) b);
            }
        }
        return out.toString();
    }
}
