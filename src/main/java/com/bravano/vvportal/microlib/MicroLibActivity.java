package com.bravano.vvportal.microlib;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.event.CateResultEvent;
import com.bravano.vvportal.microlib.event.ChannelLoadEvent;
import com.bravano.vvportal.microlib.event.ItemContentEvent;
import com.bravano.vvportal.microlib.event.LibraryGroupEvent;
import com.bravano.vvportal.microlib.event.LoadEvent;
import com.bravano.vvportal.microlib.event.PageListEvent;
import com.bravano.vvportal.microlib.model.ExtendFieldContent;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.microlib.model.LibraryPage;
import com.bravano.vvportal.microlib.model.MicroLibKind;
import com.bravano.vvportal.microlib.model.MicroLibKindChild;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.recyclerview.adapter2.ChannelAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

/**
 * The micro-library screen that BookLauncher opens for micro-library books (extra IS_PURE), with
 * the library book's id, identifier, company and name (KEY_MICRO_LIB_BOOK_*) and its type
 * (KEY_BOOK_TYPE). It asks the server for the library's pages (PageListEvent) and shows their
 * names; the chosen page's channels (ChannelLoadEvent) show as the store's rows, under the pages
 * in the page's theme colour, and a page of kinds also lists the library's kinds (CateResultEvent).
 * A group of a row opens its items (LibraryGroupEvent), an item its contents and whether it is
 * collected (ItemContentEvent), the search field the items whose titles hold its words (LoadEvent):
 * each opens over the screen, and back closes it. A failed answer shows the store's load-failure
 * message.
 */
public class MicroLibActivity extends FragmentActivity implements ReaderCallback {

    /** The type of a library page that lists the library's kinds. */
    private static final int PAGE_TYPE_KINDS = 2;

    private int libraryId;
    private String libIdentifier;
    private int libType;
    /** The tag of this screen's searches (LoadEvent.action). */
    private String searchTag;

