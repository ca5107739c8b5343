/*
 * SearchReceiver is registered in onCreate and unregistered in onDestroy, so it spans every view
 * the page gets, and the show methods drop answers that arrive while there is no view. The data
 * fragment replies under shared actions, while SearchWorker's actions carry the page's tag as a
 * suffix, so only this page's hot words and results reach it. onCreateView asks for the stored hot
 * words, the server's hot words and the history. search writes the word on the database executor
 * while it sends the word to the server, and every answer comes back through the receiver, which
 * picks the list to fill by its action.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.SearchWorker;
import com.bravano.vvportal.callback.ErrorCallback;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.response.ContentResponse;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * The search page, opened with the word to search for (none from the title bar's button). It
 * shows the hot words (the stored ones through the data fragment, "search_get_keyword", then the
 * server's through SearchWorker) and the member's search history ("search_get_record"); a tapped
 * word is searched, a long-pressed history word is forgotten. A search keeps the word in the
 * history and asks the server; SearchWorker answers with the books found under this page's tag,
 * and a tapped book opens through the host's ReaderCallback, as the store's books do. An empty word
 * is not searched.
 */
public class SearchFragment extends PageFragment {

    private static final String KEY_WORD = "KEY_WORD";
    private static final String KEY_TIME = "KEY_TIME";
    private static final String KEY_TAG = "KEY_TAG";
    private static final String KEY_GROUP_ID = "KEY_GROUP_ID";

    /** SearchWorker's flag for the hot words; any other is a search. */
    private static final int FLAG_KEYWORDS = 90;
    /**
     * Passed to SearchWorker with each search reply.
     */
    private static final int FLAG_SEARCH = 91;

    private ErrorCallback errorCallback;
    /**
     * Read from the arguments in onCreate before the receiver's filter is built, which appends it
     * to the three SearchWorker actions; the receiver compares against the same concatenations.
     */
    private String searchTag;
    private SearchReceiver searchReceiver;
    /**
     * Set in each onCreateView; the search button, the keyboard's search key and every tapped word
     * fill or read it.
     */
    private EditText etWord;
    /** Whether the server's hot words are shown, which the stored ones then don't replace. */
    private boolean serverHotWords;

