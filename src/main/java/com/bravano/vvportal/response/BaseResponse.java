/*
 * Holds a response's timestamp, status code and raw JSON, with predicates that test the code.
 */
package com.bravano.vvportal.response;

import org.json.JSONObject;

public class BaseResponse {

    public long timestamp;
    public int code;
    public JSONObject json;

    public BaseResponse() {
    }

    public BaseResponse(long timestamp, int code, JSONObject json) {
        this.timestamp = timestamp;
        this.code = code;
        this.json = json;
    }

    /**
     * Only code 1 counts as success, so the no-argument constructor's 0 fails.
     */
    public boolean isOk(){
        return code == 1;
    }

    public boolean isTokenExpired(){
        return code == 1215;
    }

    public boolean isDeviceBlocked(){
        return code == 4012;
    }
}
