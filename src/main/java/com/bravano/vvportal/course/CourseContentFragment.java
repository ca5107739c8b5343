/*
 * Lists a course's lessons on a page and opens the player at the lesson tapped. newInstance packs
 * the book's id, type, name and codes into the fragment arguments, and onCreate rebuilds a
 * BookInfo from them. onCreateView sets up the list and hands loadLessons to the app executor.
 * loadLessons reads the lessons through a pooled viewer.db connection off the main thread and
 * posts them to the main handler. There showLessons fills the adapter and the lesson count, unless
 * the page's view is already gone.
 */
package com.bravano.vvportal.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.fragment.PageFragment;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.recyclerview.adapter.SpecialDetailAdapter;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.List;

/**
 * The contents of a course (or of a full-screen book): its lessons as viewer.db holds them since
 * its detail was loaded, in playing order.
 */
public class CourseContentFragment extends PageFragment {

    /**
     * Argument keys. Each carries one BookInfo field from newInstance to onCreate.
     */
    private static final String KEY_BOOK_ID = "KEY_BOOK_ID";
    private static final String KEY_BOOK_TYPE = "KEY_BOOK_TYPE";
    private static final String KEY_BOOK_NAME = "KEY_BOOK_NAME";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    private static final String KEY_COMPANY_IDENTIFIER = "KEY_COMPANY_IDENTIFIER";
    private static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";

    /**
     * Rebuilt in onCreate, so only id, type, name, companyId, companyIdentifier and identifier are
     * set; every other field keeps its default.
     */
    private BookInfo book;
    /**
     * Created in onCreateView before loading starts, so it exists by the time showLessons runs.
     */
    private SpecialDetailAdapter adapter;

    /**
     * Only the book's id, type, name and codes are kept: its lessons are read again from
     * viewer.db.
     */
    public static CourseContentFragment newInstance(BookInfo bookInfo) {
        // Fragment arguments are kept when Android re-creates the fragment, so onCreate can
        // rebuild the book from them without the caller's BookInfo.
        Bundle args = new Bundle();
        args.putInt(KEY_BOOK_ID, bookInfo.id);
        args.putInt(KEY_BOOK_TYPE, bookInfo.type);
        args.putString(KEY_BOOK_NAME, bookInfo.name);
        args.putInt(KEY_COMPANY_ID, bookInfo.companyId);
        args.putString(KEY_COMPANY_IDENTIFIER, bookInfo.companyIdentifier);
        args.putString(KEY_IDENTIFIER, bookInfo.identifier);
        CourseContentFragment f = new CourseContentFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // A fresh BookInfo, not the caller's object, holding only the values newInstance stored.
        book = new BookInfo();
        book.id = args.getInt(KEY_BOOK_ID);
        book.type = args.getInt(KEY_BOOK_TYPE);
        book.name = args.getString(KEY_BOOK_NAME);
        book.companyId = args.getInt(KEY_COMPANY_ID);
        book.companyIdentifier = args.getString(KEY_COMPANY_IDENTIFIER);
        book.identifier = args.getString(KEY_IDENTIFIER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_list_page, 0);
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(book.name);
        RecyclerView recyclerView = view.findViewById(R.id.rv_page_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built and wired before loadLessons is queued, so the later post always
        // finds it set.
        adapter = new SpecialDetailAdapter(getContext());
        // A lesson opens to be played, at that lesson: straight to the player, since
        // BookLauncher.openBookInfoAt would show this content again for a full-screen book.
        adapter.setOnItemClickListener(item -> BookLauncher.getInstance().openBookLessonWithPlaylist(requireActivity(), book.id,
                book.companyId, book.companyIdentifier, book.identifier, book.type, item.id, true));
        recyclerView.setAdapter(adapter);
        // The read runs off the main thread. The view is returned at once with an empty list,
        // which is filled when the posted showLessons runs.
        VVPApplication.instance.executor.execute(this::loadLessons);
        return view;
    }

    private void loadLessons() {
        // Every openDatabase is paired with the closeDatabase in the finally block, so the pooled
        // connection is given back even when the read throws.
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            // Only the media list of the loaded multimedia is used; its order is the order the
            // list shows.
            List<MediaItem> lessons = BookDbWriter.getInstance().loadBookMultimedia(db2, book.id, book.type, true, false).mediaList;
            // Views may only be touched on the main thread, so the result is posted there instead
            // of being shown from the executor thread.
            BroadcastHelper.mainHandler.post(() -> showLessons(lessons));
        } catch (Exception e) {
            // A failed read is only logged. The list stays empty and the count text is not set.
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    private void showLessons(List<MediaItem> lessons) {
        // The page may have been closed while the read ran; getView is then null and the result is
        // dropped.
        View view = getView();
        if (view == null) {
            return;
        }
        // The count text is filled from the same list, e.g. 12 lessons give sts_11003 formatted
        // with "12".
        adapter.setItems(lessons, book, false);
        ((TextView) view.findViewById(R.id.tv_page_text)).setText(getString(R.string.sts_11003, String.valueOf(lessons.size())));
    }
}
