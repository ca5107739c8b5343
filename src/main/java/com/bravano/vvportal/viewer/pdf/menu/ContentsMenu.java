/*
 * Lists the PDF's outline entries as a table of contents, inside a fragment hosted by
 * BookActivity. onCreateView reads the activity's bookInfo and finds the RecyclerView.
 * onActivityCreated then builds a ContentsAdapter, passing the outline only when bookInfo reports
 * one. Each ContentsViewHolder indents its title by outline level and greys out entries beyond the
 * preview range. Taps on the other entries go to the activity, which acts as the
 * OnContentsClickListener. The holders read the fragment's viewerData directly, so it must be set
 * before any row is bound.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;
import com.bravano.vvportal.viewer.pdf.model.OutlineItem;

import java.util.ArrayList;

public class ContentsMenu extends BaseFragment2 {
    private BookActivity bookActivity;

    private PdfBookInfo viewerData;

    private RecyclerView recyclerView;

    public static ContentsMenu newInstance() {
        return new ContentsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragement_menu_menu, container, false);
        // bookActivity comes from onContextAttached, which has to run before the view is created.
        this.viewerData = this.bookActivity.bookInfo;
        bindViews(view);
        return view;
    }

    @Override
    protected void onContextAttached(Context context) {
        bookActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        bookActivity = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView and viewerData are already assigned when the
        // adapter is built.
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        LinearLayoutManager layoutManager = new LinearLayoutManager(bookActivity);
        recyclerView.setLayoutManager(layoutManager);

        // Without an outline, null is passed and the adapter falls back to an empty list, so the
        // menu shows no rows.
        final ArrayList<OutlineItem> list = viewerData.hasOutline ? viewerData.outlineItems : null;

        final ContentsAdapter adapter = new ContentsAdapter(
                bookActivity,
                bookActivity,
                list
        );

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.rv_menu_menu);
    }

    class ContentsAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        private OnContentsClickListener listener;

        private final ArrayList<OutlineItem> items;

        public ContentsAdapter(Context context,
                               OnContentsClickListener listener,
                               final ArrayList<OutlineItem> items) {
            inflater = LayoutInflater.from(context);
            this.listener = listener;
            if (items == null) {
                this.items = new ArrayList<>();
            } else {
                // The list is kept by reference, not copied, so the adapter shows the same outline
                // list that viewerData holds.
                this.items = items;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder bookmarkViewHolder, int i) {
            // The cast is unchecked. It holds because onCreateViewHolder only creates
            // ContentsViewHolder instances.
            ContentsViewHolder holder = (ContentsViewHolder) bookmarkViewHolder;
            holder.bind(items.get(i));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Rows reuse the bookmark item layout and its title and page view ids.
            View v = inflater.inflate(R.layout.viewer_item_menu_bookmark, viewGroup, false);
            ContentsViewHolder viewHolder = new ContentsViewHolder(v);
            viewHolder.setListener(listener);
            return viewHolder;
        }
    }

    class ContentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView pageView;
        private int pageNumber;

        private OnContentsClickListener listener;

        public ContentsViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void bindViews(View itemView) {
            titleView = itemView.findViewById(R.id.tv_viewer_bookmark_title);
            pageView = itemView.findViewById(R.id.tv_viewer_bookmark_page);
        }

        public void bind(OutlineItem item) {
            this.pageNumber = item.page;

            // Indent the title by outline level
            StringBuilder sb = new StringBuilder();
            // Level 1 gets two spaces and level 2 gets four. Any other level, including 0, adds
            // none. Example: a level 2 item titled Intro is shown as four spaces followed by
            // Intro.
            switch (item.level) {
                case 2: {
                    sb.append("  ").append("  ");
                    break;
                }
                case 1: {
                    sb.append("  ");
                    break;
                }
            }
            sb.append(item.title);

            // Entries past the preview range are greyed out
            int color = (viewerData.isOnlyPreview && item.page > viewerData.previewPageCount) ? Color.GRAY : Color.BLACK;
            // Both views take the color chosen above. Example: in preview mode with
            // previewPageCount 5, page 5 stays black and page 6 turns grey. Outside preview mode
            // every entry is black.
            titleView.setTextColor(color);
            pageView.setTextColor(color);

            titleView.setText(sb.toString());
            pageView.setText(String.valueOf(item.page));
        }

        public void setListener(OnContentsClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Uses the same rule as the grey colouring, so greyed entries ignore taps. The value
            // passed on is the outline item's page, not the row position.
            if (listener != null && (!viewerData.isOnlyPreview
                    || pageNumber <= viewerData.previewPageCount)) {
                listener.onContentsClick(pageNumber);
            }
        }
    }

    public interface OnContentsClickListener {
        void onContentsClick(int pageNumber);
    }
}
