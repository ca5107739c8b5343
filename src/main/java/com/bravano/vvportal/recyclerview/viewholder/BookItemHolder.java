package com.bravano.vvportal.recyclerview.viewholder;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.callback.StateCallback;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.image.ImageLoader2;

/**
 * A book or series on the shelf (mode 2), or a book of a series' list (mode 1): its cover, its
 * name and its download state. Download statuses are those of the shelf: 1 downloading (or queued),
 * 2 paused, 3 done, 4 waiting for Wi-Fi, 0 none.
 */
public class BookItemHolder extends RecyclerView.ViewHolder {

    /** The row of a series' list of books. */
    public static final int MODE_LIST = 1;
    /** The row of the bookshelf, which marks the entries added since it was last shown. */
    public static final int MODE_SHELF = 2;

    /**
     * Taps on a shelf entry. The position is the adapter position, which the shelf adapter's
     * status and removal methods use.
     */
    public interface BookItemListener {
        /** Open the book or series. */
        void onBookClick(BookEntry entry, int position);

        /** A long press: the user asks to remove the entry. */
        void onBookLongClick(BookEntry entry, int position);

        /** A tap on the download state: a download pauses, a paused one goes on. */
        void onDownloadClick(BookEntry entry, int position);
    }

    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final TextView tvNew;
    private final ProgressBar pbDownload;
    private final TextView tvDownloadState;
    private final StateCallback stateCallback;
    private BookItemListener listener;

    private BookEntry entry;
    private int position;

    /**
     * itemWidth and itemHeight are the item's size from BookLayoutUtil.calcBookItemSize (entries 4
     * and 5), the cover's size its entries 0 and 1. The rows are refreshed through their adapter,
     * so the shelf's handler is not needed here.
     */
    public BookItemHolder(View itemView, StateCallback stateCallback, Handler handler, int coverWidth, int coverHeight, int itemWidth, int itemHeight) {
        super(itemView);
        this.stateCallback = stateCallback;
        ivCover = itemView.findViewById(R.id.iv_shelf_cover);
        tvName = itemView.findViewById(R.id.tv_shelf_name);
        tvNew = itemView.findViewById(R.id.tv_shelf_new);
        pbDownload = itemView.findViewById(R.id.pb_shelf_download);
        tvDownloadState = itemView.findViewById(R.id.tv_shelf_download_state);
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);

        ViewGroup.LayoutParams coverLp = ivCover.getLayoutParams();
        coverLp.width = coverWidth;
        coverLp.height = coverHeight;
        ivCover.setLayoutParams(coverLp);
        ViewGroup.LayoutParams itemLp = itemView.getLayoutParams();
        itemLp.width = itemWidth;
        itemView.setLayoutParams(itemLp);
        itemView.setMinimumHeight(itemHeight);

        itemView.setOnClickListener(v -> {
            if (entry == null) return;
            // The opened entry becomes the adapter's selection, so that its mark is cleared when
            // the shelf is shown again (PlayableListAdapter.isActive).
            this.stateCallback.onStateChanged(true, position);
            if (listener != null) {
                listener.onBookClick(entry, position);
            }
        });
        itemView.setOnLongClickListener(v -> {
            if (entry == null || listener == null) return false;
            listener.onBookLongClick(entry, position);
            return true;
        });
        tvDownloadState.setOnClickListener(v -> {
            if (entry != null && listener != null) {
                listener.onDownloadClick(entry, position);
            }
        });
    }

    public void setListener(BookItemListener listener) {
        this.listener = listener;
    }

    public void bindModel(BookEntry entry, int position, int mode) {
        this.entry = entry;
        this.position = position;

        String coverUrl;
        String name;
        if (BookTypeUtil.isBook(entry.itemType)) {
            BookInfo book = (BookInfo) entry.item;
            coverUrl = ImageLoader2.getCoverUrl(book);
            name = BookLayoutUtil.getDisplayName(book);
        } else {
            SeriesInfo series = (SeriesInfo) entry.item;
            coverUrl = ImageLoader2.getCoverUrl(series.cover, series.name, series.updateTime);
            name = BookLayoutUtil.getDisplayTitle(series);
        }
        ImageLoader2.loadImage(ivCover, coverUrl);
        tvName.setText(name);
        tvNew.setVisibility(mode == MODE_SHELF && entry.isNew ? View.VISIBLE : View.GONE);

        bindDownloadState(entry.item.downloadStatus, entry.item.downloadProgress);
    }

    private void bindDownloadState(int status, int progress) {
        switch (status) {
            case 1:
                pbDownload.setVisibility(View.VISIBLE);
                pbDownload.setProgress(progress);
                tvDownloadState.setVisibility(View.VISIBLE);
                tvDownloadState.setText(itemView.getResources().getString(R.string.bs_download_progress, progress));
                break;
            case 2:
                pbDownload.setVisibility(View.VISIBLE);
                pbDownload.setProgress(progress);
                tvDownloadState.setVisibility(View.VISIBLE);
                tvDownloadState.setText(R.string.bs_download_paused);
                break;
            case 4:
                pbDownload.setVisibility(View.VISIBLE);
                pbDownload.setProgress(progress);
                tvDownloadState.setVisibility(View.VISIBLE);
                tvDownloadState.setText(R.string.bs_download_wait_wifi);
                break;
            case 3:
                pbDownload.setVisibility(View.GONE);
                tvDownloadState.setVisibility(View.VISIBLE);
                tvDownloadState.setText(R.string.bs_download_done);
                break;
            default:
                pbDownload.setVisibility(View.GONE);
                tvDownloadState.setVisibility(View.GONE);
                break;
        }
    }
}
