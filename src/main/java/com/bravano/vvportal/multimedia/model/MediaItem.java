package com.bravano.vvportal.multimedia.model;

public class MediaItem {
}