    /** tag is the page's own, which ends with now. */
    public static SearchFragment newInstance(String word, long now, String tag, int groupId) {
        Bundle args = new Bundle();
        args.putString(KEY_WORD, word);
        args.putLong(KEY_TIME, now);
        args.putString(KEY_TAG, tag);
        args.putInt(KEY_GROUP_ID, groupId);
        SearchFragment f = new SearchFragment();
        f.setArguments(args);
        return f;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchTag = requireArguments().getString(KEY_TAG);
        searchReceiver = new SearchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("search_return_keyword");
        filter.addAction("search_return_record");
        filter.addAction("search_keyword_success" + searchTag);
        filter.addAction("search_search_success" + searchTag);
        filter.addAction("search_search_fail" + searchTag);
        // Registered here and not in onCreateView, so answers still arrive while the page sits on
        // the back stack without a view, and the show methods then ignore them.
        BroadcastHelper.registerReceiver(searchReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_search, R.string.page_search);
        etWord = view.findViewById(R.id.et_search_word);
        // The app config's search tip, or the app's own.
        ContentResponse appInfo = VVPApplication.instance.appSettings.appInfo;
        etWord.setHint(appInfo != null && !TextUtils.isEmpty(appInfo.searchText) ? appInfo.searchText : getString(R.string.sts_19008));
        // Only the keyboard's search action is consumed; any other action returns false and keeps
        // its usual handling.
        etWord.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(etWord.getText().toString());
                return true;
            }
            return false;
        });
        view.findViewById(R.id.btn_search).setOnClickListener(v -> search(etWord.getText().toString()));

        // The data fragment answers these with search_return_keyword and search_return_record,
        // carrying the list under KEY_DATA_FRAG_DATA.
        BroadcastHelper.sendLocalBroadcast(new Intent("search_get_keyword"));
        BroadcastHelper.sendLocalBroadcast(new Intent("search_get_record"));
        // SearchWorker parses the reply and broadcasts the hot words under search_keyword_success
        // with this page's tag, and the receiver then sets serverHotWords.
        ServerApi.loadHotKeywords(new RequestCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                SearchWorker.loadSearchKeywordsAsync(FLAG_KEYWORDS, response, searchTag);
            }

            @Override
            public void onFailure(Throwable t) {
                // the stored hot words stay
            }
        });

        String word = requireArguments().getString(KEY_WORD);
        // A page restored from saved state does not repeat the opening search; the word is also
        // written into the box, so it can be searched again.
        if (savedInstanceState == null && !TextUtils.isEmpty(word)) {
            etWord.setText(word);
            search(word);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        BroadcastHelper.unregisterReceiver(searchReceiver);
        super.onDestroy();
    }

    /** Searches the word; an empty one (spaces only) is not searched. */
    private void search(String word) {
        // A null word counts as empty, and spaces around the word are dropped, so " owl " is saved
        // and searched as "owl", while "   " only shows the toast.
        String trimmed = word == null ? "" : word.trim();
        if (trimmed.isEmpty()) {
            Toast.makeText(requireContext(), R.string.search_no_word, Toast.LENGTH_SHORT).show();
            return;
        }
        // The history write runs on the database executor while the server request goes out;
        // neither waits for the other.
        VVPApplication.instance.dbExecutor.execute(() -> saveRecord(trimmed));
        ServerApi.search(trimmed, new RequestCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                SearchWorker.searchAsync(FLAG_SEARCH, response, searchTag);
            }

            @Override
            public void onFailure(Throwable t) {
                // showResults changes views, so the failure is posted to the main handler; null
                // makes it show the load-failure text.
                BroadcastHelper.mainHandler.post(() -> showResults(null));
            }
        });
    }

    /** Runs on the database's executor: the word goes into the history, which is then shown again. */
    private static void saveRecord(String word) {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            BookDataRepository.getInstance().saveSearchRecord(dc, word);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            // The connection is closed in finally whether or not the save threw; a failed save is
            // only logged.
            DbConnectionManager.getInstance().closeDatabase();
        }
        // The history is requested again even after a failed save, so the shown list is read anew
        // from the data fragment either way.
        BroadcastHelper.sendLocalBroadcast(new Intent("search_get_record"));
    }

    private void showWords(int groupId, ArrayList<String> words, boolean history) {
        View view = getView();
        // A null list leaves the group's current words in place rather than clearing it.
        if (view == null || words == null) {
            return;
        }
        LinearLayout group = view.findViewById(groupId);
        // Clearing first makes each answer replace the shown words, so a second history answer
        // does not double the list.
        group.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String word : words) {
            TextView tv = (TextView) inflater.inflate(R.layout.item_page_text, group, false);
            tv.setText(word);
            // Tapping any word, hot or history, writes it into the box and searches it, which also
            // saves it to the history again.
            tv.setOnClickListener(v -> {
                etWord.setText(word);
                search(word);
            });
            if (history) {
                tv.setOnLongClickListener(v -> {
                    // The deletion runs asynchronously while the view goes at once; the history is
                    // not read again, so the group changes without waiting for the database.
                    DbTaskRunner.deleteByKeywordAsync(word);
                    group.removeView(v);
                    return true;
                });
            }
            group.addView(tv);
        }
    }

    /** The books found, each opening as a store's book does; null when the search failed. */
    private void showResults(ArrayList<BookInfo> books) {
        View view = getView();
        if (view == null) {
            return;
        }
        LinearLayout group = view.findViewById(R.id.ll_search_results);
        group.removeAllViews();
        TextView tvCount = view.findViewById(R.id.tv_search_result_count);
        // null comes from a failed request or a fail broadcast and shows the load-failure text
        // with no books. Otherwise the count text gets the list's size, 4 for four books, and each
        // book's name is listed.
        if (books == null) {
            tvCount.setText(R.string.store_load_fail);
        } else {
            tvCount.setText(getString(R.string.search_result_count, books.size()));
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (BookInfo book : books) {
                TextView tv = (TextView) inflater.inflate(R.layout.item_page_text, group, false);
                tv.setText(book.name);
                tv.setOnClickListener(v -> {
                    if (readerCallback != null) {
                        readerCallback.onContentOpen(book);
                    }
                });
                group.addView(tv);
            }
        }
        // The count line is shown in both cases, once any search has answered.
        tvCount.setVisibility(View.VISIBLE);
    }

    class SearchReceiver extends BroadcastReceiver {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("search_return_keyword".equals(action)) {
                // Once the server's hot words are in, a later stored answer is ignored, so it
                // can't overwrite them.
                if (!serverHotWords) {
                    showWords(R.id.ll_search_hot, (ArrayList<String>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA"), false);
                }
            } else if ("search_return_record".equals(action)) {
                showWords(R.id.ll_search_history, (ArrayList<String>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA"), true);
            } else if (("search_keyword_success" + searchTag).equals(action)) {
                serverHotWords = true;
                showWords(R.id.ll_search_hot, (ArrayList<String>) intent.getSerializableExtra("KEY_WORKER_DATA"), false);
            } else if (("search_search_success" + searchTag).equals(action)) {
                showResults((ArrayList<BookInfo>) intent.getSerializableExtra("KEY_WORKER_DATA"));
            } else {
                // Only five actions are registered, so this branch is the tagged search failure.
                showResults(null);
            }
        }
    }
}
