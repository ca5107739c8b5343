package com.bravano.vvportal.multimedia.event;

/** Posted when a member logs in or out, so the media screens reload what the member may play. */
public class LoginChangedEvent {
}
