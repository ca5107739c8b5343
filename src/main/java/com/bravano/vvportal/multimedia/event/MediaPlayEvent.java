package com.bravano.vvportal.multimedia.event;

/** Posted when the book being opened is the one whose media is playing: playing goes on. */
public class MediaPlayEvent {
}
