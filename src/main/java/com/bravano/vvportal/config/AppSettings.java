package com.bravano.vvportal.config;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.response.ContentResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server tells the running app about itself: the share and speed addresses and the
 * company from the token reply, and the app info with its ads and assignments.
 */
public class AppSettings {

    public String shareUrl = "";
    public String speedUrl = "";
    public String appIdentifier = "";
    public String coinName = "";
    /** How the bookshelf downloads books; 0 until the app sets another mode. */
    public int downloadMode;
    public ContentResponse appInfo;
    public List<ContentResponse.MediaFile> advertisements = new ArrayList<>();
    public ContentResponse.Segment adTactics;
    public List<ContentResponse.LessonItem> assignments = new ArrayList<>();

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSpeedUrl(String speedUrl) {
        this.speedUrl = speedUrl;
    }

    /** The company goes to VVPApplication.instance.company, where the code reads it. */
    public void setCompanyInfo(int companyId, String companyIdentifier, String appIdentifier, String coinName) {
        VVPApplication.instance.company.id = companyId;
        VVPApplication.instance.company.identifier = companyIdentifier;
        this.appIdentifier = appIdentifier;
        this.coinName = coinName;
    }

    public void setAppInfo(ContentResponse appInfo) {
        this.appInfo = appInfo;
    }

    public void setAdvertisements(List<ContentResponse.MediaFile> advertisements, ContentResponse.Segment adTactics) {
        this.advertisements = advertisements;
        this.adTactics = adTactics;
    }

    public void setAssignments(List<ContentResponse.LessonItem> assignments) {
        this.assignments = assignments;
    }

    /** The company that publishes the app. */
    public static class Company {
        public int id;
        public String identifier = "";
    }
}
