/*
 * Turns a channel's server values into the row model that the store draws, by filling fields
 * inherited from Book. The constructor implicitly runs Book's no-argument constructor, then sets
 * those inherited fields. Most values keep their names, but the six per-device split values are
 * stored under Book's margin and height names. The lists and the style object are kept by
 * reference, not copied.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.bean.ChannelStyle;
import com.bravano.vvportal.microlib.model.LibraryComponent;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.model.Book;

import java.util.List;

/** A store channel as the server sends it; the store shows it as a row (model.Book). */
public class Channel extends Book {

    /**
     * Arguments are named as the server names them. Where they differ from Book's field names, the
     * assignments below do the mapping, so a swapped pair of same-typed ints compiles without
     * complaint.
     */
    public Channel(int channelId, int companyId, String companyIdentifier, String appIdentifier, int bookType,
                   String name, int type, int showInClient, int order, String content, String identifier,
                   int showNum, int phoneTopSplit, int sPadTopSplit, int hPadTopSplit, int phoneInsideSplit,
                   int sPadInsideSplit, int hPadInsideSplit, String secondName, int viewCount, int viewCountStatus,
                   int style, List<SeriesInfo> seriesList, List<Category> categories, int channelInPage,
                   int topSplit, int modelPc, int layoutType, int phoneColor, String logoPhone,
                   List<LibraryGroup> libraryGroups, List<LibraryComponent> components, int appId, int pageId,
                   List<String> codeList, ChannelStyle channelStyle, int picturePosition) {
        this.channelId = channelId;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.appIdentifier = appIdentifier;
        this.bookType = bookType;
        this.name = name;
        this.type = type;
        this.showInClient = showInClient;
        this.order = order;
        this.content = content;
        this.identifier = identifier;
        this.showNum = showNum;
        // Each top split becomes a margin: the phone value goes to marginPhone, the sPad value to
        // marginPad and the hPad value to marginPadLand.
        this.marginPhone = phoneTopSplit;
        this.marginPad = sPadTopSplit;
        this.marginPadLand = hPadTopSplit;
        // Each inside split becomes a height, with the same device order as the margins above:
        // phone, then sPad, then hPad to the land field.
        this.heightPhone = phoneInsideSplit;
        this.heightPad = sPadInsideSplit;
        this.heightPadLand = hPadInsideSplit;
        this.secondName = secondName;
        this.viewCount = viewCount;
        this.viewCountStatus = viewCountStatus;
        this.style = style;
        this.seriesList = seriesList;
        this.categories = categories;
        this.channelInPage = channelInPage;
        // topSplit is stored apart from the three per-device top splits mapped above.
        this.topSplit = topSplit;
        this.modelPc = modelPc;
        this.layoutType = layoutType;
        this.phoneColor = phoneColor;
        this.logoPhone = logoPhone;
        this.libraryGroups = libraryGroups;
        this.components = components;
        this.appId = appId;
        this.pageId = pageId;
        this.codeList = codeList;
        this.channelStyle = channelStyle;
        this.picturePosition = picturePosition;
    }
}
