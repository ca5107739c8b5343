package com.bravano.vvportal.multimedia.playback.model;

/**
 * Short-lived credentials of the cloud video service for one video: the player and the video
 * downloader hand them to the service's SDK with the video id.
 */
public class PlaybackCredentials {

    public String vid;
    public String acId;
    public String akSecret;
    public String securityToken;

    public PlaybackCredentials(String vid, String acId, String akSecret, String securityToken) {
        this.vid = vid;
        this.acId = acId;
        this.akSecret = akSecret;
        this.securityToken = securityToken;
    }
}
