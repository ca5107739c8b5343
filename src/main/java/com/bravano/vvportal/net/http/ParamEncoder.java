package com.bravano.vvportal.net.http;

import java.util.Map;

/**
 * Builds a request's query in place of HttpClient's key=value pairs. It gets the URL, already
 * ending in "?", and returns the text that follows it.
 */
public interface ParamEncoder {
    String encode(String url, Map<String, String> params);
}
