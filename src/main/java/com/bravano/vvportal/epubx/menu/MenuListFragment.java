/*
 * Lists the book's table of contents in the reader menu. newInstance puts the read state in the
 * arguments, onCreateView reads it and finds the list, and onActivityCreated fills the list from
 * epubState.tocList when tocLoaded is true, and with no rows otherwise. Each row indents its title
 * by level and, when reading is page limited, greys out entries beyond maxReadablePage and ignores
 * taps on them. Taps on the other rows go to the listener supplied by the hosting
 * EpubReaderActivity.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.epubx.activity.EpubReaderActivity;
import com.bravano.vvportal.epubx.activity.model.TocEntry;
import com.bravano.vvportal.epubx.activity.state.EpubReadState;

import java.util.ArrayList;

public class MenuListFragment extends BaseFragment2 {

    private Context context;
    private EpubReaderActivity activity;
    private RecyclerView recyclerView;
    /**
     * Also read by every MenuViewHolder for pageLimited and maxReadablePage, so rows follow the
     * state passed at creation.
     */
    private EpubReadState epubState;

    public static MenuListFragment newInstance(EpubReadState state) {
        MenuListFragment ret = new MenuListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", state);
        ret.setArguments(bundle);
        return ret;
    }

    private void findViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_menu_menu);
    }

    @Override
    protected void onContextAttached(Context context) {
        this.context = context;
        // The host must be an EpubReaderActivity; loadMenuItems asks it for the menu click
        // listener.
        activity = (EpubReaderActivity) getActivity();
    }

    @Override
    public void onDetach() {
        context = null;
        activity = null;
        super.onDetach();
    }


    /**
     * loadMenuItems uses recyclerView and epubState, which are both set in onCreateView. That method
     * must have run first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadMenuItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.viewer_fragement_menu_menu, container, false);

        epubState = (EpubReadState) getArguments().getSerializable("epubState");
        findViews(v);

        return v;
    }

    private void loadMenuItems() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        //获取目录
        ArrayList<TocEntry> l = null;
        // Before the table of contents has loaded, null is passed and the adapter shows no rows.
        if (epubState.tocLoaded)
            l = epubState.tocList;
        final MenuAdapter adapter = new MenuAdapter(context, activity.getMenuClickListener(), l);
        // Attaching the adapter is posted to the view's queue rather than done inside
        // onActivityCreated.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setAdapter(adapter);
            }
        });
    }

    private void setAdapter(MenuAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }


    class MenuAdapter extends RecyclerView.Adapter {

        private MenuClickListener listener;
        private final LayoutInflater inflater;

        private ArrayList<TocEntry> items;

        /**
         * Keeps the given list itself, not a copy; a null list leaves the empty one.
         */
        public MenuAdapter(Context c, MenuClickListener l, ArrayList<TocEntry> lis) {
            inflater = LayoutInflater.from(c);
            listener = l;
            items = new ArrayList<>();
            if (lis != null) {
                items = lis;
            }
        }

        public MenuViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View inflate = inflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);

            MenuViewHolder holder = new MenuViewHolder(inflate);

            holder.setListener(listener);

            return holder;
        }

        public void bindItemViewHolder(MenuViewHolder holder, int position) {
            TocEntry item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates MenuViewHolder.
            MenuViewHolder vh = (MenuViewHolder) holder;
            bindItemViewHolder(vh, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView pageView;


        private MenuClickListener listener;

        private TocEntry item;
        /**
         * Both colors are resolved once per holder in the constructor, and bind picks between
         * them.
         */
        private final int invalidColor;
        private final int normalColor;

        public MenuViewHolder(View itemView) {
            super(itemView);

            findViews(itemView);
            itemView.setOnClickListener(this);

            invalidColor = MenuListFragment.this.getResources().getColor(R.color.text_outline_title_invalid);
            normalColor = MenuListFragment.this.getResources().getColor(R.color.text_outline_title);
        }

        private void findViews(View v) {
            titleView = (TextView) v.findViewById(R.id.tv_viewer_bookmark_title);
            pageView = (TextView) v.findViewById(R.id.tv_viewer_bookmark_page);
            // The page number view is hidden, though bind still sets its text and color.
            pageView.setVisibility(View.GONE);
        }

        public void bind(TocEntry item) {
            if (item == null) return;

            this.item = item;

            String title;
            StringBuilder sb = new StringBuilder();
            // Level 1 is indented by two spaces and level 2 by four; any other level gets none. A
            // level 2 entry titled Intro shows as four spaces then Intro.
            if (item.level == 1) sb.append("  ");
            else if (item.level == 2) {
                sb.append("  ");
                sb.append("  ");
            }
            sb.append(item.title);
            title = sb.toString();
            // With page limiting on, entries after maxReadablePage are greyed: with
            // maxReadablePage 20, page 20 stays normal and page 21 is greyed.
            if (epubState.pageLimited && item.page > epubState.maxReadablePage) {
                titleView.setTextColor(invalidColor);
                pageView.setTextColor(invalidColor);
            } else {
                titleView.setTextColor(normalColor);
                pageView.setTextColor(normalColor);
            }
            titleView.setText(title);
            pageView.setText(String.valueOf(item.page));
        }

        public void setListener(MenuClickListener l) {
            this.listener = l;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Same test as in bind, so greyed entries ignore taps; item is the entry from the
                // last bind.
                if (!epubState.pageLimited || item.page <= epubState.maxReadablePage)
                    listener.onViewerEPubXMenuClick(item);
            }
        }
    }

    public interface MenuClickListener {
        void onViewerEPubXMenuClick(final TocEntry model);
    }

}