    private ViewGroup flScreen;
    private LinearLayout llPages;
    private LinearLayout llKinds;
    private ChannelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_lib);
        Intent intent = getIntent();
        libraryId = intent.getIntExtra("KEY_MICRO_LIB_BOOK_ID", 0);
        libIdentifier = intent.getStringExtra("KEY_MICRO_LIB_BOOK_IDF");
        libType = intent.getIntExtra("KEY_BOOK_TYPE", 0);
        searchTag = "MicroLibActivity" + libraryId;
        ((TextView) findViewById(R.id.tv_page_title)).setText(intent.getStringExtra("KEY_MICRO_LIB_BOOK_NAME"));
        findViewById(R.id.btn_page_back).setOnClickListener(v -> finish());
        flScreen = findViewById(R.id.fl_micro_lib);
        llPages = findViewById(R.id.ll_lib_pages);
        llKinds = findViewById(R.id.ll_lib_kinds);

        // The store's rows, with the names of their groups; a group opens through onBookPosition.
        adapter = new ChannelAdapter(this, null, this, null, null, new SparseIntArray(), 0, libType, libIdentifier, "", true) {
        };
        RecyclerView rvPage = findViewById(R.id.rv_lib_page);
        rvPage.setLayoutManager(new LinearLayoutManager(this));
        rvPage.setAdapter(adapter);

        EditText etWord = findViewById(R.id.et_search_word);
        findViewById(R.id.btn_search).setOnClickListener(v -> search(etWord.getText().toString().trim()));

        EventBus.getDefault().register(this);
        int companyId = intent.getIntExtra("KEY_MICRO_LIB_BOOK_CID", 0);
        ServerApi.loadLibraryPages(libraryId, answer(body -> ResponseParser.loadPagesAsync(body, libraryId, libIdentifier, companyId)));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Back closes the list on top, if one is open. */
    @Override
    public void onBackPressed() {
        if (flScreen.getChildCount() > 1) {
            flScreen.removeViewAt(flScreen.getChildCount() - 1);
        } else {
            super.onBackPressed();
        }
    }

    public void showLoadFailure() {
        Toast.makeText(this, R.string.store_load_fail, Toast.LENGTH_SHORT).show();
    }

    /** Hands the server's answer to its parser; no answer, or one the parser cannot read, is a failure. */
    private RequestCallback answer(Consumer<String> parser) {
        return new RequestCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                try {
                    parser.accept(body);
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ErrorLogger.log(throwable);
                runOnUiThread(() -> showLoadFailure());
            }
        };
    }

    // ---- the library's pages and rows ----

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageList(PageListEvent event) {
        if (!event.success) {
            showLoadFailure();
            return;
        }
        llPages.removeAllViews();
        for (LibraryPage page : event.pages) {
            TextView tvPage = addText(llPages, page.pageName);
            tvPage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvPage.setOnClickListener(v -> showPage(page));
        }
        if (!event.pages.isEmpty()) {
            showPage(event.pages.get(0));
        }
    }

    private void showPage(LibraryPage page) {
        llKinds.removeAllViews();
        ServerApi.loadLibraryPage(libraryId, page.pageId, answer(body ->
                ResponseParser.loadCourseListAsync(body, page.pageId, page.pageNameEn, page.libraryId, page.pageType, page.pageOrder)));
        if (page.pageType == PAGE_TYPE_KINDS) {
            ServerApi.loadLibraryKinds(libraryId, answer(body -> ResponseParser.handleCateResult(libraryId, libIdentifier, body)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelLoad(ChannelLoadEvent event) {
        if (!event.success) {
            showLoadFailure();
            return;
        }
        String themeColor = event.pageStyle.themeColor;
        llPages.setBackgroundColor(themeColor.startsWith("#") ? Color.parseColor(themeColor) : Color.TRANSPARENT);
        adapter.getItems().clear();
        if (event.channels != null) {
            adapter.getItems().addAll(event.channels);
        }
        adapter.notifyDataSetChanged();
    }

    /** Each kind with its categories. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCateResult(CateResultEvent event) {
        if (event.kinds == null) {
            showLoadFailure();
            return;
        }
        for (MicroLibKind kind : event.kinds) {
            List<String> names = new ArrayList<>();
            for (MicroLibKindChild child : kind.children) {
                names.add(child.name);
            }
            addText(llKinds, kind.kindName + ": " + TextUtils.join(", ", names));
        }
    }

    // ---- a group, a search, an item ----

    /** A row's group (position in the row's groups) opens its items; a library's rows hold no series. */
    @Override
    public void onBookPosition(Book book, SeriesInfo series, boolean reading, int position) {
        if (series == null && book.libraryGroups != null && position < book.libraryGroups.size()) {
            LibraryGroup group = book.libraryGroups.get(position);
            ServerApi.loadLibraryGroup(libraryId, group.groupId, answer(body -> ResponseParser.loadChannelsAsync(body, libraryId, libIdentifier)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLibraryGroup(LibraryGroupEvent event) {
        if (!event.success) {
            showLoadFailure();
            return;
        }
        showItems(event.section.groupName, event.section.groupDescription, event.section.itemList);
    }

    /** Searches the words; an empty field is not searched. */
    private void search(String words) {
        if (words.isEmpty()) {
            Toast.makeText(this, R.string.search_no_word, Toast.LENGTH_SHORT).show();
            return;
        }
        ServerApi.searchLibrary(libraryId, words, answer(body -> ResponseParser.searchAsync(body, libraryId, words, "", searchTag, words)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearch(LoadEvent event) {
        if (!searchTag.equals(event.action)) {
            return;
        }
        if (!event.success) {
            showLoadFailure();
            return;
        }
        showItems(event.pageTitle, getString(R.string.search_result_count, event.items.size()), event.items);
    }

    /** The items, by their titles (with the searched words marked); an item opens its contents. */
    private void showItems(String title, String text, List<LibraryItem> items) {
        LinearLayout llItems = openList(title, text);
        for (LibraryItem item : items == null ? new ArrayList<LibraryItem>() : items) {
            TextView tvItem = addText(llItems, item.titleSpan != null ? item.titleSpan : item.title);
            tvItem.setOnClickListener(v -> ServerApi.loadLibraryItem(libraryId, item.id, answer(body ->
                    ResponseParser.loadItemsAsync(body, item, libraryId, libType, libIdentifier))));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemContent(ItemContentEvent event) {
        if (!event.success) {
            showLoadFailure();
            return;
        }
        LibraryItem item = event.item;
        LinearLayout llContents = openList(item.title, getString(item.collected == 1 ? R.string.lib_collected : R.string.lib_not_collected));
        if (item.contents != null) {
            for (ExtendFieldContent content : item.contents) {
                addText(llContents, content.fieldName).setTextColor(getColor(R.color.item_sub_text));
                // without the line breaks that end the HTML's paragraphs
                CharSequence html = Html.fromHtml(content.contentHtml, Html.FROM_HTML_MODE_COMPACT);
                int end = html.length();
                while (end > 0 && Character.isWhitespace(html.charAt(end - 1))) {
                    end--;
                }
                addText(llContents, html.subSequence(0, end));
            }
        }
    }

    /** Opens a list over the screen, with its title and its line; returns where its entries go. */
    private LinearLayout openList(String title, String text) {
        View list = getLayoutInflater().inflate(R.layout.fragment_text_list, flScreen, false);
        ((TextView) list.findViewById(R.id.tv_page_title)).setText(title);
        TextView tvText = list.findViewById(R.id.tv_page_text);
        tvText.setText(text);
        tvText.setVisibility(View.VISIBLE);
        list.findViewById(R.id.btn_page_back).setOnClickListener(v -> onBackPressed());
        flScreen.addView(list);
        return list.findViewById(R.id.ll_page_items);
    }

    private TextView addText(LinearLayout list, CharSequence text) {
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_page_text, list, false);
        tv.setText(text);
        list.addView(tv);
        return tv;
    }

    // ---- the rest of the rows' callback: nothing of it is shown in a library ----

    @Override
    public void onContentOpen(BookInfo book) {
    }

    @Override
    public void onCommand(BookInfo2 bookInfo2, String jsPage) {
    }

    @Override
    public void onReaderReady() {
    }
}
