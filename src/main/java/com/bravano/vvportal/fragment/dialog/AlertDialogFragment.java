package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.aP5bva3.R;

/**
 * A plain dialog: an optional title and message and up to three buttons (first, second, third),
 * each shown only when it has a text. A click closes the dialog and tells the listener which
 * button it was, with the dialog's tag.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    private static final String KEY_TAG = "KEY_TAG";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_MESSAGE = "KEY_MESSAGE";
    private static final String KEY_FIRST = "KEY_FIRST";
    private static final String KEY_SECOND = "KEY_SECOND";
    private static final String KEY_THIRD = "KEY_THIRD";
    private static final String KEY_CANCELABLE = "KEY_CANCELABLE";
    private static final String KEY_CANCEL_OUTSIDE = "KEY_CANCEL_OUTSIDE";

    /** What setExtraInfo gave, for the listener, which finds the dialog by its tag. */
    public String imgPath;
    public String async;
    public int flag;
    public String bid;

    /** The on state that setOnState gave: which set of buttons the dialog was built with. */
    public boolean on;

    public static AlertDialogFragment newInstance(String tag, String title, String message, String first, String second,
                                                  boolean cancelable, boolean cancelOnTouchOutside) {
        return newInstance(tag, title, message, first, second, null, cancelable, cancelOnTouchOutside);
    }

    /**
     * cancelable lets the back key close the dialog; cancelOnTouchOutside lets a touch outside
     * it do so.
     */
    public static AlertDialogFragment newInstance(String tag, String title, String message, String first, String second,
                                                  String third, boolean cancelable, boolean cancelOnTouchOutside) {
        Bundle args = new Bundle();
        args.putString(KEY_TAG, tag);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_FIRST, first);
        args.putString(KEY_SECOND, second);
        args.putString(KEY_THIRD, third);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCEL_OUTSIDE, cancelOnTouchOutside);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    public void setExtraInfo(String imgPath, String async, int flag, String bid) {
        this.imgPath = imgPath;
        this.async = async;
        this.flag = flag;
        this.bid = bid;
    }

    public void setOnState(boolean on) {
        this.on = on;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(getArguments().getBoolean(KEY_CANCELABLE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(args.getBoolean(KEY_CANCEL_OUTSIDE));
        }
        View root = inflater.inflate(R.layout.dialog_alert, container, false);
        final String tag = args.getString(KEY_TAG);
        bindText((TextView) root.findViewById(R.id.alert_title), args.getString(KEY_TITLE));
        bindText((TextView) root.findViewById(R.id.alert_message), args.getString(KEY_MESSAGE));
        bindButton((TextView) root.findViewById(R.id.alert_first), args.getString(KEY_FIRST), v -> {
            dismiss();
            if (listener != null) listener.onFirstClick(tag, v);
        });
        bindButton((TextView) root.findViewById(R.id.alert_second), args.getString(KEY_SECOND), v -> {
            dismiss();
            if (listener != null) listener.onSecondClick(tag, v);
        });
        bindButton((TextView) root.findViewById(R.id.alert_third), args.getString(KEY_THIRD), v -> {
            dismiss();
            if (listener != null) listener.onThirdClick(tag, v);
        });
        return root;
    }

    private static void bindText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    private static void bindButton(TextView view, String text, View.OnClickListener onClick) {
        bindText(view, text);
        view.setOnClickListener(onClick);
    }
}
