// Stand-in for okhttputils (zhy) GetBuilder: a GET whose params go URL-encoded into the query string.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder {

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        if (params != null) {
            // This merges into earlier params; the library's params() replaces the map instead.
            this.params.putAll(params);
        }
        return this;
    }

    public RequestCall build() {
        final String url = this.url;
        final Map<String, String> params = new LinkedHashMap<>(this.params);
        return new RequestCall(new RequestCall.RequestFactory() {
            @Override
            public Request create() {
                HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
                return new Request.Builder().url(builder.build()).get().build();
            }
        });
    }
}
