/*
 * Builds a category page from its arguments: the title and book count come from the Category
 * passed to newInstance, and CategoryChildAdapter lists its sub-categories with onChildClick as
 * the tap listener. The callbacks arrive separately through setCallbacks, so every use checks them
 * for null.
 */
package com.bravano.vvportal.fragment;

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
import com.bravano.vvportal.bean.CategoryItem;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.callback.ValueCallback;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.CategoryChildAdapter;

/**
 * A category of a store row: its name, how many books it holds, and its sub-categories. A tapped
 * sub-category goes to the ValueCallback (its name and id); closing the page (popped, not
 * recreated) calls the RefreshCallback.
 */
public class CategoryDetailFragment extends BaseFragment2 {

    private static final String KEY_CATEGORY = "KEY_CATEGORY";
    private static final String KEY_BOOK = "KEY_BOOK";
    private static final String KEY_TIME = "KEY_TIME";

    private ReaderCallback readerCallback;
    private RefreshCallback refreshCallback;
    private ValueCallback valueCallback;

    private Category category;
    /** The store row the category belongs to. */
    private Book book;

    /**
     * The category and row travel as Serializable arguments, so they survive the fragment being
     * recreated; category must not be null, because onCreateView reads its name and book count.
     */
    public static CategoryDetailFragment newInstance(Category category, long now, Book book) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_CATEGORY, category);
        args.putSerializable(KEY_BOOK, book);
        args.putLong(KEY_TIME, now);
        CategoryDetailFragment f = new CategoryDetailFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Callbacks are plain fields, not arguments: after a recreation they stay null until the host
     * sets them again, and taps or closing then notify no one.
     */
    public void setCallbacks(ReaderCallback readerCallback, RefreshCallback refreshCallback, ValueCallback valueCallback) {
        this.readerCallback = readerCallback;
        this.refreshCallback = refreshCallback;
        this.valueCallback = valueCallback;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the page was made without newInstance.
        category = (Category) requireArguments().getSerializable(KEY_CATEGORY);
        book = (Book) requireArguments().getSerializable(KEY_BOOK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_page, container, false);
        // Back pops the top entry of the parent manager's back stack, which closes this page and
        // leads to onDestroy with isRemoving true.
        view.findViewById(R.id.btn_page_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(category.name);
        ((TextView) view.findViewById(R.id.tv_page_text)).setText(getString(R.string.page_book_count, category.bookCount));
        RecyclerView recyclerView = view.findViewById(R.id.rv_page_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CategoryChildAdapter(getContext(), category, this::onChildClick));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isRemoving separates a real close from a destroy for recreation, so the page below
        // refreshes only when the user leaves, not on a rotation.
        if (isRemoving() && refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }

    private void onChildClick(int position, CategoryItem child) {
        // The child's name and categoryId are passed as they stand; the receiver decides what page
        // to open.
        if (valueCallback != null) {
            valueCallback.onValueChanged(child.name, child.categoryId);
        }
    }
}
