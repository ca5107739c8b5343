package com.bravano.vvportal.loading;

import androidx.fragment.app.FragmentActivity;

/**
 * The loading screen that BookLauncher opens with KEY_BOOK_ID and KEY_BOOK_TYPE: it waits for the
 * book's first pages and then opens the viewer.
 */
public class ViewerLoadingActivity extends FragmentActivity {
}
