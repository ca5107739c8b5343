package com.bravano.vvportal.parser;

import java.util.Map;

/**
 * The outcome of one ServerApi request. onSuccess gets the reply's body as it came and its
 * headers (an encoded body is decoded with them by ResponseParser); onFailure gets the error when
 * no reply came or its HTTP status was not a success. Either runs on the thread that ran the
 * request, never on the main thread.
 */
public interface RequestCallback {
    void onSuccess(String body, Map<String, String> headers);

    void onFailure(Throwable throwable);
}
