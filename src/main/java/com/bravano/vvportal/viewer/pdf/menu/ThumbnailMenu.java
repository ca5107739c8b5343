/*
 * Shows each page of the open book as a grid thumbnail, reading the book state from the host
 * BookActivity when the view is made. The adapter makes one cell per shown page and binds it to
 * its position plus one. Each holder decodes its page image on the application's executor and
 * posts the bitmap back to the main thread. Taps reach the activity as a contents click with the
 * page number, the same path a contents entry takes. The host has to be a BookActivity, since it
 * is cast without a check.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.ImageUtil;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

/**
 * The thumbnail tab of the viewer's menu: every page small, in rows of three. A tap goes to the
 * page, as a contents entry does; pages past the preview are grey and take no tap.
 */
public class ThumbnailMenu extends BaseFragment2 {

    private static final int COLUMNS = 3;

    private BookActivity bookActivity;
    private PdfBookInfo viewerData;

    public static ThumbnailMenu newInstance() {
        return new ThumbnailMenu();
    }

    @Override
    protected void onContextAttached(Context context) {
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        bookActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        // Cleared so a detached fragment does not hold the activity; onCreateView depends on it
        // being set again on the next attach.
        bookActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_menu_thumbnail, container, false);
        // The book state is taken when the view is made, so the page count and preview limits are
        // those of that moment.
        viewerData = bookActivity.bookInfo;
        RecyclerView recyclerView = view.findViewById(R.id.rv_menu_thumbnail);
        recyclerView.setLayoutManager(new GridLayoutManager(bookActivity, COLUMNS));
        recyclerView.setAdapter(new ThumbnailAdapter(bookActivity));
        return view;
    }

    class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {
        private final LayoutInflater inflater;
        private final ContentsMenu.OnContentsClickListener listener;

        ThumbnailAdapter(BookActivity activity) {
            inflater = LayoutInflater.from(activity);
            listener = activity;
        }

        @Override
        public int getItemCount() {
            // One cell per page the viewer shows, so in preview the grid ends at pageCount rather
            // than the book's full length.
            return viewerData.pageCount;
        }

        @NonNull
        @Override
        public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThumbnailViewHolder(inflater.inflate(R.layout.viewer_item_menu_thumbnail, parent, false), listener);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
            // Positions count from 0 and pages from 1: position 0 shows page 1.
            holder.bind(position + 1);
        }
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final TextView pageView;
        private final ContentsMenu.OnContentsClickListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int pageNumber;

        ThumbnailViewHolder(View itemView, ContentsMenu.OnContentsClickListener listener) {
            super(itemView);
            this.listener = listener;
            imageView = itemView.findViewById(R.id.iv_thumbnail);
            pageView = itemView.findViewById(R.id.tv_thumbnail_page);
            itemView.setOnClickListener(this);
        }

        private boolean isLocked(int page) {
            // Locking applies only in preview: with previewPageCount 5, page 5 is open and page 6
            // is grey.
            return viewerData.isOnlyPreview && page > viewerData.previewPageCount;
        }

        void bind(int page) {
            pageNumber = page;
            pageView.setText(String.valueOf(page));
            pageView.setTextColor(isLocked(page) ? Color.GRAY : Color.BLACK);
            // The old bitmap is cleared first so a reused cell never shows another page's image
            // while the new one loads, and locked pages stay blank.
            imageView.setImageDrawable(null);
            if (isLocked(page)) {
                return;
            }
            // A third of the view width serves as both target width and height of the decode: a
            // view 1080 wide asks for 360 by 360.
            int width = (int) (viewerData.viewWidth / COLUMNS);
            String path = String.format(viewerData.pageImagePathFormat, page);
            String key = DemoTool.socialEIrelia(new int[]{0, 0, 0, 0});
            VVPApplication.instance.executor.execute(() -> {
                Bitmap bitmap = ImageUtil.decodePageImage(path, key, width, width);
                handler.post(() -> {
                    // A reused holder may be bound to another page before the decode ends; this
                    // check drops a bitmap for a page the cell no longer shows.
                    if (pageNumber == page) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            });
        }

        @Override
        public void onClick(View v) {
            // pageNumber is the page last bound, so a tap on a locked cell, or before any bind, is
            // ignored.
            if (listener != null && !isLocked(pageNumber)) {
                listener.onContentsClick(pageNumber);
            }
        }
    }
}
