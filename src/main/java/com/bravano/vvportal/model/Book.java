package com.bravano.vvportal.model;

import com.bravano.vvportal.bean.ChannelStyle;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.microlib.model.LibraryComponent;
import com.bravano.vvportal.microlib.model.LibraryGroup;

import java.io.Serializable;
import java.util.List;

/**
 * A row of a store page (a channel): slider, banner, book grid, series, news, courses or
 * journals, with the series it shows and how it is laid out. The parser builds it as entity.Channel.
 */
public class Book implements Serializable {

    /** The channel (row) and where it belongs: its company, app and page. */
    public int channelId;
    public int companyId;
    public String companyIdentifier;
    public String appIdentifier;
    /** channel_type_id: what the row holds (15 journals). */
    public int bookType;
    public String name;
    /** channel_show_type: the row's layout in the store list. */
    public int type;
    public int showInClient;
    public int order;
    /** The ids of all the row's series ("series_all"). */
    public String content;
    public String identifier;
    /** How many items the row shows. */
    public int showNum;
    /** The space above the row (top split) and between its items (inside split), in dp, on a phone, a pad and a pad in landscape. */
    public float marginPhone;
    public float marginPad;
    public float marginPadLand;
    public float heightPhone;
    public float heightPad;
    public float heightPadLand;
    public String secondName;
    public int viewCount;
    public int viewCountStatus;
    /** show_style: the variant of the layout. */
    public int style;
    public List<SeriesInfo> seriesList;
    public List<Category> categories;
    public int channelInPage;
    public int topSplit;
    public int modelPc;
    /** model_phone: the page layout the row asks for. */
    public int layoutType;
    /** The row's colour, 0 when not given. */
    public int phoneColor;
    public String logoPhone;
    public List<LibraryGroup> libraryGroups;
    public List<LibraryComponent> components;
    /** The app and page the row was loaded for. */
    public int appId;
    public int pageId;
    /** The identifiers of the row's series (or of a micro-library row's groups). */
    public List<String> codeList;
    public ChannelStyle channelStyle;
    public int picturePosition;
}
