package com.bravano.vvportal.parser;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A sign-in or registration with a third-party account (RequestBuilder), kept so that the same
 * request can be sent again (ServerApi.thirdPartyLogin).
 */
public class ApiRequest {
    /** The form fields; null values are not sent. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The account's picture, sent as a file; null when there is none. */
    public Bitmap avatar;
}
