package com.bravano.vvportal.config;

/** The app's theme as the server gives it: its main colour and the login page's cover. */
public class ThemeInfo {

    public int mainColor;
    public String coverUrl = "";

    public void setTheme(int mainColor, String coverUrl) {
        this.mainColor = mainColor;
        this.coverUrl = coverUrl;
    }
}
