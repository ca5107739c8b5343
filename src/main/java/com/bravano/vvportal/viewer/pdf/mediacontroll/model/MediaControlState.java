package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

/**
 * How a link shows on its page: whether its overlay shows (display type 1), the overlay's border
 * and fill colours (hex RGB without '#') with their opacity in percent, and how many times it
 * blinks when its page appears.
 */
public class MediaControlState {

    private final int displayType;
    private final String borderColor;
    private final String fillColor;
    private final int borderAlpha;
    private final int fillAlpha;
    private final int blinkCount;

    public MediaControlState(int displayType, String borderColor, String fillColor, int borderAlpha, int fillAlpha,
                             int blinkCount) {
        this.displayType = displayType;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        this.borderAlpha = borderAlpha;
        this.fillAlpha = fillAlpha;
        this.blinkCount = blinkCount;
    }

    public int getDisplayType() {
        return displayType;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getFillColor() {
        return fillColor;
    }

    public int getBorderAlpha() {
        return borderAlpha;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public int getBlinkCount() {
        return blinkCount;
    }
}
