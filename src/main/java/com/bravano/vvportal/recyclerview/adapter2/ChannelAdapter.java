/*
 * Builds a channel page from a list of Book items, picking a row layout and holder class from each
 * item's type and giving each holder the callbacks it needs. When layoutStyle is 1 and baby info
 * is available, a header row sits at adapter position 0, so adapter positions are one ahead of
 * indexes into items and itemTypes. An empty list still yields one placeholder row.
 * getItemViewType decides the type, onCreateViewHolder maps it to a create method, and
 * onBindViewHolder dispatches by holder class. Holders that extend ChannelBaseHolder are started
 * on attach, stopped on detach and tracked, so the host can start, stop or release them together.
 */
package com.bravano.vvportal.recyclerview.adapter2;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.baby.BabyHeadHolder;
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.callback.ContentItemCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.microlib.page.ChannelSearchImgHolder;
import com.bravano.vvportal.microlib.page.ChannelSearchSearchHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelBaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelBigBookHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelBigCoverHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelBookHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelImgListBigHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelImgListHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelImgListMidHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelImgListSmallHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelJournalHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelMicroHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNewsHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNoneHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNormalSmallHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNormalSmallPlainHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNormalSmallRecHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelPackageContentHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelPackageCoverHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelRecEqualHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelRecSeparateHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelSectionHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelSeriesHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelSeriesMoreButtonHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelSliderHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelSpecialHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed at creation to the micro, big, normal small rec and plain holders.
     */
    private final boolean showTitle;
    private String searchQuery;
    private int channelType;
    private String channelCode;
    protected final Activity activity;
    protected final LayoutInflater inflater;
    protected final CourseFilter courseFilter;
    protected final ArrayList<Book> items;
    /**
     * Keyed by index in items, not by adapter position; a missing key reads back as 0 in
     * onBindViewHolder.
     */
    protected final SparseIntArray itemTypes;//itemTypes和items相互对应
    protected final ReaderCallback viewCallback;

    /**
     * Read once in the constructor, so the tablet-only package layouts are chosen for the
     * adapter's whole life.
     */
    private final boolean isTablet;
    //需要主动调用start/stop方法的holder集合
    private final ArrayList<ChannelBaseHolder> attachedHolders;
    private final ProgressCallback clickListener;

    /**
     * sectionConfig, sliderCallback and moreCallback are read only when holders are created, so
     * their setters must run before those rows are first laid out.
     */
    private PlayerCallback sectionConfig;

    protected int layoutStyle;

    private ChannelPackageCoverHolder.BookSetClickListener moreCallback;

    /**
     * Styles 0 and 1 count as compact; getItemViewType uses this to send course rows to the
     * separate layout and all other styles to the equal one.
     */
    public static boolean isCompactType(int style) {
        return style == 0 || style == 1;
    }

    private BookInfoCallback dataCallback;
    private BookPairCallback actionListener;
    private ContentItemCallback sliderCallback;

    /**
     * TYPE_REC_SEPARATE, TYPE_REC_EQUAL, the package types, TYPE_BABY_HEAD and TYPE_NONE can be
     * produced by getItemViewType itself; the others come straight from an item's type field.
     */
    public static final int TYPE_BIG = 1;
    public static final int TYPE_IMG_LIST_MID_WITH_ARROW = 6;
    public static final int TYPE_IMG_LIST_MID_WITHOUT_ARROW = 7;
    public static final int TYPE_IMG_LIST_SMALL_WITH_ARROW = 8;
    public static final int TYPE_IMG_LIST_SMALL_WITHOUT_ARROW = 9;
    public static final int TYPE_MICRO_COURSE = 11;
    public static final int TYPE_BIG_BOOK = 12;
    public static final int TYPE_NEWS = 13;
    public static final int TYPE_COURSE_NORMAL = 14;
    public static final int TYPE_KEY_MAGAZINE = 15;
    public static final int TYPE_NORMAL_SMALL_WITHOUT_SECTION_REC = 2;
    public static final int TYPE_NORMAL_SMALL_WITHOUT_SECTION_PLAIN = 3;

    public static final int TYPE_SERIES_MORE_BTN = 19;
    public static final int TYPE_COLUMN_MORE_BTN = 20;
    public static final int TYPE_ACTIVITY_MORE_BTN = 21;

    public static final int TYPE_SEARCH_IMAGE = 9901;
    public static final int TYPE_SEARCH = 9902;

    public static final int TYPE_PACKAGE_CONTENT = 1001;
    public static final int TYPE_PACKAGE_COVER = 1002;

    public static final int TYPE_REC_SEPARATE = 1401;
    public static final int TYPE_REC_EQUAL = 1402;

    /**
     * Also the fallback: onCreateViewHolder builds the empty holder for any type it does not list.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_BABY_HEAD = 99999;
    /**
     * Holds the most recently created image search holder, so setSearchResults can reach it
     * without a position lookup.
     */
    private RecyclerView.ViewHolder searchHolder;
    /**
     * Passed to the plain search holder at bind time, so a change shows only after that row is
     * bound again.
     */
    private int searchMode = 0;

    /**
     * Only stores its arguments and derives the inflater, filter and tablet flag; the section,
     * slider and header callbacks are set later through the protected setters.
     */
    public ChannelAdapter(Activity activity,
                          ProgressCallback clickListener,
                          ReaderCallback viewCallback,
                          BookInfoCallback dataCallback,
                          BookPairCallback actionListener,
                          SparseIntArray itemTypes,
                          int layoutStyle,
                          int channelType,
                          String channelCode,
                          String searchQuery,
                          boolean showTitle) {
        this.showTitle = showTitle;
        this.searchQuery = searchQuery;
        this.channelType = channelType;
        this.channelCode = channelCode;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // One filter, built from the activity's resources, shared by every holder this adapter
        // creates.
        this.courseFilter = new CourseFilter(activity.getResources());
        this.items = new ArrayList<>();
        // Stored as given, not copied, so the caller's later updates to this array are what
        // onBindViewHolder reads.
        this.itemTypes = itemTypes;
        this.viewCallback = viewCallback;
        this.layoutStyle = layoutStyle;
        this.isTablet = DeviceUtil.isPad();
        this.attachedHolders = new ArrayList<>();
        this.clickListener = clickListener;
        this.dataCallback = dataCallback;
        this.actionListener = actionListener;
    }

    /**
     * Takes an index into items, so callers must already have removed the header offset.
     */
    protected Book getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list; direct edits need a matching notify call and matching itemTypes
     * entries.
     */
    public List<Book> getItems() {
        return items;
    }

    protected void setCallbacks(
            PlayerCallback sectionConfig,
            ContentItemCallback sliderCallback) {

        this.sectionConfig = sectionConfig;
        this.sliderCallback = sliderCallback;
    }

    protected void setHeaderCallback(ChannelPackageCoverHolder.BookSetClickListener moreCallback) {
        this.moreCallback = moreCallback;
    }

    /**
     * Does nothing for a null result or when no image search row has been created yet.
     */
    public void setSearchResults(List<LibraryItem> result) {
        if (result == null) return;
        if (searchHolder == null) return;
        if (!(searchHolder instanceof ChannelSearchImgHolder)) return;

        ((ChannelSearchImgHolder) searchHolder).showSearchResults(result);
    }

    /**
     * Lets the host start or stop every tracked holder at once; single rows are handled by the
     * attach and detach callbacks below.
     */
    public void startHolders() {
        for (ChannelBaseHolder holder : attachedHolders) {
            if (holder != null) {
                holder.start();
            }
        }
    }

    public void stopHolders() {
        for (ChannelBaseHolder holder : attachedHolders) {
            if (holder != null) {
                holder.stop();
            }
        }
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * 主动释放holder中使用的资源
     */
    public void releaseHolders() {
        // Reaches only holders currently tracked; rows never attached, or already detached, are
        // not released here.
        for (ChannelBaseHolder holder : attachedHolders) {
            if (holder != null) {
                holder.release();
            }
        }
        // Clearing lets holders that attach again later be tracked afresh.
        attachedHolders.clear();
    }

    /**
     * Counts real items only, unlike getItemCount, which adds the header row or the placeholder
     * row.
     */
    public int getItemTotal() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        // An empty list still shows one row, which getItemViewType turns into the header or the
        // empty placeholder.
        if (size == 0) return 1;
        // Example: 5 items with the header shown give 6 rows, at positions 0 to 5.
        return isHeaderShown() ? (size + 1) : size;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            if (isHeaderShown()) {
                return TYPE_BABY_HEAD;
            }
            return TYPE_NONE;
        }

        // Checked before the header, so on a tablet inside BookSetActivity every row uses a
        // package layout: cover when bookSetType is 0, content otherwise.
        if (isTablet) {
            if (activity instanceof BookSetActivity) {
                return ((BookSetActivity) activity).bookSetType == 0 ? TYPE_PACKAGE_COVER : TYPE_PACKAGE_CONTENT;
            }
        }

        if (isHeaderShown()) {
            // Shifts the adapter position back to an index into items; with the header shown,
            // position 3 reads item 2.
            if (position == 0) return TYPE_BABY_HEAD;
            else position--;
        }

        Book item = getItem(position);

        int subtype = item.type;
        // Course rows are split by style: type 14 with style 1 becomes TYPE_REC_SEPARATE, and with
        // style 2 it becomes TYPE_REC_EQUAL.
        if (subtype == TYPE_COURSE_NORMAL) {
            if (ChannelAdapter.isCompactType(item.style)) {
                subtype = TYPE_REC_SEPARATE;
            } else {
                subtype = TYPE_REC_EQUAL;
            }
        }

        return subtype;
    }

    /**
     * Evaluated on every call, so a change in baby info alters the row count and positions, and
     * the list must be refreshed after it.
     */
    private boolean isHeaderShown() {
        return 1 == layoutStyle
                && VVPApplication.instance.babyInfo != null
                && VVPApplication.instance.babyInfo.isAvailable();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder and header rows carry no item, so they are bound before any index
        // lookup.
        if (holder instanceof ChannelNoneHolder) {
            ((ChannelNoneHolder) holder).bind();
            return;
        } else if (holder instanceof BabyHeadHolder) {
            ((BabyHeadHolder) holder).bind();
            return;
        }

        if (isHeaderShown()) position--;
        // Guards against a non-header holder at position 0 while the header is shown, which would
        // otherwise index items at -1.
        if (position < 0) return;

        Book item = items.get(position);

        // A position with no entry in itemTypes gives subtype 0.
        Integer subType = itemTypes.get(position);

        // Order matters: the specific holder classes are tested first, the ChannelBaseHolder
        // branch takes any other subclass of it, and the later branches are reached only by
        // holders that are not ChannelBaseHolder.
        if (holder instanceof ChannelBigCoverHolder) {
            ((ChannelBigCoverHolder) holder).bind(position, item, subType);
        } else if (holder instanceof ChannelSeriesHolder) {
            ((ChannelSeriesHolder) holder).bind(position, item, subType);
        } else if (holder instanceof ChannelPackageContentHolder) {
            ((ChannelPackageContentHolder) holder).bind(position, item, subType);
        } else if (holder instanceof ChannelPackageCoverHolder) {
            ((ChannelPackageCoverHolder) holder).bind(item);
        } else if (holder instanceof ChannelSliderHolder) {
            ((ChannelSliderHolder) holder).bind(item);
        } else if (holder instanceof ChannelSectionHolder) {
            ((ChannelSectionHolder) holder).bind(position, item);
        } else if (holder instanceof ChannelNewsHolder) {
            ((ChannelNewsHolder) holder).bind(position, item);
        } else if (holder instanceof ChannelJournalHolder) {
            ((ChannelJournalHolder) holder).bind(position, item, subType);
        } else if (holder instanceof ChannelBaseHolder) {
            ((ChannelBaseHolder) holder).bind(position, item, subType);
        } else if (holder instanceof ChannelSpecialHolder) {
            ((ChannelSpecialHolder) holder).bind(position, item, subType);
        } else if (holder instanceof ChannelMicroHolder) {
            ((ChannelMicroHolder) holder).bind(position, item, subType);
        } else if (holder instanceof ChannelSeriesMoreButtonHolder) {
            ((ChannelSeriesMoreButtonHolder) holder).bind(position, item);
        } else if (holder instanceof ChannelSearchImgHolder) {
            ((ChannelSearchImgHolder) holder).bind(item);
        } else if (holder instanceof ChannelSearchSearchHolder) {
            ((ChannelSearchSearchHolder) holder).bind(item, searchMode);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each type maps to one create method and flag set; for example,
        // TYPE_IMG_LIST_SMALL_WITH_ARROW (8) calls createImgListHolder with small and arrow both
        // true.
        switch (viewType) {
            case TYPE_BABY_HEAD:
                holder = createBabyHolder(parent);
                break;
            case TYPE_BIG:
                holder = createBigHolder(parent, false);
                break;
            case TYPE_IMG_LIST_MID_WITH_ARROW:
                holder = createImgListHolder(parent, false, true);
                break;
            case TYPE_IMG_LIST_MID_WITHOUT_ARROW:
                holder = createImgListHolder(parent, false, false);
                break;
            case TYPE_IMG_LIST_SMALL_WITH_ARROW:
                holder = createImgListHolder(parent, true, true);
                break;
            case TYPE_IMG_LIST_SMALL_WITHOUT_ARROW:
                holder = createImgListHolder(parent, true, false);
                break;
            case TYPE_NORMAL_SMALL_WITHOUT_SECTION_REC:
                holder = createNormalSmallHolder(parent, true, false);
                break;
            case TYPE_NORMAL_SMALL_WITHOUT_SECTION_PLAIN:
                holder = createNormalSmallHolder(parent, false, false);
                break;
            case TYPE_PACKAGE_CONTENT:
                holder = createPackageContentHolder(parent);
                break;
            case TYPE_PACKAGE_COVER:
                holder = createPackageCoverHolder(parent);
                break;
            case TYPE_COLUMN_MORE_BTN:
                holder = createSeriesMoreHolder(parent, false, false);
                break;
            case TYPE_ACTIVITY_MORE_BTN:
                holder = createSeriesMoreHolder(parent, true, false);
                break;
            case TYPE_SERIES_MORE_BTN:
                holder = createSeriesMoreHolder(parent, false, true);
                break;
            case TYPE_BIG_BOOK:
                holder = createBigHolder(parent, true);
                break;
            case TYPE_MICRO_COURSE:
                holder = createMicroHolder(parent);
                break;
            // Type 16 is the only one that builds the sub variant of the normal small holder.
            case 16:
                holder = createNormalSmallHolder(parent, false, true);
                break;
            case TYPE_NEWS:
                holder = createNewsHolder(parent);
                break;
            case TYPE_KEY_MAGAZINE:
                holder = createJournalHolder(parent);
                break;
            case 4:
                holder = createSliderHolder(parent);
                break;
            case 5:
                holder = createBigCoverHolder(parent);
                break;
            case TYPE_REC_SEPARATE:
                holder = createRecHolder(parent, true);
                break;
            case TYPE_REC_EQUAL:
                holder = createRecHolder(parent, false);
                break;
            case TYPE_SEARCH_IMAGE:
                holder = createSearchHolder(parent, true);
                // Only the image search type is remembered; the plain search holder is not kept.
                searchHolder = holder;
                break;
            case TYPE_SEARCH:
                holder = createSearchHolder(parent, false);
                break;
            default:
                holder = createNoneHolder(parent);
                break;
        }
        return holder;
    }

    /**
     * Used for the empty placeholder and for any view type the switch does not list.
     */
    private RecyclerView.ViewHolder createNoneHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_channel_none, parent, false);
        return new ChannelNoneHolder(view);
    }

    /**
     * The image variant receives the channel type, code and search query given to the constructor.
     */
    private RecyclerView.ViewHolder createSearchHolder(ViewGroup parent, boolean isSearchWithImg) {
        if (isSearchWithImg) {
            View view = inflater.inflate(R.layout.holder_channel_search_img, parent, false);
            return new ChannelSearchImgHolder(view, channelType, channelCode, searchQuery);
        }

        View view = inflater.inflate(R.layout.holder_channel_search_search, parent, false);
        return new ChannelSearchSearchHolder(view);
    }

    private RecyclerView.ViewHolder createBabyHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_baby_head, parent, false);
        return new BabyHeadHolder(view);
    }

    /**
     * single picks the separate layout; both variants get the same filter, callback and style.
     */
    private RecyclerView.ViewHolder createRecHolder(ViewGroup parent, boolean single) {
        if (single) {
            View view = inflater.inflate(R.layout.holder_channel_rec_separate, parent, false);
            return new ChannelRecSeparateHolder(view, courseFilter, viewCallback, layoutStyle);
        }
        View view = inflater.inflate(R.layout.holder_channel_rec_equal, parent, false);
        return new ChannelRecEqualHolder(view, courseFilter, viewCallback, layoutStyle);
    }

    private RecyclerView.ViewHolder createSeriesMoreHolder(
            ViewGroup parent,
            boolean isActivity,
            boolean isSeries) {
        // All three more-button types share one layout and differ only in the two flags passed to
        // the holder.
        View view = inflater.inflate(R.layout.holder_channel_special_column, parent, false);
        return new ChannelSeriesMoreButtonHolder(view, activity, isActivity, isSeries);
    }

    private RecyclerView.ViewHolder createImgListHolder(
            ViewGroup parent,
            boolean isImgSmall,
            boolean isArrowShow) {
        // All four variants inflate the same layout, and the flags pick the class: small with
        // arrow gives ChannelImgListBigHolder, small without gives ChannelImgListMidHolder, not
        // small with arrow gives ChannelImgListHolder, and not small without gives
        // ChannelImgListSmallHolder.
        View view = inflater.inflate(R.layout.holder_channel_img_list, parent, false);
        if (isImgSmall) {
            if (isArrowShow) {
                return new ChannelImgListBigHolder(view, activity, courseFilter, clickListener, viewCallback);
            } else {
                return new ChannelImgListMidHolder(view, activity, courseFilter, clickListener, viewCallback);
            }
        } else {
            if (isArrowShow) {
                return new ChannelImgListHolder(view, activity, courseFilter, clickListener, viewCallback);
            } else {
                return new ChannelImgListSmallHolder(view, activity, courseFilter, clickListener, viewCallback);
            }
        }
    }

    private RecyclerView.ViewHolder createNewsHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_channel_news, parent, false);
        return new ChannelNewsHolder(view, courseFilter, dataCallback);
    }

    private RecyclerView.ViewHolder createMicroHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_channel_micro, parent, false);
        return new ChannelMicroHolder(view, activity, courseFilter, clickListener, viewCallback, layoutStyle, showTitle);
    }

    private RecyclerView.ViewHolder createJournalHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_channel_journal, parent, false);
        return new ChannelJournalHolder(view, layoutStyle, activity, dataCallback, clickListener, viewCallback);
    }

    private RecyclerView.ViewHolder createNormalSmallHolder(ViewGroup parent, boolean isRec, boolean isSub) {
        View view = inflater.inflate(R.layout.holder_channel_normal_small, parent, false);

        // isSub is checked first, so it wins over isRec; only the rec and plain variants receive
        // showTitle.
        if (isSub) {
            return new ChannelNormalSmallHolder(view, activity, courseFilter, clickListener, viewCallback, actionListener, sectionConfig, layoutStyle);
        }

        if (isRec)
            return new ChannelNormalSmallRecHolder(view, activity, courseFilter, clickListener, viewCallback, actionListener, sectionConfig, layoutStyle, showTitle);

        return new ChannelNormalSmallPlainHolder(view, activity, courseFilter, clickListener, viewCallback, actionListener, sectionConfig, layoutStyle, showTitle);

    }

    private RecyclerView.ViewHolder createSliderHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_channel_slider, parent, false);
        // Passes sliderCallback and sectionConfig as they stand at this moment, which is null if
        // setCallbacks has not run.
        return new ChannelSliderHolder(view, courseFilter, sliderCallback, sectionConfig);
    }

    private RecyclerView.ViewHolder createBigHolder(ViewGroup parent, boolean isBook) {
        View view = inflater.inflate(R.layout.holder_channel_big, parent, false);
        // Both variants share the big layout; isBook picks the book holder used by TYPE_BIG_BOOK.
        if (isBook) {
            return new ChannelBigBookHolder(view, activity, courseFilter, clickListener, viewCallback, layoutStyle, showTitle);
        }
        return new ChannelBookHolder(view, activity, courseFilter, clickListener, viewCallback, layoutStyle, showTitle);
    }

    private RecyclerView.ViewHolder createBigCoverHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_channel_big_cover, parent, false);
        return new ChannelBigCoverHolder(view, activity, clickListener, viewCallback, courseFilter);
    }

    private RecyclerView.ViewHolder createPackageCoverHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_channel_book_package_cover, parent, false);
        // moreCallback comes from setHeaderCallback and is null if that was not called first.
        return new ChannelPackageCoverHolder(view, viewCallback, courseFilter, moreCallback);
    }

    private RecyclerView.ViewHolder createPackageContentHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_channel_book_package_content, parent, false);
        return new ChannelPackageContentHolder(view, activity, clickListener, viewCallback, courseFilter);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        //记录需要主动调用start/stop的holder
        if (holder instanceof ChannelBaseHolder) {
            ChannelBaseHolder holder1 = (ChannelBaseHolder) holder;
            // Started on every attach and tracked, so startHolders, stopHolders and releaseHolders
            // can reach rows currently on screen.
            holder1.start();
            attachedHolders.add(holder1);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        //释放需要主动调用start/stop的holder
        if (holder instanceof ChannelBaseHolder) {
            ChannelBaseHolder holder1 = (ChannelBaseHolder) holder;
            holder1.stop();
            // Stopped and dropped, so detached or recycled rows are no longer driven by
            // startHolders or stopHolders.
            attachedHolders.remove(holder1);
        }
    }
}
