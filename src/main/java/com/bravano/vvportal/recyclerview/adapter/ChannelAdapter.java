/*
 * Drives one RecyclerView in one of three modes fixed at construction. Channel mode lists Category
 * entries, micro mode lists LibraryGroup entries, and the remaining mode lists SeriesInfo entries;
 * the last two are paired by position with a list of titles. getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder each branch on the same two flags, so the list that is
 * counted is the one that gets bound. In channel mode the row layout comes from the app-wide
 * categoryType; in the other modes every row is a BannerItemHolder built with the span count and
 * title setting.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.recyclerview.viewholder.BannerItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.CategoryImgHolder;
import com.bravano.vvportal.recyclerview.viewholder.CategoryListHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNoneHolder;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Lists are kept by reference, not copied, so a caller that changes its list must notify the
     * adapter itself. Only the list for the active mode is set; the others stay null.
     */
    private ArrayList<Category> categories;
    private ArrayList<LibraryGroup> microItems;
    private ArrayList<SeriesInfo> contents;
    private ArrayList<String> titles;

    private final LayoutInflater inflater;

    private final CourseFilter clickListener;
    private final boolean isChannelMode;
    private final boolean showTitle;
    private final PlayerCallback bannerListener;
    private final BookPairCallback readListener;
    private final ReaderCallback displayConfig;
    private final boolean isMicroMode;

    /**
     * Handed to every BannerItemHolder at creation and not used in channel mode.
     */
    private int spanCount;
    private Book book;

    public ChannelAdapter(Context context,
                          Book book,
                          ArrayList<SeriesInfo> contents,
                          ArrayList<String> titles,
                          ArrayList<Category> categories,
                          ArrayList<LibraryGroup> microItems,
                          boolean isMicroMode, ReaderCallback displayConfig, BookPairCallback readListener, PlayerCallback bannerListener,
                          boolean showTitle,
                          boolean isChannelMode,
                          CourseFilter clickListener, int spanCount) {
        this.spanCount = spanCount;
        this.book = book;
        this.clickListener = clickListener;
        this.displayConfig = displayConfig;
        this.readListener = readListener;
        this.bannerListener = bannerListener;
        this.showTitle = showTitle;
        this.isChannelMode = isChannelMode;
        this.inflater = LayoutInflater.from(context);
        this.isMicroMode = isMicroMode;

        // Titles are only stored outside channel mode, and a null list for the active mode becomes
        // an empty one, giving zero rows.
        if (isChannelMode) {
            if (categories == null) {
                this.categories = new ArrayList<>();
            } else {
                this.categories = categories;
            }
        } else {
            if (isMicroMode) {
                if (microItems != null) {
                    this.microItems = microItems;
                } else {
                    this.microItems = new ArrayList<>();
                }
            } else {
                if (contents == null) {
                    this.contents = new ArrayList<>();
                } else {
                    this.contents = contents;
                }
            }

            if (titles == null) {
                this.titles = new ArrayList<>();
            } else {
                this.titles = titles;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (isChannelMode) {
            return categories == null ? 0 : categories.size();
        } else {
            if (isMicroMode) {
                return microItems == null ? 0 : microItems.size();
            } else {
                return contents == null ? 0 : contents.size();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every channel row gets the same type, read from
        // VVPApplication.instance.appInfo.categoryType at call time; with no categories, or
        // outside channel mode, -1 is returned.
        if (isChannelMode) {
            if (categories != null && !categories.isEmpty()) {
                return VVPApplication.instance.appInfo.categoryType;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, chosen in onCreateViewHolder, decides which list is read; a
        // ChannelNoneHolder matches no branch and is left unbound.
        if (holder instanceof BannerItemHolder) {
            LibraryGroup lInfo = null;
            SeriesInfo sInfo = null;
            String title = null;
            // In micro mode sInfo stays null and lInfo carries the item; the content branch below
            // does the reverse.
            if (isMicroMode) {
                // titles is read at the same position as microItems or contents; a missing entry
                // gives a null title.
                if (microItems == null || titles == null) return;
                lInfo = microItems.get(position);
                title = position < titles.size() ? titles.get(position) : null;
            } else {
                if (contents == null || titles == null) return;
                sInfo = contents.get(position);
                title = position < titles.size() ? titles.get(position) : null;
            }
            ((BannerItemHolder) holder).bind(position, book, sInfo, title, lInfo);
        } else if (holder instanceof CategoryImgHolder) {
            if (categories == null) return;
            Category c = categories.get(position);
            ((CategoryImgHolder) holder).bind(position, c, book);
        } else if (holder instanceof CategoryListHolder) {
            if (categories == null) return;
            Category c = categories.get(position);
            ((CategoryListHolder) holder).bind(c, book);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (isChannelMode) {
            // Type 2 builds image cards and type 1 builds list rows. Any other value, including
            // the -1 from getItemViewType, gives the empty ChannelNoneHolder. For example,
            // categoryType 2 with three categories yields three CategoryImgHolder rows.
            if (viewType == 2) {
                View view = inflater.inflate(R.layout.holder_category_img, parent, false);
                viewHolder = new CategoryImgHolder(view, clickListener, readListener);
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.holder_category_list, parent, false);
                viewHolder = new CategoryListHolder(view, inflater, bannerListener);
            } else {
                View view = inflater.inflate(R.layout.holder_channel_none, parent, false);
                viewHolder = new ChannelNoneHolder(view);
            }
        } else {
            // Outside channel mode viewType is ignored, and the micro flag is passed to the holder
            // along with the title and span settings.
            View view = inflater.inflate(R.layout.item_normal_banner, parent, false);
            viewHolder = new BannerItemHolder(view, showTitle, displayConfig, clickListener, spanCount, isMicroMode);
        }
        return viewHolder;
    }
}
