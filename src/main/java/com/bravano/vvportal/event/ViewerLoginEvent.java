package com.bravano.vvportal.event;

/** Posted when the member has logged in from the viewer. */
public class ViewerLoginEvent {
}
