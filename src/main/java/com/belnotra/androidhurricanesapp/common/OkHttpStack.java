/*
 * Plugs OkHttp into Volley. executeRequest derives a per-request client from one shared client and
 * copies the request's own headers, then Volley's additional headers, onto an OkHttp request to
 * the same URL. It runs the call synchronously and converts the status, headers and body stream
 * into Volley's HttpResponse.
 */
package com.belnotra.androidhurricanesapp.common;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack over OkHttp: each Volley request (only the app's image GETs come here) is
 * sent as an OkHttp GET with the request's headers and timeout.
 */
public class OkHttpStack extends BaseHttpStack {

    /**
     * Shared base client; the clients built from it with newBuilder share its connection pool and
     * dispatcher.
     */
    private final OkHttpClient mClient;

    public OkHttpStack() {
        mClient = new OkHttpClient();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Volley's single timeout in milliseconds is applied to connect, read and write alike.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // addHeader appends rather than replaces, so a name present in both maps is sent with both
        // values.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        // Pairs are copied in order, so a repeated header name stays as separate entries.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody body = response.body();
        // A response without a body is reported with its status and headers only.
        if (body == null) {
            return new HttpResponse(response.code(), headers);
        }
        // The body stream stays open and is handed to Volley to read.
        return new HttpResponse(response.code(), headers, (int) body.contentLength(), body.byteStream());
    }
}
