package com.bravano.vvportal.bean;

import java.io.Serializable;

/** The colours, logo and background of a store channel. -1 and null mark a value as not set. */
public class ChannelStyle implements Serializable {

    public String customBackgroundUrl;
    public String colorPhone;
    public String logoPhone;
    public int navIconColor;
    public int backgroundColorType;
    public String backgroundColor;
    public String navTextColor;
    public int channelId;
    /** The app of the channel's page. */
    public int type;
    public int channelIndex;

    public ChannelStyle(String customBackgroundUrl, String colorPhone, String logoPhone, int navIconColor,
                        int backgroundColorType, String backgroundColor, String navTextColor, int channelId,
                        int type, int channelIndex) {
        this.customBackgroundUrl = customBackgroundUrl;
        this.colorPhone = colorPhone;
        this.logoPhone = logoPhone;
        this.navIconColor = navIconColor;
        this.backgroundColorType = backgroundColorType;
        this.backgroundColor = backgroundColor;
        this.navTextColor = navTextColor;
        this.channelId = channelId;
        this.type = type;
        this.channelIndex = channelIndex;
    }
}
