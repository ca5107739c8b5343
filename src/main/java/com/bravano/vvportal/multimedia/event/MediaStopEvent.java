package com.bravano.vvportal.multimedia.event;

/** Posted when another book is opened: the media that is playing stops. */
public class MediaStopEvent {
}
