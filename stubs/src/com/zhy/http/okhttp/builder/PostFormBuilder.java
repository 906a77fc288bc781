// Stand-in for okhttputils (zhy) PostFormBuilder: a POST of form fields, sent URL-encoded, or as multipart/form-data
// when files are added.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) {
            // This merges into earlier params; the library's params() replaces the map instead.
            this.params.putAll(params);
        }
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    /** Each entry of the map is one file: the key is its file name, all sent under the field name key. */
    public PostFormBuilder files(String key, Map<String, File> files) {
        for (Map.Entry<String, File> e : files.entrySet()) {
            this.files.add(new FileInput(key, e.getKey(), e.getValue()));
        }
        return this;
    }

    public RequestCall build() {
        final String url = this.url;
        final Map<String, String> params = new LinkedHashMap<>(this.params);
        final List<FileInput> files = new ArrayList<>(this.files);
        return new RequestCall(new RequestCall.RequestFactory() {
            @Override
            public Request create() {
                RequestBody body;
                if (files.isEmpty()) {
                    FormBody.Builder form = new FormBody.Builder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (e.getValue() != null) {
                            form.add(e.getKey(), e.getValue());
                        }
                    }
                    body = form.build();
                } else {
                    MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (e.getValue() != null) {
                            multipart.addFormDataPart(e.getKey(), e.getValue());
                        }
                    }
                    for (FileInput f : files) {
                        multipart.addFormDataPart(f.name, f.filename,
                                RequestBody.create(MediaType.parse(guessMimeType(f.filename)), f.file));
                    }
                    body = multipart.build();
                }
                return new Request.Builder().url(url).post(body).build();
            }
        });
    }

    private static String guessMimeType(String filename) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(filename);
        return type == null ? "application/octet-stream" : type;
    }

    private static class FileInput {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
