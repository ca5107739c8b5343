package com.bravano.vvportal.net.http;

import java.util.Map;

/**
 * One request for HttpClient: the address, the form parameters, and the files that go with them
 * under one field name. post sends the parameters in the body, download puts them in the URL.
 */
public class HttpRequest {
    private final String url;
    private final Map<String, String> params;
    private final String fileField;
    private final Map<String, FormFile> files;
    private final ParamEncoder encoder;

    public HttpRequest(String url, Map<String, String> params) {
        this(url, params, null, null, null);
    }

    public HttpRequest(String url, Map<String, String> params, String fileField, Map<String, FormFile> files, ParamEncoder encoder) {
        this.url = url;
        this.params = params;
        this.fileField = fileField;
        this.files = files;
        this.encoder = encoder;
    }

    public String url() {
        return url;
    }

    public Map<String, String> params() {
        return params;
    }

    public String fileField() {
        return fileField;
    }

    public Map<String, FormFile> files() {
        return files;
    }

    /**
     * Null unless the query must be built another way than HttpClient's own key=value pairs.
     */
    public ParamEncoder encoder() {
        return encoder;
    }
}
