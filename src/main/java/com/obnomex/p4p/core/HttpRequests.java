package com.obnomex.p4p.core;

import android.net.Uri;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Plain HTTP requests made with OkHttp (App.getHttpRequests()): a GET, or a POST of a JSON body,
 * or another method (PUT with a JSON body, POST without one); the answer's status code and body. A request that gets no answer (no connection, timeout) gives
 * a response that is not completed.
 */
public class HttpRequests {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private OkHttpClient client;

    /**
     * The body of a 2xx answer to [method] [url] with the JSON [body] (null: none), over a client
     * kept for such calls; an IOException for no answer or another status.
     */
    public String fetch(String method, String url, JSONObject body) throws IOException {
        synchronized (this) {
            if (client == null) client = new OkHttpClient.Builder().callTimeout(30, java.util.concurrent.TimeUnit.SECONDS).build();
        }
        Response response = newRequest(Uri.parse(url), client).setMethod(method).setJsonBody(body).execute();
        if (!response.isSuccessful()) throw new IOException(method + " " + url + ": " + (response.isCompleted() ? "HTTP " + response.getStatusCode() : "no answer"));
        return response.getBody() != null ? response.getBody() : "";
    }

    public Request newRequest(Uri uri, OkHttpClient client) {
        return new Request(uri, client);
    }

    public static class Request {
        private final Uri uri;
        private final OkHttpClient client;
        private JSONObject jsonBody;
        private String method;

        Request(Uri uri, OkHttpClient client) {
            this.uri = uri;
            this.client = client;
        }

        /** Makes this a POST of [body]. */
        public Request setJsonBody(JSONObject body) {
            jsonBody = body;
            return this;
        }

        /** Makes this a request of [method] (e.g. "PUT" of the JSON body, "POST" without a body). */
        public Request setMethod(String method) {
            this.method = method;
            return this;
        }

        /** Sends the request and waits for the answer (not on the main thread in the app). */
        public Response execute() {
            okhttp3.Request.Builder builder;
            try {
                builder = new okhttp3.Request.Builder().url(uri.toString());
            } catch (IllegalArgumentException e) {
                return new Response(false, 0, null);
            }
            RequestBody content = jsonBody != null ? RequestBody.create(jsonBody.toString(), JSON) : null;
            String verb = method != null ? method : content != null ? "POST" : "GET";
            if (content == null && (verb.equals("POST") || verb.equals("PUT"))) content = RequestBody.create(new byte[0], null);
            builder.method(verb, content);
            try (okhttp3.Response response = client.newCall(builder.build()).execute()) {
                ResponseBody body = response.body();
                return new Response(true, response.code(), body != null ? body.string() : null);
            } catch (IOException e) {
                return new Response(false, 0, null);
            }
        }
    }

    public static class Response {
        private final boolean completed;
        private final int statusCode;
        private final String body;

        Response(boolean completed, int statusCode, String body) {
            this.completed = completed;
            this.statusCode = statusCode;
            this.body = body;
        }

        /** True when the server answered. */
        public boolean isCompleted() {
            return completed;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /** True for an answer with a 2xx status. */
        public boolean isSuccessful() {
            return completed && statusCode >= 200 && statusCode < 300;
        }

        public String getBody() {
            return body;
        }
    }
}
