package com.bravano.vvportal.login.event;

/** Posted with the result code of a query (0 when the request failed). */
public class QueryResultEvent {

    public int result;

    public QueryResultEvent(int result) {
        this.result = result;
    }
}
