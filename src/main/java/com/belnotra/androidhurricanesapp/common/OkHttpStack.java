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

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack over OkHttp: each Volley request is sent as an OkHttp call with the
 * request's headers, body and timeout.
 */
public class OkHttpStack extends BaseHttpStack {

    /** Indexed by Volley's Request.Method values. */
    private static final String[] METHOD_NAMES =
            {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private final OkHttpClient mClient;

    public OkHttpStack() {
        mClient = new OkHttpClient();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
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
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        setMethodAndBody(builder, request);

        Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody body = response.body();
        if (body == null) {
            return new HttpResponse(response.code(), headers);
        }
        return new HttpResponse(response.code(), headers, (int) body.contentLength(), body.byteStream());
    }

    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        byte[] content = request.getBody();
        RequestBody body = content == null ? null
                : RequestBody.create(content, MediaType.parse(request.getBodyContentType()));
        int method = request.getMethod();
        if (method == Request.Method.DEPRECATED_GET_OR_POST) {
            method = body == null ? Request.Method.GET : Request.Method.POST;
        }
        String name = METHOD_NAMES[method];
        // OkHttp wants a body for POST, PUT and PATCH, and none for GET and HEAD.
        if (body == null && (method == Request.Method.POST || method == Request.Method.PUT
                || method == Request.Method.PATCH)) {
            body = RequestBody.create(new byte[0]);
        } else if (method == Request.Method.GET || method == Request.Method.HEAD) {
            body = null;
        }
        builder.method(name, body);
    }
}
