package com.bravano.vvportal.download.model;

/**
 * Posted on the EventBus when the book being downloaded gives up (PdfPageManager.onError): the
 * screens that wait for its pages stop waiting.
 */
public class ReadEvent {
}
