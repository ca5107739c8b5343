/*
 * Shares a link through the device's chooser for plain-text sharing, under a cover image and
 * title. canShare lets callers decide whether the dialog is worth showing. newInstance keeps only
 * the title, image path and link in the arguments. onCreateView and shareLink read nothing else,
 * so the other parameters have no effect on what is shown or sent. Picking the link button builds
 * a send intent, opens the chooser, and closes the dialog. The cancel button only closes it.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.image.ImageLoader2;

/**
 * Shares a book, a series or a search by its link: shows the cover and title and hands the link
 * to the apps of the device that share text.
 */
public class ShareDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_IMG_PATH = "KEY_IMG_PATH";
    private static final String KEY_URL = "KEY_URL";

    /** There is something to share: a link, and a search or a thing with an id. */
    public static boolean canShare(boolean isSearch, int searchCid, int searchType, int objectId, String objectName,
                                   int circleType, int objectType, String url) {
        // Only the link, isSearch and objectId decide the result. For example, url "u" with
        // isSearch false and objectId 0 gives false, and the same with objectId 5 gives true; a
        // null or empty url always gives false.
        return !TextUtils.isEmpty(url) && (isSearch || objectId > 0);
    }

    public static ShareDialogFragment newInstance(boolean isSearch, int searchCid, int searchType, int objectId, String objectName,
                                                  int circleType, int objectType, String title, String imgPath, String url,
                                                  int readAt, long serviceTime, int author, String audio, int bookCount) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_IMG_PATH, imgPath);
        args.putString(KEY_URL, url);
        ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog window gets no title bar, so the share_title view is the only title the user
        // sees.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_share, container, false);
        final String title = getArguments().getString(KEY_TITLE);
        final String url = getArguments().getString(KEY_URL);
        String imgPath = getArguments().getString(KEY_IMG_PATH);
        NetworkImageView cover = root.findViewById(R.id.share_cover);
        // With no image path, the cover view is hidden rather than loaded, and the title stands
        // alone.
        if (TextUtils.isEmpty(imgPath)) {
            cover.setVisibility(View.GONE);
        } else {
            ImageLoader2.loadImage(cover, imgPath);
        }
        ((TextView) root.findViewById(R.id.share_title)).setText(title);
        // The title and url are read once here and captured by the listener, so a click shares
        // these values.
        root.findViewById(R.id.share_link).setOnClickListener(v -> shareLink(title, url));
        root.findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
        return root;
    }

    private void shareLink(String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The title goes before the link when there is one: title "Tea" and url "u" give "Tea u",
        // while a null or empty title sends the link alone.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(title) ? url : title + " " + url);
        startActivity(Intent.createChooser(intent, getString(R.string.share_link)));
        // The dialog closes as soon as the chooser is started, so it does not stay behind it.
        dismiss();
    }
}
