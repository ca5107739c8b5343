/*
 * Declares an empty class with no fields or methods.
 */
package com.bravano.vvportal.download.model;

public class DownloadMarker {
}
