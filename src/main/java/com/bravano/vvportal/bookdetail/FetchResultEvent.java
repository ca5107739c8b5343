package com.bravano.vvportal.bookdetail;

/**
 * Posted by ApiWorker.fetchWithCallbackAsync with the reply of the services request: success and
 * the reply's text, or failure with no text.
 */
public class FetchResultEvent {

    public boolean isLoadCache;
    public int siteType;
    public boolean success;
    public String message;

    public FetchResultEvent(boolean isLoadCache, int siteType, boolean success, String message) {
        this.isLoadCache = isLoadCache;
        this.siteType = siteType;
        this.success = success;
        this.message = message;
    }
}
