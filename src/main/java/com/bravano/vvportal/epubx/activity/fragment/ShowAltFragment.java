package com.bravano.vvportal.epubx.activity.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A text shown over the page in a bubble by the place it belongs to (a page link's text,
 * LinkView.showAltFragment): the bubble lies below the place, or above it, with the text size and
 * corner radius given. A tap outside the bubble closes it, going back as the back key does.
 */
public class ShowAltFragment extends Fragment {

    private static final String KEY_TEXT = "text";
    private static final String KEY_TOP = "top";
    private static final String KEY_LEFT = "left";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_TEXT_SIZE = "textSize";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_ABOVE = "above";
    private static final String KEY_DIM = "dim";
    private static final String KEY_TAP_CLOSES = "tapCloses";

    /**
     * top and left are the place's position in the window, width and height its size; textSize
     * in sp and radius in dp; above puts the bubble above the place; dim darkens the rest.
     */
    public static Bundle createArguments(String text, int top, int left, float width, float height, int textSize,
                                         float radius, boolean above, boolean dim) {
        Bundle args = new Bundle();
        args.putString(KEY_TEXT, text);
        args.putInt(KEY_TOP, top);
        args.putInt(KEY_LEFT, left);
        args.putFloat(KEY_WIDTH, width);
        args.putFloat(KEY_HEIGHT, height);
        args.putInt(KEY_TEXT_SIZE, textSize);
        args.putFloat(KEY_RADIUS, radius);
        args.putBoolean(KEY_ABOVE, above);
        args.putBoolean(KEY_DIM, dim);
        return args;
    }

    /** tapCloses: a tap outside the bubble closes it. */
    public static ShowAltFragment newInstance(Bundle args, boolean tapCloses) {
        ShowAltFragment fragment = new ShowAltFragment();
        args.putBoolean(KEY_TAP_CLOSES, tapCloses);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(requireContext());
        root.setClickable(true);
        if (args.getBoolean(KEY_DIM)) {
            root.setBackgroundColor(0x66000000);
        }
        if (args.getBoolean(KEY_TAP_CLOSES)) {
            root.setOnClickListener(v -> requireActivity().onBackPressed());
        }

        TextView text = new TextView(requireContext());
        text.setText(args.getString(KEY_TEXT));
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, args.getInt(KEY_TEXT_SIZE));
        int padding = (int) (8 * density);
        text.setPadding(padding, padding, padding, padding);
        ScrollView bubble = new ScrollView(requireContext());
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(args.getFloat(KEY_RADIUS) * density);
        bubble.setBackground(background);
        bubble.setClickable(true);
        bubble.addView(text);

        int width = (int) Math.max(args.getFloat(KEY_WIDTH), 160 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START);
        params.leftMargin = args.getInt(KEY_LEFT);
        if (args.getBoolean(KEY_ABOVE)) {
            params.gravity = Gravity.BOTTOM | Gravity.START;
            params.bottomMargin = Math.max(0, getResources().getDisplayMetrics().heightPixels - args.getInt(KEY_TOP));
        } else {
            params.topMargin = args.getInt(KEY_TOP) + (int) args.getFloat(KEY_HEIGHT);
        }
        root.addView(bubble, params);
        return root;
    }
}
