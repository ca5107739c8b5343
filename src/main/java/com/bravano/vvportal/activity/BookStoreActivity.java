package com.bravano.vvportal.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.Tourism.app.R;

/**
 * The launcher: the store's host. Its layout holds the store page's container and
 * {@code container_fullscreen_book_store}, where a book's full-screen detail is shown.
 */
public class BookStoreActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
    }
}
