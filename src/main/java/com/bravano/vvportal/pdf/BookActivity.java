package com.bravano.vvportal.pdf;

import androidx.fragment.app.FragmentActivity;

import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;

/** The paged book viewer. BookLauncher hands it the book and media to open through these fields. */
public class BookActivity extends FragmentActivity {

    public static BookInfo currentBook;
    public static MediaItem currentMedia;
}
